// Stand-in for the Google Maps Android API class of the same name (no Play services here).
package com.google.android.gms.maps.model;

import android.view.View;

import com.google.android.gms.maps.GoogleMap;

import java.util.concurrent.atomic.AtomicReference;

/**
 * A marker on a GoogleMap stand-in. Markers compare by identity, so they can be HashMap keys.
 * showInfoWindow renders through the map's current InfoWindowAdapter and keeps the view.
 */
public final class Marker {
    private final MarkerOptions options;
    private final AtomicReference<GoogleMap.InfoWindowAdapter> adapter;
    private View infoWindowView;

    /** Made by GoogleMap.addMarker; adapter is the map's holder of its current adapter. */
    public Marker(MarkerOptions options, AtomicReference<GoogleMap.InfoWindowAdapter> adapter) {
        this.options = options;
        this.adapter = adapter;
    }

    public String getTitle() {
        return options.getTitle();
    }

    public String getSnippet() {
        return options.getSnippet();
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    /** Asks the adapter for a whole window first, then for contents only. */
    public void showInfoWindow() {
        GoogleMap.InfoWindowAdapter a = adapter.get();
        View v = null;
        if (a != null) {
            v = a.getInfoWindow(this);
            if (v == null) {
                v = a.getInfoContents(this);
            }
        }
        infoWindowView = v;
    }

    /** For tests: the view the last showInfoWindow produced, or null. */
    public View getInfoWindowView() {
        return infoWindowView;
    }
}
