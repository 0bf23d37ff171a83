/*
 * Shows a tabbed screen for one content category passed in the launching Intent, with one tab for
 * each subcategory that has stored content. initData reads the "category" and "src" extras and
 * opens the shared AppDatabase. The category's switch branch then counts content per subcategory
 * and appends a title/subcategory map to the static tabItems list only when a count is above zero.
 * The nested adapter copies the static tabItems, category and header text when it is constructed,
 * so it must be built after the switch has filled them. Each page is then a ContentListFragment
 * for that tab's subcategory, and back navigation reopens LeftAndRightActivity first when the
 * source extra is "gcm".
 */
package com.nortazo;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.TextView;

import com.nortazo.careerflite.R;
import com.nortazo.database.AppDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ForeignEducationContainer extends AppCompatActivity {

    /**
     * Header label. Each matched category branch writes its heading here and then reads it back
     * into centerTextValue.
     */
    private TextView centerText;

    private static final String TAG = ForeignEducationContainer.class.getSimpleName();
    private ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * Launch source from the "src" extra. onBackPressed compares it with "gcm", while the pager
     * bundle gets a fixed "FEContainer" source instead of this value.
     */
    private String source;
    /**
     * Static so the static nested ContentPagerAdapter can copy it during construction. It is only
     * assigned inside a matched switch branch, so an unrecognised category leaves the value from
     * an earlier run, or the empty string on first use.
     */
    private static String centerTextValue="";
    /**
     * Category code from the launching Intent. It is static for the same adapter hand-off as
     * centerTextValue and selects the switch branch in initData.
     */
    private static String category;
    /**
     * Ordered tab model: each map holds a "title" shown on the tab and a "subcategory" code passed
     * to that tab's page fragment. List order is tab order.
     */
    private static List<HashMap<String, String>> tabItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam_container);
        centerText=(TextView) findViewById(R.id.tvCenterText);
        tabLayout = (TabLayout) findViewById(R.id.tablayout);
        viewPager = (ViewPager) findViewById(R.id.viewpager);

        initData();
    }


    /**
     * Builds the tab list for the Intent's category and wires it to the pager. The steps run in a
     * fixed order: open the database, run count queries, close the database, then create the
     * adapter. The adapter captures the static fields as they stand at that moment.
     */
    private void initData() {

        category = getIntent().getStringExtra("category");
         source = getIntent().getStringExtra("src");
        Log.d(TAG, "initData: " + category + "  " + source);
        // Bundle handed to the adapter. It carries the category and the fixed source
        // "FEContainer", not the incoming src value.
        Bundle bundle = new Bundle();
        bundle.putString("category", category);
        bundle.putString("src","FEContainer");
        // A new list on every call, so tabs from an earlier launch never carry over. An adapter
        // built earlier keeps its own reference to the old list.
        tabItems = new ArrayList<>();
        // Every count query in the switch runs while the database is open; it is closed again
        // right after the switch.
        AppDatabase.getInstance().openDatabase();


        // Switching on a String requires the "category" extra to be present, since a null value
        // throws NullPointerException. A category not listed here matches no case, leaving
        // tabItems empty and the pager with zero pages.
        switch (category) {

            case "FE_USA":
                centerText.setText("Exam Info");
                // Read back from the view so the adapter can hand the exact header text to every
                // page fragment.
                centerTextValue=centerText.getText().toString();

                // All seven counts are queried up front. Tab order follows the if-blocks below,
                // not these queries. For example, with SAT 0, GRE 5 and TOEFL 2 items, only GRE
                // and TOEFL tabs are added, in that order.
                long categoryCount2 = AppDatabase.getInstance().getContentCount(category, "USA_SAT");
                long categoryCount1 = AppDatabase.getInstance().getContentCount(category, "USA_GRE");
                long categoryCount3 = AppDatabase.getInstance().getContentCount(category, "USA_GMAT");
                long categoryCount4 = AppDatabase.getInstance().getContentCount(category, "USA_IELTS");
                long categoryCount5 = AppDatabase.getInstance().getContentCount(category, "USA_TOEFL");
                long categoryCount6 = AppDatabase.getInstance().getContentCount(category, "USA_LOR");
                long categoryCount7 = AppDatabase.getInstance().getContentCount(category, "USA_SOP");
                // A subcategory whose count is zero or less gets no tab, so an empty page is never
                // offered.
                if(categoryCount2>0) {
                    HashMap<String, String> items = new HashMap<>();
                    items.put("title", "SAT");
                    items.put("subcategory", "USA_SAT");
                    tabItems.add(items);
                }
                if(categoryCount1>0) {
                    HashMap<String, String> items = new HashMap<>();
                    items.put("title", "GRE");
                    items.put("subcategory", "USA_GRE");
                    tabItems.add(items);
                }
                if(categoryCount3>0) {
                    HashMap<String, String> items = new HashMap<>();
                    items.put("title", "GMAT");
                    items.put("subcategory", "USA_GMAT");
                    tabItems.add(items);
                }

                if(categoryCount4>0) {
                    HashMap<String, String> items = new HashMap<>();
                    items.put("title", "IELTS");
                    items.put("subcategory", "USA_IELTS");
                    tabItems.add(items);
                }

                if(categoryCount5>0) {
                    HashMap<String, String> items = new HashMap<>();
                    items.put("title", "TOEFL");
                    items.put("subcategory", "USA_TOEFL");
                    tabItems.add(items);
                }

                // LOR and SOP follow the exam tabs, so with all seven counts positive the tabs run
                // SAT, GRE, GMAT, IELTS, TOEFL, LOR, SOP.
                if(categoryCount6>0) {
                    HashMap<String, String> items = new HashMap<>();
                    items.put("title", "LOR");
                    items.put("subcategory", "USA_LOR");
                    tabItems.add(items);
                }
                if(categoryCount7>0) {
                    HashMap<String, String> items = new HashMap<>();
                    items.put("title", "SOP");
                    items.put("subcategory", "USA_SOP");
                    tabItems.add(items);
                }

                // Using the GRE and TOEFL example above, two tabs result, which leads to
                // MODE_FIXED after the switch.
                break;

            case "FE_UNIUPDATES":
                centerText.setText("University/College");
                centerTextValue=centerText.getText().toString();
                // This category is not split by subcategory. A single count over the whole
                // category decides whether the lone "Updates" tab appears.
                long categoryCount21 = AppDatabase.getInstance().getContentCountByCategory(category);
                if (categoryCount21 > 0) {
                    HashMap<String, String> items = new HashMap<>();
                    items.put("title", "Updates");
                    items.put("subcategory", "");
                    tabItems.add(items);
                }
                break;

            case "FE_SCHOLARSHIP":
                centerText.setText("Latest Scholarship");
                centerTextValue=centerText.getText().toString();

               // Five country counts, each gating one tab. Here the if-blocks keep the same order
               // as the queries: India, USA, UK, Canada, Others.
               long categoryCount17 = AppDatabase.getInstance().getContentCount(category, "SCHOLARSHIP_INDIA");
               long categoryCount18 = AppDatabase.getInstance().getContentCount(category, "SCHOLARSHIP_USA");
               long categoryCount19 = AppDatabase.getInstance().getContentCount(category, "SCHOLARSHIP_UK");
               long categoryCount20 = AppDatabase.getInstance().getContentCount(category, "SCHOLARSHIP_CANADA");
               long categoryCount21_ = AppDatabase.getInstance().getContentCount(category, "SCHOLARSHIP_OTHERS");
               // Runs an extra whole-category count only for the debug log; it has no effect on
               // which tabs appear.
               Log.d(TAG, "initData: Total count by category : "+AppDatabase.getInstance().getContentCountByCategory(category));
                if(categoryCount17>0) {
                    HashMap<String, String> items = new HashMap<>();
                    items.put("title", "India");
                    items.put("subcategory", "SCHOLARSHIP_INDIA");
                    tabItems.add(items);
                }
                 if(categoryCount18>0) {
                    HashMap<String, String> items = new HashMap<>();
                    items.put("title", "USA");
                    items.put("subcategory", "SCHOLARSHIP_USA");
                    tabItems.add(items);
                }
                if(categoryCount19>0) {
                    HashMap<String, String> items = new HashMap<>();
                    items.put("title", "UK");
                    items.put("subcategory", "SCHOLARSHIP_UK");
                    tabItems.add(items);
                }
                if(categoryCount20>0) {
                    HashMap<String, String> items = new HashMap<>();
                    items.put("title", "Canada");
                    items.put("subcategory", "SCHOLARSHIP_CANADA");
                    tabItems.add(items);
                }

                if(categoryCount21_>0) {
                    HashMap<String, String> items = new HashMap<>();
                    items.put("title", "Others");
                    items.put("subcategory", "SCHOLARSHIP_OTHERS");
                    tabItems.add(items);
                }

                break;

               case "FE_USAINFO":
                centerText.setText("USA");
                centerTextValue=centerText.getText().toString();

                // Five counts are queried in one order, but the if-blocks below set a different
                // tab sequence.
                long bestUniverCount = AppDatabase.getInstance().getContentCount(category, "USAINFO_BUNIV");
                long stateInfoCount = AppDatabase.getInstance().getContentCount(category, "USAINFO_STATEINFO");
                long articleCount = AppDatabase.getInstance().getContentCount(category, "USAINFO_ARTICLE");
                long admissionPorcessCount = AppDatabase.getInstance().getContentCount(category, "USAINFO_ADMPRO");
                long universityCount = AppDatabase.getInstance().getContentCount(category, "USAINFO_UNI");

                // University Info comes first although its count is queried last. With all counts
                // positive the tabs run University Info, Best University, Admission Process, State
                // Info, Article.
                if(universityCount>0) {
                    HashMap<String, String> items = new HashMap<>();
                    items.put("title", "University Info");
                    items.put("subcategory", "USAINFO_UNI");
                    tabItems.add(items);
                }

                if(bestUniverCount>0) {
                    HashMap<String, String> items = new HashMap<>();
                    items.put("title", "Best University");
                    items.put("subcategory", "USAINFO_BUNIV");
                    tabItems.add(items);
                }

                if(admissionPorcessCount>0) {
                    HashMap<String, String> items = new HashMap<>();
                    items.put("title", "Admission Process");
                    items.put("subcategory", "USAINFO_ADMPRO");
                    tabItems.add(items);
                }


                if(stateInfoCount>0) {
                    HashMap<String, String> items = new HashMap<>();
                    items.put("title", "State Info");
                    items.put("subcategory", "USAINFO_STATEINFO");
                    tabItems.add(items);
                }


                if(articleCount>0) {
                    HashMap<String, String> items = new HashMap<>();
                    items.put("title", "Article");
                    items.put("subcategory", "USAINFO_ARTICLE");
                    tabItems.add(items);
                }



                break;


            case "FE_INDIA":
                centerText.setText("India");
                centerTextValue=centerText.getText().toString();

                // Seven counts. The tab sequence comes from the if-blocks: Management is added
                // before Design and Hospitality/Hotel Management, unlike the query order.
                long engineeringCount = AppDatabase.getInstance().getContentCount(category, "INDIA_ENGINEERING");
                long medicalCount = AppDatabase.getInstance().getContentCount(category, "INDIA_MEDICAL");
                long lawCount = AppDatabase.getInstance().getContentCount(category, "INDIA_LAW");
                long commerceCount = AppDatabase.getInstance().getContentCount(category, "INDIA_COMMERCE");
                long designCount = AppDatabase.getInstance().getContentCount(category, "INDIA_DESIGN");
                long hotelMgmtCount = AppDatabase.getInstance().getContentCount(category, "INDIA_HOTELMANAGEMENT");
                long mgmtCount = AppDatabase.getInstance().getContentCount(category, "INDIA_MANAGEMENT");

                
                if(engineeringCount>0) {
                    HashMap<String, String> items = new HashMap<>();
                    items.put("title", "Engineering");
                    items.put("subcategory", "INDIA_ENGINEERING");
                    tabItems.add(items);
                }


                if(medicalCount>0) {
                    HashMap<String, String> items = new HashMap<>();
                    items.put("title", "Medical");
                    items.put("subcategory", "INDIA_MEDICAL");
                    tabItems.add(items);
                }
                if(lawCount>0) {
                    HashMap<String, String> items = new HashMap<>();
                    items.put("title", "Law");
                    items.put("subcategory", "INDIA_LAW");
                    tabItems.add(items);
                }


                if(commerceCount>0) {
                    HashMap<String, String> items = new HashMap<>();
                    items.put("title", "Commerce");
                    items.put("subcategory", "INDIA_COMMERCE");
                    tabItems.add(items);
                }

                if(mgmtCount>0) {
                    HashMap<String, String> items = new HashMap<>();
                    items.put("title", "Management");
                    items.put("subcategory", "INDIA_MANAGEMENT");
                    tabItems.add(items);
                }

                if(designCount>0) {
                    HashMap<String, String> items = new HashMap<>();
                    items.put("title", "Design");
                    items.put("subcategory", "INDIA_DESIGN");
                    tabItems.add(items);
                }

                if(hotelMgmtCount>0) {
                    HashMap<String, String> items = new HashMap<>();
                    items.put("title", "Hospitality/Hotel Management");
                    items.put("subcategory", "INDIA_HOTELMANAGEMENT");
                    tabItems.add(items);
                }

                break;

            // This and the other two-count country branches below can add at most two tabs, so
            // they always end in MODE_FIXED.
            case "FE_UAE":
                centerText.setText("UAE");
                centerTextValue=centerText.getText().toString();

                long uaeInfoCount = AppDatabase.getInstance().getContentCount(category, "UAE_UNIINFO");
                long uaeAdmCount = AppDatabase.getInstance().getContentCount(category, "UAE_ADMPRO");
                if(uaeInfoCount>0) {
                    HashMap<String, String> items = new HashMap<>();
                    items.put("title", "University Info");
                    items.put("subcategory", "UAE_UNIINFO");
                    tabItems.add(items);
                }
                if(uaeAdmCount>0) {
                    HashMap<String, String> items = new HashMap<>();
                    items.put("title", "Admission Process");
                    items.put("subcategory", "UAE_ADMPRO");
                    tabItems.add(items);
                }
                break;

            case "FE_SINGAPORE":
                centerText.setText("Singapore");
                centerTextValue=centerText.getText().toString();

                long singaporeAdmCount = AppDatabase.getInstance().getContentCount(category, "SINGAPORE_ADMPRO");
                long countSingapore = AppDatabase.getInstance().getContentCount(category, "SINGAPORE_UNI");
                // University Info is added before Admission Process even though the admission
                // count is queried first.
                if(countSingapore>0) {
                    HashMap<String, String> items = new HashMap<>();
                    items.put("title", "University Info");
                    items.put("subcategory", "SINGAPORE_UNI");
                    tabItems.add(items);
                }
                if(singaporeAdmCount>0) {
                    HashMap<String, String> items = new HashMap<>();
                    items.put("title", "Admission Process");
                    items.put("subcategory", "SINGAPORE_ADMPRO");
                    tabItems.add(items);
                }

                break;

            case "FE_HONGKONG":
                centerText.setText("Hongkong");
                centerTextValue=centerText.getText().toString();

                long countUni = AppDatabase.getInstance().getContentCount(category, "HONGKONG_UNI");
                long admCount = AppDatabase.getInstance().getContentCount(category, "HONGKONG_ADMPRO");
                // Same two-tab layout as Singapore: University Info, then Admission Process, each
                // only when its count is positive.
                if(countUni>0) {
                    HashMap<String, String> items = new HashMap<>();
                    items.put("title", "University Info");
                    items.put("subcategory", "HONGKONG_UNI");
                    tabItems.add(items);
                }
                if(admCount>0) {
                    HashMap<String, String> items = new HashMap<>();
                    items.put("title", "Admission Process");
                    items.put("subcategory", "HONGKONG_ADMPRO");
                    tabItems.add(items);
                }
                break;

            case "FE_CANADA":
                centerText.setText("Canada");
                centerTextValue=centerText.getText().toString();

                long canadaAdmProCount = AppDatabase.getInstance().getContentCount(category, "CANADA_ADMPRO");
                long canadaBUnivCount = AppDatabase.getInstance().getContentCount(category, "CANADA_BUNIV");
                long canadaUniv = AppDatabase.getInstance().getContentCount(category, "CANADA_UNI");
                long canadaArticle = AppDatabase.getInstance().getContentCount(category, "CANADA_ARTICLE");
                // Admission Process comes first here, unlike the two-tab country branches. With
                // all four counts positive the tabs are Admission Process, Best University,
                // University Info, Article, which scroll because there are more than two.
                if(canadaAdmProCount>0) {
                    HashMap<String, String> items = new HashMap<>();
                    items.put("title", "Admission Process");
                    items.put("subcategory", "CANADA_ADMPRO");
                    tabItems.add(items);
                }
                if(canadaBUnivCount>0) {
                    HashMap<String, String> items = new HashMap<>();
                    items.put("title", "Best University");
                    items.put("subcategory", "CANADA_BUNIV");
                    tabItems.add(items);
                }
                if(canadaUniv>0) {
                    HashMap<String, String> items = new HashMap<>();
                    items.put("title", "University Info");
                    items.put("subcategory", "CANADA_UNI");
                    tabItems.add(items);
                }
                if(canadaArticle>0) {
                    HashMap<String, String> items = new HashMap<>();
                    items.put("title", "Article");
                    items.put("subcategory", "CANADA_ARTICLE");
                    tabItems.add(items);
                }

                break;

            case "FE_EUROPE":
                centerText.setText("Europe");
                centerTextValue=centerText.getText().toString();

                long europeCountAdm = AppDatabase.getInstance().getContentCount(category, "EUROPE_ADMPRO");
                long europeUniCount = AppDatabase.getInstance().getContentCount(category, "EUROPE_UNI");
                // Same University Info then Admission Process order as the other two-tab branches.
                if(europeUniCount>0) {
                    HashMap<String, String> items = new HashMap<>();
                    items.put("title", "University Info");
                    items.put("subcategory", "EUROPE_UNI");
                    tabItems.add(items);
                }
                if(europeCountAdm>0) {
                    HashMap<String, String> items = new HashMap<>();
                    items.put("title", "Admission Process");
                    items.put("subcategory", "EUROPE_ADMPRO");
                    tabItems.add(items);
                }
                break;

            case "FE_NEWZEALAND":
                centerText.setText("New Zealand");
                centerTextValue=centerText.getText().toString();

                long newZealandAdm = AppDatabase.getInstance().getContentCount(category, "NEWZEALAND_ADMPRO");
                long newZealandUni = AppDatabase.getInstance().getContentCount(category, "NEWZEALAND_UNI");
                // Same two-tab pattern; if both counts are zero the pager ends up with no pages.
                if(newZealandUni>0) {
                    HashMap<String, String> items = new HashMap<>();
                    items.put("title", "University Info");
                    items.put("subcategory", "NEWZEALAND_UNI");
                    tabItems.add(items);
                }
                if(newZealandAdm>0) {
                    HashMap<String, String> items = new HashMap<>();
                    items.put("title", "Admission Process");
                    items.put("subcategory", "NEWZEALAND_ADMPRO");
                    tabItems.add(items);
                }
                break;

            case "FE_AUSTRALIA":
                centerText.setText("Australia");
                centerTextValue=centerText.getText().toString();

                long australiaAdmp= AppDatabase.getInstance().getContentCount(category, "AUSTRALIA_ADMPRO");
                long australiaUni = AppDatabase.getInstance().getContentCount(category, "AUSTRALIA_UNI");
                // Same two-tab pattern as Singapore and Europe.
                if(australiaUni>0) {
                    HashMap<String, String> items = new HashMap<>();
                    items.put("title", "University Info");
                    items.put("subcategory", "AUSTRALIA_UNI");
                    tabItems.add(items);
                }
                if(australiaAdmp>0) {
                    HashMap<String, String> items = new HashMap<>();
                    items.put("title", "Admission Process");
                    items.put("subcategory", "AUSTRALIA_ADMPRO");
                    tabItems.add(items);
                }
                break;

            case "FE_UK":
                centerText.setText("UK");
                centerTextValue=centerText.getText().toString();

                long ukAdmPro= AppDatabase.getInstance().getContentCount(category, "UK_ADMPRO");
                long ukUni = AppDatabase.getInstance().getContentCount(category, "UK_UNI");
                long ukBUni = AppDatabase.getInstance().getContentCount(category, "UK_BUNIV");
                long ukArticle = AppDatabase.getInstance().getContentCount(category, "UK_ARTICLE");
                // Same four-tab layout and order as the Canada branch, using UK_ subcategory
                // codes.
                if(ukAdmPro>0) {
                    HashMap<String, String> items = new HashMap<>();
                    items.put("title", "Admission Process");
                    items.put("subcategory", "UK_ADMPRO");
                    tabItems.add(items);
                }
                if(ukBUni>0) {
                    HashMap<String, String> items = new HashMap<>();
                    items.put("title", "Best University");
                    items.put("subcategory", "UK_BUNIV");
                    tabItems.add(items);
                }
                if(ukUni>0) {
                    HashMap<String, String> items = new HashMap<>();
                    items.put("title", "University Info");
                    items.put("subcategory", "UK_UNI");
                    tabItems.add(items);
                }
                if(ukArticle>0) {
                    HashMap<String, String> items = new HashMap<>();
                    items.put("title", "Article");
                    items.put("subcategory", "UK_ARTICLE");
                    tabItems.add(items);
                }

                break;

            case "FE_OTHERS":
                centerText.setText("Others");
                centerTextValue=centerText.getText().toString();

                // These subcategory codes use an OTHERS_ prefix and are counted under the
                // FE_OTHERS category, separately from per-country categories such as FE_SINGAPORE.
                long countOthersSingapore = AppDatabase.getInstance().getContentCount(category, "OTHERS_SINGAPORE");
                long countOthersAustralia = AppDatabase.getInstance().getContentCount(category, "OTHERS_AUSTRALIA");
                long countOthersNewzealand = AppDatabase.getInstance().getContentCount(category, "OTHERS_NEWZEALAND");
                long countOtherEurope = AppDatabase.getInstance().getContentCount(category, "OTHERS_EUROPE");
                if(countOthersSingapore>0) {
                    HashMap<String, String> items = new HashMap<>();
                    items.put("title", "Singapore");
                    items.put("subcategory", "OTHERS_SINGAPORE");
                    tabItems.add(items);
                }
                if(countOthersAustralia>0) {
                    HashMap<String, String> items = new HashMap<>();
                    items.put("title", "Australia");
                    items.put("subcategory", "OTHERS_AUSTRALIA");
                    tabItems.add(items);
                }
                if(countOthersNewzealand>0) {
                    HashMap<String, String> items = new HashMap<>();
                    items.put("title", "New Zealand");
                    items.put("subcategory", "OTHERS_NEWZEALAND");
                    tabItems.add(items);
                }
                if(countOtherEurope>0) {
                    HashMap<String, String> items = new HashMap<>();
                    items.put("title", "Europe");
                    items.put("subcategory", "OTHERS_EUROPE");
                    tabItems.add(items);
                }

                break;
        }

        // Closed once all counts for the branch have been read and before the adapter exists.
        AppDatabase.getInstance().closeDatabase();

        // Constructing the adapter copies the static tabItems, category and centerTextValue into
        // its final fields, so this must come after the switch.
        ContentPagerAdapter pagerAdapter = new ContentPagerAdapter(getSupportFragmentManager(), bundle);
        viewPager.setAdapter(pagerAdapter);
        // setupWithViewPager creates one tab per adapter page and takes each label from
        // getPageTitle.
        tabLayout.setupWithViewPager(viewPager);


        // The mode depends only on the tab count: 3 or more tabs give MODE_SCROLLABLE, while 0, 1
        // or 2 give MODE_FIXED.
        if (tabItems.size() > 2) {
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        } else {
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
        }


    }

    /**
     * Pages are backed by the tabItems list that was current when this adapter was created.
     * getCount, getPageTitle and getItem must all index into that same list so each tab's label
     * matches its content.
     */
    static class ContentPagerAdapter extends FragmentPagerAdapter {
        /**
         * One Bundle is shared by every page. getItem overwrites its "type" key on each call, so
         * it holds the subcategory of the most recently created page.
         */
        private Bundle arguments;
        /**
         * Field initialisers read the outer static fields when the constructor runs. Later
         * reassignments of those statics, such as initData creating a new list, do not reach this
         * adapter.
         */
        private final List<HashMap<String, String>> tabItems = ForeignEducationContainer.tabItems;
        private final String category = ForeignEducationContainer.category;
        private final String centerTextValue = ForeignEducationContainer.centerTextValue;

        public ContentPagerAdapter(FragmentManager fm, Bundle arguments) {
            super(fm);
            this.arguments = arguments;
        }

        @Override
        public android.support.v4.app.Fragment getItem(int position) {
            // The log line calls getPageTitle, so position must already be a valid index into
            // tabItems here.
            Log.v(TAG, "getItem => " + position + " " + getPageTitle(position));

            ContentListFragment contentListFragment = new ContentListFragment();
            arguments.putString("type", tabItems.get(position).get("subcategory"));
            contentListFragment.setArguments(arguments);
            Log.d(TAG, "getItem: bundle subcategory :"+arguments.getString("type"));
            return ContentListFragment.newInstance(category, tabItems.get(position).get("subcategory"), "", "FEContainer",centerTextValue);
        }

        @Override
        public int getCount() {
            return tabItems.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabItems.get(position).get("title");
        }
    }

    @Override
    public void onBackPressed() {
        // equals is called on source, so the "src" extra must be present whenever back is pressed.
        if (source.equals("gcm")) {
            Intent intent = new Intent(this, LeftAndRightActivity.class);
            intent.putExtra("position", 0);
            startActivity(intent);
        }

        this.finish();
        // Applies the slide-back animation pair in place of the default exit transition, right
        // after finish.
        overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);

    }
}
