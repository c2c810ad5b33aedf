/*
 * Mutable pair of strings with plain accessors; name and empId both stay null until their setters
 * run.
 */
package com.teltetix.inventivehr.model;

/** An employee marked on a TERF (name shown by EmployeeListAdapter, id sent as MoveEmpId). */
public class EmployeeItem {
    private String name;
    private String empId;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmpId() {
        return empId;
    }

    public void setEmpId(String empId) {
        this.empId = empId;
    }
}
