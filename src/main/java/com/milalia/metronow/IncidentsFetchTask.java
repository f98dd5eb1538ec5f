/*
 * Fetches service incidents in the background and, on the UI thread, rebuilds the activity's
 * incidents list from the JSON. doInBackground first calls onFetchStarted, downloads the first
 * URL, and returns the body, or an empty string on failure. onPostExecute hands that string to
 * parseIncidents. parseIncidents refills the existing list, shows or hides the alerts indicator
 * depending on whether any incidents came back, stamps the update time and calls displayIncidents.
 */
package com.milalia.metronow;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IncidentsFetchTask extends AsyncTask<String, Integer, String> {
    final MainActivity activity;

    public IncidentsFetchTask(final MainActivity act) {
        activity = act;
    }

    @Override
    protected String doInBackground(String... urls) {
        activity.onFetchStarted();
        String api_results = "";
        try {
            StringBuilder buffer = new StringBuilder();
            URL api_url = new URL(urls[0]);
            URLConnection api_connection = api_url.openConnection();
            api_connection.setConnectTimeout(MainActivity.connectionTimeout);
            api_connection.setReadTimeout(MainActivity.connectionTimeout);
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    api_connection.getInputStream()));
            String line = "";
            while ((line = reader.readLine()) != null) {
                buffer.append(line);
                buffer.append("\n");
            }
            reader.close();
            return buffer.toString();
        } catch (Exception e) {
            e.printStackTrace();
            // An empty string makes the JSONObject constructor throw in parseIncidents, so a
            // failed download keeps the previous incidents and update time.
            return api_results;
        }
    }

    @Override
    protected void onPostExecute(String api_results) {
        parseIncidents(api_results);
    }

    protected void parseIncidents(final String incidentResponse) {
        try {
            JSONObject json = new JSONObject(incidentResponse);
            JSONArray incidents = json.getJSONArray("Incidents");
            // The list is created on first use and cleared on later runs, so the same list object
            // is kept across refreshes.
            if (activity.incidents == null) {
                activity.incidents = new ArrayList<ServiceAlert>();
            } else {
                activity.incidents.clear();
            }
            if (incidents.length() == 0) {
                activity.hideIndicator(activity.alertsIndicator);
            } else {
                activity.showIndicator(activity.alertsIndicator);
                for (int i = 0; i < incidents.length(); i++) {
                    JSONObject incident = incidents.getJSONObject(i);
                    ServiceAlert alert = new ServiceAlert(incident);
                    activity.incidents.add(alert);
                }
            }
            // Dividing nanoTime by 1,000,000 gives milliseconds on a monotonic clock; for example,
            // 7,250,000,000 ns becomes 7250 ms. The value is only meaningful compared with other
            // nanoTime readings, not as a wall-clock time.
            activity.incidentsUpdatedAt = System.nanoTime() / 1000000;
            activity.displayIncidents();
        } catch (JSONException e) {
            // Only JSON errors are caught. If one is thrown midway through the loop, the list
            // keeps the alerts added so far and the timestamp is not updated.
            e.printStackTrace();
        }
    }
}
