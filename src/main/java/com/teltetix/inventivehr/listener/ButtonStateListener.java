/*
 * One-method callback that passes a single validity flag from a claim row.
 */
package com.teltetix.inventivehr.listener;

/** invalid is true while a row's contribution is above its total. */
public interface ButtonStateListener {
    void onValidityChanged(boolean invalid);
}
