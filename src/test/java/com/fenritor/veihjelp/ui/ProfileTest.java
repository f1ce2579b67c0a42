/*
 * Drives the profile screens under Robolectric: adding, editing and deleting a vehicle through
 * NewCarActivity and its two pickers, the alert for unsaved edits, and the person info reached
 * from the profile header. Each screen is built from the intent the previous one started, so the
 * routing is checked as well. Picker results are handed back by hand with receiveResult. The
 * profile is paused and resumed so it shows changes made on a child screen. Vehicles are also
 * checked in the JSON file stored in the app's files directory, not only in the list rows.
 */
package com.fenritor.veihjelp.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenritor.veihjelp.AppState;
import com.fenritor.veihjelp.R;
import com.fenritor.veihjelp.models.user.UserInfo;
import com.fenritor.veihjelp.ui.activities.MainActivity;
import com.fenritor.veihjelp.ui.activities.profile.CarSelectActivity;
import com.fenritor.veihjelp.ui.activities.profile.CarTypeSelectActivity;
import com.fenritor.veihjelp.ui.activities.profile.NewCarActivity;
import com.fenritor.veihjelp.ui.activities.profile.ProfileActivity;
import com.fenritor.veihjelp.ui.autohelp.PersonInfoEditActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	/**
	 * Runs before every test; the tests expect an empty profile at the start, with only the list's
	 * header and footer.
	 */
	@Before
	public void freshApp() throws Exception {
		AppState.reset();
	}

	/**
	 * Kept so a test can resume home after the profile closes and read its refreshed profile bar.
	 */
	private ActivityController<MainActivity> home;
	/**
	 * Kept so resumedProfileList can drive the profile's lifecycle.
	 */
	private ActivityController<ProfileActivity> profile;

	/** Home screen, then its "min profil" button, then the ProfileActivity it starts. */
	private ProfileActivity openProfile() {
		home = Robolectric.buildActivity(MainActivity.class).setup();
		// Drops the terms screen the first start opens, so started() sees the profile's intent.
		shadowOf(home.get()).clearNextStartedActivities();
		home.get().findViewById(R.id.btn_min_profil).performClick();
		profile = Robolectric.buildActivity(ProfileActivity.class, started(home.get(), ProfileActivity.class)).setup();
		idle();
		return profile.get();
	}

	private static Intent started(Activity from, Class<?> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Fails here if the last started screen is not cls.
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static <T extends Activity> T run(Activity from, Class<T> cls) {
		return Robolectric.buildActivity(cls, started(from, cls)).setup().get();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps a picker row on NewCarActivity, runs the started picker, picks `choice` and hands the result back. */
	private static void pick(NewCarActivity car, int row, Class<? extends Activity> cls, String choice) {
		car.findViewById(row).performClick();
		// The row starts the picker for a result; the request holds the intent that receiveResult
		// must be given back.
		ShadowActivity.IntentForResult request = shadowOf(car).getNextStartedActivityForResult();
		assertEquals(cls.getName(), request.intent.getComponent().getClassName());
		Activity picker = Robolectric.buildActivity(cls, request.intent).setup().get();
		ListView list = (ListView) picker.findViewById(R.id.carListView);
		// Rows are matched with equals on the adapter item, so the picker's items must be the
		// label strings themselves. With no match nothing is clicked, and the finishing check
		// below fails.
		for (int i = 0; i < list.getCount(); i++) {
			if (choice.equals(list.getItemAtPosition(i))) {
				list.performItemClick(null, i, i);
				break;
			}
		}
		assertTrue(picker.isFinishing());
		// Delivers the picker's result code and data to NewCarActivity as if the picker had
		// closed.
		shadowOf(car).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	private static void setText(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Back on the profile after a screen it started has finished. */
	private ListView resumedProfileList() {
		// Pausing and then resuming runs the profile's onResume; the tests rely on it to show
		// changes made on the screen that just finished.
		profile.pause().resume();
		idle();
		return (ListView) profile.get().findViewById(R.id.profileListView);
	}

	private static String rowText(ListView list, int position, int id) {
		// Builds a fresh row view from the adapter. Positions count the header, so 1 is the first
		// vehicle.
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static JSONArray storedVehicles() throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), UserInfo.uinfoFileName);
		// Parses the stored file as one JSON object and returns its vehicle array; a missing file
		// throws and fails the test.
		return new JSONObject(new String(Files.readAllBytes(file.toPath()), "UTF-8")).getJSONArray("key_vehicals");
	}

	@Test
	public void vehicleIsAddedEditedAndDeletedFromProfile() throws Exception {
		ProfileActivity activity = openProfile();
		ListView list = (ListView) activity.findViewById(R.id.profileListView);
		assertEquals(2, list.getCount()); // header and footer only

		// Add: empty form, make and type from the pickers, then save.
		activity.findViewById(R.id.addCarButton).performClick();
		NewCarActivity car = run(activity, NewCarActivity.class);
		// A new vehicle starts with the "Personbil" type, and its delete button is hidden.
		assertEquals("Personbil", ((TextView) car.findViewById(R.id.carTypeText)).getText().toString());
		assertEquals(View.GONE, car.findViewById(R.id.slettBtn).getVisibility());
		pick(car, R.id.carNameLayout, CarSelectActivity.class, "Tesla");
		pick(car, R.id.carTypeLayout, CarTypeSelectActivity.class, "Varebil");
		assertEquals("Tesla", ((TextView) car.findViewById(R.id.carNameText)).getText().toString());
		assertEquals("Varebil", ((TextView) car.findViewById(R.id.carTypeText)).getText().toString());
		// The padded registration must appear trimmed, both in the row and in the file.
		setText(car, R.id.regText, " EL12345 ");
		setText(car, R.id.modelText, "Model S");
		car.findViewById(R.id.saveButton).performClick();
		assertTrue(car.isFinishing());

		list = resumedProfileList();
		// Header, one vehicle and footer.
		assertEquals(3, list.getCount());
		assertEquals("Tesla Model S", rowText(list, 1, R.id.carInfoText));
		assertEquals("EL12345", rowText(list, 1, R.id.regNumText));
		JSONObject stored = storedVehicles().getJSONObject(0);
		assertEquals("Tesla", stored.getString("car_name"));
		assertEquals("Varebil", stored.getString("car_type"));
		assertEquals("EL12345", stored.getString("car_reg"));

		// Edit: the row opens the vehicle; the pickers preselect its values; saving replaces it.
		list.performItemClick(null, 1, 1);
		car = run(activity, NewCarActivity.class);
		assertEquals("Model S", ((EditText) car.findViewById(R.id.modelText)).getText().toString());
		car.findViewById(R.id.carNameLayout).performClick();
		// The make picker's intent carries the current make as the "car_name" extra, which is how
		// it preselects it.
		assertEquals("Tesla", shadowOf(car).getNextStartedActivityForResult().intent.getStringExtra("car_name"));
		setText(car, R.id.regText, "EL99999");
		car.findViewById(R.id.saveButton).performClick();

		list = resumedProfileList();
		assertEquals(3, list.getCount());
		assertEquals("EL99999", rowText(list, 1, R.id.regNumText));
		// Still one stored vehicle: saving replaced the entry instead of adding one, and kept the
		// type the edit did not touch.
		assertEquals(1, storedVehicles().length());
		assertEquals("EL99999", storedVehicles().getJSONObject(0).getString("car_reg"));
		assertEquals("Varebil", storedVehicles().getJSONObject(0).getString("car_type"));

		// Delete.
		list.performItemClick(null, 1, 1);
		car = run(activity, NewCarActivity.class);
		car.findViewById(R.id.slettBtn).performClick();
		assertTrue(car.isFinishing());
		// After the delete only header and footer remain, and the stored array is empty.
		assertEquals(2, resumedProfileList().getCount());
		assertEquals(0, storedVehicles().length());
	}

	@Test
	public void leavingWithUnsavedEditsAsksFirst() {
		ProfileActivity activity = openProfile();
		activity.findViewById(R.id.addCarButton).performClick();
		NewCarActivity car = run(activity, NewCarActivity.class);

		// A cancelled picker is no edit: home leaves at once.
		car.findViewById(R.id.carNameLayout).performClick();
		ShadowActivity.IntentForResult request = shadowOf(car).getNextStartedActivityForResult();
		// A cancelled result without data must not count as an edit, so home leaves without an
		// alert.
		shadowOf(car).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
		car.findViewById(R.id.btn_home).performClick();
		assertTrue(car.isFinishing());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		activity.findViewById(R.id.addCarButton).performClick();
		car = run(activity, NewCarActivity.class);
		// Typing in a field counts as an edit, so home shows the alert instead of finishing.
		setText(car, R.id.modelText, "Leaf");
		car.findViewById(R.id.btn_home).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(car.getString(R.string.not_save_alert), shadowOf(dialog).getTitle().toString());
		assertFalse(car.isFinishing());

		// The negative button keeps the form open. The positive button, on a second alert, leaves
		// without saving.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(car.isFinishing());
		car.findViewById(R.id.btn_home).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(car.isFinishing());
		assertEquals(2, resumedProfileList().getCount()); // nothing was saved
	}

	@Test
	public void personInfoFromProfileHeaderRaisesHomePercentage() {
		ProfileActivity activity = openProfile();
		ListView list = (ListView) activity.findViewById(R.id.profileListView);
		// Position 0 is the header, which opens the person info editor instead of a vehicle.
		list.performItemClick(null, 0, 0);
		PersonInfoEditActivity edit = run(activity, PersonInfoEditActivity.class);
		setText(edit, R.id.nameText, "Kari Nordmann");
		setText(edit, R.id.mobileNumberText, "91234567");
		// Home leaves the editor, and the values typed are expected on the profile afterwards, so
		// leaving keeps them.
		edit.findViewById(R.id.btn_home).performClick();
		assertTrue(edit.isFinishing());

		resumedProfileList();
		assertEquals("Kari Nordmann", ((TextView) activity.findViewById(R.id.name)).getText().toString());
		assertEquals("91234567", ((TextView) activity.findViewById(R.id.mobil)).getText().toString());

		activity.findViewById(R.id.btn_home).performClick();
		assertTrue(activity.isFinishing());
		// Resuming home makes it redraw the profile bar from the saved person info.
		home.pause().resume();
		idle();
		assertEquals("Din profil er 40% klar",
				((TextView) home.get().findViewById(R.id.tv_profile_bar)).getText().toString());
	}
}
