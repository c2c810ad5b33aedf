/*
 * Holds the Context passed to its constructor and offers no methods, so building one has no other
 * effect.
 */
package com.teltetix.inventivehr.common;

import android.content.Context;

/**
 * Session helper of the attendance screen, which builds one without a context and calls nothing on
 * it.
 */
public class SessionHelper {
    private final Context context;

    public SessionHelper(Context context) {
        this.context = context;
    }
}
