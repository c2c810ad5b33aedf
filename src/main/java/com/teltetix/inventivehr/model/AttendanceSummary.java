/*
 * Each setter has a differently named getter over the same field; for example, a value set with
 * setCheckInTime("09:30") is read back by getCheckIn() as 09:30.
 */
package com.teltetix.inventivehr.model;

/**
 * One day of the attendance summary. SummaryFragment writes it under the reply's names,
 * SummaryAdapter reads it under shorter ones; both name the same fields.
 */
public class AttendanceSummary {
    /**
     * Returned by getDate, so the row's date is the check-in day.
     */
    private String checkInDate;
    private String checkInTime;
    private String checkOutTime;
    private String workingHours;

    public void setCheckInDate(String checkInDate) {
        this.checkInDate = checkInDate;
    }

    public String getDate() {
        return checkInDate;
    }

    public void setCheckInTime(String checkInTime) {
        this.checkInTime = checkInTime;
    }

    public String getCheckIn() {
        return checkInTime;
    }

    /**
     * Fields left unset read as null through their getters.
     */
    public void setCheckOutTime(String checkOutTime) {
        this.checkOutTime = checkOutTime;
    }

    public String getCheckOut() {
        return checkOutTime;
    }

    public void setWorkingHours(String workingHours) {
        this.workingHours = workingHours;
    }
}
