/*
 * Runs the main screen, which builds every line's station lists once at class load and lets the
 * user pick a line and a station through two spinners. A line pick goes through onItemSelected to
 * restoreStationSelection, which points the active fields at that line's lists and posts an
 * UpdateUiRunnable. onDataLoaded then restores the station saved for that line, and the resulting
 * station pick starts fetchPredictions and displayIncidents. Every prediction, incident and
 * entrance request is a runnable posted on the main-looper handler, delayed by getFetchDelay so
 * calls start spaced apart, and apiKey alternates the two keys for each URL built. While the
 * activity is resumed and the location switch is on, each location fix triggers a nearby-entrance
 * request.
 */
package com.milalia.metronow;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The main screen: line and station pickers, the station's train predictions, service alerts,
 * fares and the stations nearby.
 */
public class MainActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener,
        SwipeRefreshLayout.OnRefreshListener, LocationListener {
    /**
     * ACTION_ALERTS and ACTION_FARES choose the dialog in handleAction. NEARBY is the line spinner
     * position of "Nearby" and also its slot in stationCodeLists and stationNameLists.
     */
    static final int ACTION_ALERTS = 0, ACTION_FARES = 1, NEARBY = 7;
    /**
     * defaultApiBase is used when pref_api_base is unset, and apiKey hands out the two keys in
     * turn.
     */
    static final String appName = "MetroNow", defaultApiBase = "https://api.wmata.com",
            apiKeyPrimary = "YOUR_PRIMARY_API_KEY", apiKeySecondary = "YOUR_SECONDARY_API_KEY";
    /** Time between the starts of two API calls, so the key's calls-per-second limit holds. */
    static final long fetchSpacingMs = 100;

    /** Spinner order; the fare dialog's destination keys fix the first seven. */
    static final String[] lineCodes = {"GR", "BL", "SV", "RD", "OR", "YL", "ALL", "NEARBY"},
            lineNames = {"Green", "Blue", "Silver", "Red", "Orange", "Yellow", "All", "Nearby"};
    /**
     * Each row lists one line's station codes in the order of the first six lineCodes entries; the
     * final null row is replaced in the static block by the "All" list.
     */
    static final String[][] lineStationCodes = {
            {"F11", "F10", "F09", "F08", "F07", "F06", "F05", "F04", "F03", "F02", "F01", "E01",
                    "E02", "E03", "E04", "E05", "E06", "E07", "E08", "E09", "E10"},
            {"J03", "J02", "C13", "C12", "C10", "C09", "C08", "C07", "C06", "C05", "C04", "C03",
                    "C02", "C01", "D01", "D02", "D03", "D04", "D05", "D06", "D07", "D08", "G01",
                    "G02", "G03", "G04", "G05"},
            {"N06", "N04", "N03", "N02", "N01", "K05", "K04", "K03", "K02", "K01", "C05", "C04",
                    "C03", "C02", "C01", "D01", "D02", "D03", "D04", "D05", "D06", "D07", "D08",
                    "G01", "G02", "G03", "G04", "G05"},
            {"A15", "A14", "A13", "A12", "A11", "A10", "A09", "A08", "A07", "A06", "A05", "A04",
                    "A03", "A02", "A01", "B01", "B02", "B03", "B35", "B04", "B05", "B06", "B07",
                    "B08", "B09", "B10", "B11"},
            {"K08", "K07", "K06", "K05", "K04", "K03", "K02", "K01", "C05", "C04", "C03", "C02",
                    "C01", "D01", "D02", "D03", "D04", "D05", "D06", "D07", "D08", "D09", "D10",
                    "D11", "D12", "D13"},
            {"C15", "C14", "C13", "C12", "C10", "C09", "C08", "C07", "F03", "F02", "F01", "E01"},
            null};
    /**
     * Filled in the static block, parallel to lineStationCodes, with the name StationLookup gives
     * for each code.
     */
    static final String[][] lineStationNames = new String[lineStationCodes.length][];
    /** Indexed by line spinner position; slot 7 holds the nearby stations. */
    static final String[][] stationCodeLists = new String[lineCodes.length][],
            stationNameLists = new String[lineCodes.length][];
    /** The transfer stations' two codes, each pointing at the other. */
    static final HashMap<String, String> linkedStationCodes = new HashMap<>();

    static {
        // "All" holds each station once, by name, under the first code met.
        TreeMap<String, String> allStations = new TreeMap<>();
        // Stops one short of the end so the null "All" row is skipped while it is being built.
        for (int i = 0; i < lineStationCodes.length - 1; i++)
            for (String code : lineStationCodes[i]) {
                // Two codes that translate to the same name count as one station here, kept under
                // the code from the earlier row.
                String name = StationLookup.translateStation(code);
                if (!allStations.containsKey(name))
                    allStations.put(name, code);
            }
        // The TreeMap is keyed by name, so the "All" codes come out in alphabetical order of
        // station name.
        lineStationCodes[lineStationCodes.length - 1] = allStations.values().toArray(new String[0]);
        // Covers all seven rows, the new "All" row included; slot NEARBY of the two list arrays is
        // left null here and set in onCreate.
        for (int i = 0; i < lineStationCodes.length; i++) {
            lineStationNames[i] = new String[lineStationCodes[i].length];
            for (int j = 0; j < lineStationCodes[i].length; j++)
                lineStationNames[i][j] = StationLookup.translateStation(lineStationCodes[i][j]);
            // Stores the same array, not a copy, so the line rows and these lists are one object.
            stationCodeLists[i] = lineStationCodes[i];
            stationNameLists[i] = lineStationNames[i];
        }
        // Read two at a time, and each pair is entered both ways, so for example A01 maps to C01
        // and C01 maps to A01.
        String[] pairs = {"A01", "C01", "B01", "F01", "B06", "E06", "D03", "F03"};
        for (int i = 0; i < pairs.length; i += 2) {
            linkedStationCodes.put(pairs[i], pairs[i + 1]);
            linkedStationCodes.put(pairs[i + 1], pairs[i]);
        }
    }

    /** Read and write timeout of every API call, in milliseconds. */
    static int connectionTimeout = 15000;

    /**
     * selectedStation holds a station code from activeStationCodes, and is null before any pick
     * and after resetStation.
     */
    String activeLineCode, activeLineName, selectedStation, apiBase;
    String[] activeStationCodes, activeStationNames;
    /**
     * Read only through getAlerts, which turns null into an empty list.
     */
    ArrayList<ServiceAlert> incidents;
    /**
     * animationEndTime is on the animation clock; displayMessage holds back new messages until it
     * has passed.
     */
    long incidentsUpdatedAt, animationEndTime;
    /** Meters around the location searched for station entrances. */
    int searchRadius = 1024;
    /**
     * autoFetchPredictions is true only between onResume and onPause; fetchingPredictions is set
     * by fetchPredictions and read by needsRefresh.
     */
    boolean autoFetchPredictions, debugMode, fetchingPredictions, locationEnabled;
    Spinner lineSpinner, stationSpinner;
    ListView listView;
    SwipeRefreshLayout swipeRefreshLayout;
    TextView header, messageView;
    View contentLayout, alertsIndicator, nearbyIndicator;
    /**
     * Bound to the main looper, so every posted fetch and message runnable runs on the UI thread
     * whatever thread posts it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ConnectivityReceiver connectivityReceiver;
    private LocationManager locationManager;
    private Location location;
    /**
     * Both are uptime milliseconds and are touched only inside the synchronized methods below.
     */
    private long lastFetchStarted, nextFetchSlot;
    /**
     * Flipped on every apiKey call by useSecondaryApiKey.
     */
    private boolean useSecondaryKey;

    /**
     * Read anew on each call; the activity's apiBase field copies it only in onCreate.
     */
    static String apiBase(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("pref_api_base", defaultApiBase);
    }

    /** pref_refresh_timeout is in seconds; a value that is not a number gives 15 seconds. */
    static int readConnectionTimeout(Context context) {
        try {
            // A missing preference reads as "15", giving 15000; "20" gives 20000.
            return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("pref_refresh_timeout", "15")) * 1000;
        } catch (NumberFormatException e) {
            return 15000;
        }
    }

    /** The station entrances within radius meters of the fix. */
    static String entrancesUrl(String apiBase, Location fix, int radius, String apiKey) {
        // Latitude and longitude go in as Java's decimal text of the doubles.
        return apiBase + "/Rail.svc/json/jStationEntrances?Lat=" + fix.getLatitude() + "&Lon=" + fix.getLongitude()
                + "&Radius=" + radius + "&api_key=" + apiKey;
    }

    /** Listens to every enabled location provider. */
    static void requestLocationUpdates(LocationManager manager, LocationListener listener) {
        // Only providers enabled at this moment are registered, each for updates at most every 30
        // seconds or 50 meters; a provider enabled later is not added until this runs again.
        for (String provider : manager.getProviders(true)) {
            manager.requestLocationUpdates(provider, 30000, 50, listener);
        }
    }

    static SpinnerAdapter createLineAdapter(Context context) {
        // Arrays.copyOf with length NEARBY keeps the first seven names, Green through All, and
        // drops Nearby.
        return new ArrayAdapter<>(context, R.layout.simple_spinner_item, Arrays.copyOf(lineNames, NEARBY));
    }

    static SpinnerAdapter createStationAdapter(Context context, int line) {
        // For NEARBY this is whatever list is in that slot, starting as the empty array set in
        // onCreate.
        return new ArrayAdapter<>(context, R.layout.simple_spinner_item, stationNameLists[line]);
    }

    static String getStationCode(int line, int position) {
        // Throws ArrayIndexOutOfBoundsException when line or position is out of range.
        return stationCodeLists[line][position];
    }

    static boolean isSameStation(String stationCode, String otherCode) {
        // Holds only when otherCode is the stored partner: ("A01", "C01") gives true, ("A01",
        // "A01") gives false, and a code with no partner gives false because equals(null) is
        // false.
        return otherCode.equals(linkedStationCodes.get(stationCode));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Decides whether the entrances menu item is shown.
        debugMode = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        // Cached here, so a changed API base reaches this field only when the activity is created
        // again.
        apiBase = apiBase(this);
        // Nearby starts with no stations, so choosing it before any are found leads onDataLoaded
        // to clear the predictions.
        stationCodeLists[NEARBY] = stationNameLists[NEARBY] = new String[0];
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        connectivityReceiver = new ConnectivityReceiver(this);

        lineSpinner = (Spinner) findViewById(R.id.line_spinner);
        stationSpinner = (Spinner) findViewById(R.id.station_spinner);
        listView = (ListView) findViewById(R.id.predictions_list);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        header = (TextView) findViewById(R.id.header);
        messageView = (TextView) findViewById(R.id.message_view);
        contentLayout = findViewById(R.id.content_layout);
        alertsIndicator = findViewById(R.id.alerts_indicator);
        nearbyIndicator = findViewById(R.id.nearby_indicator);

        // This line spinner gets all eight names, Nearby included, unlike createLineAdapter.
        lineSpinner.setAdapter(new ArrayAdapter<>(this, R.layout.simple_spinner_item, lineNames));
        lineSpinner.setOnItemSelectedListener(this);
        // Both spinners share onItemSelected, which tells them apart by parent.
        stationSpinner.setOnItemSelectedListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);
        listView.setOnScrollListener(new ScrollRefreshListener(this));
        findViewById(R.id.update_button).setOnClickListener(new UpdateClickListener(this));
        findViewById(R.id.alerts_button).setOnClickListener(new ActionClickListener(this, ACTION_ALERTS, 1));
        findViewById(R.id.fares_button).setOnClickListener(new ActionClickListener(this, ACTION_FARES, 2));

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        locationEnabled = settings.getBoolean("pref_location_switch", false);
        // Reads false when the key is unset, so on first launch the saved line, or 0 for Green, is
        // selected.
        if (settings.getBoolean("pref_smartstart", false)) {
            lineSpinner.setSelection(NEARBY);
        } else {
            lineSpinner.setSelection(getSharedPreferences(appName, MODE_PRIVATE).getInt("pref_selected_line", 0));
        }
        if (!settings.contains("pref_smartstart")) {
            // Asked once: the answer is false until the dialog's button turns it on.
            settings.edit().putBoolean("pref_smartstart", false).commit();
            new AlertDialog.Builder(this).setMessage(R.string.smartstart_message).setTitle(R.string.smartstart_title)
                    .setPositiveButton(R.string.turn_on, new SmartStartDialogListener(this)).create().show();
        }
        // Incidents are requested at creation whether or not a station is picked.
        fetchIncidents();
    }

    @Override
    protected void onResume() {
        super.onResume();
        autoFetchPredictions = true;
        // Read on each resume, so a timeout changed in settings applies on return; the field is
        // static and shared by every fetch.
        connectionTimeout = readConnectionTimeout(this);
        locationEnabled = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("pref_location_switch", false);
        // Updates are registered only while resumed and only when the switch is on; onPause
        // removes them.
        if (locationEnabled) {
            requestLocationUpdates(locationManager, this);
        }
        // Registered here and unregistered in onPause; the two must stay paired, because
        // unregistering a receiver that is not registered throws.
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onPause() {
        autoFetchPredictions = false;
        unregisterReceiver(connectivityReceiver);
        locationManager.removeUpdates(this);
        // The nearby indicator stays hidden after resuming until the next fix calls
        // onLocationChanged.
        hideIndicator(nearbyIndicator);
        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        // The entrances screen is reachable only in debuggable builds.
        menu.findItem(R.id.action_nearby_entrances).setVisible(debugMode);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
            return true;
        } else if (item.getItemId() == R.id.action_nearby_entrances) {
            startActivity(new Intent(this, NearbyStationsActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Writes go to the private preferences file named appName, not to the default preferences
        // the settings screen uses.
        SharedPreferences.Editor editor = getSharedPreferences(appName, MODE_PRIVATE).edit();
        if (parent == lineSpinner) {
            // The fare dialog restores this line, and it cannot show Nearby.
            if (position != NEARBY) {
                editor.putInt("pref_selected_line", position).commit();
            } else if (!locationEnabled) {
                new AlertDialog.Builder(this).setMessage(R.string.location_switch_message).setTitle(R.string.location_switch_title)
                        .setPositiveButton(R.string.turn_on, new LocationSwitchDialogListener(this, getApplicationContext())).create().show();
            } else {
                requestNearbyStations();
            }
            // Runs for every line pick, Nearby included, so the station spinner always follows the
            // line spinner.
            restoreStationSelection();
        } else {
            // position indexes the lists restoreStationSelection set for the current line.
            selectedStation = activeStationCodes[position];
            // Saved per line under keys such as "pref_selected_station_RD", which onDataLoaded
            // reads back.
            editor.putInt("pref_selected_station_" + activeLineCode, position).commit();
            fetchPredictions();
            // Shown after the fetch is queued, so the message bar names the alerts for the newly
            // active line.
            displayIncidents();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /** Points the active fields at the selected line's lists and rebuilds the station spinner. */
    void restoreStationSelection() {
        // The line spinner position picks all four active fields from the same index.
        int line = lineSpinner.getSelectedItemPosition();
        activeLineCode = lineCodes[line];
        activeLineName = lineNames[line];
        activeStationCodes = stationCodeLists[line];
        activeStationNames = stationNameLists[line];
        // On the UI thread, runOnUiThread runs the runnable at once instead of queuing it.
        runOnUiThread(new UpdateUiRunnable(this));
    }

    /** Selects the station last picked on the active line. */
    void onDataLoaded() {
        // An empty list, as for Nearby with no stations found, leaves nothing to select, so the
        // old predictions and station are dropped and fetchPredictions will return early.
        if (activeStationNames.length == 0) {
            clearPredictions();
            resetStation();
            return;
        }
        int saved = getSharedPreferences(appName, MODE_PRIVATE).getInt("pref_selected_station_" + activeLineCode, 0);
        // A saved position beyond the current list falls back to the first station; for example a
        // saved 5 with three stations selects 0.
        stationSpinner.setSelection(saved < activeStationNames.length ? saved : 0);
    }

    void showHeader(TextView view) {
        view.setText(activeLineName);
    }

    /** The selected station's name in the current lists, or "" when none is selected. */
    String getSelectedStation() {
        // Goes by the spinners' current positions, not the active fields.
        String[] names = stationNameLists[lineSpinner.getSelectedItemPosition()];
        int position = stationSpinner.getSelectedItemPosition();
        // A spinner with no selection returns -1, which yields "".
        return position >= 0 && position < names.length ? names[position] : "";
    }

    boolean isNearbySelected() {
        return lineSpinner.getSelectedItemPosition() == NEARBY;
    }

    /**
     * Returns a station code, not a name, and "" when none is picked.
     */
    String getStartStation() {
        return selectedStation == null ? "" : selectedStation;
    }

    String getStartStationName() {
        return StationLookup.translateStation(getStartStation());
    }

    @Override
    public void onRefresh() {
        refresh();
    }

    void onUpdateClick() {
        refresh();
    }

    /**
     * Each of the up to three requests takes its own delay slot, so they start at least
     * fetchSpacingMs apart.
     */
    void refresh() {
        fetchPredictions();
        fetchIncidents();
        if (isNearbySelected()) {
            requestNearbyStations();
        }
    }

    /** True when no prediction is shown and none is being fetched. */
    boolean needsRefresh() {
        // The adapter is null after clearPredictions and empty when a response had no trains.
        return (listView.getAdapter() == null || listView.getAdapter().isEmpty()) && !fetchingPredictions;
    }

    void fetchPredictions() {
        // With no station there is nothing to fetch, so only the refresh spinner is stopped.
        if (selectedStation == null) {
            swipeRefreshLayout.setRefreshing(false);
            return;
        }
        // Set before the runnable is queued, so needsRefresh reports false while the fetch waits
        // for its slot.
        fetchingPredictions = true;
        // Posted, so the spinner shows even before the layout's first pass.
        swipeRefreshLayout.post(new RefreshingRunnable(this, true));
        handler.postDelayed(new DataRefreshRunnable(this), getFetchDelay());
    }

    void fetchIncidents() {
        // The key is chosen when the URL is built, so each queued request takes the next key in
        // turn.
        handler.postDelayed(new LineStatusRunnable(this, apiBase + "/Incidents.svc/json/Incidents?api_key=" + apiKey()), getFetchDelay());
    }

    /** Searches entrances within searchRadius of the last location fix, if there is one. */
    void requestNearbyStations() {
        // Without a fix nothing is sent; onLocationChanged calls this again once a fix arrives.
        if (location == null) {
            return;
        }
        handler.postDelayed(new NearbyFetchRunnable(this, entrancesUrl(apiBase, location, searchRadius, apiKey())),
                getFetchDelay());
    }

    /** One URL for the station and one for its linked code, if it has one. */
    String[] getPredictionsRequest(String stationCode) {
        // For example "A01" gives URLs for A01 and C01, while a code with no partner gives one
        // URL.
        String linked = linkedStationCodes.get(stationCode);
        String[] codes = linked == null ? new String[]{stationCode} : new String[]{stationCode, linked};
        String[] urls = new String[codes.length];
        for (int i = 0; i < codes.length; i++) {
            // Each URL calls apiKey, so a station with a linked code sends its two requests with
            // different keys.
            urls[i] = apiBase + "/StationPrediction.svc/json/GetPrediction/" + codes[i] + "?api_key=" + apiKey();
        }
        return urls;
    }

    /** Lists each platform group's wayfinder header, then a row per train. */
    void handlePredictions(ArrayList bodies) throws JSONException {
        // bodies holds one response string per request URL.
        ItemArrayAdapter adapter = new ItemArrayAdapter(this, this, R.layout.simple_spinner_item);
        for (Object body : bodies) {
            // A body that is not a JSON object with a Trains array throws JSONException to the
            // caller, and the list is left unchanged.
            JSONArray trains = new JSONObject((String) body).getJSONArray("Trains");
            ArrayList<TrainPrediction> predictions = new ArrayList<>();
            for (int i = 0; i < trains.length(); i++) {
                predictions.add(new TrainPrediction(trains.getJSONObject(i)));
            }
            // Stable, so each group keeps the feed's order of arrival.
            Collections.sort(predictions, new Comparator<TrainPrediction>() {
                @Override
                public int compare(TrainPrediction one, TrainPrediction other) {
                    return one.group.compareTo(other.group);
                }
            });
            // Starting at null makes the first train always open a group; a header is added each
            // time the group changes.
            String group = null;
            for (TrainPrediction train : predictions) {
                if (!train.group.equals(group)) {
                    group = train.group;
                    RelativeLayout wayfinder = train.createView(this);
                    // A train whose createView returns null adds no header, and its rows follow
                    // the previous ones.
                    if (wayfinder != null) {
                        adapter.add(wayfinder);
                    }
                }
                adapter.add(new PredictionRowView(this, train.getDisplayFields()).getLayout());
            }
        }
        // Replaces the whole list; nothing is carried over from the previous adapter.
        listView.setAdapter(adapter);
    }

    void onPredictionsFinished() {
        swipeRefreshLayout.setRefreshing(false);
    }

    void clearPredictions() {
        listView.setAdapter(null);
    }

    void resetStation() {
        selectedStation = null;
    }

    /** Tells in the message bar the alerts that affect the active line. */
    void displayIncidents() {
        // Matching alerts are joined one per line, for example "Delay on Red and Blue Lines:
        // Trains single tracking at Metro Center."
        StringBuilder message = new StringBuilder();
        for (ServiceAlert alert : getAlerts()) {
            if (alert.affectsLine(activeLineCode)) {
                message.append(message.length() == 0 ? "" : "\n").append(alert.getIncidentType()).append(" on ")
                        .append(alert.getLinesText()).append(": ").append(alert.getDescription());
            }
        }
        // With no matching alert the message bar is not touched, so any earlier message stays.
        if (message.length() > 0) {
            showStatus(message.toString());
        }
    }

    /** A copy of the incidents, never null. */
    ArrayList<ServiceAlert> getAlerts() {
        return incidents == null ? new ArrayList<ServiceAlert>() : new ArrayList<>(incidents);
    }

    /** Locks the orientation and shows the alerts or the fares dialog, which unlocks it. */
    void handleAction(int action, int num) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        // Any action other than ACTION_FARES opens the alerts dialog; the alerts button passes 1
        // and the fares button 2.
        DialogFragment dialog = action == ACTION_FARES ? FareCheckFragment.newInstance(num) : IncidentsDialogFragment.newInstance(num);
        // The tag "dialog" is how the fragment is found again, as the tests do.
        dialog.show(getSupportFragmentManager(), "dialog");
    }

    /** May be called from any thread. */
    void showStatus(String msg) {
        handler.post(new ActivityCallbackRunnable(this, msg));
    }

    void displayMessage(String msg) {
        long now = AnimationUtils.currentAnimationTimeMillis();
        // A message that arrives mid-animation is posted again for the time left; one arriving 100
        // ms into the 300 ms animation waits 200 ms and is then checked again.
        if (animationEndTime > now) {
            handler.postDelayed(new ActivityCallbackRunnable(this, msg), animationEndTime - now);
            return;
        }
        Animation animation;
        if (messageView.getVisibility() != View.VISIBLE) {
            // The bar slides in, then the list's bottom padding keeps it clear of the bar.
            messageView.setText(msg);
            messageView.setVisibility(View.VISIBLE);
            // Starts a full own-height below and ends in place.
            animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
            animation.setAnimationListener(new PaddingAnimationListener(this));
        } else {
            // A bar already showing fades out, and the new text is handed to
            // TextAnimationListener.
            animation = new AlphaAnimation(1, 0);
            animation.setAnimationListener(new TextAnimationListener(this, msg));
        }
        animation.setDuration(300);
        // Must equal the duration above, or the wait in the check at the top would not match the
        // animation.
        animationEndTime = now + 300;
        messageView.startAnimation(animation);
    }

    void showIndicator(View indicator) {
        indicator.setVisibility(View.VISIBLE);
    }

    void hideIndicator(View indicator) {
        // INVISIBLE keeps the indicator's space in the layout, so the views around it do not move.
        indicator.setVisibility(View.INVISIBLE);
    }

    void onLocationSwitchEnabled() {
        // Not written to preferences here; onResume sets this field again from
        // pref_location_switch.
        locationEnabled = true;
        requestLocationUpdates(locationManager, this);
        // Returns at once if there is no fix yet; the stations then come with the first
        // onLocationChanged.
        requestNearbyStations();
    }

    void onSmartStartEnabled() {
        // Changing the selection leads to onItemSelected, which requests the nearby stations.
        lineSpinner.setSelection(NEARBY);
    }

    @Override
    public void onLocationChanged(Location fix) {
        // Stored for requestNearbyStations, and every fix triggers a new search.
        location = fix;
        showIndicator(nearbyIndicator);
        requestNearbyStations();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    /** Called on the fetch's background thread when its call starts. */
    synchronized void onFetchStarted() {
        // Synchronized because it runs on a background thread while getFetchDelay runs on the main
        // thread.
        lastFetchStarted = SystemClock.uptimeMillis();
    }

    /** How long a new call waits so that calls start at least fetchSpacingMs apart. */
    synchronized long getFetchDelay() {
        long now = SystemClock.uptimeMillis();
        // The next slot is the latest of now, the last start plus the spacing, and the previous
        // slot plus the spacing; with now 1000, last start 950 and previous slot 1020 it is 1120,
        // a 120 ms wait.
        nextFetchSlot = Math.max(Math.max(now, lastFetchStarted + fetchSpacingMs), nextFetchSlot + fetchSpacingMs);
        return nextFetchSlot - now;
    }

    /** Alternates the two API keys from call to call. */
    synchronized boolean useSecondaryApiKey() {
        // The first call returns true, so the first URL built uses the secondary key and then the
        // keys take turns.
        useSecondaryKey = !useSecondaryKey;
        return useSecondaryKey;
    }

    private String apiKey() {
        return useSecondaryApiKey() ? apiKeySecondary : apiKeyPrimary;
    }
}
