/*
 * Carries the fields of a new task to TaskApi.saveTask. The caller fills it through the setters,
 * and Gson reads the private fields directly, which is why the class has no getters. Any setter
 * that is not called leaves its field null, and a null field is dropped from the JSON unless Gson
 * is built to serialize nulls.
 */
package com.teltetix.inventivehr.request;

/**
 * Request body of TaskApi.saveTask; Gson sends each field set under its own name.
 */
public class CreateTaskRequest {
    private String flag;
    /**
     * Ids and counts are boxed Integers, so an id that was never set stays null instead of
     * becoming 0.
     */
    private Integer createdBy;
    private Integer empId;
    private Integer statusId;
    private String description;
    private Integer employeeId;
    private Integer projectId;
    private String title;
    /**
     * Dates travel as strings in whatever format the caller writes, and nothing here parses or
     * checks them.
     */
    private String fromDate;
    private String toDate;
    private String attachmentName;
    private String attachmentPath;
    private String source;
    private Integer frequency;
    private Integer priority;
    /**
     * assignIds and ccIds are single strings, not lists, so the caller must already have joined
     * several ids into one value.
     */
    private String assignIds;
    private String ccIds;

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public void setCreatedBy(Integer createdBy) {
        this.createdBy = createdBy;
    }

    public void setEmpId(Integer empId) {
        this.empId = empId;
    }

    public void setStatusId(Integer statusId) {
        this.statusId = statusId;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEmployeeId(Integer employeeId) {
        this.employeeId = employeeId;
    }

    public void setProjectId(Integer projectId) {
        this.projectId = projectId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setFromDate(String fromDate) {
        this.fromDate = fromDate;
    }

    public void setToDate(String toDate) {
        this.toDate = toDate;
    }

    public void setAttachmentName(String attachmentName) {
        this.attachmentName = attachmentName;
    }

    public void setAttachmentPath(String attachmentPath) {
        this.attachmentPath = attachmentPath;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setFrequency(Integer frequency) {
        this.frequency = frequency;
    }

    public void setPriority(Integer priority) {
        this.priority = priority;
    }

    public void setAssignIds(String assignIds) {
        this.assignIds = assignIds;
    }

    public void setCcIds(String ccIds) {
        this.ccIds = ccIds;
    }
}
