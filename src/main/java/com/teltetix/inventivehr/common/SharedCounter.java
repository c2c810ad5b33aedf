/*
 * A single static int, starting at zero, that any code can read and change.
 */
package com.teltetix.inventivehr.common;

public class SharedCounter {
    public static int count = 0;
}
