package com.teltetix.inventivehr.m;

/**
 * Request body passed to TaskApi.getTaskData to load the task form's option lists.
 */
public class TaskDataRequest {
    public void setUserName(String userName) {
    }

    public void setCompanyId(Integer companyId) {
    }
}
