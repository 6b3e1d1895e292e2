/*
 * Checks the paths into RefreshIntentService: pulling down a list, an offline or failing fetch,
 * the boot broadcast with the alarm it sets, and the price alerts the service posts. Each test
 * starts the refresh and then runs the started service through runStartedService, so its results
 * are visible before the assertions.
 */
package de.pelberen.depotmanager;

import static de.pelberen.depotmanager.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class RefreshTest {

    /** The pull-down gesture ends in the layout's OnRefreshListener. */
    private static SwipeRefreshLayout swipeDown(StockFragment list) throws Exception {
        // SwipeRefreshLayout has no public way to fire its listener. Reflection on mListener calls
        // exactly what a completed pull-down calls, and the assertion confirms the fragment turned
        // the spinner on.
        SwipeRefreshLayout layout = list.rootView.findViewById(R.id.fragment_stock_refresh);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        assertTrue(layout.isRefreshing());
        return layout;
    }

    @Test
    public void swipingDownShowsTheNewPrices() throws Exception {
        store("SAP.DE", 10, 100.0, new Date());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        StockFragment bought = list(main.get(), StockFragment.ListStyle.BOUGHT);
        // QUOTES is shared by every test. The finally block puts SAP.DE back to 120.5, the price
        // MainActivityTest and StockDetailsActivityTest compute with.
        QUOTES.setPrice("SAP.DE", 130.0);
        try {
            SwipeRefreshLayout layout = swipeDown(bought);
            runStartedService();
            assertFalse(layout.isRefreshing());
            assertEquals("130.0 EUR", text(rows(bought).getChildAt(0), R.id.list_price));

            // a refresh that ends while the screen is in the background stops the spinner too
            swipeDown(bought);
            // The service finishes while the activity is stopped. After it starts and resumes
            // again, the spinner must already be off.
            main.pause().stop();
            runStartedService();
            main.start().resume();
            assertFalse(layout.isRefreshing());
        } finally {
            QUOTES.setPrice("SAP.DE", 120.5);
        }
    }

    @Test
    public void offlineOrAFailedFetchShowsRefreshFailed() throws Exception {
        store("SAP.DE", 10, 100.0, new Date());
        ActivityController<MainActivity> failing = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        MainActivity main = failing.get();
        // With failing quotes, the service ends without new prices, and the screen must still stop
        // the spinner and show the failure snackbar.
        QUOTES.setFailing(true);
        try {
            SwipeRefreshLayout layout = swipeDown(list(main, StockFragment.ListStyle.BOUGHT));
            runStartedService();
            assertFalse(layout.isRefreshing());
            assertEquals(string(R.string.die_aktien_konnten_nicht_aktualisert_werden), snackbar(main));
        } finally {
            QUOTES.setFailing(false);
        }

        // A null active network makes the device look offline. The second refresh must then fail
        // without fetching, which the unchanged stored price of 120.5 confirms.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        failing.pause().stop(); // covered by the next screen
        // Stopping the first screen and letting its snackbar time out leaves the offline screen's
        // snackbar as the only one snackbar() can find.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4)); // its snackbar times out
        MainActivity offline = startMain(new Intent());
        swipeDown(list(offline, StockFragment.ListStyle.BOUGHT));
        runStartedService();
        assertEquals(string(R.string.die_aktien_konnten_nicht_aktualisert_werden), snackbar(offline));
        assertEquals(120.5, db().getStock(db().getAllIDs().get(0)).getPriceCurrent(), 0);
    }

    @Test
    public void theAlarmStartsTheRefreshAndIsSetAgainAfterBoot() {
        // The boot broadcast is expected to arm the same two-hour alarm that MainActivity arms,
        // and the alarm's pending intent carries the "ALARM" action that AlarmReceiver handles.
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms()).peekNextScheduledAlarm();
        assertEquals(7200000, alarm.interval);
        assertEquals("ALARM", shadowOf(alarm.operation).getSavedIntent().getAction());

        // Firing the alarm makes AlarmReceiver start RefreshIntentService as a foreground service.
        // runStartedService then runs it, so the test fails if the start or the run throws.
        shadowOf(alarms()).fireAlarm(alarm);
        idle();
        runStartedService();
    }

    @Test
    public void alertsNeedTheSwitchAndTheSettingAndTheLowerLimitWins() throws Exception {
        // "off" has an upper limit but its alert switch stays off, so it must post nothing. "both"
        // has its switch on and limits set so that the lower one is expected to win.
        String off = store("SAP.DE", 1, 100.0, new Date());
        String both = store("BAS.DE", 1, 40.0, new Date());
        db().updatePriceHigh(off, 100.0);
        db().updatePriceHigh(both, 40.0);
        db().updatePriceLow(both, 50.0);
        db().updateNotification(both, true);

        app().startService(new Intent(app(), RefreshIntentService.class));
        runStartedService();
        // Alert notification ids are the stock id's hashCode times 2 for the upper limit and times
        // 2 plus 1 for the lower limit. One stock can therefore hold one of each without colliding
        // with another stock's ids.
        assertNull(shadowOf(notifications()).getNotification(off.hashCode() * 2));
        assertNull(shadowOf(notifications()).getNotification(both.hashCode() * 2));
        assertTrue(shadowOf(shadowOf(notifications()).getNotification(both.hashCode() * 2 + 1)).getContentText().toString().startsWith("Unterer Preis 50.0 EUR"));

        notifications().cancelAll();
        // commit writes the preference synchronously, so the next service run already sees alerts
        // switched off as a whole.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("pref_key_notifications", false).commit();
        app().startService(new Intent(app(), RefreshIntentService.class));
        runStartedService();
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
    }
}
