/*
 * Carries one bill of a claim as ten string fields, each with a plain getter and setter and no
 * logic between them. Nothing is computed, so a field that was never set reads as null.
 */
package com.teltetix.inventivehr.model;

/** One bill of an expense claim, as the detail screen shows it. */
public class ExpenseDetailItem {
    /**
     * A string reference to the bill's file, returned as given; this class neither loads nor
     * checks it.
     */
    private String attachment;
    private String billNo;
    /**
     * Claim, contribution, GST and total are separate strings. Nothing here computes or enforces a
     * relation between them, so any total shown is the one that was set.
     */
    private String claimAmount;
    private String contributionAmount;
    /**
     * Kept as text, with no date parsing or ordering applied.
     */
    private String claimDate;
    private String details;
    private String gst;
    private String expenseType;
    private String remarks;
    private String totalAmount;

    public String getAttachment() {
        return attachment;
    }

    public void setAttachment(String attachment) {
        this.attachment = attachment;
    }

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public String getClaimAmount() {
        return claimAmount;
    }

    public void setClaimAmount(String claimAmount) {
        this.claimAmount = claimAmount;
    }

    public String getContributionAmount() {
        return contributionAmount;
    }

    public void setContributionAmount(String contributionAmount) {
        this.contributionAmount = contributionAmount;
    }

    public String getClaimDate() {
        return claimDate;
    }

    public void setClaimDate(String claimDate) {
        this.claimDate = claimDate;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public String getGst() {
        return gst;
    }

    public void setGst(String gst) {
        this.gst = gst;
    }

    public String getExpenseType() {
        return expenseType;
    }

    public void setExpenseType(String expenseType) {
        this.expenseType = expenseType;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(String totalAmount) {
        this.totalAmount = totalAmount;
    }
}
