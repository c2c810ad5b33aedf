package com.teltetix.inventivehr.model;

/** One expense claim of the list. */
public class Expense {
    private String expenseId, expenseNo, status, totalAmount, title, requestDate;

    public String getId() { return expenseId; }
    public void setExpenseId(String v) { expenseId = v; }
    public String getExpenseNo() { return expenseNo; }
    public void setExpenseNo(String v) { expenseNo = v; }
    public String getStatus() { return status; }
    public void setStatus(String v) { status = v; }
    public String getTotalAmount() { return totalAmount; }
    public void setTotalAmount(String v) { totalAmount = v; }
    public String getTitle() { return title; }
    public void setTitle(String v) { title = v; }
    public String getRequestDate() { return requestDate; }
    public void setRequestDate(String v) { requestDate = v; }
}
