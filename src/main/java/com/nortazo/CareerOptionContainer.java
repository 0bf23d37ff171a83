/*
 * Shows career-option content as two swipeable tabs, English and Hindi, each backed by a
 * content-list fragment for the subcategory passed in the launching intent. onCreate binds the
 * views and then initData reads the intent extras, sets the header text and fills the static tab
 * list. initData then may start a reading sync, and finally attaches the pager adapter that reads
 * that list. The extras "src", "subcategory" and "category" must all be present, because the code
 * calls methods on each of them.
 */
package com.nortazo;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.TextView;

import com.nortazo.helper.AppHelper;
import com.nortazo.helper.DataSync;
import com.nortazo.careerflite.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class CareerOptionContainer extends AppCompatActivity {

    private static final String TAG = CareerOptionContainer.class.getSimpleName();
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private TextView centerText;
    /**
     * Static so the static pager adapter can read it. initData replaces it on every create, and
     * each adapter keeps the list that was current when it was created.
     */
    private static List<HashMap<String, String>> tabs;
    public String src;
    public String category, subcategory;
    public String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam_container);
        Log.d(TAG, "onCreate: ");
        initViews();
        initData();
    }

    private void initViews() {
        centerText=(TextView) findViewById(R.id.tvCenterText);
        tabLayout = (TabLayout) findViewById(R.id.tablayout);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
    }


    /**
     * Reads the intent extras, sets the header, builds the tab list, optionally triggers a reading
     * sync and wires the pager. The tab list must be filled before the adapter is constructed,
     * because the adapter copies the static reference when it is created.
     */
    private void initData() {
        src = getIntent().getStringExtra("src");
        subcategory =  getIntent().getStringExtra("subcategory");
        category =getIntent().getStringExtra("category");

        Log.d(TAG, "initData: " +subcategory + " " + category+ " " + src);

        // A non-empty subcategory becomes the header text only when the screen was not opened from
        // "HomeFragment" or "LeftMenu". Otherwise the generic heading is shown.
        if (!src.equals("HomeFragment")&&!src.equals("LeftMenu")&&!subcategory.isEmpty()) {
            centerText.setText(subcategory);
        }
        else {
            centerText.setText("Career Options");

        }

        tabs = new ArrayList<>();

        // The title is taken after the header is set, so it holds either the subcategory or the
        // generic heading.
        title = centerText.getText().toString();

        // Both tabs carry the same subcategory and differ only in their display title and content
        // category key.
        HashMap<String, String> mapEng = new HashMap<>();
        mapEng.put("title", "English");
        mapEng.put("category","career_options");
        mapEng.put("subcategory",subcategory);
        tabs.add(mapEng);

        HashMap<String, String> mapHin = new HashMap<>();
        mapHin.put("title", "Hindi");
        mapHin.put("category","career_options_hin");
        mapHin.put("subcategory",subcategory);
        tabs.add(mapHin);

        if (AppHelper.isNetworkAvailable(this)) {
            // A "gcm" launch always syncs. Other launches sync only when the stored sync time is
            // earlier than now.
            if(src.equals("gcm")) {
                DataSync.syncAppReading(this);
            }else {
                SharedPreferences prefs = getSharedPreferences("user", 0);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                // When no time is stored, the default is thirty minutes ago, which is already in
                // the past, so a first run still syncs. Only a stored time in the future skips the
                // sync.
                String date = prefs.getString("app_reading_sync_date", sdf.format(new Date(System.currentTimeMillis() - 30 * 60 * 1000)));
                Log.d(TAG, "app_reading_sync_date :" + date);
                try {
                    Date storedDate = sdf.parse(date);
                    if (storedDate.before(new Date())) {
                        Log.d(TAG, "Calling  app reading sync service: ");
                        DataSync.syncAppReading(this);

                    }
                } catch (ParseException pe) {
                    Log.e(TAG, "Exception in parsing date :" + pe.getMessage());
                    pe.printStackTrace();
                } catch (Exception e) {
                    Log.e(TAG, "Exception in storing date in prefs :" + e.getMessage());
                    e.printStackTrace();
                }
            }

        } else {
            Log.d(TAG, "onReceive: No network available");
        }

        // Chooses the opening tab. "career_options" opens English (0), and any other category
        // opens Hindi (1).
        int index = 0;
        if (category.equals("career_options")) {
            index = 0;
        } else {
            index = 1;
        }

        CareerOptionPagerAdapter mAdapter = new CareerOptionPagerAdapter(getSupportFragmentManager(), src);
        // Set the ViewPagerAdapter into ViewPager
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(mAdapter);
        viewPager.setCurrentItem(index);
        tabLayout.setupWithViewPager(viewPager);

        // With the two tabs built above, this always picks fixed mode. Scrollable mode would apply
        // only if more than two tabs were added.
        if (tabs.size() > 2) {
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        } else {
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
        }
    }


    /**
     * Supplies one ContentListFragment per entry in the tab list. The static nested class avoids
     * holding a reference to the activity and reads the tabs through the static field instead.
     */
    static class CareerOptionPagerAdapter extends FragmentPagerAdapter {
        private String src;
        private final List<HashMap<String, String>> tabs = CareerOptionContainer.tabs;

        public CareerOptionPagerAdapter(FragmentManager fm,String src) {
            super(fm);
            this.src=src;
        }

        @Override
        public Fragment getItem(int position) {

            // The fifth argument is "FEContainer" when the screen was opened from
            // CareerOptionCategoryListActivity, or from "gcm" with a non-empty subcategory. In
            // every other case it is "COContainer". The subcategory is passed both as the second
            // and as the last argument.
            if((src.equals("CareerOptionCategoryListActivity"))||(src.equals("gcm")&& !tabs.get(position).get("subcategory").isEmpty())) {
                return ContentListFragment.newInstance(tabs.get(position).get("category"), tabs.get(position).get("subcategory"), "", "FEContainer", tabs.get(position).get("subcategory"));
            }else {
                return ContentListFragment.newInstance(tabs.get(position).get("category"), tabs.get(position).get("subcategory"), "", "COContainer", tabs.get(position).get("subcategory"));
            }
        }

        @Override
        public int getCount() {
            return tabs.size();
        }
        // Returns the page title for the top indicator
        @Override
        public CharSequence getPageTitle(int position) {
            return tabs.get(position).get("title");
        }
    }

    @Override
    public void onBackPressed() {

        // A "gcm" launch may have no screen behind it, so LeftAndRightActivity is opened at
        // position 0 before this one finishes.
        if(src.equals("gcm")) {
            Intent intent = new Intent(this, LeftAndRightActivity.class);
            intent.putExtra("position",0);
            startActivity(intent);
        }
        finish();
        overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);
    }

}
