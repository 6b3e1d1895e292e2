package de.pelberen.depotmanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.clans.fab.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

/**
 * A fragment representing a list of Items.
 *
 * Activities containing this fragment MUST implement the {@link OnListFragmentInteractionListener}
 * interface.
 */
public class StockFragment extends Fragment {

    /**
     * Unused.
     */
    private static final String ARG_COLUMN_COUNT = "column-count";
    private int mColumnCount = 1;
    private OnListFragmentInteractionListener mListener;
    StockListRecyclerViewAdapter adapter;
    View rootView;
    ListStyle style;

    /**
     * Keeps register and unregister paired, so onDestroyView unregisters only what onResume
     * registered.
     */
    Boolean myReceiverIsRegistered = false;
    ReceiveMessage myReceiver = null;

    enum ListStyle{
        BOUGHT,
        SOLD,
        WATCHED
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public StockFragment() {
    }

    //creates a fragment showing the stocks of the given list style
    public static StockFragment newInstance(ListStyle listStyle){
        StockFragment fragment = new StockFragment();
        Bundle args = new Bundle();
        // The style is stored as its enum name. onCreateView reads it back under the same key with
        // ListStyle.valueOf.
        args.putString("ListStyle", listStyle.toString());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_stock_list, container, false);

        // Set the adapter
        View view = rootView.findViewById(R.id.fragment_stock_recycler);
        RecyclerView recyclerView = (RecyclerView) view;
        SwipeRefreshLayout refresh = rootView.findViewById(R.id.fragment_stock_refresh);

        myReceiver = new ReceiveMessage();

        // Arguments are set only by newInstance. valueOf throws if the stored name is not a
        // ListStyle constant.
        style = ListStyle.valueOf(getArguments().getString("ListStyle"));

        if (view instanceof RecyclerView) {

            Context context = view.getContext();
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            View swipeRefresher = rootView.findViewById(R.id.fragment_stock_refresh);
            View emptyView = rootView.findViewById(R.id.fragment_stock_recycler_empty_view);
            adapter = new StockListRecyclerViewAdapter(mListener,getActivity(),swipeRefresher,emptyView);
            adapter.refresh(this.style);
            recyclerView.setAdapter(adapter);
        }

        // The buttons belong to the hosting activity's layout, not this fragment's, so they are
        // looked up through getActivity. Every fragment instance sets the same listeners again.
        FloatingActionButton fabBuy = getActivity().findViewById(R.id.fab_buy);
        fabBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(),StockBuyActivity.class);
                intent.putExtra("buy",true); //buy new stock
                startActivity(intent);
            }
        });

        FloatingActionButton fabWatch = getActivity().findViewById(R.id.fab_watch);
        fabWatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(),StockBuyActivity.class);
                intent.putExtra("buy",false); //watch new stock
                startActivity(intent);
            }
        });

        // set the refresh listener for the user to refresh the list by swiping from above
        refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshList(false);
            }
        });

        // if the starting intent asks for a refresh, start one
        Intent starterIntent = getActivity().getIntent();
        Boolean firstRefresh = starterIntent.getBooleanExtra("refresh",false);
        if (firstRefresh){
            refreshList(true);
            //reset the flag so the refresh is not repeated
            getActivity().getIntent().putExtra("refresh",false);

        }

        return rootView;
    }

    /**
     * The spinner starts at once and stops only when ReceiveMessage gets a refreshed or
     * refresh_failed broadcast. The service must send one of them on every run, or the spinner
     * keeps turning.
     */
    void refreshList(Boolean showDownloadingSnackbar){
        final SwipeRefreshLayout swipeRefresher = rootView.findViewById(R.id.fragment_stock_refresh);

        swipeRefresher.setRefreshing(true);
        //start refresh service; the refresher is stopped on receiving its broadcast
        getActivity().startService(new Intent(getActivity(),RefreshIntentService.class));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Clicks are passed on to the host activity, so attaching to any other context fails at
        // once.
        if (context instanceof OnListFragmentInteractionListener) {
            mListener = (OnListFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnListFragmentInteractionListener {
        void onListClick(StockListRecyclerViewAdapter.StockListItem item);
        void onListLongClick(StockListRecyclerViewAdapter.StockListItem item);
    }

    @Override
    public void onResume() {
        super.onResume();

        // register list refresh receiver
        if (!myReceiverIsRegistered) {
            // The receiver stays live until onDestroyView, so a refresh that finishes while the
            // fragment is paused still stops the spinner.
            getActivity().registerReceiver(myReceiver, new IntentFilter(
                    "de.pelberen.depotmanager.refreshed"));
            getActivity().registerReceiver(myReceiver, new IntentFilter(
                    "de.pelberen.depotmanager.refresh_failed"));
            myReceiverIsRegistered = true;
        }

        // Reloads from the database whenever the fragment becomes visible, e.g. after returning
        // from StockBuyActivity.
        adapter.refresh(this.style);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        //stop receiving broadcasts
        if (myReceiverIsRegistered) {
            getActivity().unregisterReceiver(myReceiver);
            myReceiverIsRegistered = false;
        }
    }

    /**
     * Handles both refresh broadcasts. For either one the spinner started by refreshList is
     * stopped at the end.
     */
    public class ReceiveMessage extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            //the download failed, show it in a snackbar; only the list on screen does, since a
            //second snackbar would replace the first and, held weakly, may never show
            if (intent.getAction().equals("de.pelberen.depotmanager.refresh_failed") && isResumed() && getUserVisibleHint()){
                //create a snackbar
                Snackbar.make(rootView,R.string.die_aktien_konnten_nicht_aktualisert_werden,Snackbar.LENGTH_LONG).setAction("Action", null).show();
            }
            else
            //the download was successfull: update the list visually
            if (intent.getAction().equals("de.pelberen.depotmanager.refreshed")){

                //download was successfull, update them
                adapter.refresh(style);
                adapter.notifyDataSetChanged();
            }
            //stop the refresher
            SwipeRefreshLayout refresher = rootView.findViewById(R.id.fragment_stock_refresh);
            // Runs after failure and success alike.
            refresher.setRefreshing(false);
        }
    }
}
