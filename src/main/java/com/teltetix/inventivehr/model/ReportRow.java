/*
 * Holds one daily report row: project and task ids, the time as text, a remark, and hours as a
 * double. Several getters are aliases for one field.
 */
package com.teltetix.inventivehr.model;

/**
 * One row of a new daily report. The row adapter writes the time and remark under one name,
 * the form and the JSON builder read them under others; each shares one field.
 */
public class ReportRow {
    private int projectId;
    private int taskId;
    private String timeText;
    private String remark;
    /**
     * hours is separate from timeText. Nothing here converts the text into hours or back, so the
     * two agree only if a caller sets both.
     */
    private double hours;

    public int getProjectId() {
        return projectId;
    }

    public void setProjectId(int projectId) {
        this.projectId = projectId;
    }

    public int getTaskId() {
        return taskId;
    }

    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    public String getTimeText() {
        return timeText;
    }

    /**
     * getTime and getTotalTime return the same timeText as getTimeText, so a change made through
     * setTimeText shows under all three names.
     */
    public String getTime() {
        return timeText;
    }

    public String getTotalTime() {
        return timeText;
    }

    public void setTimeText(String timeText) {
        this.timeText = timeText;
    }

    public String getRemark() {
        return remark;
    }

    public String getRemarks() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public double getHours() {
        return hours;
    }

    public void setHours(double hours) {
        this.hours = hours;
    }
}
