/*
 * One status option from Task_Staus_List with ID and NAME; unlike the other response types here,
 * its name can be replaced through setName.
 */
package com.teltetix.inventivehr.response;

import com.google.gson.annotations.SerializedName;

public class TaskStatus {

    @SerializedName("ID")
    private int id;

    @SerializedName("NAME")
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
