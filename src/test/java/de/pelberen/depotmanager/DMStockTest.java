/*
 * Checks DMStock's profit and percentage arithmetic on a stock of 10 units bought at 50.0, priced
 * at 55.0, with two fees of 5.0. The stock is optionally sold, depending on the sale price and
 * date passed to the helper.
 */
package de.pelberen.depotmanager;

import static org.junit.Assert.assertEquals;

import java.util.Date;

import org.junit.Test;

public class DMStockTest {

    private static DMStock stock(Double priceSold, Date dateSold) {
        return new DMStock("X.DE_1", "X AG", 10, "XETRA", "X", ".DE", 5.0, 5.0, 50.0, priceSold, 55.0, "EUR",
                false, 0.0, 0.0, new Date(), dateSold, "[]");
    }

    @Test
    public void theGainTakesTheFeesAndTheSalePriceOnceSold() {
        // Unsold: 10 × (55 − 50) = 50, less one 5.0 fee, gives 45. Sold at 62.5: 10 × 12.5 = 125,
        // less both fees, gives 115. At 45.1: 10 × (−4.9) = −49, less 5, gives −54.
        assertEquals(45.0, stock(0.0, null).getProfit(), 1e-9);
        assertEquals(115.0, stock(62.5, new Date()).getProfit(), 1e-9);
        assertEquals(-54.0, stock(0.0, null).getProfitAt(45.1), 1e-9);
    }

    @Test
    public void thePercentageIsCutTowardZeroToOneDecimal() {
        // The percentage ignores fees. 55.57 is +11.14 %, shown as 11.1; 47.16 is −5.68 %, shown
        // as −5.6, where rounding would give −5.7. The sold case uses the sale price: 62.5 over 50
        // is 25 %.
        assertEquals(11.1, stock(0.0, null).getPercentageAt(55.57), 0);
        assertEquals(-5.6, stock(0.0, null).getPercentageAt(47.16), 0);
        assertEquals(10.0, stock(0.0, null).getPercentage(), 0);
        assertEquals(25.0, stock(62.5, new Date()).getPercentage(), 0);
    }
}
