/*
 * Hosts a two-tab screen made of a header text view, a tab strip and a pager, with pages supplied
 * by the nested adapter. onCreate binds the three views and then calls setupTabs, which sets the
 * header text and links the adapter, the pager and the tabs. The adapter builds a test list for
 * the first page and a scholarship post list for the second.
 */
package com.nortazo;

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

import java.util.Arrays;

public class ScholarshipContainer extends AppCompatActivity {

    private static final String TAG = ScholarshipContainer.class.getSimpleName();

    private TextView centerText;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam_container);

        Log.d(TAG, "onCreate: ");

        centerText = findViewById(R.id.tvCenterText);
        tabLayout = findViewById(R.id.tablayout);
        viewPager = findViewById(R.id.viewpager);

        setupTabs();

    }

    private void setupTabs() {

        // The list holds 2009 and 2016 but not 1030, so contains returns false and the header
        // reads "Scholarship". getCount uses the same test, so the text and the page count stay in
        // step.
        if (Arrays.asList(2009L, 2016L).contains(1030L)) {
            centerText.setText("Aptitude");
        } else {
            centerText.setText("Scholarship");
        }

        ScholarshipPagerAdapter adapter = new ScholarshipPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        // The tabs take their labels from getPageTitle, which gives "Test" and "Scholarship".
        tabLayout.setupWithViewPager(viewPager);
    }

    static class ScholarshipPagerAdapter extends FragmentPagerAdapter {

        public ScholarshipPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Log.v(TAG, "getItem => " + position + " " + getPageTitle(position));

            Fragment detailFragment = null;

            // Page 0 gets a TestListFragment whose arguments fix exam_id "100023" and src
            // "Scholarship", with empty category and subcategory. Every other position gets a new
            // ScholarshipFragment.
            if (position == 0) {
                detailFragment = new TestListFragment();
                Bundle bundle = new Bundle();
                bundle.putString("category", "");
                bundle.putString("exam_id", "100023");
                bundle.putString("subcategory", "");
                bundle.putString("src", "Scholarship");
                detailFragment.setArguments(bundle);
            } else {
                detailFragment = new ScholarshipFragment();
            }

            return detailFragment;
        }

        @Override
        public int getCount() {
            // This is the same constant test as in setupTabs, so it evaluates to false and the
            // pager gets two pages.
            return Arrays.asList(2009L, 2016L).contains(1030L) ? 1 : 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return position == 0 ? "Test" : "Scholarship";
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // The slide-back animation pair is applied as this finishing activity's transition.
        overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);
    }

}
