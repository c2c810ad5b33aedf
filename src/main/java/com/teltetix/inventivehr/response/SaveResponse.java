/*
 * Outcome of both save calls, read from the JSON keys Result, Status and Message; missing keys
 * leave 0, false and null.
 */
package com.teltetix.inventivehr.response;

import com.google.gson.annotations.SerializedName;

public class SaveResponse {

    @SerializedName("Result")
    private int result;

    @SerializedName("Status")
    private boolean status;

    @SerializedName("Message")
    private String message;

    public String getMessage() {
        return message;
    }

    public int getResult() {
        return result;
    }

    public boolean isStatus() {
        return status;
    }
}
