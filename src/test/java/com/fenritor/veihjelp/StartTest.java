package com.fenritor.veihjelp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.fenritor.veihjelp.ui.activities.InfoActivity;
import com.fenritor.veihjelp.ui.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void homeScreenShowsProfilePanel() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		TextView bar = (TextView) activity.findViewById(R.id.tv_profile_bar);
		assertEquals("Din profil er 0% klar", bar.getText().toString());
		assertEquals(InfoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
