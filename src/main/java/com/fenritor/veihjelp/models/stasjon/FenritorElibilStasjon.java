/*
 * Returns the charger-station array. When online it prefers the cached copy if that copy is under
 * a day old, and when offline it uses the cache alone. A download has its attribute blocks cut
 * out, is parsed for "chargerstations", is written to the private file and is stamped with the
 * current time. The cached read parses that same wrapper object. Files, preferences and the
 * connection check all go through MainActivity.mainActivity.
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
import org.json.JSONObject;

/**
 * Caches the NOBIL charger-station dump in a private file, with the fetch time in seconds kept in
 * the "FenritorElbilREF" preferences.
 */
public class FenritorElibilStasjon {

    public static final String ELBIL_STATION_TIME_KEY = "ELBIL_STATION_TIME_KEY";
    public static final String fenritorElbilStasjonCachedFile = "fenritor_elbil_stations.json";

    /**
     * Overwrites the cache file with the array's text, and any failure is swallowed without a sign
     * to the caller.
     */
    public static void saveFenritorElbilStationsToCached(JSONArray stations) {

        try {
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(MainActivity.mainActivity.openFileOutput(fenritorElbilStasjonCachedFile, Context.MODE_PRIVATE));
            outputStreamWriter.write(stations.toString());
            outputStreamWriter.close();
        }
        catch (Exception ex) {

        }

    }

    public static void saveFenritorElbilStationsToCached(String jsonStr) {

        try {
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(MainActivity.mainActivity.openFileOutput(fenritorElbilStasjonCachedFile, Context.MODE_PRIVATE));
            outputStreamWriter.write(jsonStr);
            outputStreamWriter.close();
        }
        catch (Exception ex) {

        }

    }


    /**
     * Returns null when the file is missing or unreadable, is not a JSON object, or lacks
     * "chargerstations", because every exception is caught here.
     */
    public static JSONArray getFenritorElbilStationsFromCached() {

        JSONArray retVal = null;

        try {
            InputStream inputStream = MainActivity.mainActivity.openFileInput(fenritorElbilStasjonCachedFile);

            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            String receiveString = "";
            StringBuilder stringBuilder = new StringBuilder();

            while ((receiveString = bufferedReader.readLine()) != null ) {
                stringBuilder.append(receiveString);
            }

            inputStream.close();
            JSONObject jObj = new JSONObject(stringBuilder.toString());
            if (jObj.has("chargerstations")) {
                retVal = jObj.getJSONArray("chargerstations");
            }
        }
        catch (Exception e) {
        }

        return retVal;
    }


    public static final String NOBIL_URL = "http://nobil.no/api/server/datadump.php?countrycode=NOR&apikey=YOUR_NOBIL_API_KEY&file=false&format=json";

    public static  JSONArray getFenritorStations() {

        JSONArray retVal = null;
        if (Libs.checkInternetConnection(MainActivity.mainActivity)) {
            // Seconds, the same unit the download stamps, so the one-day window is 86400. Example:
            // stamped at 1000, a call at 87399 reads the cache and one at 87400 downloads again.
            long unixTime = System.currentTimeMillis() / 1000L;

            SharedPreferences sharedpreferences = MainActivity.mainActivity.getSharedPreferences("FenritorElbilREF", Context.MODE_PRIVATE);

            // With no stored stamp the cache is not consulted and a download follows.
            if (sharedpreferences.contains(ELBIL_STATION_TIME_KEY)) {
                long lastTime = sharedpreferences.getLong(ELBIL_STATION_TIME_KEY, unixTime + (24 * 3600) + 20);

                // Use the cache while it is younger than one day
                if (unixTime < lastTime + (24 * 3600)) {
                    retVal = getFenritorElbilStationsFromCached();
                }
            }

            // Also reached when the stamp is fresh but the file is missing or unparsable.
            if (retVal == null) {
                retVal = getElbilFenritorStationsFromService();
            }
        }
        else {
            // Offline the cache is returned whatever its age, or null if it cannot be read.
            retVal = getFenritorElbilStationsFromCached();
        }

        return retVal;
    }

    public static  JSONArray getElbilFenritorStationsFromService() {

        JSONArray retVal = null;
        try {

            // The response comes back as a StringBuilder, so blocks can be cut out of it in place.
            StringBuilder jsonResp = ServiceLibs.sendGetNobilRequest(NOBIL_URL);

            if (jsonResp!=null) {

                int start, end;

                // Strip the "attr" blocks from every station
                start  = 0;
                do {
                    // Each cut runs from the match through the first "}}}}" after it, all four
                    // braces included. The next search restarts at the same index because the
                    // remaining text has shifted left onto it.
                    start  = jsonResp.indexOf(", \"attr\": ", start );
                    if (start >= 0) {
                        end = jsonResp.indexOf("}}}}", start);
                        if (end >= 0) {
                            jsonResp = jsonResp.replace(start, end + 4, "");
                        } else {
                            // Without a closing "}}}}" the rest of the text is left as it is and
                            // the loop ends.
                            break;
                        }
                    }
                } while (start >= 0);
            }

            if (jsonResp != null) {
                String jsonStr = jsonResp.toString();
                JSONObject jObj = new JSONObject(jsonStr);
                if (jObj.has("chargerstations")) {
                    retVal = jObj.getJSONArray("chargerstations");
                }

                if (retVal != null) {
                    // Saves the stripped text, which getFenritorElbilStationsFromCached reads back
                    // through "chargerstations".
                    saveFenritorElbilStationsToCached(jsonStr);
                    // Stamped only after a response that has "chargerstations", so a failed
                    // download leaves the old stamp in place.
                    long unixTime = System.currentTimeMillis() / 1000L;

                    SharedPreferences sharedpreferences = MainActivity.mainActivity.getSharedPreferences("FenritorElbilREF", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedpreferences.edit();

                    editor.putLong(ELBIL_STATION_TIME_KEY, unixTime);
                    editor.commit();
                }
            }
        } catch (Exception e) {
            // Any exception here, such as a parse error, yields null, which getFenritorStations
            // passes on.
            retVal = null;
        }

        return retVal;
    }

}
