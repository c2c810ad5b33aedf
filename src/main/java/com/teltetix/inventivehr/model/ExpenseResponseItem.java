/*
 * Holds one approver's response as five strings with plain getters and setters and no logic, so
 * unset fields read as null.
 */
package com.teltetix.inventivehr.model;

/** One approver's response to an expense claim. */
public class ExpenseResponseItem {
    /**
     * A URL string only; nothing here fetches or checks it.
     */
    private String imageUrl;
    private String remark;
    private String status;
    private String responseBy;
    /**
     * The response time as text, returned as set with no parsing.
     */
    private String responseOn;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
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
}
