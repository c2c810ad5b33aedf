/*
 * Mutable row in which paired accessors read or write one field: getProject and getProjectName
 * both return project, and setRemark and setRemarks both write remarks. So after
 * setRemark("late"), getRemarks() returns late.
 */
package com.teltetix.inventivehr.model;

/**
 * One row of a daily report (GetEmployeeDailyReport). The list and the edit screen name the
 * project, task, time and remark in two ways; each pair shares one field.
 */
public class DailyReport {
    private String id;
    private String date;
    private String project;
    private String task;
    private String time;
    private String remarks;
    /**
     * hours is numeric and separate from the time text; it starts at 0.0, and nothing here ties
     * the two together.
     */
    private double hours;
    private int projectId;
    private int taskId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getProject() {
        return project;
    }

    public String getProjectName() {
        return project;
    }

    public void setProject(String project) {
        this.project = project;
    }

    public String getTask() {
        return task;
    }

    public String getTaskName() {
        return task;
    }

    public void setTask(String task) {
        this.task = task;
    }

    public String getTime() {
        return time;
    }

    public String getTaskTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getRemarks() {
        return remarks;
    }

    public String getRemark() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public void setRemark(String remarks) {
        this.remarks = remarks;
    }

    public double getHours() {
        return hours;
    }

    public void setHours(double hours) {
        this.hours = hours;
    }

    public int getProjectId() {
        return projectId;
    }

    /**
     * Takes an Integer but stores an int, so null throws NullPointerException on unboxing; an id
     * that was never set reads as 0.
     */
    public void setProjectId(Integer projectId) {
        this.projectId = projectId;
    }

    public int getTaskId() {
        return taskId;
    }

    /**
     * Same unboxing rule as setProjectId: null throws, and an unset id reads as 0.
     */
    public void setTaskId(Integer taskId) {
        this.taskId = taskId;
    }
}
