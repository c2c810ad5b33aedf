/*
 * Holds one travel request as nine strings with plain getters and setters and no logic, so unset
 * fields read as null.
 */
package com.teltetix.inventivehr.model;

/** One row of GetTravelList. */
public class TravelRequest {
    private String travelNo;
    /**
     * travelNo and travelId are separate values; nothing here derives one from the other.
     */
    private String travelId;
    private String status;
    /**
     * Dates are stored as text and returned unchanged with no parsing, so any ordering or
     * formatting is up to the caller.
     */
    private String requestDate;
    private String purpose;
    private String departDate;
    private String destCity;
    /**
     * The two TERF flags are strings, not booleans. Whatever text was set is returned as it is, so
     * comparisons must match that text exactly.
     */
    private String terfRequired;
    private String terfSubmitted;

    public String getTravelNo() {
        return travelNo;
    }

    public void setTravelNo(String travelNo) {
        this.travelNo = travelNo;
    }

    public String getTravelId() {
        return travelId;
    }

    public void setTravelId(String travelId) {
        this.travelId = travelId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getRequestDate() {
        return requestDate;
    }

    public void setRequestDate(String requestDate) {
        this.requestDate = requestDate;
    }

    public String getPurpose() {
        return purpose;
    }

    public void setPurpose(String purpose) {
        this.purpose = purpose;
    }

    public String getDepartDate() {
        return departDate;
    }

    public void setDepartDate(String departDate) {
        this.departDate = departDate;
    }

    public String getDestCity() {
        return destCity;
    }

    public void setDestCity(String destCity) {
        this.destCity = destCity;
    }

    public String getTerfRequired() {
        return terfRequired;
    }

    public void setTerfRequired(String terfRequired) {
        this.terfRequired = terfRequired;
    }

    public String getTerfSubmitted() {
        return terfSubmitted;
    }

    public void setTerfSubmitted(String terfSubmitted) {
        this.terfSubmitted = terfSubmitted;
    }
}
