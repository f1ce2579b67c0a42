/*
 * Turns the map centre into the order's address. Each camera change, whether from a location fix,
 * a search result or the user panning, starts a reverse geocode on a worker thread. If that reply
 * is still the newest, it pins a marker and writes address, latitude and longitude into the shared
 * FenritorOrder. autoHelpActivity must be set before onCreateView, and the map is usable only once
 * onMapReady has stored it and installed the info window, location updates and camera listener.
 * Typed search text runs a keyword lookup whose result recentres the map. searchCount and geoCount
 * let main-thread handlers ignore overtaken replies, and onDestroy stops location updates.
 */
package com.fenritor.veihjelp.ui.autohelp;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;

import com.fenritor.veihjelp.R;
import com.fenritor.veihjelp.libs.Libs;
import com.fenritor.veihjelp.libs.geocodeutils.GeoCoderUtil;
import com.fenritor.veihjelp.libs.gps.GPSTracker;
import com.fenritor.veihjelp.libs.templatefragment.TemplateFragment;
import com.fenritor.veihjelp.models.user.ElbilLocation;
import com.fenritor.veihjelp.models.user.FenritorOrder;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows a map whose centre is turned into an address and stored in the shared FenritorOrder. The
 * search box moves the map to a keyword match.
 */
public class AutohelpFragment extends TemplateFragment implements SearchView.OnQueryTextListener{
	
	/**
	 * Null until onMapReady stores it; geoAddress, the search handler and zoomMapTolocation all
	 * draw on it.
	 */
	public GoogleMap map;
	public SearchView sv_locations_search;
	public ProgressBar progressBar;
	/**
	 * Last keyword search result, with keys lat, lng and formatted_address; only the search
	 * handler writes it.
	 */
	JSONObject retVal;
	// The number of searches and of geocodings started; a reply to an older one is dropped.
	int searchCount, geoCount;
	/**
	 * Must be assigned before the view is created, because initData calls initMap on it.
	 */
	public AutoHelpActivity autoHelpActivity;

	GPSTracker gps;
	LocationManager locationManager;
	LocationListener locationListener;
	 
	 @Override
	 public View onCreateView(LayoutInflater inflater, ViewGroup container,
	       Bundle savedInstanceState){

	   // Inflate the layout for this fragment
	   View v = inflater.inflate(R.layout.fragment_autohelp, container, false);
	   initData(v);
	   return v;
	 }

	 public void initData(View v) {
		 // Asks the host activity to set up the map view held in R.id.autohelp_map.
		 autoHelpActivity.initMap(R.id.autohelp_map);

		 v.findViewById(R.id.btn_home).setOnClickListener(new View.OnClickListener() {
			 @Override
			 public void onClick(View v) {

				getActivity().finish();
			 }
		 });

		 v.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
			 @Override
			 public void onClick(View v) {
				 // Finishing right after starting the next screen removes this one, so going back
				 // from there does not return here.
				 startActivity(new Intent(getActivity(), GetDirectionByComPassActivity.class));
				 getActivity().finish();
			 }
		 });

		 progressBar = (ProgressBar)v.findViewById(R.id.progressBar);
		 progressBar.setVisibility(View.GONE);
		 // search
		 sv_locations_search = (SearchView) v.findViewById(R.id.sv_locations_search);
		 sv_locations_search.setOnQueryTextListener(this);
		 sv_locations_search.setQueryHint("");
		 sv_locations_search.setIconified(false);
		 
		 // Looks up the framework id of the SearchView's inner text field so the typed text can be
		 // coloured white.
		 int id = sv_locations_search.getContext()
				    .getResources()
				    .getIdentifier("android:id/search_src_text", null, null);

			TextView tv = (TextView) sv_locations_search.findViewById(id);
			tv.setTextColor(Color.WHITE);
	 }
 
	 

		/**
		 * Wires up the map it is given: a custom info window, a jump to the last known fix,
		 * periodic location updates, and the camera listener that drives geocoding.
		 */
		public void onMapReady(GoogleMap googleMap) {
			this.map = googleMap;
			map.setMyLocationEnabled(true);

			// getInfoWindow returning null keeps the default frame, and getInfoContents fills it
			// with the marker's title, which is the address, and its snippet, which is always ""
			// here.
			map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
		        
		        @Override
		        public View getInfoWindow(Marker marker) {
		            return null;
		        }
		        
		        @Override
		        public View getInfoContents(Marker marker) {
		        	View v = getActivity().getLayoutInflater().inflate(R.layout.info_windows, null);
		        	TextView tv_title = (TextView) v.findViewById(R.id.tv_title);
		        	tv_title.setText(marker.getTitle());
		        	TextView tv_desc = (TextView) v.findViewById(R.id.tv_desc);
		        	tv_desc.setText(marker.getSnippet());
		            return v;
		        }
		    });
			
			locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
			Criteria criteria = new Criteria();

			// The empty Criteria puts no constraint on the choice, and true limits it to enabled
			// providers. provider is null when none is enabled; the map then stays where it is.
			String provider = locationManager.getBestProvider(criteria, true);

			Location location = provider == null ? null : locationManager.getLastKnownLocation(provider);
			
			locationListener = new LocationListener() {


				// Each fix recentres the map at zoom 15, and the resulting camera change geocodes
				// the new centre into the order.
				public void onLocationChanged(Location location) {
			         double latitude = location.getLatitude();
			         double longitude = location.getLongitude();
			         
					 CameraUpdate center=
								CameraUpdateFactory.newLatLng(new LatLng(latitude,longitude));
					 CameraUpdate zoom=CameraUpdateFactory.zoomTo(15);
					 
					 map.moveCamera(center);
					 map.animateCamera(zoom);
			    }

				@Override
				public void onProviderDisabled(String provider) {
					
				}

				@Override
				public void onProviderEnabled(String provider) {
					
				}

				@Override
				public void onStatusChanged(String provider, int status,
						Bundle extras) {
					
				}
			};

			// getLastKnownLocation can return null when the provider has no cached fix; otherwise
			// the map shows that fix before any live update arrives.
			if (location != null) {
		        double latitude = location.getLatitude();
		        double longitude = location.getLongitude();
				 CameraUpdate center=
							CameraUpdateFactory.newLatLng(new LatLng(latitude,longitude));
				 CameraUpdate zoom=CameraUpdateFactory.zoomTo(15);
				 
				 map.moveCamera(center);
				 map.animateCamera(zoom);
		    }
			
			// Asks for updates at most every 20000 ms (20 s) with a 0 m minimum distance, so a
			// device that stays still still gets fixes; each fix moves the camera back to the
			// device position.
			if (provider != null) locationManager.requestLocationUpdates(provider, 20000, 0, locationListener);
			
			map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
				@Override
				public void onCameraChange(CameraPosition position) {
					// position.target is the new map centre, which becomes the candidate address.
					geoAddress(position.target);
				}
			});
		}
		
		@Override
		public void onDestroy() {
			// Updates would otherwise go on moving this screen's map and writing its centre into
			// the order after the screen is gone.
			if (locationManager != null) {
				locationManager.removeUpdates(locationListener);
			}
			super.onDestroy();
		}
		
		public void geoAddress(final LatLng latLng) {
			// Removes the old marker before the new address arrives.
			map.clear();
			// Tags this request. If the camera moves twice quickly, requests 1 and 2 are in
			// flight; when reply 1 returns, geoCount is already 2, so it is dropped.
			final int geo = ++geoCount;
			
			// Created on the calling main thread, so handleMessage runs there and may touch the
			// map and views.
			final Handler handler = new Handler() {
				@Override
		        public void handleMessage(Message msg) {
					if (geo != geoCount) {
						return;
					}
		            String address = (String) msg.obj;
		            final Marker marker = map.addMarker(new MarkerOptions()
			 		.position(latLng)
			 		.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_transparent)).title(address).snippet("")
					.visible(true));
		            marker.showInfoWindow();
		            
		            // Only the newest reply gets here, so an older, slower reply cannot overwrite
		            // the address of a newer position.
		            FenritorOrder.sharedInstance().Address = address;
		            FenritorOrder.sharedInstance().Lat = latLng.latitude;
		            FenritorOrder.sharedInstance().Lng = latLng.longitude;
		        }
		    };
			
		    new Thread() {
		        @Override
		        public void run() {
		        	// Geocoding runs off the main thread, and the address is passed back as a
		        	// String in message.obj.
		        	String address = GeoCoderUtil.getAddress(latLng, getActivity());
		        	Message message=Message.obtain(); 
		            message.obj = address;
		            handler.sendMessage(message);
		        }
		    }.start();
		}

		@Override
		public boolean onQueryTextChange(String newText) {
			Log.i(getClass().getSimpleName(), newText);
			// Every keystroke starts a new search; searchCount makes sure only the reply to the
			// last one is shown.
			doSearchLocations(newText);
			return true;
		}

		@Override
		public boolean onQueryTextSubmit(String query) {
			// Returning true marks the submit as handled, because the search has already run on
			// each text change.
			return true;
		}
		
		public void doSearchLocations(final String keyString) {
			progressBar.setVisibility(View.VISIBLE);
			// Uses the same newest-wins scheme as geoAddress. A stale reply returns before hiding
			// the progress bar, which the newest search's reply hides.
			final int search = ++searchCount;
			final Handler handler = new Handler() {
				@Override
		        public void handleMessage(Message msg) {
					if (search != searchCount) {
						return;
					}
					progressBar.setVisibility(View.GONE);
					// what is 0 when searchByKeyword returned normally, and 1 when it threw
					// JSONException or UnsupportedEncodingException.
					if (msg.what == 0) {
						retVal = (JSONObject) msg.obj;
						try {
							// The camera change this causes runs geoAddress on the new centre,
							// which replaces this marker and writes the order; the search itself
							// never writes FenritorOrder.
							zoomMapTolocation(new LatLng(retVal.getDouble("lat"), retVal.getDouble("lng")));
							map.clear();
							
							String address = retVal.getString("formatted_address");
				            final Marker marker = map.addMarker(new MarkerOptions()
					 		.position(new LatLng(retVal.getDouble("lat"),retVal.getDouble("lng")))
					 		.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_transparent)).title(address).snippet("")
							.visible(true));
				            marker.showInfoWindow();
						} catch (JSONException e) {
							// A missing lat or lng stops before anything changes. A missing
							// formatted_address leaves the map recentred and cleared but with no
							// marker.
							e.printStackTrace();
						}
					}
					else {
						Libs.showAlert(getActivity(), getResources().getString(R.string.unknown_error));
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
		
		/**
		 * moveCamera jumps to the centre at once, and animateCamera then zooms to level 15 around
		 * it.
		 */
		public void zoomMapTolocation(LatLng latLng) {
			CameraUpdate center=
				CameraUpdateFactory.newLatLng(latLng);
			CameraUpdate zoom=CameraUpdateFactory.zoomTo(15);

			map.moveCamera(center);
			map.animateCamera(zoom);
		}
}
