package com.teltetix.inventivehr.model;

/** One bill of an expense claim, as the detail screen shows it. */
public class ExpenseDetailItem {
    private String attachment, billNo, claimAmount, contributionAmount, date, details, gst, particularName, remarks, totalAmount;

    public String getAttachment() { return attachment; }
    public void setAttachment(String v) { attachment = v; }
    public String getBillNo() { return billNo; }
    public void setBillNo(String v) { billNo = v; }
    public String getClaimAmount() { return claimAmount; }
    public void setClaimAmount(String v) { claimAmount = v; }
    public String getContributionAmount() { return contributionAmount; }
    public void setContributionAmount(String v) { contributionAmount = v; }
    public String getClaimDate() { return date; }
    public void setClaimDate(String v) { date = v; }
    public String getDetails() { return details; }
    public void setDetails(String v) { details = v; }
    public String getGst() { return gst; }
    public void setGst(String v) { gst = v; }
    public String getExpenseType() { return particularName; }
    public void setExpenseType(String v) { particularName = v; }
    public String getRemarks() { return remarks; }
    public void setRemarks(String v) { remarks = v; }
    public String getTotalAmount() { return totalAmount; }
    public void setTotalAmount(String v) { totalAmount = v; }
}
