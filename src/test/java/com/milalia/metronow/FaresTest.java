/*
 * Drives the fare dialog of MainActivity against the local WmataStandIn server, with Metro Center
 * on the Red line as the start. Setup turns Smart Start off, sets the refresh timeout to "30" and
 * opens the dialog through its button. pickDestination sets the two spinners in order, settling
 * after each, and returns the four result lines for matching. The tests cover the shown fares and
 * ride time, which fare is bold, the help dialog, orientation locking, the remembered destination
 * and the offline path.
 */
package com.milalia.metronow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.support.v7.app.AlertDialog;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import wmata.WmataStandIn;

@RunWith(RobolectricTestRunner.class)
public class FaresTest {
    private WmataStandIn server;
    private MainActivity activity;
    private FareCheckFragment fares;

    @Before
    public void setUp() throws Exception {
        server = Screen.serve(null);
        // "pref_refresh_timeout" holds seconds; the first test expects this "30" to reach the
        // fragment as 30000 ms.
        Screen.prefs().edit().putBoolean("pref_smartstart", false).putString("pref_refresh_timeout", "30").commit();
        activity = PredictionsTest.pick(3, "Metro Center");
        fares = openFares();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private FareCheckFragment openFares() throws Exception {
        activity.findViewById(R.id.fares_button).performClick();
        Screen.settle();
        // Opening the dialog is expected to lock the orientation; dismissing it must later restore
        // SCREEN_ORIENTATION_UNSPECIFIED.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LOCKED, activity.getRequestedOrientation());
        // The fragment is found under the tag "dialog"; a null here means the click opened
        // nothing, and the helpers below would then throw.
        return (FareCheckFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
    }

    private TextView text(int id) {
        return (TextView) fares.getView().findViewById(id);
    }

    private Spinner spinner(int id) {
        return (Spinner) fares.getView().findViewById(id);
    }

    /** Picks the destination line and station; gives the fare and ride time lines. */
    private String pickDestination(int line, String station) throws Exception {
        // The line is picked and settled first because the station choices and the index lookup
        // below both come from that line's stationNameLists entry; a name that is not on the line
        // gives index -1.
        spinner(R.id.line_spinner_faredialog).setSelection(line);
        Screen.settle();
        spinner(R.id.station_spinner_faredialog).setSelection(Arrays.asList(MainActivity.stationNameLists[line]).indexOf(station));
        Screen.settle();
        // The four lines are joined by newlines, so an empty TextView still leaves an empty line,
        // which the offline test relies on.
        return text(R.id.off_peak_fare_text_view).getText() + "\n" + text(R.id.peak_fare_text_view).getText() + "\n"
                + text(R.id.senior_disabled_fare_text_view).getText() + "\n" + text(R.id.rail_time_text_view).getText();
    }

    @Test
    public void faresFromTheSelectedStationToEachDestination() throws Exception {
        assertEquals("Fares from Metro Center to:", text(R.id.fareCheckTextView).getText().toString());
        assertEquals(30000, fares.refreshTimeoutMs);
        String shadyGrove = pickDestination(3, "Shady Grove"), vienna = pickDestination(4, "Vienna");
        // Each fare needs one digit before the point and two after, as in "Peak: $3.50"; the ride
        // time line must end with the destination's name.
        String fare = "Off-peak: \\$\\d\\.\\d\\d\nPeak: \\$\\d\\.\\d\\d\nReduced: \\$\\d\\.\\d\\d\nApprox. \\d+ minute ride to ";
        assertTrue(shadyGrove, shadyGrove.matches(fare + "Shady Grove"));
        assertTrue(vienna, vienna.matches(fare + "Vienna"));
        // Only the fare lines, the part before "\nApprox", are compared, so the two destinations
        // must differ in price from Metro Center.
        assertNotEquals(shadyGrove.split("\nApprox")[0], vienna.split("\nApprox")[0]);
        // Picking the start station itself as the destination, here Metro Center on Orange, must
        // put the same-station text on the ride time line.
        assertTrue(pickDestination(4, "Metro Center").endsWith("\nSame station selected as start and end."));

        fares.getView().findViewById(R.id.fare_help_button).performClick();
        Screen.settle();
        AlertDialog help = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("About fares", ((TextView) help.findViewById(R.id.alertTitle)).getText().toString());
        help.dismiss();

        fares.dismiss();
        Screen.settle();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
        fares = openFares();
        // After reopening, the expected choice is Red and Shady Grove, not the later Orange and
        // Metro Center pick that matched the start.
        assertEquals("Red", spinner(R.id.line_spinner_faredialog).getSelectedItem());
        assertEquals("Shady Grove", spinner(R.id.station_spinner_faredialog).getSelectedItem());
    }

    @Test
    public void fareInForceIsBoldAndZeroFaresShowTheFailureText() throws Exception {
        pickDestination(3, "Shady Grove");
        // parseFares gets a reply directly, without the server, so the values are known: PeakTime
        // 3.5 must be shown as "$3.50".
        new FareFetchTask(fares).parseFares("{\"StationToStationInfos\":[{\"RailFare\":{\"OffPeakTime\":2.0,"
                + "\"PeakTime\":3.5,\"SeniorDisabled\":1.75},\"RailTime\":31}]}");
        assertEquals("Peak: $3.50", text(R.id.peak_fare_text_view).getText().toString());
        // The fare in force at the real clock is bold, so both checks compare with isPeakTime()
        // rather than a fixed answer.
        assertEquals(fares.isPeakTime(), text(R.id.peak_fare_text_view).getTypeface() == Typeface.DEFAULT_BOLD);
        assertEquals(!fares.isPeakTime(), text(R.id.off_peak_fare_text_view).getTypeface() == Typeface.DEFAULT_BOLD);

        // A reply that is not JSON must clear the fare lines and put the failure text on the ride
        // time line.
        new FareFetchTask(fares).parseFares("An exception happened. Tell Sam about it.");
        assertEquals("", text(R.id.peak_fare_text_view).getText().toString());
        assertEquals(activity.getString(R.string.fares_failed), text(R.id.rail_time_text_view).getText().toString());
    }

    @Test
    public void offlineShowsTheToastAndFailureTextAndFetchesNothing() throws Exception {
        // A null active network makes the app see itself as offline.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        String shown = pickDestination(3, "Shady Grove");
        assertEquals(activity.getString(R.string.offline), ShadowToast.getTextOfLatestToast());
        // No fetch runs, so the three fare lines stay empty and three newlines come before the
        // failure text.
        assertEquals("\n\n\n" + activity.getString(R.string.fares_failed), shown);
    }
}
