/*
 * Turns a map point into one readable address line through the platform Geocoder, asking it for at
 * most one match.
 */
package com.fenritor.veihjelp.libs.geocodeutils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public class GeoCoderUtil {

	/**
	 * The point's address lines joined by ", ", or "" when the geocoder finds none or fails.
	 */
	public static String getAddress(LatLng latLng, Context context) {
		String result = "";
		try {
			List<Address> addresses = new Geocoder(context).getFromLocation(latLng.latitude, latLng.longitude, 1);
			if (addresses != null && addresses.size() > 0) {
				Address address = addresses.get(0);
				// getMaxAddressLineIndex is inclusive, hence <=, and is -1 when there are no
				// lines, so the loop is skipped and "" is kept; lines A and B give "A, B".
				for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
					result += (i > 0 ? ", " : "") + address.getAddressLine(i);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
