/*
 * Shows one institute's profile screen: a header with the name, the combined titles and the logo,
 * plus a swipeable tab strip whose pages hold HTML text. initData reads the institute id and
 * source from the launching intent and the user id from the "user" preferences. It then either
 * tries the local database first or goes straight to the network, and a database miss also falls
 * through to the network. Both paths end in showProfile, which builds a list of tab maps that
 * TabPagerAdapter turns into TabText fragments. The request in flight is kept in a field so that
 * onBackPressed can cancel it.
 */
package com.nortazo.edudiscussion;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nortazo.api.ApiService;
import com.nortazo.api.CareerInstitute;
import com.nortazo.careerflite.R;
import com.nortazo.config.BaseUrl;
import com.nortazo.database.AppDatabase;
import com.nortazo.helper.AppHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class UniProfileActivity extends AppCompatActivity {
    private static final String TAG = UniProfileActivity.class.getSimpleName();

    private SharedPreferences prefs;
    /**
     * Taken from the inst_id extra. It serves both as the database lookup key and as the request
     * parameter.
     */
    private String instId;
    private String userId;
    /**
     * The empty initial value is overwritten by getStringExtra, which can return null. initData
     * compares against the literal first, so a null source does not throw.
     */
    private String source = "";

    /**
     * Reassigned on each fetchProfile. It is kept so onBackPressed can cancel the request.
     */
    private Call<CareerInstitute> call;

    /**
     * The last profile loaded from either source. The network callback overwrites it.
     */
    private CareerInstitute institute;
    /**
     * showProfile dismisses this dialog only when it is showing. fetchProfile uses its own local
     * dialog instead.
     */
    private MaterialDialog loadingDialog;

    private ImageLoader imageLoader;

    private ViewPager viewPager;
    private TabLayout tabLayout;

    private ImageView instImageView;
    private TextView instNameView, instDetailsView;


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.uni_profile);

        // Views must be bound before initData, because a database hit renders into them
        // synchronously during onCreate.
        bindViews();
        initData();
    }

    private void bindViews() {
        viewPager = findViewById(R.id.viewpager);
        tabLayout = findViewById(R.id.tablayout);

        instNameView = findViewById(R.id.tvInstName);
        instDetailsView = findViewById(R.id.tvInstDetails);
        instImageView = findViewById(R.id.inst_image);

    }

    private void initData() {
        instId = this.getIntent().getStringExtra("inst_id");
        source = this.getIntent().getStringExtra("src");

        prefs = getSharedPreferences("user", Context.MODE_PRIVATE);
        // Falls back to an empty string when no user is stored. The request then sends an empty
        // user id.
        userId = prefs.getString("user_id", "");

        imageLoader = ImageLoader.getInstance();
        loadingDialog = new MaterialDialog.Builder(this)
                .title(R.string.loading)
                .content(R.string.please_wait)
                .progress(true, 0)
                .build();

        // A null source (no "src" extra) loads the profile locally. "Scholarship" skips the local
        // cache and always goes to the network.
        if ("Scholarship".equals(source)){
            fetchProfile(instId);
        }else {
            loadProfile(instId);
        }



    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Cancelling makes Retrofit deliver onFailure, which only dismisses the dialog, instead of
        // onResponse rendering into a screen that is closing.
        if (call != null) {
            // isExecuted turns true once enqueue has been called, so only a request that has
            // started gets cancelled.
            if (call.isExecuted()) {
                call.cancel();
            }
        }

        this.finish();

        // Must follow finish so that the slide-back pair replaces the default exit animation.
        this.overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);
    }

    private void loadProfile(String instId) {
        Log.d(TAG, "getUniProfile: " + instId);

        // Opens the database around a single lookup and closes it after. The lookup runs on the
        // main thread during onCreate.
        AppDatabase.getInstance().openDatabase();
        institute = AppDatabase.getInstance().getCareerInstitute(instId);
        AppDatabase.getInstance().closeDatabase();

        // A null result means no stored row, so the screen falls back to the network.
        if (institute != null) {
            showProfile(institute);
        } else {
            fetchProfile(instId);
        }
    }

    private void showProfile(CareerInstitute institute) {
        Log.d(TAG, "showUniProfile: ");

        // A profile without inst_hash is ignored silently here. The network path shows a toast for
        // that case before reaching this method.
        if (institute != null) {
            if (institute.getInstHash() != null) {
                if (loadingDialog != null) {
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }

                instNameView.setText(institute.getInstName());

                // Example of the joined header line: title1 "A" and title2 "B" give "A, B". An
                // empty title1 with title2 "B" gives "B". Both empty leave the details line blank.
                String title = "";
                if (!institute.getTitle1().isEmpty()) {
                    title = institute.getTitle1();
                }

                if (!institute.getTitle2().isEmpty()) {
                    if (!title.isEmpty()) {
                        title += ", " + institute.getTitle2();
                    } else {
                        title = institute.getTitle2();
                    }
                }

                instDetailsView.setText(title);

                if (institute.getLogo() != null && !institute.getLogo().isEmpty()) {
                    imageLoader.displayImage(institute.getLogo(), instImageView);
                } else {
                    instImageView.setImageResource(R.drawable.ic_my_school);
                }

                // Each slot with a non-empty name becomes a map with tab_name and tab_text keys,
                // appended in slot order. For example, names in slots 1, 3 and 5 become pages 0, 1
                // and 2.
                List<HashMap<String, String>> tabs = new ArrayList<>();

                // getTabNName must not return null here, since isEmpty is called on it directly.
                // The text may be null, but TabText passes it on to HTML parsing.
                if (!institute.getTab1Name().isEmpty()) {
                    HashMap<String, String> tab1 = new HashMap<>();
                    tab1.put("tab_name", institute.getTab1Name());
                    tab1.put("tab_text", institute.getTab1Text());
                    tabs.add(tab1);
                }

                if (!institute.getTab2Name().isEmpty()) {
                    HashMap<String, String> tab2 = new HashMap<>();
                    tab2.put("tab_name", institute.getTab2Name());
                    tab2.put("tab_text", institute.getTab2Text());
                    tabs.add(tab2);
                }

                if (!institute.getTab3Name().isEmpty()) {
                    HashMap<String, String> tab3 = new HashMap<>();
                    tab3.put("tab_name", institute.getTab3Name());
                    tab3.put("tab_text", institute.getTab3Text());
                    tabs.add(tab3);
                }

                if (!institute.getTab4Name().isEmpty()) {
                    HashMap<String, String> tab4 = new HashMap<>();
                    tab4.put("tab_name", institute.getTab4Name());
                    tab4.put("tab_text", institute.getTab4Text());
                    tabs.add(tab4);
                }

                if (!institute.getTab5Name().isEmpty()) {
                    HashMap<String, String> tab5 = new HashMap<>();
                    tab5.put("tab_name", institute.getTab5Name());
                    tab5.put("tab_text", institute.getTab5Text());
                    tabs.add(tab5);
                }

                // With no named tabs the pager gets no adapter and the tab strip stays empty, so
                // only the header shows.
                if (tabs.size() > 0) {
                    TabPagerAdapter tabsAdapter = new TabPagerAdapter(getSupportFragmentManager(), tabs);
                    viewPager.setAdapter(tabsAdapter);

                    // setupWithViewPager reads the page titles from the adapter, so the adapter
                    // has to be set first.
                    tabLayout.setupWithViewPager(viewPager);
                    tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
                } else {
                    Log.d(TAG, " No Tabs found for this institute");
                }
            }
        }
    }

    private void fetchProfile(String instId) {
        Log.d(TAG, "getUniProfile: " + instId);

        // This dialog is local and captured by the callback. It is shown at once and is separate
        // from loadingDialog.
        final MaterialDialog dialog = new MaterialDialog.Builder(this)
                .title(R.string.loading)
                .content(R.string.please_wait)
                .progress(true, 0)
                .show();

        // Builds a new Retrofit and service on each fetch, against the career query base URL with
        // Gson conversion. The body is decoded into CareerInstitute through its @SerializedName
        // keys.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BaseUrl.BASEURL_CAREER_QUERY.getUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        ApiService service = retrofit.create(ApiService.class);
        // Sends the stored user id, a fixed numeric argument and the institute id. The call is
        // stored in the field so back navigation can cancel it.
        call = service.getCareerInstDetails(userId, 1030L, instId);
        // enqueue runs the request off the main thread, and on Android Retrofit delivers the
        // callbacks on the main thread, so they can touch views directly.
        call.enqueue(new Callback<CareerInstitute>() {
            @Override
            public void onResponse(Call<CareerInstitute> call, Response<CareerInstitute> response) {
                Log.d(TAG, "onResponse: ");

                // HTTP error codes are only logged. No toast appears and the screen stays empty.
                if (response.isSuccessful()) {
                    Log.d(TAG, "onResponse: successful");

                    if (response.body() != null) {
                        institute = response.body();

                        // A body whose inst_hash is null counts as no institute and triggers the
                        // same toast as an empty body.
                        if (institute != null) {
                            if (institute.getInstHash() != null) {
                                showProfile(institute);

                            } else {
                                Toast.makeText(UniProfileActivity.this, "No institute available", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        Log.d(TAG, "onResponse: No institutes available");
                        Toast.makeText(UniProfileActivity.this, "No institute available", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Log.w(TAG, "onResponse: unsuccessful " + response.code() + "  " + response.message());
                }

                // Runs after every branch of onResponse, so the dialog closes after any rendering
                // or toast.
                if (dialog != null) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            }

            @Override
            public void onFailure(Call<CareerInstitute> call, Throwable t) {
                Log.e(TAG, "onFailure: " + t.getMessage());
                t.printStackTrace();

                // Network failure and cancellation both end here. Only the dialog is cleared, and
                // nothing is shown to the user.
                if (dialog != null) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            }
        });
    }

    /**
     * Static, so it holds no reference to the activity. Its page count, titles and contents all
     * come from the tab list passed in.
     */
    static class TabPagerAdapter extends FragmentPagerAdapter {
        List<HashMap<String, String>> tabs;

        public TabPagerAdapter(FragmentManager fm, List<HashMap<String, String>> tabs) {
            super(fm);
            this.tabs = tabs;
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls getItem only when the fragment manager has no fragment
            // for that position yet. It then reuses the fragment it created, so this runs at most
            // once per page while that fragment lives.
            Log.v(TAG, "getItem => " + position + " " + getPageTitle(position));
            Bundle bundle = new Bundle();
            // Only the body text goes into the fragment's arguments. The title stays with the
            // adapter and is served through getPageTitle.
            bundle.putString("tab_text", tabs.get(position).get("tab_text"));

            Fragment fragment = new TabText();
            fragment.setArguments(bundle);

            return fragment;
        }

        @Override
        public int getCount() {
            return tabs.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabs.get(position).get("tab_name");
        }
    }

    /**
     * Public and static with the implicit no-arg constructor, so the framework can recreate it.
     * For the same reason its text arrives through arguments rather than a constructor.
     */
    public static class TabText extends Fragment {
        private TextView textView;
        private View rootView;
        Bundle bundle;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {

            rootView = inflater.inflate(R.layout.item_text, container, false);
            textView = rootView.findViewById(R.id.tvItem);

            bundle = getArguments();
            // Arguments survive recreation, so reading them here restores the text after a
            // configuration change.
            if (bundle != null) {
                String text = bundle.getString("tab_text");
                // The tab body is parsed as HTML and then passed through
                // AppHelper.trimTrailingNewlines before display.
                textView.setText(AppHelper.trimTrailingNewlines(Html.fromHtml(text)));
            }

            return rootView;
        }
    }
}
