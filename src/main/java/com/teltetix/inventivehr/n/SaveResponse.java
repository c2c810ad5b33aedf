package com.teltetix.inventivehr.n;

import d.c.d.x.c_2;

/**
 * Shared by saveTask and saveAssignmentDetails. The result reads 0 and the status reads false when
 * unset, so an unset response looks like a failure.
 */
public class SaveResponse {

    @c_2("Result")
    private int result;

    @c_2("Status")
    private boolean status;

    @c_2("Message")
    private String message;

    public String getMessage() {
        return message;
    }

    public int getResult() {
        return result;
    }

    public boolean getStatus() {
        return status;
    }
}
