/*
 * Tests the settings screen and the Rush Plus and wayfinder parts of TrainPrediction. The first
 * test opens SettingsActivity from MainActivity's menu and changes two preferences the way their
 * dialogs do on OK. It checks that the summaries survive a new SettingsActivity and that
 * MainActivity picks up the timeout on resume. The others build TrainPrediction objects from JSON
 * records shaped like the WmataStandIn server's replies and check the Rush Plus dot's alpha and
 * which headers createView makes.
 */
package com.milalia.metronow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Test
    public void settingsOpenFromTheMenuShowSummariesAndKeepChanges() throws Exception {
        Screen.prefs().edit().putBoolean("pref_smartstart", false).commit();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // A PopupMenu supplies a Menu to fill, so onCreateOptionsMenu can be called and visibility
        // read; the debug entry must be hidden in an application not flagged debuggable.
        Menu menu = new PopupMenu(main.get(), main.get().header).getMenu();
        main.get().onCreateOptionsMenu(menu);
        assertFalse(menu.findItem(R.id.action_nearby_entrances).isVisible());
        shadowOf(main.get()).clickMenuItem(R.id.action_settings);
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        EditTextPreference timeout = (EditTextPreference) settings.findPreference("pref_refresh_timeout");
        ListPreference rushPlus = (ListPreference) settings.findPreference("pref_rush_plus");
        // Expected summaries before any change.
        assertEquals("15 seconds", timeout.getSummary().toString());
        assertEquals("Fade off-peak", rushPlus.getSummary().toString());

        // As the preference dialogs do on OK.
        if (timeout.getOnPreferenceChangeListener().onPreferenceChange(timeout, "30")) {
            // setText runs only when the listener accepts the value, as on a dialog's OK; a
            // rejected value would keep the old setting.
            timeout.setText("30");
        }
        if (rushPlus.getOnPreferenceChangeListener().onPreferenceChange(rushPlus, "-2")) {
            rushPlus.setValue("-2");
        }
        assertEquals("30 seconds", timeout.getSummary().toString());
        // A new activity must read the stored values, not only show what was set in memory.
        settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        assertEquals("30 seconds", settings.findPreference("pref_refresh_timeout").getSummary().toString());
        assertEquals("Never", settings.findPreference("pref_rush_plus").getSummary().toString());

        // Pausing and resuming MainActivity must apply the new timeout: "30" seconds becomes 30000
        // ms.
        main.pause().resume();
        assertEquals(30000, MainActivity.connectionTimeout);
    }

    /**
     * Builds one prediction record with the keys the WmataStandIn server sends; only line,
     * destination code, location code and group vary.
     */
    private static JSONObject json(String line, String destinationCode, String locationCode, String group)
            throws JSONException {
        return new JSONObject().put("Car", "6").put("Destination", "Largo").put("DestinationCode", destinationCode)
                .put("DestinationName", "Largo").put("Group", group).put("Line", line).put("LocationCode", locationCode)
                .put("LocationName", "Pentagon City").put("Min", "3");
    }

    /** The Rush Plus dot's alpha in a Pentagon City header, or null when the header has none. */
    private static Float dotAlpha(String setting, boolean peak) throws JSONException {
        Screen.prefs().edit().putString("pref_rush_plus", setting).commit();
        // The anonymous subclass fixes isPeakTime, so the result does not depend on the clock.
        TrainPrediction train = new TrainPrediction(json("BL", "G05", "C08", "1")) {
            @Override
            public boolean isPeakTime() {
                return peak;
            }
        };
        View dot = train.createView(RuntimeEnvironment.getApplication()).findViewById(R.id.rush_plus_dot);
        // Null means createView made no dot at all, as opposed to one with zero alpha.
        return dot == null ? null : dot.getAlpha();
    }

    @Test
    public void rushPlusDotsFollowTheSettingAndTheHour() throws Exception {
        // Expected by setting and time: "-2" never shows a dot; "1" shows it at full alpha
        // off-peak; "0" and "" fade it to 0.5 off-peak but show it fully at peak; "-1" shows it
        // only at peak.
        assertNull(dotAlpha("-2", true));
        assertEquals(1f, dotAlpha("1", false), 0);
        assertEquals(0.5f, dotAlpha("0", false), 0);
        assertEquals(1f, dotAlpha("0", true), 0);
        assertEquals(0.5f, dotAlpha("", false), 0);
        assertNull(dotAlpha("-1", false));
        assertEquals(1f, dotAlpha("-1", true), 0);
        // Without the override, a Yellow train toward E10 at C08 is expected to count as peak at
        // whatever time the test runs.
        assertTrue(new TrainPrediction(json("YL", "E10", "C08", "1")).isPeakTime());
    }

    @Test
    public void wayfinderHeadersOnlyForKnownPlatforms() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // createView must give null for group 3, for an unknown location code and for a Red train
        // at A16; a Red group 2 train at A15 toward B11 gets a header whose first child reads "To
        // Glenmont".
        assertNull(new TrainPrediction(json("BL", "G05", "C08", "3")).createView(context));
        assertNull(new TrainPrediction(json("BL", "G05", "Z01", "1")).createView(context));
        assertNull(new TrainPrediction(json("RD", "B11", "A16", "1")).createView(context));
        RelativeLayout end = new TrainPrediction(json("RD", "B11", "A15", "2")).createView(context);
        assertEquals("To Glenmont", ((TextView) end.getChildAt(0)).getText().toString());
    }
}
