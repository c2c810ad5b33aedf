package com.teltetix.inventivehr.model;

/**
 * One leave request. The list, the adapters, LeaveDao and the detail screen use different names for
 * the same values; each set of names below reads and writes one field.
 */
public class LeaveItem {
    private String leaveNo;
    private String leaveId;
    private String empName;
    private String deptName;
    private String leaveTypeCode;
    public String leaveType;
    private String leaveApplyFor;
    public String leaveFromDate;
    public String leaveToDate;
    public String noDays;
    private String emrContactNo;
    private String leavePurpose;
    public String leaveApplyDate;
    public String isApproved;
    private String approvedRemarksDept;

    public String getLeaveNo() {
        return leaveNo;
    }

    public void setLeaveNo(String leaveNo) {
        this.leaveNo = leaveNo;
    }

    public String getLeaveRequestNo() {
        return leaveNo;
    }

    public String getLeaveRequestId() {
        return leaveNo;
    }

    public void setLeaveRequestId(String leaveNo) {
        this.leaveNo = leaveNo;
    }

    public String getLeaveReqNo() {
        return leaveNo;
    }

    public String getLeaveId() {
        return leaveId;
    }

    public void setLeaveId(String leaveId) {
        this.leaveId = leaveId;
    }

    public void setEmpName(String empName) {
        this.empName = empName;
    }

    public String getEmployeeName() {
        return empName;
    }

    public void setEmployeeName(String empName) {
        this.empName = empName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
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

    public String getLeaveTypeName() {
        return leaveType;
    }

    public void setLeaveTypeName(String leaveType) {
        this.leaveType = leaveType;
    }

    public String getLeaveApplyFor() {
        return leaveApplyFor;
    }

    public void setLeaveApplyFor(String leaveApplyFor) {
        this.leaveApplyFor = leaveApplyFor;
    }

    public String getApplyFor() {
        return leaveApplyFor;
    }

    public String getLeaveFromDate() {
        return leaveFromDate;
    }

    public void setLeaveFromDate(String leaveFromDate) {
        this.leaveFromDate = leaveFromDate;
    }

    public String getFromDate() {
        return leaveFromDate;
    }

    public void setFromDate(String leaveFromDate) {
        this.leaveFromDate = leaveFromDate;
    }

    public String getLeaveToDate() {
        return leaveToDate;
    }

    public void setLeaveToDate(String leaveToDate) {
        this.leaveToDate = leaveToDate;
    }

    public String getToDate() {
        return leaveToDate;
    }

    public void setToDate(String leaveToDate) {
        this.leaveToDate = leaveToDate;
    }

    public String getNoDays() {
        return noDays;
    }

    public void setNoDays(String noDays) {
        this.noDays = noDays;
    }

    public String getDays() {
        return noDays;
    }

    public String getNoOfDays() {
        return noDays;
    }

    public void setNoOfDays(String noDays) {
        this.noDays = noDays;
    }

    public void setEmrContactNo(String emrContactNo) {
        this.emrContactNo = emrContactNo;
    }

    public String getAlternateMobile() {
        return emrContactNo;
    }

    public void setAlternateMobile(String emrContactNo) {
        this.emrContactNo = emrContactNo;
    }

    public void setLeavePurpose(String leavePurpose) {
        this.leavePurpose = leavePurpose;
    }

    public String getPurpose() {
        return leavePurpose;
    }

    public void setPurpose(String leavePurpose) {
        this.leavePurpose = leavePurpose;
    }

    public String getLeaveApplyDate() {
        return leaveApplyDate;
    }

    public void setLeaveApplyDate(String leaveApplyDate) {
        this.leaveApplyDate = leaveApplyDate;
    }

    public String getApplyDate() {
        return leaveApplyDate;
    }

    public void setApplyDate(String leaveApplyDate) {
        this.leaveApplyDate = leaveApplyDate;
    }

    public String getIsApproved() {
        return isApproved;
    }

    public void setIsApproved(String isApproved) {
        this.isApproved = isApproved;
    }

    public String getStatus() {
        return isApproved;
    }

    public void setStatus(String isApproved) {
        this.isApproved = isApproved;
    }

    public void setApprovedRemarksDept(String approvedRemarksDept) {
        this.approvedRemarksDept = approvedRemarksDept;
    }

    public String getRemarkByDepartment() {
        return approvedRemarksDept;
    }

    public void setRemarkByDepartment(String approvedRemarksDept) {
        this.approvedRemarksDept = approvedRemarksDept;
    }
}
