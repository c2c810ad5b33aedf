package com.teltetix.inventivehr.model;

/** One approver's response to an expense claim. */
public class ExpenseResponseItem {
    private String imageUrl;
    private String remark;
    private String response;
    private String responseBy;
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
        return response;
    }

    public void setStatus(String response) {
        this.response = response;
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

    // TravelDetailsFragment's names for the same fields
    public void setResponse(String response) {
        this.response = response;
    }

    public void setResponseByPhoto(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setResponseByRemark(String remark) {
        this.remark = remark;
    }
}
