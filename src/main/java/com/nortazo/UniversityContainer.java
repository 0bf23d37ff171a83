/*
 * Shows one university's page as a row of tabs over a ViewPager, chosen by the "category" extra of
 * the launching Intent. onCreate binds the header text, the tab strip and the pager, then initData
 * reads the extras and fills the static tabs list with one map per tab for a recognized category.
 * It then builds the pager adapter. The nested adapter copies the static tabs, category, name and
 * institution hash when it is constructed, so initData has to set them before building it. Each
 * tab becomes either an about fragment that gets the institution hash or a content list fragment
 * that gets the tab's subcategory.
 */
package com.nortazo;

import android.content.Intent;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UniversityContainer extends AppCompatActivity {

    /**
     * Read from the "subcategory" extra and written to the log.
     */
    public String subcategory;
    /**
     * Static, so the nested static adapter can copy it. It is overwritten on every launch of this
     * screen.
     */
    private static String category;
    /**
     * Read from the "src" extra. onBackPressed compares it with "gcm" to decide where back
     * navigation goes.
     */
    public String source ;
    private TextView centerText;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * Both are static so the adapter can copy them. universityName is reassigned only when the
     * category matches a case, so for an unrecognized category it keeps whatever an earlier launch
     * stored.
     */
    private static String universityName = "", institutionHash;
    /**
     * Each map describes one tab with the keys "title", "category" and "subcategory". The list is
     * replaced with a new one at the start of every initData call.
     */
    private static List<HashMap<String, String>> tabs;
    private static final String TAG = UniversityContainer.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam_container);
        Log.d(TAG, "onCreate: ");
        // The views are bound before initData because initData writes the header text and attaches
        // the adapter to the pager and tab strip.
        centerText = (TextView) findViewById(R.id.tvCenterText);
        tabLayout = (TabLayout) findViewById(R.id.tablayout);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        initData();
    }

    private void initData() {
        // All four extras are read before the switch, which depends on category. institutionHash
        // has to be set before the adapter is built, because the adapter copies it.
        subcategory = getIntent().getStringExtra("subcategory");
        category = getIntent().getStringExtra("category");
        source = getIntent().getStringExtra("src");
        institutionHash = getIntent().getStringExtra("inst_hash");
        Log.d(TAG, "initData: " + category +"  " + subcategory +"  "+ source + " "+ institutionHash);

        // This bundle is passed to the adapter constructor. Its "src" is always "FEContainer",
        // whatever source the Intent carried.
        Bundle bundle = new Bundle();
        bundle.putString("category", category);
        bundle.putString("src", "FEContainer");
        tabs = new ArrayList<>();

        // Each recognized category sets the header text and then appends three tabs in a fixed
        // order. These are About Us with an empty subcategory, Notification with
        // <code>_NOTIFICATION and Result with <code>_RESULT, where <code> is the category without
        // its "MP_" prefix. An unrecognized category adds nothing, so the pager has zero pages and
        // the header keeps its layout text.
        switch (category) {
            case "MP_APSU":
                centerText.setText("Awadhesh Pratap Singh University");
                // The name is read back from the header, so the fragments receive exactly the text
                // the user sees.
                universityName = centerText.getText().toString();
                HashMap<String, String> aboutus = new HashMap<>();
                aboutus.put("title", "About Us");
                aboutus.put("category", category);
                // The subcategory is left empty because getItem picks the about fragment by the
                // "About Us" title and never reads this value.
                aboutus.put("subcategory", "");
                tabs.add(aboutus);
                HashMap<String, String> notifications = new HashMap<>();
                notifications.put("title", "Notification");
                notifications.put("category", category);
                notifications.put("subcategory", "APSU_NOTIFICATION");
                tabs.add(notifications);
                HashMap<String, String> results = new HashMap<>();
                results.put("title", "Result");
                results.put("category", category);
                results.put("subcategory", "APSU_RESULT");
                tabs.add(results);
                break;
            case "MP_DAU":
                centerText.setText("Devi Ahilya University");
                universityName = centerText.getText().toString();
                HashMap<String, String> aboutus2 = new HashMap<>();
                aboutus2.put("title", "About Us");
                aboutus2.put("category", category);
                aboutus2.put("subcategory", "");
                tabs.add(aboutus2);
                HashMap<String, String> notifications2 = new HashMap<>();
                notifications2.put("title", "Notification");
                notifications2.put("category", category);
                notifications2.put("subcategory", "DAU_NOTIFICATION");
                tabs.add(notifications2);
                HashMap<String, String> results2 = new HashMap<>();
                results2.put("title", "Result");
                results2.put("category", category);
                results2.put("subcategory", "DAU_RESULT");
                tabs.add(results2);
                break;
            case "MP_BU":
                centerText.setText("Barkatullah University");
                universityName = centerText.getText().toString();
                HashMap<String, String> aboutus3 = new HashMap<>();
                aboutus3.put("title", "About Us");
                aboutus3.put("category", category);
                aboutus3.put("subcategory", "");
                tabs.add(aboutus3);
                HashMap<String, String> notifications3 = new HashMap<>();
                notifications3.put("title", "Notification");
                notifications3.put("category", category);
                notifications3.put("subcategory", "BU_NOTIFICATION");
                tabs.add(notifications3);
                HashMap<String, String> results3 = new HashMap<>();
                results3.put("title", "Result");
                results3.put("category", category);
                results3.put("subcategory", "BU_RESULT");
                tabs.add(results3);
                break;
            case "MP_JU":
                centerText.setText("Jiwaji University");
                universityName = centerText.getText().toString();
                HashMap<String, String> aboutus4 = new HashMap<>();
                aboutus4.put("title", "About Us");
                aboutus4.put("category", category);
                aboutus4.put("subcategory", "");
                tabs.add(aboutus4);
                HashMap<String, String> notifications4 = new HashMap<>();
                notifications4.put("title", "Notification");
                notifications4.put("category", category);
                notifications4.put("subcategory", "JU_NOTIFICATION");
                tabs.add(notifications4);
                HashMap<String, String> results4 = new HashMap<>();
                results4.put("title", "Result");
                results4.put("category", category);
                results4.put("subcategory", "JU_RESULT");
                tabs.add(results4);
                break;
            case "MP_JNAU":
                centerText.setText("Jawaharlal Nehru Agriculture University");
                universityName = centerText.getText().toString();
                HashMap<String, String> aboutus5 = new HashMap<>();
                aboutus5.put("title", "About Us");
                aboutus5.put("category", category);
                aboutus5.put("subcategory", "");
                tabs.add(aboutus5);
                HashMap<String, String> notifications5 = new HashMap<>();
                notifications5.put("title", "Notification");
                notifications5.put("category", category);
                notifications5.put("subcategory", "JNAU_NOTIFICATION");
                tabs.add(notifications5);
                HashMap<String, String> results5 = new HashMap<>();
                results5.put("title", "Result");
                results5.put("category", category);
                results5.put("subcategory", "JNAU_RESULT");
                tabs.add(results5);
                break;
            case "MP_RGTU":
                centerText.setText("Rajiv Gandhi Proudyogiki Vishwavidyalaya");
                universityName = centerText.getText().toString();
                HashMap<String, String> aboutus6 = new HashMap<>();
                aboutus6.put("title", "About Us");
                aboutus6.put("category", category);
                aboutus6.put("subcategory", "");
                tabs.add(aboutus6);
                HashMap<String, String> notifications6 = new HashMap<>();
                notifications6.put("title", "Notification");
                notifications6.put("category", category);
                notifications6.put("subcategory", "RGTU_NOTIFICATION");
                tabs.add(notifications6);
                HashMap<String, String> results6 = new HashMap<>();
                results6.put("title", "Result");
                results6.put("category", category);
                results6.put("subcategory", "RGTU_RESULT");
                tabs.add(results6);
                break;
            case "MP_MPBOU":
                centerText.setText("Madhya Pradesh Bhoj Open University");
                universityName = centerText.getText().toString();
                HashMap<String, String> aboutus7 = new HashMap<>();
                aboutus7.put("title", "About Us");
                aboutus7.put("category", category);
                aboutus7.put("subcategory", "");
                tabs.add(aboutus7);
                HashMap<String, String> notifications7 = new HashMap<>();
                notifications7.put("title", "Notification");
                notifications7.put("category", category);
                notifications7.put("subcategory", "MPBOU_NOTIFICATION");
                tabs.add(notifications7);
                HashMap<String, String> results7 = new HashMap<>();
                results7.put("title", "Result");
                results7.put("category", category);
                results7.put("subcategory", "MPBOU_RESULT");
                tabs.add(results7);
                break;
            case "MP_RDU":
                centerText.setText("Rani Durgavati University");
                universityName = centerText.getText().toString();
                HashMap<String, String> aboutus8 = new HashMap<>();
                aboutus8.put("title", "About Us");
                aboutus8.put("category", category);
                aboutus8.put("subcategory", "");
                tabs.add(aboutus8);
                HashMap<String, String> notifications8 = new HashMap<>();
                notifications8.put("title", "Notification");
                notifications8.put("category", category);
                notifications8.put("subcategory", "RDU_NOTIFICATION");
                tabs.add(notifications8);
                HashMap<String, String> results8 = new HashMap<>();
                results8.put("title", "Result");
                results8.put("category", category);
                results8.put("subcategory", "RDU_RESULT");
                tabs.add(results8);
                break;
            case "MP_VU":
                centerText.setText("Vikram University");
                universityName = centerText.getText().toString();
                HashMap<String, String> aboutus9 = new HashMap<>();
                aboutus9.put("title", "About Us");
                aboutus9.put("category", category);
                aboutus9.put("subcategory", "");
                tabs.add(aboutus9);
                HashMap<String, String> notifications9 = new HashMap<>();
                notifications9.put("title", "Notification");
                notifications9.put("category", category);
                notifications9.put("subcategory", "VU_NOTIFICATION");
                tabs.add(notifications9);
                HashMap<String, String> results9 = new HashMap<>();
                results9.put("title", "Result");
                results9.put("category", category);
                results9.put("subcategory", "VU_RESULT");
                tabs.add(results9);
                break;
            case "MP_MCNUJC":
                centerText.setText("Makhanlal Chaturvedi National University of Journalism and Communication");
                universityName = centerText.getText().toString();
                HashMap<String, String> aboutus10 = new HashMap<>();
                aboutus10.put("title", "About Us");
                aboutus10.put("category", category);
                aboutus10.put("subcategory", "");
                tabs.add(aboutus10);
                HashMap<String, String> notifications10 = new HashMap<>();
                notifications10.put("title", "Notification");
                notifications10.put("category", category);
                notifications10.put("subcategory", "MCNUJC_NOTIFICATION");
                tabs.add(notifications10);
                HashMap<String, String> results10 = new HashMap<>();
                results10.put("title", "Result");
                results10.put("category", category);
                results10.put("subcategory", "MCNUJC_RESULT");
                tabs.add(results10);
                break;
            case "MP_HSGU":
                centerText.setText("Dr. Harisingh Gour University");
                universityName = centerText.getText().toString();
                HashMap<String, String> aboutus11 = new HashMap<>();
                aboutus11.put("title", "About Us");
                aboutus11.put("category", category);
                aboutus11.put("subcategory", "");
                tabs.add(aboutus11);
                HashMap<String, String> notifications11 = new HashMap<>();
                notifications11.put("title", "Notification");
                notifications11.put("category", category);
                notifications11.put("subcategory", "HSGU_NOTIFICATION");
                tabs.add(notifications11);
                HashMap<String, String> results11 = new HashMap<>();
                results11.put("title", "Result");
                results11.put("category", category);
                results11.put("subcategory", "HSGU_RESULT");
                tabs.add(results11);
                break;

        }

        // This has to come after the switch. The adapter's field initializers copy universityName
        // at construction, so building it earlier would capture the value from a previous launch,
        // or "".
        TabPagerAdapter mPagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), bundle);
        // A limit of 2 keeps two pages on each side alive. With the three tabs, selecting page 0
        // still keeps pages 1 and 2 created, so all three fragments stay in memory while the user
        // swipes.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(mPagerAdapter);
        // This runs after setAdapter so the tab strip builds its tabs from the adapter's
        // getPageTitle values.
        tabLayout.setupWithViewPager(viewPager);
        // Every recognized category adds 3 tabs, so 3 > 2 selects scrollable mode and the long
        // titles are not squeezed. An empty list (0 tabs) falls to fixed mode.
        if (tabs.size() > 2) {
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        } else {
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
        }
    }


    @Override
    public void onBackPressed() {
        // A launch with "src" set to "gcm" starts the main activity at position 0 before
        // finishing, so back leads to that screen rather than closing the task. Any other source
        // just finishes.
        if (source.equals("gcm")) {
            Intent intent = new Intent(UniversityContainer.this, LeftAndRightActivity.class);
            intent.putExtra("position", 0);
            startActivity(intent);
        }
        finish();
        // The slide-back animation is applied after finish() so it plays for this activity's exit.
        overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);
    }

    /**
     * Static, so it holds no reference to the activity; it keeps the static fields' values from
     * when it was created.
     */
    private static class TabPagerAdapter extends FragmentPagerAdapter {
        /**
         * These copies are taken once, when the adapter is constructed, so they reflect the values
         * initData assigned just before.
         */
        private final List<HashMap<String, String>> tabs = UniversityContainer.tabs;
        private final String category = UniversityContainer.category;
        private final String universityName = UniversityContainer.universityName;
        private final String institutionHash = UniversityContainer.institutionHash;

        public TabPagerAdapter(FragmentManager fm, Bundle bundle) {
            super(fm);
        }

        // Fragment shown for the tab at the given position
        @Override
        public Fragment getItem(int position) {
            // This logs the position together with its title taken from getPageTitle.
            Log.v(TAG, "getItem => " + position + " " + getPageTitle(position));
            Fragment fragment;
            // The branch is chosen by the tab title, not by its subcategory. For example, MP_DAU
            // at position 0 gives the about fragment, while position 1 gives a content list built
            // with subcategory "DAU_NOTIFICATION".
            if (tabs.get(position).get("title").equals("About Us")) {
                Bundle bundle = new Bundle();
                // The about fragment receives only the institution hash from the launching Intent,
                // under the same "inst_hash" key.
                bundle.putString("inst_hash", institutionHash);
                fragment = new AboutUsFragment();
                fragment.setArguments(bundle);
            } else {
                // List fragments get the shared category, this tab's subcategory, the copied
                // university name and the fixed source tag "FEContainer".
                fragment = ContentListWsFragment.newInstance(category, tabs.get(position).get("subcategory"), universityName, "FEContainer");
            }
            return fragment;
        }

        // Number of tabs
        @Override
        public int getCount() {
            // This count comes from the copied list, so it is 3 for any recognized category and 0
            // otherwise.
            return tabs.size();

        }

        // Title of the tab at the given position
        @Override
        public CharSequence getPageTitle(int position) {
            // Titles come straight from each map's "title" entry. TabLayout shows these as the tab
            // labels.
            return tabs.get(position).get("title");
        }
    }
}
