/*
 * Walks a roadside-help order end to end under Robolectric and checks the JSON body each order
 * sends to a local ServiceStubServer. The screens are chained through the intents they start:
 * home's help button, the map screen whose centre gives the address, the compass screen that
 * becomes the order menu, and the menu's pickers. All of them write to one shared order instance,
 * which the menu and the sent order read back. PointGeocoder names places by their coordinates;
 * the held latch, HELD_LAT and a delaying proxy make chosen replies arrive late.
 */
package com.fenritor.veihjelp.ui.autohelp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.fenritor.veihjelp.AppState;
import com.fenritor.veihjelp.R;
import com.fenritor.veihjelp.libs.ServiceLibs;
import com.fenritor.veihjelp.models.user.FenritorOrder;
import com.fenritor.veihjelp.models.user.UserInfo;
import com.fenritor.veihjelp.ui.activities.MainActivity;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;

import stubserver.ServiceStubServer;

/** The roadside-help order from home's help button to the order service. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = OrderFlowTest.PointGeocoder.class)
public class OrderFlowTest {

	/** Reverse geocoding of HELD_LAT, and the search for "Bryggen", wait for this. */
	static volatile CountDownLatch held = new CountDownLatch(0);
	/**
	 * Compared with == in the geocoder, so only this exact latitude blocks and 70.1 resolves at
	 * once. held starts with count 0, so its await also returns at once until a test installs a
	 * latch with count 1. held is volatile so that geocoder and server threads see the new latch.
	 */
	static final double HELD_LAT = 70.0;

	/** Reverse geocoding that names every point by its coordinates: "Punkt lat/lng", "Norge". */
	@Implements(Geocoder.class)
	public static class PointGeocoder {
		/**
		 * Replaces Geocoder.getFromLocation for the app. max is ignored and exactly one address is
		 * returned. The doubles print through string concatenation, so (70.1, 20) gives "Punkt
		 * 70.1/20.0", which the app shows as "Punkt 70.1/20.0, Norge".
		 */
		@Implementation
		protected List<Address> getFromLocation(double lat, double lng, int max) throws InterruptedException {
			if (lat == HELD_LAT) {
				// Blocks this call until the test counts down; the test would hang if the app
				// geocoded on the main thread.
				held.await();
			}
			Address address = new Address(Locale.ROOT);
			address.setAddressLine(0, "Punkt " + lat + "/" + lng);
			address.setAddressLine(1, "Norge");
			return Collections.singletonList(address);
		}
	}

	/**
	 * The number every offer to call must dial.
	 */
	private static final String DIAL = "tel:+4700000000";
	private final Application app = RuntimeEnvironment.getApplication();
	private ServiceStubServer server;

	@Before
	public void startServices() throws Exception {
		AppState.reset();
		// Port 0 lets the system pick a free port. The stub's base URL then goes into the system
		// property named by ServiceLibs, which points the app's service calls at the stub.
		server = ServiceStubServer.start(0);
		System.setProperty(ServiceLibs.SERVER_PROPERTY, server.getBaseUrl());
	}

	@After
	public void stopServices() {
		// Cleared so the next test does not start with this server's address.
		System.clearProperty(ServiceLibs.SERVER_PROPERTY);
		server.stop();
	}

	@Test
	public void helpButtonMapCompassAndMenuRowsSendTheOrder() throws Exception {
		// Location permission, an enabled GPS provider, and the two sensors the compass reads are
		// set up before any screen starts.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
		// Two saved vehicles: one complete, one with only a make, for the car picker steps below.
		UserInfo.setUserInfo(new JSONArray("[{id:7,car_name:'Volvo',car_model:'V70',car_type:'Personbil',car_reg:'AB12345'},{id:8,car_name:'Tesla'}]"), UserInfo.Key_UsersVehical);
		UserInfo.saveUserInfo(app);

		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		shadowOf(main).getNextStartedActivity(); // the terms, on the first start
		// A stale sub-problem, which the help button must clear so the new order starts without
		// it.
		FenritorOrder.sharedInstance().SubProblem = "from an earlier order";
		main.findViewById(R.id.btn_autohelp).performClick();
		assertEquals("", FenritorOrder.sharedInstance().SubProblem);

		// The map starts at the last known location, then follows the location; its centre becomes the order's address.
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(59.95);
		here.setLongitude(10.76);
		here.setTime(System.currentTimeMillis());
		// Simulated before the map screen starts, so it is the last known location the map opens
		// at.
		shadowOf(locations).simulateLocation(here);
		ActivityController<AutoHelpActivity> mapScreen = start(main, AutoHelpActivity.class);
		AutoHelpActivity help = mapScreen.get();
		// The map screen's fragment is added under the tag "ASK".
		AutohelpFragment fragment = (AutohelpFragment) help.getSupportFragmentManager().findFragmentByTag("ASK");
		// The address comes from geocoding off the main thread, so waitFor polls until the first
		// fix's name reaches the order.
		waitFor(() -> "Punkt 59.95/10.76, Norge".equals(FenritorOrder.sharedInstance().Address));
		here.setLatitude(59.9111);
		here.setLongitude(10.7528);
		shadowOf(locations).simulateLocation(here);
		// The fix moves the centre and then zooms: two camera changes, of which the newer one's address stays.
		waitFor(() -> markers(fragment.map, "Punkt 59.9111/10.7528, Norge") == 1);
		assertEquals("Punkt 59.9111/10.7528, Norge", FenritorOrder.sharedInstance().Address);
		assertEquals(15f, fragment.map.getCameraPosition().zoom, 0);
		// The order's longitude follows the map centre as well, not only the address text.
		assertEquals(10.7528, FenritorOrder.sharedInstance().Lng, 0);

		// A search moves the map to the service's match, whose centre then becomes the address.
		fragment.sv_locations_search.setQuery("Bryggen", false);
		// With submit false the search starts from the text alone; the stub's match for "Bryggen"
		// is 60.3975/5.3245.
		waitFor(() -> markers(fragment.map, "Punkt 60.3975/5.3245, Norge") == 1);
		assertEquals("Punkt 60.3975/5.3245, Norge", FenritorOrder.sharedInstance().Address);
		assertEquals(60.3975, fragment.map.getCameraPosition().target.latitude, 0);

		// OK closes the map, which then no longer follows the location.
		help.findViewById(R.id.btn_ok).performClick();
		assertTrue(help.isFinishing());
		// The map screen is destroyed before the next fix. The menu later still shows the Bryggen
		// point, not 58.97, which shows nothing kept following the location.
		mapScreen.pause().stop().destroy();
		here.setLatitude(58.97);
		here.setElapsedRealtimeNanos(here.getElapsedRealtimeNanos() + 21_000_000_000L); // the next fix, 21 s on
		shadowOf(locations).simulateLocation(here);

		// The compass turns with the heading (west); OK keeps it and shows the order menu.
		ActivityController<GetDirectionByComPassActivity> compassScreen = start(help, GetDirectionByComPassActivity.class);
		GetDirectionByComPassActivity menu = compassScreen.get();
		// Gravity along the z axis means a phone lying flat. With the magnetic reading (30, 0,
		// -40), the screen reports a heading of 270 and turns the compass view by its negative,
		// -270.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(
				sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), new float[] {0, 0, 9.81f}).build());
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(
				sensors.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), new float[] {30, 0, -40}).build());
		assertEquals(-270f, menu.findViewById(R.id.compass_view).getRotation(), 0.5f);
		menu.findViewById(R.id.btn_ok).performClick();
		idle();
		// OK stores the heading in the order and unregisters the sensor listener.
		assertEquals(270, FenritorOrder.sharedInstance().Direction, 0.5);
		assertFalse(shadowOf(sensors).hasListener(menu));

		// The menu rows, each written by its own screen.
		menu.findViewById(R.id.problemLayout).performClick();
		ProblemActivity problems = start(menu, ProblemActivity.class).get();
		pick(problems, "Punktering");
		// The problem screen starts the sub-problem screen itself, so that intent is taken from
		// problems, not from the menu.
		pick(start(problems, SubProblemActivity.class).get(), "Nødhjul");
		menu.findViewById(R.id.tilhegerLayout).performClick();
		pick(start(menu, TilhengerActivity.class).get(), "Trailer");
		menu.findViewById(R.id.peoleInCarLayout).performClick();
		pick(start(menu, PeopleNumberActivity.class).get(), "3");
		// A saved vehicle without a model or type takes neither from the type picked before.
		menu.findViewById(R.id.carLayout).performClick();
		pick(start(menu, CarPickerActivity.class).get(), "Varebil");
		menu.findViewById(R.id.carLayout).performClick();
		pick(start(menu, CarPickerActivity.class).get(), "Tesla");
		assertEquals("", FenritorOrder.sharedInstance().CarType);
		menu.findViewById(R.id.carLayout).performClick();
		// The complete saved vehicle, whose registration the order must carry.
		pick(start(menu, CarPickerActivity.class).get(), "Volvo V70");
		menu.findViewById(R.id.personInfoLayout).performClick();
		// The name is typed with a trailing space; the sent Name has none.
		PersonInfoEditActivity person = start(menu, PersonInfoEditActivity.class).get();
		((EditText) person.findViewById(R.id.nameText)).setText("Kari Nordmann ");
		((EditText) person.findViewById(R.id.mobileNumberText)).setText("91234567");
		((EditText) person.findViewById(R.id.userNummerText)).setText("M-42");
		person.findViewById(R.id.btn_home).performClick();
		assertTrue(person.isFinishing());

		// Resuming makes the menu redraw its rows from the shared order.
		compassScreen.pause().resume();
		assertEquals("Nødhjul", text(menu, R.id.problemText));
		assertEquals("Trailer", text(menu, R.id.tilhegerText));
		assertEquals("3", text(menu, R.id.peopleInText));
		assertEquals("Volvo V70", text(menu, R.id.carText));
		assertEquals("Punkt 60.3975/5.3245, Norge", text(menu, R.id.locationText));
		// "OK" marks the person info as filled in.
		assertEquals("OK", text(menu, R.id.userInfoText));

		menu.findViewById(R.id.saveButton).performClick();
		// The order is sent off the main thread, so the test waits for both the stub's record and
		// the confirmation alert.
		waitFor(() -> server.getOrders().size() == 1 && ShadowAlertDialog.getLatestAlertDialog() != null);
		JSONObject order = server.getOrders().get(0);
		assertEquals("Punktering", order.getString("ProblemSuperType"));
		assertEquals("Nødhjul", order.getString("AssistanceTitle"));
		assertEquals("3", order.getString("TrailerType"));
		assertEquals("3", order.getString("NumberOfPersons"));
		assertEquals("0", order.getString("VehicleDesc"));
		// Checked with contains, because the description includes the complete vehicle's
		// registration among other text; the message shows the whole value on failure.
		assertTrue(order.getString("VehicleDescription"), order.getString("VehicleDescription").contains("Registreringsnummer:AB12345"));
		assertEquals("Punkt 60.3975/5.3245, Norge", order.getString("Position"));
		// X holds the latitude and Y the longitude of the searched place, not of the later 58.97
		// fix.
		assertEquals("60.3975", order.getString("XCoordinate"));
		assertEquals("5.3245", order.getString("YCoordinate"));
		assertEquals(270, Double.parseDouble(order.getString("DrivingDirection")), 0.5);
		assertEquals("Kari Nordmann", order.getString("Name"));
		assertEquals("M-42", order.getString("CustomerId"));
		assertEquals(app.getString(R.string.request_was_sent), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The confirmation's OK dials and closes the menu, as assertDialed checks.
		clickLatest(AlertDialog.BUTTON_POSITIVE, "Ok");
		assertDialed(menu);
	}

	@Test
	public void orderChecksConnectionThenProblemThenMembership() throws Exception {
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so the connection can be restored later in this test.
		NetworkInfo online = connectivity.getActiveNetworkInfo();

		// Offline: home's help button and the menu's save only offer to dial, whatever else is missing.
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		shadowOf(main).getNextStartedActivity(); // the terms, on the first start
		main.findViewById(R.id.btn_autohelp).performClick();
		// Offline, the help button only offers to dial; each label is checked before its click.
		clickLatest(AlertDialog.BUTTON_NEGATIVE, "Ring Veihjelp");
		assertEquals(DIAL, shadowOf(main).getNextStartedActivity().getDataString());
		// The menu opens with nothing chosen, and save still only offers to dial.
		GetDirectionByComPassActivity menu = openMenu();
		menu.findViewById(R.id.saveButton).performClick();
		clickLatest(AlertDialog.BUTTON_NEGATIVE, "Ring Eksempel");
		assertEquals(DIAL, shadowOf(menu).getNextStartedActivity().getDataString());

		// Online without a problem: the alert asks for one.
		shadowOf(connectivity).setActiveNetworkInfo(online);
		menu.findViewById(R.id.saveButton).performClick();
		assertEquals("Angi problem", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

		// A non-member confirms through "Ring", which sends the order and then dials.
		FenritorOrder.sharedInstance().Problem = "Låst ute";
		FenritorOrder.sharedInstance().SubProblem = "Nøklene er låst inne";
		menu.findViewById(R.id.saveButton).performClick();
		// Without a user number, save asks first and sends nothing until a button is pressed.
		assertEquals(0, server.getOrders().size());
		clickLatest(AlertDialog.BUTTON_NEGATIVE, "Ring");
		waitFor(() -> server.getOrders().size() == 1 && menu.isFinishing());
		assertEquals("Nøklene er låst inne", server.getOrders().get(0).getString("AssistanceTitle"));
		// A non-member's order carries an empty customer id.
		assertEquals("", server.getOrders().get(0).getString("CustomerId"));
		assertDialed(menu);

		// A member's order that does not get through shows an error in place of the confirmation.
		server.stop();
		// With a user number, save sends at once without asking. Problem is still set from above,
		// because the order instance is shared.
		UserInfo.setUserInfo("M-42", UserInfo.Key_UserNumber);
		GetDirectionByComPassActivity member = openMenu();
		member.findViewById(R.id.saveButton).performClick();
		// The progress bar hides once the failed request has returned.
		waitFor(() -> member.findViewById(R.id.progressBar).getVisibility() == View.GONE);
		assertEquals(app.getString(R.string.unknown_error), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void locationScreenOkWritesThePlaceItFound() throws Exception {
		FenritorOrder order = FenritorOrder.sharedInstance();
		order.Address = "Jernbanetorget 1";
		order.Lat = 59.9111;
		order.Lng = 10.7528;
		// The order already holds a place when the menu opens, so the location screen starts
		// there.
		GetDirectionByComPassActivity menu = openMenu();

		// It starts at the order's place, named by its centre; OK after a search without a match keeps the order.
		menu.findViewById(R.id.locationLayout).performClick();
		LocationSearchActivity search = start(menu, LocationSearchActivity.class).get();
		// The marker's info window shows the centre's geocoded name, which shows the screen
		// resolved its start point.
		waitFor(() -> infoTitle(search.map, "Punkt 59.9111/10.7528, Norge") != null);
		assertEquals(59.9111, search.map.getCameraPosition().target.latitude, 0);
		search.sv_locations_search.setQuery("Atlantis", false);
		// "Atlantis" gets no match, so the test waits for the progress bar to hide, which shows
		// the search has finished.
		waitFor(() -> search.progressBar.getVisibility() == View.GONE);
		search.findViewById(R.id.btn_ok).performClick();
		assertTrue(search.isFinishing());
		assertEquals("Jernbanetorget 1", order.Address);
		assertEquals(59.9111, order.Lat, 0);

		// A match moves the map there; OK writes the centre's address and position.
		menu.findViewById(R.id.locationLayout).performClick();
		LocationSearchActivity again = start(menu, LocationSearchActivity.class).get();
		waitFor(() -> infoTitle(again.map, "Punkt 59.9111/10.7528, Norge") != null);
		again.sv_locations_search.setQuery("Tromsø", false);
		waitFor(() -> infoTitle(again.map, "Punkt 69.6833/18.9189, Norge") != null);
		again.findViewById(R.id.btn_ok).performClick();
		// OK writes the new centre's name and coordinates over the order's earlier place.
		assertEquals("Punkt 69.6833/18.9189, Norge", order.Address);
		assertEquals(69.6833, order.Lat, 0);
		assertEquals(18.9189, order.Lng, 0);
	}

	@Test
	public void lateRepliesGiveWayToNewerOnesOnBothMaps() throws Exception {
		// The services, with the search for "Bryggen" held back.
		HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// A cached pool gives each request its own thread, so a held request does not block the
		// next one.
		slow.setExecutor(Executors.newCachedThreadPool());
		// Holds any request whose query mentions Bryggen, then forwards its path and query to the
		// stub and relays the body with status 200. An interrupted wait answers 500 instead.
		slow.createContext("/", exchange -> {
			try {
				if (exchange.getRequestURI().getQuery().contains("Bryggen")) {
					held.await();
				}
				byte[] body = new URL(server.getBaseUrl() + exchange.getRequestURI()).openStream().readAllBytes();
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
			} catch (InterruptedException e) {
				exchange.sendResponseHeaders(500, -1);
			}
			exchange.close();
		});
		slow.start();
		// Points the app at the proxy instead of the stub; stopServices still clears the property
		// afterwards.
		System.setProperty(ServiceLibs.SERVER_PROPERTY, "http://127.0.0.1:" + slow.getAddress().getPort());

		// The map screen is built here without an intent from home.
		AutohelpFragment help = (AutohelpFragment) Robolectric.buildActivity(AutoHelpActivity.class).setup().get()
				.getSupportFragmentManager().findFragmentByTag("ASK");
		lateRepliesGiveWay(help.sv_locations_search, help.map);
		// The address of the newer camera move, not the late reply for HELD_LAT.
		assertEquals("Punkt 70.1/20.0, Norge", FenritorOrder.sharedInstance().Address);

		// Cleared so the next check sees only what the location screen writes.
		FenritorOrder.sharedInstance().Address = "";
		GetDirectionByComPassActivity menu = openMenu();
		menu.findViewById(R.id.locationLayout).performClick();
		LocationSearchActivity search = start(menu, LocationSearchActivity.class).get();
		lateRepliesGiveWay(search.sv_locations_search, search.map);
		search.findViewById(R.id.btn_ok).performClick();
		assertEquals("Punkt 70.1/20.0, Norge", FenritorOrder.sharedInstance().Address);
		slow.stop(0);
	}

	/** Two searches, then two moves of the map, the first of each answered last: the newer one stays. */
	private static void lateRepliesGiveWay(SearchView search, GoogleMap map) throws Exception {
		// A fresh latch with count 1 holds both the Bryggen search and the geocoding of HELD_LAT
		// until countDown.
		held = new CountDownLatch(1);
		search.setQuery("Bryggen", false);
		// The second query replaces the first while the first is still held at the proxy.
		search.setQuery("Tromsø", false);
		waitFor(() -> markers(map, "Punkt 69.6833/18.9189, Norge") == 1);
		// The geocoding of this first move blocks in PointGeocoder; the second move resolves at
		// once.
		map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(HELD_LAT, 20)));
		map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(70.1, 20)));
		waitFor(() -> markers(map, "Punkt 70.1/20.0, Norge") == 1);
		held.countDown();
		// Gives the released replies time to arrive, and idle runs what they post. The camera and
		// the single marker must still belong to the newer requests.
		Thread.sleep(500);
		idle();
		assertEquals(70.1, map.getCameraPosition().target.latitude, 0);
		assertEquals(1, map.getMarkers().size());
	}

	/** The order menu as the compass screen shows it after OK. */
	private GetDirectionByComPassActivity openMenu() {
		// Built with an explicit intent instead of from home, and no sensor events are sent before
		// OK.
		GetDirectionByComPassActivity compass = Robolectric.buildActivity(GetDirectionByComPassActivity.class,
				new Intent(app, GetDirectionByComPassActivity.class)).setup().get();
		compass.findViewById(R.id.btn_ok).performClick();
		idle();
		return compass;
	}

	/** Runs the activity that "from" started last, with the intent it passed. */
	private static <T extends Activity> ActivityController<T> start(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		idle();
		return controller;
	}

	/** Taps the list row showing label; the screen then closes. */
	private static void pick(Activity screen, String label) {
		ListView list = (ListView) screen.findViewById(R.id.listView);
		// The adapter count includes header views, so the loop starts after them. Rows are
		// compared by the text their valText view shows in a freshly built row view.
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (label.equals(((TextView) row.findViewById(R.id.valText)).getText().toString())) {
				// Passes the row view and the item id, as a real tap would.
				list.performItemClick(row, i, list.getItemIdAtPosition(i));
				assertTrue(screen.isFinishing());
				return;
			}
		}
		fail("no row " + label);
	}

	private static int markers(GoogleMap map, String title) {
		int count = 0;
		for (Marker marker : map.getMarkers()) {
			count += title.equals(marker.getTitle()) ? 1 : 0;
		}
		return count;
	}

	private static String infoTitle(GoogleMap map, String title) {
		for (Marker marker : map.getMarkers()) {
			if (title.equals(marker.getTitle())) {
				// Returns the text of the info window view of the first marker with this title, or
				// null if no marker has it.
				return text(marker.getInfoWindowView(), R.id.tv_title);
			}
		}
		return null;
	}

	private static String text(Object parent, int id) {
		// Takes either an activity or a view as the root to search.
		View view = parent instanceof Activity ? ((Activity) parent).findViewById(id) : ((View) parent).findViewById(id);
		return ((TextView) view).getText().toString();
	}

	private static void clickLatest(int button, String label) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The label is asserted before clicking, so a dialog whose buttons are arranged
		// differently fails here instead of taking the wrong action.
		assertEquals(label, dialog.getButton(button).getText().toString());
		dialog.getButton(button).performClick();
		idle();
	}

	private static void assertDialed(Activity menu) {
		Intent dial = shadowOf(menu).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals(DIAL, dial.getDataString());
		assertTrue(menu.isFinishing());
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets worker threads and tasks finish, running what they post to the main looper (up to 5 s). */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// 250 rounds of 20 ms give the 5 s limit. The condition is checked before each sleep, so
		// one that already holds returns at once.
		for (int i = 0; i < 250; i++) {
			idle();
			if (done.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out");
	}
}
