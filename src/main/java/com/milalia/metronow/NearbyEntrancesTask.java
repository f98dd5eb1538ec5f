/*
 * Finds the metro stations closest to the device and loads them into the activity's NEARBY lists.
 * When results are plentiful it halves the search radius, down to a 1024-meter floor; when none
 * come back it doubles the radius, up to 32768 meters. doInBackground downloads entrance JSON from
 * the first URL. parseEntrances, on the UI thread, collects up to five distinct station codes,
 * maps them to names and, when the nearby list is showing, refreshes the station spinner. With no
 * entrances it grows the radius and calls requestNearbyStations again until the cap is reached.
 * searchRadius, the station arrays and the active-line fields are activity state written here.
 */
package com.milalia.metronow;

import android.os.AsyncTask;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NearbyEntrancesTask extends AsyncTask<String, Integer, String> {
    final MainActivity activity;

    public NearbyEntrancesTask(final MainActivity act) {
        activity = act;
    }

    @Override
    protected String doInBackground(String... urls) {
        // onFetchStarted runs here on the background thread, before the download begins.
        activity.onFetchStarted();
        String downloadResults = "";
        try {
            StringBuilder buffer = new StringBuilder();
            URL api_url = new URL(urls[0]);

            URLConnection api_connection = api_url.openConnection();
            api_connection.setConnectTimeout(MainActivity.connectionTimeout);
            api_connection.setReadTimeout(MainActivity.connectionTimeout);
            BufferedReader reader = new BufferedReader(new InputStreamReader(api_connection.getInputStream()));

            String line = "";
            while ((line = reader.readLine()) != null) {
                buffer.append(line);
                buffer.append("\n");
            }
            reader.close();
            downloadResults = buffer.toString();
        } catch (Exception e) {
            // On failure the returned string stays empty. parseEntrances's JSON parse then throws,
            // and its catch reports nearby_failed after this none_nearby status.
            if (activity.isNearbySelected()) {
                activity.showStatus(activity.getString(R.string.none_nearby));
            }
            e.printStackTrace();
        }
        return downloadResults;
    }

    @Override
    protected void onPostExecute(final String downloadResults) {
        parseEntrances(downloadResults);
    }

    protected void parseEntrances(final String results) {
        try {
            JSONObject json = new JSONObject(results);
            JSONArray entrancesResponse = json.getJSONArray("Entrances");
            // Any non-empty response replaces the NEARBY lists; the else branch below handles an
            // empty array.
            if (entrancesResponse.length() > 0) {
                // Captured before the NEARBY arrays change, so the selection can be compared after
                // the rebuild.
                String prevStation = activity.getSelectedStation();
                ArrayList<String> nearbyStationList = new ArrayList<String>();
                for (int i = 0; i < entrancesResponse.length(); i++) {
                    // The cap is tested at the top of an iteration, so the radius shrinks only
                    // when another entrance remains after the fifth distinct station. Five
                    // stations that end exactly at the last entrance leave the radius unchanged.
                    // Examples: 4096 becomes 2048; 1500 becomes 750 and is raised to 1024; 1024
                    // stays 1024.
                    if (nearbyStationList.size() == 5)
                    {
                        // enough stations found: halve the search radius, but not below 1024 meters
                        if (activity.searchRadius > 1024) {
                            activity.searchRadius = activity.searchRadius / 2;
                        }
                        if (activity.searchRadius < 1024) {
                            activity.searchRadius = 1024;
                        }
                        if (activity.debugMode) {
                            Toast.makeText(activity.getApplicationContext(), "Default radius reduced to ".concat(String.valueOf(activity.searchRadius)).concat(" meters."), Toast.LENGTH_SHORT).show();
                        }
                        break;
                    }
                    JSONObject entrance = entrancesResponse.getJSONObject(i);
                    String stationCode = entrance.getString("StationCode1");
                    // Several entrances of one station add it only once. A code whose linked code
                    // from linkedStationCodes is already listed is also skipped, so a station with
                    // two codes appears once. The response order decides which stations make up
                    // the five.
                    if (!nearbyStationList.contains(stationCode) && !nearbyStationList.contains(MainActivity.linkedStationCodes.get(stationCode))) {
                        nearbyStationList.add(stationCode);
                    }
                }

                // The zero-length array only tells toArray the element type; toArray allocates a
                // new array of the list's size.
                activity.stationNameLists[MainActivity.NEARBY] = new String[0];
                activity.stationNameLists[MainActivity.NEARBY] = nearbyStationList.toArray(activity.stationNameLists[MainActivity.NEARBY]);

                // replace each station code with its station name
                for (int i = 0; i < activity.stationNameLists[MainActivity.NEARBY].length; i++) {
                    boolean found = false;
                    String thisStation = activity.stationNameLists[MainActivity.NEARBY][i];

                    // Scans each line's code array in order and takes the name at the same indexes
                    // in lineStationNames. The first match wins, and a code found on no line stays
                    // as the code itself.
                    for (int j = 0; j < activity.lineStationCodes.length; j++) {
                        for (int k = 0; k < activity.lineStationCodes[j].length; k++) {
                            if (activity.lineStationCodes[j][k].equals(thisStation)) {
                                activity.stationNameLists[MainActivity.NEARBY][i] = activity.lineStationNames[j][k];
                                found = true;
                                break;
                            }
                        }
                        if (found) {
                            break;
                        }
                    }
                }

                // Built from the same list as the names, so index i refers to the same station in
                // both arrays.
                activity.stationCodeLists[MainActivity.NEARBY] = new String[0];
                activity.stationCodeLists[MainActivity.NEARBY] = nearbyStationList.toArray(activity.stationCodeLists[MainActivity.NEARBY]);

                //re-init the nearby station spinner, or keep the previous selection if it is unchanged
                if (activity.isNearbySelected()) {
                    // Reading the selection again after the arrays were replaced shows whether the
                    // same station is still chosen.
                    String newStation = activity.getSelectedStation();
                    // Only a non-null, non-empty, unchanged station keeps its current spinner
                    // position; any other case rebuilds the spinner below.
                    if (prevStation != null && newStation != null && prevStation.equals(newStation) && !newStation.equals("")) {
                        activity.restoreStationSelection();
                    } else {
                        // The NEARBY line becomes the active one, and the active fields refer to
                        // the same arrays rather than copies.
                        activity.activeLineCode = activity.lineCodes[MainActivity.NEARBY];
                        activity.activeLineName = activity.lineNames[MainActivity.NEARBY];
                        activity.activeStationCodes = activity.stationCodeLists[MainActivity.NEARBY];
                        activity.activeStationNames = activity.stationNameLists[MainActivity.NEARBY];

                        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(activity.getApplicationContext(), R.layout.simple_spinner_item, activity.activeStationNames);
                        activity.stationSpinner.setAdapter(arrayAdapter);

                        if (activity.activeStationNames.length > 0) {
                            activity.stationSpinner.setSelection(0);
                        } else {
                            activity.clearPredictions();
                            activity.resetStation();
                        }
                    }
                }

                // When autoFetchPredictions is set, predictions are fetched after every non-empty
                // response, whether or not the nearby list is shown.
                if (activity.autoFetchPredictions) {
                    activity.fetchPredictions();
                }
            } else if (entrancesResponse.length() == 0) {
                // Only exactly 32768 counts as the limit. The growth branch clamps to that value,
                // so repeated empty responses reach it; for example, 1024 reaches 32768 after five
                // doublings.
                if (activity.searchRadius == 32768) {
                    if (activity.debugMode) {
                        Toast.makeText(activity.getApplicationContext(), "Location maxed out", Toast.LENGTH_SHORT).show();
                    }
                    if (activity.isNearbySelected()) {
                        Toast.makeText(activity.getApplicationContext(), R.string.too_far, Toast.LENGTH_SHORT).show();
                        activity.clearPredictions();
                        activity.showStatus(activity.getString(R.string.none_nearby));
                        activity.hideIndicator(activity.nearbyIndicator);
                    }
                } else {
                    // nothing found: double the search radius, up to 32768 meters
                    if (activity.searchRadius < 32768) {
                        // Example: 8192 doubles to 16384, while 20000 doubles to 40000 and is
                        // clamped to 32768, so the next empty response takes the limit branch.
                        activity.searchRadius = activity.searchRadius * 2;
                    }
                    if (activity.searchRadius > 32768) {
                        activity.searchRadius = 32768;
                    }
                    if (activity.debugMode) {
                        Toast.makeText(activity.getApplicationContext(), "Default radius increased to ".concat(String.valueOf(activity.searchRadius)).concat(" meters."), Toast.LENGTH_SHORT).show();
                    }
                    // Another request is made only while location is enabled; otherwise the
                    // enlarged radius is kept for the next request.
                    if (activity.locationEnabled) {
                        activity.requestNearbyStations();
                    } else {
                        if (activity.isNearbySelected()) {
                            activity.showStatus(activity.getString(R.string.please_enable_location));
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while parsing or updating views is reported as nearby_failed, including
            // the empty result of a failed download.
            activity.showStatus(activity.getString(R.string.nearby_failed));
        }
    }
}
