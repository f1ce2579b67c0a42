package com.fenritor.veihjelp.ui.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenritor.veihjelp.R;
import com.fenritor.veihjelp.libs.ServiceLibs;
import com.fenritor.veihjelp.ui.activities.MainActivity;
import com.fenritor.veihjelp.ui.activities.falckstation.FenritorStationActivity;
import com.fenritor.veihjelp.ui.activities.falckstation.StasjonDetailActivity;
import com.fenritor.veihjelp.ui.activities.ladestation.LadeStationActivity;
import com.fenritor.veihjelp.ui.fragment.home.HomeFragment;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.Marker;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.ServiceStubServer;

/**
 * Jobs 3 and 4: the Fenritor stations and the charging stations, with their details and caches.
 */
@RunWith(RobolectricTestRunner.class)
public class StationsTest {
	private ServiceStubServer server;
	private MainActivity main;

	@Before
	public void setUp() {
		server = ServiceStubServer.start(0);
		System.setProperty(ServiceLibs.SERVER_PROPERTY, server.getBaseUrl());
		main = Robolectric.setupActivity(MainActivity.class);
	}

	@After
	public void tearDown() {
		server.stop();
		System.clearProperty(ServiceLibs.SERVER_PROPERTY);
	}

	@Test
	public void stationsFromHomeMenu() throws Exception {
		HomeFragment home = (HomeFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_layout);
		shadowOf(main).getNextStartedActivity(); // the terms
		home.home_menu.getOnSelectedMenu().onselected("Fack-stasjon", 2);
		Intent intent = shadowOf(main).getNextStartedActivity();
		Activity a = load(FenritorStationActivity.class, intent);
		GoogleMap map = map(a);
		List<Marker> markers = map.getMarkers();
		assertEquals(5, markers.size());
		assertEquals("Fenritor-stasjon", markers.get(0).getTitle());
		assertEquals("Industriveien 12, Oslo", markers.get(0).getSnippet());
		ListView list = (ListView) a.findViewById(R.id.station_listview);
		View row = list.getAdapter().getView(2, null, list);
		assertEquals("Fjordgata 38", text(row, R.id.tv_station_address));
		assertEquals("", text(row, R.id.tv_station_distance));
	}

	private static Activity load(Class<? extends Activity> c, Intent intent) throws InterruptedException {
		Activity a = Robolectric.buildActivity(c, intent).setup().get();
		View progress = a.findViewById(R.id.progressBar);
		for (int i = 0; i < 100 && progress.getVisibility() == View.VISIBLE; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(View.GONE, progress.getVisibility());
		return a;
	}

	private static GoogleMap map(Activity a) {
		final GoogleMap[] map = new GoogleMap[1];
		((MapFragment) a.getFragmentManager().findFragmentById(R.id.fenritor_station_map)).getMapAsync(new OnMapReadyCallback() {
			public void onMapReady(GoogleMap m) {
				map[0] = m;
			}
		});
		return map[0];
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
