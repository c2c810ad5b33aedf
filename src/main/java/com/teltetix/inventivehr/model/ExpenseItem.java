package com.teltetix.inventivehr.model;

/** One bill row of the claim being raised (ExpenseAdapter edits it in place). */
public class ExpenseItem {
    private double totalAmount, claimAmount, contributionAmount;
    private String expenseDate, expenseDetail, billNumber, attachmentPath, remark;
    private Object attachmentUri;
    private boolean gstApplicable;
    private Integer particularId = 0;

    public double getTotalAmount() { return totalAmount; }
    public void setTotalAmount(double v) { totalAmount = v; }
    public double getClaimAmount() { return claimAmount; }
    public void setClaimAmount(double v) { claimAmount = v; }
    public double getContributionAmount() { return contributionAmount; }
    public void setContributionAmount(double v) { contributionAmount = v; }
    public String getExpenseDate() { return expenseDate; }
    public void setExpenseDate(String v) { expenseDate = v; }
    public String getExpenseDetail() { return expenseDetail; }
    public void setExpenseDetail(String v) { expenseDetail = v; }
    public String getBillNumber() { return billNumber; }
    public void setBillNumber(String v) { billNumber = v; }
    public String getAttachmentPath() { return attachmentPath; }
    public void setAttachmentPath(String v) { attachmentPath = v; }
    /** The picked file, for the preview (any Glide model). */
    public Object getAttachmentUri() { return attachmentUri; }
    public void setAttachmentUri(Object v) { attachmentUri = v; }
    public String getRemark() { return remark; }
    public void setRemark(String v) { remark = v; }
    public boolean isGstApplicable() { return gstApplicable; }
    public void setGstApplicable(boolean v) { gstApplicable = v; }
    public Integer getParticularId() { return particularId; }
    public void setParticularId(Integer v) { particularId = v; }
}
