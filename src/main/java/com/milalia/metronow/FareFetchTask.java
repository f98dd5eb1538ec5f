/*
 * Downloads a fare response on the background thread and parses it on the UI thread into the fare
 * fields of a FareCheckFragment. doInBackground reads the whole body as text through
 * downloadFares. onPostExecute then hands that text to parseFares, which writes the three fares
 * and the ride time into the fragment and asks it to redraw.
 */
package com.milalia.metronow;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONObject;

/**
 * Fetches the fares between two stations and hands them to the fare screen.
 */
public class FareFetchTask extends AsyncTask {
    final FareCheckFragment fragment;

    public FareFetchTask(FareCheckFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected Object doInBackground(Object[] o) {
        return downloadFares((String[]) o);
    }

    @Override
    protected void onPostExecute(Object o) {
        parseFares((String) o);
    }

    /**
     * Reports the start of the fetch to the main activity, then reads the body line by line, using
     * the fragment's timeout for both connecting and reading. Only urls[0] is used. Any failure
     * returns a fixed message that is not JSON, so parseFares falls into its catch branch.
     */
    protected String downloadFares(String... urls) {
        fragment.mainActivity.onFetchStarted();
        StringBuilder json = new StringBuilder();
        try {
            URL url = new URL(urls[0]);
            URLConnection connection = url.openConnection();
            connection.setConnectTimeout(fragment.refreshTimeoutMs);
            connection.setReadTimeout(fragment.refreshTimeoutMs);
            BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            String line;
            while ((line = br.readLine()) != null) {
                json.append(line).append("\n");
            }
            br.close();
            return json.toString();

        } catch (Exception e) {
            e.printStackTrace();
            return "An exception happened. Tell Sam about it.";
        }
    }

    protected void parseFares(String json) {
        // Only update the fragment while it is still attached.
        if (!fragment.isAdded()) return;

        try {
            // Only the first entry of StationToStationInfos is read. An empty array or any missing
            // key throws and lands in the catch below.
            JSONObject stationToStation = new JSONObject(json);
            JSONObject firstResult = stationToStation
                    .getJSONArray("StationToStationInfos")
                    .getJSONObject(0);
            JSONObject railFare = firstResult.getJSONObject("RailFare");
            fragment.fareOffPeak = railFare.getDouble("OffPeakTime");
            fragment.farePeak = railFare.getDouble("PeakTime");
            fragment.fareSeniorDisabled = railFare.getDouble("SeniorDisabled");
            fragment.rideMinutes = firstResult.getInt("RailTime");
            fragment.updateFareDisplay();
        } catch (Exception e) {
            // On a parse failure the three fares are zeroed and the display is still refreshed,
            // but rideMinutes keeps its earlier value.
            fragment.fareOffPeak = 0;
            fragment.farePeak = 0;
            fragment.fareSeniorDisabled = 0;
            fragment.updateFareDisplay();
            e.printStackTrace();
        }
    }
}
