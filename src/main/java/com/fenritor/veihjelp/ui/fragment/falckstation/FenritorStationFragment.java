/*
 * Shows stations both as map markers and as a list, with a segmented control switching between the
 * two panes. onCreateView wires up the views and reads the device's last known location.
 * onMapReady installs the marker and info-window handlers and starts GetStationsAsyncTask. Its
 * onPostExecute rebuilds the markers, adds each station's distance from that location to the
 * station JSON, and hands the same array to StationAdapter. markerHash links each marker to its
 * station object, so tapping a marker, its info window or a list row opens StasjonDetailActivity
 * with the station JSON as the "stasjon" extra.
 */
package com.fenritor.veihjelp.ui.fragment.falckstation;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import com.fenritor.veihjelp.R;
import com.fenritor.veihjelp.libs.Libs;
import com.fenritor.veihjelp.libs.templatefragment.TemplateFragment;
import com.fenritor.veihjelp.libs.wedget.segment.SegmentedGroup;
import com.fenritor.veihjelp.models.stasjon.FenritorStasjon;
import com.fenritor.veihjelp.ui.activities.falckstation.FenritorStationActivity;
import com.fenritor.veihjelp.ui.activities.falckstation.StasjonDetailActivity;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class FenritorStationFragment extends
		TemplateFragment implements GoogleMap.OnMarkerClickListener, SearchView.OnQueryTextListener {
	private GoogleMap map;
	private LocationManager locationManager;

	/**
	 * Read once in onCreateView and may be null, in which case no station gets distance fields.
	 */
	Location location;
	private String provider;

	public FenritorStationActivity fenritorStationActivity;
	/**
	 * Filled in onPostExecute and emptied along with map.clear(), so its entries match the markers
	 * currently on the map.
	 */
	HashMap<Marker, JSONObject> markerHash = new HashMap<Marker, JSONObject>();

	public SegmentedGroup segmentedgroup_type;
	public RelativeLayout rl_map, rl_list;
	
	public SearchView sv_station_search;
	
	public ListView station_listview;
	public StationAdapter stationAdapter;
	public JSONArray staJsonArray;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_falckstation, container,
				false);
		// fenritorStationActivity must be assigned before this view is created, because initData
		// calls initMap on it straight away.
		initData(v);
		
		locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
		Criteria criteria = new Criteria();
		// Passing false lets getBestProvider return a provider even if it is disabled, so the fix
		// read from it can be stale or null.
		provider = locationManager.getBestProvider(criteria, false);
		location = locationManager.getLastKnownLocation(provider);
		return v;
	}

	public void initData(View v) {
		fenritorStationActivity.initMap(R.id.fenritor_station_map);
		
		v.findViewById(R.id.btn_home).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		
		segmentedgroup_type = (SegmentedGroup) v
				.findViewById(R.id.segmentedgroup_type);
		segmentedgroup_type.setTintColor(Color.DKGRAY);
		// The initial check happens before the listener is attached, so no callback fires while
		// rl_map and rl_list are still unassigned; both are set below, before any user tap can
		// arrive.
		segmentedgroup_type.check(R.id.type_map);
		segmentedgroup_type
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group,
							int checkedId) {
						switch (checkedId) {
						case R.id.type_map:
							rl_map.setVisibility(View.VISIBLE);
							rl_list.setVisibility(View.GONE);
							break;
						case R.id.type_list:
							rl_map.setVisibility(View.GONE);
							rl_list.setVisibility(View.VISIBLE);
							break;

						default:
							break;
						}

					}
				});

		rl_map = (RelativeLayout) v.findViewById(R.id.rl_map);
		rl_list = (RelativeLayout) v.findViewById(R.id.rl_list);
		
		sv_station_search = (SearchView)v.findViewById(R.id.sv_stations);
		sv_station_search.setOnQueryTextListener(this);
		sv_station_search.setQueryHint("");
		// Expands the search field instead of showing only its icon.
		sv_station_search.setIconified(false);

		station_listview = (ListView) v.findViewById(R.id.station_listview);
		staJsonArray = new JSONArray();
		stationAdapter = new StationAdapter(getActivity(), staJsonArray);
		station_listview.setAdapter(stationAdapter);
		station_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					// Reads from the adapter's current array; after loading, that is the
					// downloaded one, whose objects carry the added distance fields.
					JSONObject obj = stationAdapter.statJsonArray.getJSONObject(position);
					Intent intent = new Intent(getActivity(), StasjonDetailActivity.class);
					intent.putExtra("stasjon", obj.toString());
					getActivity().startActivity(intent);
				} catch (Exception e) {
				}
			}
		});
	}
	
	/**
	 * Installs the map handlers and only then starts the download, so map is set by the time
	 * onPostExecute draws markers on it.
	 */
	public void onMapReady(GoogleMap googleMap) {

		map = googleMap;
		map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

			@Override
			public View getInfoWindow(Marker marker) {
				// Returning null here makes the map put the view from getInfoContents inside its
				// default window frame.
				return null;
			}

			@Override
			public View getInfoContents(Marker marker) {
				View v = getActivity().getLayoutInflater().inflate(
						R.layout.info_windows, null);
				TextView tv_title = (TextView) v.findViewById(R.id.tv_title);
				tv_title.setText(marker.getTitle());
				TextView tv_desc = (TextView) v.findViewById(R.id.tv_desc);
				tv_desc.setText(marker.getSnippet());

				return v;
			}
		});
		
		map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
			
			@Override
			public void onInfoWindowClick(Marker marker) {
				// Does the same lookup as onMarkerClick; a marker not found in markerHash opens
				// nothing.
				JSONObject obj = markerHash.get(marker);
				if (obj != null) {
					Intent intent = new Intent(getActivity(), StasjonDetailActivity.class);
					intent.putExtra("stasjon", obj.toString());
					getActivity().startActivity(intent);
				}
			}
		});

		map.setOnMarkerClickListener(this);
		map.setMyLocationEnabled(true);
		// When no fix is known yet, the camera is left for onPostExecute to move.
		if (map.getMyLocation() != null) {
			LatLng myPosition = new LatLng(map.getMyLocation().getLatitude(),
					map.getMyLocation().getLongitude());
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(myPosition, 13));
		}

		new GetStationsAsyncTask().execute("");

	}
 
	@Override
	public boolean onQueryTextChange(String newText) {
		Log.i(getClass().getSimpleName(), newText);
		// Returning true marks the change as handled; the text only goes to the log and does not
		// filter the list.
		return true;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		
		return true;
	}
	
	private class GetStationsAsyncTask extends AsyncTask<String, Void, String> {
		/**
		 * Written on the background thread in doInBackground and read in onPostExecute, which
		 * AsyncTask runs on the main thread afterwards.
		 */
		private JSONArray stations = null;

		@Override
		protected String doInBackground(String... params) {

			stations = FenritorStasjon.getFenritorStations();
			return "OK";
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(String result) {

			// A screen left before the stations came has nothing left to show them in.
			if (getActivity() == null) {
				return;
			}
			// A null or an empty result both raise the alert. A null is then swapped for an empty
			// array, so the loop and the adapter's getCount still work.
			if (stations == null || stations.length() == 0) {
				Libs.showAlert(getActivity(), "Unknown error");
			}
			if (stations == null) {
				stations = new JSONArray();
			}

			getActivity().findViewById(R.id.progressBar).setVisibility(View.GONE);

			// Removing the old markers and their map entries together keeps markerHash from
			// holding markers that are no longer shown.
			map.clear();
			markerHash.clear();

			BitmapDescriptor bm = BitmapDescriptorFactory
					.fromResource(R.drawable.map_icon_fenritor_station);

			LatLngBounds.Builder builder = new LatLngBounds.Builder();
			for (int i = 0; i < stations.length(); i++) {
				// Each station is handled in its own try, so a station with a missing or bad
				// coordinate is skipped while the rest are still drawn.
				try {
					JSONObject obj = stations.getJSONObject(i);
					String address = "";
					// The snippet joins the trimmed street and city, so "Main St" and "Town" give
					// "Main St, Town". A city alone gives "Town", and neither gives an empty
					// snippet.
					if (obj.has("StreetName")) {
						address = obj.getString("StreetName").trim();
					}
					if (obj.has("City")) {
						if (address.length() > 0) {
							address += ", " + obj.getString("City").trim();
						} else {
							address += obj.getString("City").trim();
						}
					}

					// XCoordinate is used as latitude and YCoordinate as longitude.
					LatLng ll = new LatLng(obj.getDouble("XCoordinate"),
							obj.getDouble("YCoordinate"));

					builder.include(ll);

					Marker marker = map.addMarker(new MarkerOptions()
							.title("Fenritor-stasjon").snippet(address)
							.position(ll).icon(bm));

					markerHash.put(marker, obj);
					
					if (location != null) {
						// gps2m returns metres, so dividing by 1000 gives km. "dist" keeps the
						// number and "distance" the whole-km text, so 12.6 becomes "13", shown by
						// StationAdapter as "13km". This is the same object stored in markerHash,
						// so detail screens opened later see these fields too.
						double dist = gps2m(location.getLatitude(), location.getLongitude(), ll.latitude, ll.longitude) / 1000;
						String distStr = String.format("%.0f", dist);
						obj.put("dist", dist);
						obj.put("distance", distStr);
					}
				} catch (Exception e) {
				}

			}

			// The camera ends on this fixed point at zoom 7.5, whatever the stations' positions.
			LatLng latLng = new LatLng(59.8937806, 10.6450339);
			CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(latLng, 7.5f);
			
			map.animateCamera(cu);

			// Hands the downloaded array to the list by replacing the adapter's field, then
			// refreshes the rows.
			stationAdapter.statJsonArray = stations;
			stationAdapter.notifyDataSetChanged();
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}

		// Great-circle distance in metres between two lat/lng points (spherical law of cosines)
		private double gps2m(double lat_a, double lng_a, double lat_b,
				double lng_b) {
			double pk = 180 / Math.PI;

			double a1 = lat_a / pk;
			double a2 = lng_a / pk;
			double b1 = lat_b / pk;
			double b2 = lng_b / pk;

			// t1 + t2 equals cos(a1)cos(b1)cos(a2 - b2), so adding t3 gives the cosine of the
			// central angle; that angle in radians times 6366000 m is the distance. For example,
			// two points one degree of latitude apart on one meridian give about 0.017453 rad, or
			// roughly 111,100 m.
			double t1 = Math.cos(a1) * Math.cos(a2) * Math.cos(b1)
					* Math.cos(b2);
			double t2 = Math.cos(a1) * Math.sin(a2) * Math.cos(b1)
					* Math.sin(b2);
			double t3 = Math.sin(a1) * Math.sin(b1);
			// Rounding can take the sum just above 1 at the station's own position.
			double tt = Math.acos(Math.min(1, t1 + t2 + t3));

			return 6366000 * tt;
		}
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		
		JSONObject obj = markerHash.get(marker);
		if (obj != null) {
			Intent intent = new Intent(getActivity(), StasjonDetailActivity.class);
			intent.putExtra("stasjon", obj.toString());
			getActivity().startActivity(intent);
		}
		// Returning true consumes the tap, so the map neither centres on the marker nor opens its
		// info window; the detail screen opens straight away.
		return true;
	}

}
