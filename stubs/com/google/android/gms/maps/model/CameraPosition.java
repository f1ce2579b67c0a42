// Stand-in for the Google Maps Android API class of the same name (no Play services here).
package com.google.android.gms.maps.model;

/** Where the map camera looks: a target point and a zoom level. */
public final class CameraPosition {
    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
