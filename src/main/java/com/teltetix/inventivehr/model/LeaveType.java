/*
 * Holds one leave type's code, name, balance and image as four strings, with no logic between
 * them.
 */
package com.teltetix.inventivehr.model;

/** A leave type tile: its code (CL, EL...), name, remaining balance and image URL. */
public class LeaveType {
    private String code;
    private String name;
    /**
     * The balance is text, so any arithmetic on it needs parsing by the caller; it is returned
     * exactly as set.
     */
    private String count;
    private String image;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
