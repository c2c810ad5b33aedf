/*
 * Plain mutable holder with one getter and setter per field and no checks, defaults or conversion,
 * so unset fields read as null.
 */
package com.teltetix.inventivehr.model;

/** One approver's response to a leave request. */
public class ApprovalRecord {
    private String approvedBy;
    private String approvedByImg;
    /**
     * Status is free text; no set of values is enforced here.
     */
    private String status;
    /**
     * updatedDate stays a string as received; nothing here parses or formats it.
     */
    private String updatedDate;
    private String remark;

    public String getApprovedBy() {
        return approvedBy;
    }

    public void setApprovedBy(String approvedBy) {
        this.approvedBy = approvedBy;
    }

    public String getApprovedByImg() {
        return approvedByImg;
    }

    public void setApprovedByImg(String approvedByImg) {
        this.approvedByImg = approvedByImg;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getUpdatedDate() {
        return updatedDate;
    }

    public void setUpdatedDate(String updatedDate) {
        this.updatedDate = updatedDate;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
