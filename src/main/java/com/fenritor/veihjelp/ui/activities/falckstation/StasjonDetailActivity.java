/*
 * Shows one station on a map with its address and a route button. onCreate parses the station JSON
 * from the launching intent and unwraps a nested csmd object if one is present. It then fills
 * either the StationId layout or the charging-station layout. Both paths store coordinates in lat
 * and lng, which the route button reads only when it is clicked. When no record could be parsed,
 * the activity finishes right away.
 */
package com.fenritor.veihjelp.ui.activities.falckstation;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenritor.veihjelp.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import org.json.JSONObject;

/**
 * Detail screen for one station passed as a JSON string in the "stasjon" extra. Records with
 * StationId are shown as Fenritor stations; all others are shown as charging stations.
 */
public class StasjonDetailActivity extends FragmentActivity{
	
	public RelativeLayout rl_map;
	/**
	 * Parsed station record. It stays null when parsing fails, and onCreate then finishes the
	 * activity.
	 */
	JSONObject stasjon = null;
	GoogleMap map;
	
	/**
	 * Coordinates shared by the two parsing branches and the route button. They stay 0 when a
	 * record has no usable coordinates.
	 */
	private double lat=0, lng=0;
	
    @Override
    protected void onCreate(Bundle savedInstanceState){
    	super.onCreate(savedInstanceState);
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	setContentView(R.layout.activity_stasjon_details);
    	
		// Parse failures are swallowed here. If the outer parse succeeds but the csmd lookup
		// throws, stasjon keeps the outer object.
		try{
			Bundle bundle = getIntent().getExtras();
			if(bundle != null){
				stasjon = new JSONObject(bundle.getString("stasjon"));
				
				// The inner csmd object replaces the outer one, so all later key lookups read only
				// the inner fields.
				if(stasjon.has("csmd")){
					stasjon = stasjon.getJSONObject("csmd");
				}
			}
		}catch(Exception e){}
		
		findViewById(R.id.btn_home).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				finish();
			}
		});

		
		if(stasjon != null){
			
			SupportMapFragment supportMapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.fenritor_station_map);
			// getMap gives null while the map service is unavailable; the details then show without
			// the map.
			map = supportMapFragment.getMap();
			if (map != null) map.setMyLocationEnabled(true);
	        
	        // Returning null from getInfoWindow keeps the default window frame. getInfoContents
	        // fills that frame from an inflated info_windows layout with the marker's title and
	        // snippet.
	        if (map != null) map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
	        	@Override
	        	public View getInfoWindow(Marker marker) {return null;}
	        	
	        	@Override
	        	public View getInfoContents(Marker marker) {
	        		View v = getLayoutInflater().inflate(R.layout.info_windows, null);
                    
                    TextView tv_title = (TextView) v.findViewById(R.id.tv_title);
                    
                    tv_title.setText(marker.getTitle());
     
                    TextView tv_desc = (TextView) v.findViewById(R.id.tv_desc);
                    tv_desc.setText(marker.getSnippet());
	     
	                // Returning the view containing InfoWindow contents
	                return v;
	            }
	        });
	        
	        BitmapDescriptor bm = BitmapDescriptorFactory.fromResource(R.drawable.map_icon_fenritor_station);
	        
	        findViewById(R.id.findRouteBtn).setOnClickListener(new View.OnClickListener(){
				@SuppressLint("DefaultLocale")
				@Override
				public void onClick(View v) {
					try{
	    			    String lat_text = String.format("%f", lat);
	    			    String lng_text = String.format("%f", lng);
	    			    
	    			    // Locales with a decimal comma would break the coordinate pair
	    			    lat_text = lat_text.replace(",", ".");
	    			    lng_text = lng_text.replace(",", ".");
	    			    
	    			    // %f always prints six decimals, so lat 59.91 and lng 10.75 give a URL
	    			    // ending in daddr=59.910000,10.750000.
	    			    String url = "http://maps.google.com/maps?daddr="+lat_text+","+lng_text;
	    			    Intent myIntent = new Intent(android.content.Intent.ACTION_VIEW,Uri.parse(url));
	    			    startActivity(myIntent);
	    			}catch(Exception e) {
	    			    e.printStackTrace();
	    			}  
				}
			});
	        
	        // In this branch, a missing XCoordinate or YCoordinate throws before the text views
	        // are set, so the catch leaves them empty and lat/lng at 0.
	        if(stasjon.has("StationId")){
	        	try{
	        		String address = "";
	        		String city = "";
	        		String street_name = "";
	        		
			        if(stasjon.has("StreetName")){
			        	address = stasjon.getString("StreetName").trim();
			        	street_name = address;
			        }
			        // The city is joined with a comma only when a street was found, so "Main St 1"
			        // and "Springfield" give "Main St 1, Springfield", and a lone city has no
			        // leading separator; the city is also kept alone for its own text view.
			        if(stasjon.has("City")){
			        	if(address.length() > 0){
			        		address += ", " + stasjon.getString("City").trim();
			        	}else
			        		address += stasjon.getString("City").trim();
			        	
			        	city = stasjon.getString("City").trim();
			        }
			        
			        // XCoordinate is read as the latitude and YCoordinate as the longitude.
			        LatLng latlng_station = new LatLng(stasjon.getDouble("XCoordinate"), stasjon.getDouble("YCoordinate"));
			        
			        this.lat = latlng_station.latitude;
			        this.lng = latlng_station.longitude;
			        
			        // Zoom level 13 centres the station. When the map is null the map calls are
			        // skipped, but the text views are still filled.
			        if (map != null) map.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng_station, 13));
			        
			        if (map != null) map.addMarker(new MarkerOptions()
		            .title("Fenritor-stasjon")
		            .snippet(address)
		            .position(latlng_station)
		            .icon(bm));
			        
		        	((TextView)findViewById(R.id.streetname_text)).setText(street_name);
		        	((TextView)findViewById(R.id.cityname_text)).setText(city);
		        	
	        	}catch(Exception e){}
	        	
	        }else{
				// Missing keys fall back to defaults: the built-in name label, an empty street and
				// an empty description.
				try{
					String address = "";
					String name = "Ladestasjon";
					String desc = "";
					
			        if(stasjon.has("name")){
			        	name = stasjon.getString("name").trim();
			        }
			        
			        if(stasjon.has("Street")){
			        	address = stasjon.getString("Street").trim();
			        }
			        // A line break is always appended, with the zip code when it is present.
			        // Street "A 1", Zipcode "0150" and City "B" therefore give "A 1\n0150 B".
			        // Because address is never empty at the City check, the city always follows a
			        // space.
			        if(stasjon.has("Zipcode")){
		        		address += "\n"+stasjon.getString("Zipcode").trim();
		        	}else
		        		address += "\n";
			        
			        if(stasjon.has("City")){
			        	if(address.length() > 0){
			        		address += " "+stasjon.getString("City").trim();
			        	}else
			        		address += stasjon.getString("City").trim();
			        }
			        
			        if(stasjon.has("Description_of_location")){
			        	desc = stasjon.getString("Description_of_location").trim();
			        }
			        
			        // Once the brackets are stripped, the string is split on the comma. Fewer than
			        // two parts or non-numeric text throws, and the catch then skips the camera
			        // move and the text views.
			        if(stasjon.has("Position")){
			        	
			        	// Position comes as "(lat,lng)"
			        	String position = stasjon.getString("Position");
			        	position = position.trim();
			        	position = position.replace("(", "");
			        	position = position.replace(")", "");
			        	
			        	String[] latlng = position.split(",");
			        	
			        	lat = Double.parseDouble(latlng[0]);
			        	lng = Double.parseDouble(latlng[1]);
				        
			        }
			        
			        // Without Position the camera centres on 0,0. In this branch the cityname_text
			        // view shows the location description, not the city.
			        LatLng latlng_station = new LatLng(lat, lng);
			        
			        if (map != null) map.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng_station, 13));
			        
			        ((TextView)findViewById(R.id.streetname_text)).setText(address);
			        ((TextView)findViewById(R.id.name_text)).setText(name);
			        ((TextView)findViewById(R.id.cityname_text)).setText(desc);
			        
		        }catch(Exception e){}
			}
		}else
			finish();
    }
    
}
