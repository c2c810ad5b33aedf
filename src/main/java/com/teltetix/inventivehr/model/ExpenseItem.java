/*
 * Holds one editable bill row of a new claim: amounts as doubles, text fields as strings, the
 * attachment both as a path and as an untyped preview model, plus a GST flag and a particular id.
 * Setters overwrite in place, so every holder of the same instance sees each change. Amounts
 * default to 0.0, the flag to false and the strings to null.
 */
package com.teltetix.inventivehr.model;

/** One bill row of the claim being raised (ExpenseAdapter edits it in place). */
public class ExpenseItem {
    /**
     * The three amounts are independent doubles. Nothing here keeps the total equal to claim plus
     * contribution, so each amount is whatever was last set on it.
     */
    private double totalAmount;
    private double claimAmount;
    private double contributionAmount;
    private String expenseDate;
    private String expenseDetail;
    private String billNumber;
    private String attachmentPath;
    private String remark;
    /**
     * Typed as Object so any value can be stored, and the getter returns it unchanged without a
     * cast.
     */
    private Object attachmentUri;
    private boolean gstApplicable;
    /**
     * Starts at 0 rather than null, so a row whose particular was never chosen reads 0.
     * setParticularId(null) can still make it null, and unboxing that null into an int would
     * throw.
     */
    private Integer particularId = 0;

    public double getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(double totalAmount) {
        this.totalAmount = totalAmount;
    }

    public double getClaimAmount() {
        return claimAmount;
    }

    public void setClaimAmount(double claimAmount) {
        this.claimAmount = claimAmount;
    }

    public double getContributionAmount() {
        return contributionAmount;
    }

    public void setContributionAmount(double contributionAmount) {
        this.contributionAmount = contributionAmount;
    }

    public String getExpenseDate() {
        return expenseDate;
    }

    public void setExpenseDate(String expenseDate) {
        this.expenseDate = expenseDate;
    }

    public String getExpenseDetail() {
        return expenseDetail;
    }

    public void setExpenseDetail(String expenseDetail) {
        this.expenseDetail = expenseDetail;
    }

    public String getBillNumber() {
        return billNumber;
    }

    public void setBillNumber(String billNumber) {
        this.billNumber = billNumber;
    }

    public String getAttachmentPath() {
        return attachmentPath;
    }

    public void setAttachmentPath(String attachmentPath) {
        this.attachmentPath = attachmentPath;
    }

    /** The picked file, for the preview (any Glide model). */
    public Object getAttachmentUri() {
        return attachmentUri;
    }

    public void setAttachmentUri(Object attachmentUri) {
        this.attachmentUri = attachmentUri;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public boolean isGstApplicable() {
        return gstApplicable;
    }

    public void setGstApplicable(boolean gstApplicable) {
        this.gstApplicable = gstApplicable;
    }

    public Integer getParticularId() {
        return particularId;
    }

    public void setParticularId(Integer particularId) {
        this.particularId = particularId;
    }
}
