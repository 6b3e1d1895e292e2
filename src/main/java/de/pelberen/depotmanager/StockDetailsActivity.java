/*
 * Shows one stored stock, loaded by the "id" extra, in swipeable tabs. A held stock (bought, not
 * sold) gets details, sell and notifications tabs. A watched stock (not bought) gets details and
 * notifications, and a sold stock only details. setupTabIcons addresses tabs by position, so it
 * must follow the same rule and order as setupViewPager. Toolbar navigation and the back key both
 * open MainActivity, and back also chooses the tab that matches the stock's state.
 */
package de.pelberen.depotmanager;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.legacy.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class StockDetailsActivity extends Activity implements StockDetailsDetailsFragment.OnFragmentInteractionListener, StockDetailsSellFragment.OnFragmentInteractionListener, StockDetailsNotificationFragment.OnFragmentInteractionListener {

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private Toolbar toolbar;

    public DMStock stock;
    DatabaseHandler db;

    StockDetailsSellFragment stockDetailsSellFragment;
    StockDetailsDetailsFragment stockDetailsDetailsFragment;
    StockDetailsNotificationFragment stockDetailsNotificationFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock_details);

        Intent intent = getIntent();
        db = new DatabaseHandler(this);

        // Every fragment receives the same stock id as its argument.
        stock = db.getStock(intent.getStringExtra("id"));

        Bundle bundle = new Bundle();
        bundle.putString("id", stock.getID());

        stockDetailsSellFragment = StockDetailsSellFragment.newInstance();
        stockDetailsSellFragment.setArguments(bundle);
        stockDetailsDetailsFragment = StockDetailsDetailsFragment.newInstance();
        stockDetailsDetailsFragment.setArguments(bundle);
        stockDetailsNotificationFragment = StockDetailsNotificationFragment.newInstance();
        stockDetailsNotificationFragment.setArguments(bundle);

        toolbar = findViewById(R.id.stock_details_toolbar);

        viewPager = findViewById(R.id.stock_details_viewpager);
        // The adapter must be set before setupWithViewPager so the tabs are built from its titles.
        // Icons come after that, since getTabAt needs the tabs to exist.
        setupViewPager(viewPager);

        tabLayout = findViewById(R.id.stock_details_tabs);
        tabLayout.setupWithViewPager(viewPager);
        setupTabIcons();

        toolbar.setTitle(stock.getName());
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(StockDetailsActivity.this, MainActivity.class);
                startActivity(intent);
            }
        });

        Helper.getInstance().initAd(this, findViewById(R.id.adViewDetailsBanner), null);
    }

    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getFragmentManager());
        adapter.addFragment(stockDetailsDetailsFragment, getString(R.string.details));
        // A stock that is both bought and sold matches neither branch and shows only the details
        // tab.
        if(stock.isBought() && !stock.isSold()) {
            adapter.addFragment(stockDetailsSellFragment, getString(R.string.verkaufen));
            adapter.addFragment(stockDetailsNotificationFragment, getString(R.string.benachrichtigungen));
        } else if(!stock.isBought()) {
            adapter.addFragment(stockDetailsNotificationFragment, getString(R.string.benachrichtigungen));
        }
        viewPager.setAdapter(adapter);
    }

    private void setupTabIcons() {
        // Tab 0 is always the details tab, and the other indexes follow the order in which
        // setupViewPager added fragments.
        tabLayout.getTabAt(0).setIcon(R.drawable.ic_chart);
        if(stock.isBought() && !stock.isSold()) {
            tabLayout.getTabAt(1).setIcon(R.drawable.ic_money);
            tabLayout.getTabAt(2).setIcon(R.drawable.ic_notification);
        } else if(!stock.isBought()){
            tabLayout.getTabAt(1).setIcon(R.drawable.ic_notification);
        }
    }

    @Override
    protected void onResume() {
        // Clears both limit notifications RefreshIntentService may have posted for this stock: the
        // upper at hashCode * 2, the lower at hashCode * 2 + 1.
        super.onResume();
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(stock.getID().hashCode() * 2);
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(stock.getID().hashCode() * 2 + 1);
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    /**
     * Keeps fragments and titles in two parallel lists, where index i holds a page and its tab
     * title. addFragment keeps the lists aligned, and pages must be added before the adapter is
     * set.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, MainActivity.class);
        if(stock.isBought() && !stock.isSold()) {
            intent.putExtra("tab", 0);
        } else if(!stock.isBought()) {
            intent.putExtra("tab", 1);
        } else if(stock.isSold()) {
            intent.putExtra("tab", 2);
        }
        startActivity(intent);
    }
}
