/*
 * Builds the home screen as a vertical list of feature tiles read from the local database, and
 * runs a set of startup checks once each time the view is created. onCreateView binds the views
 * and then calls checkForceAppUpdate, which loads the "user" preferences and either redirects to
 * the update screen or fills the tile list. It then registers push tags and ids with OneSignal and
 * checks expiry, which may fetch the server configuration through Retrofit. SaveConfigTask writes
 * that configuration into the database and preferences, where later launches read it back:
 * force_update, app_version, the expiry texts and the next fetch time. Tile clicks route to
 * feature activities by home element id.
 */
package com.nortazo;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nortazo.helper.AppHelper;
import com.nortazo.helper.DataSync;
import com.nortazo.careerflite.R;
import com.nortazo.database.AppDatabase;
import com.nortazo.api.ApiService;
import com.nortazo.api.CheckVersion;
import com.nortazo.api.Exam;
import com.nortazo.api.HomeElement;
import com.nortazo.config.BaseUrl;
import com.nortazo.edudiscussion.PostListActivity;
import com.onesignal.OneSignal;

import okhttp3.OkHttpClient;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class HomeFragment extends Fragment {

    /**
     * Besides logging, TAG is passed as the "src" or "activity" extra to several launched
     * activities so they can tell this screen was the caller.
     */
    private static final String TAG = HomeFragment.class.getSimpleName();
    private RecyclerView recyclerView;
    /**
     * Filled and filtered by initData, then read directly by HomeAdapter on every bind and click.
     * It stays null when checkForceAppUpdate takes the force-update branch, because that branch
     * skips initData.
     */
    private List<HomeElement> homeItems;
    /**
     * Both are loaded from preferences in checkForceAppUpdate and sent with the configuration
     * request. gcmId is also replaced by the OneSignal ids callback when a new registration id
     * arrives.
     */
    private String userId, gcmId="";
    /**
     * Assigned in checkForceAppUpdate; every other method here that reads or writes preferences
     * depends on that call having run first.
     */
    private SharedPreferences prefs;
    private ImageView logoView;
    private TextView notificationText, titleText;
    /**
     * These three flags are set from database status rows in initData and applied to the header
     * buttons in onResume; they stay false, hiding all three buttons, when initData has not run.
     */
    private boolean showTopIcon;
    private boolean showSearchIcon;
    private boolean showMenuIcon;
    /**
     * Number of posts in one community, loaded in initData and shown as the badge on the
     * Scholarship tile.
     */
    private long scholarshipCount = 0;
    DisplayMetrics displayMetrics;
    /**
     * Shared format for every stored date string (next reading sync, next config fetch, demo
     * expiry). It has one-second resolution, and the fixed English locale keeps formatting and
     * parsing consistent whatever the device locale is.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        Log.d(TAG, "onCreateView: ");
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        // The order matters: initViews must run before the listeners are set and before initData
        // touches the views, and checkForceAppUpdate must run before setupOneSignal and
        // checkAppExpiry because it is the step that assigns prefs, userId and gcmId, which both
        // of those read. In the force-update branch the hosting activity is finished, but the
        // remaining calls below still run.
        initViews(view);
        setClickListeners();
        checkForceAppUpdate();
        setupOneSignal();
        checkAppExpiry();

        displayMetrics = getResources().getDisplayMetrics();

        return view;
    }

    /**
     * Looks up the views the rest of the fragment uses; initData, the click listener and
     * updateNotificationVisibility all assume these fields are set.
     */
    private void initViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        logoView = (ImageView) view.findViewById(R.id.logo);
        notificationText = (TextView) view.findViewById(R.id.notificationText);
        titleText = (TextView) view.findViewById(R.id.tvHomeTitle);
    }

    private void setClickListeners() {
        logoView.setOnClickListener(onClickListener);
        notificationText.setOnClickListener(onClickListener);
    }

    private void checkAppExpiry() {
        Log.d(TAG, "checkAppExpiry: ");
        //show app expiry alert
        String expDate = prefs.getString("app_expiry_date", "");
        Log.d(TAG, "checkAppExpiry: exp date : "+ expDate);
        // When the stored expiry has passed, the configuration is still fetched, so that a newer
        // expiry date and texts from the server can be saved by SaveConfigTask for the next
        // launch, and then the blocking dialog is shown. Otherwise the daily config check, the
        // reading sync check and the demo check run in turn.
        if(AppHelper.isAppExpired(expDate))
        {
            fetchAppConfiguration(getActivity());
            showExpiryDialog();
        }
        else
        {
            checkAppConfiguration();
            checkAppReading();
            checkDemoAppExpiry();
        }
    }

    //app expires for demo app
    private void checkDemoAppExpiry() {
        List<Long> demoAppIDs = Arrays.asList(4L, 25L, 32L, 33L);  //add id for more demo apps in the list if required
        long appId = 1030L;
        // Only app ids in this list get the fixed expiry moment below; the id compared here is the
        // fixed value 1030.
        if(demoAppIDs.contains(appId)) {
            Log.d(TAG, "checkAppExpiry: for demo app " + "2017-08-20 12:40:55");
            try {
                Date expDate = dateFormat.parse("2017-08-20 12:40:55");
                // before(new Date()) is true once the fixed moment has passed, and then the same
                // exit-only dialog as the stored-expiry path is shown; a ParseException is only
                // printed.
                if(expDate.before(new Date()))
                {
                    Log.d(TAG, "checkAppExpiry: demo app expired");
                    showExpiryDialog();
                }
                else {
                    Log.d(TAG, "checkAppExpiry: demo app not expired");
                }

            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    public void showExpiryDialog() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Touches outside do not close the dialog, but the back key still cancels it, and that
        // cancel is routed to exitApp below, so every way of leaving the dialog ends the app.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.message);

        TextView title = (TextView) dialog.findViewById(R.id.txtTitle);
        TextView message = (TextView) dialog.findViewById(R.id.tvMessage);

        Button btnOK = (Button) dialog.findViewById(R.id.btnOk);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Dismiss first, then leave, so the dialog window is not left attached to the
                // finishing activity.
                exitApp();
            }
        });
        //call when dialog is canceled by user
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog1) {
                dialog.dismiss();
                exitApp();
            }
        });
        // Title and description come from preferences written by SaveConfigTask; before the first
        // successful configuration fetch both read as empty strings.
        String appExpTitle = prefs.getString("app_expiry_title", "");
        String appExpDesc = prefs.getString("app_expiry_description", "");

        title.setText(appExpTitle);
        message.setText(appExpDesc);
        dialog.show();
    }

    private void exitApp()
    {
        Log.d(TAG, "exitApp: ");
        // Starting the launcher's home intent puts the user on the home screen, and finishing the
        // hosting activity removes this screen; getActivity() must be non-null, so this only works
        // while the fragment is attached.
        Intent inent = new Intent(Intent.ACTION_MAIN);
        inent.addCategory(Intent.CATEGORY_HOME);
        inent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(inent);
        getActivity().finish();
    }

    private void setupOneSignal() {
        //get OS tags
        OneSignal.getTags(new OneSignal.GetTagsHandler() {
            @Override
            public void tagsAvailable(JSONObject tags) {
                Log.d(TAG, "tagsAvailable: ");
                try {
                    if (tags != null) {
                        // The checks run in order: no app_version tag, then a stored version below
                        // 50 (the value updateOneSignalTags writes), then no email tag. For
                        // example {"app_version":49} resends, while {"app_version":50,"email":""}
                        // reaches the random branch, because isNull is false for an empty string.
                        if (tags.isNull("app_version")) {
                            //app version is not available
                            Log.d(TAG, "tagsAvailable: app version is null");
                            updateOneSignalTags();
                        } else if (tags.getInt("app_version") < 50) {
                            //app updated
                            //stored app version is less than actual app version update tags
                            Log.d(TAG, "tagsAvailable: stored app version is less than actual app version");
                            updateOneSignalTags();
                        } else if (tags.isNull("email")) {
                            //email is not available
                            Log.d(TAG, "tagsAvailable: stored email is null");
                            updateOneSignalTags();
                        } else {
                            //no need to update tags
                            Log.d(TAG, "tagsAvailable: No need to update tags :");

                            //Randomly updating tags to check alive users
                            Random random = new Random();
                            // nextInt(5) returns 0 to 4, so num equals 1 on about one launch in
                            // five, resending the tags even when nothing has changed.
                            int num = random.nextInt(5);
                            if(num == 1)
                            {
                                Log.d(TAG, "randomly update os tags");
                                updateOneSignalTags();
                            }
                        }
                    } else {
                        //tag object is null
                        Log.w(TAG, "tagsAvailable: tag object is null");
                        updateOneSignalTags();
                    }
                } catch (JSONException e) {
                    Log.w(TAG, "tagsAvailable: Exception : "+e.getMessage());
                    e.printStackTrace();
                    updateOneSignalTags();
                }
            }
        });

        // The registration id is saved only when it is non-null, differs from the gcmId loaded in
        // checkForceAppUpdate and is not empty. For example, a stored "" and a new "abc" writes
        // "abc", and a later "abc" writes nothing. fetchAppConfiguration sends the in-memory
        // gcmId, so a request made before this callback arrives carries the previously stored id.
        OneSignal.idsAvailable(new OneSignal.IdsAvailableHandler() {
            @Override
            public void idsAvailable(String userId, String registrationId) {
                //if registration id is not null and differs from the stored one
                if (registrationId != null && !registrationId.equals(gcmId)) {
                    //store the new registration id
                    gcmId = registrationId;
                    //check if registration id is not empty
                    if (!gcmId.isEmpty()) {
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("gcm_id", gcmId);
                        //save changes to sharedpreference using apply()
                        editor.apply();
                    }
                }
            }
        });
    }

    //this will update one signal tags
    private void updateOneSignalTags()
    {
        Log.d(TAG, "updateOneSignalTags: ");

        try {
            // Missing preferences are sent as empty strings. Writing app_version 50 here matches
            // the threshold checked in tagsAvailable, so after a successful send the version
            // branch stops firing on later launches.
            JSONObject tags = new JSONObject();
            tags.put("app_id", 1030L);
            tags.put("app_version", 50);
            tags.put("user_id", userId);
            tags.put("email", prefs.getString("user_email",""));
            tags.put("city", prefs.getString("city_name", ""));
            tags.put("country", prefs.getString("user_country_name", ""));
            tags.put("state", prefs.getString("user_state_name", ""));
            tags.put("qualification", prefs.getString("user_qual", ""));
            tags.put("role", prefs.getString("role", ""));
            tags.put("user_contact_no", prefs.getString("user_contact_no",""));

            OneSignal.sendTags(tags);
        } catch (JSONException e) {
            Log.w(TAG, "onResponse: JSONException " + e.getMessage());
            e.printStackTrace();
        }catch (Exception e)
        {
            Log.w(TAG, "onResponse: Exception "+e.getMessage());
            e.printStackTrace();
        }
    }

    //opens institute profile or launches playstore for application update
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d(TAG, "onClick: ");
            Intent playstore;
            switch (v.getId())
            {
                case R.id.logo:
                    Intent instProfileIntent = new Intent(getActivity(), InstituteProfileActivity.class);
                    startActivity(instProfileIntent);
                    getActivity().overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
                    break;
                case R.id.notificationText:
                    // The banner is hidden before the store intent is launched, so it stays gone
                    // when the user comes back even if no app can open the market URI, a case in
                    // which the ActivityNotFoundException is swallowed.
                    notificationText.setVisibility(View.GONE);
                    playstore = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + getContext().getPackageName()));
                    try {
                        startActivity(playstore);
                    } catch (ActivityNotFoundException e) {
                        // No store app is available to open the listing.
                    }
                    break;
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume: ");
        // The header views are static fields of LeftAndRightActivity shared by all screens, so on
        // every resume this screen clears the center title and image that a tile click (for
        // example Career Options) may have set.
        LeftAndRightActivity.centerText.setText("");
        LeftAndRightActivity.headerCenterImage.setVisibility(View.GONE);

        // The pay button uses INVISIBLE, which keeps its space in the header, while the other two
        // use GONE; each visibility follows the flags loaded in initData.
        if(showMenuIcon)
            LeftAndRightActivity.payButton.setVisibility(View.VISIBLE);
        else LeftAndRightActivity.payButton.setVisibility(View.INVISIBLE);
        if(showSearchIcon)
            LeftAndRightActivity.admissionButton.setVisibility(View.VISIBLE);
        else LeftAndRightActivity.admissionButton.setVisibility(View.GONE);
        if(showTopIcon)
            LeftAndRightActivity.syncButton.setVisibility(View.VISIBLE);
        else LeftAndRightActivity.syncButton.setVisibility(View.GONE);
    }

    private void checkForceAppUpdate()
    {
        Log.d(TAG, "checkForceAppUpdate: ");
        // This is the only place prefs, userId and gcmId are first loaded; the expiry, OneSignal
        // and adapter code all depend on it.
        prefs = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
        userId = prefs.getString("user_id", "");
        gcmId = prefs.getString("gcm_id","");

        Log.d(TAG, "checkForceAppUpdate: Stored app version : " + prefs.getInt("app_version", 0));
        int storedVersionCode = prefs.getInt("app_version", 0);

        // A stored version below 50 means no configuration has been saved by this build yet, since
        // SaveConfigTask writes 50; a fresh install reads 0, so the list is shown straight away
        // and force_update is not consulted.
        if( storedVersionCode < 50)
        {
            Log.d(TAG, "checkForceAppUpdate: version less than actual version go to home");
            //stored config is not synced yet or app is updated
            initData();
        }
        else if(prefs.getBoolean("force_update", false))
        {
            //need to go to update Activity
            Log.d(TAG, "checkForceAppUpdate:  force update case   ");
            // The update screen gets an empty description, and the hosting activity is finished so
            // that back does not return here.
            Intent update = new Intent(getActivity(), Update.class);
            update.putExtra("description","");
            startActivity(update);
            getActivity().finish();
            getActivity().overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
        }
        else
        {
            //need to go to Home Fragment
            Log.d(TAG, "checkForceAppUpdate: version greater or equal to current go to home");
            // Only this branch refreshes the update banner from the app_update flag; in the branch
            // above it keeps its layout default.
            updateNotificationVisibility();
            initData();
        }
    }

    private void initData() {
        Log.d(TAG, "initData: ");

        showLogoHideTitle();

        // All reads share a single open and close of the database, so the flags, the count and the
        // element list are taken in one session.
        AppDatabase.getInstance().openDatabase();
        // Ids 234 to 236 are status rows that drive the header buttons, not tiles.
        showMenuIcon = AppDatabase.getInstance().getHomeElementStatus("234");
        showSearchIcon = AppDatabase.getInstance().getHomeElementStatus("235");
        showTopIcon = AppDatabase.getInstance().getHomeElementStatus("236");
        scholarshipCount = AppDatabase.getInstance().getPostCountByCommunity("445");
        homeItems = AppDatabase.getInstance().getHomeElements();
        AppDatabase.getInstance().closeDatabase();


        //Remove home items not supported in this fragment
        List<Integer> homePayElementIds = Arrays.asList(225, 226, 227, 228, 229, 230, 231, 233, 237,
                240, 275, 297, 302, 313, 331, 356, 357, 370, 373);
        // The filter keeps only elements whose id is in the list above: for example ids [225, 234,
        // 999] leave just [225]. Matches are collected first and removed afterwards, because
        // removing inside the for-each loop would throw ConcurrentModificationException.
        List<HomeElement> removedHomeElements = new ArrayList<>();
        for(HomeElement element : homeItems)
        {
            if(!homePayElementIds.contains(element.getHomeElementId()))
            {
                removedHomeElements.add(element);
            }
        }
        homeItems.removeAll(removedHomeElements);

        // With no tiles left the adapter is never set, so the list simply stays empty.
        if (homeItems.size() > 0) {
            // Both scroll directions return false, so the RecyclerView itself never scrolls and
            // its rows are laid out at full height.
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false) {

                @Override
                public boolean canScrollVertically() {
                    //return false to disable vertical scrolling
                    return false;
                }

                @Override
                public boolean canScrollHorizontally() {
                    //return false to disable horizontal scrolling
                    return false;
                }
            };
            recyclerView.setLayoutManager(layoutManager);
            // The adapter reads the homeItems field directly rather than a copy; it is wrapped in
            // a scale-in adapter and a flip item animator from the recyclerview-animators library.
            HomeAdapter homeAdapter = new HomeAdapter();

            //setup material design recycler view for home
            recyclerView.setItemAnimator(new jp.wasabeef.recyclerview.animators.FlipInTopXAnimator());
            recyclerView.setAdapter(new jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter(homeAdapter));
        }
    }

    //Show logo and hide title in header
    private void showLogoHideTitle()
    {
        logoView.setVisibility(View.VISIBLE);
        titleText.setVisibility(View.GONE);
    }

    private void updateNotificationVisibility() {

        // app_update is the server's flag saved by SaveConfigTask; a missing key counts as no
        // update.
        if (prefs.getBoolean("app_update", false)) {
            //update is available
            notificationText.setVisibility(View.VISIBLE);
        } else {
            notificationText.setVisibility(View.GONE);
        }
    }

    /**
     * Adapter over the filtered homeItems list: each row shows title1, an optional title2 and an
     * optional count badge, takes a background chosen by element id, and routes its click by the
     * same id.
     */
    public class HomeAdapter extends RecyclerView.Adapter<HomeAdapter.HomeViewHolder> {

        @Override
        public HomeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because the RecyclerView attaches the row itself; the parent
            // is passed only so the layout parameters are resolved.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_item, parent, false);
            return new HomeViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final HomeViewHolder holder, final int position) {
            holder.titleView.setText(homeItems.get(position).getTitle1());
            // The subtitle shows only when title2 is non-null, not the literal text "null", and
            // not empty; for example "null" or "" hides the row's second line.
            if(homeItems.get(position).getTitle2() != null && !homeItems.get(position).getTitle2().equals("null")&& homeItems.get(position).getTitle2().length() > 0) {
                holder.subtitleView.setVisibility(View.VISIBLE);
                holder.subtitleView.setText(homeItems.get(position).getTitle2());
            }
            else holder.subtitleView.setVisibility(View.GONE);
            // Holders are reused across rows, so the badge is reset here; otherwise a holder that
            // last showed the Edu Discussion count would carry it onto another tile.
            holder.countView.setVisibility(View.GONE); //Set Count View Invisible by default
            switch (homeItems.get(position).getHomeElementId()) {
                case 225:
                    holder.container.setBackgroundResource(R.drawable.home_exam_button);
                    break;

                case 226:
                    holder.container.setBackgroundResource(R.drawable.home_quiz_button);
                    break;
                case 227: //Career Options
                    holder.container.setBackgroundResource(R.drawable.home_career_option_button);
                    break;
                case 228: //Latest Results
                    holder.container.setBackgroundResource(R.drawable.home_latest_result_button);
                    break;
                case 229: //Knowledge Zone
                    holder.container.setBackgroundResource(R.drawable.home_kz_btn);
                    break;
                case 230: //Edu Discussion
                    holder.container.setBackgroundResource(R.drawable.home_edu_descussion_btn);
                    // The new-post count is read from the database on every bind of this tile; 150
                    // shows "99+", 42 shows "42", and 0 hides the badge.
                    AppDatabase.getInstance().openDatabase();
                    long count = AppDatabase.getInstance().getNewPostCount();
                    AppDatabase.getInstance().closeDatabase();
                    if(count > 0) {
                        if (count > 99) {
                            holder.countView.setText("99+");
                        } else {
                            holder.countView.setText(String.valueOf(count));
                        }
                        holder.countView.setVisibility(View.VISIBLE);
                    }else {
                        holder.countView.setVisibility(View.GONE);
                    }
                    break;
                case 231: //Foreign Education
                    holder.container.setBackgroundResource(R.drawable.home_fe_button);
                    break;
                case 233: //Ask a Career Query
                    holder.container.setBackgroundResource(R.drawable.home_ask_career_query_button);
                    break;
                case 237: //Institute Profile
                    holder.container.setBackgroundResource(R.drawable.home_aboutus_btn);
                    break;
                case 240: //Scholarship
                    holder.container.setBackgroundResource(R.drawable.home_scholarship_btn);
                    // The list holds app ids whose scholarship badge is hidden; the fixed id 1030
                    // is checked against it, and with these values the badge depends only on
                    // scholarshipCount, so 3 shows "3" and 0 hides it.
                    List<Long> hideScholarshipCount = Arrays.asList(2009l, 2016l);
                    if((hideScholarshipCount.contains(1030L)) || scholarshipCount <= 0)
                    {
                        holder.countView.setVisibility(View.GONE);
                    }
                    else {
                        holder.countView.setText(scholarshipCount+"");
                        holder.countView.setVisibility(View.VISIBLE);
                    }
                    break;
                case 275: //School Test Code
                    holder.container.setBackgroundResource(R.drawable.home_ebook_btn);
                    break;
                case 297: //Study Packages
                    holder.container.setBackgroundResource(R.drawable.home_ebook_btn);
                    break;
                case 302: //Student Feedback
                    holder.container.setBackgroundResource(R.drawable.home_fe_button);
                    break;
                case 313: //Universities
                    holder.container.setBackgroundResource(R.drawable.home_ebook_btn);
                    break;
                case 331: //GK Mania
                    holder.container.setBackgroundResource(R.drawable.home_ebook_btn);
                    break;
                case 356: //Solved Papers
                    holder.container.setBackgroundResource(R.drawable.home_solved_papers_button);
                    break;
                case 357: //student admission app management
                    holder.container.setBackgroundResource(R.drawable.home_batch_mgmt_button);
                    break;
                case 370: //Institute Notification
                    holder.container.setBackgroundResource(R.drawable.home_inst_noti_button);
                    break;
                case 373: //Study Zone
                    holder.container.setBackgroundResource(R.drawable.home_sz_button);
                    break;
                default:
                    holder.container.setVisibility(View.GONE);
                    break;
            }

            // A fresh listener replaces the old one on every bind and captures the position bound
            // here, so the click acts on the element shown at that moment.
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // A missing status reads as "0" and lets the click through; only "2" or "3"
                    // block every tile with the suspend toast.
                    String accountStatus = prefs.getString("account_status", "0");
                    //2=  account suspended, 3= documents verified pending step 3
                    if (accountStatus.equals("2") || accountStatus.equals("3")) {
                        Toast.makeText(getActivity(), R.string.suspend_msg, Toast.LENGTH_SHORT).show();
                    } else {
                        // All three header buttons are hidden before navigating; onResume restores
                        // them from the flags when the user returns.
                        LeftAndRightActivity.syncButton.setVisibility(View.GONE);
                        LeftAndRightActivity.admissionButton.setVisibility(View.GONE);
                        LeftAndRightActivity.payButton.setVisibility(View.GONE);
                        switch (homeItems.get(position).getHomeElementId()) {
                            case 225: //Exams
                                LeftAndRightActivity.payButton.setVisibility(View.GONE);
                                Intent exams = new Intent(getActivity(), ExamActivity.class);
                                startActivity(exams);
                                getActivity().overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
                                break;
                            case 226: //Quiz
                                LeftAndRightActivity.payButton.setVisibility(View.GONE);
                                Intent quiz = new Intent(getActivity(), Quiz.class);
                                startActivity(quiz);
                                getActivity().overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
                                break;
                            case 227: //Career Info
                                LeftAndRightActivity.payButton.setVisibility(View.GONE);
                                LeftAndRightActivity.headerCenterImage.setImageResource(R.drawable.career_options_icon);
                                LeftAndRightActivity.headerCenterImage.setVisibility(View.VISIBLE);
                                // The reading count and the subcategory titles are read in one
                                // database session; the category filter is passed as a quoted,
                                // comma-separated string.
                                AppDatabase.getInstance().openDatabase();
                                long appReadingCount = AppDatabase.getInstance().getAppReadingCount();
                                List<String> titles = AppDatabase.getInstance().getSubCategories("'career_options','career_options_hin'");
                                AppDatabase.getInstance().closeDatabase();
                                Log.d(TAG, "onClick: subcategory size :" + titles.size());
                                for (String title : titles) {
                                    Log.d(TAG, "onClick: subcategory : " + title);
                                }
                                // With readings present, more than one subcategory opens the
                                // category list, and one or zero opens the container with the
                                // fixed career_options category; with no readings
                                // TargetSyncActivity opens instead.
                                if (appReadingCount > 0) {
                                    if (titles.size() > 1){
                                        Intent studyMaterialList = new Intent(getActivity(), CareerOptionCategoryListActivity.class);
                                        startActivity(studyMaterialList);
                                        getActivity().overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
                                    }else {
                                        Intent studyMaterial = new Intent(getActivity(), CareerOptionContainer.class);
                                        studyMaterial.putExtra("category", "career_options");
                                        studyMaterial.putExtra("subcategory", "");
                                        studyMaterial.putExtra("title","Career Options");
                                        studyMaterial.putExtra("src", TAG);
                                        startActivity(studyMaterial);
                                        getActivity().overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
                                    }
                                } else {
                                    Intent targetSync = new Intent(getActivity(), TargetSyncActivity.class);
                                    startActivity(targetSync);
                                    getActivity().overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
                                }
                                break;
                            case 228:
                                Toast.makeText(getActivity(), "This feature is disabled for you", Toast.LENGTH_SHORT).show();
                                break;
                            case 229:
                                LeftAndRightActivity.payButton.setVisibility(View.GONE);
                                Intent specialActivity = new Intent(getActivity(), KnowledgeActivity.class);
                                startActivity(specialActivity);
                                getActivity().overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
                                break;
                            case 230: //Edu Discussion
                                LeftAndRightActivity.payButton.setVisibility(View.GONE);
                                //clear notification count
                                holder.countView.setText("");
                                holder.countView.setVisibility(View.GONE);
                                AppDatabase.getInstance().openDatabase();
                                AppDatabase.getInstance().updatePostReadColumn();
                                AppDatabase.getInstance().closeDatabase();

                                Intent postList = new Intent(getActivity(), PostListActivity.class);
                                startActivity(postList);
                                getActivity().overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
                                break;
                            case 231: //Foreign Education
                                LeftAndRightActivity.payButton.setVisibility(View.GONE);
                                Intent foreignEdu = new Intent(getActivity(), ForeignEducationActivity.class);
                                startActivity(foreignEdu);
                                getActivity().overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
                                break;
                            case 233: //Ask a Career Query
                                AppDatabase.getInstance().openDatabase();
                                long commentCount = AppDatabase.getInstance().getCareerCommentsCount();
                                AppDatabase.getInstance().closeDatabase();
                                // With no stored comments the ask screen opens; otherwise the tags
                                // decide the target.
                                if (commentCount > 0) {
                                    //get all career query tags
                                    Intent response;
                                    AppDatabase.getInstance().openDatabase();
                                    List<String> tags = AppDatabase.getInstance().getCareerQueryTags();
                                    AppDatabase.getInstance().closeDatabase();
                                    //if single tag then call career query response activity
                                    if (tags.size() == 1) {
                                        response = new Intent(getActivity(), CareerQueryResponse.class);
                                        response.putExtra("tag", tags.get(0));
                                    } else {
                                        //multiple tags
                                        response = new Intent(getActivity(), CareerQueryInstListActivity.class);
                                    }
                                    response.putExtra("src", TAG);
                                    startActivity(response);
                                    getActivity().overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);

                                } else {
                                    //no queries yet, open ask a question activity
                                    Intent ask = new Intent(getActivity(), AskCareerQuestion.class);
                                    startActivity(ask);
                                    getActivity().overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
                                }
                                break;
                            case 237: //About us
                                Intent aboutus = new Intent(getActivity(), InstituteProfileActivity.class);
                                aboutus.putExtra("src", TAG);
                                startActivity(aboutus);
                                getActivity().overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
                                break;
                            case 240: //Scholarship
                                AppDatabase.getInstance().openDatabase();
                                long testCount = AppDatabase.getInstance().getTestCount();
                                AppDatabase.getInstance().closeDatabase();
                                // The scholarship screen opens only when tests are stored locally;
                                // a count of 0 sends the user to TargetSyncActivity.
                                if(testCount > 0)
                                {
                                    Intent scholarshipIntent = new Intent(getActivity(), ScholarshipContainer.class);
                                    startActivity(scholarshipIntent);
                                    getActivity().overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
                                }
                                else
                                {
                                    Intent targetSynchIntent = new Intent(getActivity(), TargetSyncActivity.class);
                                    startActivity(targetSynchIntent);
                                    getActivity().overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
                                }

                                break;
                            case 275: //School Test Code
                                Intent schoolCodeIntent = new Intent(getActivity(), SchoolTestCodeActivity.class);
                                startActivity(schoolCodeIntent);
                                getActivity().overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
                                break;
                            case 297: //Study Packages
                                Intent studyPkgIntent = new Intent(getActivity(), StudyPackageListActivity.class);
                                startActivity(studyPkgIntent);
                                getActivity().overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
                                break;
                            case 302: //Student Feedback
                                Intent studentFeedbackIntent = new Intent(getActivity(), StudentFeedback.class);
                                startActivity(studentFeedbackIntent);
                                getActivity().overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
                                break;
                            case 313: //Universities
                                Intent universityIntent = new Intent(getActivity(), UniversityActivity.class);
                                startActivity(universityIntent);
                                getActivity().overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
                                break;
                            case 331: //GK Mania
                                Intent gkmania = new Intent(getActivity(), ContentListActivity.class);
                                gkmania.putExtra("category", "GK_MANIA");
                                gkmania.putExtra("type", "pdf");
                                gkmania.putExtra("activity", TAG);
                                startActivity(gkmania);
                                getActivity().overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
                                break;
                            case 356: //Solved Papers
                                // Solved Papers, batch details and Study Zone each check the
                                // network first and show a non-cancelable alert instead when it is
                                // down.
                                if (AppHelper.isNetworkAvailable(getActivity())) {
                                    Intent readingContentIntent = new Intent(getActivity(), SolvedPapersListActivity.class);
                                    readingContentIntent.putExtra("category", "SOLVED_PAPERS");
                                    readingContentIntent.putExtra("type", "pdf");
                                    readingContentIntent.putExtra("activity", TAG);
                                    startActivity(readingContentIntent);
                                    getActivity().overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
                                } else {
                                    AppHelper.showAlertDialog(getActivity(), "Network", "No Network Connection", false);
                                }
                                break;
                            case 357: //student admission app management
                                if (AppHelper.isNetworkAvailable(getActivity())) {
                                    Intent showBatchIntent = new Intent(getActivity(), ShowBatchDetails.class);
                                    showBatchIntent.putExtra("activity", TAG);
                                    startActivity(showBatchIntent);
                                    getActivity().overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
                                } else {
                                    AppHelper.showAlertDialog(getActivity(), "Network", "No Network Connection", false);
                                }
                                break;
                            case 370: //Institute Notification
                                Intent instNotiIntent = new Intent(getActivity(), InstituteNotification.class);
                                startActivity(instNotiIntent);
                                getActivity().overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
                                break;
                            case 373: //Study Zone
                                if (AppHelper.isNetworkAvailable(getActivity())) {
                                    Intent studyZoneContaner = new Intent(getActivity(), StudyZoneContainer.class);
                                    studyZoneContaner.putExtra("activity", TAG);
                                    startActivity(studyZoneContaner);
                                    getActivity().overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
                                } else {
                                    AppHelper.showAlertDialog(getActivity(), "Network", "No Network Connection", false);
                                }
                                break;
                        }
                    }
                }
            });

        }

        @Override
        public int getItemCount() {
            // The adapter is only created in initData after homeItems is loaded and filtered, so
            // the list is non-null here.
            return homeItems.size();
        }

        /**
         * Holds the four row views, looked up once per inflated row so binds do not search the
         * layout again.
         */
        class HomeViewHolder extends RecyclerView.ViewHolder {
            TextView titleView, subtitleView, countView;
            RelativeLayout container;

            public HomeViewHolder(View view) {
                super(view);

                container = (RelativeLayout) view.findViewById(R.id.rlHomeElementContainer);
                titleView = (TextView) view.findViewById(R.id.tvTitle1);
                subtitleView = (TextView) view.findViewById(R.id.tvTitle2);
                countView = (TextView) view.findViewById(R.id.tvCount);
            }
        }
    }

    private void checkAppReading() {
        Log.d(TAG, "checkAppReading: ");

        // The stored value is the next time a sync is due. When it is missing, the default is now
        // minus 1,800,000 ms (30 minutes), which parses to a past time, so a first launch always
        // syncs.
        String syncDate = prefs.getString("app_reading_sync_date", dateFormat.format(new Date(System.currentTimeMillis() - 1800000)));
        Log.d(TAG, "app_reading_sync_date :" + syncDate);
        try {
            Date nextSyncDate = dateFormat.parse(syncDate);
            if(nextSyncDate.before(new Date()))
            {
                //need to sync app reading and push id table
                Log.d(TAG, "Calling app reading sync service: ");
                // userId is reloaded from preferences before the sync, although DataSync receives
                // only the activity.
                userId = prefs.getString("user_id", "");

                // Without a network the sync is skipped, and the due time is checked again the
                // next time the view is created.
                if(AppHelper.isNetworkAvailable(getActivity())) {
                    DataSync.syncAppReading(getActivity());
                } else {
                    Log.d(TAG, "onReceive: No network available");
                }
            }
        }
        catch (ParseException e){
            Log.e(TAG,"Exception in parsing date :"+e.getMessage());
            e.printStackTrace();
        }
        catch (Exception e){
            Log.e(TAG,"Exception in storing date in prefs :"+e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Runs on a background thread; params[0] is the configuration body passed from
     * fetchAppConfiguration, and the progress type is unused by this code.
     */
    private class SaveConfigTask extends AsyncTask<CheckVersion, CheckVersion, Void>
    {
        @Override
        protected Void doInBackground(CheckVersion... params) {
            //for getting list of exams
            List<Exam> examItems = params[0].getExams();
            // Exams and home elements are each replaced wholesale, all rows deleted and then the
            // new ones inserted, inside a single database open and close.
            AppDatabase.getInstance().openDatabase();
            AppDatabase.getInstance().deleteAllExams();
            if(examItems.size() > 0){
                for (Exam exam: examItems)
                {
                    AppDatabase.getInstance().insertExam(exam);
                }
            }
            // This local list shadows the homeItems field, so the tiles on screen are not rebuilt
            // here; the new rows appear when initData next runs.
            List<HomeElement> homeItems = params[0].getHomeElements();
            AppDatabase.getInstance().deleteAllHomeElements();
            if(homeItems.size() > 0) {
                for (HomeElement item : homeItems) {
                    AppDatabase.getInstance().insertHomeElement(item);
                }
            }
            AppDatabase.getInstance().closeDatabase();
            SharedPreferences.Editor editor = prefs.edit();

            editor.putString("collab_status", params[0].getCollabStatus());
            editor.putString("account_status", params[0].getAccountStatus());
            editor.putString("user_inst_name", params[0].getInstName());

            editor.putString("exam_header_title1", params[0].getTextLine1());
            editor.putString("exam_header_title2", params[0].getTextLine2());
            editor.putString("exam_header_title3", params[0].getTextLine3());

            // Writing 50 here is what moves checkForceAppUpdate past its first branch on later
            // launches.
            editor.putInt("app_version", 50);
            editor.putBoolean("is_admin", params[0].isAdmin());
            editor.putBoolean("app_update", params[0].isAppUpdate());

            if(params[0].getForceUpdate() == 1)
                editor.putBoolean("force_update", false);
            else  editor.putBoolean("force_update", true);

            // These three values drive checkAppExpiry and the texts of showExpiryDialog on the
            // next launch.
            editor.putString("app_expiry_date", params[0].getAppExpiryDate());
            editor.putString("app_expiry_title", params[0].getAppExpiryTitle());
            editor.putString("app_expiry_description", params[0].getAppExpiryDescription());

            Log.d(TAG, "doInBackground: "+params[0].getForceUpdate()+"   acc: "+params[0].getAccountStatus()+"   coll :"+params[0].getCollabStatus());
            // The next fetch is due one day later: saved at 09:15, checkAppConfiguration skips
            // fetching until after 09:15 the following day.
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DAY_OF_MONTH, 1);   //Fetch config once in a day
            editor.putString("exam_config_date", dateFormat.format(calendar.getTime()));
            // apply() writes to memory at once and persists to disk asynchronously, so the new
            // values are visible to reads right away.
            editor.apply();
            return null;

        }
    }

    private void checkAppConfiguration()
    {
        Log.d(TAG, "checkAppConfiguration: ");
        // As in checkAppReading, a missing key defaults to 30 minutes ago, so the first launch
        // fetches. The due time only advances in SaveConfigTask, so a failed or unsuccessful fetch
        // is retried on the next view creation.
        String privacyDate = prefs.getString("exam_config_date", dateFormat.format(new Date(System.currentTimeMillis() - 1800000)));
        Log.d(TAG, "exam_config_date :" + privacyDate);
        try {
            Date date = dateFormat.parse(privacyDate);
            if (date.before(new Date())) {
                Log.d(TAG, "Calling app config service: ");
                //call app config service
                userId = prefs.getString("user_id", "");

                if(AppHelper.isNetworkAvailable(getActivity())) {
                    // The fetch is skipped without a network; nothing is stored, so the due time
                    // stays passed.
                    fetchAppConfiguration(getActivity());
                }
                else {
                    Log.d(TAG, "onReceive: No network available");
                }

            }
        }
        catch (ParseException e){
            Log.e(TAG,"Exception in parsing date for exam config :"+e.getMessage());
            e.printStackTrace();
        }
        catch (Exception e){
            Log.e(TAG,"Exception in storing date in prefs for exam config :"+e.getMessage());
            e.printStackTrace();
        }
    }

    private void fetchAppConfiguration(Context context)
    {
        Log.d(TAG, "getAppConfiguration: ");
        // A new client is built on every call, with five-minute read, write and connect timeouts.
        OkHttpClient client = new OkHttpClient.Builder()
                .readTimeout(5, TimeUnit.MINUTES)
                .writeTimeout(5, TimeUnit.MINUTES)
                .connectTimeout(5, TimeUnit.MINUTES)
                .build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BaseUrl.BASEURL_HOME.getUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build();
        final ApiService service = retrofit.create(ApiService.class);

        // The request carries userId, the installed version code, a key and the in-memory gcmId,
        // so it reflects whatever checkForceAppUpdate or the OneSignal callback last stored in
        // those fields.
        Call<CheckVersion> apiCall = service.checkVersion(userId, AppHelper.getVersionCode(context), "API_KEY_PLACEHOLDER", gcmId);
        // enqueue runs the call off the main thread, and Retrofit on Android delivers this
        // callback on the main thread, which is why the database and preference writes are handed
        // on to SaveConfigTask.
        apiCall.enqueue(new Callback<CheckVersion>() {
            @Override
            public void onResponse(Call<CheckVersion> call, Response<CheckVersion> response) {
                Log.d(TAG, "onResponse: getAppConfiguration");

                if (response.isSuccessful()) {
                    Log.d(TAG, "onResponse: successful");
                    new SaveConfigTask().execute(response.body());

                } else {
                    // Non-2xx responses and failures are only logged, with no retry here;
                    // checkAppConfiguration retries on a later launch because the next fetch time
                    // was not advanced.
                    Log.w(TAG, "onResponse: unsuccessful getAppConfiguration :"+response.code() +" "+response.message());
                }
            }

            @Override
            public void onFailure(Call<CheckVersion> call, Throwable t) {
                Log.e(TAG, "onFailure: getAppConfiguration :"+t.getMessage());
            }
        });
    }
}
