/*
 * Request body for the task-data call, filled only through setters; Gson writes fields by their
 * Java names and leaves out any that are still null.
 */
package com.teltetix.inventivehr.request;

public class TaskDataRequest {
    private String userName;
    private Integer companyId;
    private Integer id;
    private String action;

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setCompanyId(Integer companyId) {
        this.companyId = companyId;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setAction(String action) {
        this.action = action;
    }
}
