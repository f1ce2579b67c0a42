// Stand-in for the Google Maps Android API class of the same name (no Play services here).
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/** A framework fragment holding one GoogleMap stand-in; its view is an empty FrameLayout. */
@SuppressWarnings("deprecation")
public class MapFragment extends Fragment {
    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    /** Calls back at once: the stand-in map is always ready. */
    public void getMapAsync(OnMapReadyCallback callback) {
        callback.onMapReady(getMap());
    }

    private GoogleMap getMap() {
        if (map == null) {
            map = new GoogleMap();
        }
        return map;
    }
}
