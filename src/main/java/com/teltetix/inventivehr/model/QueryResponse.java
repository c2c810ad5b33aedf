/*
 * Holds one query response as five strings, with getters and setters that do not pair by name.
 */
package com.teltetix.inventivehr.model;

/**
 * One HR response to a query. The response text is read both as the heading and as the extra
 * information line; the responder's photo is read as the image URL.
 */
public class QueryResponse {
    /**
     * subject has a setter but no getter here, so a stored subject is not readable through this
     * class.
     */
    private String subject;
    private String response;
    private String responseBy;
    private String responseOn;
    private String responseByPhoto;

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    /**
     * Returns the same response field as getResponse, so a screen showing both shows the same text
     * twice.
     */
    public String getMoreInfo() {
        return response;
    }

    public String getResponseBy() {
        return responseBy;
    }

    public void setResponseBy(String responseBy) {
        this.responseBy = responseBy;
    }

    public String getResponseOn() {
        return responseOn;
    }

    public void setResponseOn(String responseOn) {
        this.responseOn = responseOn;
    }

    /**
     * Returns responseByPhoto, the value that setResponseByPhoto stored.
     */
    public String getImageUrl() {
        return responseByPhoto;
    }

    public void setResponseByPhoto(String responseByPhoto) {
        this.responseByPhoto = responseByPhoto;
    }
}
