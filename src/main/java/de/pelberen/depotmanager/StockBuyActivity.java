/*
 * Adds a stock either as a purchase or to the watch list; the "buy" extra picks the mode. The user
 * enters a symbol and exchange, and "next" runs StockGetInfoTask on symbol plus exchange suffix
 * behind a blocking progress dialog. The result arrives in onDownloadFinished, which fills the
 * info views and reveals the buy or watch container. Buy parses fee, count and price and stores
 * them with the picked date, then opens MainActivity on tab 0. Watch stores zeros and no date,
 * then opens tab 1. The unknown-symbol dialog hands a search term to StockSearchActivity.
 */
package de.pelberen.depotmanager;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

import yahoofinance.Stock;

public class StockBuyActivity extends AppCompatActivity implements StockGetInfoInterface {
    /**
     * Created on each "next" click and dismissed only in onDownloadFinished.
     */
    ProgressDialog progress;
    /**
     * Set only by a successful lookup. The buy and watch buttons sit in containers that are hidden
     * until then.
     */
    Stock foundStock;
    boolean buy;
    String symbol, exchangeDomain;
    /**
     * Holds the purchase date. It starts at the current moment and takes year, month and day from
     * the date picker.
     */
    Calendar myCalendar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock_buy);

        // All three containers start hidden until a lookup succeeds.
        allInvisible();

        // Without the extra the screen is in buy mode.
        buy = getIntent().getBooleanExtra("buy", true);
        if(getIntent().hasExtra("stock")) {
            EditText stockSymbol = findViewById(R.id.stockBuySymbol);
            stockSymbol.setText(getIntent().getStringExtra("stock"));

            // The extra comes without a leading dot, while the exchange values carry one, so "DE"
            // becomes ".DE". An empty extra stays "" and matches an entry with no suffix. indexOf
            // gives -1 when nothing matches.
            String ex = getIntent().getStringExtra("exchange");
            if(ex.length() > 0) {
                ex = "."+ex;
            }
            int pos = Arrays.asList(getResources().getStringArray(R.array.exchanges_values)).indexOf(ex);
            SearchableSpinner spinner = findViewById(R.id.stockBuyExchangeSelector);
            spinner.setSelection(pos);

            System.out.println(""+pos );
        }

        findViewById(R.id.stockBuyNext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Not cancelable, so the user waits until onDownloadFinished dismisses it.
                progress = new ProgressDialog(StockBuyActivity.this);
                progress.setTitle(getString(R.string.lade));
                progress.setMessage(getString(R.string.bitte_warten));
                progress.setCancelable(false);
                progress.show();


                EditText stockSymbol = findViewById(R.id.stockBuySymbol);
                symbol = stockSymbol.getText().toString();
                SearchableSpinner spinnerDomain = findViewById(R.id.stockBuyExchangeSelector);
                String[] exchanges = getResources().getStringArray(R.array.exchanges_values);
                // The value at the spinner position is appended to the symbol, so "SAP" and ".DE"
                // are looked up as "SAP.DE", the same form RefreshIntentService splits apart.
                exchangeDomain = exchanges[spinnerDomain.getSelectedItemPosition()];

                View view = getCurrentFocus();
                // Hides the keyboard so the results below the input are not covered.
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }

                // Runs asynchronously, and the result comes back through onDownloadFinished.
                StockGetInfoTask t = new StockGetInfoTask(StockBuyActivity.this);
                t.execute(symbol + exchangeDomain);
            }
        });

        findViewById(R.id.stockBuyBuy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Double buyFee, buyMyPrice;
                Integer buyCount;

                // Fee and price accept a comma as decimal separator, so "1,5" parses as 1.5. The
                // count must be a plain integer. Any parse failure shows a snackbar and saves
                // nothing.
                try {
                    EditText buyFeeE = findViewById(R.id.stockBuyFee);
                    buyFee = Double.valueOf(buyFeeE.getText().toString().replace(",", "."));
                    EditText buyCountE = findViewById(R.id.stockBuyCount);
                    buyCount = Integer.valueOf(buyCountE.getText().toString());
                    EditText buyMyPriceE = findViewById(R.id.stockBuyMyPrice);
                    buyMyPrice = Double.valueOf(buyMyPriceE.getText().toString().replace(",", "."));
                } catch(Exception e) {
                    Snackbar.make(findViewById(R.id.stock_buy_layout), R.string.bitte_korrigieren_sie, Snackbar.LENGTH_LONG).show();
                    return;
                }

                DatabaseHandler db = new DatabaseHandler(StockBuyActivity.this);
                // A false return from addStock keeps the user on this screen with a message.
                if (!db.addStock(foundStock, buyCount, buyFee, buyMyPrice, myCalendar.getTime())) {
                    Snackbar.make(findViewById(R.id.stock_buy_layout), R.string.aktie_nicht_gespeichert, Snackbar.LENGTH_LONG).show();
                    return;
                }

                Intent intent = new Intent(StockBuyActivity.this, MainActivity.class);
                // Tells MainActivity to reload and open tab 0, where held stocks appear; the watch
                // path uses tab 1.
                intent.putExtra("refresh", true);
                intent.putExtra("tab", 0);
                startActivity(intent);
            }
        });

        findViewById(R.id.stockBuyWatch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatabaseHandler db = new DatabaseHandler(StockBuyActivity.this);
                // Watch entries are stored with count 0, fee and price 0.0, and no date.
                if (!db.addStock(foundStock, 0, 0.0, 0.0, null)) {
                    Snackbar.make(findViewById(R.id.stock_buy_layout), R.string.aktie_nicht_gespeichert, Snackbar.LENGTH_LONG).show();
                    return;
                }

                Intent intent = new Intent(StockBuyActivity.this, MainActivity.class);
                intent.putExtra("refresh", true);
                intent.putExtra("tab", 1);
                startActivity(intent);
            }
        });

        findViewById(R.id.stockBuySymbolUnknown).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(StockBuyActivity.this);
                builder.setTitle(getString(R.string.aktie_suchen));

                final EditText input = new EditText(StockBuyActivity.this);
                input.setInputType(InputType.TYPE_CLASS_TEXT);
                builder.setView(input);

                // The current mode goes along, so a stock chosen from the search opens in the same
                // buy or watch mode.
                builder.setPositiveButton("Suchen", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String search = input.getText().toString();

                        Intent intent = new Intent(StockBuyActivity.this, StockSearchActivity.class);
                        intent.putExtra("search", search);
                        intent.putExtra("buy", buy);
                        startActivity(intent);
                    }
                });

                builder.show();
            }
        });

        // The date listener sets only year, month and day, so the time of day stays as it was when
        // the calendar was created. DatePicker months are 0-based, just like Calendar.MONTH.
        myCalendar = Calendar.getInstance();
        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateLabel();
            }
        };
        // Shows the current date before the user picks one.
        updateLabel();

        findViewById(R.id.stockBuyMyDate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(StockBuyActivity.this, date, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        if(buy) {
            getSupportActionBar().setTitle(getString(R.string.aktie_kaufen));
        } else {
            getSupportActionBar().setTitle(R.string.aktie_beobachten);
        }
    }

    private void updateLabel() {
        String myFormat = "dd.MM.yyyy";
        // The locale is fixed, so the digits and separators do not change with the device
        // language.
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

        EditText edittext = findViewById(R.id.stockBuyMyDate);
        edittext.setText(sdf.format(myCalendar.getTime()));
    }

    @Override
    public void onDownloadFinished(Stock finishedStock) {
        // Dismissed first, so the dialog closes on both failure and success.
        progress.dismiss();

        // A missing stock, quote or price hides every container. foundStock keeps whatever an
        // earlier lookup set.
        if(finishedStock == null || finishedStock.getQuote() == null || finishedStock.getQuote().getPrice() == null) {
            allInvisible();
            Snackbar.make(findViewById(R.id.stock_buy_layout), R.string.aktie_existiert_nicht_in_boerse, Snackbar.LENGTH_LONG).show();
            return;
        }

        TextView txtName, txtPrice, txtExchange, txtFeeCurrency, txtMyPriceCurr;
        txtName = findViewById(R.id.stockBuyName);
        txtName.setText(finishedStock.getName());
        txtPrice = findViewById(R.id.stockBuyPrice);
        txtPrice.setText(finishedStock.getQuote().getPrice().toString() + " " + finishedStock.getCurrency());
        txtExchange = findViewById(R.id.stockBuyExchange);
        txtExchange.setText(finishedStock.getStockExchange());
        txtFeeCurrency = findViewById(R.id.stockBuyFeeCurrency);
        txtFeeCurrency.setText(finishedStock.getCurrency());
        txtMyPriceCurr = findViewById(R.id.stockBuyMyPriceCurrency);
        txtMyPriceCurr.setText(finishedStock.getCurrency());

        foundStock = finishedStock;

        findViewById(R.id.stock_buy_container_info).setVisibility(View.VISIBLE);

        // Each edit revalidates all three buy fields, not only the one that changed.
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                checkAllFields();
            }
        };

        // Buy mode fills in the quoted price, a count of 1 and a fee of 0.00. The watcher is added
        // after each setText, so this prefill does not trigger validation.
        if(buy) {
            findViewById(R.id.stock_buy_container_buy).setVisibility(View.VISIBLE);

            EditText buyMyPriceE = findViewById(R.id.stockBuyMyPrice);
            buyMyPriceE.setText(finishedStock.getQuote().getPrice().toString());
            buyMyPriceE.addTextChangedListener(watcher);
            EditText buyCountE = findViewById(R.id.stockBuyCount);
            buyCountE.setText("1");
            buyCountE.addTextChangedListener(watcher);
            EditText buyFeeE = findViewById(R.id.stockBuyFee);
            buyFeeE.setText("0.00");
            buyFeeE.addTextChangedListener(watcher);
        } else {
            findViewById(R.id.stock_buy_container_watch).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Parses each field on its own with the same rules as the buy button. Only the fields that
     * fail get an error, so several can be marked at once.
     */
    public void checkAllFields() {
        try {
            EditText buyCountE = findViewById(R.id.stockBuyCount);
            Integer.valueOf(buyCountE.getText().toString());
        } catch(Exception e) {
            EditText buyCountE = findViewById(R.id.stockBuyCount);
            buyCountE.setError(getString(R.string.keine_ganze_zahl));
        }

        try {
            EditText buyFeeE = findViewById(R.id.stockBuyFee);
            Double.valueOf(buyFeeE.getText().toString().replace(",", "."));
        } catch(Exception e) {
            EditText buyFeeE = findViewById(R.id.stockBuyFee);
            buyFeeE.setError(getString(R.string.keine_kommazahl));
        }

        try {
            EditText buyMyPriceE = findViewById(R.id.stockBuyMyPrice);
            Double.valueOf(buyMyPriceE.getText().toString().replace(",", "."));
        } catch(Exception e) {
            EditText buyMyPriceE = findViewById(R.id.stockBuyMyPrice);
            buyMyPriceE.setError(getString(R.string.keine_kommazahl));
        }
    }

    public void allInvisible() {
        // GONE also removes the containers from the layout, so the hidden sections take no space.
        findViewById(R.id.stock_buy_container_info).setVisibility(View.GONE);
        findViewById(R.id.stock_buy_container_buy).setVisibility(View.GONE);
        findViewById(R.id.stock_buy_container_watch).setVisibility(View.GONE);
    }
}
