/*
 * Holds the ids that TaskApi.viewTaskAssignment asks about. The caller sets them and Gson reads
 * the private fields directly, so an id left unset stays null rather than 0.
 */
package com.teltetix.inventivehr.request;

/**
 * Request body of TaskApi.viewTaskAssignment.
 */
public class DetailsRequest {
    private Integer taskId;
    private Integer taskSubId;
    private Integer statusId;
    private Integer userId;

    public void setTaskId(Integer taskId) {
        this.taskId = taskId;
    }

    public void setTaskSubId(Integer taskSubId) {
        this.taskSubId = taskSubId;
    }

    public void setStatusId(Integer statusId) {
        this.statusId = statusId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }
}
