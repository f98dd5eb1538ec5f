package com.milalia.metronow;

import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.Adapter;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.time.Duration;

import org.robolectric.RuntimeEnvironment;

import wmata.WmataStandIn;

/** Starts the stand-in, runs the app's looper and fetches, and reads what the app shows. */
final class Screen {
    private Screen() {
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Starts the WMATA stand-in and points the app at it; incidents may be null. */
    static WmataStandIn serve(File incidents) throws IOException {
        WmataStandIn server = new WmataStandIn(incidents);
        prefs().edit().putString("pref_api_base", server.baseUrl()).commit();
        return server;
    }

    /** Runs the main looper, with its delayed posts, while background fetches finish. */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 12; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
            Thread.sleep(40);
        }
    }

    /** The visible texts of every window, a line each. */
    static String texts() {
        StringBuilder texts = new StringBuilder();
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            collect(root, texts, true);
        }
        return texts.toString();
    }

    /** The texts of every item of an adapter whose items are views. */
    static String texts(Adapter adapter) {
        StringBuilder texts = new StringBuilder();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            collect((View) adapter.getItem(i), texts, false);
        }
        return texts.toString();
    }

    static void collect(View view, StringBuilder texts, boolean shownOnly) {
        if (shownOnly ? !view.isShown() : view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts, shownOnly);
            }
        }
    }
}
