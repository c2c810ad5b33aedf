/* Stand-in for Google Play services base (com.google.android.gms:play-services-base). */
package com.google.android.gms.common.api;

/**
 * Only one of the library's status codes is defined here.
 */
public class CommonStatusCodes {
    public static final int RESOLUTION_REQUIRED = 6;
}
