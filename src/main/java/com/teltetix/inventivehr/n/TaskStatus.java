package com.teltetix.inventivehr.n;

import d.c.d.x.c_2;

/**
 * The id has no setter. Only the name can be changed after the object is created.
 */
public class TaskStatus {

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

    public void setName(String name) {
        this.name = name;
    }
}
