/* Stand-in for Google Maps (com.google.android.gms:play-services-maps): a camera move, which the
 * map that draws nothing does not keep. */
package com.google.android.gms.maps;

public class CameraUpdate {
}
