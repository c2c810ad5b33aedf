/*
 * Holds one travel requirement as an int id and six strings. Which fields are filled depends on
 * the caller, and unset strings read null.
 */
package com.teltetix.inventivehr.model;

/**
 * A travel requirement: in the request form an Id/Value pair from GetLovList (the value is the
 * row's name), in the details a TravelInfoDet card.
 */
public class LovItem {
    /**
     * Has a setter but no getter here, so the id can be stored but is not readable through this
     * class.
     */
    private int id;
    private String name;
    private String request;
    private String status;
    private String specialRequirement;
    /**
     * The approval value is a string, like status; nothing here turns it into a flag.
     */
    private String approved;
    /**
     * Free text, returned as set.
     */
    private String comment;

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRequest() {
        return request;
    }

    public void setRequest(String request) {
        this.request = request;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getSpecialRequirement() {
        return specialRequirement;
    }

    public void setSpecialRequirement(String specialRequirement) {
        this.specialRequirement = specialRequirement;
    }

    public String getApproved() {
        return approved;
    }

    public void setApproved(String approved) {
        this.approved = approved;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
