/*
 * Records the sale of one stock. The user enters a fee, a sale price and a date picked through a
 * dialog, and the sell button stores them through DatabaseHandler, turns off notifications and
 * opens StockDetailsActivity for the same id. myCalendar holds the chosen date and is shared by
 * the date dialog, the date label and the sell handler. Text watchers flag fields that are not
 * numbers while the user types; the sell button parses both fields again and stores only when both
 * parse.
 */
package de.pelberen.depotmanager;

import android.app.DatePickerDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class StockDetailsSellFragment extends Fragment {

    private OnFragmentInteractionListener mListener;
    /**
     * The sale date, shared by the date dialog, the label and the sell button; it starts at the
     * current time, set in onCreateView.
     */
    Calendar myCalendar;
    View rootView;
    DatabaseHandler db;
    DMStock stock;

    public static StockDetailsSellFragment newInstance() {
        return new StockDetailsSellFragment();
    }

    public StockDetailsSellFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_stock_details_sell, container, false);
        db = new DatabaseHandler(getActivity());
        stock = db.getStock(getArguments().getString("id"));
        ((TextView)(rootView.findViewById(R.id.stockSellFeeCurrency))).setText(stock.getCurrency());
        ((TextView)(rootView.findViewById(R.id.stockSellMyPriceCurrency))).setText(stock.getCurrency());

        rootView.findViewById(R.id.stockBuySell).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // These defaults are never stored: either both fields parse or the handler returns
                // first.
                double fee = 0;
                double price = 0;
                try {
                    // Commas become dots, so 1,5 parses as 1.5.
                    fee = Double.parseDouble(((EditText)(rootView.findViewById(R.id.stockSellFee))).getText().toString().replace(',', '.'));
                    price = Double.parseDouble(((EditText)(rootView.findViewById(R.id.stockSellMyPrice))).getText().toString().replace(',', '.'));
                } catch (Exception ex){
                    // A single parse failure cancels the sale and shows a correction hint; nothing
                    // is written.
                    Snackbar.make(rootView.findViewById(R.id.stock_sell_layout), getString(R.string.bitte_korrigieren_sie), Snackbar.LENGTH_LONG).show();
                    return;
                }
                // The sale is matched by symbol and domain here, while the notification update
                // uses the ID.
                db.sellStock(stock.getSymbol(), stock.getDomain(), price, fee, myCalendar.getTime());
                // A sold stock gets no more price alerts.
                db.updateNotification(stock.getID(), false);
                // Opens the details screen again for the same id, so it shows the stock as sold.
                Intent myIntent = new Intent(getActivity(), StockDetailsActivity.class);
                myIntent.putExtra("id", stock.getID());
                startActivity(myIntent);
            }
        });

        // Must be set before updateLabel below, which reads it; the click handlers only read it
        // later, on user action.
        myCalendar = Calendar.getInstance();
        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // DatePicker months are zero-based like Calendar.MONTH, so the value is passed on
                // unchanged.
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateLabel();
            }
        };
        updateLabel();
        rootView.findViewById(R.id.stockSellMyDate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog opens on the currently chosen date.
                new DatePickerDialog(getActivity(), date, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        // Shared by both number fields, so any edit re-checks both.
        TextWatcher tw = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                checkAllFields();
            }
        };
        ((EditText)(rootView.findViewById(R.id.stockSellFee))).addTextChangedListener(tw);
        ((EditText)(rootView.findViewById(R.id.stockSellMyPrice))).addTextChangedListener(tw);

        return rootView;
    }

    /**
     * Only marks fields whose text does not parse as a number, empty text included. It stores
     * nothing, and the sell button parses again itself.
     */
    public void checkAllFields()
    {
        try {
            Double.valueOf(((EditText)(rootView.findViewById(R.id.stockSellFee))).getText().toString().replace(",","."));
        } catch (Exception ex){
            ((EditText)(rootView.findViewById(R.id.stockSellFee))).setError(getString(R.string.keine_kommazahl));
        }
        try {
            Double.valueOf(((EditText)(rootView.findViewById(R.id.stockSellMyPrice))).getText().toString().replace(",","."));
        } catch (Exception ex){
            ((EditText)(rootView.findViewById(R.id.stockSellMyPrice))).setError(getString(R.string.keine_kommazahl));
        }
    }

    /**
     * Writes myCalendar into the date field as day, month and four-digit year separated by dots;
     * Locale.US keeps the text independent of the device locale.
     */
    private void updateLabel() {
        String myFormat = "dd.MM.yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        ((EditText)rootView.findViewById(R.id.stockSellMyDate)).setText(sdf.format(myCalendar.getTime()));
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
