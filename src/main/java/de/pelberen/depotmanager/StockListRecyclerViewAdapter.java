package de.pelberen.depotmanager;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link RecyclerView.Adapter} that can display a {@link StockListItem} and makes a call to the
 * specified {@link StockFragment.OnListFragmentInteractionListener}.
 */
public class StockListRecyclerViewAdapter extends RecyclerView.Adapter<StockListRecyclerViewAdapter.ViewHolder> {

    //all displayed list items
    private final List<StockListItem> mValues;

    //call backs on item clicked
    private final StockFragment.OnListFragmentInteractionListener mListener;

    Activity activity;
    DatabaseHandler db; //the database of this context

    StockFragment.ListStyle style; //bought, sold or watched stocks

    View refreshView; //the view to start a list refresh
    View emptyView; //the empty view

    public StockListRecyclerViewAdapter(StockFragment.OnListFragmentInteractionListener listener, Activity activity, View refreshView, View emptyView) {
        mListener = listener;
        mValues = new ArrayList<>();
        db = new DatabaseHandler(activity);
        this.refreshView = refreshView;
        this.emptyView = emptyView;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_stock, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.mItem = mValues.get(position);
        holder.name.setText(mValues.get(position).name);
        holder.price.setText(mValues.get(position).price);
        holder.symbol.setText(mValues.get(position).symbol);

        // Only bought stocks show a gain. For other stocks the money and percentage views are not
        // set here.
        if (mValues.get(position).stock.isBought()){
            holder.money.setText(mValues.get(position).money);
            holder.money.setTextColor(mValues.get(position).moneyColor);
            holder.percentage.setText(mValues.get(position).percentage);
            holder.percentage.setTextColor(mValues.get(position).percentageColor);
        }

        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    // Notify the active callbacks interface (the activity, if the
                    // fragment is attached to one) that an item has been selected.
                    mListener.onListClick(holder.mItem);
                }
            }
        });

        holder.mView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (null != mListener) {
                    // Notify the active callbacks interface (the activity, if the
                    // fragment is attached to one) that an item has been selected.
                    mListener.onListLongClick(holder.mItem);
                }
                // Consumes the long click, so no click follows when the finger is lifted.
                return true;
            }
        });
    }


    /**
     * Only appends the item and does not notify the RecyclerView. The item takes the current
     * style, so style must be set first.
     */
    public void addStock(DMStock stock){
        StockListItem item = new StockListItem(stock,this,style);
        mValues.add(item);
    }

    /**
     * Rebuilds the whole list from the database. BOUGHT takes stocks that are bought and not sold,
     * SOLD takes every sold stock, and WATCHED takes stocks never bought. A stock that was bought
     * and then sold shows only under SOLD. Callers must call notifyDataSetChanged afterwards.
     */
    public void refresh(StockFragment.ListStyle style){
        // Set before the loop, because addStock stamps each item with it.
        this.style = style;

        //first delete all items
        mValues.clear();

        for (String id : db.getAllIDs()){
            DMStock stock = db.getStock(id);

            // add the stock
            if (style == StockFragment.ListStyle.BOUGHT){
                if (stock.isBought()) {
                    if (!stock.isSold()) {
                        addStock(stock);
                    }
                }
            }
            else if (style == StockFragment.ListStyle.SOLD){
                if (stock.isSold()){
                    addStock(stock);
                }
            }
            else if (style == StockFragment.ListStyle.WATCHED){
                if (!stock.isBought()) {
                    addStock(stock);
                }
            }
        }

        //if there are stocks, show them and hide emptyView
        if (!mValues.isEmpty()){
            // refreshView wraps the list. It is hidden whenever no stock matches the style.
            refreshView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
        //there are no stocks, hide stocks and show emptyView
        else {
            refreshView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView name;
        public final TextView price;
        public final TextView symbol;
        public final TextView money;
        public final TextView percentage;
        public StockListItem mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;

            name = view.findViewById(R.id.list_name);
            price = view.findViewById(R.id.list_price);
            symbol = view.findViewById(R.id.list_symbol);
            money = view.findViewById(R.id.list_money);
            percentage = view.findViewById(R.id.list_percentage);

        }

        @Override
        public String toString() {
            return super.toString() + " '" + name.getText() + "'";
        }
    }

    /**
     * Holds the display strings and colors of one stock, computed once in the constructor. Later
     * changes to the DMStock show only after refresh builds new items.
     */
    public static class StockListItem{

        public final StockListRecyclerViewAdapter adapter;

        public StockFragment.ListStyle style; //associated style for which the item is displayed

        public final DMStock stock;

        public final String name;
        public final String  price;
        public final String symbol;
        public final String money;
        public final int moneyColor;
        public final String percentage;
        public final int percentageColor;

        public StockListItem(DMStock stock, StockListRecyclerViewAdapter adapter, StockFragment.ListStyle style) {
            this.stock = stock;

            name = stock.getName();
            // A current price of 12.5 in EUR reads "12.5 EUR".
            price = stock.getPriceCurrent() + " " + stock.getCurrency();
            // Symbols are always shown in upper case, however they are stored.
            symbol = stock.getSymbol().toUpperCase();
            money = (stock.getRoundedProfit()+ " " + stock.getCurrency());
            //red for losses, green otherwise
            if (stock.getProfit()<0)
                moneyColor =  Color.RED;
            else moneyColor = Color.GREEN;
            percentage = (stock.getPercentage()+ " %");
            //red for losses, green otherwise
            if (stock.getPercentage()<0)
                percentageColor =  Color.RED;
            else percentageColor = Color.GREEN;
            this.adapter = adapter;

            this.style = style;
        }


    }
}
