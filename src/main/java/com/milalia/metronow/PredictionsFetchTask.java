/*
 * Downloads each given prediction URL in turn on a background thread and hands the collected
 * bodies, in URL order, to the activity's handlePredictions on the UI thread. onPostExecute always
 * clears fetchingPredictions and calls onPredictionsFinished, even after an error.
 */
package com.milalia.metronow;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

class PredictionsFetchTask extends AsyncTask<String, Integer, ArrayList> {
    final MainActivity activity;

    PredictionsFetchTask(final MainActivity act) {
        activity = act;
    }

    @Override
    protected ArrayList doInBackground(String... urls) {
        activity.onFetchStarted();
        ArrayList<String> allResults = new ArrayList<String>();

        try {
            // One failure stops the remaining URLs, but the bodies already read are still
            // returned, so the list may be shorter than urls or empty.
            for (int i = 0; i < urls.length; i++) {
                StringBuilder buffer = new StringBuilder();
                URL api_url = new URL(urls[i]);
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
                allResults.add(buffer.toString());
            }
        } catch (Exception e) {
            activity.showStatus(activity.getString(R.string.predictions_failed));
            e.printStackTrace();
        }
        return allResults;
    }

    @Override
    protected void onPostExecute(ArrayList api_results) {
        try {
            activity.handlePredictions(api_results);
        } catch (Exception e) {
            activity.showStatus(activity.getString(R.string.predictions_failed));
            e.printStackTrace();
        }
        // Runs after both success and a caught failure in handlePredictions, so the flag is
        // cleared either way.
        activity.fetchingPredictions = false;
        activity.onPredictionsFinished();
    }
}
