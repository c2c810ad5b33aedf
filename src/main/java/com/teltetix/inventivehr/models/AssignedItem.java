/*
 * Holds one assigned item as eleven strings with plain getters and setters and no logic. Every
 * field is null until set and is returned exactly as set.
 */
package com.teltetix.inventivehr.models;

/**
 * One item assigned to the employee, as GetSelfAssignItem lists it.
 */
public class AssignedItem {
    private String itemNo;
    private String itemName;
    /**
     * The quantity is text, so arithmetic on it needs parsing by the caller. A value such as "2.0"
     * comes back as "2.0".
     */
    private String qty;
    /**
     * The from and to dates are separate strings; nothing here checks that one comes before the
     * other.
     */
    private String fromDate;
    private String toDate;
    private String department;
    private String subDept;
    private String project;
    /**
     * subInv, locator and locName are independent strings; nothing here links a locator to its
     * name.
     */
    private String subInv;
    private String locator;
    private String locName;

    public String getItemNo() {
        return itemNo;
    }

    public void setItemNo(String itemNo) {
        this.itemNo = itemNo;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getQty() {
        return qty;
    }

    public void setQty(String qty) {
        this.qty = qty;
    }

    public String getFromDate() {
        return fromDate;
    }

    public void setFromDate(String fromDate) {
        this.fromDate = fromDate;
    }

    public String getToDate() {
        return toDate;
    }

    public void setToDate(String toDate) {
        this.toDate = toDate;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getSubDept() {
        return subDept;
    }

    public void setSubDept(String subDept) {
        this.subDept = subDept;
    }

    public String getProject() {
        return project;
    }

    public void setProject(String project) {
        this.project = project;
    }

    public String getSubInv() {
        return subInv;
    }

    public void setSubInv(String subInv) {
        this.subInv = subInv;
    }

    public String getLocator() {
        return locator;
    }

    public void setLocator(String locator) {
        this.locator = locator;
    }

    public String getLocName() {
        return locName;
    }

    public void setLocName(String locName) {
        this.locName = locName;
    }
}
