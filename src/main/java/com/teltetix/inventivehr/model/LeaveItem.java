package com.teltetix.inventivehr.model;

/**
 * One leave request. The list, the adapters, LeaveDao and the detail screen use different names for
 * the same values; each set of names below reads and writes one field.
 */
public class LeaveItem {
    public String leaveNo, leaveId, empName, deptName, leaveTypeCode, leaveType, leaveApplyFor, leaveFromDate,
            leaveToDate, noDays, emrContactNo, leavePurpose, leaveApplyDate, isApproved, approvedRemarksDept;

    public String getLeaveNo() { return leaveNo; }
    public void setLeaveNo(String v) { leaveNo = v; }
    public String getLeaveRequestNo() { return leaveNo; }
    public String getLeaveRequestId() { return leaveNo; }
    public void setLeaveRequestId(String v) { leaveNo = v; }
    public String getLeaveReqNo() { return leaveNo; }
    public String getLeaveId() { return leaveId; }
    public void setLeaveId(String v) { leaveId = v; }
    public String getEmpName() { return empName; }
    public void setEmpName(String v) { empName = v; }
    public String getEmployeeName() { return empName; }
    public void setEmployeeName(String v) { empName = v; }
    public String getDeptName() { return deptName; }
    public void setDeptName(String v) { deptName = v; }
    public String getDepartment() { return deptName; }
    public void setDepartment(String v) { deptName = v; }
    public String getLeaveTypeCode() { return leaveTypeCode; }
    public void setLeaveTypeCode(String v) { leaveTypeCode = v; }
    public String getLeaveType() { return leaveType; }
    public void setLeaveType(String v) { leaveType = v; }
    public String getLeaveTypeName() { return leaveType; }
    public void setLeaveTypeName(String v) { leaveType = v; }
    public String getLeaveApplyFor() { return leaveApplyFor; }
    public void setLeaveApplyFor(String v) { leaveApplyFor = v; }
    public String getApplyFor() { return leaveApplyFor; }
    public String getLeaveFromDate() { return leaveFromDate; }
    public void setLeaveFromDate(String v) { leaveFromDate = v; }
    public String getFromDate() { return leaveFromDate; }
    public void setFromDate(String v) { leaveFromDate = v; }
    public String getLeaveToDate() { return leaveToDate; }
    public void setLeaveToDate(String v) { leaveToDate = v; }
    public String getToDate() { return leaveToDate; }
    public void setToDate(String v) { leaveToDate = v; }
    public String getNoDays() { return noDays; }
    public void setNoDays(String v) { noDays = v; }
    public String getDays() { return noDays; }
    public String getNoOfDays() { return noDays; }
    public void setNoOfDays(String v) { noDays = v; }
    public String getEmrContactNo() { return emrContactNo; }
    public void setEmrContactNo(String v) { emrContactNo = v; }
    public String getAlternateMobile() { return emrContactNo; }
    public void setAlternateMobile(String v) { emrContactNo = v; }
    public String getLeavePurpose() { return leavePurpose; }
    public void setLeavePurpose(String v) { leavePurpose = v; }
    public String getPurpose() { return leavePurpose; }
    public void setPurpose(String v) { leavePurpose = v; }
    public String getLeaveApplyDate() { return leaveApplyDate; }
    public void setLeaveApplyDate(String v) { leaveApplyDate = v; }
    public String getApplyDate() { return leaveApplyDate; }
    public void setApplyDate(String v) { leaveApplyDate = v; }
    public String getIsApproved() { return isApproved; }
    public void setIsApproved(String v) { isApproved = v; }
    public String getStatus() { return isApproved; }
    public void setStatus(String v) { isApproved = v; }
    public String getApprovedRemarksDept() { return approvedRemarksDept; }
    public void setApprovedRemarksDept(String v) { approvedRemarksDept = v; }
    public String getRemarkByDepartment() { return approvedRemarksDept; }
    public void setRemarkByDepartment(String v) { approvedRemarksDept = v; }
}
