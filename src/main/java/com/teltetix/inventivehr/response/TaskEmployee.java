/*
 * One employee entry from an assignment's EmployeeList, mapped from ID and NAME; a missing ID
 * reads as 0.
 */
package com.teltetix.inventivehr.response;

import com.google.gson.annotations.SerializedName;

public class TaskEmployee {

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
}
