/*
 * Carries the lookup lists returned by the task-data call, each a list of FilterOption read from
 * its own JSON key, plus a status flag and message.
 */
package com.teltetix.inventivehr.response;

import com.teltetix.inventivehr.model.FilterOption;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class TaskDataResponse {

    @SerializedName("Status")
    private boolean status;

    @SerializedName("Message")
    private String message;

    /**
     * These null initializers run before the constructor body, which then replaces them with empty
     * lists.
     */
    @SerializedName("Employee_list")
    private ArrayList<FilterOption> employeeList = null;

    @SerializedName("AssignmentType_list")
    private ArrayList<FilterOption> assignmentTypeList = null;

    @SerializedName("Recurrence_list")
    private ArrayList<FilterOption> recurrenceList = null;

    @SerializedName("Project_List")
    private ArrayList<FilterOption> projectList = null;

    /**
     * Same Task_Staus_List key as in TaskAssignmentDetails, but read here as FilterOption items.
     */
    @SerializedName("Task_Staus_List")
    private ArrayList<FilterOption> taskStatusList = null;

    /**
     * Gson uses this no-argument constructor, so a list whose key is absent stays empty rather
     * than null. A key sent with an explicit JSON null still overwrites its list with null.
     */
    public TaskDataResponse() {
        employeeList = new ArrayList<>();
        assignmentTypeList = new ArrayList<>();
        recurrenceList = new ArrayList<>();
        projectList = new ArrayList<>();
        taskStatusList = new ArrayList<>();
    }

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

    public boolean isStatus() {
        return status;
    }
}
