/*
 * Refreshes stored stock prices in the background and raises price-limit alerts. onCreate makes
 * the service foreground with a minimal "Refreshing..." notification. onHandleIntent then checks
 * connectivity, fetches quotes from Yahoo Finance for every stored symbol, writes the prices to
 * the database and collects stocks whose upper or lower limit is reached. Afterwards it broadcasts
 * a "refreshed" action, removes the foreground notification, posts one alert per collected stock
 * and, if enabled, a "refreshed at" notice. Being offline, or any exception during the fetch,
 * broadcasts "refresh_failed"; an exception still falls through to the "refreshed" broadcast.
 */
package de.pelberen.depotmanager;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import yahoofinance.Stock;
import yahoofinance.YahooFinance;
import yahoofinance.histquotes.Interval;

public class RefreshIntentService extends IntentService {

    public RefreshIntentService() {
        super("RefreshIntentService");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The channel is created before building because on Android 8.0 and later a notification
        // is only shown on a channel that exists.
        createRefreshNotificationChannel();

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, "notifications_refresh");
        mBuilder.setSmallIcon(R.drawable.ic_notification);
        mBuilder.setContentTitle(getResources().getString(R.string.app_name));
        mBuilder.setPriority(Notification.PRIORITY_MIN);
        mBuilder.setContentText("Refreshing...");
        // Id 1 is reused by refreshedNotification, which posts after stopForeground(true) has
        // removed this notification.
        startForeground(1, mBuilder.build());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Offline returns at once: only the failure broadcast is sent, and no refreshed broadcast
        // or notices follow.
        if(!isOnline()) {
            refreshFailed();
            return;
        }

        DatabaseHandler db = new DatabaseHandler(this);
        List<String> existingSymbols = db.getAllSymbolsAndDomains();
        // The Yahoo keys are split at '.' below, so entries are taken to be either "symbol" or
        // "symbol.domain".
        String[] existingSymbolsArray = existingSymbols.toArray(new String[existingSymbols.size()]);

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // Limit alerts default to on; the "refreshed" notice defaults to off.
        Boolean notificationsConfig = settings.getBoolean("pref_key_notifications", true);
        Boolean refreshNotifications = settings.getBoolean("pref_key_refreshnotifications", false);

        // Value true means the upper limit was reached and false the lower. A stock meeting both
        // checks ends with false because the lower check runs second: with high 100, low 120 and
        // current 110, both put calls run.
        HashMap<DMStock, Boolean> notificationsSend = new HashMap<>();

        // With no stored symbols nothing is fetched, but the refreshed broadcast below is still
        // sent.
        if(existingSymbolsArray.length > 0) {
            try {
                Calendar from = Calendar.getInstance();
                Calendar to = Calendar.getInstance();
                // Asks for two years of daily history along with the current quotes.
                from.add(Calendar.YEAR, -2);

                Map<String, Stock> stocksYahoo = YahooFinance.get(existingSymbolsArray, from, to, Interval.DAILY);
                for(String stockYahooKey : stocksYahoo.keySet()) {
                    // The key is split into symbol and domain with its dot: "SAP.DE" gives "SAP"
                    // and ".DE", and "AAPL" gives "AAPL" and "". Only the first two parts are
                    // used, so "A.B.C" gives "A" and ".B". A null quote or price throws here, and
                    // the catch then skips all remaining symbols.
                    db.updateCurrentPrice(
                            stocksYahoo.get(stockYahooKey),
                            stockYahooKey.split("\\.")[0],
                            stockYahooKey.split("\\.").length>1?"."+stockYahooKey.split("\\.")[1]:"",
                            stocksYahoo.get(stockYahooKey).getQuote().getPrice().doubleValue());

                    String symbol = stockYahooKey.split("\\.")[0];
                    String domain = stockYahooKey.split("\\.").length > 1 ? "." + stockYahooKey.split("\\.")[1] : "";
                    // Rows are read back after the update, so the limit checks use what the
                    // database now holds.
                    List<DMStock> stocks = db.getStockBySymbolAndDomain(symbol, domain);

                    for(DMStock stock : stocks) {
                        // An alert needs both the global preference and the stock's own
                        // notification flag.
                        if(notificationsConfig && stock.getNotification()) {
                            // Both comparisons are inclusive, so a price exactly at a limit counts
                            // as reached.
                            if(stock.getPriceHigh() <= stock.getPriceCurrent()) {
                                notificationsSend.put(stock, true);
                            }
                            if(stock.getPriceLow() >= stock.getPriceCurrent()) {
                                notificationsSend.put(stock, false);
                            }
                        }
                    }
                }


            } catch (Exception e) {
                refreshFailed();
                e.printStackTrace();
            }
        }

        // Sent whether or not the fetch succeeded, so listeners always learn that the run ended.
        sendBroadcast(new Intent("de.pelberen.depotmanager.refreshed"));
        // Passing true removes the "Refreshing..." notification. The alerts below are posted
        // afterwards as ordinary notifications.
        stopForeground(true);

        for(DMStock s : notificationsSend.keySet()) {
            showNotification(s, notificationsSend.get(s));
        }

        if(refreshNotifications) {
            refreshedNotification();
        }
    }

    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // Returns true only when there is an active network and it reports being connected.
        if (netInfo != null && netInfo.isConnected()) {
            return true;
        }
        return false;
    }

    void refreshFailed() {
        sendBroadcast(new Intent("de.pelberen.depotmanager.refresh_failed"));
    }

    /**
     * Notification id is stock.getID().hashCode() * 2 for the upper limit and that value + 1 for
     * the lower, so a lower id is never another stock's upper id. StockDetailsActivity.onResume
     * cancels both ids.
     */
    private void showNotification(DMStock stock, boolean up) {
        createMainNotificationChannel();

        // The id comes from int arithmetic, so a large hashCode wraps when doubled.
        // StockDetailsActivity uses the same expression, so the ids still match: hashCode 7 gives
        // 14 for the upper alert and 15 for the lower.
        int id = stock.getID().hashCode() * 2;
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, "notifications");
        mBuilder.setSmallIcon(R.drawable.ic_chart);
        mBuilder.setContentTitle(stock.getName());
        if(up) {
            // The text shows the limit and the current price, each followed by the stock's
            // currency.
            mBuilder.setContentText(getString(R.string.oberer_preis_erreicht, stock.getPriceHigh()+" "+stock.getCurrency(), stock.getPriceCurrent() + " " + stock.getCurrency()));
        } else {
            mBuilder.setContentText(getString(R.string.unterer_preis_erreicht, stock.getPriceLow() + " " + stock.getCurrency(), stock.getPriceCurrent() + " " + stock.getCurrency()));
            id++;
        }
        mBuilder.setDefaults(Notification.DEFAULT_SOUND);
        Intent notificationIntent = new Intent(this, StockDetailsActivity.class);
        notificationIntent.putExtra("id", stock.getID());
        // request code per notification, so each one keeps its own stock id extra
        PendingIntent intent = PendingIntent.getActivity(this, id, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(intent);

        NotificationManager mNotifyMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotifyMgr.notify(id, mBuilder.build());
    }

    /**
     * Posts under id 1 on the refresh channel, so each run replaces the previous "refreshed"
     * notice. It opens MainActivity with request code 0.
     */
    private void refreshedNotification() {
        createRefreshNotificationChannel();

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, "notifications_refresh");
        mBuilder.setSmallIcon(R.drawable.ic_chart);
        mBuilder.setContentTitle(getResources().getString(R.string.app_name));
        mBuilder.setPriority(Notification.PRIORITY_MIN);
        Intent notificationIntent = new Intent(this, MainActivity.class);
        PendingIntent intent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(intent);

        // Formats as day.month.two-digit-year, hour:minute, in the device's default locale and
        // time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yy, HH:mm");
        mBuilder.setContentText(getString(R.string.kurse_aktualisiert)+" "+sdf.format(new Date()));

        NotificationManager mNotifyMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotifyMgr.notify(1, mBuilder.build());
    }

    private void createMainNotificationChannel() {
        // Below Android 8.0 channels do not exist and nothing is done. On later versions,
        // recreating an existing channel id is allowed, so this can run before every alert.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getResources().getString(R.string.notifications);
            String description = getResources().getString(R.string.notifications_desc);
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel("notifications", name, importance);
            channel.setDescription(description);

            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    private void createRefreshNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getResources().getString(R.string.refresh_notifications);
            String description = getResources().getString(R.string.refresh_interval_desc);
            // Low importance keeps the progress and refreshed notices quiet, unlike the
            // high-importance alert channel.
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel channel = new NotificationChannel("notifications_refresh", name, importance);
            channel.setDescription(description);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }
}
