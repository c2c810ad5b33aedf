/*
 * Wraps the assignment-list reply: the Status flag, exposed as isSuccess, and the Manage_Tasklist
 * items, which stay null if that key is missing.
 */
package com.teltetix.inventivehr.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TaskAssignmentListResponse {

    @SerializedName("Status")
    private boolean status;

    @SerializedName("Manage_Tasklist")
    private List<TaskListItem> taskList;

    public List<TaskListItem> getTaskList() {
        return taskList;
    }

    public boolean isSuccess() {
        return status;
    }
}
