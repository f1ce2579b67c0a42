/*
 * Hosts AutohelpFragment and relays the map to it. onCreate gives the fragment a back-reference to
 * this activity and adds it under the tag "ASK". initMap, given the id of an attached MapFragment,
 * requests the map asynchronously, and the callback reaches onMapReady here. onMapReady hands the
 * map straight to the fragment, so autohelpFragment must be set before that callback.
 */
package com.fenritor.veihjelp.ui.autohelp;

import android.os.Bundle;
import android.util.Log;
import android.view.Menu;

import com.fenritor.veihjelp.R;
import com.fenritor.veihjelp.libs.templatefragment.TemplateFragmentActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;

public class AutoHelpActivity extends TemplateFragmentActivity implements OnMapReadyCallback{


	private AutohelpFragment autohelpFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        autohelpFragment = new AutohelpFragment();
        autohelpFragment.autoHelpActivity = this;
        addFragment(autohelpFragment, false, 0, false, "ASK");
        
	}

	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/**
	 * The id must belong to a MapFragment already attached to this activity's fragment manager, or
	 * the cast or the getMapAsync call fails.
	 */
	public void initMap( int mapID ) {
		
		Log.v("map id", String.valueOf(mapID));
		MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(mapID);
		Log.v("MapFragment", String.valueOf(mapFragment));		
        mapFragment.getMapAsync(this);
	}


	
    @Override
    public void onMapReady(GoogleMap map) {

    	autohelpFragment.onMapReady(map);
    	
    }
}
