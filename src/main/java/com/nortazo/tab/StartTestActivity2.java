/*
 * Runs a timed multiple-choice test over the question list held in ContentCache's primary list,
 * showing one QuestionFragment per page of a ViewPager. Selected options arrive through
 * onOptionSelected and are stored by question index in attemptedAnswers, which is sized from the
 * same primary list before any fragment exists. A countdown built from the "time" extra drives the
 * clock and, when it runs out, offers to submit or leave. Submission stops the clock and posts the
 * encoded answers through Retrofit. On success it marks the test attempted in the local database,
 * then routes either to a scholarship message dialog or to ResultActivity.
 */
package com.nortazo.tab;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.nortazo.ScholarshipContainer;
import com.nortazo.api.ApiService;
import com.nortazo.api.Question;
import com.nortazo.api.TestResult;
import com.nortazo.careerflite.R;
import com.nortazo.config.BaseUrl;
import com.nortazo.database.AppDatabase;
import com.nortazo.helper.ContentCache;
import com.nortazo.helper.DataSync;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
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

/**
 * Acts as the listener for option taps from every QuestionFragment page, so each selection lands
 * in the answer list kept here.
 */
public class StartTestActivity2 extends AppCompatActivity implements QuestionFragment.OptionSelectionListener {
    private static final String TAG = StartTestActivity2.class.getSimpleName();
    TextView testNameView;
    TextView headingView;
    TextView remainingTimeView;
    TextView remainingQuestionView;

    private String testId;

    /**
     * Same list object as ContentCache's primary list; its order defines both the pager order and
     * the order of the submitted answer string.
     */
    private List<Question> questions;
    private ViewPager viewPager;
    private ImageButton nextButton;
    private ImageButton prevButton;
    private Button submitButton;

    /**
     * Holds one entry per question, where "0" means no option was chosen yet and any other value
     * is the option index as a string.
     */
    private ArrayList<String> attemptedAnswers = new ArrayList<>();
    private int currentPosition = 0;
    private int totalQuestions = 0;
    /**
     * Created and started in setUpTest, so the later methods that call timer.cancel() rely on
     * setUpTest having run first.
     */
    private TestCountDownTimer timer = null;
    /**
     * Stays null until the first submission, which is why the exit paths check it before
     * cancelling.
     */
    Call<TestResult> submitCall = null;

    /**
     * Handles the three navigation buttons; after moving the pager it decides which of previous,
     * next and submit are visible on the new page.
     */
    View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Log.d(TAG, "onClick: " + view.getId());
            switch (view.getId()) {
                case R.id.btnSubmit:
                    submitAnswers();
                    break;
                case R.id.ibPrev:
                    // The pager clamps a move below page zero, so the check below uses the
                    // position the pager actually landed on.
                    viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
                    // On the first page only submit and previous are hidden here; next is left as
                    // it was.
                    if (viewPager.getCurrentItem() == 0) {
                        prevButton.setVisibility(View.GONE);
                        submitButton.setVisibility(View.GONE);
                    } else {
                        prevButton.setVisibility(View.VISIBLE);
                        nextButton.setVisibility(View.VISIBLE);
                        submitButton.setVisibility(View.GONE);
                    }
                    break;

                case R.id.ibNext:
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                    // With five questions, stepping from index 3 to index 4 reaches the last page,
                    // so next is replaced by submit.
                    if (viewPager.getCurrentItem() == (questions.size() - 1)) {
                        nextButton.setVisibility(View.GONE);
                        submitButton.setVisibility(View.VISIBLE);
                        prevButton.setVisibility(View.VISIBLE);
                    } else {
                        nextButton.setVisibility(View.VISIBLE);
                        prevButton.setVisibility(View.VISIBLE);
                        submitButton.setVisibility(View.GONE);
                    }

                    break;
            }
        }
    };
    /**
     * Keeps the counter, section heading and button visibility in step when the page changes by
     * swipe as well as by button.
     */
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            // Shows a one-based position, so index 2 of 10 reads "3/10"; the denominator comes
            // from the "question" extra, not from the list size.
            remainingQuestionView.setText((position + 1) + "/" + totalQuestions);
            headingView.setText(questions.get(position).getSectionName());
            // Reads the pager's current item; the first page hides previous, the last page shows
            // submit, middle pages show both arrows. With a single question the first case
            // matches, so submit stays hidden.
            if (viewPager.getCurrentItem() == 0) {
                prevButton.setVisibility(View.GONE);
                submitButton.setVisibility(View.GONE);
                nextButton.setVisibility(View.VISIBLE);
            } else if (viewPager.getCurrentItem() == (questions.size() - 1)) {
                nextButton.setVisibility(View.GONE);
                submitButton.setVisibility(View.VISIBLE);
                prevButton.setVisibility(View.VISIBLE);
            } else {
                nextButton.setVisibility(View.VISIBLE);
                prevButton.setVisibility(View.VISIBLE);
                submitButton.setVisibility(View.GONE);
            }

        }

        // Scroll progress and scroll state are not used; only the settled selection matters.
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_test2);
        // Keeps the display on for the whole test so the screen does not time out while the clock
        // runs.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Views must be bound first because setUpTest writes to them and the click listeners are
        // attached to the bound buttons.
        bindViews();
        setUpTest();
        setClickListeners();
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so no further tick or finish callback reaches this activity's views
        // after it is destroyed.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }


    private void bindViews() {
        testNameView = (TextView) findViewById(R.id.textViewTestName);
        headingView = (TextView) findViewById(R.id.test_heading);
        remainingQuestionView = (TextView) findViewById(R.id.remainingquestion);
        remainingTimeView = (TextView) findViewById(R.id.remainingtime);
        submitButton = (Button) findViewById(R.id.btnSubmit);
        nextButton = (ImageButton) findViewById(R.id.ibNext);
        prevButton = (ImageButton) findViewById(R.id.ibPrev);
        viewPager = (ViewPager) findViewById(R.id.viewPagerQuestion);
    }

    /**
     * Reads the test settings from the launching intent, sizes the answer list, starts the
     * countdown and fills the pager.
     */
    private void setUpTest() {

        // Initialise attempted answers array with size equal to number of question and all the answers set to zero
        for (int i = 0; i < ContentCache.getPrimaryList().size(); i++) {
            // Filled before any fragment can report a selection, so onOptionSelected can call
            // set() at any index within the list.
            attemptedAnswers.add(i, "0");
        }

        testId = getIntent().getStringExtra("test_id");
        testNameView.setText(getIntent().getStringExtra("test_name"));
        // Both extras arrive as strings and are parsed here; a non-numeric value makes parseInt
        // throw during onCreate.
        totalQuestions = Integer.parseInt(getIntent().getStringExtra("question"));
        // Converts minutes to milliseconds, so "30" gives 30 * 60 * 1000 = 1,800,000 ms.
        int testDuration = Integer.parseInt(getIntent().getStringExtra("time")) * 60 * 1000;

        //initialisation Questions
        questions = ContentCache.getPrimaryList();
        // Ticks once per second; the clock starts whether or not any questions are available.
        timer = new TestCountDownTimer(testDuration, 1000);
        timer.start();

    /*hide prev button on the first question*/
        prevButton.setVisibility(View.GONE);
        if (questions != null && !questions.isEmpty()) {

            // Sets the heading and "1/N" counter for the first question by hand, because the
            // page-change listener is attached only at the end of this method.
            showQuestion(currentPosition);
            QuestionPagerAdapter adapter = new QuestionPagerAdapter(getSupportFragmentManager());
            viewPager.setAdapter(adapter);
            // Keeps up to three pages on each side of the current one alive, so nearby question
            // fragments are not rebuilt on every move.
            viewPager.setOffscreenPageLimit(3);
        } else {
            Log.w(TAG, "onCreate: No question record found");
            Toast.makeText(StartTestActivity2.this, "Sorry No Questions are available for this Test at the moment, Please try again.", Toast.LENGTH_SHORT).show();
        }

        // From here on, page changes update the counter, heading and buttons through
        // pageChangeListener.
        viewPager.addOnPageChangeListener(pageChangeListener);
    }

    private void setClickListeners() {
        nextButton.setOnClickListener(buttonClickListener);
        prevButton.setOnClickListener(buttonClickListener);
        submitButton.setOnClickListener(buttonClickListener);
    }


    /**
     * Submit answers to server and open Result Activity
     */
    private void submitAnswers() {
        // Runs from the submit button or from the time-up dialog; the clock is stopped first so it
        // cannot raise the time-up dialog while the request is in flight.
        Log.d(TAG, "submitAnswer: ");
        timer.cancel();
        SharedPreferences sharedPreferences = getSharedPreferences("user", MODE_PRIVATE);
        // Missing preferences fall back to empty strings, which are sent as they are.
        String userId = sharedPreferences.getString("user_id", "");
        String regId = sharedPreferences.getString("gcm_id", "");

        // Indeterminate spinner; each failure path below dismisses it, and the success paths
        // dismiss it either before leaving or in the shared check further down.
        final MaterialDialog progressDialog = new MaterialDialog.Builder(this).title("Submitting Test").content(R.string.please_wait).progress(true, 0).show();
        // Allows up to 300 seconds each for connecting, reading and writing, so a slow server
        // keeps the spinner up rather than failing early.
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder()
                .readTimeout(300L, TimeUnit.SECONDS)
                .writeTimeout(300L, TimeUnit.SECONDS)
                .connectTimeout(300L, TimeUnit.SECONDS);
        ApiService apiService = new Retrofit.Builder()
                .baseUrl(BaseUrl.BASEURL.getUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient.build())
                .build()
                .create(ApiService.class);

        // Kept in a field so the exit dialogs can cancel a request that is still running.
        submitCall = apiService.submitOtsResult(userId, testId, getAttemptedAnswersString(), regId);
        submitCall.enqueue(new Callback<TestResult>() {
            @Override
            public void onResponse(Call<TestResult> call, Response<TestResult> response) {
                Log.d(TAG, "onResponse: ");


                if (response.isSuccessful()) {
                    Log.d(TAG, "onResponse: result submit successfully ");
                    final TestResult testResult = response.body();
                    // The server's flag picks the outcome: "1" is a fresh successful submission,
                    // "already attempt" means the server had recorded this test before, and any
                    // other value is reported as an error.
                    if (testResult.getFlag().equals("1")) {

                        // Records when this submission succeeded, in local time to the second,
                        // under post_sync_date.
                        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        SharedPreferences.Editor editor = getSharedPreferences("user", MODE_PRIVATE).edit();
                        editor.putString("post_sync_date", sdf.format(new Date(System.currentTimeMillis())));
                        editor.apply();


                        // The database is opened, updated and closed in this order, the same in
                        // both the success and the already-attempted cases.
                        AppDatabase.getInstance().openDatabase();
                        AppDatabase.getInstance().updateTestAttemptedStatus(testId);
                        AppDatabase.getInstance().closeDatabase();
                        Log.d(TAG, "onResponse: source : " + getIntent().getStringExtra("src"));
                        // The "src" extra decides where the user goes: scholarship tests sync
                        // posts and show the message dialog on this screen, other tests move on to
                        // ResultActivity.
                        if (getIntent().getStringExtra("src").equals("Scholarship")) {
                            Log.d(TAG, "onResponse: Source scholarship :");
                            DataSync.syncPosts(getApplicationContext());
                            showExitResultDialog();
                        } else {
                            Log.d(TAG, "onResponse: Do not print this if src scholarship");
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }

                            // The response carries the questions again; they go to the secondary
                            // cache, and their count, not totalQuestions, is sent as tot_ques.
                            List<Question> questions = response.body().getQuestions();
                            ContentCache.setSecondaryList(questions);
                            System.out.println("array size :   " + ContentCache.getSecondaryList().size());

                            Toast.makeText(StartTestActivity2.this, "Test submitted", Toast.LENGTH_SHORT).show();
                            // Passes through the test settings from the launching intent together
                            // with the server's correct, wrong and earned figures.
                            Intent resultIntent = new Intent(StartTestActivity2.this, ResultActivity.class);
                            resultIntent.putExtra("tot_ques", "" + questions.size());
                            resultIntent.putExtra("tot_time", "" + getIntent().getStringExtra("time"));
                            resultIntent.putExtra("type", getIntent().getStringExtra("type"));
                            resultIntent.putExtra("subcategory", getIntent().getStringExtra("subcategory"));
                            resultIntent.putExtra("exam_id", getIntent().getStringExtra("exam_id"));
                            resultIntent.putExtra("activity", getIntent().getStringExtra("activity"));
                            resultIntent.putExtra("tot_correct", testResult.getTotalCorrect());
                            resultIntent.putExtra("tot_wrong", testResult.getTotalIncorrect());
                            resultIntent.putExtra("earn_amount", testResult.getEarnAmount());
                            resultIntent.putExtra("test_id", testId);
                            resultIntent.putExtra("src", getIntent().getStringExtra("src"));
                            startActivity(resultIntent);
                            // After finish() the activity is finishing, so the shared dismissal
                            // check below is skipped for this branch; the spinner was already
                            // dismissed above.
                            finish();
                            overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
                        }
                    } else if (testResult.getFlag().equals("already attempt")) {
                        Toast.makeText(StartTestActivity2.this, "Result already submitted", Toast.LENGTH_SHORT).show();
                        AppDatabase.getInstance().openDatabase();
                        AppDatabase.getInstance().updateTestAttemptedStatus(testId);
                        AppDatabase.getInstance().closeDatabase();
                    } else {
                        Toast.makeText(StartTestActivity2.this, "Error In Result submission ", Toast.LENGTH_SHORT).show();
                    }
                    // Reached by the scholarship, already-attempted and error cases; in the
                    // scholarship case the message dialog is up but the activity is not finishing,
                    // so the spinner is removed here.
                    if (!isFinishing()) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }

                } else {
                    // Any non-2xx status leaves the user on the test with answers intact, able to
                    // press submit again.
                    Log.w(TAG, "onResponse: result submission failed : " + response.code() + " " + response.message());
                    if (!isFinishing()) {
                        Toast.makeText(StartTestActivity2.this, "Something went wrong, Please try again. ", Toast.LENGTH_SHORT).show();
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<TestResult> call, Throwable t) {
                // Network errors, timeouts and cancellation through submitCall.cancel() all end
                // here.
                Log.e(TAG, "onFailure: result submission : " + t.getMessage());
                if (!isFinishing()) {
                    Toast.makeText(StartTestActivity2.this, "Something went wrong, Please try again. ", Toast.LENGTH_SHORT).show();
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            }
        });
    }

    /**
     * Shown after a successful scholarship submission; both OK and cancelling the dialog return to
     * ScholarshipContainer.
     */
    private void showExitResultDialog() {
        Log.d(TAG, "showMessageBox: ");
        final Dialog dialog = new Dialog(StartTestActivity2.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Touches outside do not close it, but the back key still cancels it, and the cancel
        // listener then acts the same as OK.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.message);

        WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
        wmlp.windowAnimations = R.style.dialog_animation1;

        TextView headerText = (TextView) dialog.findViewById(R.id.txtTitle);
        TextView txtMessage = (TextView) dialog.findViewById(R.id.tvMessage);
        Button buttonOk = (Button) dialog.findViewById(R.id.btnOk);
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

                Intent finishIntent = new Intent(StartTestActivity2.this, ScholarshipContainer.class);
                // CLEAR_TOP removes the activities stacked above an existing ScholarshipContainer
                // in the task before it is shown.
                finishIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(finishIntent);
                finish();
                overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                Intent finishIntent = new Intent(StartTestActivity2.this, ScholarshipContainer.class);
                finishIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(finishIntent);
                finish();
                overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);
            }
        });

        headerText.setText(R.string.result_info);
        Long[] scholarIds = {2009L, 2016L};
        List<Long> scholarIdsList = Arrays.asList(scholarIds);
        if (scholarIdsList.contains(1030L)) {
            txtMessage.setText(R.string.aptitude_result_info);
        } else {
            txtMessage.setText(R.string.scholarship_result_info);
        }
        dialog.show();

    }

    /**
     * Counts down from the test duration; each tick rewrites the clock text and reaching zero
     * hands over to showFinishDialog.
     */
    private class TestCountDownTimer extends CountDownTimer {

        public TestCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            remainingTimeView.setText("Completed.");
            timer.cancel();

            // Skipped while the activity is already closing, so no dialog is opened on a screen
            // that is going away.
            if (!isFinishing())
                showFinishDialog();
        }

        @Override
        public void onTick(long millisUntilFinished) {

            // Shows minutes and seconds within the current hour: 3,725,000 ms is 62 min 5 s,
            // giving 62 - 60 = 2 minutes and 3725 - 3720 = 5 seconds, so "02:05"; whole hours are
            // not displayed.
            String time = String.format(Locale.ENGLISH, "%02d:%02d",
                    TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) -
                            TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                    TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));
            Log.d(TAG, "onTick: " + time);
            remainingTimeView.setText(time);
        }
    }

    /**
     * Used once for the first page; later pages get the same text from onPageSelected.
     */
    private void showQuestion(int position) {
        Log.d(TAG, "setUpQuestions: " + position);
    /*set section heading and question number*/

        headingView.setText(questions.get(position).getSectionName());
        remainingQuestionView.setText((position + 1) + "/" + totalQuestions);
    }

    /**
     * Builds one QuestionFragment per list entry, giving each its question and its index, which
     * the fragment passes back in onOptionSelected.
     */
    public class QuestionPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {
        public QuestionPagerAdapter(FragmentManager supportFragmentManager) {
            super(supportFragmentManager);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "Q" + (currentPosition + 1);
        }

        @Override
        public int getCount() {
            // The page count follows the list size, which can differ from the "question" extra
            // shown in the counter.
            return questions.size();
        }

        @Override
        public Fragment getItem(int i) {
            QuestionFragment fragment = new QuestionFragment();
            fragment.setQuestion(questions.get(i));
            fragment.setIndex(i);

            return fragment;
        }

    }

    /**
     * Encodes answers as questionId#option entries joined by "|" in list order; ids 11, 12 and 13
     * with answers "0", "3", "0" give "11#0|12#3|13#0".
     */
    private String getAttemptedAnswersString() {

        Log.d(TAG, "getQuesAttemptedConcatString: ");
        String concat = "";
        for (int index = 0; index < questions.size(); index++) {
            // Unanswered questions are sent with option 0.
            if (attemptedAnswers.get(index).equals("0")) {
                concat += questions.get(index).getQuesId() + "#0|";
            } else {
                concat += questions.get(index).getQuesId() + "#" + attemptedAnswers.get(index) + "|";
            }

        }
        // Drops the trailing "|" left by the loop; an empty question list yields an empty string
        // and nothing is trimmed.
        if (!concat.isEmpty()) {
            concat = concat.substring(0, concat.length() - 1);
        }
        Log.d(".StartTestActivity2", "getQuesAttemptedConcatString: concat string : " + concat);
        return concat;

    }

    /**
     * Called by a QuestionFragment with its own index; a later choice for the same question
     * overwrites the earlier one, so only the last choice is submitted.
     */
    @Override
    public void onOptionSelected(int questionIndex, int optionIndex) {
        Log.d(TAG, "onItemSelected: " + questionIndex + "    " + optionIndex);
        attemptedAnswers.set(questionIndex, String.valueOf(optionIndex));
    }

    /**
     * Back press never leaves directly; it asks for confirmation first.
     */
    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed");
        final Dialog dialog = new Dialog(StartTestActivity2.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);

        dialog.setContentView(R.layout.exit_xml);
        TextView exittext = (TextView) dialog.findViewById(R.id.txtexit);
        TextView heading = (TextView) dialog.findViewById(R.id.tvExitTitle);

        exittext.setText("Do you want to exit this test?");
        heading.setText("Brightpath");
        final Button cancel = (Button) dialog.findViewById(R.id.btnexitcancel);
        final Button done = (Button) dialog.findViewById(R.id.btnexitDone);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaving stops the clock, cancels any submission already sent and empties the
                // primary question cache before closing.
                dialog.dismiss();
                timer.cancel();
                // isExecuted is true once enqueue has run, so cancel is called only on a request
                // that was actually started.
                if (submitCall != null && submitCall.isExecuted()) {
                    submitCall.cancel();
                }
                ContentCache.clearPrimaryList();
                finish();
                overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);

            }
        });
        dialog.show();

    }

    /**
     * Shown when time runs out; submit sends the answers, while the cancel button or cancelling
     * the dialog closes the test without submitting.
     */
    public void showFinishDialog() {
        final Dialog dialog = new Dialog(StartTestActivity2.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.finishexamdialog);

        final Button cancel = (Button) dialog.findViewById(R.id.canceldialog);
        final Button submit = (Button) dialog.findViewById(R.id.submitdialog);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                timer.cancel();
                if (submitCall != null && submitCall.isExecuted()) {
                    submitCall.cancel();
                }

                finish();
                overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                submitAnswers();
            }
        });
        dialog.show();

        // Attached after show(); since outside touches are disabled, it runs when the back key
        // cancels the dialog and closes the test the same way as the cancel button.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                dialogInterface.dismiss();
                timer.cancel();
                if (submitCall != null && submitCall.isExecuted()) {
                    submitCall.cancel();
                }

                finish();
                overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);
            }
        });
    }

}
