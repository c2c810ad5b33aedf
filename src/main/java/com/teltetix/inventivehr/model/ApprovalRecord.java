package com.teltetix.inventivehr.model;

/** One approver's response to a leave request. */
public class ApprovalRecord {
    private String approvedBy, approvedByImg, status, updatedDate, remark;

    public String getApprovedBy() { return approvedBy; }
    public void setApprovedBy(String v) { approvedBy = v; }
    public String getImage() { return approvedByImg; }
    public void setApprovedByImg(String v) { approvedByImg = v; }
    public String getStatus() { return status; }
    public void setStatus(String v) { status = v; }
    public String getUpdatedDate() { return updatedDate; }
    public void setUpdatedDate(String v) { updatedDate = v; }
    public String getRemark() { return remark; }
    public void setRemark(String v) { remark = v; }
}
