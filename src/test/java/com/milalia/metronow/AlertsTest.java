/*
 * Robolectric tests of the alerts path through MainActivity. start writes an incidents feed, one
 * tab-separated line per alert giving type, affected lines and description, serves it through
 * Screen.serve, turns smart start off and picks Metro Center on line position 3, Red. The tests
 * then check the alerts indicator, the message bar, the alerts dialog's rows and line dots, and
 * the orientation lock. Others call IncidentsFetchTask.parseIncidents directly or build
 * ServiceAlert from JSON to check line matching, line text and the updated-time text.
 */
package com.milalia.metronow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import wmata.WmataStandIn;

@RunWith(RobolectricTestRunner.class)
public class AlertsTest {
    private WmataStandIn server;

    @After
    public void tearDown() {
        // Null when a test failed before start reached Screen.serve.
        if (server != null) {
            server.stop();
        }
    }

    private MainActivity start(String incidents) throws Exception {
        File file = File.createTempFile("incidents", ".txt");
        Files.write(file.toPath(), incidents.getBytes("UTF-8"));
        server = Screen.serve(file);
        // With the key present, onCreate neither shows the smart-start dialog nor selects Nearby.
        Screen.prefs().edit().putBoolean("pref_smartstart", false).commit();
        return PredictionsTest.pick(3, "Metro Center");
    }

    private RecyclerView openAlerts(MainActivity activity) throws Exception {
        activity.findViewById(R.id.alerts_button).performClick();
        Screen.settle();
        // handleAction locks the orientation before it shows the dialog.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LOCKED, activity.getRequestedOrientation());
        // Found by the "dialog" tag that handleAction uses.
        IncidentsDialogFragment dialog = (IncidentsDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        return (RecyclerView) dialog.getDialog().findViewById(R.id.incidents_recycler_view);
    }

    private static boolean dotShown(View row, int dot) {
        return row.findViewById(dot).getVisibility() == View.VISIBLE;
    }

    @Test
    public void alertsShowIndicatorDialogWithLineDotsAndMessageForTheLine() throws Exception {
        MainActivity activity = start("Delay\tRD; BL;\tTrains single tracking at Metro Center.\n"
                + "Alert\tGR;\tElevator outage at Greenbelt.\n");
        assertEquals(View.VISIBLE, activity.alertsIndicator.getVisibility());
        // Only the RD alert matches the active Red line, so the Green alert stays out of the
        // message bar.
        assertEquals("Delay on Red and Blue Lines: Trains single tracking at Metro Center.", activity.messageView.getText().toString());

        RecyclerView list = openAlerts(activity);
        // One row per feed line.
        assertEquals(2, list.getChildCount());
        View first = list.getChildAt(0), second = list.getChildAt(1);
        assertEquals("Delay", ((TextView) first.findViewById(R.id.incident_type)).getText().toString());
        assertTrue(((TextView) first.findViewById(R.id.updated_time)).getText().toString().startsWith("Updated "));
        assertTrue(dotShown(first, R.id.red_dot) && dotShown(first, R.id.blue_dot));
        assertFalse(dotShown(first, R.id.green_dot) || dotShown(first, R.id.orange_dot) || dotShown(first, R.id.silver_dot));
        assertTrue(dotShown(second, R.id.green_dot));
        assertFalse(dotShown(second, R.id.red_dot) || dotShown(second, R.id.blue_dot));

        ((IncidentsDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog")).dismiss();
        Screen.settle();
        // Dismissing the dialog returns the orientation to unspecified.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
        // The alerts remain after the dialog closes.
        assertEquals(2, activity.getAlerts().size());
    }

    @Test
    public void noAlertsHideIndicatorAndShowNoDelays() throws Exception {
        MainActivity activity = start("");
        // An empty feed leaves the indicator hidden and the dialog shows a single "No Delays" row.
        assertEquals(View.INVISIBLE, activity.alertsIndicator.getVisibility());
        RecyclerView list = openAlerts(activity);
        assertEquals(1, list.getChildCount());
        assertTrue(Screen.texts().contains("No Delays\n"));
        assertTrue(activity.getAlerts().isEmpty());
    }

    @Test
    public void unreadableFeedKeepsThePreviousAlerts() throws Exception {
        MainActivity activity = start("Delay\tOR;\tSlow trains.\n");
        // Neither an empty body nor a JSON object holding only a Message replaces the one alert
        // already loaded.
        new IncidentsFetchTask(activity).parseIncidents("");
        new IncidentsFetchTask(activity).parseIncidents("{\"Message\":\"Unauthorized\"}");
        assertEquals(1, activity.getAlerts().size());
        assertEquals(View.VISIBLE, activity.alertsIndicator.getVisibility());
    }

    private static ServiceAlert alert(String lines, Calendar updated) throws Exception {
        // The date is formatted without a zone in the JVM default zone, which the updated-text
        // checks first set to US/Eastern.
        return new ServiceAlert(new JSONObject().put("DateUpdated", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                .format(updated.getTime())).put("Description", "d").put("IncidentID", "1")
                .put("IncidentType", "Delay").put("LinesAffected", lines));
    }

    @Test
    public void affectedLinesAndUpdatedText() throws Exception {
        Calendar now = Calendar.getInstance(TimeZone.getTimeZone("US/Eastern"));
        assertTrue(alert("RD; BL;", now).affectsLine("BL"));
        assertFalse(alert("RD; BL;", now).affectsLine("OR"));
        // One line reads "the Green Line", two are joined by "and", and three take commas before
        // the final "and".
        assertEquals("the Green Line", alert("GR;", now).getLinesText());
        assertEquals("Red and Blue Lines", alert("RD; BL;", now).getLinesText());
        assertEquals("Orange, Silver and Blue Lines", alert("OR; SV; BL;", now).getLinesText());

        Context context = RuntimeEnvironment.getApplication();
        TimeZone deviceZone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("US/Eastern"));
        Calendar updated = Calendar.getInstance();
        assertFalse(alert("RD;", updated).getUpdatedText(context).contains(" yesterday"));
        updated.add(Calendar.DAY_OF_MONTH, -1);
        // One day back ends with " yesterday".
        assertTrue(alert("RD;", updated).getUpdatedText(context).endsWith(" yesterday"));
        updated.add(Calendar.DAY_OF_MONTH, -2);
        // After a further two days, three back in all, the text ends with the English weekday name
        // instead.
        assertTrue(alert("RD;", updated).getUpdatedText(context).endsWith(
                " " + updated.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.US)));
        // An alert built from strings with no date gives "".
        assertEquals("", new ServiceAlert("No Delays", "d", null, null).getUpdatedText(context));
        TimeZone.setDefault(deviceZone);
    }
}
