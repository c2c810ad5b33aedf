package com.teltetix.inventivehr.o;

import com.teltetix.inventivehr.m.CreateTaskRequest;
import com.teltetix.inventivehr.m.DetailsRequest;
import com.teltetix.inventivehr.m.SaveAssignmentRequest;
import com.teltetix.inventivehr.m.TaskAssignmentListRequest;
import com.teltetix.inventivehr.m.TaskDataRequest;
import com.teltetix.inventivehr.n.SaveResponse;
import com.teltetix.inventivehr.n.TaskAssignmentDetails;
import com.teltetix.inventivehr.n.TaskAssignmentListResponse;
import com.teltetix.inventivehr.n.TaskDataResponse;

import i.w.o;

/**
 * Every call is a POST to a path relative to the base URL set in RetrofitClient. Both save calls
 * return SaveResponse, so callers should check getStatus() and getMessage().
 */
public interface TaskApi {

    @o("Manage_Task/Task_AssignmentView")
    i.b_2<TaskAssignmentDetails> viewTaskAssignment(@i.w.a DetailsRequest detailsRequest);

    @o("Manage_Task/Save_Assignment_Details")
    i.b_2<SaveResponse> saveAssignmentDetails(@i.w.a SaveAssignmentRequest assignmentRequest);

    @o("Manage_Task/Task_Assignment_List")
    i.b_2<TaskAssignmentListResponse> getTaskAssignmentList(@i.w.a TaskAssignmentListRequest taskAssignmentListRequest);

    /**
     * Loads the option lists shown by the task form.
     */
    @o("Manage_Task/Task_Data")
    i.b_2<TaskDataResponse> getTaskData(@i.w.a TaskDataRequest taskDataRequest);

    @o("Manage_Task/SaveTask")
    i.b_2<SaveResponse> saveTask(@i.w.a CreateTaskRequest taskRequest);
}
