/*
 * General one-method callback that hands back a single result string.
 */
package com.teltetix.inventivehr.listeners;

public interface ResultCallback {
    void onResult(String result);
}
