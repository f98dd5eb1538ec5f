/*
 * Opens NearbyStationsActivity from MainActivity's debug menu, which needs the application flagged
 * debuggable, and feeds a location near Gallery Place to check the entrance listing. It then stops
 * the server and checks that a second location leaves the shown text unchanged.
 */
package com.milalia.metronow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import wmata.WmataStandIn;

@RunWith(RobolectricTestRunner.class)
public class NearbyStationsTest {
    @Test
    public void debugMenuOpensTheEntrancesAroundTheFix() throws Exception {
        WmataStandIn server = Screen.serve(null);
        Screen.prefs().edit().putBoolean("pref_smartstart", false).commit();
        // Without FLAG_DEBUGGABLE the menu entry stays hidden, as SettingsTest checks, and
        // debugMode would be false.
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        MainActivity main = PredictionsTest.start();
        shadowOf(main).clickMenuItem(R.id.action_nearby_entrances);
        Intent intent = shadowOf(main).getNextStartedActivity();
        NearbyStationsActivity activity = Robolectric.buildActivity(NearbyStationsActivity.class, intent).setup().get();
        assertTrue(main.debugMode);
        assertEquals(activity.getString(R.string.waiting_for_location), activity.outputView.getText().toString());

        NearbyTest.feed(38.8983, -77.0219);
        String text = activity.outputView.getText().toString();
        assertTrue(text, text.startsWith("Station: B01\nEntrance: GALLERY PL-CHINATOWN STATION\nCoordinates: 38.8983, -77.0219\n\n"
                + "Station: F01\n"));
        // (?s) lets .* cross newlines; the tail must hold the location's toString and a date and
        // time with milliseconds.
        assertTrue(text, text.matches("(?s).*\n\n Location object toString: Location\\[gps 38\\.898300,-77\\.021900.*"
                + "\n\n Location fix Datetime: \\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d:\\d\\d\\.\\d{3}"));

        server.stop();
        NearbyTest.feed(38.9, -77.03);
        // The failed lookup must not wipe the earlier listing.
        assertEquals(text, activity.outputView.getText().toString());
    }
}
