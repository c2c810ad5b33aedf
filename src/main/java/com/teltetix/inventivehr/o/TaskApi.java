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
