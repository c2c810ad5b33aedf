package com.teltetix.inventivehr.api;

import com.teltetix.inventivehr.request.CreateTaskRequest;
import com.teltetix.inventivehr.request.DetailsRequest;
import com.teltetix.inventivehr.request.SaveAssignmentRequest;
import com.teltetix.inventivehr.request.TaskAssignmentListRequest;
import com.teltetix.inventivehr.request.TaskDataRequest;
import com.teltetix.inventivehr.response.SaveResponse;
import com.teltetix.inventivehr.response.TaskAssignmentDetails;
import com.teltetix.inventivehr.response.TaskAssignmentListResponse;
import com.teltetix.inventivehr.response.TaskDataResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Every call is a POST to a path relative to the base URL set in RetrofitClient. Both save calls
 * return SaveResponse, so callers should check isStatus() and getMessage().
 */
public interface TaskApi {

    @POST("Manage_Task/Task_AssignmentView")
    Call<TaskAssignmentDetails> viewTaskAssignment(@Body DetailsRequest detailsRequest);

    @POST("Manage_Task/Save_Assignment_Details")
    Call<SaveResponse> saveAssignmentDetails(@Body SaveAssignmentRequest assignmentRequest);

    @POST("Manage_Task/Task_Assignment_List")
    Call<TaskAssignmentListResponse> getTaskAssignmentList(@Body TaskAssignmentListRequest taskAssignmentListRequest);

    /**
     * Loads the option lists shown by the task form.
     */
    @POST("Manage_Task/Task_Data")
    Call<TaskDataResponse> getTaskData(@Body TaskDataRequest taskDataRequest);

    @POST("Manage_Task/SaveTask")
    Call<SaveResponse> saveTask(@Body CreateTaskRequest taskRequest);
}
