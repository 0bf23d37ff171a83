/*
 * Drives the career question flow from end to end: asking a question, the thread screen, replying,
 * and the screens that typed replies open. Every test starts from an empty database and a
 * signed-in student. Network calls run asynchronously, so the tests either poll the local comments
 * table with waitFor or wait for the log lines the screens write from their onResponse and
 * onFailure callbacks. The thread helper reads the comments stored under TAG, which is also the
 * "tag" extra each screen receives.
 */
package com.nortazo;

import static com.nortazo.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.nortazo.api.CareerComment;
import com.nortazo.api.TestData;
import com.nortazo.careerflite.R;
import com.nortazo.database.AppDatabase;
import com.nortazo.edudiscussion.CareerExpertProfile;
import com.nortazo.edudiscussion.UniProfileActivity;
import com.nortazo.helper.ContentCache;
import com.nortazo.helper.DataSync;
import com.nortazo.tab.StartTestActivity;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** A career question, the counsellors' thread and the screens its replies link to. */
@RunWith(RobolectricTestRunner.class)
public class CareerQueryTest {
    /**
     * The thread name, used both as the comments' key in the local table and as the "tag" extra.
     */
    private static final String TAG = "Career Lift";

    @Before
    public void setUp() throws Exception {
        TestSupport.freshDatabase();
        TestSupport.server();
        Map<String, Object> user = TestSupport.student();
        user.put("user_first_name", "Asha");
        user.put("user_last_name", "Verma");
        user.put("role", "student");
        user.put("user_image_path", "");
        TestSupport.signIn(user);
    }


    /**
     * True when any captured log line for this tag starts with the given prefix. The tests use it
     * to learn that an asynchronous callback has run.
     */
    private static boolean logged(String tag, String start) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.startsWith(start));
    }

    /**
     * Opens and closes the database around each read, so waitFor can poll it again and again.
     */
    private static List<CareerComment> thread() {
        AppDatabase.getInstance().openDatabase();
        List<CareerComment> comments = AppDatabase.getInstance().getCareerComments(TAG);
        AppDatabase.getInstance().closeDatabase();
        return comments;
    }

    /** The state of a synced user: the thread and the institutes from DataSync.syncCareerQuery. */
    private static void syncThread() throws InterruptedException {
        DataSync.syncCareerQuery(RuntimeEnvironment.getApplication());
        // Five or more stored comments is the point at which the synced thread counts as complete.
        waitFor(() -> thread().size() >= 5);
    }

    private static CareerQueryResponse openThread() throws InterruptedException {
        Intent intent = new Intent().putExtra("tag", TAG).putExtra("src", "CareerQueryInstListActivity");
        // The log is cleared before the screen is built, so an onResponse left by an earlier
        // screen cannot end the wait below.
        ShadowLog.clear();
        CareerQueryResponse screen = Robolectric.buildActivity(CareerQueryResponse.class, intent).setup().get();
        // Either callback ends the wait, so the helper also works when the server cannot be
        // reached.
        waitFor(() -> logged("CareerQueryResponse", "onResponse") || logged("CareerQueryResponse", "onFailure"));
        return screen;
    }

    /**
     * Sets the text of one input and clicks one button, as a user does when submitting a form.
     */
    private static void type(Activity screen, int input, int button, String text) {
        ((EditText) screen.findViewById(input)).setText(text);
        screen.findViewById(button).performClick();
    }

    /** Clicks the card of the reply at this position and returns the screen it opens at once. */
    private static Intent clickReply(CareerQueryResponse screen, int position) {
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        // findViewHolderForAdapterPosition finds only rows that are laid out. Without the scroll
        // and the fixed 480x800 layout, a far reply's holder would be null.
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // No idling here: a screen opened from a server's answer is left for the caller to wait for.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // The intent is consumed here, so repeated clicks on the same screen each return their own
        // target.
        return shadowOf(screen).getNextStartedActivity();
    }

    /**
     * Returns the position, in the stored thread, of the first reply with this type and key. The
     * callers use it as the adapter position. The test fails when no reply matches.
     */
    private static int indexOf(String type, String key) {
        List<CareerComment> comments = thread();
        for (int i = 0; i < comments.size(); i++) {
            if (comments.get(i).getCommentType().equals(type) && comments.get(i).getCommentKey().equals(key)) {
                return i;
            }
        }
        throw new AssertionError("no " + type + " reply " + key);
    }

    /**
     * Stores a test with two questions under the given hash. attempted is 0 for a new test and 1
     * for one already taken, and the test below expects the two to open different screens.
     */
    private static void storeTest(String hash, int attempted) {
        TestData test = new TestData();
        test.setTestHash(hash);
        test.setExamId(99999);
        test.setTestName("Linked test");
        test.setTotalQues("2");
        test.setTotalTime("10");
        test.setIsAttempted(attempted);
        AppDatabase.getInstance().openDatabase();
        AppDatabase.getInstance().insertTestData(test);
        AppDatabase.getInstance().closeDatabase();
    }

    @Test
    public void askedQuestionIsStoredSentAndAnsweredInTheThread() throws Exception {
        syncThread();
        int synced = thread().size();
        AskCareerQuestion ask = Robolectric.buildActivity(AskCareerQuestion.class).setup().get();
        // The spaces around the question check that it is trimmed before it is stored.
        type(ask, R.id.message, R.id.submit, "  Is B.Pharm a good choice?  ");

        Intent next = shadowOf(ask).getNextStartedActivity();
        assertEquals(CareerQueryResponse.class.getName(), next.getComponent().getClassName());
        assertEquals(TAG, next.getStringExtra("tag"));
        // The ask screen closes itself once it has handed over to the thread screen.
        assertTrue(ask.isFinishing());
        // Stored at once under the placeholder id, which the server's answer replaces.
        assertEquals("Is B.Pharm a good choice?", thread().get(synced).getComment());
        // The question sits at index synced because the synced comments come before it.
        waitFor(() -> !thread().get(synced).getCommentId().equals("-1"));

        CareerQueryResponse screen = Robolectric.buildActivity(CareerQueryResponse.class, next).setup().get();
        // The thread screen shows the synced comments plus the new question, so 5 synced comments
        // give 6 rows.
        assertEquals(synced + 1, ((RecyclerView) screen.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        type(screen, R.id.etAddComment, R.id.ibCommentSubmit, "Thank you, I will take the test.");
        waitFor(() -> thread().size() == synced + 2);
        assertEquals("Thank you, I will take the test.", thread().get(synced + 1).getComment());
        // A positive id comes from the server's answer.
        assertTrue(Long.parseLong(thread().get(synced + 1).getCommentId()) > 0);

        CareerQueryInstListActivity tags = Robolectric.buildActivity(CareerQueryInstListActivity.class,
                new Intent().putExtra("src", "home")).setup().get();
        RecyclerView list = tags.findViewById(R.id.recycler_view);
        // measure(0, 0) passes UNSPECIFIED specs, which is enough here because only the first row
        // is read.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(TAG, ((TextView) row.findViewById(R.id.tvInstName)).getText().toString());
        // The count covers the synced comments, the question and the reply, so 5 synced comments
        // read "7 comment".
        assertEquals((synced + 2) + " comment", ((TextView) row.findViewById(R.id.tvCommentCount)).getText().toString());
        row.performClick();
        assertEquals(TAG, shadowOf(tags).getNextStartedActivity().getStringExtra("tag"));
    }

    @Test
    public void emptyQuestionOrReplyIsRefusedAndNoThreadShowsNoRecord() throws Exception {
        AskCareerQuestion ask = Robolectric.buildActivity(AskCareerQuestion.class).setup().get();
        // A question made only of spaces counts as empty once trimmed.
        type(ask, R.id.message, R.id.submit, "   ");
        assertEquals("Please type your question", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(ask).getNextStartedActivity());

        CareerQueryInstListActivity tags = Robolectric.buildActivity(CareerQueryInstListActivity.class,
                new Intent().putExtra("src", "home")).setup().get();
        // Before any sync there are no threads, so the list screen shows its no-record view.
        assertEquals(View.VISIBLE, tags.findViewById(R.id.norecord).getVisibility());

        CareerQueryResponse screen = openThread();
        // The thread is refreshed from list_career_comments_v5 into the local table and the list.
        int shown = thread().size();
        assertTrue(shown >= 5);
        // A single space is refused too, and the list keeps its length.
        type(screen, R.id.etAddComment, R.id.ibCommentSubmit, " ");
        assertEquals("Please type comment first", ShadowToast.getTextOfLatestToast());
        assertEquals(shown, ((RecyclerView) screen.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void sendingFailureKeepsTheQuestionUnconfirmedAndTheReplyUnstored() throws Exception {
        String address = System.getProperty("careerflite.server");
        // Every call now goes to port 1 on the loopback address and fails to connect. The old
        // value is restored in finally so that the other tests reach the server.
        System.setProperty("careerflite.server", "http://127.0.0.1:1");
        try {
            AskCareerQuestion ask = Robolectric.buildActivity(AskCareerQuestion.class).setup().get();
            type(ask, R.id.message, R.id.submit, "Which exams after B.Sc?");
            // The thread screen is still started although the send will fail, so opening it does
            // not wait for the server.
            assertNotNull(shadowOf(ask).getNextStartedActivity());
            waitFor(() -> logged("AskCareerQuestion", "onFailure"));
            // With a fresh database and no sync, the question is the only comment. It keeps the
            // placeholder id -1 because no answer replaced it.
            assertEquals("-1", thread().get(0).getCommentId());

            CareerQueryResponse screen = openThread();
            type(screen, R.id.etAddComment, R.id.ibCommentSubmit, "Any answer?");
            waitFor(() -> logged("CareerQueryResponse", "onFailure: submitCareerQuery"));
            // The screen shows the question and the failed reply, while the table still holds only
            // the question.
            assertEquals(2, ((RecyclerView) screen.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
            assertEquals(1, thread().size());

            // opened from a push while the server is down: there is no list, so a reply is refused
            ShadowLog.clear();
            CareerQueryResponse pushed = Robolectric.buildActivity(CareerQueryResponse.class,
                    new Intent().putExtra("tag", TAG).putExtra("src", "gcm")).setup().get();
            waitFor(() -> logged("CareerQueryResponse", "onFailure"));
            // The toast record is reset so the assertion below reads only the toast raised by this
            // reply.
            ShadowToast.reset();
            type(pushed, R.id.etAddComment, R.id.ibCommentSubmit, "Any answer now?");
            assertEquals("Something went wrong, Please try again", ShadowToast.getTextOfLatestToast());
            assertEquals(1, thread().size());
        } finally {
            System.setProperty("careerflite.server", address);
        }
    }

    @Test
    public void instProfileAndFaqRepliesOpenTheirScreens() throws Exception {
        syncThread();
        CareerQueryResponse screen = openThread();

        // An institute reply opens the institute profile screen for its key.
        Intent inst = clickReply(screen, indexOf("inst", "2d5ec2c9c89a3df654861e978278d74"));
        assertEquals(UniProfileActivity.class.getName(), inst.getComponent().getClassName());
        // The institute comes from the career_institute row the sync cached.
        UniProfileActivity profile = Robolectric.buildActivity(UniProfileActivity.class, inst).setup().get();
        assertEquals("Rajiv Gandhi Proudyogiki Vishwavidyalaya",
                ((TextView) profile.findViewById(R.id.tvInstName)).getText().toString());
        assertEquals("State technological university, Bhopal",
                ((TextView) profile.findViewById(R.id.tvInstDetails)).getText().toString());
        // This cached institute is expected to show three pager pages. The one fetched in a later
        // test shows two.
        assertEquals(3, ((ViewPager) profile.findViewById(R.id.viewpager)).getAdapter().getCount());

        // A profile reply has an empty key. It opens the student's own profile editor and tells it
        // which screen it came from.
        Intent own = clickReply(screen, indexOf("profile", ""));
        assertEquals(ViewNEditProfile.class.getName(), own.getComponent().getClassName());
        assertEquals("CareerQueryResponse", own.getStringExtra("activity"));

        Intent faq = clickReply(screen, indexOf("faq", "1"));
        assertEquals(FaqListActivity.class.getName(), faq.getComponent().getClassName());
        // The FAQ reply passes its key as the category extra.
        assertEquals("1", faq.getStringExtra("category"));
    }

    @Test
    public void testReplyStartsANewTestShowsAnAttemptedOnesResultOrReportsItMissing() throws Exception {
        syncThread();
        CareerQueryResponse screen = openThread();
        int aptitude = indexOf("test", "t-apt-1");
        // Without a stored test, the click only shows a toast.
        clickReply(screen, aptitude);
        assertEquals("This test is not available.", ShadowToast.getTextOfLatestToast());

        storeTest("t-apt-1", 0);
        clickReply(screen, aptitude);
        // Opening the test waits on asynchronous work, so the test polls with peek, which does not
        // consume the intent, and then takes the intent.
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent start = shadowOf(screen).getNextStartedActivity();
        assertEquals(StartTestActivity.class.getName(), start.getComponent().getClassName());
        assertEquals("t-apt-1", start.getStringExtra("test_id"));
        // project-gaps §3.4: the count is that of the questions received, not of an unfilled list.
        assertEquals("2", start.getStringExtra("question"));

        // An attempted test (a counsellor's link to the one the student took) opens its result.
        CareerComment link = thread().get(aptitude);
        // The copied reply gets a new id and key, so storing it adds a second test reply that
        // points at an attempted test.
        link.setCommentId("900");
        link.setCommentKey("t-ssc-2");
        AppDatabase.getInstance().openDatabase();
        AppDatabase.getInstance().insertCareerComment(link);
        AppDatabase.getInstance().closeDatabase();
        storeTest("t-ssc-2", 1);
        // The thread screen is opened again so that its list includes the added reply.
        CareerQueryResponse again = openThread();
        clickReply(again, indexOf("test", "t-ssc-2"));
        waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
        Intent result = shadowOf(again).getNextStartedActivity();
        assertEquals(ExpandableListResult.class.getName(), result.getComponent().getClassName());
        assertEquals("t-ssc-2", result.getStringExtra("test_id"));
        // Two entries are expected in the list that ContentCache holds for the result screen.
        assertEquals(2, ContentCache.getSecondaryList().size());
    }

    @Test
    public void instituteIsFetchedForScholarshipOrWhenNotCachedAndAnUnknownOneIsReported() throws Exception {
        UniProfileActivity fetched = Robolectric.buildActivity(UniProfileActivity.class, new Intent()
                .putExtra("inst_id", "71388617fa8400db6fe8e4407c15776").putExtra("src", "CareerQueryResponse")).setup().get();
        waitFor(() -> ((TextView) fetched.findViewById(R.id.tvInstName)).getText().toString().equals("Devi Ahilya University"));
        assertEquals(2, ((ViewPager) fetched.findViewById(R.id.viewpager)).getAdapter().getCount());

        UniProfileActivity unknown = Robolectric.buildActivity(UniProfileActivity.class, new Intent()
                .putExtra("inst_id", "no-such-institute").putExtra("src", "Scholarship")).setup().get();
        // An id the server does not know raises a toast and leaves the name empty.
        waitFor(() -> "No institute available".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", ((TextView) unknown.findViewById(R.id.tvInstName)).getText().toString());
    }

    @Test
    public void expertIconOpensTheCounselingTeamPage() throws Exception {
        AskCareerQuestion ask = Robolectric.buildActivity(AskCareerQuestion.class).setup().get();
        // The expert icon on the ask screen leads to the counselling team's page.
        ask.findViewById(R.id.ibCreatePost).performClick();
        Intent next = shadowOf(ask).getNextStartedActivity();
        assertEquals(CareerExpertProfile.class.getName(), next.getComponent().getClassName());
        CareerExpertProfile team = Robolectric.buildActivity(CareerExpertProfile.class, next).setup().get();
        assertTrue(TestSupport.screenText(team).startsWith("Counseling Team"));
    }
}
