/*
 * Hosts the station fragment and passes the map to it once the map is ready. onCreate gives the
 * fragment a back-reference to this activity before adding it, so the fragment can later call
 * initMap with the id of its own map view. initMap asks for the map asynchronously with this
 * activity as the callback, and onMapReady hands the map to that same fragment.
 */
package com.fenritor.veihjelp.ui.activities.falckstation;

import android.os.Bundle;

import com.fenritor.veihjelp.libs.templatefragment.TemplateFragmentActivity;
import com.fenritor.veihjelp.ui.fragment.falckstation.FenritorStationFragment;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;

public class FenritorStationActivity extends TemplateFragmentActivity implements OnMapReadyCallback {
    private FenritorStationFragment fenritorStationFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        fenritorStationFragment = new FenritorStationFragment();
        fenritorStationFragment.fenritorStationActivity = this;
        addFragment(fenritorStationFragment, false, 0, false);
    }

    public void initMap(int mapID){
        MapFragment mapFragment = (MapFragment)getFragmentManager().findFragmentById(mapID);
        mapFragment.getMapAsync(this);
    }

    public void onMapReady(GoogleMap map) {
        fenritorStationFragment.onMapReady(map);
    }
}
