package com.teltetix.inventivehr.n;

import d.c.d.x.a;
import d.c.d.x.c_2;

/**
 * One row of TaskAssignmentListResponse.taskList.
 */
public class TaskListItem {

    @a
    @c_2("PRJ_NAME")
    private String projectName;

    @a
    @c_2("TITLE")
    private String title;

    @a
    @c_2("ASSIGNED_BY")
    private String assignedBy;

    @a
    @c_2("CURRENT_ASSIGNEE")
    private String currentAssignee;

    @a
    @c_2("RECURRENCE")
    private String recurrence;

    @a
    @c_2("PRIORITY_NAME")
    private String priorityName;

    @a
    @c_2("STATUS")
    private String status;

    @a
    @c_2("DUE_DATE")
    private String dueDate;

    /**
     * The numeric fields are Integer, not int, so each getter can return null. Unboxing a null one
     * into an int throws a NullPointerException, so callers should check before using them as
     * keys.
     */
    @a
    @c_2("TASK_ID")
    private Integer taskId;

    /**
     * Read through getCurrentAssigneeFlag and may be null, like the other Integer fields.
     */
    @a
    @c_2("CURRENT_ASSIGNEE_FLAG")
    private Integer currentAssigneeFlag;

    @a
    @c_2("TASK_SUB_ID")
    private Integer taskSubId;

    @a
    @c_2("LAST_UPDATED_BY")
    private String lastUpdatedBy;

    @a
    @c_2("LAST_UPDATED_ON")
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

    public String getProjectName() {
        return projectName;
    }

    public String getRecurrence() {
        return recurrence;
    }

    public String getStatus() {
        return status;
    }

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
