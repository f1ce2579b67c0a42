/*
 * Shows charging stations on a map and in a list, with a segmented control switching between them.
 * initData asks the owning LadeStationActivity to set up the map, wires the controls and starts
 * GetStationsAsyncTask. That task loads stations off the main thread, then turns each one into a
 * marker, fits the camera to them and hands the array to the list adapter. markerHash links each
 * marker to its station JSON, so marker taps and info-window taps open StasjonDetailActivity with
 * that JSON under "stasjon", as list taps do. onMapReady must have stored the map before the task
 * finishes, since onPostExecute draws on it.
 */
package com.fenritor.veihjelp.ui.fragment.ladestation;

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
import com.fenritor.veihjelp.models.stasjon.FenritorElibilStasjon;
import com.fenritor.veihjelp.ui.activities.falckstation.StasjonDetailActivity;
import com.fenritor.veihjelp.ui.activities.ladestation.LadeStationActivity;
import com.fenritor.veihjelp.ui.fragment.falckstation.StationAdapter;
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

public class LadeStationFragment extends TemplateFragment implements GoogleMap.OnMarkerClickListener,
        SearchView.OnQueryTextListener {
    /**
     * Must be set before the fragment's view is created, since initData calls initMap on it
     * straight away.
     */
    public LadeStationActivity ladeStationActivity;

    private GoogleMap map;
    public SegmentedGroup segmentedgroup_type;
    public RelativeLayout rl_map, rl_list;
    public SearchView sv_station_search;
    public ListView station_listview;
    public StationAdapter stationAdapter;

    public JSONArray staJsonArray;

    private LocationManager locationManager;
    private String provider;
    /**
     * Last known position read in onCreateView. It may be null when the provider has no fix, and
     * then no distances are computed.
     */
    Location location;

    /**
     * Maps each marker to its station object. It is rebuilt with the markers in each onPostExecute
     * and read by both tap listeners; a marker missing from it opens nothing.
     */
    HashMap<Marker, JSONObject> markerHash = new HashMap<Marker, JSONObject>();

    /**
     * initData starts the station task before the location is read. onPostExecute runs on the main
     * thread only after this method has returned, so location is already set when distances are
     * computed. getBestProvider with false may also pick a disabled provider, whose last location
     * can be null.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_ladestation, container, false);
        initData(v);

        // Getting LocationManager object from System Service LOCATION_SERVICE
        locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

        // Creating a criteria object to retrieve provider
        Criteria criteria = new Criteria();

        // Getting the name of the best provider
        provider = locationManager.getBestProvider(criteria, false);

        // Getting Current Location
        location = locationManager.getLastKnownLocation(provider);

        return v;
    }

    public void initData(View v) {

        ladeStationActivity.initMap(R.id.fenritor_station_map);

        v.findViewById(R.id.btn_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        segmentedgroup_type = (SegmentedGroup) v.findViewById(R.id.segmentedgroup_type);
        segmentedgroup_type.setTintColor(Color.DKGRAY);
        // The map tab is checked before the listener is attached. This first check therefore
        // neither fires the listener nor touches rl_map and rl_list, which are only looked up
        // below.
        segmentedgroup_type.check(R.id.type_map);
        segmentedgroup_type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup segmentedgroup_type, int checkedId) {
                // Any other id leaves both panes as they are.
                switch (checkedId) {
                    case R.id.type_map:
                        rl_map.setVisibility(View.VISIBLE);
                        rl_list.setVisibility(View.GONE);
                        break;
                    case R.id.type_list:
                        rl_map.setVisibility(View.GONE);
                        rl_list.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });
        rl_map = (RelativeLayout) v.findViewById(R.id.rl_map);
        rl_list = (RelativeLayout) v.findViewById(R.id.rl_list);
        sv_station_search = (SearchView) v.findViewById(R.id.sv_stations);
        sv_station_search.setOnQueryTextListener(this);
        sv_station_search.setQueryHint("");
        // Expanded from the start so the search field is open at once.
        sv_station_search.setIconified(false);
        station_listview = (ListView) v.findViewById(R.id.station_listview);
        // The adapter starts on an empty array, which onPostExecute replaces with the loaded
        // stations.
        staJsonArray = new JSONArray();
        stationAdapter = new StationAdapter(getActivity(), staJsonArray);
        stationAdapter.type = StationAdapter.ELBILSTATION;
        station_listview.setAdapter(stationAdapter);
        station_listview.setOnItemClickListener(new  AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
                try {
                    JSONObject obj = stationAdapter.statJsonArray
                            .getJSONObject(position);
                    // List items are the raw stations, so the nested "csmd" object is unwrapped
                    // here to send the same shape that markers send. Items without it are sent
                    // whole. A failed read is ignored, and nothing opens.
                    if (obj.has("csmd")) obj = obj.getJSONObject("csmd");
                    Intent i = new Intent(getActivity(), StasjonDetailActivity.class);
                    i.putExtra("stasjon", obj.toString());
                    getActivity().startActivity(i);
                } catch (Exception ex) {
                }
            }
        });
        (new GetStationsAsyncTask()).execute("");
    }

    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;

        // Info-window taps open the same detail screen as marker taps, for the marker's station.
        map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                JSONObject obj = markerHash.get(marker);
                if (obj != null) {
                    Intent i = new Intent(getActivity(), StasjonDetailActivity.class);
                    i.putExtra("stasjon", obj.toString());
                    getActivity().startActivity(i);
                }
            }
        });

        map.setOnMarkerClickListener(this);
        map.setMyLocationEnabled(true);

        map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

            // Use default InfoWindow frame
            @Override
            public View getInfoWindow(Marker marker) {
                // Returning null keeps the default window frame, so getInfoContents only supplies
                // the inner view with the marker's title and snippet, which are the station name
                // and address.
                return null;
            }

            // Defines the contents of the InfoWindow
            @Override
            public View getInfoContents(Marker marker) {

                // Getting view from the layout file info_windows
                View v = getActivity().getLayoutInflater().inflate(
                        R.layout.info_windows, null);

                TextView tv_title = (TextView) v.findViewById(R.id.tv_title);
                tv_title.setText(marker.getTitle());
                TextView tv_desc = (TextView) v.findViewById(R.id.tv_desc);
                tv_desc.setText(marker.getSnippet());
                // Returning the view containing InfoWindow contents
                return v;
            }
        });
        // The camera jumps to the user only if the map already has a location fix. Otherwise it is
        // left for onPostExecute to fit to the stations.
        if (map.getMyLocation() != null) {
            LatLng myPosition = new LatLng(map.getMyLocation().getLatitude(), map.getMyLocation()
                    .getLongitude());
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(myPosition, 13));
        }
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Search text is only logged; the list is not filtered.
        Log.i(getClass().getSimpleName(), newText);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning true marks the submit as handled, so the SearchView takes no default action.
        return true;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        JSONObject obj = markerHash.get(marker);
        if (obj != null) {
            Intent i = new Intent(getActivity(), StasjonDetailActivity.class);
            i.putExtra("stasjon", obj.toString());
            getActivity().startActivity(i);
        }
        // Returning true consumes the tap, so the map neither centres on the marker nor shows its
        // info window. The detail screen opens directly instead.
        return true;
    }

    private class GetStationsAsyncTask extends AsyncTask<String, Void, String> {
        /**
         * Filled in doInBackground and read in onPostExecute. AsyncTask orders the two calls, so
         * the field needs no locking.
         */
        private JSONArray stations = null;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {

            stations = FenritorElibilStasjon.getFenritorStations();
            // The result string is not read; success or failure is judged from stations.
            return "OK";
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected void onPostExecute(String result) {
            // A screen left before the stations came has nothing left to show them in.
            if (getActivity() == null) {
                return;
            }
            // A null or empty result shows a generic alert and stops the spinner, leaving earlier
            // markers and list data untouched.
            if (stations == null || stations.length() == 0) {
                Libs.showAlert(getActivity(), "Unknown error");
                getActivity().findViewById(R.id.progressBar).setVisibility(View.GONE);
                return;
            }

            getActivity().findViewById(R.id.progressBar).setVisibility(View.GONE);

            // Removing all markers from the Google Map
            map.clear();
            // Cleared together with the map, so no removed marker still maps to a station.
            markerHash.clear();

            BitmapDescriptor bm = BitmapDescriptorFactory
                    .fromResource(R.drawable.map_icon_elbil);

            LatLngBounds.Builder builder = new LatLngBounds.Builder();

            for (int i = 0; i < stations.length(); i++) {
                try {

                    JSONObject obj = stations.getJSONObject(i);
                    // Entries without a "csmd" object are skipped: they get no marker and add
                    // nothing to the bounds, though they stay in the list array.
                    if (obj.has("csmd")) obj = obj.getJSONObject("csmd");
                    else continue;

                    double lat = 0.0, lng = 0.0;
                    // Defaults used when a field is absent.
                    String address = "", name = "Ladestasjon";
                    if (obj.has("name"))
                        name = obj.getString("name").trim();
                    if (obj.has("Street"))
                        address = obj.getString("Street").trim();
                    // City follows Street after a comma with no space: Street "A" and City "B"
                    // give "A,B", and City alone gives "B".
                    if (obj.has("City")) {
                        if (address.length() > 0)
                            address += "," + obj.getString("City").trim();
                        else
                            address += obj.getString("City").trim();
                    }
                    // Position is read as "(lat,lng)" text. For example, "(59.9, 10.7)" loses its
                    // brackets and splits at the comma into 59.9 and " 10.7", and parseDouble
                    // ignores the space. A malformed value throws, so that station is skipped
                    // before any marker is added. A missing Position leaves 0,0 and still adds a
                    // marker there.
                    if (obj.has("Position")) {
                        String strPost = obj.getString("Position").trim();
                        strPost = strPost.replace("(", "");
                        strPost = strPost.replace(")", "");
                        String[] parts = strPost.split(",");
                        lat = Double.parseDouble(parts[0]);
                        lng = Double.parseDouble(parts[1]);
                    }
                    LatLng ll = new LatLng(lat, lng);
                    builder.include(ll);

                    Marker marker = map.addMarker(new MarkerOptions().title(name)
                            .snippet(address).position(ll).icon(bm));
                    markerHash.put(marker, obj);
                    if (location != null) {
                        // Distance in kilometres: gps2m gives metres, so 12,600 m becomes 12.6. It
                        // is stored on the station object both as the number "dist" and as
                        // whole-kilometre text "distance", here "13".
                        double dist = gps2m(location.getLatitude(), location.getLongitude(), ll.latitude, ll.longitude) / 1000;
                        String distStr = String.format("%.0f", dist);
                        obj.put("dist", dist);
                        obj.put("distance", distStr);
                    }

                } catch (Exception ex) {

                }
            }

            // build() throws IllegalStateException if no point was included, so the camera stays
            // put when every entry was skipped; each included point has its marker.
            if (!markerHash.isEmpty()) {
                LatLngBounds bounds = builder.build();

                // 20 pixels of padding keep the edge markers off the map border.
                CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, 20);
                map.animateCamera(cu);
            }

            // Update data
            stationAdapter.statJsonArray = stations;
            // The adapter gets the whole array, including entries skipped as markers, and redraws
            // once its array is replaced.
            stationAdapter.notifyDataSetChanged();


        }

        /**
         * Great-circle distance in metres by the spherical law of cosines. t1 + t2 equals cos a1
         * cos b1 cos(a2 − b2), so adding t3 gives the cosine of the central angle. Two equator
         * points one degree apart give acos(cos 1°) ≈ 0.01745 rad, which times 6366000 is about
         * 111,100 m.
         */
        private double gps2m(double lat_a, double lng_a, double lat_b, double lng_b) {
            // Degrees per radian, about 57.2958; dividing by it converts each coordinate to
            // radians.
            double pk = 180 / Math.PI;

            double a1 = lat_a / pk;
            double a2 = lng_a / pk;
            double b1 = lat_b / pk;
            double b2 = lng_b / pk;

            double t1 = Math.cos(a1) * Math.cos(a2) * Math.cos(b1) * Math.cos(b2);
            double t2 = Math.cos(a1) * Math.sin(a2) * Math.cos(b1) * Math.sin(b2);
            double t3 = Math.sin(a1) * Math.sin(b1);
            // Rounding can take the sum just above 1 at the station's own position.
            double tt = Math.acos(Math.min(1, t1 + t2 + t3));

            // 6366000 m is the Earth radius used, and results scale linearly with it.
            return 6366000 * tt;
        }

    }
}
