package com.teltetix.inventivehr.n;

import com.teltetix.inventivehr.l.FilterOption;

import d.c.d.x.c_2;

import java.util.ArrayList;

/**
 * Response of TaskApi.getTaskData, holding the option lists as FilterOption entries.
 */
public class TaskDataResponse {

    @c_2("Status")
    private boolean status;

    @c_2("Message")
    private String message;

    @c_2("Employee_list")
    private ArrayList<FilterOption> employeeList = null;

    @c_2("AssignmentType_list")
    private ArrayList<FilterOption> assignmentTypeList = null;

    @c_2("Recurrence_list")
    private ArrayList<FilterOption> recurrenceList = null;

    @c_2("Project_List")
    private ArrayList<FilterOption> projectList = null;

    @c_2("Task_Staus_List")
    private ArrayList<FilterOption> taskStatusList = null;

    /**
     * The field initializers run before this body, so every list starts empty rather than null. A
     * getter returns null only if something later assigns null.
     */
    public TaskDataResponse() {
        employeeList = new ArrayList<>();
        assignmentTypeList = new ArrayList<>();
        recurrenceList = new ArrayList<>();
        projectList = new ArrayList<>();
        taskStatusList = new ArrayList<>();
    }

    /**
     * Returns the live list, not a copy, so changes made by callers show up in this response.
     */
    public ArrayList<FilterOption> getAssignmentTypeList() {
        return assignmentTypeList;
    }

    public ArrayList<FilterOption> getEmployeeList() {
        return employeeList;
    }

    public String getMessage() {
        return message;
    }

    public ArrayList<FilterOption> getProjectList() {
        return projectList;
    }

    public ArrayList<FilterOption> getRecurrenceList() {
        return recurrenceList;
    }

    public ArrayList<FilterOption> getTaskStatusList() {
        return taskStatusList;
    }

    public boolean getStatus() {
        return status;
    }
}
