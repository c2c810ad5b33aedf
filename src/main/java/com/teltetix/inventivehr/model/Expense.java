/*
 * Holds one expense claim as plain strings that are filled through setters and read back through
 * the matching getters. Every field is null until it is set.
 */
package com.teltetix.inventivehr.model;

/** One expense claim of the list. */
public class Expense {
    private String expenseId;
    private String expenseNo;
    private String status;
    /**
     * The amount is kept as text, so nothing here does arithmetic or formatting on it, and
     * whatever string is set is returned unchanged.
     */
    private String totalAmount;
    private String title;
    /**
     * Stored as text in whatever form the setter receives, with no date parsing or validation.
     */
    private String requestDate;

    public String getExpenseId() {
        return expenseId;
    }

    public void setExpenseId(String expenseId) {
        this.expenseId = expenseId;
    }

    public String getExpenseNo() {
        return expenseNo;
    }

    public void setExpenseNo(String expenseNo) {
        this.expenseNo = expenseNo;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(String totalAmount) {
        this.totalAmount = totalAmount;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getRequestDate() {
        return requestDate;
    }

    public void setRequestDate(String requestDate) {
        this.requestDate = requestDate;
    }
}
