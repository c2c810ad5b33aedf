/*
 * One method that hands a fetched response body to the caller as a string.
 */
package com.teltetix.inventivehr.callback;

/**
 * Receives the body EmployeeListTask / GradeListTask fetched.
 */
public interface EmployeeListCallback {
    void onResult(String result);
}
