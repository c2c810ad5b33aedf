/* Stand-in for Google Play services base (com.google.android.gms:play-services-base). */
package com.google.android.gms.common;

/**
 * Empty in this stub, unlike Play services' class, which holds result codes.
 */
public class ConnectionResult {
}
