/*
 * Single-method callback through which a task hands back its result as text.
 */
package com.teltetix.inventivehr.callback;

public interface ResultCallback2 {
    void onResult(String result);
}
