/*
 * Lets the user set a lower and an upper price alert for one stock and switch its notifications on
 * or off, writing each change straight to DatabaseHandler. onCreateView loads the stock by its
 * "id" argument, wires the switch and two text watchers, and then fills the fields. Each edit that
 * parses shows the profit and percentage the stock would have at that price and stores it as the
 * low or high price. Input that does not parse gets an error and is not stored. Attaching fails
 * unless the host context implements OnFragmentInteractionListener.
 */
package de.pelberen.depotmanager;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

/**
 * Needs a stock id under "id" in its arguments. The view fields are kept so the watchers and the
 * validate methods can update them after onCreateView returns.
 */
public class StockDetailsNotificationFragment extends Fragment {

    private OnFragmentInteractionListener mListener;
    View rootView;
    DatabaseHandler db;
    DMStock stock;
    EditText untererKurs;
    EditText obererKurs;
    TextView untererKursCurrency;
    TextView obererKursCurrency;
    TextView obererKursGewinn;
    TextView untererKursGewinn;
    TextView obererKursProzent;
    TextView untererKursProzent;
    Switch onOff;

    public static StockDetailsNotificationFragment newInstance() {
        return new StockDetailsNotificationFragment();
    }

    public StockDetailsNotificationFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_stock_details_notification, container, false);
        db = new DatabaseHandler(getActivity());
        stock = db.getStock(getArguments().getString("id"));

        untererKurs = rootView.findViewById(R.id.stock_details_minprice);
        obererKurs = rootView.findViewById(R.id.stock_details_maxprice);
        onOff = rootView.findViewById(R.id.stock_details_notificationswitch);
        untererKursCurrency = rootView.findViewById(R.id.stock_details_minprice_currency);
        obererKursCurrency = rootView.findViewById(R.id.stock_details_maxprice_currency);
        obererKursGewinn = rootView.findViewById(R.id.stock_details_maxprice_profit);
        untererKursGewinn = rootView.findViewById(R.id.stock_details_minprice_profit);
        obererKursProzent = rootView.findViewById(R.id.stock_details_maxprice_percent);
        untererKursProzent = rootView.findViewById(R.id.stock_details_minprice_percent);

        // The profit and percent rows need a buy price, so both containers are hidden for a stock
        // that was not bought; the price fields themselves stay.
        if (!stock.isBought())
        {
            rootView.findViewById(R.id.stock_details_container_price_higher).setVisibility(View.GONE);
            rootView.findViewById(R.id.stock_details_container_price_lower).setVisibility(View.GONE);
        }

        obererKursCurrency.setText(stock.getCurrency());
        untererKursCurrency.setText(stock.getCurrency());
        // The switch state is set before its listener is attached, so loading does not write the
        // stored value back.
        onOff.setChecked(stock.getNotification());
        // Every toggle is saved immediately under the stock's ID.
        onOff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                db.updateNotification(stock.getID(), b);
            }
        });
        // Each edit of the lower price re-runs validation and stores the value if it parses.
        untererKurs.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                validateAndSaveUnterer();
            }
        });
        obererKurs.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                validateAndSaveOberer();
            }
        });
        // The fields are filled after the watchers are attached, so afterTextChanged fires once
        // per field. That fills the profit and percent rows from the stored prices and writes the
        // same values back.
        untererKurs.setText(stock.getRoundedPriceLow());
        obererKurs.setText(stock.getRoundedPriceHigh());

        return rootView;
    }

    /**
     * Reads the upper price field, accepting a comma as decimal separator (12,5 becomes 12.5). It
     * shows the profit and percentage the stock would have at that price, green for zero or more
     * and red below, then stores the price as the high price.
     */
    public void validateAndSaveOberer()
    {
        try
        {
            double val = Double.parseDouble(obererKurs.getText().toString().replace(",", "."));
            obererKursGewinn.setText(stock.getRoundedProfitAt(val) + " " + stock.getCurrency());
            if (stock.getProfitAt(val) >= 0)
                obererKursGewinn.setTextColor(Color.GREEN);
            else
                obererKursGewinn.setTextColor(Color.RED);
            obererKursProzent.setText(stock.getPercentageAt(val) + " %");
            if (stock.getPercentageAt(val) >= 0)
                obererKursProzent.setTextColor(Color.GREEN);
            else
                obererKursProzent.setTextColor(Color.RED);
            db.updatePriceHigh(stock.getID(), val);
        }
        catch (Exception ex)
        {
            // Empty or non-numeric text lands here: the field gets an error, the profit rows keep
            // their last values, and nothing is stored.
            obererKurs.setError(getString(R.string.keine_kommazahl));
        }
    }

    /**
     * Same steps as validateAndSaveOberer, but for the lower field, storing the result as the low
     * price.
     */
    public void validateAndSaveUnterer()
    {
        try
        {
            double val = Double.parseDouble(untererKurs.getText().toString().replace(",", "."));
            untererKursGewinn.setText(stock.getRoundedProfitAt(val) + " " + stock.getCurrency());
            if (stock.getProfitAt(val) >= 0)
                untererKursGewinn.setTextColor(Color.GREEN);
            else
                untererKursGewinn.setTextColor(Color.RED);
            untererKursProzent.setText(stock.getPercentageAt(val) + " %");
            if (stock.getPercentageAt(val) >= 0)
                untererKursProzent.setTextColor(Color.GREEN);
            else
                untererKursProzent.setTextColor(Color.RED);
            db.updatePriceLow(stock.getID(), val);
        }
        catch (Exception ex)
        {
            untererKurs.setError(getString(R.string.keine_kommazahl));
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a context that is not a listener throws at once.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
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
