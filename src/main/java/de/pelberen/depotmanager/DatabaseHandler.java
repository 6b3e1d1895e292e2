/*
 * Stores stock positions in one SQLite table, created by onCreate and rebuilt by onUpgrade.
 * addStock writes a row from a yahoofinance Stock, with its quote history serialized to JSON, and
 * getStock and getStockBySymbolAndDomain rebuild DMStock objects by fixed column positions. Price,
 * history and sale updates match on the symbol and domain pair, so they change every row sharing
 * it, while the notification flag and alert bounds are updated by row ID. Each method opens and
 * closes its own database handle. Booleans are kept as "true"/"false" text and dates as epoch
 * milliseconds in text.
 */
package de.pelberen.depotmanager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import yahoofinance.Stock;
import yahoofinance.histquotes.HistoricalQuote;

public class DatabaseHandler extends SQLiteOpenHelper {

    /**
     * Raising this makes onUpgrade run, which drops every stored row.
     */
    private static final int DATABASE_VERSION = 1;

    private static final String DATABASE_NAME = "DepotManager";

    private static final String TABLE_STOCKS = "Stocks";

    /**
     * The projections in the read methods list these columns in creation order, and the reads use
     * indexes 0 to 17 in that same order.
     */
    private static final String KEY_ID = "ID";
    private static final String KEY_NAME = "NAME";
    private static final String KEY_UNITS = "UNITS";
    private static final String KEY_EXCHANGE = "EXCHANGE";
    private static final String KEY_SYMBOL = "SYMBOL";
    private static final String KEY_DOMAIN = "DOMAIN";
    private static final String KEY_FEEBOUGHT = "FEEBOUGHT";
    private static final String KEY_FEESOLD = "FEESOLD";
    private static final String KEY_PRICEBOUGHT = "PRICEBOUGHT ";
    private static final String KEY_PRICESOLD = "PRICESOLD";
    private static final String KEY_PRICECURRENT = "PRICECURRENT";
    private static final String KEY_CURRENCY = "CURRENCY";
    private static final String KEY_NOTIFICATION = "NOTIFICATION";
    private static final String KEY_PRICELOW = "PRICELOW";
    private static final String KEY_PRICEHIGH = "PRICELIGH";
    private static final String KEY_DATEBOUGHT = "DATEBOUGHT";
    private static final String KEY_DATESOLD = "DATESOLD";
    private static final String KEY_STOCK = "STOCK";

    /**
     * Shared with updateCurrentPrice so both writers serialize history with the same list type.
     */
    Gson gson;
    Type listType;

    private Context context;

    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;

        gson = new Gson();
        listType = new TypeToken<ArrayList<HistoricalQuote>>() {
        }.getType();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The STOCK column holds the JSON history, and the date columns hold epoch milliseconds as
        // text.
        String CREATE_STOCK_TABLE = "CREATE TABLE " + TABLE_STOCKS + "("
                + KEY_ID + " TEXT PRIMARY KEY,"
                + KEY_NAME + " TEXT,"
                + KEY_UNITS + " INTEGER,"
                + KEY_EXCHANGE + " TEXT,"
                + KEY_SYMBOL + " TEXT,"
                + KEY_DOMAIN + " TEXT,"
                + KEY_FEEBOUGHT + " REAL,"
                + KEY_FEESOLD + " REAL,"
                + KEY_PRICEBOUGHT + " REAL,"
                + KEY_PRICESOLD + " REAL,"
                + KEY_PRICECURRENT + " REAL,"
                + KEY_CURRENCY + " TEXT,"
                + KEY_NOTIFICATION + " TEXT,"
                + KEY_PRICELOW + " REAL,"
                + KEY_PRICEHIGH + " REAL,"
                + KEY_DATEBOUGHT + " TEXT,"
                + KEY_DATESOLD + " TEXT,"
                + KEY_STOCK + " TEXT"
                + ")";

        db.execSQL(CREATE_STOCK_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // No migration: the table and its data are discarded and recreated empty.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_STOCKS);
        onCreate(db);
    }

    /**
     * Returns false when the row could not be stored, e.g. because the history fetch failed.
     */
    public boolean addStock(Stock stock, int units, double feeBought, double priceBought, Date dateBought) {
        SQLiteDatabase db = null;
        try {
            db = this.getWritableDatabase();

            ContentValues values = new ContentValues();
            // The key is the full symbol, "_" and the current time in milliseconds, so buying
            // "ABC.DE" twice gives two distinct rows.
            values.put(KEY_ID, stock.getSymbol() + "_" + new Date().getTime());
            values.put(KEY_NAME, stock.getName());
            values.put(KEY_UNITS, units);
            values.put(KEY_EXCHANGE, stock.getStockExchange());
            // The symbol is split at the dots: "ABC.DE" gives SYMBOL "ABC" and DOMAIN ".DE", and
            // "ABC" gives DOMAIN "". Only the first two parts are kept, so "A.B.C" gives ".B".
            values.put(KEY_SYMBOL, stock.getSymbol().split("\\.")[0]);
            values.put(KEY_DOMAIN, stock.getSymbol().split("\\.").length > 1 ? "." + stock.getSymbol().split("\\.")[1] : "");
            values.put(KEY_FEEBOUGHT, feeBought);
            values.put(KEY_PRICEBOUGHT, priceBought);
            // If the quote or its price is null, this throws, and the catch returns false without
            // inserting.
            values.put(KEY_PRICECURRENT, stock.getQuote().getPrice().doubleValue());
            values.put(KEY_CURRENCY, stock.getCurrency());
            values.put(KEY_NOTIFICATION, "false");
            // A null purchase date becomes SQL NULL, which the reads turn back into a null Date.
            values.put(KEY_DATEBOUGHT, dateBought != null ? dateBought.getTime() + "" : null);

            // Any exception here, or earlier in the try, skips the insert and returns false.
            String stockString = gson.toJson(stock.getHistory(), listType);

            // The full history JSON is printed to standard output on every add.
            System.out.println(stockString);

            values.put(KEY_STOCK, stockString);

            // Inserting Row; insert returns -1 when it fails
            return db.insert(TABLE_STOCKS, null, values) != -1;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        } finally {
            // Runs on both the success and failure paths.
            if (db != null) db.close(); // Closing database connection
        }
    }

    /**
     * The ID must exist. With no row, moveToFirst fails and the first getString throws. NULL REAL
     * columns are read as 0.0, so an unsold row gets priceSold 0.0 and feeSold 0.0. Any
     * NOTIFICATION text other than "false" counts as true.
     */
    public DMStock getStock(String ID) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(TABLE_STOCKS, new String[]{KEY_ID, KEY_NAME, KEY_UNITS, KEY_EXCHANGE, KEY_SYMBOL, KEY_DOMAIN,
                        KEY_FEEBOUGHT, KEY_FEESOLD, KEY_PRICEBOUGHT, KEY_PRICESOLD, KEY_PRICECURRENT, KEY_CURRENCY,
                        KEY_NOTIFICATION, KEY_PRICELOW, KEY_PRICEHIGH, KEY_DATEBOUGHT, KEY_DATESOLD, KEY_STOCK}, KEY_ID + "=?",
                new String[]{ID}, null, null, null, null);
        if (cursor != null)
            cursor.moveToFirst();

        // The index order must follow the projection above. Dates are parsed from
        // epoch-millisecond text.
        DMStock dmStock = new DMStock(cursor.getString(0), cursor.getString(1), cursor.getInt(2), cursor.getString(3),
                cursor.getString(4), cursor.getString(5), cursor.getDouble(6), cursor.getDouble(7), cursor.getDouble(8),
                cursor.getDouble(9), cursor.getDouble(10), cursor.getString(11), cursor.getString(12).equals("false") ? false : true,
                cursor.getDouble(13), cursor.getDouble(14), cursor.getString(15) != null ? new Date(Long.parseLong(cursor.getString(15))) : null,
                cursor.getString(16) != null ? new Date(Long.parseLong(cursor.getString(16))) : null, cursor.getString(17));

        cursor.close();
        db.close();

        return dmStock;
    }

    /**
     * Returns every row with that pair, in cursor order, or an empty list when none match. Rows
     * are decoded like getStock.
     */
    public List<DMStock> getStockBySymbolAndDomain(String symbol, String domain) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(TABLE_STOCKS, new String[]{KEY_ID, KEY_NAME, KEY_UNITS, KEY_EXCHANGE, KEY_SYMBOL, KEY_DOMAIN,
                        KEY_FEEBOUGHT, KEY_FEESOLD, KEY_PRICEBOUGHT, KEY_PRICESOLD, KEY_PRICECURRENT, KEY_CURRENCY,
                        KEY_NOTIFICATION, KEY_PRICELOW, KEY_PRICEHIGH, KEY_DATEBOUGHT, KEY_DATESOLD, KEY_STOCK}, KEY_SYMBOL + "=? AND " + KEY_DOMAIN + "=?",
                new String[]{symbol, domain}, null, null, null, null);
        DMStock dmStock;

        List<DMStock> dmStocks = new ArrayList<DMStock>();

        if (cursor != null) {
            while (cursor.moveToNext()) {
                dmStock = new DMStock(cursor.getString(0), cursor.getString(1), cursor.getInt(2), cursor.getString(3),
                        cursor.getString(4), cursor.getString(5), cursor.getDouble(6), cursor.getDouble(7), cursor.getDouble(8),
                        cursor.getDouble(9), cursor.getDouble(10), cursor.getString(11), cursor.getString(12).equals("false") ? false : true,
                        cursor.getDouble(13), cursor.getDouble(14), cursor.getString(15) != null ? new Date(Long.parseLong(cursor.getString(15))) : null,
                        cursor.getString(16) != null ? new Date(Long.parseLong(cursor.getString(16))) : null, cursor.getString(17));


                dmStocks.add(dmStock);
            }
            cursor.close();
        }

        db.close();

        return dmStocks;
    }

    /**
     * An unknown ID deletes nothing.
     */
    public void deleteStock(String ID) {
        SQLiteDatabase db = this.getWritableDatabase();

        db.delete(TABLE_STOCKS, KEY_ID + " = ?", new String[]{ID});
        db.close();
    }

    /**
     * Writes the same "true"/"false" text that the reads compare against "false".
     */
    public void updateNotification(String ID, Boolean notification) {
        SQLiteDatabase db = this.getWritableDatabase();

        String updateQuery =
                "UPDATE " + TABLE_STOCKS +
                        " SET " + KEY_NOTIFICATION + " = ?" +
                        " WHERE " + KEY_ID + " = ?";

        db.execSQL(updateQuery, new Object[]{notification ? "true" : "false", ID});
        db.close();
    }

    /**
     * The value is inlined in Java's double text form, for example 12.5, while the ID is bound as
     * a parameter.
     */
    public void updatePriceLow(String ID, double priceLow) {
        SQLiteDatabase db = this.getWritableDatabase();

        String updateQuery =
                "UPDATE " + TABLE_STOCKS +
                        " SET " + KEY_PRICELOW + " = " + priceLow +
                        " WHERE " + KEY_ID + " = ?";

        db.execSQL(updateQuery, new Object[]{ID});
        db.close();
    }

    /**
     * Built like updatePriceLow, with the value inlined and the ID bound.
     */
    public void updatePriceHigh(String ID, double priceHigh) {
        SQLiteDatabase db = this.getWritableDatabase();

        String updateQuery =
                "UPDATE " + TABLE_STOCKS +
                        " SET " + KEY_PRICEHIGH + " = " + priceHigh +
                        " WHERE " + KEY_ID + " = ?";

        db.execSQL(updateQuery, new Object[]{ID});
        db.close();
    }

    /**
     * The price is written first and on its own. If fetching or serializing the history throws,
     * the new price stays and the old JSON is kept. Both statements touch every row with the pair.
     */
    public void updateCurrentPrice(Stock stock, String symbol, String domain, double price) {
        SQLiteDatabase db = this.getWritableDatabase();

        String updateQuery =
                "UPDATE " + TABLE_STOCKS +
                        " SET " + KEY_PRICECURRENT + " = " + price +
                        " WHERE " + KEY_SYMBOL + " = ?" +
                        " AND " + KEY_DOMAIN + " = ?";

        db.execSQL(updateQuery, new Object[]{symbol, domain});

        try {
            String jsonStock = gson.toJson(stock.getHistory(), listType);

            String updateStockQuery = "UPDATE " + TABLE_STOCKS + " SET " + KEY_STOCK + " = ? WHERE " + KEY_SYMBOL + " = ?" +
                    " AND " + KEY_DOMAIN + " = ?";

            db.execSQL(updateStockQuery, new Object[]{jsonStock, symbol, domain});
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        db.close();
    }

    /**
     * Marks every row with this pair as sold through three separate statements. dateSold must be
     * non-null because getTime is called on it. Price and fee go in as quoted text, which the REAL
     * column affinity turns back into numbers.
     */
    public void sellStock(String symbol, String domain, double price, double fee, Date dateSold) {
        SQLiteDatabase db = this.getWritableDatabase();

        String updateDate =
                "UPDATE " + TABLE_STOCKS +
                        " SET " + KEY_DATESOLD + " = " + dateSold.getTime() +
                        " WHERE " + KEY_SYMBOL + " = ?" +
                        " AND " + KEY_DOMAIN + " = ?";

        db.execSQL(updateDate, new Object[]{symbol, domain});

        String updatePrice =
                "UPDATE " + TABLE_STOCKS +
                        " SET " + KEY_PRICESOLD + " = '" + price + "'" +
                        " WHERE " + KEY_SYMBOL + " = ?" +
                        " AND " + KEY_DOMAIN + " = ?";

        db.execSQL(updatePrice, new Object[]{symbol, domain});

        String updateFee =
                "UPDATE " + TABLE_STOCKS +
                        " SET " + KEY_FEESOLD + " = '" + fee + "'" +
                        " WHERE " + KEY_SYMBOL + " = ?" +
                        " AND " + KEY_DOMAIN + " = ?";

        db.execSQL(updateFee, new Object[]{symbol, domain});
        db.close();
    }

    /**
     * SELECT * returns columns in creation order, so index 0 is ID. An empty table gives an empty
     * list.
     */
    public List<String> getAllIDs() {
        List<String> IDs = new ArrayList<String>();

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT  * FROM " + TABLE_STOCKS, null);

        if (cursor.moveToFirst()) {
            do {
                IDs.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();

        return IDs;
    }

    /**
     * Columns 4 and 5 rebuild the full symbol, for example "ABC" + ".DE" = "ABC.DE". Each row adds
     * one entry, so positions that share a symbol give duplicates.
     */
    public List<String> getAllSymbolsAndDomains() {
        List<String> symbolsAndDomains = new ArrayList();

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT  * FROM " + TABLE_STOCKS, null);

        if (cursor.moveToFirst()) {
            do {
                symbolsAndDomains.add(cursor.getString(4) + cursor.getString(5));
            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();

        return symbolsAndDomains;
    }

    /**
     * True when at least one row has this ID.
     */
    public boolean isAlreadyInDatabase(String ID) {
        String query = "Select * from " + TABLE_STOCKS + " where " + KEY_ID + " = ?";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, new String[]{ID});
        if (cursor.getCount() <= 0) {
            cursor.close();
            return false;
        }
        cursor.close();
        db.close();
        return true;
    }
}
