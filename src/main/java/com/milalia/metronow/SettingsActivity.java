package com.milalia.metronow;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

/**
 * The preference screen. The timeout and Rush Plus summaries show their values from the start and
 * follow each change.
 */
public class SettingsActivity extends PreferenceActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
        PreferenceSummaryListener summaryListener = new PreferenceSummaryListener();
        for (String key : new String[]{"pref_refresh_timeout", "pref_rush_plus"}) {
            Preference preference = findPreference(key);
            preference.setOnPreferenceChangeListener(summaryListener);
            summaryListener.onPreferenceChange(preference,
                    PreferenceManager.getDefaultSharedPreferences(this).getString(key, ""));
        }
    }
}
