/*
 * Holds one public array of sixteen int identifiers, filled once in the static initializer; final
 * fixes only the reference, not the elements.
 */
package com.teltetix.inventivehr;

public final class StyleableAttrs {
    public static final int[] attributeIds;

    static {
        attributeIds = new int[]{2130968716, 2130968718, 2130968722, 2130968871, 2130968985, 2130968986, 2130969372,
                2130969374, 2130969376, 2130969385, 2130969387, 2130969394, 2130969395, 2130969444, 2130969445, 2130969446};
    }
}
