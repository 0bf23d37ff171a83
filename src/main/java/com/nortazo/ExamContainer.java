/*
 * Hosts one exam's screen as swipeable tabs: a mock-test list first, then one content-list tab per
 * content type the exam has in the database. onCreate reads the intent extras, looks up the exam
 * name and four content counts, builds tabTitles, and hands ExamPagerAdapter a bundle for the
 * first tab. The adapter reads tabTitles, examId and examName straight from the activity. When src
 * is "gcm" the screen opens on the tab named by type, starts a sync, and on back goes to
 * LeftAndRightActivity.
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
import com.nortazo.database.AppDatabase;
import com.nortazo.helper.DataSync;

import java.util.ArrayList;
import java.util.List;

public class ExamContainer extends AppCompatActivity {
    private static final String logTag = ExamContainer.class.getSimpleName();
    /**
     * These belong to this screen instance, and the pager adapter reads them from it.
     */
    private String examId;
    private List<String> tabTitles;
    private String examName;
    public String subcategory;
    public String src;
    public String type;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private TextView titleText;
    private int selectedTab = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_exam_container);
        Log.d(logTag, "onCreate: ");
        // exam_id and src must be non-null, since equals is called on both below; ExamActivity
        // passes an empty src for this reason.
        this.subcategory = this.getIntent().getStringExtra("subcategory");
        examId = this.getIntent().getStringExtra("exam_id");
        this.src = this.getIntent().getStringExtra("src");
        this.type = this.getIntent().getStringExtra("type");
        this.titleText = (TextView) this.findViewById(R.id.tvCenterText);
        this.tabLayout = (TabLayout) this.findViewById(R.id.tablayout);
        this.viewPager = (ViewPager) this.findViewById(R.id.viewpager);
        // examName is still null here.
        Log.d(logTag,"onCreate: "+examId+" "+examName+" "+subcategory);
        AppDatabase.getInstance().openDatabase();
        // Id 99999 gets a fixed display name instead of a database lookup.
        if (examId.equals("99999")) {
            if ("MCLTest".equals("MCLTest")) {
                examName = "Career Flite";
            } else {
                examName = "MCLTest";
            }
        } else {
            examName = AppDatabase.getInstance().getExamName(examId);
        }

        // These type strings also serve as tab titles and as the content type handed to
        // ContentListFragment, so they must match in both places.
        long articleCount = AppDatabase.getInstance().getContentCountByExamIdAndType(examId, "article");
        long faqCount = AppDatabase.getInstance().getContentCountByExamIdAndType(examId, "faq");
        long notificationCount = AppDatabase.getInstance().getContentCountByExamIdAndType(examId, "notification");
        long model_test_paper = AppDatabase.getInstance().getContentCountByExamIdAndType(examId, "model_test_paper");

        AppDatabase.getInstance().closeDatabase();

        this.titleText.setText(examName);

        // a content tab is shown only when the exam has content of that type
        tabTitles = new ArrayList();
        tabTitles.add("Mock Test");
        if (articleCount > 0L) {
            tabTitles.add("article");
        }

        if (faqCount > 0L) {
            tabTitles.add("faq");
        }

        if (notificationCount > 0L) {
            tabTitles.add("notification");
        }

        if(model_test_paper>0L){
            tabTitles.add("model_test_paper");
        }

        if (this.src.equals("gcm")) {
            // The last tab whose title equals type wins; with article and notification present the
            // tabs are Mock Test, article, notification, and type "notification" selects index 2,
            // while "test" matches no title and leaves tab 0.
            for (int i = 0; i < tabTitles.size(); ++i) {
                if ((tabTitles.get(i)).equals(this.type)) {
                    this.selectedTab = i;
                }
            }

            // type must be non-null on this path; a "test" type refreshes tests and any other type
            // refreshes reading content.
            if (((String) this.type).equals("test")) {
                DataSync.syncTests(this);
            } else {
                DataSync.syncAppReading(this);
            }
        }

        ExamPagerAdapter pagerAdapter = null;
        // This bundle is used only for the first tab's TestListFragment; other tabs get their
        // arguments from ContentListFragment.newInstance.
        Bundle bundles = new Bundle();
        bundles.putString("category", examName);
        bundles.putString("subcategory", this.subcategory);
        bundles.putString("exam_id", examId);
        if (this.src.equals("gcm")) {
            bundles.putString("src", this.src);
        } else {
            bundles.putString("src", "ExamContainer");
        }

        pagerAdapter = new ExamPagerAdapter(this.getSupportFragmentManager(), bundles);
        this.viewPager.setAdapter(pagerAdapter);
        // The tab is selected before the TabLayout is linked, so the linked tabs start on the same
        // page.
        this.viewPager.setCurrentItem(this.selectedTab);
        this.tabLayout.setupWithViewPager(this.viewPager);
        // scrollable tabs when there are more than two, fixed and filled otherwise
        if (tabTitles.size() > 2) {
            this.tabLayout.setTabMode(0);
        } else {
            this.tabLayout.setTabMode(1);
            this.tabLayout.setTabGravity(0);
        }

    }

    @Override
    public void onBackPressed() {
        if (this.src.equals("gcm")) {
            // A notification-opened screen has no list behind it, so back opens
            // LeftAndRightActivity at position 0 before this screen finishes.
            Intent i = new Intent(this, LeftAndRightActivity.class);
            i.putExtra("position", 0);
            this.startActivity(i);
        }

        this.finish();
        this.overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);
    }

    /**
     * Page count and titles come from the screen's tabTitles, so they must be filled before this
     * adapter is set on the pager.
     */
    private class ExamPagerAdapter extends FragmentPagerAdapter {
        private Bundle args;

        private ExamPagerAdapter(FragmentManager fm, Bundle args) {
            super(fm);
            this.args = args;
        }

        @Override
        public Fragment getItem(int position) {
            Log.v(ExamContainer.logTag, "getItem => " + position + " " + this.getPageTitle(position));
            Fragment fragment;
            if (position == 0) {
                TestListFragment fragment2 = new TestListFragment();
                fragment = fragment2;
                fragment2.setArguments(this.args);
            } else {
                Log.d(ExamContainer.logTag, "position " + position + "  " + tabTitles.get(position));
                fragment = ContentListFragment.newInstance("", tabTitles.get(position), examId, "ExamContainer", examName);
            }

            return fragment;
        }

        @Override
        public int getCount() {
            return tabTitles.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // "model_test_paper" is shown as "Model Test Papers"; other titles just get an "s", so
            // "faq" becomes "faqs" and "Mock Test" becomes "Mock Tests".
            return (tabTitles.get(position)).equals("model_test_paper")?"Model Test Papers":tabTitles.get(position).concat("s").toString();
        }
    }
}
