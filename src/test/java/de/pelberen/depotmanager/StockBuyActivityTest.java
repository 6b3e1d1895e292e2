/*
 * Drives StockBuyActivity through looking up a ticker on an exchange and storing it as bought or
 * watched. It also covers the refusals for an unknown ticker, a non-integer count and a failed
 * save, and the search-by-name detour through StockSearchActivity and back. lookUp holds each test
 * until the lookup's progress dialog has closed, so the results are on screen before the
 * assertions.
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
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StockBuyActivityTest {

    private static StockBuyActivity startFromFab(int fab) {
        startMain(new Intent()).findViewById(fab).performClick();
        return start(StockBuyActivity.class, nextStarted(StockBuyActivity.class));
    }

    private static void lookUp(StockBuyActivity buy, String symbol, String exchange) throws InterruptedException {
        ((EditText) buy.findViewById(R.id.stockBuySymbol)).setText(symbol);
        // The exchange selector is set by the index of the suffix in R.array.exchanges_values. ""
        // is the entry without a suffix, used for AAPL.
        String[] exchanges = buy.getResources().getStringArray(R.array.exchanges_values);
        ((SearchableSpinner) buy.findViewById(R.id.stockBuyExchangeSelector)).setSelection(Arrays.asList(exchanges).indexOf(exchange));
        buy.findViewById(R.id.stockBuyNext).performClick();
        waitFor(() -> !buy.progress.isShowing());
    }

    @Test
    public void buyLooksUpTheStockAndStoresThePurchase() throws Exception {
        StockBuyActivity buy = startFromFab(R.id.fab_buy);
        // The symbol is typed in lower case. The stored symbol is "SAP", and the price field is
        // prefilled with the current 120.5, with a count of 1.
        lookUp(buy, "sap", ".DE");
        assertEquals("SAP SE", text(buy, R.id.stockBuyName));
        assertEquals("120.5 EUR", text(buy, R.id.stockBuyPrice));
        assertEquals("XETRA", text(buy, R.id.stockBuyExchange));
        assertEquals("120.5", text(buy, R.id.stockBuyMyPrice));
        assertEquals("1", text(buy, R.id.stockBuyCount));
        ((EditText) buy.findViewById(R.id.stockBuyCount)).setText("3");

        buy.findViewById(R.id.stockBuyBuy).performClick();
        Intent main = nextStarted(MainActivity.class);
        // A purchase returns to the bought tab, 0, with "refresh" set. The stored row keeps the
        // typed count of 3 and the eight historical quotes fetched for the chart.
        assertEquals(0, main.getIntExtra("tab", -1));
        assertTrue(main.getBooleanExtra("refresh", false));
        DMStock stored = db().getStock(db().getAllIDs().get(0));
        assertEquals(3, (int) stored.getUnits());
        assertEquals("SAP", stored.getSymbol());
        assertEquals(".DE", stored.getDomain());
        assertTrue(stored.isBought());
        assertEquals(8, stored.getHistoricalQuotes().size());
    }

    @Test
    public void anUnknownSymbolIsNotFoundOnTheExchange() throws Exception {
        StockBuyActivity buy = start(StockBuyActivity.class, new Intent().putExtra("buy", true));
        // SAP is looked up with the ".PA" suffix, where QUOTES has no such ticker. The info
        // container stays hidden, so neither Buy nor Watch can be reached.
        lookUp(buy, "SAP", ".PA");
        assertEquals(string(R.string.aktie_existiert_nicht_in_boerse), snackbar(buy));
        assertEquals(View.GONE, buy.findViewById(R.id.stock_buy_container_info).getVisibility());
    }

    @Test
    public void aCountThatIsNoIntegerIsMarkedAndRefused() throws Exception {
        StockBuyActivity buy = start(StockBuyActivity.class, new Intent().putExtra("buy", true));
        lookUp(buy, "AAPL", "");
        EditText count = buy.findViewById(R.id.stockBuyCount);
        // The error is set while the text changes, before any click. Pressing Buy with an error
        // present only shows the correction snackbar and writes nothing.
        count.setText("1.5");
        assertEquals(string(R.string.keine_ganze_zahl), count.getError().toString());
        buy.findViewById(R.id.stockBuyBuy).performClick();
        assertEquals(string(R.string.bitte_korrigieren_sie), snackbar(buy));
        assertTrue(db().getAllIDs().isEmpty());
    }

    @Test
    public void aPurchaseThatCannotBeStoredStaysOnTheScreen() throws Exception {
        StockBuyActivity buy = start(StockBuyActivity.class, new Intent().putExtra("buy", true));
        lookUp(buy, "AAPL", "");
        // Clearing the history makes saving fetch it again. With the fetch failing, the purchase
        // must not be stored and no activity is started.
        buy.foundStock.setHistory(null); // fetched again while saving, and the fetch fails
        QUOTES.setFailing(true);
        try {
            buy.findViewById(R.id.stockBuyBuy).performClick();
        } finally {
            QUOTES.setFailing(false);
        }
        assertEquals(string(R.string.aktie_nicht_gespeichert), snackbar(buy));
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertTrue(db().getAllIDs().isEmpty());
    }

    @Test
    public void watchStoresTheStockWithoutUnits() throws Exception {
        StockBuyActivity watch = startFromFab(R.id.fab_watch);
        lookUp(watch, "AAPL", "");
        assertEquals(View.GONE, watch.findViewById(R.id.stock_buy_container_buy).getVisibility());
        watch.findViewById(R.id.stockBuyWatch).performClick();
        // A watched stock returns to tab 1, the watched list. It is stored with 0 units, not
        // bought, and with an empty domain for a ticker without a suffix.
        assertEquals(1, nextStarted(MainActivity.class).getIntExtra("tab", -1));
        DMStock stored = db().getStock(db().getAllIDs().get(0));
        assertEquals(0, (int) stored.getUnits());
        assertEquals("", stored.getDomain());
        assertFalse(stored.isBought());
    }

    @Test
    public void searchByNameLeadsBackWithTheExchangeSelected() {
        StockBuyActivity watch = start(StockBuyActivity.class, new Intent().putExtra("buy", false));
        watch.findViewById(R.id.stockBuySymbolUnknown).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) dialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0)).setText("SAP SE");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        ActivityController<StockSearchActivity> search = Robolectric.buildActivity(StockSearchActivity.class, nextStarted(StockSearchActivity.class)).setup();
        WebView web = search.get().findViewById(R.id.stockSearchWebView);
        // The typed name is URL-encoded into the search query, so the space becomes %20.
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("?s=SAP%20SE"));
        WebViewClient client = shadowOf(web).getWebViewClient();
        // the quote page loads several resources; one buy screen opens, and none for a query parameter
        client.onLoadResource(web, "https://query1.finance.yahoo.com/v7/finance/quote?symbols=SAP.DE&fields=quoteType");
        client.onLoadResource(web, "https://query1.finance.yahoo.com/v1/finance/quoteType/SAP.DE?lang=de-DE");
        client.onLoadResource(web, "https://query2.finance.yahoo.com/v1/finance/quoteType/SAP.DE?lang=de-DE");
        // Of the three loaded resources, only the one without a query parameter after the ticker
        // is expected to open a buy screen. The null check right after proves that the other two
        // opened none.
        assertEquals("SAP", nextStarted(StockBuyActivity.class).getStringExtra("stock"));
        assertNull(shadowOf(app()).getNextStartedActivity());

        // back on the list, a tapped result opens the buy screen again
        search.pause().resume();
        client.shouldOverrideUrlLoading(web, "https://finance.yahoo.com/quote/SAP.DE?p=SAP.DE&.tsrc=fin-srch");
        StockBuyActivity back = start(StockBuyActivity.class, nextStarted(StockBuyActivity.class));
        assertEquals("SAP", text(back, R.id.stockBuySymbol));
        // The ".DE" suffix from the tapped quote link selects position 1 of the exchange selector.
        // The buy screen keeps the watch mode it started in.
        assertEquals(1, ((SearchableSpinner) back.findViewById(R.id.stockBuyExchangeSelector)).getSelectedItemPosition());
        assertFalse(back.buy);
    }
}
