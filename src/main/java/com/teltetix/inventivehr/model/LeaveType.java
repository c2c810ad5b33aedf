package com.teltetix.inventivehr.model;

/** A leave type tile: its code (CL, EL...), name, remaining balance and image URL. */
public class LeaveType {
    private String code, name, count, image;

    public String getCode() { return code; }
    public void setCode(String v) { code = v; }
    public String getName() { return name; }
    public void setName(String v) { name = v; }
    public String getCount() { return count; }
    public void setCount(String v) { count = v; }
    public String getImage() { return image; }
    public void setImage(String v) { image = v; }
}
