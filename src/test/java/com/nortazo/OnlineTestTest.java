/*
 * Robolectric tests drive the exam tiles, quiz tiles, test list, test screens and result screens
 * end to end against the local test server. Each case first builds a signed-in user and fills the
 * local database from the server's own responses through Retrofit. It then starts each screen from
 * the intent the previous screen fired, so the tests follow the same path a user's taps take.
 * Static helpers find list rows by their text after forcing a layout, poll for the next started
 * activity, open a test from a container's list and pick answers by question label. setUp resets
 * the database, the server and the primary question cache before every case.
 */
package com.nortazo;

import static com.nortazo.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.google.gson.JsonObject;
import com.nortazo.api.ApiService;
import com.nortazo.api.AppReading;
import com.nortazo.api.CheckVersion;
import com.nortazo.api.Exam;
import com.nortazo.api.Question;
import com.nortazo.api.TestData;
import com.nortazo.careerflite.R;
import com.nortazo.config.BaseUrl;
import com.nortazo.database.AppDatabase;
import com.nortazo.helper.ContentCache;
import com.nortazo.tab.QuestionFragment;
import com.nortazo.tab.ResultActivity;
import com.nortazo.tab.StartTestActivity;
import com.nortazo.tab.StartTestActivity2;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/** Online mock tests and quizzes: the exam tiles, the test list, taking a test and its result. */
@RunWith(RobolectricTestRunner.class)
public class OnlineTestTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.freshDatabase();
        TestSupport.server();
        // The primary list is static shared state that StartTestActivity reads its questions from,
        // so it is emptied here to keep one case's questions out of the next.
        ContentCache.setPrimaryList(new java.util.ArrayList<>());
    }


    /**
     * A new Retrofit client is built on every call, using the Gson converter, so the tests read
     * the same JSON the app would and can store it through the app's own database methods.
     */
    static ApiService api(BaseUrl base) {
        return new Retrofit.Builder().baseUrl(base.getUrl())
                .addConverterFactory(GsonConverterFactory.create()).build().create(ApiService.class);
    }

    /** A signed-in user whose exams, tests and readings are synced, as after SyncActivity and TargetSyncActivity. */
    static void syncedUser(String userId, boolean withTests) throws Exception {
        // The map holds the user fields that TestSupport.signIn stores for the signed-in user.
        Map<String, Object> user = new HashMap<>();
        user.put("user_id", userId);
        user.put("user_email", "student@mail.example");
        user.put("user_first_name", "Asha");
        user.put("user_last_name", "Verma");
        user.put("profile_percentage", 100);
        user.put("gcm_id", "");
        // 86400000 ms is 24 hours, so the stored test sync date is one day after now, in the
        // yyyy-MM-dd HH:mm:ss form.
        user.put("test_sync_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)
                .format(new Date(System.currentTimeMillis() + 86400000L)));
        TestSupport.signIn(user);
        CheckVersion config = api(BaseUrl.BASEURL_HOME).checkVersion(userId, 50, "YOUR_APP_KEY", "").execute().body();
        AppDatabase db = AppDatabase.getInstance();
        db.openDatabase();
        // The exams from the version check are stored whatever withTests is, so the exam and quiz
        // tiles can always be built.
        for (Exam exam : config.getExams()) {
            db.insertExam(exam);
        }
        // With withTests false no tests or readings are stored, which is the state in which a quiz
        // tile must send the user to sync first.
        if (withTests) {
            for (TestData test : api(BaseUrl.BASEURL).syncTestList(userId, "YOUR_API_KEY", 0).execute().body()) {
                db.insertTestData(test);
            }
            for (AppReading reading : api(BaseUrl.BASEURL).getAppReading(userId, "YOUR_API_KEY", 0, "0")
                    .execute().body().getAppReadingList()) {
                db.insertAppReading(reading);
            }
        }
        // Every use of the shared database instance in these tests is bracketed by openDatabase
        // and closeDatabase.
        db.closeDatabase();
    }

    static Intent examIntent(String examId) {
        // Only exam_id carries a value; the type, subcategory and src extras are passed as empty
        // strings.
        return new Intent(RuntimeEnvironment.getApplication(), ExamContainer.class)
                .putExtra("exam_id", examId).putExtra("type", "").putExtra("subcategory", "").putExtra("src", "");
    }

    /** The row of a test list (or tile grid) whose text view shows the given text. */
    static View row(RecyclerView list, int textId, String text) {
        // A RecyclerView has no child views until it is measured and laid out, so a 1080 by 4000
        // pass binds the rows; only rows that fit in that height can be found.
        list.measure(1080, 4000);
        list.layout(0, 0, 1080, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(textId);
            if (name != null && text.equals(name.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        // Failing here names the missing text instead of letting a later call fail on a null row.
        throw new AssertionError("no row shows " + text);
    }

    static RecyclerView testList(FragmentActivity container) {
        // Only the first attached TestListFragment is used; its view must already exist, which
        // holds after the container's setup().
        for (Fragment fragment : container.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof TestListFragment) {
                return fragment.getView().findViewById(R.id.recycler_view);
            }
        }
        throw new AssertionError("no test list");
    }

    static Intent next(Activity activity) throws InterruptedException {
        // A lambda can only capture effectively final locals, so the one-element array carries the
        // found intent out of the polled condition. Each successful poll takes that intent off the
        // shadow's queue, so a second call waits for a newer start.
        final Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Taps the test's row in the container's test list and returns the test screen it opens. */
    static StartTestActivity2 openTest(FragmentActivity container, String testName) throws InterruptedException {
        // The click goes to the rltestItem view inside the row, not to the row itself.
        row(testList(container), R.id.testname, testName).findViewById(R.id.rltestItem).performClick();
        Intent intent = next(container);
        // The intent is checked before it is used to build the test screen, so a test that opened
        // somewhere else fails here.
        assertEquals(StartTestActivity2.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(StartTestActivity2.class, intent).setup().get();
    }

    static void choose(StartTestActivity2 test, int index, int radioId) {
        for (Fragment fragment : test.getSupportFragmentManager().getFragments()) {
            // Question labels are one-based, so index 0 matches the fragment showing "Q1";
            // fragments without a view are skipped because their label cannot be read.
            if (fragment instanceof QuestionFragment && ((QuestionFragment) fragment).getView() != null
                    && ((TextView) fragment.getView().findViewById(R.id.textViewQuestionNoIcon)).getText()
                    .toString().equals("Q" + (index + 1))) {
                fragment.getView().findViewById(radioId).performClick();
                return;
            }
        }
        throw new AssertionError("no question " + index);
    }

    @Test
    public void examTileOpensTheExamWhoseUnattemptedMockTestIsTakenAndScored() throws Exception {
        syncedUser("1001", true);
        Activity exams = Robolectric.buildActivity(ExamActivity.class).setup().get();
        RecyclerView tiles = exams.findViewById(R.id.recycler_view);
        // Five exams are not expected; four tiles are, because the scholarship exam has no tile.
        assertEquals("the exam tiles without the scholarship exam", 4, tiles.getAdapter().getItemCount());
        row(tiles, R.id.tvTitle1, "SSC CGL").performClick();
        Intent open = next(exams);
        assertEquals(ExamContainer.class.getName(), open.getComponent().getClassName());
        assertEquals("1", open.getStringExtra("exam_id"));

        FragmentActivity container = Robolectric.buildActivity(ExamContainer.class, open).setup().get();
        ViewPager pager = container.findViewById(R.id.viewpager);
        AppDatabase.getInstance().openDatabase();
        // The expected page count is one Mock Tests page plus one for each content type that has
        // stored items for exam 1; with articles and FAQs stored but no notifications or papers,
        // that is 1 + 2 = 3.
        long contentTabs = 0;
        for (String type : new String[]{"article", "faq", "notification", "model_test_paper"}) {
            contentTabs += AppDatabase.getInstance().getContentCountByExamIdAndType("1", type) > 0 ? 1 : 0;
        }
        AppDatabase.getInstance().closeDatabase();
        assertEquals("Mock Tests", pager.getAdapter().getPageTitle(0).toString());
        assertEquals(1 + contentTabs, pager.getAdapter().getCount());

        StartTestActivity2 test = openTest(container, "SSC CGL Mock Test 1");
        // One fragment is expected per question, so three fragments mean three questions were
        // fetched.
        assertEquals("the fetched questions are shown", 3, test.getSupportFragmentManager().getFragments().size());
        choose(test, 0, R.id.radioButton22);   // correct
        choose(test, 1, R.id.radioButton11);   // wrong; the third stays unanswered
        test.findViewById(R.id.btnSubmit).performClick();
        Intent result = next(test);
        assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
        // The counts travel as string extras: one correct and one wrong out of the three
        // questions.
        assertEquals("1", result.getStringExtra("tot_correct"));
        assertEquals("1", result.getStringExtra("tot_wrong"));
        AppDatabase.getInstance().openDatabase();
        assertEquals("the test is marked attempted", 1,
                (int) AppDatabase.getInstance().getTestList("1").get(0).getIsAttempted());
        AppDatabase.getInstance().closeDatabase();

        Activity shown = Robolectric.buildActivity(ResultActivity.class, result).setup().get();
        PieChart chart = shown.findViewById(R.id.chart);
        // The chart holds three slices with one question each: one correct, one wrong and one left
        // unanswered.
        assertEquals(3, chart.getData().getDataSet().getEntryCount());
        for (int i = 0; i < 3; i++) {
            assertEquals("correct, incorrect, not attempted", 1f, chart.getData().getDataSet().getEntryForIndex(i).getValue(), 0f);
        }
        // The result list shows one row per question, answered or not.
        assertEquals(3, ((RecyclerView) shown.findViewById(R.id.resultlist)).getAdapter().getItemCount());
        assertTrue(TestSupport.screenText(shown).contains("1 Correct"));
    }

    @Test
    public void aTestScreenRecreatedByTheSystemShowsItsQuestionsAndKeepsTheAnswer() throws Exception {
        syncedUser("1005", true);   // a user of its own: the other cases take this test as 1001
        FragmentActivity container = Robolectric.buildActivity(ExamContainer.class, examIntent("1")).setup().get();
        row(testList(container), R.id.testname, "SSC CGL Mock Test 1").findViewById(R.id.rltestItem).performClick();
        ActivityController<StartTestActivity2> test = Robolectric.buildActivity(StartTestActivity2.class, next(container)).setup();
        choose(test.get(), 0, R.id.radioButton22);   // correct
        // recreate() destroys and rebuilds the activity, as a configuration change does; the first
        // answer, chosen before it, must still count towards the result.
        test.recreate();
        choose(test.get(), 1, R.id.radioButton11);   // wrong
        test.get().findViewById(R.id.btnSubmit).performClick();
        Intent result = next(test.get());
        assertEquals("1", result.getStringExtra("tot_correct"));
        assertEquals("1", result.getStringExtra("tot_wrong"));
    }

    @Test
    public void attemptedTestFetchesItsResultAndBackClearsIt() throws Exception {
        syncedUser("1001", true);
        FragmentActivity container = Robolectric.buildActivity(ExamContainer.class, examIntent("1")).setup().get();
        // Mock Test 2 has a stored result: 9011 answered 3 (correct), 9012 answered 1 (wrong).
        row(testList(container), R.id.testname, "SSC CGL Mock Test 2").findViewById(R.id.rltestItem).performClick();
        // Mock Test 2 is already attempted, so its tap goes straight to ResultActivity and no test
        // screen opens.
        Intent result = next(container);
        assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("1", result.getStringExtra("tot_correct"));
        assertEquals("1", result.getStringExtra("tot_wrong"));
        // The secondary cache holds the two stored answers that the result screen reads.
        assertEquals(2, ContentCache.getSecondaryList().size());
        Activity shown = Robolectric.buildActivity(ResultActivity.class, result).setup().get();
        shown.onBackPressed();
        assertTrue("back from a list result just closes it", shown.isFinishing());
        // Pressing back must both finish the result and empty the secondary cache, so that no
        // stale answers remain for the next result.
        assertTrue(ContentCache.getSecondaryList().isEmpty());
    }

    @Test
    public void quizTileSyncsFirstWhenNoTestsAreStored() throws Exception {
        syncedUser("1001", false);
        Activity quiz = Robolectric.buildActivity(Quiz.class).setup().get();
        RecyclerView tiles = quiz.findViewById(R.id.recycler_view);
        assertEquals("the quiz tiles", 2, tiles.getAdapter().getItemCount());
        row(tiles, R.id.tvTitle1, "GK Quiz").performClick();
        // No tests are stored yet, so the tile leads to TargetSyncActivity rather than the exam.
        assertEquals(TargetSyncActivity.class.getName(), next(quiz).getComponent().getClassName());

        // The same tiles activity is reused after the sync; the second tap must now open the
        // container for exam 40.
        syncedUser("1001", true);
        row(tiles, R.id.tvTitle1, "GK Quiz").performClick();
        Intent open = next(quiz);
        assertEquals(ExamContainer.class.getName(), open.getComponent().getClassName());
        assertEquals("40", open.getStringExtra("exam_id"));
    }

    @Test
    public void timedTestRunsOutAndItsFinishDialogSubmitsToTheExpandableResult() throws Exception {
        syncedUser("1003", true);
        // StartTestActivity takes its questions from the primary cache, so the cache is filled
        // from the server before the screen is built.
        ContentCache.setPrimaryList(api(BaseUrl.BASEURL).getOtsTestQuestions("1003", "t-bank-1", "")
                .execute().body().getQuestions());
        StartTestActivity test = Robolectric.buildActivity(StartTestActivity.class, bankPracticeSet()).setup().get();
        assertTrue(TestSupport.screenText(test).contains("Which body regulates banks in India?"));
        test.findViewById(R.id.opt_lay2).performClick();   // correct
        // With two questions, Submit stays hidden on the first and appears after a single tap on
        // next.
        assertEquals("Submit waits for the last question", View.GONE, test.findViewById(R.id.submit).getVisibility());
        test.findViewById(R.id.next).performClick();
        assertEquals(View.VISIBLE, test.findViewById(R.id.submit).getVisibility());

        // The countdown runs on the main looper, so idling it advances the timer. After 30 s it
        // reads 00:29; the 61 s idled in total pass the one-minute limit set by the time extra of
        // 1, and the time-up dialog shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals("00:29", ((TextView) test.findViewById(R.id.remainingtime)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        Dialog finish = ShadowDialog.getLatestDialog();
        assertTrue("time up asks to submit", finish != null && finish.isShowing());
        finish.findViewById(R.id.submitdialog).performClick();

        Intent result = next(test);
        assertEquals(ExpandableListResult.class.getName(), result.getComponent().getClassName());
        // Only the first question was answered, and correctly; the unanswered second counts as
        // neither correct nor wrong.
        assertEquals("1", result.getStringExtra("tot_correct"));
        assertEquals("0", result.getStringExtra("tot_wrong"));
        Activity shown = Robolectric.buildActivity(ExpandableListResult.class, result).setup().get();
        assertTrue(TestSupport.screenText(shown).contains("Which body regulates banks in India?"));
    }

    static Intent bankPracticeSet() {
        // The two-question, one-minute practice set of exam 2, with activity and src naming the
        // screens it is launched from.
        return new Intent(RuntimeEnvironment.getApplication(), StartTestActivity.class)
                .putExtra("test_id", "t-bank-1").putExtra("test_name", "Bank PO Practice Set")
                .putExtra("question", "2").putExtra("time", "1").putExtra("activity", "TestListFragment")
                .putExtra("src", "ExamContainer").putExtra("type", "").putExtra("subcategory", "").putExtra("exam_id", "2");
    }

    @Test
    public void anArrowOnALastQuestionWithoutAFifthOptionKeepsThatRowHidden() throws Exception {
        syncedUser("1003", true);
        List<Question> questions = api(BaseUrl.BASEURL).getOtsTestQuestions("1003", "t-bank-1", "")
                .execute().body().getQuestions();
        // The question is rebuilt through a Gson JSON tree so that opt_5 can be removed without a
        // setter, which leaves the second question with four options.
        JsonObject fourOptions = TestSupport.GSON.toJsonTree(questions.get(1)).getAsJsonObject();
        fourOptions.remove("opt_5");
        questions.set(1, TestSupport.GSON.fromJson(fourOptions, Question.class));
        ContentCache.setPrimaryList(questions);
        StartTestActivity test = Robolectric.buildActivity(StartTestActivity.class, bankPracticeSet()).setup().get();
        // next reaches the last question before the arrow is tapped; the 200 ms idle lets posted
        // view updates run before the fifth option row is checked.
        test.findViewById(R.id.next).performClick();
        test.findViewById(R.id.swape_arrow1).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(View.GONE, test.findViewById(R.id.opt_lay5).getVisibility());
    }

    @Test
    public void testScreenWithoutAnyAnswerSendsEveryQuestionUnansweredAndRefusesASecondTry() throws Exception {
        syncedUser("1003", true);
        FragmentActivity container = Robolectric.buildActivity(ExamContainer.class, examIntent("40")).setup().get();
        StartTestActivity2 test = openTest(container, "GK Quiz 1");
        test.findViewById(R.id.btnSubmit).performClick();
        Intent result = next(test);
        assertEquals("0", result.getStringExtra("tot_correct"));
        assertEquals("0", result.getStringExtra("tot_wrong"));
        // Submitting at once sends both questions unanswered: 0 correct, 0 wrong, 2 in total.
        assertEquals("2", result.getStringExtra("tot_ques"));

        // Stored as not attempted again (as on another phone): the server refuses it, no test opens.
        AppDatabase.getInstance().openDatabase();
        // The stored row is replaced by one with is_attempted 0, so the list offers the test again
        // while the server still holds the earlier attempt.
        AppDatabase.getInstance().deleteTestDataByHash("t-quiz-1");
        AppDatabase.getInstance().insertTestData(TestSupport.GSON.fromJson("{test_hash:'t-quiz-1',exam_id:40,"
                + "test_name:'GK Quiz 1',total_ques:'2',total_time:'5',test_desc:'',test_status:1,is_attempted:0}", TestData.class));
        AppDatabase.getInstance().closeDatabase();
        FragmentActivity again = Robolectric.buildActivity(ExamContainer.class, examIntent("40")).setup().get();
        row(testList(again), R.id.testname, "GK Quiz 1").findViewById(R.id.rltestItem).performClick();
        waitFor(() -> "You have already taken this test".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal toast no activity may have been started.
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void testScreenReportsATransportFailureAndStaysOpen() throws Exception {
        syncedUser("1001", true);
        FragmentActivity container = Robolectric.buildActivity(ExamContainer.class, examIntent("2")).setup().get();
        String server = System.getProperty("careerflite.server");
        // The server property points at port 9 on the loopback address, where no server is
        // expected to answer, so the fetch fails at the transport level.
        System.setProperty("careerflite.server", "http://127.0.0.1:9");
        try {
            row(testList(container), R.id.testname, "Bank PO Practice Set").findViewById(R.id.rltestItem).performClick();
            // Either failure message is accepted, the literal one or the error_msg string
            // resource.
            waitFor(() -> "Something went wrong, Please try again".equals(ShadowToast.getTextOfLatestToast())
                    || container.getString(R.string.error_msg).equals(ShadowToast.getTextOfLatestToast()));
            assertNull("no test screen without questions", shadowOf(container).getNextStartedActivity());
        } finally {
            // The finally block puts the old value back so that later cases reach the test server
            // again.
            System.setProperty("careerflite.server", server);
        }
    }
}
