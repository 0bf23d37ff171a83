/*
 * Shows the mock tests stored on the device for one exam, keeps that store in step with the
 * server, and sends a tap either to starting a test or to viewing its result. On creation it reads
 * its arguments, loads the exam's tests from AppDatabase into the shared tests list, and then
 * syncs. Exam id "99999" syncs at once behind a blocking dialog; any other id hands off to
 * DataSync only once the saved test_sync_date has passed. StoreTestsTask writes the synced tests
 * off the main thread, then reloads tests and sets the next sync date one day ahead. selectedIndex
 * and resultCall are shared between the adapter's click handler and fetchResult, and a new result
 * request is refused while resultCall is set and executed.
 */
package com.nortazo;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import jp.wasabeef.recyclerview.adapters.SlideInRightAnimationAdapter;
import jp.wasabeef.recyclerview.animators.SlideInRightAnimator;

import com.afollestad.materialdialogs.MaterialDialog;
import com.nortazo.api.ApiService;
import com.nortazo.api.QuestionResponse;
import com.nortazo.api.TestData;
import com.nortazo.api.TestResult;
import com.nortazo.careerflite.R;
import com.nortazo.config.BaseUrl;
import com.nortazo.database.AppDatabase;
import com.nortazo.helper.AppHelper;
import com.nortazo.helper.ContentCache;
import com.nortazo.helper.DataSync;
import com.nortazo.tab.ResultActivity;
import com.nortazo.tab.StartTestActivity2;
import com.nortazo.util.DividerItemDecoration;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class TestListFragment extends Fragment {

    private static final String TAG = TestListFragment.class.getSimpleName();
    private RecyclerView recyclerView;
    private View rootView;
    private TestListAdapter adapter;
    /**
     * List behind the adapter, replaced by showTests and by StoreTestsTask.onPostExecute; click
     * handlers index into whichever list it holds at tap time.
     */
    private List<TestData> tests;
    private SharedPreferences prefs;
    TextView emptyView = null;
    boolean firstLoad = true;
    String category = "";
    /**
     * Position of the last tapped test; fetchResult reads it when it builds the request and again
     * inside its callback.
     */
    int selectedIndex = 0;
    String examId = "";
    String subcategory = null;
    String userId = "";
    private String src = "";
    /**
     * Pending result request, or null; set in fetchResult and cleared in both of its callbacks,
     * and checked by the click handler and the dialog's cancel listener.
     */
    Call<TestResult> resultCall = null;
    /**
     * One format both writes and parses test_sync_date, so a stored value only parses while the
     * pattern stays the same.
     */
    SimpleDateFormat dateFormat;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        this.getActivity().getWindow()
                .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        rootView = inflater.inflate(R.layout.recycler_list, container, false);
        RelativeLayout triView = (RelativeLayout) rootView.findViewById(R.id.include1);
        // The include1 block of the shared recycler_list layout is hidden on this screen.
        triView.setVisibility(View.GONE);
        // initViews must run before initData, because showTests needs recyclerView and emptyView
        // and initData compares examId, which is read from the arguments.
        initViews();
        initData();
        return rootView;
    }

    private void initViews() {
        emptyView = (TextView) rootView.findViewById(R.id.norecord);
        Bundle bundle = getArguments();
        // Fragment arguments must be present; examId in particular must be non-null, since
        // initData calls equals on it.
        category = bundle.getString("category");
        examId = bundle.getString("exam_id");
        subcategory = bundle.getString("subcategory");
        src = bundle.getString("src");
        Log.d(TAG, "initView: Exam " + category);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }


    private void initData() {
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        prefs = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
        userId = prefs.getString("user_id", "");
        showTests();
        // The local list is shown first either way; the sync only changes it later through
        // StoreTestsTask.
        if (examId.equals("99999")) {
            syncTestList(getActivity());
        } else {
            checkTestSync();
        }
    }


    private void showTests() {
        // Each query is wrapped in its own open and close of the shared database instance.
        AppDatabase.getInstance().openDatabase();
        tests = AppDatabase.getInstance().getTestList(examId);
        AppDatabase.getInstance().closeDatabase();
        Log.d(TAG, "getTestListFromDB: list size :" + tests.size());
        // An adapter is only built when rows exist; otherwise the empty message takes the list's
        // place, and StoreTestsTask builds the adapter later if a sync brings tests.
        if (tests.size() > 0) {
            adapter = new TestListAdapter();
            // The divider is added only where an adapter is first built, so decorations do not
            // pile up on reloads.
            recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), R.drawable.divider));
            recyclerView.setItemAnimator(new SlideInRightAnimator());
            recyclerView.setAdapter(new SlideInRightAnimationAdapter(adapter));
        } else {
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText("No mock tests available");
            recyclerView.setVisibility(View.GONE);
        }
    }

    private void fetchResult() {
        Log.d(TAG, "getResult: ");
        // Backing out of the dialog cancels the pending call; Retrofit then reports it through
        // onFailure, which clears resultCall.
        final MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                .title("Loading Result")
                .content(R.string.please_wait)
                .progress(true, 0)
                .canceledOnTouchOutside(false)
                .cancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (resultCall != null && resultCall.isExecuted()) {
                            resultCall.cancel();
                        }

                    }
                })

                .show();
        // A new client and Retrofit instance are built for every result request, with five-minute
        // limits on connect, read and write.
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .readTimeout(5, TimeUnit.MINUTES)
                .writeTimeout(5, TimeUnit.MINUTES)
                .connectTimeout(5, TimeUnit.MINUTES).build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BaseUrl.BASEURL.getUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient)
                .build();
        ApiService service = retrofit.create(ApiService.class);
        // The test at selectedIndex is named by its hash and question count; the last argument is
        // sent empty.
        resultCall = service.fetchOtsResult(userId,
                tests.get(selectedIndex).getTestHash(), tests.get(selectedIndex).getTotalQues(), "");
        resultCall.enqueue(new Callback<TestResult>() {
            @Override
            public void onResponse(Call<TestResult> call, Response<TestResult> response) {
                Log.d(TAG, "onResponse: ");
                // Cleared first, so a later tap on an attempted test is not turned away with the
                // please-wait message.
                resultCall = null;
                if (response.isSuccessful()) {
                    TestResult result = response.body();
                    // Flag "1" means a result came back: its questions are put in ContentCache
                    // before ResultActivity starts, and the counts and earned amount go as extras.
                    if (result.getFlag().equals("1")) {
                        ContentCache.setSecondaryList(result.getQuestions());
                        // The reply can arrive after the fragment has been detached; getActivity()
                        // is then null and no screen is opened.
                        if (getActivity() != null) {
                            Intent intent = new Intent(getActivity(), ResultActivity.class);
                            intent.putExtra("test_id", tests.get(selectedIndex).getTestHash());
                            // Question count and time are sent as strings here, while the
                            // test-start intent puts them as they are.
                            intent.putExtra("tot_ques", "" + tests.get(selectedIndex).getTotalQues());
                            intent.putExtra("tot_time", "" + tests.get(selectedIndex).getTotalTime());
                            intent.putExtra("activity", "TestListFragment");
                            intent.putExtra("src", src);
                            intent.putExtra("tot_correct", result.getTotalCorrect());
                            intent.putExtra("tot_wrong", result.getTotalIncorrect());
                            intent.putExtra("earn_amount", result.getEarnAmount());
                            startActivity(intent);
                        }else{
                            Log.e(TAG, "onResponse: Activity destroyed : " );
                        }
                    } else {
                        Toast.makeText(getActivity(), "Error In getting Result", Toast.LENGTH_SHORT).show();
                    }
                    if (getActivity() != null) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                } else {
                    // A non-2xx status closes the dialog and shows the generic error message.
                    Log.w(TAG, "onResponse: getResult failed : " + response.code()+" "+response.message() );
                    if (getActivity() != null) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        Toast.makeText(getActivity(), R.string.error_msg, Toast.LENGTH_SHORT).show();
                    }
                }

            }

            @Override
            public void onFailure(Call<TestResult> call, Throwable t) {
                Log.e(TAG, "onFailure: getResult : " + t.getMessage());
                t.printStackTrace();
                resultCall = null;
                if (getActivity() != null) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    Toast.makeText(getActivity(), R.string.error_msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void checkTestSync() {
        Log.d(TAG, "checkTestSync: ");
        // With no stored date, the default is 30 * 60 * 1000 = 1,800,000 ms before now, which is
        // already past, so the first visit is always due.
        String astTestSyncDate = prefs.getString("test_sync_date", dateFormat.format(new Date(System.currentTimeMillis() - (30 * 60 * 1000))));
        Log.d(TAG, "test_sync_date :" + astTestSyncDate);
        try {
            Date date = dateFormat.parse(astTestSyncDate);
            Date currentDate = new Date();
            // A sync is due once the stored date is in the past; syncTestList and StoreTestsTask
            // store now plus one day, which holds this off until then.
            if (date.before(currentDate)) {
                Log.d(TAG, "Calling test sync service: ");
                // When offline, nothing is retried here; the next visit runs the same check again.
                if (AppHelper.isNetworkAvailable(getActivity())) {
                    DataSync.syncTests(getActivity());
                } else {
                    Log.d(TAG, "checkTestSync: No network available");
                }
            }
        } catch (ParseException e) {
            Log.e(TAG, "Exception in parsing date :" + e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            Log.e(TAG, "Exception in storing date in prefs :" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Syncs behind a dialog that cannot be cancelled, sending the user id and the number of stored
     * tests, then hands a non-empty reply to StoreTestsTask.
     */
    public void syncTestList(final Context context) {
        Log.d(TAG, "syncTestList: ");
        final MaterialDialog dialog = new MaterialDialog.Builder(context)
                .title("Loading Test")
                .content(R.string.please_wait)
                .canceledOnTouchOutside(false)
                .cancelable(false)
                .progress(true, 0)
                .show();

        // Reassigns prefs from the given context; the local userId is read the same way and hides
        // the field.
        prefs = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        final String userId = prefs.getString("user_id", "");
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .readTimeout(5, TimeUnit.MINUTES)
                .writeTimeout(5, TimeUnit.MINUTES)
                .connectTimeout(5, TimeUnit.MINUTES).build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BaseUrl.BASEURL.getUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient)
                .build();
        ApiService service = retrofit.create(ApiService.class);
        AppDatabase.getInstance().openDatabase();
        // Count taken with no exam filter, sent with the request.
        long totalTests = AppDatabase.getInstance().getTestCount();
        AppDatabase.getInstance().closeDatabase();
        Log.d(TAG, "syncTestList: " + userId + " " + totalTests);
        Call<List<TestData>> call = service.syncTestList(userId, "8631ac432a5c6aa34408ca841163dffe", totalTests);
        call.enqueue(new Callback<List<TestData>>() {
            @Override
            public void onResponse(Call<List<TestData>> call, Response<List<TestData>> response) {
                Log.d(TAG, "onResponse: SyncTest");
                if (dialog != null && dialog.isShowing()) {
                    // The dialog closes as soon as the reply arrives; the list is refreshed later,
                    // in StoreTestsTask.onPostExecute.
                    dialog.cancel();
                }
                if (response.isSuccessful()) {
                    Log.d(TAG, "onResponse: test size " + response.body().size());
                    // A non-empty body is written off the main thread; an empty one only moves
                    // test_sync_date a day ahead.
                    if (response.body().size() > 0) {
                        StoreTestsTask task = new StoreTestsTask(context);
                        task.execute(response.body());
                    } else {
                        Log.d(TAG, "onResponse: No test data found");
                        Calendar calendar = Calendar.getInstance();
                        calendar.add(Calendar.DATE, 1);
                        SharedPreferences.Editor editor = prefs.edit();
                        String dateStr = dateFormat.format(calendar.getTime());
                        editor.putString("test_sync_date", dateStr);
                        editor.apply();
                    }
                } else {
                    // Unsuccessful replies and failures leave test_sync_date as it was.
                    Log.d(TAG, "onResponse: unsuccessful for sync test " + response.code() + " " + response.message());
                }
            }

            @Override
            public void onFailure(Call<List<TestData>> call, Throwable t) {
                Log.w(TAG, "onFailure: syncTestList : " + t.getMessage());
                if (dialog != null && dialog.isShowing()) {
                    dialog.cancel();
                }
            }
        });
    }


    /**
     * Holds no list of its own and reads the fragment's tests field, so replacing tests and
     * notifying it shows the new rows.
     */
    private class TestListAdapter extends RecyclerView.Adapter {
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindTestItem((TestViewHolder) holder, position);
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createTestViewHolder(parent, viewType);
        }

        public TestViewHolder createTestViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.testlistitem, parent, false);
            return new TestViewHolder(view);
        }


        public void bindTestItem(TestViewHolder holder, final int position) {
            holder.testName.setText(tests.get(position).getTestName());
            holder.totalQuestions.setText(tests.get(position).getTotalQues() + " Question");
            holder.totalTime.setText(tests.get(position).getTotalTime() + " Minutes");
            // Only the first line of the description is shown; for "Part A\nPart B" the row shows
            // "Part A".
            String[] parts = tests.get(position).getTestDesc().split("\n");
            if (parts.length > 0) {
                holder.explanation.setText(parts[0]);
            } else {
                holder.explanation.setVisibility(View.GONE);
            }

            // isAttempted 0 colours the name red and any other value green; the same check picks
            // the click action.
            if (tests.get(position).getIsAttempted() == 0) {
                holder.testName.setTextColor(Color.parseColor("#F95353"));
            } else {
                holder.testName.setTextColor(Color.parseColor("#3FA53F"));
            }

            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is the one captured when this row was bound.
                    selectedIndex = position;
                    if (tests.get(position).getIsAttempted() == 0) {
                        // A pending result request is cancelled first, so its callback cannot open
                        // the result screen on top of the test.
                        if (resultCall != null && resultCall.isExecuted()) {
                            resultCall.cancel();
                            resultCall = null;
                        }
                        final Intent intent = new Intent(getActivity(), StartTestActivity2.class);
                        intent.putExtra("test_id", tests.get(position).getTestHash());
                        intent.putExtra("test_name", tests.get(position).getTestName());
                        intent.putExtra("question", tests.get(position).getTotalQues());
                        intent.putExtra("time", tests.get(position).getTotalTime());
                        intent.putExtra("activity", "TestListFragment");
                        intent.putExtra("src", src);
                        intent.putExtra("type", category);
                        intent.putExtra("subcategory", subcategory);
                        // exam_id comes from the tapped test row as a string, not from the
                        // fragment's examId.
                        intent.putExtra("exam_id", "" + tests.get(position).getExamId());
                        // The test screen reads its questions from ContentCache, so they are
                        // fetched first, as CareerQueryResponse.getTestQuestions does.
                        new Retrofit.Builder().baseUrl(BaseUrl.BASEURL.getUrl())
                                .addConverterFactory(GsonConverterFactory.create()).build()
                                .create(ApiService.class)
                                .getOtsTestQuestions(userId, tests.get(position).getTestHash(), "")
                                .enqueue(new Callback<QuestionResponse>() {
                                    @Override
                                    public void onResponse(Call<QuestionResponse> call, Response<QuestionResponse> response) {
                                        // If the fragment was detached before the questions
                                        // arrive, nothing is shown.
                                        if (getActivity() == null) {
                                            return;
                                        }
                                        // Flag "1" with at least one question caches the questions
                                        // and opens the test; flag "already attempt" reports the
                                        // test as taken; anything else, including an empty list or
                                        // an HTTP error, reports that no questions are available.
                                        if (response.isSuccessful() && response.body().getFlag().equals("1")
                                                && response.body().getQuestions().size() > 0) {
                                            ContentCache.setPrimaryList(response.body().getQuestions());
                                            startActivity(intent);
                                            getActivity().overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
                                        } else if (response.isSuccessful() && response.body().getFlag().equals("already attempt")) {
                                            Toast.makeText(getActivity(), "You have already taken this test", Toast.LENGTH_SHORT).show();
                                        } else {
                                            Toast.makeText(getActivity(), "Sorry No Questions are Available for this Test", Toast.LENGTH_SHORT).show();
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<QuestionResponse> call, Throwable t) {
                                        Log.e(TAG, "onFailure: getOtsTestQuestions : " + t.getMessage());
                                        if (getActivity() != null) {
                                            Toast.makeText(getActivity(), R.string.error_msg, Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                    } else {
                        selectedIndex = position;
                        // Scholarship tests only show a message; for other sources the result is
                        // fetched when the device is online and no result request is still
                        // running.
                        if (src.equals("Scholarship")) {
                            Toast.makeText(getActivity(), "You have already taken this test", Toast.LENGTH_SHORT).show();
                        } else {
                            if (AppHelper.isNetworkAvailable(getActivity())) {
                                if (resultCall != null && resultCall.isExecuted()) {
                                    Toast.makeText(getActivity(), "Please wait, Your request is processing", Toast.LENGTH_SHORT).show();
                                } else {
                                    fetchResult();
                                    // This message appears at once, alongside the loading dialog
                                    // that fetchResult opened.
                                    Toast.makeText(getActivity(), "You have already taken this test", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                AppHelper.showAlertDialog(getActivity(), "Network", "No Network Connection", false);
                            }
                        }
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // Read at each layout pass, so it follows whichever list tests holds at that moment.
            return tests.size();
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
        }

        class TestViewHolder extends RecyclerView.ViewHolder {
            TextView testName;
            TextView totalQuestions;
            TextView totalTime;
            TextView explanation;
            RelativeLayout itemLayout;

            TestViewHolder(View itemView) {
                super(itemView);
                testName = (TextView) itemView.findViewById(R.id.testname);
                totalQuestions = (TextView) itemView.findViewById(R.id.totalquestion);
                totalTime = (TextView) itemView.findViewById(R.id.totaltime);
                explanation = (TextView) itemView.findViewById(R.id.explaination);
                itemLayout = (RelativeLayout) itemView.findViewById(R.id.rltestItem);
            }
        }
    }


    /**
     * Takes the synced list as its only parameter, writes it to the database in the background,
     * and refreshes the UI and the sync date on the main thread.
     */
    private class StoreTestsTask extends AsyncTask<List<TestData>, Void, Void> {
        Context context;

        StoreTestsTask(Context context) {
            this.context = context;
        }

        @Override
        protected Void doInBackground(List<TestData>... lists) {
            Log.d(TAG, "StoreTest ==> doInBackground: ");
            AppDatabase.getInstance().openDatabase();
            // Counted once before the loop; with an empty table, rows are inserted without first
            // deleting by hash.
            long totalTests = AppDatabase.getInstance().getTestCount();
            for (TestData test : lists[0]) {
                // Status 1 replaces the stored row with the same hash by deleting, then inserting;
                // any other status only deletes it. With 3 tests stored, an incoming hash with
                // status 0 is removed and not added back.
                if (test.getTestStatus() == 1) {
                    if (totalTests > 0) {
                        AppDatabase.getInstance().deleteTestDataByHash(test.getTestHash());
                    }
                    AppDatabase.getInstance().insertTestData(test);
                } else {
                    if (totalTests > 0) {
                        AppDatabase.getInstance().deleteTestDataByHash(test.getTestHash());
                    }
                }
            }
            AppDatabase.getInstance().closeDatabase();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The UI refresh is skipped if the activity is gone or finishing, but the next sync
            // date below is still saved.
            if (getActivity() != null && !getActivity().isFinishing()) {
                AppDatabase.getInstance().openDatabase();
                tests = AppDatabase.getInstance().getTestList(examId);
                AppDatabase.getInstance().closeDatabase();
                Log.d(TAG, "onPostExecute: test size :" + tests.size());

                // An existing adapter is simply notified; if the reload came back empty, the empty
                // message takes the list's place.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                    if (tests.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                        emptyView.setText("No mock tests available");
                        recyclerView.setVisibility(View.GONE);
                    }
                } else {
                    // First rows after an empty start: the adapter is built and the list replaces
                    // the empty message.
                    adapter = new TestListAdapter();
                    recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), R.drawable.divider));
                    recyclerView.setItemAnimator(new SlideInRightAnimator());
                    recyclerView.setAdapter(new SlideInRightAnimationAdapter(adapter));
                    emptyView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                }
            }
            // The next sync falls due one day from now.
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DATE, 1);
            SharedPreferences.Editor editor = prefs.edit();
            String dateStr = dateFormat.format(calendar.getTime());
            editor.putString("test_sync_date", dateStr);
            editor.apply();
        }
    }
}
