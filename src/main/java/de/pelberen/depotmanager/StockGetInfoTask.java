/*
 * Downloads a stock quote with two years of daily history off the UI thread and passes the result
 * to the callback given at construction.
 */
package de.pelberen.depotmanager;

import android.os.AsyncTask;

import java.util.Calendar;

import yahoofinance.Stock;
import yahoofinance.YahooFinance;
import yahoofinance.histquotes.Interval;

/**
 * AsyncTask to retrieve stock information from the internet
 */
public class StockGetInfoTask extends AsyncTask<String,Integer,Stock> {

    StockGetInfoInterface stockGetInfoInterface;

    public StockGetInfoTask(StockGetInfoInterface stockGetInfoInterface){
        this.stockGetInfoInterface = stockGetInfoInterface;
    }

    @Override
    protected Stock doInBackground(String... params) {
        // Any exception, including a call with no symbol argument, ends as a null result, so
        // onDownloadFinished must accept a null stock.
        try {
            Calendar from = Calendar.getInstance();
            Calendar to = Calendar.getInstance();
            from.add(Calendar.YEAR, -2); // from 2 years ago
            return YahooFinance.get(params[0], from, to, Interval.DAILY);
        }
        catch (Exception e){
            return null;
        }
    }

    @Override
    protected void onPostExecute(Stock result) {
        stockGetInfoInterface.onDownloadFinished(result);
    }
}
