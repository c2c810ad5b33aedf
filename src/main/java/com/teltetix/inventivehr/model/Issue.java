/*
 * Holds one tracked issue as an int auto id and seventeen strings, filled by setters. Some fields,
 * namely empNo, empName, remarks, createdBy, createdOn and lastUpdatedBy, have only setters in
 * this class, so they have no getter here. The issue id a caller reads comes from ticketNo, not
 * from autoId.
 */
package com.teltetix.inventivehr.model;

/**
 * One tracked issue, as GetIssueTracking lists it. The row shows the ticket number as the
 * issue id.
 */
public class Issue {
    /**
     * A primitive int, so it reads 0 until set. It is a separate value from the ticket number that
     * getIssueId returns.
     */
    private int autoId;
    private String issueName;
    private String applicationName;
    private String empNo;
    private String empName;
    private String title;
    private String details;
    private String remarks;
    private String raisedOn;
    private String status;
    private String raisedBy;
    /**
     * Kept as a string exactly as set; no priority order is derived from it here.
     */
    private String priorityName;
    /**
     * The attachment is held as a string reference and returned unchanged; nothing here checks
     * what it points to.
     */
    private String attachment;
    private String createdBy;
    private String createdOn;
    private String lastUpdatedBy;
    private String lastUpdatedOn;
    private String ticketNo;

    public int getAutoId() {
        return autoId;
    }

    public void setAutoId(int autoId) {
        this.autoId = autoId;
    }

    public String getIssueName() {
        return issueName;
    }

    public void setIssueName(String issueName) {
        this.issueName = issueName;
    }

    public String getApplicationName() {
        return applicationName;
    }

    public void setApplicationName(String applicationName) {
        this.applicationName = applicationName;
    }

    public void setEmpNo(String empNo) {
        this.empNo = empNo;
    }

    public void setEmpName(String empName) {
        this.empName = empName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getRaisedOn() {
        return raisedOn;
    }

    public void setRaisedOn(String raisedOn) {
        this.raisedOn = raisedOn;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getRaisedBy() {
        return raisedBy;
    }

    public void setRaisedBy(String raisedBy) {
        this.raisedBy = raisedBy;
    }

    public String getPriorityName() {
        return priorityName;
    }

    public void setPriorityName(String priorityName) {
        this.priorityName = priorityName;
    }

    public String getAttachment() {
        return attachment;
    }

    public void setAttachment(String attachment) {
        this.attachment = attachment;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public void setCreatedOn(String createdOn) {
        this.createdOn = createdOn;
    }

    public void setLastUpdatedBy(String lastUpdatedBy) {
        this.lastUpdatedBy = lastUpdatedBy;
    }

    public String getLastUpdatedOn() {
        return lastUpdatedOn;
    }

    public void setLastUpdatedOn(String lastUpdatedOn) {
        this.lastUpdatedOn = lastUpdatedOn;
    }

    /**
     * Returns ticketNo, so a row keyed on getIssueId shows the ticket number. For example, after
     * setTicketNo("T-12") it returns "T-12" whatever autoId holds. The getter is named for the
     * issue id and the setter for the ticket number, but both touch the same field.
     */
    public String getIssueId() {
        return ticketNo;
    }

    public void setTicketNo(String ticketNo) {
        this.ticketNo = ticketNo;
    }
}
