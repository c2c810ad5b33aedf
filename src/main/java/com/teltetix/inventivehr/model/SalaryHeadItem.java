/*
 * Holds a deduction head's name and amount as strings. The setter is named setSalaryHeadName and
 * the getter getHeadName, but both work on headName.
 */
package com.teltetix.inventivehr.model;

/** One deduction head of a payslip. */
public class SalaryHeadItem {
    private String headName;
    private String amount;

    public String getHeadName() {
        return headName;
    }

    public void setSalaryHeadName(String headName) {
        this.headName = headName;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }
}
