/*
 * Drives MainActivity under Robolectric from launch. It checks the tab titles, the row contents of
 * the bought list, the empty view of the watched list, the ad banner and the armed refresh alarm.
 * It also checks the buttons that open StockBuyActivity, and the tap, long-press and delete flow
 * on a watched row.
 */
package de.pelberen.depotmanager;

import static de.pelberen.depotmanager.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import de.pelberen.depotmanager.util.IabHelper;

import java.time.Duration;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsTheListsTheBannerAndArmsTheRefresh() throws Exception {
        store("SAP.DE", 10, 100.0, new Date());
        MainActivity main = startMain(new Intent());

        TabLayout tabs = main.findViewById(R.id.main_tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Gekauft", tabs.getTabAt(0).getText());
        assertEquals("Beobachtet", tabs.getTabAt(1).getText());
        assertEquals("Verkauft", tabs.getTabAt(2).getText());

        View row = rows(list(main, StockFragment.ListStyle.BOUGHT)).getChildAt(0);
        assertEquals("SAP SE", text(row, R.id.list_name));
        // 120.5 is the current price that QUOTES serves for SAP.DE. 10 × (120.5 − 100) = 205, and
        // 204.00 is what remains after the purchase fee. 20.5 % is 20.5 over 100, with fees left
        // out.
        assertEquals("120.5 EUR", text(row, R.id.list_price));
        assertEquals("SAP", text(row, R.id.list_symbol));
        assertEquals("204.00 EUR", text(row, R.id.list_money));
        assertEquals("20.5 %", text(row, R.id.list_percentage));
        assertEquals(Color.GREEN, ((TextView) row.findViewById(R.id.list_money)).getCurrentTextColor());
        StockFragment watched = list(main, StockFragment.ListStyle.WATCHED);
        assertEquals(View.VISIBLE, watched.rootView.findViewById(R.id.fragment_stock_recycler_empty_view).getVisibility());

        assertEquals("Anzeige", text(main, R.id.adViewBanner));
        // 7200000 ms is two hours, the interval armed when the preference has not been changed.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms()).peekNextScheduledAlarm();
        assertEquals(7200000, alarm.interval);

        main.findViewById(R.id.fab_buy).performClick();
        // Each default is the opposite of the expected value, so a missing "buy" extra fails the
        // check instead of passing by chance.
        assertTrue(nextStarted(StockBuyActivity.class).getBooleanExtra("buy", false));
        main.findViewById(R.id.fab_watch).performClick();
        assertFalse(nextStarted(StockBuyActivity.class).getBooleanExtra("buy", true));
    }

    @Test
    public void aTapOpensTheDetailsAndAConfirmedLongClickDeletes() throws Exception {
        String id = store("AAPL", 0, 0.0, null);
        MainActivity main = startMain(new Intent());
        StockFragment watched = list(main, StockFragment.ListStyle.WATCHED);
        RecyclerView rows = rows(watched);

        rows.getChildAt(0).performClick();
        assertEquals(id, nextStarted(StockDetailsActivity.class).getStringExtra("id"));

        // a long press on the screen: the delete dialog opens and no click follows on release
        View row = rows.getChildAt(0);
        // The touch is held for the long-press timeout plus a margin while the main looper
        // advances. The release then comes after the long press has fired, which is what should
        // suppress the ordinary click.
        long down = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
        row.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
        // The earlier tap's details activity has already been taken off the queue by nextStarted,
        // so any activity found here would come from the long press.
        assertNull(shadowOf(app()).getNextStartedActivity());
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(db().getAllIDs().isEmpty());
        assertEquals(0, rows.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, watched.rootView.findViewById(R.id.fragment_stock_recycler_empty_view).getVisibility());
    }

    @Test
    public void anAdFreeUserSeesNoBanner() {
        // The purchase flag is static state. The finally block resets it, or later tests in the
        // same run would see no banner.
        IabHelper.setPurchasedForTest("adfree", true);
        try {
            MainActivity main = startMain(new Intent());
            assertEquals(View.GONE, main.findViewById(R.id.adViewBanner).getVisibility());
        } finally {
            IabHelper.setPurchasedForTest("adfree", false);
        }
    }
}
