// Stand-in for the Google Maps Android API class of the same name (no Play services here).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/** A change to the camera: a new target, a new zoom, or both; made by CameraUpdateFactory. */
public final class CameraUpdate {
    private final LatLng target;   // null: keep the target
    private final Float zoom;      // null: keep the zoom

    CameraUpdate(LatLng target, Float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    static CameraUpdate forBounds(LatLngBounds bounds) {
        return new CameraUpdate(bounds.getCenter(), null);
    }

    CameraPosition applyTo(CameraPosition current) {
        return new CameraPosition(target != null ? target : current.target,
                zoom != null ? zoom.floatValue() : current.zoom);
    }
}
