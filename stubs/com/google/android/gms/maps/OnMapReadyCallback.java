// Stand-in for the Google Maps Android API interface of the same name (no Play services here).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
