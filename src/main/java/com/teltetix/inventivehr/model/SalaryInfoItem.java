package com.teltetix.inventivehr.model;

/** One earning head of a payslip. */
public class SalaryInfoItem {
    private String headName, amount;

    public String getHeadName() { return headName; }
    public void setSalaryHeadName(String v) { headName = v; }
    public String getAmount() { return amount; }
    public void setAmount(String v) { amount = v; }
}
