package com.teltetix.inventivehr.n;

import d.c.d.x.c_2;

import java.util.List;

/**
 * The status reads false unless it was set. The task list may be null, so callers should check
 * both before iterating.
 */
public class TaskAssignmentListResponse {

    @c_2("Status")
    private boolean status;

    @c_2("Manage_Tasklist")
    private List<TaskListItem> taskList;

    public List<TaskListItem> getTaskList() {
        return taskList;
    }

    public boolean getStatus() {
        return status;
    }
}
