/*
 * Shows one stock, loaded from DatabaseHandler by the "id" argument, as text rows for name,
 * prices, fees, dates, profit and percentage. It also draws a line chart of the stock's historical
 * closing prices, with marker lines at the buy and sell price and date. All work happens in
 * onCreateView, and values that only exist once the stock is bought or sold fall back to "-". The
 * chart's x values are epoch milliseconds, which MyCustomFormatter turns back into day labels.
 * Rows about the user's own position are hidden when the stock was never bought.
 */
package de.pelberen.depotmanager;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import yahoofinance.histquotes.HistoricalQuote;

/**
 * The caller must put the stock id under "id" in the fragment arguments before it is shown;
 * everything else is built from that one DMStock.
 */
public class StockDetailsDetailsFragment extends Fragment {

    /**
     * Target of onButtonPressed; set to null again in onDetach.
     */
    private OnFragmentInteractionListener mListener;
    View rootView;
    DatabaseHandler db;
    DMStock stock;

    public static StockDetailsDetailsFragment newInstance() {
        return new StockDetailsDetailsFragment();
    }

    public StockDetailsDetailsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_stock_details_details, container, false);
        db = new DatabaseHandler(getActivity());
        // The DMStock loaded here feeds every text row and the chart below.
        stock = db.getStock(getArguments().getString("id"));
        String currency = stock.getCurrency();
        ((TextView)rootView.findViewById(R.id.stock_details_name)).setText(stock.getName());
        ((TextView)rootView.findViewById(R.id.stock_details_symbol)).setText(stock.getSymbol());
        ((TextView)rootView.findViewById(R.id.stock_details_exchange)).setText(stock.getExchange());
        ((TextView)rootView.findViewById(R.id.stock_details_units)).setText(stock.getUnits()+"");
        ((TextView)rootView.findViewById(R.id.stock_details_price_current)).setText(stock.getPriceCurrent() + " " + currency);
        ((TextView)rootView.findViewById(R.id.stock_details_price_bought)).setText((stock.isBought() ? stock.getPriceBought() + " " + currency : "-"));
        ((TextView)rootView.findViewById(R.id.stock_details_price_sold)).setText((stock.isSold() ? stock.getPriceSold() + " " + currency : "-"));
        ((TextView)rootView.findViewById(R.id.stock_details_fee_bought)).setText((stock.isBought() ? stock.getFeeBought() + " " + currency : "-"));
        ((TextView)rootView.findViewById(R.id.stock_details_fee_sold)).setText((stock.isSold() ? stock.getFeeSold() + " " + currency : "-"));
        ((TextView)rootView.findViewById(R.id.stock_details_date_bought)).setText((stock.isBought() ? new SimpleDateFormat("dd.MM.yyyy").format(stock.getDateBought()) : "-"));
        ((TextView)rootView.findViewById(R.id.stock_details_date_sold)).setText((stock.isSold() ? new SimpleDateFormat("dd.MM.yyyy").format(stock.getDateSold()) : "-"));
        // The captions depend on whether the stock is sold: one pair refers to the moment of sale,
        // the other to selling at the current price.
        if(stock.isSold())
        {
            ((TextView)rootView.findViewById(R.id.stock_details_profit_helptext)).setText(R.string.absolut_zum_verkaufszeitunkt);
            ((TextView)rootView.findViewById(R.id.stock_details_percent_helptext)).setText(R.string.relativ_zum_verkaufszeitpunkt);
        } else {
            ((TextView)rootView.findViewById(R.id.stock_details_profit_helptext)).setText(R.string.absolut_bei_jetzigem_verkauf);
            ((TextView)rootView.findViewById(R.id.stock_details_percent_helptext)).setText(R.string.relativ_bei_jetzigem_verkauf);
        }
        TextView profitTextView = rootView.findViewById(R.id.stock_details_profit);
        double profit = stock.getProfit();
        profitTextView.setText(stock.getRoundedProfit() + " " + stock.getCurrency());
        // Zero counts as a gain and is shown green; only negative values turn red.
        if (profit >= 0)
            profitTextView.setTextColor(Color.GREEN);
        else
            profitTextView.setTextColor(Color.RED);
        TextView percentageTextView = rootView.findViewById(R.id.stock_details_percent);
        double percentage = stock.getPercentage();
        percentageTextView.setText(stock.getPercentage() + " %");
        if (percentage >= 0)
            percentageTextView.setTextColor(Color.GREEN);
        else
            percentageTextView.setTextColor(Color.RED);


        //Chart
        LineChart chart = rootView.findViewById(R.id.stock_details_chart);
        List<Entry> entries = new ArrayList<Entry>();

        // Each quote becomes one point with x = its date in epoch milliseconds and y = its closing
        // price; a quote whose date or close throws is skipped, so the rest still plot.
        for (HistoricalQuote data : stock.getHistoricalQuotes()) {
            try {
                entries.add(new Entry(data.getDate().getTimeInMillis(), data.getClose().floatValue()));
            } catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }

        // Draws a plain line with no circles or value labels at the points, so a long price
        // history is not crowded with markers.
        LineDataSet dataSet = new LineDataSet(entries, "Chart");
        dataSet.setColor(Color.RED);
        dataSet.setValueTextColor(Color.BLUE);
        dataSet.setDrawCircles(false);
        dataSet.setDrawValues(false);

        // The formatter is needed because the x values are raw milliseconds; without it the axis
        // would show large numbers instead of dates.
        chart.getXAxis().setValueFormatter(new MyCustomFormatter());
        float y1 = stock.getPriceBought().floatValue();
        float y2 = stock.getPriceSold().floatValue();
        if (stock.isBought())
        {
            LimitLine line1 = new LimitLine(y1, getString(R.string.kauf));
            line1.setLineColor(Color.BLACK);
            line1.setLineWidth(1f);
            line1.setTextColor(Color.BLACK);
            line1.setTextSize(8f);
            // The buy and sell price labels go on opposite sides of their lines so they do not
            // collide. For example, bought at 10 and sold at 12 puts the buy label below its line
            // and the sell label above its own. Sold at 8 flips both.
            if (stock.isSold() && y2 > y1)
                line1.setLabelPosition(LimitLine.LimitLabelPosition.LEFT_BOTTOM);
            else
                line1.setLabelPosition(LimitLine.LimitLabelPosition.LEFT_TOP);
            chart.getAxisLeft().addLimitLine(line1);

            // A vertical line at the buy date, on the same millisecond scale as the chart entries.
            LimitLine line2 = new LimitLine(stock.getDateBought().getTime(), getString(R.string.kauf));
            line2.setLineColor(Color.BLACK);
            line2.setLineWidth(1f);
            line2.setTextColor(Color.BLACK);
            line2.setTextSize(8f);
            line2.setLabelPosition(LimitLine.LimitLabelPosition.LEFT_TOP);
            chart.getXAxis().addLimitLine(line2);
        }


        if (stock.isSold())
        {
            LimitLine line1 = new LimitLine(y2, getString(R.string.verkauf));
            line1.setLineColor(Color.BLACK);
            line1.setLineWidth(1f);
            line1.setTextColor(Color.BLACK);
            line1.setTextSize(8f);
            if (y2 > y1)
                line1.setLabelPosition(LimitLine.LimitLabelPosition.LEFT_TOP);
            else
                line1.setLabelPosition(LimitLine.LimitLabelPosition.LEFT_BOTTOM);
            chart.getAxisLeft().addLimitLine(line1);

            LimitLine line2 = new LimitLine(stock.getDateSold().getTime(), getString(R.string.verkauf));
            line2.setLineColor(Color.BLACK);
            line2.setLineWidth(1f);
            line2.setTextColor(Color.BLACK);
            line2.setTextSize(8f);
            // The sell date label sits right of its line while the buy date label sits left, so
            // the two stay apart when the dates are close.
            line2.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_TOP);
            chart.getXAxis().addLimitLine(line2);
        }
        // Only the left axis carries prices, and the horizontal limit lines were added to it.
        chart.getAxisRight().setEnabled(false);
        LineData lineData = new LineData(dataSet);
        chart.setData(lineData);
        chart.getLegend().setEnabled(false);
        Description description = new Description();
        description.setText("");
        chart.setDescription(description);
        // Forces a redraw with the new data, formatter and limit lines.
        chart.invalidate(); // refresh

        // A stock that was never bought has no own price, fee or profit, so those tables and rows
        // are removed from the layout with GONE.
        if (!stock.isBought())
        {
            rootView.findViewById(R.id.stock_details_mypricetable).setVisibility(View.GONE);
            rootView.findViewById(R.id.stock_details_unitrow1).setVisibility(View.GONE);
            rootView.findViewById(R.id.stock_details_unitrow2).setVisibility(View.GONE);
            rootView.findViewById(R.id.stock_details_changes).setVisibility(View.GONE);
        }

        return rootView;
    }

    /**
     * Forwards uri to mListener when one is set; otherwise it does nothing.
     */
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

    /**
     * Turns an x-axis value back into a day label: the float is cast to long milliseconds and
     * printed as two-digit day, month and year.
     */
    class MyCustomFormatter  implements IAxisValueFormatter {
        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            Date dateToShow = new Date((long) value);
            return new SimpleDateFormat("dd.MM.yy").format(dateToShow);
        }
    }
}
