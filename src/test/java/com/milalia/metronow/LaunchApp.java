/*
 * Runs as a single JUnit test on a 411 by 891 dp xhdpi screen with native graphics, so drawing
 * gives real pixels. Settings come from system properties that all have defaults or may be absent.
 * The screenshot stacks every other open window over the activity's decor view in one bitmap.
 */
package com.milalia.metronow;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.WindowManagerGlobal;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import wmata.WmataStandIn;

/**
 * Starts the app: `mvn -B test -Dtest=LaunchApp`, with -Dactivity=NAME, -Dlocation=LAT,LON,
 * -Dincidents=FILE and -Dshot=FILE.png. It starts the WMATA stand-in, points pref_api_base at it,
 * launches the activity, lets the fetches run, prints the visible texts and writes a screenshot.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {
    @Test
    public void launch() throws Exception {
        String incidents = System.getProperty("incidents");
        // Without -Dincidents the file is null and the server reports no incidents.
        WmataStandIn server = Screen.serve(incidents == null ? null : new File(incidents));
        Context app = RuntimeEnvironment.getApplication();
        // The name is looked up inside com.milalia.metronow; asSubclass throws ClassCastException
        // when the class found is not an Activity.
        Class<? extends Activity> activityClass = Class.forName("com.milalia.metronow."
                + System.getProperty("activity", "MainActivity")).asSubclass(Activity.class);
        // setup() takes the activity through create, start and resume before any location is fed.
        Activity activity = Robolectric.buildActivity(activityClass).setup().get();
        String location = System.getProperty("location");
        if (location != null) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            // -Dlocation must be "LAT,LON" with nothing else, or parseDouble throws;
            // "38.8985,-77.0279" gives latitude 38.8985 and longitude -77.0279.
            fix.setLatitude(Double.parseDouble(location.split(",")[0]));
            fix.setLongitude(Double.parseDouble(location.split(",")[1]));
            fix.setTime(System.currentTimeMillis());
            shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        }
        // One settle lets the launch fetches and the work set off by the location run before the
        // texts are read.
        Screen.settle();
        System.out.println("---- visible texts ----\n" + Screen.texts() + "---- last toast: " + ShadowToast.getTextOfLatestToast());

        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; filling the screen, that is 822 by 1782
        // px, 411 by 891 dp at xhdpi's density of 2.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (window == screen) {
                continue;
            }
            // Dialogs are drawn centred over the activity.
            canvas.save();
            // For example, a window 600 px wide on an 822 px wide screen is shifted (822 - 600) /
            // 2 = 111 px to the right.
            canvas.translate((screen.getWidth() - window.getWidth()) / 2f, (screen.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
            canvas.restore();
        }
        File shot = new File(System.getProperty("shot", "target/screenshot.png"));
        try (OutputStream out = new FileOutputStream(shot)) {
            // PNG is lossless, so the quality value 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("---- screenshot: " + shot.getAbsolutePath());
        server.stop();
    }
}
