/*
 * Maps one option object through Gson, which fills the fields by the upper-case JSON keys in
 * SerializedName rather than by the Java field names.
 */
package com.teltetix.inventivehr.model;

import com.google.gson.annotations.SerializedName;

/**
 * One entry of the Task_Data option lists (employees, assignment types, recurrences, projects,
 * statuses). Recurrence entries carry their id as RECURRENCE_ID.
 */
public class FilterOption {

    @SerializedName("ID")
    private int id;

    @SerializedName("NAME")
    private String name;

    /**
     * An int, so an entry whose JSON has no RECURRENCE_ID reads 0 here, and a missing ID likewise
     * reads 0 on id.
     */
    @SerializedName("RECURRENCE_ID")
    private int recurrenceId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getRecurrenceId() {
        return recurrenceId;
    }

    public void setRecurrenceId(int recurrenceId) {
        this.recurrenceId = recurrenceId;
    }
}
