/*
 * Pulls test and reading content for the stored user from a server into the local database, and
 * shows each sync's state on a circular progress button. onCreate binds the views and, when a
 * network is available, calls prepareSyncScreen, which starts syncTests. Each outcome of the test
 * request then starts syncAppReading. Non-empty lists are written to the database by an AsyncTask,
 * whose onPostExecute marks the button successful and stores the next sync time in the "user"
 * preferences. The button progress values, the done flags, userPrefs and localTestCount are shared
 * by the callbacks, and a reset asks the server to reset the user and then reruns
 * prepareSyncScreen.
 */
package com.nortazo;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.nortazo.api.ApiService;
import com.nortazo.api.AppReading;
import com.nortazo.api.AppReadingRepo;
import com.nortazo.api.FlagResponse;
import com.nortazo.api.TestData;
import com.nortazo.careerflite.R;
import com.nortazo.config.BaseUrl;
import com.nortazo.database.AppDatabase;
import com.nortazo.helper.AppHelper;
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

/**
 * Each sync's state lives only in its button's progress value. Code that sets or reads 0, 50, 100
 * or -1 on these buttons therefore decides whether the user may leave the screen or reset.
 */
public class TargetSyncActivity extends Activity {

    private static final String TAG = TargetSyncActivity.class.getSimpleName();
    private CircularProgressButton registerSyncButton;
    private CircularProgressButton appConfigSyncButton;
    private CircularProgressButton appReadingSyncButton;
    private CircularProgressButton testSyncButton;
    private CircularProgressButton groupSyncButton;
    private Button continueButton;
    private RelativeLayout eduDiscussionLayout;
    private RelativeLayout registrationLayout;
    private RelativeLayout appConfigLayout;
    private RelativeLayout appReadingLayout;
    private RelativeLayout testLayout;
    private SharedPreferences userPrefs;
    private String userId;

    /**
     * Formats the next-sync times written to preferences. It is only used inside Retrofit
     * callbacks and onPostExecute, which Android runs on the main thread.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * These two flags become true only on a successful sync, and false again on a failure. The
     * click handler reads them to skip a retry of a sync that has already succeeded.
     */
    private boolean testSyncDone = false;
    private boolean appReadingSyncDone = false;
    private Button resetButton;
    /**
     * Read on the main thread in syncTests and again on the background thread in TestSyncTask. It
     * is the count sent to syncTestList.
     */
    private long localTestCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or Android throws an
        // AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_sync);
        Log.d(TAG, "onCreate: ");
        // Views are bound even when offline. In that case no sync starts and no click listener is
        // attached, so every button keeps the 50 set in bindViews.
        bindViews();

        if (AppHelper.isNetworkAvailable(this)) {
            prepareSyncScreen();
            bindClickListeners();
        } else {
            AppHelper.showAlertDialog(this, "Network", "No Network Connection", true);
        }
    }

    private void bindViews() {
        continueButton = (Button) findViewById(R.id.btnContinue);
        resetButton = (Button)findViewById(R.id.btnReset);
        eduDiscussionLayout = (RelativeLayout) findViewById(R.id.rl_edu_discussion);
        registrationLayout = (RelativeLayout) findViewById(R.id.rl_registration);
        appConfigLayout = (RelativeLayout) findViewById(R.id.rl_appconfig);
        appReadingLayout = (RelativeLayout) findViewById(R.id.rl_appreading);
        testLayout = (RelativeLayout) findViewById(R.id.rl_test);
        registerSyncButton = (CircularProgressButton) findViewById(R.id.cpbRegister);
        appConfigSyncButton = (CircularProgressButton) findViewById(R.id.cpbAppConfigSync);
        appReadingSyncButton = (CircularProgressButton) findViewById(R.id.cpbAppReadingSync);
        testSyncButton = (CircularProgressButton) findViewById(R.id.cpbTestSync);
        groupSyncButton = (CircularProgressButton) findViewById(R.id.cpbGroupSync);

        // With indeterminate mode on, a progress of 50 shows a spinning animation instead of a
        // partial bar.
        registerSyncButton.setIndeterminateProgressMode(true);
        appConfigSyncButton.setIndeterminateProgressMode(true);
        testSyncButton.setIndeterminateProgressMode(true);
        appReadingSyncButton.setIndeterminateProgressMode(true);
        groupSyncButton.setIndeterminateProgressMode(true);

        // Each button starts at 50, so isSyncComplete stays false until a callback sets 100 or -1.
        registerSyncButton.setProgress(50);
        appConfigSyncButton.setProgress(50);
        testSyncButton.setProgress(50);
        appReadingSyncButton.setProgress(50);
        groupSyncButton.setProgress(50);

    }

    private void prepareSyncScreen() {
        userPrefs = getSharedPreferences("user", Context.MODE_PRIVATE);
        // The user id, or its default when none is stored, is passed unchanged to every API call
        // in this class.
        userId = userPrefs.getString("user_id","");
        // Only the test and app reading rows stay visible, and the reset button is hidden.
        registrationLayout.setVisibility(View.GONE);
        appConfigLayout.setVisibility(View.GONE);
        eduDiscussionLayout.setVisibility(View.GONE);
        resetButton.setVisibility(View.GONE);
        // Only the test sync is started here. The app reading sync is launched from the test
        // request's callbacks.
        syncTests(this);
    }

    private void bindClickListeners() {
        continueButton.setOnClickListener(clickListener);
        resetButton.setOnClickListener(clickListener);
        appConfigSyncButton.setOnClickListener(clickListener);
        appReadingSyncButton.setOnClickListener(clickListener);
        testSyncButton.setOnClickListener(clickListener);
        groupSyncButton.setOnClickListener(clickListener);
        registerSyncButton.setOnClickListener(clickListener);
    }

    /**
     * The register, app config and group buttons have this listener but no case below, so tapping
     * them does nothing.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.cpbTestSync:
                    // A retry runs only when the previous test sync did not succeed, for example
                    // after a failure has set the progress to -1.
                    if (!testSyncDone) {
                        // Dropping the progress to 0 first returns the button to its idle state,
                        // so the following 50 starts the spinner again.
                        testSyncButton.setProgress(0);
                        testSyncButton.setProgress(50);
                        syncTests(TargetSyncActivity.this);
                    }
                    break;
                case R.id.cpbAppReadingSync:
                    if (!appReadingSyncDone) {
                        // Same idle-then-spinning reset as for the test button, before the app
                        // reading request is sent again.
                        appReadingSyncButton.setProgress(0);
                        appReadingSyncButton.setProgress(50);
                        syncAppReading(TargetSyncActivity.this);
                    }
                    break;
                case R.id.btnContinue:
                    // Continue goes through onBackPressed, so the same completion check guards
                    // both ways of leaving.
                    onBackPressed();
                    break;
                case R.id.btnReset:
                    if (AppHelper.isNetworkAvailable(TargetSyncActivity.this)) {
                        // A reset is allowed only after both syncs have ended, so the new requests
                        // do not run alongside ones that are still pending.
                        if (isSyncComplete()) {
                            resetSync();
                        } else {
                            Toast.makeText(TargetSyncActivity.this, "App synchronization is in progress, Please try after completion.", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        AppHelper.showAlertDialog(TargetSyncActivity.this, "Network", "No Network Connection", true);
                    }
                    break;
            }
        }
    };

    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed: ");
        // The screen closes only when both syncs have ended, whether they succeeded or failed.
        // Otherwise it shows a toast and stays open.
        if (isSyncComplete()) {
            TargetSyncActivity.this.finish();
            TargetSyncActivity.this.overridePendingTransition(R.anim.slide_back_in,
                    R.anim.slide_back_out);
        } else {
            Toast.makeText(this, "App synchronization is in progress, Please try after completion.", Toast.LENGTH_SHORT).show();
        }
    }

    // A sync counts as finished once its button shows success (100) or failure (-1)
    private boolean isSyncComplete() {
        boolean syncComplete = true;
        Log.d(TAG, "isSyncComplete: ");
        // Only the app reading and test buttons are checked. The other three buttons do not affect
        // the result.
        boolean isAppReadingSyncComplete = (appReadingSyncButton.getProgress() == 100 || appReadingSyncButton.getProgress() == -1);
        boolean isTestSyncComplete = (testSyncButton.getProgress() == 100 || testSyncButton.getProgress() == -1);
        if ((isAppReadingSyncComplete && isTestSyncComplete)) {
            Log.d(TAG, "isSyncComplete: true");
        } else {
            Log.d(TAG, "isSyncComplete: false");
            syncComplete = false;
        }
        return syncComplete;
    }

    private void syncTests(Context context) {
        Log.d(TAG, "syncTestList: ");
        // A new client is built on each call, with 300-second read and connect timeouts and a
        // 5-minute write timeout.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .readTimeout(300, TimeUnit.SECONDS)
                .writeTimeout(5, TimeUnit.MINUTES)
                .connectTimeout(300, TimeUnit.SECONDS)
                .build();
        ApiService apiService = new Retrofit.Builder()
                .baseUrl(BaseUrl.BASEURL.getUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build().create(ApiService.class);

        // The local test count is read inside an open/close pair on the main thread, before the
        // request is built.
        AppDatabase.getInstance().openDatabase();
        localTestCount = AppDatabase.getInstance().getTestCount();
        AppDatabase.getInstance().closeDatabase();

        Log.d(TAG, "syncTestList: " + userId + " " + localTestCount);
        // enqueue sends the request asynchronously. Retrofit delivers the callbacks on the main
        // thread, so they can update the buttons directly.
        apiService.syncTestList(userId, "YOUR_API_KEY", localTestCount).enqueue(new Callback<List<TestData>>() {
            @Override
            public void onResponse(Call<List<TestData>> call, Response<List<TestData>> response) {
                Log.d(TAG, "onResponse: SyncTest");
                if (response.isSuccessful()) {
                    Log.d(TAG, "onResponse: test size : " + response.body().size());
                    // When the list is non-empty, the tests are stored in the background, and 100
                    // and testSyncDone are set later in onTestsStored. syncAppReading starts at
                    // once, without waiting for the storage to finish.
                    if (response.body().size() > 0) {
                        TestSyncTask testSyncTask = new TestSyncTask();
                        testSyncTask.execute(response.body());
                        syncAppReading(TargetSyncActivity.this);
                    } else {
                        Log.d(TAG, "onResponse: No test data found");
                        // When the list is empty, the next test sync time is now plus one day, for
                        // example a sync at 10:00 stores 10:00 of the next day. commit writes this
                        // synchronously before the button turns green.
                        Calendar calender = Calendar.getInstance();
                        calender.add(Calendar.DATE, 1);
                        SharedPreferences.Editor editor = userPrefs.edit();
                        editor.putString("test_sync_date", dateFormat.format(calender.getTime()));
                        editor.commit();
                        testSyncButton.setProgress(100);
                        testSyncDone = true;

                        syncAppReading(TargetSyncActivity.this);
                    }
                } else {
                    Log.d(TAG, "onResponse: unsuccessful for sync test " + response.code() + " " + response.message());
                    // A non-2xx reply marks both syncs as failed before syncAppReading runs. That
                    // call's own callback may then overwrite the app reading state with 100 or -1.
                    testSyncButton.setProgress(-1);
                    testSyncDone = false;
                    appReadingSyncButton.setProgress(-1);
                    appReadingSyncDone = false;
                    syncAppReading(TargetSyncActivity.this);
                }

            }

            @Override
            public void onFailure(Call<List<TestData>> call, Throwable t) {
                Log.w(TAG, "onFailure: syncTestList : " + t.getMessage());
                // A network or parse failure handles both buttons the same way as a non-2xx reply,
                // and still goes on to the app reading sync.
                testSyncButton.setProgress(-1);
                testSyncDone = false;
                appReadingSyncButton.setProgress(-1);
                appReadingSyncDone = false;
                t.printStackTrace();
                syncAppReading(TargetSyncActivity.this);
            }
        });
    }

    /**
     * Writes the received tests off the main thread. As an inner class it updates the activity's
     * fields and buttons when it finishes.
     */
    private class TestSyncTask extends AsyncTask<List<TestData>, Void, Void> {
        @Override
        protected Void doInBackground(List<TestData>... params) {
            Log.d(TAG, "StoreTest ==> doInBackground: ");
            AppDatabase.getInstance().openDatabase();
            // The count is re-read here. When it is 0 the table is empty, so the delete-by-hash
            // calls below are skipped.
            localTestCount = AppDatabase.getInstance().getTestCount();
            for (TestData testData : params[0]) {
                // Status 1 deletes any row with the same hash and then inserts it, so a test sent
                // again replaces the old row instead of duplicating it. Any other status only
                // deletes. For example, hash H with status 0 removes H from the table.
                if (testData.getTestStatus() == 1) {
                    if (localTestCount > 0)
                        AppDatabase.getInstance().deleteTestDataByHash(testData.getTestHash());
                    AppDatabase.getInstance().insertTestData(testData);
                } else {
                    if (localTestCount > 0)
                        AppDatabase.getInstance().deleteTestDataByHash(testData.getTestHash());
                }
            }
            AppDatabase.getInstance().closeDatabase();

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // onPostExecute runs on the main thread, which lets onTestsStored change the button
            // and preferences.
            onTestsStored(aVoid);
        }

        protected void onTestsStored(Void aVoid) {
            // Stores the same one-day-ahead test sync time as the empty-list path, then marks the
            // test sync as successful.
            Calendar calender = Calendar.getInstance();
            calender.add(Calendar.DATE, 1);
            SharedPreferences.Editor editor = userPrefs.edit();
            editor.putString("test_sync_date", dateFormat.format(calender.getTime()));
            editor.commit();
            testSyncButton.setProgress(100);
            testSyncDone = true;
        }
    }

    private void syncAppReading(Context context) {
        Log.d(TAG, "syncAppReading: ");
        // Defaults to "0" when nothing has been stored yet. After every successful response it is
        // replaced with the server's value.
        String maxSyncId = userPrefs.getString("max_reading_sync_id", "0");
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .readTimeout(300, TimeUnit.SECONDS)
                .writeTimeout(5, TimeUnit.MINUTES)
                .connectTimeout(300, TimeUnit.SECONDS)
                .build();
        ApiService apiService = new Retrofit.Builder()
                .baseUrl(BaseUrl.BASEURL.getUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build().create(ApiService.class);

        AppDatabase.getInstance().openDatabase();
        // The count of app reading rows is sent with the stored max sync id as the request's last
        // two arguments.
        long localAppReadingCount = AppDatabase.getInstance().getAppReadingCount();
        AppDatabase.getInstance().closeDatabase();

        Log.d(TAG, "syncAppReading: " + userId + " 1030 " + localAppReadingCount + " " + maxSyncId);
        apiService.getAppReading(userId, "YOUR_API_KEY", localAppReadingCount, maxSyncId).enqueue(new Callback<AppReadingRepo>() {
            @Override
            public void onResponse(Call<AppReadingRepo> call, Response<AppReadingRepo> response) {
                if (response.isSuccessful()) {
                    AppReadingRepo appReadingRepo = response.body();
                    SharedPreferences.Editor editor = userPrefs.edit();
                    List<AppReading> appReadingDatas = appReadingRepo.getAppReadingList();

                    // A non-empty list is stored by AppReadingSyncTask, which sets 100 when it
                    // finishes. An empty list sets the next reading sync to now plus 2 hours,
                    // while the background path uses 1 hour.
                    if (appReadingDatas.size() > 0) {
                        AppReadingSyncTask appReadingTask = new AppReadingSyncTask();
                        appReadingTask.execute(appReadingDatas);
                    } else {
                        Log.d(TAG, "onResponse: No app reading data found");
                        Calendar calender = Calendar.getInstance();
                        calender.add(Calendar.HOUR, 2);
                        editor.putString("app_reading_sync_date", dateFormat.format(calender.getTime()));
                        appReadingSyncButton.setProgress(100);
                        appReadingSyncDone = true;
                    }
                    // The server's max sync id is saved on both branches, and this commit also
                    // saves the empty-list date. On the non-empty branch it is committed before
                    // the background task has stored the rows.
                    editor.putString("max_reading_sync_id", appReadingRepo.getMaxReadingSyncId());
                    editor.commit();
                } else {
                    Log.d(TAG, "onResponse: unsuccessful for sync app reading " + response.code() + " " + response.message());
                    // A non-2xx reply marks only the app reading sync as failed. The test state is
                    // left as it is.
                    appReadingSyncButton.setProgress(-1);
                    appReadingSyncDone = false;
                }
            }

            @Override
            public void onFailure(Call<AppReadingRepo> call, Throwable t) {
                Log.w(TAG, "onFailure: syncAppReading :" + t.getMessage());
                t.printStackTrace();
                // On a request failure the button shows -1, which still counts as finished, so the
                // user can leave or retry.
                appReadingSyncButton.setProgress(-1);
                appReadingSyncDone = false;
            }
        });
    }

    /**
     * Applies the received reading rows to the database off the main thread, then marks the sync
     * as successful.
     */
    private class AppReadingSyncTask extends AsyncTask<List<AppReading>, Void, Void> {

        @Override
        protected Void doInBackground(List<AppReading>... params) {
            Log.d(TAG, "StoreAppReadingData ==> doInBackground: ");
            AppDatabase.getInstance().openDatabase();
            // Both categories are cleared fully before the list is applied, so afterwards they
            // hold only rows from this response.
            AppDatabase.getInstance().deleteAllAppReadingDataByCategory("career_options");
            AppDatabase.getInstance().deleteAllAppReadingDataByCategory("career_options_hin");
            for (AppReading appReadingData : params[0]) {
                // "active" rows are replaced by hash and "inactive" rows are deleted. Rows with
                // any other status are left untouched.
                if (appReadingData.getStatus().equals("active")) {
                    AppDatabase.getInstance().deleteAppReadingDataById(appReadingData.getHash());
                    AppDatabase.getInstance().insertAppReading(appReadingData);
                } else if (appReadingData.getStatus().equals("inactive")) {
                    AppDatabase.getInstance().deleteAppReadingDataById(appReadingData.getHash());
                }
            }
            AppDatabase.getInstance().closeDatabase();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            onAppReadingStored(aVoid);
        }

        protected void onAppReadingStored(Void aVoid) {
            Calendar calender = Calendar.getInstance();
            // The next reading sync time after storing data is now plus one hour.
            calender.add(Calendar.HOUR, 1);
            SharedPreferences.Editor editor = userPrefs.edit();
            editor.putString("app_reading_sync_date", dateFormat.format(calender.getTime()));
            editor.commit();
            appReadingSyncButton.setProgress(100);
            appReadingSyncDone = true;
        }
    }

    private void resetSync() {
        Log.d(TAG, "resetSync: ");
        // An indeterminate progress dialog stays up until the reset request returns or fails.
        final MaterialDialog progressDialog = new MaterialDialog.Builder(this)
                .title("Updating")
                .content(R.string.please_wait)
                .progress(true, 0)
                .show();

        // No write timeout is set here, so OkHttp's default applies, unlike the two sync clients.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .readTimeout(300, TimeUnit.SECONDS)
                .connectTimeout(300, TimeUnit.SECONDS)
                .build();

        ApiService apiService = new Retrofit.Builder()
                .baseUrl(BaseUrl.BASEURL.getUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build().create(ApiService.class);
        Log.d(TAG, "resetSync: " + userId);
        // Asks the server to reset this user's sync state, passing the user id and the fixed value
        // shown.
        apiService.resetUserSync(userId, (long) 1030).enqueue(new Callback<FlagResponse>() {
            @Override
            public void onResponse(Call<FlagResponse> call, Response<FlagResponse> response) {
                Log.d(TAG, "onResponse: ");
                if (response.isSuccessful()) {
                    Log.d(TAG, "onResponse: successful :");
                    // The dialog is dismissed as soon as any successful HTTP reply arrives, before
                    // the flag is checked.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // Only a flag of 1 restarts the syncs. Any other flag value just shows a
                    // toast.
                    if (response.body().getFlag() == 1) {
                        // The four buttons go to 0 and then 50, so they spin again and
                        // isSyncComplete is false until the new callbacks finish. The register
                        // button is not reset.
                        appConfigSyncButton.setProgress(0);
                        testSyncButton.setProgress(0);
                        appReadingSyncButton.setProgress(0);
                        groupSyncButton.setProgress(0);

                        appConfigSyncButton.setProgress(50);
                        testSyncButton.setProgress(50);
                        appReadingSyncButton.setProgress(50);
                        groupSyncButton.setProgress(50);
                        // Re-reads the user id and starts syncTests again, which chains into
                        // syncAppReading as it does at startup.
                        prepareSyncScreen();
                    } else {
                        Toast.makeText(TargetSyncActivity.this, "Something went wrong, Please try again.", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Log.w(TAG, "onResponse: unsuccessful : " + response.code() + " " + response.message());
                    Toast.makeText(TargetSyncActivity.this, "Something went wrong, Please try again.", Toast.LENGTH_SHORT).show();
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            }

            @Override
            public void onFailure(Call<FlagResponse> call, Throwable t) {
                Log.e(TAG, "onFailure: " + t.getMessage());
                // A failed reset leaves the button states as they were, so the user can try the
                // reset again.
                Toast.makeText(TargetSyncActivity.this, "Something went wrong, Please try again.", Toast.LENGTH_SHORT).show();
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

        });
    }

}
