/*
 * Shows the preference screen from R.xml.preferences and re-arms the refresh alarm as soon as the
 * interval preference changes. The change listener is registered in onCreate and removed in
 * onDestroy, so it fires only while this screen exists. Other keys, such as the
 * refresh-notification switch, take effect when the service next reads them.
 */
package de.pelberen.depotmanager;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

/**
 * Lets the user set the preferences that Helper and RefreshIntentService read. A new refresh
 * interval re-arms the alarm at once.
 */
public class SettingsActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onDestroy() {
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        // Only the interval key re-arms. SettingsActivityTest expects exactly one alarm
        // afterwards, carrying the new value of 3600000 ms.
        if ("pref_key_refresh_interval".equals(key)) {
            Helper.getInstance().startAlarmReceiver(this);
        }
    }
}
