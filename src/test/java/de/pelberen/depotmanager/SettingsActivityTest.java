/*
 * Opens SettingsActivity from MainActivity's menu and checks that changes apply at once. A new
 * interval replaces the scheduled alarm, and turning on refresh notifications makes the next
 * service run post a notification with id 1.
 */
package de.pelberen.depotmanager;

import static de.pelberen.depotmanager.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.preference.ListPreference;
import android.preference.SwitchPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void theMenuOpensTheSettingsWhoseChangesTakeEffect() {
        MainActivity main = startMain(new Intent());
        shadowOf(main).clickMenuItem(R.id.action_settings);
        SettingsActivity settings = start(SettingsActivity.class, nextStarted(SettingsActivity.class));

        ((ListPreference) settings.findPreference("pref_key_refresh_interval")).setValue("3600000");
        assertEquals(1, shadowOf(alarms()).getScheduledAlarms().size());
        assertEquals(3600000, shadowOf(alarms()).peekNextScheduledAlarm().interval);

        app().startService(new Intent(app(), RefreshIntentService.class));
        runStartedService();
        // Before the switch is on, a refresh posts no notification with id 1; after it is turned
        // on, the same run posts one beginning with the kurse_aktualisiert text.
        assertNull(shadowOf(notifications()).getNotification(1));
        ((SwitchPreference) settings.findPreference("pref_key_refreshnotifications")).setChecked(true);
        app().startService(new Intent(app(), RefreshIntentService.class));
        runStartedService();
        Notification refreshed = shadowOf(notifications()).getNotification(1);
        assertTrue(shadowOf(refreshed).getContentText().toString().startsWith(string(R.string.kurse_aktualisiert)));
    }
}
