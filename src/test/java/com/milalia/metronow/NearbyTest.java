/*
 * Tests the Nearby choice of MainActivity. Each test starts the WmataStandIn server with Smart
 * Start off and location allowed, selects Nearby and feeds a GPS position through Robolectric's
 * LocationManager shadow. The app's entrance lookup then fills the nearby list, which the tests
 * read from index 7 of stationNameLists and stationCodeLists, and adjusts searchRadius. Other
 * tests cover a stopped server, the location prompt and the Smart Start prompt, and feed is shared
 * with NearbyStationsTest.
 */
package com.milalia.metronow;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import wmata.WmataStandIn;

@RunWith(RobolectricTestRunner.class)
public class NearbyTest {
    private WmataStandIn server;

    @Before
    public void setUp() throws Exception {
        server = Screen.serve(null);
        Screen.prefs().edit().putBoolean("pref_smartstart", false).putBoolean("pref_location_switch", true).commit();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The position carries only latitude and longitude. The two settle calls double the wait to 24
     * rounds of 400 ms looper idling plus a 40 ms sleep, for all the work the position sets off.
     */
    static void feed(double latitude, double longitude) throws Exception {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        Screen.settle();
        Screen.settle();
    }

    private static MainActivity nearbyAt(double latitude, double longitude) throws Exception {
        MainActivity activity = PredictionsTest.start();
        activity.lineSpinner.setSelection(MainActivity.NEARBY);
        Screen.settle();
        feed(latitude, longitude);
        return activity;
    }

    private static void assertMessage(MainActivity activity, int id) {
        assertEquals(activity.getString(id), activity.messageView.getText().toString());
    }

    @Test
    public void fixNearMetroCenterListsNearbyStationsAndTheFirstOnesTrains() throws Exception {
        // This position is near Metro Center, which must come first with code A01 and be the
        // selected station, among five listed.
        MainActivity activity = nearbyAt(38.8985, -77.0279);
        assertEquals(5, activity.stationNameLists[7].length);
        assertEquals("Metro Center", activity.stationNameLists[7][0]);
        assertEquals("A01", activity.stationCodeLists[7][0]);
        assertEquals("Gallery Place-Chinatown", activity.stationNameLists[7][1]);
        assertEquals("Metro Center", activity.stationSpinner.getSelectedItem());
        assertEquals("Nearby", activity.header.getText().toString());
        assertEquals(View.VISIBLE, activity.nearbyIndicator.getVisibility());
        // The list must already hold the first station's trains, such as a "To Glenmont" heading.
        assertTrue(Screen.texts(activity.listView.getAdapter()).contains("To Glenmont\n"));
    }

    @Test
    public void fixFarFromEveryStationEndsTooFarAtTheLargestRadius() throws Exception {
        // This position is far from every station, so each lookup finds none; the radius is
        // expected to stop at 32768, with the too_far toast, the indicator hidden and the
        // none_nearby message.
        MainActivity activity = nearbyAt(40.75, -73.99);
        Screen.settle();
        assertEquals(32768, activity.searchRadius);
        assertEquals(activity.getString(R.string.too_far), ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, activity.nearbyIndicator.getVisibility());
        assertMessage(activity, R.string.none_nearby);
    }

    /**
     * Builds an entrances reply with only StationCode1 per entry, in the given order. The comma
     * test relies on the opening text being 14 characters: before the first entry the length is
     * 14, so no comma; after it the length is over 15, so each later entry gets one. No codes give
     * {"Entrances":[]}.
     */
    private static String entrances(String... codes) {
        StringBuilder json = new StringBuilder("{\"Entrances\":[");
        for (String code : codes) {
            json.append(json.length() > 15 ? "," : "").append("{\"StationCode1\":\"").append(code).append("\"}");
        }
        return json.append("]}").toString();
    }

    @Test
    public void radiusHalvesPastFiveStationsNotBelow1024AndDoublesWhenNone() throws Exception {
        MainActivity activity = nearbyAt(38.8985, -77.0279);
        // parseEntrances is called directly with crafted replies and a preset searchRadius, so
        // each radius rule is checked on its own.
        NearbyEntrancesTask task = new NearbyEntrancesTask(activity);
        activity.searchRadius = 4096;
        // Seven codes at 4096 halve the radius to 2048 and keep five codes; the expected list
        // leaves out C01 and F02.
        task.parseEntrances(entrances("A01", "C01", "B01", "A02", "C02", "D01", "F02"));
        assertEquals(2048, activity.searchRadius);
        assertArrayEquals(new String[]{"A01", "B01", "A02", "C02", "D01"}, activity.stationCodeLists[7]);
        activity.searchRadius = 1536;
        // Six codes at 1536 would halve to 768, but the radius is expected to stop at 1024.
        task.parseEntrances(entrances("A01", "B01", "A02", "C02", "D01", "F02"));
        assertEquals(1024, activity.searchRadius);
        activity.searchRadius = 4096;
        // Exactly five codes leave the radius at 4096.
        task.parseEntrances(entrances("A01", "B01", "A02", "C02", "D01"));
        assertEquals(4096, activity.searchRadius);

        activity.searchRadius = 20000;
        activity.locationEnabled = false;
        // No entrances at 20000 would double to 40000, but the radius is expected to stop at
        // 32768; with locationEnabled false the message asks to enable location.
        task.parseEntrances(entrances());
        Screen.settle();
        assertEquals(32768, activity.searchRadius);
        assertMessage(activity, R.string.please_enable_location);
    }

    @Test
    public void serverDownShowsNearbyFailed() throws Exception {
        // Stopping the server first makes the entrance lookup fail.
        server.stop();
        MainActivity activity = nearbyAt(38.8985, -77.0279);
        assertMessage(activity, R.string.nearby_failed);
    }

    private static AlertDialog dialog(String title) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(title, ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        return dialog;
    }

    @Test
    public void nearbyAsksToTurnLocationOnThenFills() throws Exception {
        // With location not allowed, the nearby list must stay empty until the prompt is accepted.
        Screen.prefs().edit().putBoolean("pref_location_switch", false).commit();
        MainActivity activity = nearbyAt(38.8985, -77.0279);
        assertEquals(0, activity.stationNameLists[7].length);
        dialog("Use your location?").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screen.settle();
        assertTrue(Screen.prefs().getBoolean("pref_location_switch", false));
        // A new position after accepting must fill the list and select Metro Center.
        feed(38.8985, -77.0279);
        assertEquals("Metro Center", activity.stationSpinner.getSelectedItem());
    }

    @Test
    public void smartStartIsAskedAtFirstLaunchThenOpensOnNearby() throws Exception {
        // Removing the key makes this a first launch, which must ask about Smart Start before
        // switching to Nearby.
        Screen.prefs().edit().remove("pref_smartstart").commit();
        MainActivity activity = PredictionsTest.start();
        assertFalse(activity.isNearbySelected());
        dialog("Smart Start").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screen.settle();
        assertTrue(Screen.prefs().getBoolean("pref_smartstart", false));
        assertTrue(activity.isNearbySelected());

        // A second start with the choice saved must open on Nearby without showing another dialog,
        // so the count of shown dialogs stays the same.
        int dialogs = ShadowDialog.getShownDialogs().size();
        assertTrue(PredictionsTest.start().isNearbySelected());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }
}
