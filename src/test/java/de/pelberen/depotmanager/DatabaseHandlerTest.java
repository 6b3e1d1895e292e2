/*
 * Runs DatabaseHandler under Robolectric through TestSupport's store and db helpers. It checks how
 * a ticker such as "SAP.DE" is stored as a symbol plus a domain suffix, and that selling touches
 * every row of one ticker and no other.
 */
package de.pelberen.depotmanager;

import static de.pelberen.depotmanager.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHandlerTest {

    @Test
    public void aTickerIsSplitIntoSymbolAndDomainAndRebuiltForTheRefresh() throws Exception {
        store("SAP.DE", 1, 100.0, new Date());
        store("AAPL", 0, 0.0, null);
        // getAllSymbolsAndDomains joins each symbol with its domain again, in storage order. A
        // ticker without a suffix such as "AAPL" comes back as it was, because its domain is the
        // empty string.
        assertEquals(Arrays.asList("SAP.DE", "AAPL"), db().getAllSymbolsAndDomains());
        assertEquals("XETRA", db().getStockBySymbolAndDomain("SAP", ".DE").get(0).getExchange());
        assertEquals(1, db().getStockBySymbolAndDomain("AAPL", "").size());
        // The lookup needs both parts to match: "SAP" with an empty domain finds nothing, although
        // "SAP" with ".DE" exists.
        assertTrue(db().getStockBySymbolAndDomain("SAP", "").isEmpty());
    }

    @Test
    public void sellingMarksEveryPurchaseOfTheTickerAndNoOther() throws Exception {
        store("SAP.DE", 1, 100.0, new Date());
        store("SAP.DE", 2, 110.0, new Date());
        String basf = store("BAS.DE", 3, 40.0, new Date());
        // The two SAP.DE purchases are separate rows. sellStock addresses them by symbol and
        // domain, so both take the sale price and fee, while BAS.DE keeps its unsold state.
        db().sellStock("SAP", ".DE", 130.0, 2.0, new Date());
        List<DMStock> sap = db().getStockBySymbolAndDomain("SAP", ".DE");
        assertEquals(2, sap.size());
        for (DMStock s : sap) {
            assertTrue(s.isSold());
            assertEquals(130.0, s.getPriceSold(), 0);
            assertEquals(2.0, s.getFeeSold(), 0);
        }
        assertFalse(db().getStock(basf).isSold());
    }
}
