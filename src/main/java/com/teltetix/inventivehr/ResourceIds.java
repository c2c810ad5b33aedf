/*
 * Holds three int identifiers as public constants, assigned once in the static initializer.
 */
package com.teltetix.inventivehr;

public final class ResourceIds {
    public static final int firstResId;
    public static final int secondResId;
    public static final int thirdResId;

    static {
        firstResId = 2131362014;
        secondResId = 2131362015;
        thirdResId = 2131362733;
    }
}
