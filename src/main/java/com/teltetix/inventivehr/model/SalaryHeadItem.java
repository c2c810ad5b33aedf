package com.teltetix.inventivehr.model;

/** One deduction head of a payslip. */
public class SalaryHeadItem {
    private String headName, amount;

    public String getHeadName() { return headName; }
    public void setSalaryHeadName(String v) { headName = v; }
    public String getAmount() { return amount; }
    public void setAmount(String v) { amount = v; }
}
