/*
 * Downloads entrance data from the first URL given to execute on a background thread, then on the
 * UI thread turns the JSON into readable text in the activity's outputView. doInBackground returns
 * the raw body, and onPostExecute passes it to showEntrances. showEntrances lists every entry of
 * the Entrances array and appends the activity's current location and its fix time. The activity's
 * location is read when the result arrives; if reading it throws, the exception is caught and
 * outputView keeps its old text.
 */
package com.milalia.metronow;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class EntranceDisplayTask extends AsyncTask<String, Integer, String> {
    final NearbyStationsActivity activity;

    public EntranceDisplayTask(final NearbyStationsActivity act) {
        activity = act;
    }

    @Override
    protected String doInBackground(String... urls) {
        String downloadResults = "";
        try {
            StringBuilder buffer = new StringBuilder();
            // Only urls[0] is used; any further URLs are ignored.
            URL api_url = new URL(urls[0]);
            URLConnection api_connection = api_url.openConnection();
            // The activity's connectionTimeout bounds both connecting and each read, in
            // milliseconds as URLConnection expects.
            api_connection.setConnectTimeout(activity.connectionTimeout);
            api_connection.setReadTimeout(activity.connectionTimeout);
            BufferedReader reader = new BufferedReader(new InputStreamReader(api_connection.getInputStream()));

            String line = "";
            // readLine strips line endings, so a newline is added back after each line; the JSON
            // parse does not depend on them.
            while ((line = reader.readLine()) != null) {
                buffer.append(line);
                buffer.append("\n");
            }
            reader.close();
            downloadResults = buffer.toString();
        } catch (Exception e) {
            e.printStackTrace();
            // downloadResults is still empty here, so the result is only the error note. That text
            // is not JSON, so showEntrances fails to parse it and leaves outputView unchanged.
            downloadResults += "An exception happened. Tell Sam about it.";
        }
        return downloadResults;
    }

    @Override
    protected void onPostExecute(final String downloadResults) {
        showEntrances(downloadResults);
    }

    protected void showEntrances(final String results) {
        try {
            JSONObject json = new JSONObject(results);
            JSONArray entrancesResponse = json.getJSONArray("Entrances");
            String toDisplay = "";
            for (int i = 0; i < entrancesResponse.length(); i++) {
                JSONObject entrance = entrancesResponse.getJSONObject(i);
                toDisplay += "Station: " + entrance.getString("StationCode1") + "\n" + "Entrance: " + entrance.getString("Name") + "\n" + "Coordinates: " + entrance.getString("Lat") + ", " + entrance.getString("Lon");
                // A blank line separates entries but none follows the last one. An empty array
                // leaves toDisplay empty before the location text is added.
                if (i < entrancesResponse.length() - 1) {
                    toDisplay += "\n\n";
                }
            }
            String locTime = "";
            toDisplay += "\n\n Location object toString: " + activity.location.toString();
            // Location.getTime is milliseconds since the epoch; the pattern formats it in the
            // device's default time zone, with milliseconds after the seconds.
            SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss.SSS");
            locTime = dateFormat.format(new Date(activity.location.getTime()));
            toDisplay += "\n\n Location fix Datetime: ".concat(locTime);
            activity.outputView.setText(toDisplay);
        } catch (Exception e) {
            // Any parse or lookup failure, including a missing key, is only logged.
            e.printStackTrace();
        }
    }
}
