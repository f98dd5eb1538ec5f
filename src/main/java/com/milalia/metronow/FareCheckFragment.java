/*
 * Shows a dialog of rail fares from the host activity's start station to a destination picked with
 * a line spinner and a station spinner. onCreate copies the start station from MainActivity, and
 * onCreateView wires both spinners to this fragment as their listener. Picking a line swaps the
 * station list and restores the destination saved for that line. Picking a station saves it,
 * clears the fare fields and, when a network is active, posts a delayed fetch for the start and
 * end codes. updateFareDisplay turns the fare fields into text and bolds the fare for the current
 * Eastern time, while onResume and onPause restore and save the spinner choices.
 */
package com.milalia.metronow;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class FareCheckFragment extends DialogFragment implements AdapterView.OnItemSelectedListener {
    /**
     * Fares in dollars. When all three are zero, updateFareDisplay treats the load as failed, and
     * onItemSelected resets them to zero before each fetch.
     */
    double fareOffPeak = 0.00, farePeak = 0.00, fareSeniorDisabled = 0.00;
    /**
     * refreshTimeoutMs is in milliseconds. 15000 matches the "15" second default read from
     * preferences in onResume().
     */
    int rideMinutes = 0, refreshTimeoutMs = 15000, dialogNumber;
    /**
     * Set in onCreate. It supplies the start station, API base, key choice, fetch delay and the
     * preference files used here.
     */
    MainActivity mainActivity;
    private Spinner lineSpinner, stationSpinner;
    private TextView fareCheckText, offPeakFareText, peakFareText, seniorDisabledFareText, railTimeText;
    private Button helpButton;
    private String startStation,
            endStation, startStationName = "";
    /**
     * loadFares builds the request as apiBase + fareUrlPrefix + from + toStationParam + to + one
     * key suffix. Preferences are stored in a file named by appName.
     */
    private final String appName = "MetroNow",
            fareUrlPrefix = "/Rail.svc/json/jSrcStationToDstStationInfo?FromStationCode=",
            toStationParam = "&ToStationCode=",
            apiKeyPrimarySuffix = "&api_key=YOUR_PRIMARY_API_KEY",
            apiKeySecondarySuffix = "&api_key=YOUR_SECONDARY_API_KEY",
            stationInfoPath = "StationToStationInfos", destinationStationKey = "DestinationStation",
            railFareKey = "RailFare", offPeakTimeKey = "OffPeakTime", peakTimeKey = "PeakTime",
            seniorDisabledKey = "SeniorDisabled", railTimeKey = "RailTime",
            selectedLinePrefKey = "pref_selected_line",
            greenDestinationPrefKey = "pref_selected_destination_green",
            blueDestinationPrefKey = "pref_selected_destination_blue",
            silverDestinationPrefKey = "pref_selected_destination_silver",
            redDestinationPrefKey = "pref_selected_destination_red",
            orangeDestinationPrefKey = "pref_selected_destination_orange",
            yellowDestinationPrefKey = "pref_selected_destination_yellow",
            allDestinationPrefKey = "pref_selected_destination_all";
    /**
     * Indexed by line spinner position: position 0 reads and writes the green key, 2 the silver
     * key and 6 the "all" key. A position of 7 or more would throw ArrayIndexOutOfBoundsException.
     */
    private final String[] destinationPrefKeys = {greenDestinationPrefKey, blueDestinationPrefKey, silverDestinationPrefKey, redDestinationPrefKey, orangeDestinationPrefKey, yellowDestinationPrefKey, allDestinationPrefKey};
    /**
     * 24-hour thresholds for isPeakTime. The weekday morning window runs from 4:00 to 9:29, with
     * the half hour taken from peakHalfHourLimit minutes past offPeakMorningEndHour.
     */
    private final int offPeakStartHour = 4, offPeakMorningEndHour = 9, peakHalfHourLimit = 30,
            firstHour = 0, peakStartHour = 15, peakEndHour = 19, reducedHourLimit = 3;
    /**
     * Refreshed on each isNetworkAvailable call; null when the device has no active network.
     */
    private NetworkInfo networkInfo;

    public FareCheckFragment() {
    }

    /**
     * Stores num in the fragment arguments, where onCreate reads it back as dialogNumber.
     */
    static FareCheckFragment newInstance(int num) {
        FareCheckFragment f = new FareCheckFragment();

        // Supply num input as an argument.
        Bundle args = new Bundle();
        args.putInt("num", num);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() is non-null only when the fragment was built through newInstance;
        // otherwise this line throws NullPointerException.
        dialogNumber = getArguments().getInt("num");

        // Dialog without a title bar.
        setStyle(STYLE_NO_TITLE, R.style.DialogTheme);
        // The host must be a MainActivity or the cast throws. The start station is copied once
        // here, so later changes in the activity are not seen by this dialog.
        mainActivity = (MainActivity) getActivity();
        startStation = mainActivity.getStartStation();
        startStationName = mainActivity.getStartStationName();
    }

    private String fareTitle() {
        return "Fares from " + startStationName + " to:";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_fare_check_dialog_fragment, container, false);

        fareCheckText = (TextView) v.findViewById(R.id.fareCheckTextView);
        fareCheckText.setText(fareTitle());

        offPeakFareText = (TextView) v.findViewById(R.id.off_peak_fare_text_view);
        peakFareText = (TextView) v.findViewById(R.id.peak_fare_text_view);
        seniorDisabledFareText = (TextView) v.findViewById(R.id.senior_disabled_fare_text_view);
        railTimeText = (TextView) v.findViewById(R.id.rail_time_text_view);
        lineSpinner = (Spinner) v.findViewById(R.id.line_spinner_faredialog);
        // The line adapter must be set first, because the station adapter below is built from the
        // line spinner's selected position.
        lineSpinner.setAdapter(MainActivity.createLineAdapter(v.getContext()));
        lineSpinner.setOnItemSelectedListener(this);
        stationSpinner = (Spinner) v.findViewById(R.id.station_spinner_faredialog);
        stationSpinner.setAdapter(MainActivity.createStationAdapter(v.getContext(), lineSpinner.getSelectedItemPosition()));
        stationSpinner.setOnItemSelectedListener(this);
        helpButton = (Button) v.findViewById(R.id.fare_help_button);
        helpButton.setOnClickListener(new ButtonClickListener(this));

        return v;
    }

    /**
     * Depends on getView(), so it is valid only after onCreateView has returned.
     */
    private SpinnerAdapter stationAdapter(int line) {
        return MainActivity.createStationAdapter(getView().getContext(), line);
    }

    private void fetchFares() {
        loadFares(startStation, endStation);
    }

    /**
     * Connectivity is queried fresh on each call rather than trusting the cached field.
     */
    private boolean isNetworkAvailable() {
        refreshNetworkInfo();
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    private void refreshNetworkInfo() {
        networkInfo = ((ConnectivityManager) getView().getContext().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    }

    private void showOfflineMessage() {
        Toast.makeText(getView().getContext(), R.string.offline, Toast.LENGTH_LONG).show();
        offPeakFareText.setText("");
        peakFareText.setText("");
        seniorDisabledFareText.setText("");
        railTimeText.setText(getString(R.string.fares_failed));
    }

    /**
     * Checks run in order: same start and end station, then all fares zero (failed load), then
     * formatting. For example, fares of 2.25, 3.6 and 1.1 become "Off-peak: $2.25", "Peak: $3.60"
     * and "Reduced: $1.10" through the US currency format.
     */
    final void updateFareDisplay() {
        if (startStation.equals(endStation) ||
                MainActivity.isSameStation(startStation, endStation)) {
            offPeakFareText.setText("");
            peakFareText.setText("");
            seniorDisabledFareText.setText("");
            railTimeText.setText("Same station selected as start and end.");
            return;
        }
        if (fareOffPeak == 0.00 && farePeak == 0.00 && fareSeniorDisabled == 0.00) {
            offPeakFareText.setText("");
            peakFareText.setText("");
            seniorDisabledFareText.setText("");
            railTimeText.setText(getString(R.string.fares_failed));
            return;
        }
        String strOP, strPK, strSD, strETA;
        NumberFormat fmt = NumberFormat.getCurrencyInstance(Locale.US);
        strOP = fmt.format(fareOffPeak);
        strPK = fmt.format(farePeak);
        strSD = fmt.format(fareSeniorDisabled);
        strOP = "Off-peak: " + strOP;
        strPK = "Peak: " + strPK;
        strSD = "Reduced: " + strSD;
        // translateStation turns the end station code into its name, or into an empty string when
        // the code is not in its table.
        strETA = "Approx. " + Integer.toString(rideMinutes) + " minute ride to " + StationLookup.translateStation(endStation);
        offPeakFareText.setText(strOP);
        peakFareText.setText(strPK);
        seniorDisabledFareText.setText(strSD);
        railTimeText.setText(strETA);
        // Bolds the fare that applies right now and resets the other two, so a bold style left
        // from an earlier call does not linger.
        if (isPeakTime()) {
            peakFareText.setTypeface(Typeface.DEFAULT_BOLD);
            offPeakFareText.setTypeface(Typeface.DEFAULT);
            seniorDisabledFareText.setTypeface(Typeface.DEFAULT);
        } else {
            offPeakFareText.setTypeface(Typeface.DEFAULT_BOLD);
            peakFareText.setTypeface(Typeface.DEFAULT);
            seniorDisabledFareText.setTypeface(Typeface.DEFAULT);
        }
    }

    private void loadFares(String from, String to) {
        String url;

        // Picks the secondary or primary key suffix as MainActivity decides. The request runs
        // after the activity's fetch delay, not at once.
        if (mainActivity.useSecondaryApiKey())
            url = mainActivity.apiBase + fareUrlPrefix + from + toStationParam + to + apiKeySecondarySuffix;
        else
            url = mainActivity.apiBase + fareUrlPrefix + from + toStationParam + to + apiKeyPrimarySuffix;
        // The Handler binds to the looper of the calling thread, which is the UI thread when
        // called from the spinner listener.
        new Handler().postDelayed(new FareFetchRunnable(this, url), mainActivity.getFetchDelay());
    }

    public void showFareHelpDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);

        // Set the message and title.
        builder.setMessage(R.string.fare_help_dialog_message).setTitle(R.string.fare_help_dialog_title);

        // Add a dismiss button.
        builder.setPositiveButton(R.string.got_it, null);

        // Show the alert.
        builder.create().show();
    }

    /**
     * Uses Eastern time. On weekdays, Tuesday 9:15 gives true, 9:30 gives false, 18:59 gives true
     * and 19:00 gives false. On Saturday and Sunday it gives true only from 0:00 through 3:59.
     */
    public boolean isPeakTime() {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("US/Eastern"));
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int mins = calendar.get(Calendar.MINUTE);

        if (dayOfWeek == Calendar.SATURDAY || dayOfWeek == Calendar.SUNDAY)
            return (hour >= firstHour && hour <= reducedHourLimit);
        return ((hour >= offPeakStartHour && (hour < offPeakMorningEndHour
                || hour == offPeakMorningEndHour && mins < peakHalfHourLimit))
                || (hour >= peakStartHour && hour < peakEndHour));
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos,
                               long id) {
        // Both spinners share this listener, so the view id tells which one changed.
        switch (parent.getId()) {
            case R.id.line_spinner_faredialog:
                // Rebuilds the station list for the new line. A saved position for that line is
                // applied only if one exists; otherwise the new adapter's default selection stays.
                stationSpinner.setAdapter(stationAdapter(lineSpinner.getSelectedItemPosition()));
                SharedPreferences prefs = mainActivity.getSharedPreferences(appName, Context.MODE_PRIVATE);
                String stationPref = destinationPrefKeys[lineSpinner.getSelectedItemPosition()];

                if (prefs.contains(stationPref)) {
                    int savedPos = prefs.getInt(stationPref, 0);
                    stationSpinner.setSelection(savedPos);
                }
                break;
            case R.id.station_spinner_faredialog:

                // Maps the line position and station position to a station code through
                // MainActivity.
                endStation = MainActivity.getStationCode(lineSpinner.getSelectedItemPosition(), stationSpinner.getSelectedItemPosition());

                if (startStation.equals(endStation) ||
                        MainActivity.isSameStation(startStation, endStation)) {
                    offPeakFareText.setText("");
                    peakFareText.setText("");
                    seniorDisabledFareText.setText("");
                    railTimeText.setText("Same station selected as start and end.");
                    return;
                }
                offPeakFareText.setText("");
                peakFareText.setText("");
                seniorDisabledFareText.setText("");
                railTimeText.setText("Loading...");
                // Zeroing the fares means updateFareDisplay reports failure unless a fetch later
                // fills them.
                farePeak = fareOffPeak = fareSeniorDisabled = 0.0;

                SharedPreferences.Editor editor = mainActivity.getSharedPreferences(appName, Context.MODE_PRIVATE).edit();
                // Stores the destination under the current line's key so the line branch and
                // onPause restore it; commit() writes synchronously.
                editor.putInt(destinationPrefKeys[lineSpinner.getSelectedItemPosition()], pos);
                editor.commit();

                // When offline, no request is posted and the failure text replaces "Loading...".
                if (isNetworkAvailable()) {
                    fetchFares();
                } else showOfflineMessage();
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Do nothing.
    }

    @Override
    public void onResume() {
        super.onResume();
        SharedPreferences prefs = mainActivity.getSharedPreferences(appName, Context.MODE_PRIVATE);
        // The timeout comes from the default preferences as a string of seconds, while the line
        // comes from the appName file. For example, "20" gives 20000 ms, and a non-numeric value
        // falls back to 15000.
        String refreshString = PreferenceManager.getDefaultSharedPreferences(mainActivity).getString("pref_refresh_timeout", "15");
        int line = prefs.getInt(selectedLinePrefKey, 0);

        try {
            refreshTimeoutMs = Integer.parseInt(refreshString) * 1000;
        } catch (Exception e) {
            e.printStackTrace();
            refreshTimeoutMs = 15000;
        }
        // Restoring the line fires onItemSelected for the line spinner, which swaps in that line's
        // stations.
        lineSpinner.setSelection(line);
    }

    @Override
    public void onPause() {
        SharedPreferences.Editor editor = mainActivity.getSharedPreferences(appName, Context.MODE_PRIVATE).edit();
        // Saves the current station position under the current line's key, matching what
        // onItemSelected stores on each pick.
        editor.putInt(destinationPrefKeys[lineSpinner.getSelectedItemPosition()], stationSpinner.getSelectedItemPosition());
        editor.commit();
        // Clears any orientation lock on the activity before the dialog leaves the foreground.
        mainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        super.onPause();
    }
}
