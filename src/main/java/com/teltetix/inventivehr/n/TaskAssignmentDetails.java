package com.teltetix.inventivehr.n;

import d.c.d.x.c_2;

import java.util.ArrayList;

/**
 * Response of TaskApi.viewTaskAssignment. The class has getters only and never writes its own
 * fields.
 */
public class TaskAssignmentDetails {

    @c_2("LAST_UPDATED_BY")
    private String lastUpdatedBy;

    @c_2("ASSIGNED_BY")
    private String assignedBy;

    @c_2("ASSIGNEE")
    private String assignee;

    @c_2("COMMENTS")
    private String comments;

    @c_2("CO_ASSIGNED")
    private String coAssigned;

    @c_2("COMPLETION_DATE")
    private String completionDate;

    @c_2("CURRENT_DATE")
    private String currentDate;

    @c_2("DESCRIPTION")
    private String description;

    @c_2("DUE_DATE")
    private String dueDate;

    @c_2("FILE_NAME")
    private String fileName;

    @c_2("MARK_CC")
    private String markCc;

    @c_2("PRIORITY_NAME")
    private String priorityName;

    @c_2("PRJ_NAME")
    private String projectName;

    @c_2("RECURRENCE")
    private String recurrence;

    @c_2("REMARKS")
    private String remarks;

    @c_2("STATUS")
    private String status;

    @c_2("TITLE")
    private String title;

    /**
     * A plain int, so it reads 0 whenever no value was assigned, unlike the String fields, which
     * stay null.
     */
    @c_2("ASSIGNEE_ID")
    private int assigneeId;

    @c_2("EmployeeList")
    private ArrayList<TaskEmployee> employeeList;

    @c_2("Task_Staus_List")
    private ArrayList<TaskStatus> taskStatusList;

    public String getAssignedBy() {
        return assignedBy;
    }

    public String getAssignee() {
        return assignee;
    }

    public int getAssigneeId() {
        return assigneeId;
    }

    public String getComments() {
        return comments;
    }

    public String getCompletionDate() {
        return completionDate;
    }

    public String getCoAssigned() {
        return coAssigned;
    }

    public String getCurrentDate() {
        return currentDate;
    }

    public String getDescription() {
        return description;
    }

    public String getDueDate() {
        return dueDate;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made by callers show up here. It may
     * be null.
     */
    public ArrayList<TaskEmployee> getEmployeeList() {
        return employeeList;
    }

    public String getFileName() {
        return fileName;
    }

    public String getLastUpdatedBy() {
        return lastUpdatedBy;
    }

    public String getMarkCc() {
        return markCc;
    }

    public String getPriorityName() {
        return priorityName;
    }

    public String getProjectName() {
        return projectName;
    }

    public String getRecurrence() {
        return recurrence;
    }

    public String getRemarks() {
        return remarks;
    }

    public String getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Same annotation string as TaskDataResponse.taskStatusList, but the element type here is
     * TaskStatus, not FilterOption.
     */
    public ArrayList<TaskStatus> getTaskStatusList() {
        return taskStatusList;
    }
}
