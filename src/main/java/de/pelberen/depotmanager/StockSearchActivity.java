/*
 * Shows the Yahoo Finance equity lookup for the "search" extra in a WebView and, once the user
 * picks a result, opens StockBuyActivity with the chosen symbol and its exchange suffix. MyClient
 * looks for a symbol in both loaded resources and clicked links, and both paths end in goTo. goTo
 * passes on the "buy" flag from the starting intent, which defaults to true. The buyStarted flag,
 * shared by the client and the activity, allows one launch until the activity resumes again.
 */
package de.pelberen.depotmanager;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;

public class StockSearchActivity extends AppCompatActivity {

    boolean buyStarted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock_search);

        //display the webview with Uri
        WebView mWebView = findViewById(R.id.stockSearchWebView);
        // Uri.encode escapes the search text so that spaces or reserved characters cannot alter
        // the query string.
        mWebView.loadUrl("https://finance.yahoo.com/lookup/equity?s=" + Uri.encode(getIntent().getStringExtra("search")));
        mWebView.getSettings().setJavaScriptEnabled(true);
        // The buy flag is read once here, so every stock chosen on this screen is bought or
        // watched the same way.
        mWebView.setWebViewClient(new MyClient(this,getIntent().getBooleanExtra("buy",true)));

        Snackbar.make(findViewById(R.id.activity_stock_search),R.string.bitte_waehlen_sie_eine_aktie_aus_liste_aus,Snackbar.LENGTH_LONG)
                .show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // back from StockBuyActivity: the next chosen stock opens it again
        buyStarted = false;
    }

    public class MyClient extends WebViewClient {

        private Context context;
        private boolean buy;

        public MyClient(Context context, boolean buy){
            this.context = context;
            this.buy = buy;
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view,url);
            //check if the url is already the wanted one
            if (url.contains("query")){
                if (url.contains("quoteType/")){
                    // For a resource like .../quoteType/SAP.DE?x=1, quoteType is "SAP.DE?x=1", the
                    // symbol "SAP" and the exchange "DE"; without a dot the exchange stays empty.
                    String quoteType = url.split("quoteType/")[1];
                    String symbol = quoteType.split("\\?")[0];

                    String exchange;
                    if (symbol.contains(".")){
                        exchange = symbol.split("\\.")[1];
                        symbol = symbol.split("\\.")[0];
                    }
                    else
                    {
                        exchange = "";
                    }

                    goTo(symbol, exchange);
                }
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            //if the url is "https://finance.yahoo.com/quote/**", go to StockBuyActivity with it
            if (url.contains("https://finance.yahoo.com/quote/")){
                if (url.contains("p=")){
                    // For a link like .../quote/BMW.DE?p=BMW.DE&x=1, the text after "p=" up to "&"
                    // gives symbol "BMW" and exchange "DE".
                    String symbol = url.split("p=")[1];
                    symbol = symbol.split("&")[0];

                    String exchange = "";
                    if (symbol.contains(".")){
                        exchange = symbol.split("\\.")[1];
                        symbol = symbol.split("\\.")[0];
                    }

                    goTo(symbol,exchange);
                }
            }
            else view.loadUrl(url);
            // Returning true also stops quote links from loading in the WebView, since goTo opens
            // the buy screen for them instead.
            return true;
        }

        /**
         * Starts StockBuyActivity once until this screen resumes again. onLoadResource can match
         * on more than one request.
         */
        public void goTo(String symbol, String exchange){
                if (buyStarted) return;
                buyStarted = true;
                Intent intent = new Intent(context,StockBuyActivity.class);
                intent.putExtra("stock",symbol);
                intent.putExtra("exchange",exchange); //exchange suffix of the symbol, empty if none
                intent.putExtra("buy",buy); //buy or watch the stock
                startActivity(intent);
        }


    }

}
