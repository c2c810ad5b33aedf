/*
 * One row of the task-assignment list, mapped by Gson from upper-case JSON keys. The @Expose marks
 * only matter to a Gson built with excludeFieldsWithoutExposeAnnotation. The Gson in
 * RetrofitClient is not built that way, so all fields are read either way. Ids and the flag are
 * boxed Integers, so a missing or null key gives null rather than 0. Dates remain raw strings.
 */
package com.teltetix.inventivehr.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TaskListItem {

    @Expose
    @SerializedName("PRJ_NAME")
    private String projectName;

    @Expose
    @SerializedName("TITLE")
    private String title;

    @Expose
    @SerializedName("ASSIGNED_BY")
    private String assignedBy;

    @Expose
    @SerializedName("CURRENT_ASSIGNEE")
    private String currentAssignee;

    @Expose
    @SerializedName("RECURRENCE")
    private String recurrence;

    @Expose
    @SerializedName("PRIORITY_NAME")
    private String priorityName;

    @Expose
    @SerializedName("STATUS")
    private String status;

    @Expose
    @SerializedName("DUE_DATE")
    private String dueDate;

    @Expose
    @SerializedName("TASK_ID")
    private Integer taskId;

    /**
     * Unboxing a null flag, for example in a comparison with 1, throws NullPointerException, so
     * check for null first.
     */
    @Expose
    @SerializedName("CURRENT_ASSIGNEE_FLAG")
    private Integer currentAssigneeFlag;

    @Expose
    @SerializedName("TASK_SUB_ID")
    private Integer taskSubId;

    @Expose
    @SerializedName("LAST_UPDATED_BY")
    private String lastUpdatedBy;

    @Expose
    @SerializedName("LAST_UPDATED_ON")
    private String lastUpdatedOn;

    public String getAssignedBy() {
        return assignedBy;
    }

    public Integer getCurrentAssigneeFlag() {
        return currentAssigneeFlag;
    }

    public String getCurrentAssignee() {
        return currentAssignee;
    }

    public String getDueDate() {
        return dueDate;
    }

    public String getLastUpdatedBy() {
        return lastUpdatedBy;
    }

    public String getLastUpdatedOn() {
        return lastUpdatedOn;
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

    public String getStatus() {
        return status;
    }

    /**
     * May be null when TASK_ID is absent; unboxing it into an int then throws.
     */
    public Integer getTaskId() {
        return taskId;
    }

    public Integer getTaskSubId() {
        return taskSubId;
    }

    public String getTitle() {
        return title;
    }
}
