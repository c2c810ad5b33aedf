/*
 * Holds one query as seven strings with no logic, so unset fields read as null.
 */
package com.teltetix.inventivehr.model;

/**
 * One raised query, as GetQueryList lists it. The list sets the number and date under one name
 * and the adapter reads them under another; each pair shares one field.
 */
public class QueryItem {
    /**
     * The id and the number are separate strings; nothing here derives one from the other.
     */
    private String queryId;
    private String queryNumber;
    private String queryType;
    private String raiseQueryOn;
    private String status;
    private String title;
    private String message;

    public String getQueryId() {
        return queryId;
    }

    public void setQueryId(String queryId) {
        this.queryId = queryId;
    }

    /**
     * Reads queryNumber, which setQueryNumber writes. There is no getQueryNumber or setQueryNo, so
     * the writer and the reader use different names for one field.
     */
    public String getQueryNo() {
        return queryNumber;
    }

    public void setQueryNumber(String queryNumber) {
        this.queryNumber = queryNumber;
    }

    public String getQueryType() {
        return queryType;
    }

    public void setQueryType(String queryType) {
        this.queryType = queryType;
    }

    /**
     * Reads raiseQueryOn, which setRaiseQueryOn writes. The date is text and is not parsed here.
     */
    public String getRaisedOn() {
        return raiseQueryOn;
    }

    public void setRaiseQueryOn(String raiseQueryOn) {
        this.raiseQueryOn = raiseQueryOn;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
