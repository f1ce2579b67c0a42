package com.fenritor.veihjelp.ui.activities.ladestation;

import android.os.Bundle;

import com.fenritor.veihjelp.libs.templatefragment.TemplateFragmentActivity;
import com.fenritor.veihjelp.ui.fragment.ladestation.LadeStationFragment;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;

public class LadeStationActivity extends TemplateFragmentActivity implements OnMapReadyCallback{
    private LadeStationFragment ladeStationFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ladeStationFragment = new LadeStationFragment();
        // This is set before addFragment so the fragment holds this activity before it is
        // attached.
        ladeStationFragment.ladeStationActivity = this;
        addFragment(ladeStationFragment, false, 0, false);
    }

    public void initMap(int mapID){
        // mapID must name a MapFragment in the framework fragment manager; otherwise the cast or
        // the call fails.
        MapFragment mapFragment = (MapFragment)getFragmentManager().findFragmentById(mapID);
        mapFragment.getMapAsync(this);
    }

    /**
     * The map is forwarded to the fragment, which was created in onCreate before any map could be
     * requested.
     */
    public void onMapReady(GoogleMap map) {
        ladeStationFragment.onMapReady(map);
    }
}
