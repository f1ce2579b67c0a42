// Stand-in for the Google Maps Android API class of the same name (no Play services here).
package com.google.android.gms.maps.model;

/** A marker icon; only remembers the drawable resource it was made from. */
public final class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
