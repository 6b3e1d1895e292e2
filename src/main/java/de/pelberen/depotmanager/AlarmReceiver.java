package de.pelberen.depotmanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

/**
 * Receives the periodic "ALARM" that Helper.startAlarmReceiver sets and refreshes the prices in the
 * background. RefreshIntentService puts itself in the foreground in onCreate.
 */
public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        ContextCompat.startForegroundService(context, new Intent(context, RefreshIntentService.class));
    }
}
