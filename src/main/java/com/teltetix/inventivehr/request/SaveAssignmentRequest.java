/*
 * Carries one update of a task assignment to TaskApi.saveAssignmentDetails. The caller sets
 * whichever status, date, remarks, attachment and assignee it has, and Gson reads the private
 * fields directly, since the class has no getters.
 */
package com.teltetix.inventivehr.request;

/**
 * Request body of TaskApi.saveAssignmentDetails.
 */
public class SaveAssignmentRequest {
    private String flag;
    private Integer userId;
    private Integer taskId;
    private Integer taskSubId;
    private Integer statusId;
    /**
     * completionDate, fileName and filePath are sent exactly as the caller gives them, and nothing
     * here checks that the date parses or that a file exists at filePath.
     */
    private String completionDate;
    private String fileName;
    private String filePath;
    private String remarks;
    /**
     * An assigneeId that is never set stays null, which is distinct from 0.
     */
    private Integer assigneeId;

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public void setTaskId(Integer taskId) {
        this.taskId = taskId;
    }

    public void setTaskSubId(Integer taskSubId) {
        this.taskSubId = taskSubId;
    }

    public void setStatusId(Integer statusId) {
        this.statusId = statusId;
    }

    public void setCompletionDate(String completionDate) {
        this.completionDate = completionDate;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public void setAssigneeId(Integer assigneeId) {
        this.assigneeId = assigneeId;
    }
}
