/*
 * Looks up a free-text place through the Google Geocoding web service and reduces the best match
 * to an address and a coordinate pair. searchByKeyword URL-encodes the keyword into the query,
 * fetches the raw reply with ServiceLibs.sendGetRequest, and parses the JSON here.
 */
package com.fenritor.veihjelp.models.user;

import com.fenritor.veihjelp.libs.ServiceLibs;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ElbilLocation {
	public static JSONObject searchByKeyword(final String keyString) throws JSONException, UnsupportedEncodingException {
		final JSONObject retVal = new JSONObject();
		final String url = String.format("https://maps.googleapis.com/maps/api/geocode/json?address=%s&sensor=true", URLEncoder.encode(keyString, "utf-8"));
		
		final String response = ServiceLibs.sendGetRequest(url);
		// A null reply or an empty results array returns an empty object, so callers must test for
		// the keys. When there are several matches, only the first one is copied.
		if(response != null){
			final JSONArray results = new JSONObject(response).getJSONArray("results");
			if(results.length() > 0){
				final JSONObject jsonObject = results.getJSONObject(0);
				retVal.put("formatted_address", jsonObject.getString("formatted_address"));
				retVal.put("lat", jsonObject.getJSONObject("geometry").getJSONObject("location").getDouble("lat"));
				retVal.put("lng", jsonObject.getJSONObject("geometry").getJSONObject("location").getDouble("lng"));
			}
		}
		return retVal;
	}
}
