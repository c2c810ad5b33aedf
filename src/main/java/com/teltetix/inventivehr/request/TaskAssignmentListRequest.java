/*
 * Holds the filter, sort and range values that a caller sets one by one before handing the object
 * to TaskApi.getTaskAssignmentList, where the Gson built in RetrofitClient turns it into the POST
 * body. Gson reads the fields by reflection, since the class has no getters. That Gson does not
 * serialize nulls, so a field never set, or set to null, is left out of the JSON. A repeated
 * setter call overwrites the earlier value.
 */
package com.teltetix.inventivehr.request;

/**
 * Request body passed to TaskApi.getTaskAssignmentList. Gson sends each field that was set under
 * its own name; the setters without a field, such as setPageIndex and setSearchText, send nothing.
 */
public class TaskAssignmentListRequest {
    /**
     * Boxed Integer rather than int, so an unset start or length stays null and is omitted,
     * whereas an int field would always be sent as 0.
     */
    private Integer start;
    private Integer length;
    private String sortColumn;
    private String sortDirection;
    private String sortOrder;
    private String title;
    private String statusId;
    private String fromDate;
    private String toDate;
    private String priorityId;
    private String id;
    private String recurrenceId;
    private String activeFlag;
    private String filterType;
    /**
     * Also boxed, so setAssignById(5) sends 5, while leaving it unset sends nothing under that
     * key.
     */
    private Integer assignById;
    private Integer assignToId;
    private String employeeId;
    private String userId;
    private String source;

    /**
     * Discards its argument, like the other empty setters below, so calling it changes nothing in
     * the request.
     */
    public void setAssignedBy(String assignedBy) {
    }

    public void setCurrentAssignee(String currentAssignee) {
    }

    /**
     * Takes a primitive int but stores nothing, so no task id reaches the server through this
     * object.
     */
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
        this.title = title;
    }

    public void setProjectName(String projectName) {
    }

    public void setSearchText(String searchText) {
    }

    public void setStart(Integer start) {
        this.start = start;
    }

    public void setLength(Integer length) {
        this.length = length;
    }

    public void setSortColumn(String sortColumn) {
        this.sortColumn = sortColumn;
    }

    public void setSortDirection(String sortDirection) {
        this.sortDirection = sortDirection;
    }

    public void setSortOrder(String sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setStatusId(String statusId) {
        this.statusId = statusId;
    }

    public void setFromDate(String fromDate) {
        this.fromDate = fromDate;
    }

    public void setToDate(String toDate) {
        this.toDate = toDate;
    }

    public void setPriorityId(String priorityId) {
        this.priorityId = priorityId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setRecurrenceId(String recurrenceId) {
        this.recurrenceId = recurrenceId;
    }

    public void setActiveFlag(String activeFlag) {
        this.activeFlag = activeFlag;
    }

    public void setFilterType(String filterType) {
        this.filterType = filterType;
    }

    public void setAssignById(Integer assignById) {
        this.assignById = assignById;
    }

    public void setAssignToId(Integer assignToId) {
        this.assignToId = assignToId;
    }

    public void setEmployeeId(String employeeId) {
        this.employeeId = employeeId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Like the other String fields, an empty string is still sent; only null is left out.
     */
    public void setSource(String source) {
        this.source = source;
    }
}
