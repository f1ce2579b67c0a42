/*
 * Returns the station list as a bare JSON array, with the same one-day cache rule as the charger
 * stations. When online it reads the private cache file while its stamp is under a day old, and
 * otherwise downloads, parses, saves and stamps a new copy. When offline it only reads the cache.
 * Files, preferences and the connection check all go through MainActivity.mainActivity.
 */
package com.fenritor.veihjelp.models.stasjon;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenritor.veihjelp.libs.Libs;
import com.fenritor.veihjelp.libs.ServiceLibs;
import com.fenritor.veihjelp.ui.activities.MainActivity;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import org.json.JSONArray;

/**
 * Same cache scheme as the charger stations, but the file holds a bare JSON array.
 * STATION_TIME_KEY lives in the same "FenritorElbilREF" preferences, so the two time stamps are
 * independent.
 */
public class FenritorStasjon {

    public static final String STATION_TIME_KEY = "STATION_TIME_KEY";
    public static final String fenritorStasjonCachedFile = "fenritor_stations.json";

    /**
     * Writes the array's text over the cache file, and failures are swallowed silently.
     */
    public static void saveFenritorStationsToCached(JSONArray stations) {

        try {
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(MainActivity.mainActivity.openFileOutput(fenritorStasjonCachedFile, Context.MODE_PRIVATE));
            outputStreamWriter.write(stations.toString());
            outputStreamWriter.close();
        }
        catch (Exception ex) {

        }

    }

    public static void saveFenritorStationsToCached(String jsonStr) {

        try {
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(MainActivity.mainActivity.openFileOutput(fenritorStasjonCachedFile, Context.MODE_PRIVATE));
            outputStreamWriter.write(jsonStr);
            outputStreamWriter.close();
        }
        catch (Exception ex) {

        }

    }


    /**
     * Returns null when the file is missing or its joined lines do not parse as a JSON array.
     */
    public static JSONArray getFenritorStationsFromCached() {

        JSONArray retVal = null;

        try {
            InputStream inputStream = MainActivity.mainActivity.openFileInput(fenritorStasjonCachedFile);

            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            String receiveString = "";
            StringBuilder stringBuilder = new StringBuilder();

            while ((receiveString = bufferedReader.readLine()) != null ) {
                stringBuilder.append(receiveString);
            }

            inputStream.close();
            retVal = new JSONArray(stringBuilder.toString());
        }
        catch (Exception e) {
        }

        return retVal;
    }

    public static  JSONArray getFenritorStations() {

        JSONArray retVal = null;
        if (Libs.checkInternetConnection(MainActivity.mainActivity)) {
            // Seconds, the same unit the download stamps. For example, stamped at 5000, the cache
            // is used until 91399 and a call at 91400 downloads again.
            long unixTime = System.currentTimeMillis() / 1000L;

            SharedPreferences sharedpreferences = MainActivity.mainActivity.getSharedPreferences("FenritorElbilREF", Context.MODE_PRIVATE);

            if (sharedpreferences.contains(STATION_TIME_KEY)) {
                long lastTime = sharedpreferences.getLong(STATION_TIME_KEY, unixTime + (24 * 3600) + 20);

                // Use the cache while it is younger than one day
                if (unixTime < lastTime + (24 * 3600)) {
                    retVal = getFenritorStationsFromCached();
                }
            }

            // A stale stamp, a missing stamp or an unreadable cache all lead here.
            if (retVal == null) {
                retVal = getFenritorStationsFromService();
            }
        }
        else {
            // Offline there is no age check, and null comes back if nothing can be read.
            retVal = getFenritorStationsFromCached();
        }

        return retVal;
    }

    public static  JSONArray getFenritorStationsFromService() {

        JSONArray retVal = null;
        try {
            String jsonResp = ServiceLibs.sendGetRequest(STATIONS_URL);
            if (jsonResp != null) {
                // Text that is not a JSON array throws JSONException, so the catch returns null
                // and neither the file nor the stamp changes.
                retVal = new JSONArray(jsonResp);
                if (retVal != null) {
                    // Stores the raw response text, which getFenritorStationsFromCached parses back
                    // as an array.
                    saveFenritorStationsToCached(jsonResp);
                    long unixTime = System.currentTimeMillis() / 1000L;

                    SharedPreferences sharedpreferences = MainActivity.mainActivity.getSharedPreferences("FenritorElbilREF", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedpreferences.edit();

                    // Written only after the response parsed, so the next online call within a day
                    // reads the file just saved.
                    editor.putLong(STATION_TIME_KEY, unixTime);
                    editor.commit();
                }
            }
        } catch (Exception e) {
            retVal = null;
        }

        return retVal;
    }

    public static final String STATIONS_URL = "http://roadside.example/services/stations.php";

}
