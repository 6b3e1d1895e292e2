/*
 * Process-wide singleton for ad handling through in-app billing and for the refresh alarm. initAd
 * starts billing setup, and once setup succeeds setAd queries the inventory: an "adfree" purchase
 * hides the ad view and the optional menu item, and otherwise an ad is loaded. startAlarmReceiver
 * reads the refresh interval from the default shared preferences, cancels any existing alarm and
 * schedules an inexact repeating wake-up broadcast to AlarmReceiver. That broadcast is identified
 * by request code 1001 and action "ALARM", and getAlarmPendingIntent rebuilds the same intent so
 * it can find it.
 */
package de.pelberen.depotmanager;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import de.pelberen.depotmanager.util.IabHelper;
import de.pelberen.depotmanager.util.IabResult;
import de.pelberen.depotmanager.util.Inventory;

public class Helper {
    /**
     * Created on the first getInstance call and kept for the rest of the process.
     */
    private static Helper instance;

    /**
     * Passed to every IabHelper that initAd creates.
     */
    public String base64EncodedPublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEApNW76hE6nRmcdy87n2xsdhEPP/C3uCEQLtKYpX7FKsAgKmuh14ohmLtY/AVkzqRkaMlSKafv763M/iF80HdZIdcu0A3JkqVeqUWUSG4DXMWVBnnFatSKvJoTgh3lfbhTmgUd9k7EcZj4uOj3SYKsADoyssJM8AQFNT63nQzEE7XyYrRexzSLvwAsMn0zlORpSdexXaLGLuIeIakE5CBDiXKsHpwnyY9onipM61gAZe9BbCMFxpIWTF39omLuD2MfTIbphnNvY6pAaqIPXdazha0Ra4oTg3GypiYZwwoNE6ddBpr8rCiE7n8Tu72ST+JNmoiXuEtMo/0K4BYPH/5QCQIDAQAB";

    public static Helper getInstance() {
        if (instance == null) {
            instance = new Helper();
        }

        return instance;
    }

    /**
     * The helper is returned before setup finishes, so the ad state is only applied later, from
     * the setup listener.
     */
    public IabHelper initAd(Activity baseActivity, final AdView adView, final MenuItem item) {
        final IabHelper iabHelper = new IabHelper(baseActivity, base64EncodedPublicKey);

        iabHelper.startSetup(new
                                     IabHelper.OnIabSetupFinishedListener() {
                                         @Override
                                         public void onIabSetupFinished(IabResult result) {
                                             // On failure it only logs, leaving the ad view
                                             // untouched and no ad loaded.
                                             if (!result.isSuccess()) {
                                                 // Oh noes, there was a problem.
                                                 Log.d("ff", "Problem setting up In-app Billing: " + result);
                                             } else {
                                                 setAd(iabHelper, adView, item);
                                             }
                                         }
                                     });

        return iabHelper;
    }

    /**
     * Needs a finished setup. If another async billing call is running, the exception is caught
     * and nothing changes. A failed query also leaves the view as it is.
     */
    public void setAd(IabHelper iabHelper, final AdView adView, final MenuItem item) {
        try {
            iabHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
                @Override
                public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                    if (!result.isFailure()) {
                        // does the user have the premium upgrade?
                        boolean mAdFree = inventory.hasPurchase("adfree");

                        if (mAdFree) {
                            Log.i("DM", "adfree erkannt");
                            adView.setVisibility(View.GONE);

                            // Callers without a menu entry pass null.
                            if (item != null) {
                                item.setVisible(false);
                            }
                        } else {
                            AdRequest adRequest = new AdRequest.Builder().build();
                            adView.loadAd(adRequest);
                        }
                    }
                }
            });
        } catch (IabHelper.IabAsyncInProgressException e) {
            e.printStackTrace();
        }
    }

    public void startAlarmReceiver(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // The interval is stored as text in milliseconds, and the default 7200000 is two hours.
        // Non-numeric text throws NumberFormatException.
        int refreshInterval = Integer.parseInt(pref.getString("pref_key_refresh_interval", "7200000"));

        Intent mIntent = new Intent(context, AlarmReceiver.class);
        mIntent.setAction("ALARM");
        // The request code and action match getAlarmPendingIntent, so the cancel step finds this
        // same PendingIntent.
        PendingIntent mAlarmSender = PendingIntent.getBroadcast(context, 1001, mIntent, 0);
        // Since the PendingIntent was just created above, the FLAG_NO_CREATE lookup finds it and
        // any earlier schedule is cancelled before the new one is set.
        cancelAlarmIfExists(context);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Log.i("WHD", "Set Alarm " + refreshInterval);

        // The first trigger is the current time, so a refresh runs right away, subject to the
        // system's inexact timing.
        am.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), refreshInterval, mAlarmSender);
    }

    /**
     * Any exception while looking up or cancelling is printed and ignored.
     */
    public void cancelAlarmIfExists(Context mContext) {
        try {
            AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
            PendingIntent pendingIntent = getAlarmPendingIntent(mContext);

            if (pendingIntent != null) {
                Log.i("WHD", "Cancel Alarm");
                am.cancel(pendingIntent);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * FLAG_NO_CREATE makes this return null when no matching PendingIntent exists, and
     * cancelAlarmIfExists uses that null to skip cancelling.
     */
    public PendingIntent getAlarmPendingIntent(Context mContext) {
        Intent intent = new Intent(mContext, AlarmReceiver.class);
        intent.setAction("ALARM");
        return PendingIntent.getBroadcast(mContext, 1001, intent,
                PendingIntent.FLAG_NO_CREATE);
    }
}
