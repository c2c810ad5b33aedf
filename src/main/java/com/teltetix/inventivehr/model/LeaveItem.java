/*
 * Holds one leave request as strings. Several fields are public and also have getters and setters,
 * so code may read or write them directly without the accessors. Some accessors use names other
 * than their field: the employee and department names, the emergency contact read as the alternate
 * mobile, the approval value read as status, and the department remark.
 */
package com.teltetix.inventivehr.model;

/**
 * One leave request, as the leave list reads it from the server and LeaveDao stores it.
 */
public class LeaveItem {
    private String leaveNo;
    /**
     * leaveNo and leaveId are separate strings, and nothing here ties one to the other.
     */
    private String leaveId;
    private String empName;
    private String deptName;
    private String leaveTypeCode;
    public String leaveType;
    private String leaveApplyFor;
    /**
     * The date range and the day count are separate strings. noDays is not worked out from the
     * from and to dates here, so it reads whatever was set.
     */
    public String leaveFromDate;
    public String leaveToDate;
    public String noDays;
    private String emrContactNo;
    private String leavePurpose;
    public String leaveApplyDate;
    /**
     * The field named isApproved is a String, not a boolean. getStatus and setStatus read and
     * write it, so the status text is whatever was stored.
     */
    public String isApproved;
    private String approvedRemarksDept;

    public String getLeaveNo() {
        return leaveNo;
    }

    public void setLeaveNo(String leaveNo) {
        this.leaveNo = leaveNo;
    }

    public String getLeaveId() {
        return leaveId;
    }

    public void setLeaveId(String leaveId) {
        this.leaveId = leaveId;
    }

    public String getEmployeeName() {
        return empName;
    }

    public void setEmployeeName(String empName) {
        this.empName = empName;
    }

    public String getDepartment() {
        return deptName;
    }

    public void setDepartment(String deptName) {
        this.deptName = deptName;
    }

    public String getLeaveTypeCode() {
        return leaveTypeCode;
    }

    public void setLeaveTypeCode(String leaveTypeCode) {
        this.leaveTypeCode = leaveTypeCode;
    }

    public String getLeaveType() {
        return leaveType;
    }

    public void setLeaveType(String leaveType) {
        this.leaveType = leaveType;
    }

    public String getLeaveApplyFor() {
        return leaveApplyFor;
    }

    public void setLeaveApplyFor(String leaveApplyFor) {
        this.leaveApplyFor = leaveApplyFor;
    }

    public String getLeaveFromDate() {
        return leaveFromDate;
    }

    public void setLeaveFromDate(String leaveFromDate) {
        this.leaveFromDate = leaveFromDate;
    }

    public String getLeaveToDate() {
        return leaveToDate;
    }

    public void setLeaveToDate(String leaveToDate) {
        this.leaveToDate = leaveToDate;
    }

    public String getNoDays() {
        return noDays;
    }

    public void setNoDays(String noDays) {
        this.noDays = noDays;
    }

    /**
     * Returns emrContactNo, which setAlternateMobile writes, so both names refer to one value.
     */
    public String getAlternateMobile() {
        return emrContactNo;
    }

    public void setAlternateMobile(String emrContactNo) {
        this.emrContactNo = emrContactNo;
    }

    public void setLeavePurpose(String leavePurpose) {
        this.leavePurpose = leavePurpose;
    }

    public String getLeavePurpose() {
        return leavePurpose;
    }

    public String getLeaveApplyDate() {
        return leaveApplyDate;
    }

    public void setLeaveApplyDate(String leaveApplyDate) {
        this.leaveApplyDate = leaveApplyDate;
    }

    public String getStatus() {
        return isApproved;
    }

    public void setStatus(String isApproved) {
        this.isApproved = isApproved;
    }

    public String getRemarkByDepartment() {
        return approvedRemarksDept;
    }

    public void setRemarkByDepartment(String approvedRemarksDept) {
        this.approvedRemarksDept = approvedRemarksDept;
    }
}
