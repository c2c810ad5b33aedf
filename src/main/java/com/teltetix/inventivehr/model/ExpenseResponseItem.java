package com.teltetix.inventivehr.model;

/** One approver's response to an expense claim. */
public class ExpenseResponseItem {
    private String imageUrl, remark, response, responseBy, responseOn;

    public String getImageUrl() { return imageUrl; }
    public void setImageUrl(String v) { imageUrl = v; }
    public String getRemark() { return remark; }
    public void setRemark(String v) { remark = v; }
    public String getStatus() { return response; }
    public void setStatus(String v) { response = v; }
    public String getResponseBy() { return responseBy; }
    public void setResponseBy(String v) { responseBy = v; }
    public String getResponseOn() { return responseOn; }
    public void setResponseOn(String v) { responseOn = v; }
    // TravelDetailsFragment's names for the same fields
    public void setResponse(String v) { response = v; }
    public void setResponseByPhoto(String v) { imageUrl = v; }
    public void setResponseByRemark(String v) { remark = v; }
}
