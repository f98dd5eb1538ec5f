/*
 * Keeps a preference's summary in step with its new value. A list preference shows the entry text
 * matching the value, or no summary when none matches. The refresh timeout shows its value with "
 * seconds" added, so "20" becomes "20 seconds", and any other preference shows the raw string.
 */
package com.milalia.metronow;

import android.preference.ListPreference;
import android.preference.Preference;

final class PreferenceSummaryListener implements Preference.OnPreferenceChangeListener {
    @Override
    public boolean onPreferenceChange(Preference preference, Object value) {
        String stringValue = value.toString();

        if (preference instanceof ListPreference) {
            ListPreference listPreference = (ListPreference) preference;
            // findIndexOfValue returns -1 when the value is not one of the list's values, which
            // leads to a null summary.
            int prefIndex = listPreference.findIndexOfValue(stringValue);
            preference.setSummary(prefIndex >= 0
                    ? listPreference.getEntries()[prefIndex]
                    : null);
        }
        else {
            if (preference.getKey().equals("pref_refresh_timeout"))
                preference.setSummary(stringValue + " seconds");
            else
                preference.setSummary(stringValue);
        }
        // Returning true accepts the change, so the new value is saved.
        return true;
    }
}
