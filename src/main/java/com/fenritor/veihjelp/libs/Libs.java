/*
 * Static helpers that turn dp into pixels by screen density, report whether a network is connected
 * or connecting, and show an alert dialog with one OK button.
 */
package com.fenritor.veihjelp.libs;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Small helpers shared by the screens and models: unit conversion, connectivity and alerts.
 */
public class Libs {

	public static int dpToPixels(Context context, int dp) {
		// Rounds to the nearest pixel, for example 3 dp at density 1.5 gives 4.5, which becomes 5.
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}

	public static boolean checkInternetConnection(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// With no active network the info is null, which counts as offline.
		return netInfo != null && netInfo.isConnectedOrConnecting();
	}

	public static void showAlert(Context context, String message) {
		showAlert(context, null, message);
	}

	public static void showAlert(Context context, String title, String message) {
		AlertDialog.Builder adb = new AlertDialog.Builder(context);
		adb.setTitle(title);
		adb.setMessage(message);
		adb.setPositiveButton("OK", null);
		adb.show();
	}
}
