/*
 * Hosts a two-tab study zone, Magazine and Video, in a ViewPager tied to a TabLayout; position 0
 * gets a PDFFragment and any other position gets a VideoFragment. The activity also acts as the
 * PDF fragment's download callback. onPdfDownload stores a file URL and name. When a permission
 * result then arrives with request code 111 and the permission granted, those stored values are
 * passed to AppHelper.downloadFile. onPdfDownload therefore has to run before that result for the
 * download to use the intended file.
 */
package com.nortazo;

import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.TextView;

import com.nortazo.helper.AppHelper;
import com.nortazo.careerflite.R;

import java.util.ArrayList;
import java.util.List;

public class StudyZoneContainer extends AppCompatActivity implements PDFFragment.OnPdfActionListener {
    private static final String TAG = StudyZoneContainer.class.getSimpleName();

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private TextView centerText;
    /**
     * Index of the tab shown first; 0 selects Magazine.
     */
    private int selectedTab = 0;

    private String fileUrl;
    private String fileName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam_container);

        Log.d(TAG, "onCreate: ");
        centerText = (TextView) findViewById(R.id.tvCenterText);

        tabLayout = (TabLayout) findViewById(R.id.tablayout);

        viewPager = (ViewPager) findViewById(R.id.viewpager);

        centerText.setText("Study Zone");


        List<String> tabList = new ArrayList<>();

        tabList.add("Magazine");
        tabList.add("Video");

        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager(), tabList);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(selectedTab);

        // Called after setAdapter so the tabs are built from the adapter's page titles.
        tabLayout.setupWithViewPager(viewPager);

        // With the two titles added above, the size is 2, so fixed mode with fill gravity is
        // chosen and both tabs share the width.
        if (tabList.size() > 2) {
            tabLayout.setTabMode(android.support.design.widget.TabLayout.MODE_SCROLLABLE);
        } else {
            tabLayout.setTabMode(android.support.design.widget.TabLayout.MODE_FIXED);
            tabLayout.setTabGravity(android.support.design.widget.TabLayout.GRAVITY_FILL);
        }
    }


    /**
     * Static, so it holds no reference to the activity; the page count and the titles come from
     * the list passed in.
     */
    private static class TabPagerAdapter extends FragmentPagerAdapter {
        List<String> titles;

        private TabPagerAdapter(FragmentManager fm, List<String> titles) {
            super(fm);
            this.titles = titles;
        }

        @Override
        public Fragment getItem(int position) {
            Log.v(TAG, "getItem => " + position + " " + getPageTitle(position));

            // FragmentPagerAdapter calls this only when it has no fragment yet for the position,
            // so each call builds a new instance.
            return (position == 0) ? PDFFragment.newInstance() : VideoFragment.newInstance();
        }

        @Override
        public int getCount() {
            return titles.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        // Called straight after finish so the slide-back animation replaces the default exit
        // transition.
        overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only permissions[0] is checked; an empty array from a cancelled request is treated
        // as not granted.
        if (permissions.length > 0 && ActivityCompat.checkSelfPermission(this, permissions[0]) == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == 111) {
                AppHelper.downloadFile(this, Uri.parse(fileUrl), fileName);
            }
        } else {
            Log.w(TAG, "onRequestPermissionsResult: storage permission denied by user");
        }
    }

    @Override
    public void onPdfDownload(String fileUrl, String fileName) {
        this.fileUrl = fileUrl;
        this.fileName = fileName;
    }
}
