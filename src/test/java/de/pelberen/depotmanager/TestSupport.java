/*
 * Gives the Robolectric tests one shared way into the app. The static QUOTES field starts the
 * local quote server when this class loads, so the system properties it sets are in place before
 * store first calls YahooFinance. The other helpers open the database, build activities and find
 * their fragments, run the refresh service, and read text from views. Most helpers end by idling
 * the main looper, so work the app posted has run before a test asserts.
 */
package de.pelberen.depotmanager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import quoteserver.QuoteServer;
import yahoofinance.YahooFinance;
import yahoofinance.histquotes.Interval;

/** What the tests share: the quote-service stand-in, the screens and services the app starts. */
final class TestSupport {
    /**
     * QuoteServer.start hands back the same server on later calls, so all tests in the JVM share
     * its prices and failing switch.
     */
    static final QuoteServer QUOTES = startQuotes();

    private static QuoteServer startQuotes() {
        try {
            return QuoteServer.start();
        } catch (Exception e) {
            // A static initialiser may not throw a checked exception, so a start failure surfaces
            // as an error when TestSupport first loads.
            throw new IllegalStateException(e);
        }
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static DatabaseHandler db() {
        // Each call builds a new handler over the Robolectric application.
        return new DatabaseHandler(app());
    }

    static AlarmManager alarms() {
        return (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
    }

    static NotificationManager notifications() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Stores a stock from the quote service as StockBuyActivity does, and returns its ID. */
    static String store(String ticker, int units, double price, Date dateBought) throws Exception {
        Calendar from = Calendar.getInstance();
        from.add(Calendar.YEAR, -2);
        db().addStock(YahooFinance.get(ticker, from, Calendar.getInstance(), Interval.DAILY), units, 1.0, price, dateBought);
        Thread.sleep(2); // the ID holds the time in milliseconds
        // Takes the last ID as the new stock's, which relies on getAllIDs listing the newest ID
        // last.
        List<String> ids = db().getAllIDs();
        return ids.get(ids.size() - 1);
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start, resume and visible; idle then runs
        // what it posted.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    static MainActivity startMain(Intent intent) {
        return start(MainActivity.class, intent);
    }

    static StockFragment list(MainActivity main, StockFragment.ListStyle style) {
        for (androidx.fragment.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            // Every fragment is cast, so a fragment of another type throws ClassCastException; if
            // no list has the style, the AssertionError names it.
            if (((StockFragment) f).style == style) {
                return (StockFragment) f;
            }
        }
        throw new AssertionError("no list " + style);
    }

    static RecyclerView rows(StockFragment list) {
        return list.rootView.findViewById(R.id.fragment_stock_recycler);
    }

    static Intent nextStarted(Class<?> type) {
        // Removes the next recorded activity start from the shadow; if none is left, the null
        // intent throws before the class check.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Runs the refresh service that the app started last, as the system would. */
    static void runStartedService() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(RefreshIntentService.class.getName(), intent.getComponent().getClassName());
        // onHandleIntent runs synchronously on the test thread, between create and destroy.
        Robolectric.buildIntentService(RefreshIntentService.class, intent).create().handleIntent().destroy();
        idle();
    }

    static void idle() {
        // Advances the paused main looper's clock by 100 ms, running every task due in that
        // window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Lets the main thread run until the condition holds, while background work goes on. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked before any sleep; after 1000 failed checks, about 10 s of
        // sleeping plus the idles, the wait gives up.
        for (int i = 0; !condition.getAsBoolean(); i++) {
            if (i == 1000) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(10);
            idle();
        }
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    static String snackbar(Activity activity) {
        // Idles first so a snackbar posted by the app is in the view tree; if none is shown,
        // getText on the null view throws.
        idle();
        return text(activity, com.google.android.material.R.id.snackbar_text);
    }

    static String string(int id) {
        return app().getString(id);
    }
}
