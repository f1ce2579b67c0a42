/*
 * Robolectric tests of the launcher. The first test checks the profile bar and that the info panel
 * hides when its button is clicked. The second taps each rotary-menu sector with synthetic touch
 * events at the sector's centre and checks which activity starts. It then drags the wheel a
 * quarter turn and checks that a sector moved and still opens its screen. Static app state is
 * reset before each test.
 */
package com.fenritor.veihjelp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.fenritor.veihjelp.libs.rotarymenu.CircleObject;
import com.fenritor.veihjelp.libs.rotarymenu.RotaryMenu;
import com.fenritor.veihjelp.ui.activities.MainActivity;
import com.fenritor.veihjelp.ui.activities.askfalck.AskFenritorActivity;
import com.fenritor.veihjelp.ui.activities.askfalck.MemberFenritorActivity;
import com.fenritor.veihjelp.ui.activities.contact.ContactActivity;
import com.fenritor.veihjelp.ui.activities.falckstation.FenritorStationActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (the terms are in ContentTest) and the rotary menu, from the launcher.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void freshApp() throws Exception {
		// Without this, static state left by an earlier test in the shared class loader would
		// carry over.
		AppState.reset();
	}

	@Test
	public void startShowsHomeWithProfilePanel() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		assertEquals("Din profil er 0% klar", ((TextView) activity.findViewById(R.id.tv_profile_bar)).getText().toString());
		assertNotNull(activity.findViewById(R.id.home_menu));

		View panel = activity.findViewById(R.id.rl_profile_info);
		assertEquals(View.VISIBLE, panel.getVisibility());
		activity.findViewById(R.id.btn_hide_info).performClick();
		assertEquals(View.GONE, panel.getVisibility());
	}

	private static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(event);
		// recycle returns the event to the system pool once dispatch has finished.
		event.recycle();
	}

	private static String opens(MainActivity activity, RotaryMenu menu, int sector) {
		CircleObject co = menu.circleObjects.get(sector);
		// A down and an up at the same point make a tap, not a drag.
		touch(menu, MotionEvent.ACTION_DOWN, co.cX, co.cY);
		touch(menu, MotionEvent.ACTION_UP, co.cX, co.cY);
		assertTrue(co.isSelected);
		// Takes the next recorded start off the queue, so any earlier starts must be consumed
		// before this call.
		Intent started = shadowOf(activity).getNextStartedActivity();
		return started.getComponent().getClassName();
	}

	@Test
	public void rotarySectorsOpenTheirScreensAndDragTurnsTheWheel() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		shadowOf(activity).getNextStartedActivity(); // the terms
		RotaryMenu menu = (RotaryMenu) activity.findViewById(R.id.home_menu);

		assertEquals(AskFenritorActivity.class.getName(), opens(activity, menu, 0));
		assertEquals(MemberFenritorActivity.class.getName(), opens(activity, menu, 1));
		assertEquals(FenritorStationActivity.class.getName(), opens(activity, menu, 2));
		assertEquals(ContactActivity.class.getName(), opens(activity, menu, 3));

		// Drag a quarter turn around the wheel's centre: the sectors move with it.
		float c = menu.wheel_bm.getWidth() / 2f;
		CircleObject stations = menu.circleObjects.get(2);
		float x = stations.cX, y = stations.cY;
		// The three points are about 100 px from the centre, (100,0), (70,70) at about 99 and
		// (0,100), so the drag sweeps a quarter turn.
		touch(menu, MotionEvent.ACTION_DOWN, c + 100, c);
		touch(menu, MotionEvent.ACTION_MOVE, c + 70, c + 70);
		touch(menu, MotionEvent.ACTION_MOVE, c, c + 100);
		touch(menu, MotionEvent.ACTION_UP, c, c + 100);
		// Runs the tasks pending on the main looper so that any posted movement finishes before
		// the positions are read.
		shadowOf(Looper.getMainLooper()).idle();
		// Drops any start that releasing the drag triggered, so the next opens call sees only its
		// own start.
		shadowOf(activity).getNextStartedActivity();
		double moved = Math.hypot(stations.cX - x, stations.cY - y);
		// A quarter turn moves a point by radius × √2, so any sector more than about 36 px from
		// the centre clears 50.
		assertTrue("sector moved " + moved, moved > 50);
		assertEquals(FenritorStationActivity.class.getName(), opens(activity, menu, 2));
	}
}
