/*
 * Registers the user with the server when the "user" preferences hold no user id, then fetches the
 * app configuration and, if that configuration enables it, pulls career query comments into the
 * local database. onCreate binds views and starts the flow only when the network is available.
 * initData chooses registration or config sync by whether "user_id" is empty, and a successful
 * registration stores that id and calls initData again so the config sync follows. The
 * registration and config requests show their outcome on a CircularProgressButton: 50 while
 * running, 100 on success and -1 on failure. onBackPressed and the reset button read the config
 * button's value to decide whether leaving or resetting is allowed, and a reset clears server and
 * local data before restarting the flow through initData.
 */
package com.nortazo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.nortazo.helper.AppHelper;
import com.nortazo.careerflite.R;
import com.nortazo.api.CareerComment;
import com.nortazo.api.CareerInstitute;
import com.nortazo.api.CareerResponse;
import com.nortazo.api.CheckVersion;
import com.nortazo.api.Exam;
import com.nortazo.api.FlagResponse;
import com.nortazo.api.HomeElement;
import com.nortazo.api.RegisterRepo;
import com.nortazo.api.ApiService;
import com.nortazo.config.BaseUrl;
import com.nortazo.database.AppDatabase;
import com.dd.CircularProgressButton;

import okhttp3.OkHttpClient;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class SyncActivity extends Activity {

    private static final String TAG = SyncActivity.class.getSimpleName();
    /**
     * Progress values double as state here: 0 idle, 50 running, 100 done, -1 failed. Only
     * registerButton and appConfigButton are moved past 50 by request callbacks; the test, reading
     * and group buttons only go back to 0 and then 50 on reset.
     */
    private android.widget.Button continueButton, resetButton;
    private RelativeLayout eduDiscussionLayout, registrationLayout, testLayout, appReadingLayout;
    private CircularProgressButton registerButton, appConfigButton, appReadingSyncButton, testSyncButton, groupSyncButton;
    /**
     * Assigned in initData, and also used by the background config task and the career sync, so
     * initData must run before either of them.
     */
    private SharedPreferences prefs;
    /**
     * An empty userId means the device has not registered yet. gcmId is sent along with the
     * version check.
     */
    private String userId, gcmId, firstName, lastName, contactNo, email;
    /**
     * Formats the next-sync times stored as "exam_config_date" and
     * "career_query_response_sync_date".
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * registered and appConfigSynced decide whether tapping their buttons retries the request.
     * careerQueryEnabled is false until a config task in this instance has read it from the stored
     * home elements.
     */
    private boolean registered = false, appConfigSynced = false, careerQueryEnabled = false;
    /**
     * Loaded from preferences only on the registration path of initData, and sent by registerUser.
     */
    private String socialId, imagePath, source, qualification, stream, cityName, stateName, countryName, latitude, longitude;
    private String role, emptyField;
    /**
     * Counts transport failures of registration. Failures one and two retry at once; on the third
     * the count exceeds 2 and the button is set to -1, so at most three calls are made.
     */
    private int registerAttempts = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_sync);
        Log.d(TAG, "onCreate: ");

        // Without a network no views are bound and every button field stays null, which
        // onBackPressed checks for so the user can still leave.
        if (AppHelper.isNetworkAvailable(this)) {
            initViews();
            initData();
            setClickListeners();
        } else {
            AppHelper.showAlertDialog(this, "Network", "No Network Connection", true);
        }

    }

    /**
     * Binds every row and button and puts all five buttons into indeterminate mode at 50, so each
     * one spins as "running" from the start, including rows that initData hides afterwards.
     */
    private void initViews() {
        continueButton = (Button) findViewById(R.id.btnContinue);
        resetButton = (Button) findViewById(R.id.btnReset);
        eduDiscussionLayout = (RelativeLayout) findViewById(R.id.rl_edu_discussion);
        registrationLayout = (RelativeLayout) findViewById(R.id.rl_registration);
        appReadingLayout = (RelativeLayout) findViewById(R.id.rl_appreading);
        testLayout = (RelativeLayout) findViewById(R.id.rl_test);
        registerButton = (CircularProgressButton) findViewById(R.id.cpbRegister);
        appConfigButton = (CircularProgressButton) findViewById(R.id.cpbAppConfigSync);
        appReadingSyncButton = (CircularProgressButton) findViewById(R.id.cpbAppReadingSync);
        testSyncButton = (CircularProgressButton) findViewById(R.id.cpbTestSync);
        groupSyncButton = (CircularProgressButton) findViewById(R.id.cpbGroupSync);

        registerButton.setIndeterminateProgressMode(true);
        appConfigButton.setIndeterminateProgressMode(true);
        testSyncButton.setIndeterminateProgressMode(true);
        appReadingSyncButton.setIndeterminateProgressMode(true);
        groupSyncButton.setIndeterminateProgressMode(true);

        registerButton.setProgress(50);
        appConfigButton.setProgress(50);
        testSyncButton.setProgress(50);
        appReadingSyncButton.setProgress(50);
        groupSyncButton.setProgress(50);
    }

    /**
     * Hides the test, reading and discussion rows, then branches on the stored user id: with no id
     * it loads the profile fields and starts registration; with an id it starts the config sync.
     * It is called again after a successful registration and after a reset.
     */
    private void initData() {
        testLayout.setVisibility(View.GONE);
        appReadingLayout.setVisibility(View.GONE);
        eduDiscussionLayout.setVisibility(View.GONE);
        prefs = getSharedPreferences("user", MODE_PRIVATE);
        userId = prefs.getString("user_id", "");
        gcmId = prefs.getString("gcm_id", "");

        if (userId.equals("")) {
            Log.d(TAG, "initData: user id not available call register : ");
            firstName = prefs.getString("user_first_name", "");
            lastName = prefs.getString("user_last_name", "");
            contactNo = prefs.getString("user_contact_no", "");
            email = prefs.getString("user_email", "");
            cityName = prefs.getString("city_name", "");
            stateName = prefs.getString("user_state_name", "");
            countryName = prefs.getString("user_country_name", "");
            imagePath = prefs.getString("user_image_path", "");
            source = prefs.getString("source", "");
            socialId = prefs.getString("social_id", "");
            qualification = prefs.getString("user_qual", "");
            role = prefs.getString("role", "");
            stream  = prefs.getString("stream", "");
            emptyField = "";
            latitude = prefs.getString("latitude", "");
            longitude = prefs.getString("longitude", "");

            registerUser();
            // Reset is hidden on this path; the second initData pass after registration does not
            // show it again.
            resetButton.setVisibility(View.GONE);
        } else {
            // On the first pass with a stored id, registered is still false, so the registration
            // row is hidden. After registration it is true, and the row stays visible showing its
            // 100 state.
            if (!registered) {
                registrationLayout.setVisibility(View.GONE);
            }
            Log.d(TAG, "initData: user id available call sync services");
            syncAppConfiguration(SyncActivity.this);
        }
    }

    private void setClickListeners() {
        continueButton.setOnClickListener(clickListener);
        resetButton.setOnClickListener(clickListener);
        appConfigButton.setOnClickListener(clickListener);
        appReadingSyncButton.setOnClickListener(clickListener);
        testSyncButton.setOnClickListener(clickListener);
        groupSyncButton.setOnClickListener(clickListener);
        registerButton.setOnClickListener(clickListener);
    }

    /**
     * Only the register, config, continue and reset buttons have cases here; taps on the other
     * sync buttons fall through and do nothing.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.cpbRegister:
                    if (!registered) {
                        // Moving the button to 0 before 50 takes it back through idle, so a failed
                        // (-1) button shows the spinner again before the retry.
                        registerButton.setProgress(0);
                        registerButton.setProgress(50);
                        registerUser();
                    }
                    break;

                case R.id.cpbAppConfigSync:
                    // Once the config has synced, further taps are ignored, including during a
                    // rerun after reset, because nothing sets the flag back to false until that
                    // rerun fails.
                    if (!appConfigSynced) {
                        appConfigButton.setProgress(0);
                        appConfigButton.setProgress(50);
                        syncAppConfiguration(SyncActivity.this);
                    }
                    break;

                case R.id.btnContinue:
                    onBackPressed();
                    break;

                case R.id.btnReset:
                    if (AppHelper.isNetworkAvailable(SyncActivity.this)) {
                        // Reset is accepted only after the config sync has ended, either with 100
                        // or with -1, the same rule onBackPressed uses.
                        if (appConfigButton.getProgress() == 100 || appConfigButton.getProgress() == -1) {
                            resetSync();
                        } else {
                            Toast.makeText(SyncActivity.this, "App synchronization is in progress, Please try after completion.", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        AppHelper.showAlertDialog(SyncActivity.this, "Network", "No Network Available", true);
                    }
                    break;

            }
        }
    };

    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed: ");
        // Leaving is allowed when the screen was never bound, so no sync started, or once the config
        // sync has finished, with 100 for success or -1 for failure. Any other value, such as 50
        // while the request runs, blocks navigation.
        if (appConfigButton == null || appConfigButton.getProgress() == 100 || appConfigButton.getProgress() == -1) {
            // FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing
            // LeftAndRightActivity instead of stacking another one on top.
            Intent intent = new Intent(SyncActivity.this, LeftAndRightActivity.class);
            intent.putExtra("position", 0);
            intent.putExtra("activity", "SyncActivity");
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            // Called after finish so the slide-back animation replaces the default exit
            // transition.
            overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);
        } else {
            Toast.makeText(this, "App synchronization is in progress, Please try after completion.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds a fresh Retrofit client on every call with long timeouts, sends the profile fields
     * loaded by initData and handles the reply on the main thread. The callbacks update the
     * register button and, on success, rerun initData.
     */
    private void registerUser() {
        Log.d(TAG, "register: ");
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .readTimeout(300, TimeUnit.SECONDS)
                .writeTimeout(5, TimeUnit.MINUTES)
                .connectTimeout(300, TimeUnit.SECONDS).build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BaseUrl.BASEURL_HOME.getUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build();

        ApiService service = retrofit.create(ApiService.class);
        Log.d(TAG, "register: " + firstName + " " + lastName + " " + contactNo + " " + email + " " + source + " " + qualification + "  " + stream + " " + role + " " + cityName + " " + stateName + " " + countryName + " " + AppHelper.getVersionCode(this) + " 1030 " + socialId + " " + imagePath+" "+latitude+" "+longitude);
        // The tenth argument is sent as an empty string, and the app's version code and the
        // constant 1030 are sent with the stored profile fields.
        Call<RegisterRepo> call = service.registerUser(firstName, lastName, contactNo, email, qualification, cityName, stateName, countryName, source, "", AppHelper.getVersionCode(this), 1030L, socialId, imagePath,role,latitude,longitude,stream);
        call.enqueue(new Callback<RegisterRepo>() {
            @Override
            public void onResponse(Call<RegisterRepo> call, Response<RegisterRepo> response) {
                Log.d(TAG, "onResponse: ");
                if (response.isSuccessful()) {
                    Log.d(TAG, "onResponse: success");

                    RegisterRepo registerResponse = response.body();
                    Log.d(TAG, "onResponse: register : " + registerResponse.toString());
                    // Insert statuses "1" and "0" take the same path. Any other value changes
                    // nothing, so registered stays false and the button keeps spinning at 50.
                    if (registerResponse.getInsertStatus().equals("1")) {
                        updatePrefs(registerResponse);
                        registered = true;
                        registerButton.setProgress(100);
                        // updatePrefs has just stored user_id, so this pass takes the else branch
                        // and starts the config sync.
                        initData();
                    } else if (registerResponse.getInsertStatus().equals("0")) {
                        updatePrefs(registerResponse);
                        registered = true;
                        registerButton.setProgress(100);
                        initData();
                    }
                } else {
                    // An HTTP error response ends registration at once; only transport failures in
                    // onFailure are retried.
                    Log.w(TAG, "onResponse: registration unsuccessful : " + response.code() + " " + response.message());
                    registered = false;
                    registerButton.setProgress(-1);
                }
            }

            @Override
            public void onFailure(Call<RegisterRepo> call, Throwable t) {
                Log.e(TAG, "onFailure: " + t.getMessage());
                t.printStackTrace();
                registerAttempts++;

                if (registerAttempts > 2) {
                    registered = false;
                    registerButton.setProgress(-1);
                } else {
                    registerUser();
                }

            }
        });
    }

    /**
     * Sends the user id, version code, app key and gcm id to the version-check endpoint. A
     * successful reply goes to SyncAppConfigTask, which sets the button to 100 when it finishes;
     * any error sets -1 here.
     */
    private void syncAppConfiguration(final Context context) {
        Log.d(TAG, "syncAppConfiguration: ");
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .readTimeout(300, TimeUnit.SECONDS)
                .writeTimeout(5, TimeUnit.MINUTES)
                .connectTimeout(300, TimeUnit.SECONDS).build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BaseUrl.BASEURL_HOME.getUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build();

        ApiService service = retrofit.create(ApiService.class);
        Call<CheckVersion> configurationCall = service.checkVersion(userId, AppHelper.getVersionCode(context), "YOUR_APP_KEY", gcmId);
        configurationCall.enqueue(new Callback<CheckVersion>() {
            @Override
            public void onResponse(Call<CheckVersion> call, Response<CheckVersion> response) {
                Log.d(TAG, "onResponse: AppConfiguration");
                if (response.isSuccessful()) {
                    Log.d(TAG, "onResponse: " + response.body().getHomeElements().size());
                    // Database and preference writes are moved off the main thread. The button
                    // stays at 50 until onPostExecute, which keeps back navigation and reset
                    // blocked in the meantime.
                    new SyncAppConfigTask().execute(response.body());
                } else {
                    Log.w(TAG, "onResponse: unsuccessful for check version :" + response.code() + " " + response.message());
                    appConfigButton.setProgress(-1);
                    appConfigSynced = false;
                }
            }

            @Override
            public void onFailure(Call<CheckVersion> call, Throwable t) {
                Log.e(TAG, "onFailure: syncAppConfiguration :" + t.getMessage());
                appConfigButton.setProgress(-1);
                appConfigSynced = false;
                // Even after a failed config request, the career sync runs if an earlier
                // successful config task in this instance turned the flag on.
                if (careerQueryEnabled) {
                    syncCareerQuery();
                } else {
                    Log.d(TAG, "initData: ask career query disabled");
                }
            }
        });
    }

    /**
     * Copies the server's profile into the "user" preferences under the same keys initData reads.
     * It also clears "source" and removes the pin and "already_register" entries.
     */
    private void updatePrefs(RegisterRepo registerResponse) {
        Log.d(TAG, "updatePrefs: ");
        SharedPreferences.Editor editor = getSharedPreferences("user", MODE_PRIVATE).edit();
        editor.putString("user_id", registerResponse.getUserId());
        editor.putString("user_first_name", registerResponse.getFirstName());
        editor.putString("user_last_name", registerResponse.getLastName());
        editor.putString("user_email", registerResponse.getEmail());
        editor.putString("user_contact_no", registerResponse.getContactNo());
        editor.putString("user_address", registerResponse.getUserAddress());
        editor.putString("zip_code", registerResponse.getZipCode());
        editor.putString("user_qual", registerResponse.getUserQualification());
        editor.putString("city_name", registerResponse.getCityName());
        editor.putString("user_state_name", registerResponse.getStateName());
        editor.putString("user_country_name", registerResponse.getCountryName());
        editor.putString("role", registerResponse.getRole());
        editor.putString("stream", registerResponse.getStream());
        editor.putString("prev_exam_percentage", registerResponse.getPrevExamPercentage());
        editor.putString("user_location",registerResponse.getUserLocation());
        editor.putString("organization",registerResponse.getOrgName());
        editor.putString("job_title",registerResponse.getJobTitle());
        editor.putString("source", "");
        editor.remove("pin");
        editor.remove("already_register");
        editor.remove("login_pin");

        // A null percentage is stored as 0 so that putInt always gets a number.
        if(registerResponse.getPercentage()!=null){
            editor.putInt("profile_percentage",registerResponse.getPercentage());
        }else {
            editor.putInt("profile_percentage",0);
        }

        // A null value and the literal text "null" are both stored as an empty path.
        if (registerResponse.getUserImagePath() != null && !registerResponse.getUserImagePath().equals("null")) {
            editor.putString("user_image_path", registerResponse.getUserImagePath());
        } else {
            editor.putString("user_image_path", "");
        }

        // commit updates the in-memory preferences before returning, so the initData call that
        // follows finds the new user_id.
        editor.commit();

    }

    /**
     * doInBackground runs on a worker thread and writes the database and preferences.
     * onPostExecute runs afterwards on the main thread, so the button update and the career sync
     * start only once those writes are done.
     */
    private class SyncAppConfigTask extends AsyncTask<CheckVersion, Void, Void> {

        @Override
        protected Void doInBackground(CheckVersion... params) {
            List<Exam> exams = params[0].getExams();
            AppDatabase.getInstance().openDatabase();
            // Delete-then-insert makes the server list replace the local table; an empty list
            // leaves the table empty. Home elements below are replaced the same way.
            AppDatabase.getInstance().deleteAllExams();
            if (exams.size() > 0) {
                for (Exam exam : exams) {
                    AppDatabase.getInstance().insertExam(exam);
                }
            }

            List<HomeElement> homeElements = params[0].getHomeElements();
            AppDatabase.getInstance().deleteAllHomeElements();
            if (homeElements.size() > 0) {
                for (HomeElement homeElement : homeElements) {
                    AppDatabase.getInstance().insertHomeElement(homeElement);
                }
            }
            // home element "233" switches the career query sync on or off
            careerQueryEnabled = AppDatabase.getInstance().getHomeElementStatus("233");

            // The career query flag is read after the new home elements are inserted and before
            // the database is closed, so it reflects this response.
            AppDatabase.getInstance().closeDatabase();

            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("collab_status", params[0].getCollabStatus());
            editor.putString("account_status", params[0].getAccountStatus());
            editor.putString("user_inst_name", params[0].getInstName());
            editor.putString("exam_header_title1", params[0].getTextLine1());
            editor.putString("exam_header_title2", params[0].getTextLine2());
            editor.putString("exam_header_title3", params[0].getTextLine3());
            // Stored as a fixed 50 whatever the response contains.
            editor.putInt("app_version", 50);
            editor.putBoolean("is_admin",params[0].isAdmin());
            editor.putBoolean("app_update",params[0].isAppUpdate());

            // a value of 1 means no forced update is required
            if(params[0].getForceUpdate()==1){
                editor.putBoolean("force_update",false);
            }else {
                editor.putBoolean("force_update",true);
            }

            editor.putString("app_expiry_date",params[0].getAppExpiryDate());
            editor.putString("app_expiry_title",params[0].getAppExpiryTitle());
            editor.putString("app_expiry_description",params[0].getAppExpiryDescription());

            Log.d(TAG, "doInBackground: Account status : " + params[0].getAccountStatus());
            // Next config sync time is one day ahead: a sync at 10:15:00 stores the following
            // day's date with 10:15:00.
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DATE, 1);
            editor.putString("exam_config_date", dateFormat.format(calendar.getTime()));
            editor.commit();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Reaching 100 unlocks both the back navigation and the reset button.
            appConfigButton.setProgress(100);
            appConfigSynced = true;

            if (careerQueryEnabled) {
                syncCareerQuery();
            } else {
                Log.d(TAG, "initData: ask career query disabled");
            }
        }
    }

    /**
     * Uses its own base URL and asks for comments using the id from getLastCommentId. The reply is
     * merged into the local comment and institute tables, and the next-sync time is stored. No
     * button reflects this request.
     */
    private void syncCareerQuery() {
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .readTimeout(300, TimeUnit.SECONDS)
                .writeTimeout(5, TimeUnit.MINUTES)
                .connectTimeout(300, TimeUnit.SECONDS).build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BaseUrl.BASEURL_CAREER_QUERY.getUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build();

        ApiService service = retrofit.create(ApiService.class);
        // The database is opened only around this read; the response callback opens it again on
        // the main thread for its writes.
        AppDatabase.getInstance().openDatabase();
        long lastId = AppDatabase.getInstance().getLastCommentId();
        AppDatabase.getInstance().closeDatabase();
        Log.d(TAG, "syncCareerQueryResponse : " + userId + " " + lastId);
        Call<CareerResponse> call = service.listCareerComments(userId, 1030L, 0, lastId);
        call.enqueue(new Callback<CareerResponse>() {
            @Override
            public void onResponse(Call<CareerResponse> call, Response<CareerResponse> response) {
                Log.d(TAG, "onResponse: ");
                if (response.isSuccessful()) {
                    Log.d(TAG, "onResponse: success");
                    CareerResponse careerResponse = response.body();
                    if (careerResponse.getComments().size() > 0) {

                        AppDatabase.getInstance().openDatabase();

                        for (CareerComment comment : careerResponse.getComments()) {
                            // Both branches delete by comment id first, so a deleted comment is
                            // just removed and any other comment replaces its stored copy instead
                            // of adding a duplicate.
                            if (comment.getDeleteStatus()==1) {
                                AppDatabase.getInstance().deleteCareerCommentsByCommentId(comment.getCommentId());
                            } else {
                                AppDatabase.getInstance().deleteCareerCommentsByCommentId(comment.getCommentId());
                                AppDatabase.getInstance().insertCareerComment(comment);
                            }
                        }
                        // Institutes are replaced only inside the non-empty comments branch. A
                        // reply with 0 comments and 3 institutes leaves the stored institutes
                        // untouched.
                        if (careerResponse.getInstitutes().size() > 0) {
                            AppDatabase.getInstance().deleteAllCareerInstitutes();
                            for (CareerInstitute institute : careerResponse.getInstitutes()) {
                                AppDatabase.getInstance().insertCareerInstitute(institute);
                            }
                        } else {
                            Log.d(TAG, "onResponse: No career institutes available");
                        }

                        AppDatabase.getInstance().closeDatabase();

                    } else {
                        Log.d(TAG, "onResponse: syncCareerQueryResponse : No comment found");
                    }
                    // Next career sync is two hours ahead, stored after any successful HTTP reply,
                    // even one with no comments.
                    Calendar calendar = Calendar.getInstance();
                    calendar.add(Calendar.HOUR, 2);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("career_query_response_sync_date", dateFormat.format(calendar.getTime()));
                    editor.commit();
                } else {
                    Log.d(TAG, "onResponse: unsuccessful " + response.code() + " " + response.message());
                }
            }

            @Override
            public void onFailure(Call<CareerResponse> call, Throwable t) {
                // A failure is only logged; the sync date is not updated.
                Log.w(TAG, "onFailure: " + t.getMessage());
            }
        });
    }

    /**
     * Shows a blocking progress dialog and asks the server to reset this user's sync. On flag 1 it
     * wipes the local tables, resets the buttons and reruns initData, which finds the stored user
     * id and starts the config sync again.
     */
    private void resetSync() {
        Log.d(TAG, "resetSync: ");
        com.afollestad.materialdialogs.MaterialDialog progressDialog = new com.afollestad.materialdialogs.MaterialDialog.Builder(this)
                .title("Clearing Data")
                .content(R.string.please_wait).progress(true, 0).show();
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .readTimeout(300, TimeUnit.SECONDS)
                .writeTimeout(300, TimeUnit.SECONDS)
                .connectTimeout(300, TimeUnit.SECONDS).build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BaseUrl.BASEURL.getUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build();

        ApiService service = retrofit.create(ApiService.class);
        Log.d(TAG, "resetSync: " + userId);
        Call<FlagResponse> call = service.resetUserSync(userId, 1030L);
        call.enqueue(new Callback<FlagResponse>() {
            @Override
            public void onResponse(Call<FlagResponse> call, Response<FlagResponse> response) {
                Log.d(TAG, "onResponse: ");
                if (response.isSuccessful()) {
                    Log.d(TAG, "onResponse: successful :");

                    // The dialog is dismissed before the flag is checked, so it closes whatever
                    // the server answers.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // Any flag other than 1 only shows a toast and keeps all local data.
                    if (response.body().getFlag() == 1) {

                        AppDatabase.getInstance().openDatabase();
                        AppDatabase.getInstance().deleteAllHomeElements();
                        AppDatabase.getInstance().deleteAllExams();
                        AppDatabase.getInstance().deleteAllAppReadingData();
                        AppDatabase.getInstance().deleteAllTestData();
                        AppDatabase.getInstance().deleteAllPosts();
                        AppDatabase.getInstance().deleteAllCareerComments();
                        AppDatabase.getInstance().deleteAllCareerInstitutes();
                        AppDatabase.getInstance().closeDatabase();

                        // Each button is taken to 0 before 50 to show the spinner again. With the
                        // config button back at 50, back and reset stay blocked until the new
                        // config sync ends.
                        appConfigButton.setProgress(0);
                        testSyncButton.setProgress(0);
                        appReadingSyncButton.setProgress(0);
                        groupSyncButton.setProgress(0);
                        appConfigButton.setProgress(50);
                        testSyncButton.setProgress(50);
                        appReadingSyncButton.setProgress(50);
                        groupSyncButton.setProgress(50);
                        // user_id is still stored, so this goes straight to the config sync. If
                        // registered is false in this instance, the registration row stays hidden.
                        initData();
                    } else {
                        Toast.makeText(SyncActivity.this, "Something went wrong, Please try again.", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Log.w(TAG, "onResponse: unsuccessful : " + response.code() + " " + response.message());
                    // Error responses and transport failures both keep local data, show a toast
                    // and close the dialog.
                    Toast.makeText(SyncActivity.this, "Something went wrong, Please try again.", Toast.LENGTH_SHORT).show();
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            }

            @Override
            public void onFailure(Call<FlagResponse> call, Throwable t) {
                Log.e(TAG, "onFailure: " + t.getMessage());
                Toast.makeText(SyncActivity.this, "Something went wrong, Please try again.", Toast.LENGTH_SHORT).show();
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

}
