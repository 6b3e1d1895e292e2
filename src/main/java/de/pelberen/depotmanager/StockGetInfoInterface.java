package de.pelberen.depotmanager;

import yahoofinance.Stock;

/**
 * Interface to implement for elements to use StockGetInfoTask
 */
public interface  StockGetInfoInterface {
    /**
     * Called on the UI thread. stock is null when the download failed.
     */
    void onDownloadFinished(Stock stock);
}
