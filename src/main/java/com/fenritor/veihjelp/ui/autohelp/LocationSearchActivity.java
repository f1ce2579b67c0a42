/*
 * Lets the user choose an address on a map, starting from the one already in FenritorOrder. A
 * keyword search, run on a worker thread, and a reverse geocode of the map centre, run on every
 * camera change, each store their reply in retVal in the same three-key shape. searchCount and
 * geoCount let main-thread handlers drop replies a newer request has overtaken. The order changes
 * only when OK copies retVal into it; the home button closes without writing.
 */
package com.fenritor.veihjelp.ui.autohelp;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;

import com.fenritor.veihjelp.R;
import com.fenritor.veihjelp.libs.Libs;
import com.fenritor.veihjelp.libs.geocodeutils.GeoCoderUtil;
import com.fenritor.veihjelp.models.user.ElbilLocation;
import com.fenritor.veihjelp.models.user.FenritorOrder;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lets the user pick an address. retVal holds the latest candidate, from either a keyword search
 * or reverse geocoding of the map centre. OK copies it into FenritorOrder.
 */
public class LocationSearchActivity extends FragmentActivity implements SearchView.OnQueryTextListener{
	public GoogleMap map;
	public SearchView sv_locations_search;
	public ProgressBar progressBar;
	
	/**
	 * Latest candidate with keys formatted_address, lat and lng, written by both the search
	 * handler and geoAddress; it is null until one of them replies.
	 */
	JSONObject retVal;
	// The number of searches and of geocodings started; a reply to an older one is dropped.
	int searchCount, geoCount;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_locations);		
		init();
	}

	public void init() {
		findViewById(R.id.btn_home).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no candidate yet, the order is left as it was. A missing key stops the copy
				// there, and any earlier field stays written.
				if (retVal != null) {
					try {
						FenritorOrder.sharedInstance().Address = retVal.getString("formatted_address");
						FenritorOrder.sharedInstance().Lat = retVal.getDouble("lat");
						FenritorOrder.sharedInstance().Lng = retVal.getDouble("lng");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				finish();
			}
		});
		
		progressBar = (ProgressBar)findViewById(R.id.progressBar);
		progressBar.setVisibility(View.GONE);
		// search
		sv_locations_search = (SearchView) findViewById(R.id.sv_locations_search);
		sv_locations_search.setOnQueryTextListener(this);
		sv_locations_search.setQueryHint("");
		sv_locations_search.setIconified(false);
		
		int id = sv_locations_search.getContext()
			    .getResources()
			    .getIdentifier("android:id/search_src_text", null, null);

		TextView tv = (TextView) sv_locations_search.findViewById(id);
		tv.setTextColor(Color.WHITE);
		
		// map
		map = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.locations_map)).getMap();
		map.setMyLocationEnabled(true);
		map.clear();
		
		 map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
	        
	        @Override
	        public View getInfoWindow(Marker marker) {
	            return null;
	        }
	        
	        @Override
	        public View getInfoContents(Marker marker) {
	        	View v = getLayoutInflater().inflate(R.layout.info_windows, null);
	        	TextView tv_title = (TextView) v.findViewById(R.id.tv_title);
	        	tv_title.setText(marker.getTitle());
	        	TextView tv_desc = (TextView) v.findViewById(R.id.tv_desc);
	        	tv_desc.setText(marker.getSnippet());
	            return v;
	        }
	    });
		 
		// Shows the address already in the order as a marker at its Lat and Lng.
		final Marker marker = map.addMarker(new MarkerOptions().position(
				new LatLng(FenritorOrder.sharedInstance().Lat,
						FenritorOrder.sharedInstance().Lng)).icon(
				BitmapDescriptorFactory
						.fromResource(R.drawable.pin_transparent)).title(FenritorOrder.sharedInstance().Address).snippet("").visible(true));
		marker.showInfoWindow();
		zoomMapTolocation(new LatLng(FenritorOrder.sharedInstance().Lat, FenritorOrder.sharedInstance().Lng));
		
		// Every camera change, from panning or a search result, clears the map and geocodes the
		// new centre into retVal.
		map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
			@Override
			public void onCameraChange(CameraPosition position) {
				map.clear();
				geoAddress(position.target);
			}
		});
	}
	
	@Override
	public boolean onQueryTextChange(String newText) {
		Log.i(getClass().getSimpleName(), newText);
		doSearchLocations(newText);
		return true;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		return true;
	}
	
	public void doSearchLocations(final String keyString) {
		progressBar.setVisibility(View.VISIBLE);
		// Only the newest search's reply is used; an older reply returns at once and leaves hiding
		// the progress bar to the newest one.
		final int search = ++searchCount;
		final Handler handler = new Handler() {
			@Override
	        public void handleMessage(Message msg) {
				if (search != searchCount) {
					return;
				}
				progressBar.setVisibility(View.GONE);
				// what is 0 when searchByKeyword returned normally, and 1 when it threw.
				if (msg.what == 0) {
					retVal = (JSONObject) msg.obj;
					try {
						// The search result becomes retVal first, and the camera change this
						// causes runs geoAddress, whose reply replaces retVal with the geocoded
						// address for the same point.
						zoomMapTolocation(new LatLng(retVal.getDouble("lat"), retVal.getDouble("lng")));
						map.clear();

						String address = retVal.getString("formatted_address");
			            final Marker marker = map.addMarker(new MarkerOptions()
				 		.position(new LatLng(retVal.getDouble("lat"),retVal.getDouble("lng")))
				 		.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_transparent)).title(address).snippet("")
						.visible(true));
			            marker.showInfoWindow();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				else {
					Libs.showAlert(LocationSearchActivity.this, getResources().getString(R.string.unknown_error));
				}
	        }
	    };
		
	    new Thread() {
	        @Override
	        public void run() {
	        	Message message = Message.obtain();
	        	try {
					// The result goes with the message; the handler keeps it in retVal.
					message.obj = ElbilLocation.searchByKeyword(keyString);
		        	message.what = 0;
				} catch (JSONException e) {
					e.printStackTrace();
					message.what = 1;
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					message.what = 1;
				}
	            handler.sendMessage(message);
	        }
	    }.start();
	}
	
	public void zoomMapTolocation(LatLng latLng) {
		CameraUpdate center=
			CameraUpdateFactory.newLatLng(latLng);
		CameraUpdate zoom=CameraUpdateFactory.zoomTo(15);

		// moveCamera jumps to the centre at once, and animateCamera then zooms to level 15 around
		// it.
		map.moveCamera(center);
		map.animateCamera(zoom);
	}
	
	public void geoAddress(final LatLng latLng) {
		map.clear();
		// Tags this request. With requests 1 and 2 in flight, reply 1 arrives when geoCount is 2
		// and is dropped.
		final int geo = ++geoCount;
		
		// Built on the main thread that calls geoAddress, so the reply is handled there and may
		// touch the map.
		final Handler handler = new Handler() {
			@Override
	        public void handleMessage(Message msg) {
				if (geo != geoCount) {
					return;
				}
	            String address = (String) msg.obj;
	            final Marker marker = LocationSearchActivity.this.map.addMarker(new MarkerOptions()
		 		.position(latLng)
		 		.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_transparent)).title(address).snippet("")
				.visible(true));
	            marker.showInfoWindow();
	            
	            try {
					// Uses the same keys as a search result so the OK button can copy either one.
					retVal = new JSONObject();
					retVal.put("formatted_address", address);
					retVal.put("lat", latLng.latitude);
					retVal.put("lng", latLng.longitude);
				} catch (JSONException e) {
					e.printStackTrace();
				}
	        }
	    };
		
	    new Thread() {
	        @Override
	        public void run() {
	        	// Runs the geocode off the main thread and sends the address String back through
	        	// the handler.
	        	String address = GeoCoderUtil.getAddress(latLng, LocationSearchActivity.this);
	        	Message message=Message.obtain(); 
	            message.obj = address;
	            handler.sendMessage(message);
	        }
	    }.start();
	}
}
