/*
 * Runs the app once under Robolectric with ServiceStubServer listening locally and ServiceLibs
 * redirected to it. It then prints the visible texts of the home screen and the centre of each
 * rotary-menu sector.
 */
package com.fenritor.veihjelp;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenritor.veihjelp.libs.ServiceLibs;
import com.fenritor.veihjelp.libs.rotarymenu.CircleObject;
import com.fenritor.veihjelp.libs.rotarymenu.RotaryMenu;
import com.fenritor.veihjelp.ui.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.ServiceStubServer;

/**
 * Starts the app (README: mvn -q test -Dtest=AppStart) under Robolectric, its host here, with the
 * service stand-in running, and prints what the home screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() {
		ServiceStubServer server = ServiceStubServer.start(0);
		// Set before setupActivity so that every ServiceLibs request made while the app starts
		// goes to the local server.
		System.setProperty(ServiceLibs.SERVER_PROPERTY, server.getBaseUrl());
		try {
			MainActivity activity = Robolectric.setupActivity(MainActivity.class);
			System.out.println("Services: " + server.getBaseUrl());
			System.out.println("Home screen of " + activity.getString(R.string.app_name) + ":");
			print(activity.findViewById(R.id.content_layout));
			RotaryMenu menu = (RotaryMenu) activity.findViewById(R.id.home_menu);
			for (CircleObject sector : menu.circleObjects) {
				System.out.println("  wheel sector " + sector.name + " at " + (int) sector.cX + "," + (int) sector.cY);
			}
		} finally {
			// Cleared in finally, so a failing run leaves no redirect behind for later code in the
			// same JVM.
			System.clearProperty(ServiceLibs.SERVER_PROPERTY);
			server.stop();
		}
	}

	private static void print(View view) {
		// Views that are not visible are skipped together with all their children, so only what a
		// user sees is printed.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Only TextViews with non-empty text are printed; the recursion still descends into every
		// visible group.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
