/*
 * Holds one task assignment returned by the assignment-view call, with Gson mapping upper-case
 * JSON keys to camel-case fields. Every date is kept as a raw string, so any parsing or formatting
 * falls to the caller. The nested employee and status lists stay null when the reply leaves their
 * keys out. The type only exposes getters, so nothing in it is changed after parsing.
 */
package com.teltetix.inventivehr.response;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class TaskAssignmentDetails {

    @SerializedName("LAST_UPDATED_BY")
    private String lastUpdatedBy;

    @SerializedName("ASSIGNED_BY")
    private String assignedBy;

    @SerializedName("ASSIGNEE")
    private String assignee;

    @SerializedName("COMMENTS")
    private String comments;

    @SerializedName("CO_ASSIGNED")
    private String coAssigned;

    @SerializedName("COMPLETION_DATE")
    private String completionDate;

    @SerializedName("CURRENT_DATE")
    private String currentDate;

    @SerializedName("DESCRIPTION")
    private String description;

    @SerializedName("DUE_DATE")
    private String dueDate;

    @SerializedName("FILE_NAME")
    private String fileName;

    @SerializedName("MARK_CC")
    private String markCc;

    @SerializedName("PRIORITY_NAME")
    private String priorityName;

    /**
     * The field is called projectName, but its getter keeps the JSON-style name getPrjName.
     */
    @SerializedName("PRJ_NAME")
    private String projectName;

    @SerializedName("RECURRENCE")
    private String recurrence;

    @SerializedName("REMARKS")
    private String remarks;

    @SerializedName("STATUS")
    private String status;

    @SerializedName("TITLE")
    private String title;

    /**
     * The only numeric field; a missing ASSIGNEE_ID reads as 0, so 0 cannot be told apart from an
     * absent value.
     */
    @SerializedName("ASSIGNEE_ID")
    private int assigneeId;

    @SerializedName("EmployeeList")
    private ArrayList<TaskEmployee> employeeList;

    /**
     * The annotation must match the key exactly as the server spells it; renaming the Java field
     * alone changes nothing in parsing.
     */
    @SerializedName("Task_Staus_List")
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
     * Returns the stored list itself, so any change the caller makes also changes this object.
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

    public String getPrjName() {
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

    public ArrayList<TaskStatus> getTaskStatusList() {
        return taskStatusList;
    }
}
