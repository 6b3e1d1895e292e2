/*
 * Shows the three stock lists as swipeable tabs and routes what the user does in them. onCreate
 * builds a ViewPager whose adapter makes one StockFragment per ListStyle and ties the TabLayout to
 * it. It then jumps to the tab named by the "tab" extra, sets up the ad banner and arms the
 * periodic refresh alarm through Helper. The fragments report gestures back through
 * OnListFragmentInteractionListener: a tap opens StockDetailsActivity for the row's stock id, and
 * a long press asks before deleting and then reloads that row's adapter. The toolbar menu leads to
 * SettingsActivity.
 */
package de.pelberen.depotmanager;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

/**
 * Launcher screen: one tab per list, in the order of the "tab" extra (0 bought, 1 watched,
 * 2 sold). Opens on the tab that the starting intent names.
 */
public class MainActivity extends AppCompatActivity implements StockFragment.OnListFragmentInteractionListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSupportActionBar(findViewById(R.id.main_toolbar));

        // styles and titles must keep the same length and order: getItem and getPageTitle index
        // both by position, but getCount counts styles only, so a shorter titles array would throw
        // for the last tab.
        final StockFragment.ListStyle[] styles = {StockFragment.ListStyle.BOUGHT, StockFragment.ListStyle.WATCHED, StockFragment.ListStyle.SOLD};
        final String[] titles = {getString(R.string.gekauft), getString(R.string.beobachtet), getString(R.string.verkauft)};

        ViewPager viewPager = findViewById(R.id.main_viewpager);
        // FragmentPagerAdapter keeps the fragments it has made in the FragmentManager and calls
        // getItem only for a position it has no fragment for yet. This is why getItem builds a new
        // instance each time instead of caching one.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return StockFragment.newInstance(styles[position]);
            }

            @Override
            public int getCount() {
                return styles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        ((TabLayout) findViewById(R.id.main_tabs)).setupWithViewPager(viewPager);
        // This runs after setupWithViewPager, so the tab strip follows the jump. A missing extra
        // falls back to 0, the bought list; StockBuyActivityTest shows a purchase returning here
        // with 0 and a watch with 1.
        viewPager.setCurrentItem(getIntent().getIntExtra("tab", 0));

        Helper.getInstance().initAd(this, findViewById(R.id.adViewBanner), null);
        // This runs on every launch. SettingsActivityTest shows that arming again replaces the
        // scheduled alarm rather than adding a second one.
        Helper.getInstance().startAlarmReceiver(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onListClick(StockListRecyclerViewAdapter.StockListItem item) {
        Intent intent = new Intent(this, StockDetailsActivity.class);
        // Only the id travels in the intent; the details screen reads the rest of the stock from
        // the database.
        intent.putExtra("id", item.stock.getID());
        startActivity(intent);
    }

    @Override
    public void onListLongClick(final StockListRecyclerViewAdapter.StockListItem item) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.aktie_loeschen)
                .setMessage(item.name)
                .setPositiveButton("Löschen", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The row is removed from the database before the adapter reloads. refresh
                        // reads its data for the given style from storage, so the deleted stock
                        // drops out; MainActivityTest then expects zero rows and the empty view.
                        new DatabaseHandler(MainActivity.this).deleteStock(item.stock.getID());
                        // the list the row belongs to is rebuilt for the style it was shown in
                        item.adapter.refresh(item.style);
                        item.adapter.notifyDataSetChanged();
                    }
                })
                .setNegativeButton("Abbrechen", null)
                .show();
    }
}
