/*
 * Opens StockDetailsActivity for stored stocks and checks what each state shows. A bought stock
 * has three tabs and a watched one two; once sold, a stock has a single tab. The tests also check
 * selling from the sell tab, refusing a sale without a fee, and the price alert that is stored,
 * posted by the refresh service and cancelled when its details are opened.
 */
package de.pelberen.depotmanager;

import static de.pelberen.depotmanager.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.github.mikephil.charting.charts.LineChart;
import com.google.android.material.tabs.TabLayout;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StockDetailsActivityTest {

    private static StockDetailsActivity details(String id) {
        // Only the stock id is passed; every screen is built from the database row that id names.
        return start(StockDetailsActivity.class, new Intent().putExtra("id", id));
    }

    private static int tabs(StockDetailsActivity details) {
        return ((TabLayout) details.findViewById(R.id.stock_details_tabs)).getTabCount();
    }

    @Test
    public void detailsShowTheStoredValuesAndTheChart() throws Exception {
        String id = store("SAP.DE", 10, 100.0, new Date());
        StockDetailsActivity details = details(id);
        assertEquals("Anzeige", text(details, R.id.adViewDetailsBanner));
        View view = details.stockDetailsDetailsFragment.getView();
        assertEquals("SAP SE", text(view, R.id.stock_details_name));
        assertEquals("10", text(view, R.id.stock_details_units));
        assertEquals("100.0 EUR", text(view, R.id.stock_details_price_bought));
        // An unsold stock shows "-" as its sale price. The profit is 10 × (120.5 − 100) = 205 less
        // the 1.00 purchase fee, and 20.5 % leaves fees out.
        assertEquals("-", text(view, R.id.stock_details_price_sold));
        assertEquals("204.00 EUR", text(view, R.id.stock_details_profit));
        assertEquals(Color.GREEN, ((TextView) view.findViewById(R.id.stock_details_profit)).getCurrentTextColor());
        assertEquals("20.5 %", text(view, R.id.stock_details_percent));
        LineChart chart = view.findViewById(R.id.stock_details_chart);
        // Eight chart entries match the eight historical quotes stored with the purchase, and the
        // left-axis limit line sits at the purchase price of 100.
        assertEquals(8, chart.getData().getEntryCount());
        assertEquals(100f, chart.getAxisLeft().getLimitLines().get(0).getLimit(), 0);
        assertEquals(1, chart.getXAxis().getLimitLines().size());
    }

    @Test
    public void theTabsFollowTheState() throws Exception {
        assertEquals(3, tabs(details(store("SAP.DE", 10, 100.0, new Date()))));
        String watched = store("AAPL", 0, 0.0, null);
        assertEquals(2, tabs(details(watched)));
        assertEquals(View.GONE, details(watched).stockDetailsDetailsFragment.getView().findViewById(R.id.stock_details_mypricetable).getVisibility());
        db().sellStock("SAP", ".DE", 130.0, 2.0, new Date());
        // The first id is the SAP.DE row, stored first. Once sold, its details keep only one tab.
        assertEquals(1, tabs(details(db().getAllIDs().get(0))));
    }

    @Test
    public void sellingMovesTheStockToTheSoldList() throws Exception {
        String id = store("SAP.DE", 10, 100.0, new Date());
        View sell = details(id).stockDetailsSellFragment.getView();
        ((EditText) sell.findViewById(R.id.stockSellMyPrice)).setText("130,5");
        ((EditText) sell.findViewById(R.id.stockSellFee)).setText("2");
        sell.findViewById(R.id.stockBuySell).performClick();

        StockDetailsActivity sold = start(StockDetailsActivity.class, nextStarted(StockDetailsActivity.class));
        assertEquals(1, tabs(sold));
        assertEquals("302.00 EUR", text(sold.stockDetailsDetailsFragment.getView(), R.id.stock_details_profit));
        sold.onBackPressed();
        MainActivity main = startMain(nextStarted(MainActivity.class));
        // Going back from the sold stock's details opens MainActivity on tab 2, where the sold
        // list now holds the one row.
        assertEquals(2, ((ViewPager) main.findViewById(R.id.main_viewpager)).getCurrentItem());
        assertEquals(1, rows(list(main, StockFragment.ListStyle.SOLD)).getAdapter().getItemCount());
    }

    @Test
    public void anEmptyFeeSellsNothing() throws Exception {
        String id = store("SAP.DE", 10, 100.0, new Date());
        StockDetailsActivity details = details(id);
        View sell = details.stockDetailsSellFragment.getView();
        ((EditText) sell.findViewById(R.id.stockSellMyPrice)).setText("130");
        // The fee field is left empty, so the sale is refused with the correction snackbar and the
        // row stays unsold.
        sell.findViewById(R.id.stockBuySell).performClick();
        assertEquals(string(R.string.bitte_korrigieren_sie), snackbar(details));
        assertFalse(db().getStock(id).isSold());
    }

    @Test
    public void aPriceAlertIsStoredPostedAndClearedByItsDetails() throws Exception {
        String id = store("SAP.DE", 10, 100.0, new Date());
        StockDetailsActivity details = details(id);
        ((TabLayout) details.findViewById(R.id.stock_details_tabs)).getTabAt(2).select();
        idle();
        View view = details.stockDetailsNotificationFragment.getView();
        EditText upper = view.findViewById(R.id.stock_details_maxprice);
        upper.setText("110");
        // The preview at the upper price of 110 is 10 × (110 − 100) = 100 less the 1.00 fee, so
        // 99.00. Its percentage is 10 over 100, fees left out.
        assertEquals("99.00 EUR", text(view, R.id.stock_details_maxprice_profit));
        assertEquals("10.0 %", text(view, R.id.stock_details_maxprice_percent));
        upper.setText("abc");
        assertEquals(string(R.string.keine_kommazahl), upper.getError().toString());
        ((Switch) view.findViewById(R.id.stock_details_notificationswitch)).setChecked(true);
        // After "abc" is rejected, the stored upper limit is still 110, and checking the switch
        // saves the alert as on.
        assertEquals(110.0, db().getStock(id).getPriceHigh(), 0);
        assertTrue(db().getStock(id).getNotification());

        app().startService(new Intent(app(), RefreshIntentService.class));
        runStartedService();
        // The current price of 120.5 lies above the upper limit of 110, so the refresh posts the
        // upper-limit alert with id hashCode times 2.
        Notification alert = shadowOf(notifications()).getNotification(id.hashCode() * 2);
        assertNotNull(alert);
        assertTrue(shadowOf(alert).getContentText().toString().startsWith("Oberer Preis 110.0 EUR"));

        // Starting the details screen from the alert's own intent is expected to cancel that
        // alert.
        start(StockDetailsActivity.class, shadowOf(alert.contentIntent).getSavedIntent());
        assertNull(shadowOf(notifications()).getNotification(id.hashCode() * 2));
    }
}
