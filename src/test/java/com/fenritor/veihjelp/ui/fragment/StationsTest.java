/*
 * Robolectric tests drive the Fenritor station screen and the charging-station screen against a
 * local stub service. setUp builds MainActivity as the source of intents, preferences and system
 * services. Tests open screens through intents and wait in load for the progress bar to hide. They
 * read markers through map and follow started screens with nextStarted. cacheRules, shared by two
 * tests, first points the app at an unreachable address, then backdates the cache time, then
 * removes the network. tearDown stops the server and clears the address property, so each test
 * starts against a fresh stub.
 */
package com.fenritor.veihjelp.ui.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenritor.veihjelp.AppState;
import com.fenritor.veihjelp.R;
import com.fenritor.veihjelp.libs.ServiceLibs;
import com.fenritor.veihjelp.models.stasjon.FenritorElibilStasjon;
import com.fenritor.veihjelp.models.stasjon.FenritorStasjon;
import com.fenritor.veihjelp.ui.activities.MainActivity;
import com.fenritor.veihjelp.ui.activities.falckstation.FenritorStationActivity;
import com.fenritor.veihjelp.ui.activities.falckstation.StasjonDetailActivity;
import com.fenritor.veihjelp.ui.activities.ladestation.LadeStationActivity;
import com.fenritor.veihjelp.ui.fragment.home.HomeFragment;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubserver.ServiceStubServer;

/**
 * The Fenritor stations and the charging stations, their details and their caches.
 */
@RunWith(RobolectricTestRunner.class)
public class StationsTest {
	/**
	 * A new server is started for each test and stopped in tearDown.
	 */
	private ServiceStubServer server;
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		// Runs before the server and activity exist, so MainActivity is built from reset AppState.
		AppState.reset();
		server = ServiceStubServer.start(0);
		// Set before setupActivity so the app's first requests already go to this test's server.
		System.setProperty(ServiceLibs.SERVER_PROPERTY, server.getBaseUrl());
		main = Robolectric.setupActivity(MainActivity.class);
	}

	@After
	public void tearDown() {
		server.stop();
		// Cleared because cacheRules overwrites the property with an unreachable address.
		System.clearProperty(ServiceLibs.SERVER_PROPERTY);
	}

	@Test
	public void stationsFromHomeMenuShowMarkersRowsAndDetails() throws Exception {
		// Set before the screen opens so row distances are measured from here: 1km to the first
		// station, 306km to the Bergen row.
		knownLocation(59.92, 10.81);
		HomeFragment home = (HomeFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_layout);
		// Selects menu position 2 as a tap would; the menu then starts the station screen from
		// main.
		home.home_menu.getOnSelectedMenu().onselected("Fack-stasjon", 2);
		// nextStarted skips any other intents that main started, up to the station screen's.
		Intent intent = nextStarted(main, FenritorStationActivity.class);
		Activity a = load(FenritorStationActivity.class, intent);
		List<Marker> markers = map(a).getMarkers();
		assertEquals(5, markers.size());
		assertEquals("Fenritor-stasjon", markers.get(0).getTitle());
		assertEquals("Industriveien 12, Oslo", markers.get(0).getSnippet());

		a.findViewById(R.id.type_list).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.rl_list).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.rl_map).getVisibility());
		ListView list = (ListView) a.findViewById(R.id.station_listview);
		// A null convertView makes the adapter build a fresh row for position 2.
		View row = list.getAdapter().getView(2, null, list);
		assertEquals("Fenritor-stasjon", text(row, R.id.tv_station_title));
		assertEquals("Fjordgata 38", text(row, R.id.tv_station_address));
		assertEquals("306km", text(row, R.id.tv_station_distance));
		assertEquals("1km", text(list.getAdapter().getView(0, null, list), R.id.tv_station_distance));
		a.findViewById(R.id.type_map).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.rl_map).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.rl_list).getVisibility());

		// Position 0 is the station at Industriveien 12, so its details and route are checked.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Activity d = Robolectric.buildActivity(StasjonDetailActivity.class, nextStarted(a, StasjonDetailActivity.class)).setup().get();
		assertEquals("Industriveien 12", text(d, R.id.streetname_text));
		assertEquals("Oslo", text(d, R.id.cityname_text));
		d.findViewById(R.id.findRouteBtn).performClick();
		Intent route = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, route.getAction());
		// The destination is the station's coordinates, written with six decimals.
		assertEquals("http://maps.google.com/maps?daddr=59.927500,10.831200", route.getDataString());
		// On the details map a tap on the station's marker shows its info window.
		GoogleMap detailMap = ((SupportMapFragment) ((StasjonDetailActivity) d).getSupportFragmentManager()
				.findFragmentById(R.id.fenritor_station_map)).getMap();
		// The details map holds this one station's marker.
		Marker m = detailMap.getMarkers().get(0);
		detailMap.clickMarker(m);
		assertEquals("Fenritor-stasjon", text(m.getInfoWindowView(), R.id.tv_title));
		assertEquals("Industriveien 12, Oslo", text(m.getInfoWindowView(), R.id.tv_desc));
		d.findViewById(R.id.btn_home).performClick();
		assertTrue(d.isFinishing());

		// Marker 2 and row 2 are the same Bergen station, so a marker tap opens the same details
		// as a list tap.
		map(a).clickMarker(markers.get(2));
		d = Robolectric.buildActivity(StasjonDetailActivity.class, nextStarted(a, StasjonDetailActivity.class)).setup().get();
		assertEquals("Fjordgata 38", text(d, R.id.streetname_text));
		assertEquals("Bergen", text(d, R.id.cityname_text));
		a.findViewById(R.id.btn_home).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void chargersFromAdviceHeaderShowMarkersRowsAndDetails() throws Exception {
		// Sentrum P-hus at 59.91, 10.75 lies about 1.9 km south and 4.5 km west of here, about 4.9
		// km in all, shown rounded as 5km.
		knownLocation(59.9275, 10.8312);
		Activity a = load(LadeStationActivity.class, new Intent(main, LadeStationActivity.class));
		// The cache file as written after the load holds station names but no text "attr".
		String cached = new String(Files.readAllBytes(main.getFileStreamPath(FenritorElibilStasjon.fenritorElbilStasjonCachedFile).toPath()), "UTF-8");
		assertTrue(cached.contains("Lillehammer Stasjon"));
		assertFalse(cached.contains("attr"));
		List<Marker> markers = map(a).getMarkers();
		assertEquals(4, markers.size());
		assertEquals("Bryggen Lading", markers.get(1).getTitle());
		assertEquals("Strandkaien,Bergen", markers.get(1).getSnippet());

		a.findViewById(R.id.type_list).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.rl_list).getVisibility());
		ListView list = (ListView) a.findViewById(R.id.station_listview);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Sentrum P-hus", text(row, R.id.tv_station_title));
		assertEquals("Kirkegata, Oslo", text(row, R.id.tv_station_address));
		assertEquals("5km", text(row, R.id.tv_station_distance));

		list.performItemClick(row, 0, 0);
		Activity d = Robolectric.buildActivity(StasjonDetailActivity.class, nextStarted(a, StasjonDetailActivity.class)).setup().get();
		assertEquals("Sentrum P-hus", text(d, R.id.name_text));
		// The street line joins street, then postcode and city, with a newline.
		assertEquals("Kirkegata\n0153 Oslo", text(d, R.id.streetname_text));
		assertEquals("Plan 2, ved heisen", text(d, R.id.cityname_text));
		d.findViewById(R.id.findRouteBtn).performClick();
		assertEquals("http://maps.google.com/maps?daddr=59.910000,10.750000", shadowOf(d).getNextStartedActivity().getDataString());

		map(a).clickMarker(markers.get(2));
		d = Robolectric.buildActivity(StasjonDetailActivity.class, nextStarted(a, StasjonDetailActivity.class)).setup().get();
		assertEquals("Solsiden Hurtiglader", text(d, R.id.name_text));
		assertEquals("Beddingen\n7014 Trondheim", text(d, R.id.streetname_text));
	}

	@Test
	public void stationCacheIsUsedForADayOnlineAndAtAnyAgeOffline() throws Exception {
		// 5 and 4 are the station counts the stub service returns to each screen.
		cacheRules(FenritorStationActivity.class, FenritorStasjon.STATION_TIME_KEY, 5);
	}

	@Test
	public void chargerCacheIsUsedForADayOnlineAndAtAnyAgeOffline() throws Exception {
		cacheRules(LadeStationActivity.class, FenritorElibilStasjon.ELBIL_STATION_TIME_KEY, 4);
	}

	/**
	 * Loads once from the service, then without it: a fresh cache loads, a day-old one does not
	 * (the service is tried, fails, and an alert shows), and offline the old cache loads again.
	 */
	private void cacheRules(Class<? extends Activity> screen, String timeKey, int count) throws Exception {
		Intent intent = new Intent(main, screen);
		// The first load comes from the service and writes the cache and its time.
		assertEquals(count, map(load(screen, intent)).getMarkers().size());
		// Nothing listens on port 1, so every request from now on fails; a fresh cache still
		// loads.
		System.setProperty(ServiceLibs.SERVER_PROPERTY, "http://127.0.0.1:1");
		assertEquals(count, map(load(screen, intent)).getMarkers().size());

		// Seconds, not milliseconds: with now at 1,000,000 s this stores 1,000,000 - 86,400 - 60 =
		// 913,540, one minute past a day old.
		long dayAndMinuteAgo = System.currentTimeMillis() / 1000L - 24 * 3600 - 60;
		// commit writes synchronously, so the backdated time is in place before the next load
		// reads it.
		main.getSharedPreferences("FenritorElbilREF", Context.MODE_PRIVATE).edit().putLong(timeKey, dayAndMinuteAgo).commit();
		Activity a = load(screen, intent);
		// With a network present, the day-old cache is skipped, the failed request leaves map and
		// list empty, and the alert appears.
		assertEquals(0, map(a).getMarkers().size());
		assertEquals(0, ((ListView) a.findViewById(R.id.station_listview)).getAdapter().getCount());
		assertEquals("Unknown error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// A null active network reads as offline, and then the cache is used whatever its age.
		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		a = load(screen, intent);
		assertEquals(count, map(a).getMarkers().size());
		assertEquals(count, ((ListView) a.findViewById(R.id.station_listview)).getAdapter().getCount());
	}

	@Test
	public void stationAtTheDeviceIsNoKilometresOffAndChargersWithoutDataLeaveTheMap() throws Exception {
		// Offline first, so the screens read the caches written below instead of the service.
		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		knownLocation(61.5147, 9.7394);
		// The station sits exactly at the device location, so its distance comes out as 0km.
		FenritorStasjon.saveFenritorStationsToCached("[{\"StationId\": \"1\", \"StreetName\": \"Storgata 1\", \"City\": \"Otta\","
				+ " \"XCoordinate\": 61.5147, \"YCoordinate\": 9.7394}]");
		ListView list = (ListView) load(FenritorStationActivity.class, new Intent(main, FenritorStationActivity.class)).findViewById(R.id.station_listview);
		assertEquals("0km", text(list.getAdapter().getView(0, null, list), R.id.tv_station_distance));

		// A charger holding only an id yields no marker.
		FenritorElibilStasjon.saveFenritorElbilStationsToCached("{\"chargerstations\": [{\"id\": 1}]}");
		assertEquals(0, map(load(LadeStationActivity.class, new Intent(main, LadeStationActivity.class))).getMarkers().size());
	}

	@Test
	public void leavingBeforeTheStationsComeDropsThem() {
		// Tasks handed to this executor wait until runAll, so the screen can be destroyed before
		// its list task runs.
		PausedExecutorService tasks = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(tasks);
		for (Class<? extends Activity> screen : Arrays.asList(FenritorStationActivity.class, LadeStationActivity.class)) {
			Robolectric.buildActivity(screen, new Intent(main, screen)).setup().pause().stop().destroy();
			// Each screen queues exactly one task; running it after destroy must not fail.
			assertEquals(1, tasks.runAll());
			// Idling the main looper delivers the task's result to the destroyed screen.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private void knownLocation(double lat, double lng) {
		// Without these grants the app cannot read the last known location.
		shadowOf(main.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager lm = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		// Only the GPS provider gets a location.
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
	}

	/** Starts the screen and waits (up to 10 s) for its list task to hide the progress bar. */
	private static Activity load(Class<? extends Activity> screen, Intent intent) throws InterruptedException {
		Activity a = Robolectric.buildActivity(screen, intent).setup().get();
		View progress = a.findViewById(R.id.progressBar);
		// At most 200 rounds of 50 ms, 10 s in all; each round idles the main looper so the task's
		// posted result can run.
		for (int i = 0; i < 200 && progress.getVisibility() == View.VISIBLE; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Fails the test if the list task has not finished within the limit.
		assertEquals(View.GONE, progress.getVisibility());
		return a;
	}

	private static Intent nextStarted(Activity from, Class<? extends Activity> expected) {
		Intent intent;
		// Drains started intents in order until one names the expected class; null means the queue
		// ran out.
		do {
			intent = shadowOf(from).getNextStartedActivity();
		} while (intent != null && !expected.getName().equals(intent.getComponent().getClassName()));
		assertNotNull(expected.getSimpleName() + " not started", intent);
		return intent;
	}

	private static GoogleMap map(Activity a) {
		// A one-element array lets the callback store the map; it is filled before the return
		// because getMapAsync calls back at once.
		final GoogleMap[] map = new GoogleMap[1];
		((MapFragment) a.getFragmentManager().findFragmentById(R.id.fenritor_station_map)).getMapAsync(new OnMapReadyCallback() {
			public void onMapReady(GoogleMap m) {
				map[0] = m;
			}
		});
		return map[0];
	}

	/**
	 * Reads a text view from a list row or an info window view.
	 */
	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Same read, from the activity's own views.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
