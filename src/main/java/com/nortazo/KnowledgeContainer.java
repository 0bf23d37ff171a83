/*
 * Shows a tabbed reading screen for one category taken from the launching intent, with a heading
 * and a fixed set of sibling tabs chosen by that category. loadData reads the intent extras and
 * fills the static tabItems list. It may start a background reading sync, then builds a
 * TabPagerAdapter that keeps its own reference to tabItems and picks each page's fragment type
 * from the launch category. The tab selected at start depends on whether the category contains
 * _ENG or _HIN. On back, cached readings are cleared and, after a gcm launch, the main screen is
 * started before this one finishes.
 */
package com.nortazo;

import android.content.Context;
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

import com.nortazo.careerflite.R;
import com.nortazo.helper.AppHelper;
import com.nortazo.helper.ContentCache;
import com.nortazo.helper.DataSync;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class KnowledgeContainer extends AppCompatActivity {
    /**
     * Static so the nested static adapter can read it; each loadData call replaces it, and each
     * adapter keeps the list that was current when it was created.
     */
    private static List<HashMap<String, String>> tabItems;
    private static final String TAG = KnowledgeContainer.class.getSimpleName();
    private ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * Index of the tab shown when the pager opens; it stays 0 unless the category contains _ENG or
     * _HIN.
     */
    private int tabPosition = 0;
    private TextView titleText;
    /**
     * The src extra. loadData and onBackPressed both call equals on it, so the launching intent
     * must supply it.
     */
    private String source;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam_container);
        Log.d(TAG, "onCreate: ");
        // Views must be bound before loadData, which writes the heading and wires the pager and
        // tabs.
        bindViews();
        loadData();
    }

    private void bindViews() {
        titleText = (TextView) findViewById(R.id.tvCenterText);
        tabLayout = (TabLayout) findViewById(R.id.tablayout);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
    }

    private void loadData() {
        source = getIntent().getStringExtra("src");
        String exam_name = getIntent().getStringExtra("exam_name");
        String category = getIntent().getStringExtra("category");
        Log.d(TAG, "initData: " + exam_name + " " + category + " " + source);

        // Each matched case below replaces this with a fixed heading, so the exam name stays
        // visible only for a category that no case matches.
        titleText.setText(exam_name);
        Bundle bundle = new Bundle();
        bundle.putString("category", category);
        bundle.putString("src", "KnowledgeContainer");
        // A new list on each call, so an adapter built earlier keeps the list it was given.
        tabItems = new ArrayList<>();
        // A switch on a null String throws NullPointerException, so the category extra must be
        // present. A category that no case matches leaves tabItems empty, and the pager then has
        // no pages.
        switch (category) {
            // Same three English levels as the cases below, except that the third tab takes the
            // incoming category instead of ADVANCE_ENG.
            case "english_tips":
                titleText.setText("English");
                HashMap<String, String> item = new HashMap<>();
                item.put("title", "Basic");
                item.put("category", "BASIC_ENG");
                tabItems.add(item);
                HashMap<String, String> item1 = new HashMap<>();
                item1.put("title", "Intermediate");
                item1.put("category", "INTERMEDIATE_ENG");
                tabItems.add(item1);
                HashMap<String, String> item2 = new HashMap<>();
                item2.put("title", "Advance");
                item2.put("category", category);
                tabItems.add(item2);
                break;

            // Each English level builds the same three tabs, so opening any level shows the whole
            // set.
            case "BASIC_ENG":
                titleText.setText("English");
                item = new HashMap<>();
                item.put("title", "Basic");
                item.put("category", "BASIC_ENG");
                tabItems.add(item);
                item1 = new HashMap<>();
                item1.put("title", "Intermediate");
                item1.put("category", "INTERMEDIATE_ENG");
                tabItems.add(item1);
                item2 = new HashMap<>();
                item2.put("title", "Advance");
                item2.put("category", "ADVANCE_ENG");
                tabItems.add(item2);
                break;
            case "INTERMEDIATE_ENG":
                titleText.setText("English");
                item = new HashMap<>();
                item.put("title", "Basic");
                item.put("category", "BASIC_ENG");
                tabItems.add(item);
                item1 = new HashMap<>();
                item1.put("title", "Intermediate");
                item1.put("category", "INTERMEDIATE_ENG");
                tabItems.add(item1);
                item2 = new HashMap<>();
                item2.put("title", "Advance");
                item2.put("category", "ADVANCE_ENG");
                tabItems.add(item2);
                break;
            case "ADVANCE_ENG":
                titleText.setText("English");
                item = new HashMap<>();
                item.put("title", "Basic");
                item.put("category", "BASIC_ENG");
                tabItems.add(item);
                item1 = new HashMap<>();
                item1.put("title", "Intermediate");
                item1.put("category", "INTERMEDIATE_ENG");
                tabItems.add(item1);
                item2 = new HashMap<>();
                item2.put("title", "Advance");
                item2.put("category", "ADVANCE_ENG");
                tabItems.add(item2);
                break;
            // Both vocabulary categories build the same Words and Stories pair.
            case "VOCAB_WORDS":
                titleText.setText("Vocabulary");
                item = new HashMap<>();
                item.put("title", "Words");
                item.put("category", "VOCAB_WORDS");
                tabItems.add(item);
                item1 = new HashMap<>();
                item1.put("title", "Stories");
                item1.put("category", "VOCAB_STORIES");
                tabItems.add(item1);
                break;
            case "VOCAB_STORIES":
                titleText.setText("Vocabulary");
                item = new HashMap<>();
                item.put("title", "Words");
                item.put("category", "VOCAB_WORDS");
                tabItems.add(item);
                item1 = new HashMap<>();
                item1.put("title", "Stories");
                item1.put("category", "VOCAB_STORIES");
                tabItems.add(item1);
                break;
            // Plain VOCAB keeps VOCAB as the first tab's category, while the second tab is still
            // VOCAB_STORIES.
            case "VOCAB":
                titleText.setText("Vocabulary");
                item = new HashMap<>();
                item.put("title", "Words");
                item.put("category", "VOCAB");
                tabItems.add(item);
                item1 = new HashMap<>();
                item1.put("title", "Stories");
                item1.put("category", "VOCAB_STORIES");
                tabItems.add(item1);
                break;
            // English is always first and Hindi second, which matches the tab positions 0 and 1
            // chosen below from the category suffix.
            case "CA_ENG":
                titleText.setText("Current Affairs");
                item = new HashMap<>();
                item.put("title", "English");
                item.put("category", "CA_ENG");
                tabItems.add(item);
                item1 = new HashMap<>();
                item1.put("title", "Hindi");
                item1.put("category", "CA_HIN");
                tabItems.add(item1);
                break;
            case "CA_HIN":
                titleText.setText("Current Affairs");
                item = new HashMap<>();
                item.put("title", "English");
                item.put("category", "CA_ENG");
                tabItems.add(item);
                item1 = new HashMap<>();
                item1.put("title", "Hindi");
                item1.put("category", "CA_HIN");
                tabItems.add(item1);
                break;
            // The international pair follows the same English-first order as the domestic one.
            case "CA_INTL_ENG":
                titleText.setText("Current Affairs");
                item = new HashMap<>();
                item.put("title", "English");
                item.put("category", "CA_INTL_ENG");
                tabItems.add(item);
                item1 = new HashMap<>();
                item1.put("title", "Hindi");
                item1.put("category", "CA_INTL_HIN");
                tabItems.add(item1);
                break;
            case "CA_INTL_HIN":
                titleText.setText("Current Affairs");
                item = new HashMap<>();
                item.put("title", "English");
                item.put("category", "CA_INTL_ENG");
                tabItems.add(item);
                item1 = new HashMap<>();
                item1.put("title", "Hindi");
                item1.put("category", "CA_INTL_HIN");
                tabItems.add(item1);
                break;

        }
        // Sync only runs with a network. A gcm launch syncs at once; any other launch syncs only
        // when the stored sync time has passed.
        if (AppHelper.isNetworkAvailable(this)) {
            if (source.equals("gcm")) {
                DataSync.syncAppReading(this);
            } else {
                SharedPreferences prefs = getSharedPreferences("user", Context.MODE_PRIVATE);
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                // Without a stored date, default to thirty minutes ago so a sync is triggered
                String prefDate = prefs.getString("app_reading_sync_date", format.format(new Date(System.currentTimeMillis() - (1000 * 60) * 30)));
                Log.d(TAG, "app_reading_sync_date :" + prefDate);
                try {
                    // Example: a stored time one hour ago is before now, so the sync runs, while a
                    // time still ahead of now skips it. A string that does not fit the pattern
                    // lands in the ParseException handler, and no sync runs.
                    Date syncDate = format.parse(prefDate);
                    Date current = new Date();
                    if (syncDate.before(current)) {
                        Log.d(TAG, "Calling  app reading sync service: ");
                        DataSync.syncAppReading(this);
                    }
                } catch (ParseException e) {
                    Log.e(TAG, "Exception in parsing date :" + e.getMessage());
                    e.printStackTrace();
                } catch (Exception e) {
                    Log.e(TAG, "Exception in storing date in prefs :" + e.getMessage());
                    e.printStackTrace();
                }
            }
        } else {
            Log.d(TAG, "onReceive: No network available");
        }
        // The adapter copies the tabItems reference in its constructor, so the list must be
        // complete before this line.
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager(), category);

        // contains is case-sensitive: CA_INTL_HIN gives 1 (the Hindi tab), ADVANCE_ENG gives 0,
        // and english_tips or VOCAB_STORIES match neither, so the field keeps its value of 0.
        if (category.contains("_ENG")) {
            tabPosition = 0;
        } else if (category.contains("_HIN")) {
            tabPosition = 1;
        }
        // With a limit of 2, pages up to two away from the current one stay created, so all three
        // English tabs are kept.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(adapter);
        // Set after the adapter so that the pages exist when the pager moves to the chosen tab.
        viewPager.setCurrentItem(tabPosition);
        tabLayout.setupWithViewPager(viewPager);
        // The three-tab English set scrolls, and the two-tab sets stretch to fill the width.
        if (tabItems.size() > 2) {
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        } else {
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
        }
    }

    @Override
    public void onBackPressed() {
        // Runs on every back press, whatever the source.
        ContentCache.clearAppReadings();
        // After a gcm launch, the main screen is opened at position 0. No src is passed with it,
        // so that screen does not show its message dialog.
        if (source.equals("gcm")) {
            Intent intent = new Intent(this, LeftAndRightActivity.class);
            intent.putExtra("position", 0);
            startActivity(intent);
        }
        finish();
        // Called after finish so that the closing uses the reverse slide.
        overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);
    }

    /**
     * FragmentPagerAdapter calls getItem only for pages whose fragment the fragment manager does
     * not already hold. category is the launch category and decides the fragment type for every
     * page, while each page passes its own tab category and title into its fragment.
     */
    private static class TabPagerAdapter extends FragmentPagerAdapter {
        private String category;
        private List<HashMap<String, String>> tabItems;

        TabPagerAdapter(FragmentManager fm, String category) {
            super(fm);
            this.category = category;
            this.tabItems = KnowledgeContainer.tabItems;
        }

        @Override
        public Fragment getItem(int position) {
            Log.v(TAG, "getItem => " + position + " " + getPageTitle(position) + " " + tabItems.get(position).get("category"));
            Fragment fragment;
            Bundle bundle = new Bundle();
            bundle.putString("src", "KnowledgeContainer");
            bundle.putString("category", tabItems.get(position).get("category"));
            List categories = Arrays.asList("BASIC_ENG", "ADVANCE_ENG", "INTERMEDIATE_ENG", "VOCAB_WORDS", "VOCAB_STORIES", "english_tips", "VOCAB");
            // Current-affairs launches use ContentListFragment.newInstance, and the English and
            // vocabulary set uses ContentListWsFragment. Any other category gets a bare
            // ContentListFragment, which is the only branch that uses the bundle built above as
            // arguments.
            if (category.equals("CA_HIN") || category.equals("CA_ENG") || category.equals("CA_INTL_ENG") || category.equals("CA_INTL_HIN")) {
                fragment = ContentListFragment.newInstance(tabItems.get(position).get("category"), "", "", "KnowledgeContainer", tabItems.get(position).get("title"));
            } else if (categories.contains(category)) {
                fragment = ContentListWsFragment.newInstance(tabItems.get(position).get("category"), "", tabItems.get(position).get("title"), "KnowledgeContainerWs");
            } else {
                fragment = new ContentListFragment();
                fragment.setArguments(bundle);
            }

            return fragment;
        }

        @Override
        public int getCount() {
            // Size of the list copied at construction, so later loadData calls do not change an
            // existing adapter.
            return tabItems.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            Log.d(TAG, "getPageTitle: " + tabItems.get(position).get("title"));
            return tabItems.get(position).get("title");
        }
    }
}
