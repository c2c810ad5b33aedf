package com.teltetix.inventivehr.m;

/**
 * Request body passed to TaskApi.getTaskAssignmentList; the field setters cover the list columns
 * plus paging (setPageIndex) and a free-text search.
 */
public class TaskAssignmentListRequest {
    public void setAssignedBy(String assignedBy) {
    }

    public void setCurrentAssignee(String currentAssignee) {
    }

    public void setTaskId(int taskId) {
    }

    public void setTaskSubId(int taskSubId) {
    }

    public void setRecurrence(String recurrence) {
    }

    public void setAssigneeFlag(int assigneeFlag) {
    }

    public void setPageIndex(int pageIndex) {
    }

    public void setDueDate(String dueDate) {
    }

    public void setPriorityName(String priorityName) {
    }

    public void setStatus(String status) {
    }

    public void setLastUpdatedBy(String lastUpdatedBy) {
    }

    public void setLastUpdatedOn(String lastUpdatedOn) {
    }

    public void setTitle(String title) {
    }

    public void setProjectName(String projectName) {
    }

    public void setSearchText(String searchText) {
    }
}
