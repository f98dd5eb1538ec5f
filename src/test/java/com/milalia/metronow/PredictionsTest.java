/*
 * Tests the train predictions of MainActivity against the WmataStandIn server with Smart Start
 * off: the default pickers, the headings and destinations listed for a station, the saved choice
 * at restart, failures in the message bar, refetching and pull to refresh. start and pick are
 * shared with the other tests. pick drives the two spinners in order and settles after each, so
 * that the station spinner holds the chosen line's stations before the index is looked up.
 */
package com.milalia.metronow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import wmata.WmataStandIn;

@RunWith(RobolectricTestRunner.class)
public class PredictionsTest {
    private WmataStandIn server;

    @Before
    public void setUp() throws Exception {
        server = Screen.serve(null);
        Screen.prefs().edit().putBoolean("pref_smartstart", false).commit();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static MainActivity start() throws Exception {
        // setup() runs create, start and resume; the settle then lets the first fetch finish
        // before the activity is returned.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screen.settle();
        return activity;
    }

    /** Picks the line, then the station by name, as a user would with the two spinners. */
    static MainActivity pick(int line, String station) throws Exception {
        MainActivity activity = start();
        activity.lineSpinner.setSelection(line);
        Screen.settle();
        // activeStationNames is read only after the line change has settled; a name that is not on
        // the line gives index -1.
        activity.stationSpinner.setSelection(Arrays.asList(activity.activeStationNames).indexOf(station));
        Screen.settle();
        return activity;
    }

    @Test
    public void startShowsLineAndStationPickers() throws Exception {
        MainActivity activity = start();
        assertTrue(activity.lineSpinner.isShown());
        assertTrue(activity.stationSpinner.isShown());
        // Robolectric gives each test fresh preferences, so with no saved choice the expected
        // start is Green and Branch Avenue, among 8 line entries.
        assertEquals(8, activity.lineSpinner.getAdapter().getCount());
        assertEquals("Green", activity.lineSpinner.getSelectedItem());
        assertEquals("Branch Avenue", activity.stationSpinner.getSelectedItem());
    }

    @Test
    public void redMetroCenterListsBothPlatformsUnderTheirWayfinders() throws Exception {
        MainActivity activity = pick(3, "Metro Center");
        String list = Screen.texts(activity.listView.getAdapter());
        assertEquals("Red", activity.header.getText().toString());
        // The destinations carry a leading "\n" so that only a whole line matches; "\nGlenmont\n"
        // cannot match inside "To Glenmont\n".
        for (String text : new String[]{"To Glenmont", "To Shady Grove", "To New Carrollton / Largo Town Center",
                "To Vienna / Franconia-Springfield / Wiehle-Reston East", "\nGlenmont", "\nShady Grove",
                "\nNew Carrollton", "\nLargo Town Center", "\nWiehle-Reston East", "\nFranconia-Springfield"}) {
            assertTrue(text + " in\n" + list, list.contains(text + "\n"));
        }
    }

    @Test
    public void orangeViennaListsOnlyTrainsTowardNewCarrolltonAndIsRestoredAtRestart() throws Exception {
        MainActivity activity = pick(4, "Vienna");
        String list = Screen.texts(activity.listView.getAdapter());
        // At a line's end station the WmataStandIn server lists trains only toward the other end,
        // so exactly one "To " heading is expected; splitting on "To " gives one more piece than
        // there are headings.
        assertTrue(list, list.startsWith("To New Carrollton\n"));
        assertEquals(list, 1, list.split("To ").length - 1);
        assertFalse(list, list.contains("Vienna/Fairfax"));

        // A new start in the same test must restore the Orange line and Vienna.
        activity = start();
        assertEquals("Orange", activity.lineSpinner.getSelectedItem());
        assertEquals("Vienna", activity.stationSpinner.getSelectedItem());
    }

    @Test
    public void serverDownShowsPredictionsFailedInTheMessageBar() throws Exception {
        server.stop();
        MainActivity activity = pick(4, "Vienna");
        assertEquals(View.VISIBLE, activity.messageView.getVisibility());
        assertEquals(activity.getString(R.string.predictions_failed), activity.messageView.getText().toString());
        // The refresh indicator must also stop after the failure.
        assertFalse(activity.swipeRefreshLayout.isRefreshing());
    }

    @Test
    public void unreadableFeedReplacesTheShownMessageWithPredictionsFailed() throws Exception {
        MainActivity activity = start();
        activity.showStatus("Earlier message");
        Screen.settle();
        // Set by hand so the test can check that handling the result clears it.
        activity.fetchingPredictions = true;
        // onPostExecute gets one unreadable reply directly, without the server.
        new PredictionsFetchTask(activity).onPostExecute(new ArrayList<>(Arrays.asList("<html>")));
        Screen.settle();
        assertEquals(activity.getString(R.string.predictions_failed), activity.messageView.getText().toString());
        assertFalse(activity.fetchingPredictions);
    }

    @Test
    public void updateButtonAndNetworkReturnFetchAgain() throws Exception {
        MainActivity activity = start();
        // The list is emptied first, so the non-empty checks can only pass through a new fetch.
        activity.clearPredictions();
        activity.findViewById(R.id.update_button).performClick();
        Screen.settle();
        assertFalse(activity.listView.getAdapter().isEmpty());

        activity.clearPredictions();
        // A connectivity broadcast must start a fetch just as the update button does.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Screen.settle();
        assertFalse(activity.listView.getAdapter().isEmpty());
    }

    @Test
    public void pullToRefreshIsEnabledOnlyAtTheListTop() throws Exception {
        MainActivity activity = pick(3, "Metro Center");
        // Scrolling 40 px down from the top must turn pull to refresh off, and scrolling back must
        // turn it on again.
        activity.listView.scrollListBy(40);
        Screen.settle();
        assertFalse(activity.swipeRefreshLayout.isEnabled());
        activity.listView.scrollListBy(-40);
        Screen.settle();
        assertTrue(activity.swipeRefreshLayout.isEnabled());
    }
}
