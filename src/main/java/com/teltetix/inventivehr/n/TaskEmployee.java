package com.teltetix.inventivehr.n;

import d.c.d.x.c_2;

/**
 * Employee entry inside TaskAssignmentDetails.employeeList. The id reads 0 when unset.
 */
public class TaskEmployee {

    @c_2("ID")
    private int id;

    @c_2("NAME")
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
