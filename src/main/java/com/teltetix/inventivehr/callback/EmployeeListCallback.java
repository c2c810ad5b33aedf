package com.teltetix.inventivehr.callback;

/**
 * Receives the body EmployeeListTask / GradeListTask fetched. The travel forms name it under
 * callbacks / listener with other method names; this is the one interface.
 */
public interface EmployeeListCallback {
    void onResult(String result);
}
