/*
 * Tests push handling by feeding payloads through OneSignal's own classes. payload() builds a
 * GCM-style message and parses it with OneSignal's non-public NotificationBundleProcessor method.
 * receive() passes it to MyNotificationExtenderService and reports whether the service hides it,
 * and open() hands an opened result to the handler stored in OneSignal's init builder and returns
 * the activity the application started. setUp resets the database, signs in a student and seeds
 * two communities and two exams, one of each enabled and one not, which the forum and exam checks
 * rely on. The database helpers open and close AppDatabase around each single query.
 */
package com.nortazo;

import static com.nortazo.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.nortazo.api.Community;
import com.nortazo.api.Exam;
import com.nortazo.api.HomeElement;
import com.nortazo.careerflite.R;
import com.nortazo.database.AppDatabase;
import com.nortazo.edudiscussion.PostListActivity;
import com.nortazo.edudiscussion.PostViewActivity;
import com.nortazo.tab.WebArticle;
import com.onesignal.OSNotification;
import com.onesignal.OSNotificationAction;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OSNotificationPayload;
import com.onesignal.OSNotificationReceivedResult;
import com.onesignal.OneSignal;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Push notifications: the extender service's show/hide rules and the opened handler's routes. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * open() reads the activities started on this application through its shadow.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshDatabase();
        TestSupport.server();
        app = RuntimeEnvironment.getApplication();
        Map<String, Object> user = TestSupport.student();
        TestSupport.signIn(user);
        // The inserts are wrapped in open and close. Community 401 is checked and 402 is not; exam
        // 1 has status 1 and exam 2 has status 0.
        AppDatabase db = AppDatabase.getInstance();
        db.openDatabase();
        db.insertCommunity(TestSupport.GSON.fromJson("{community_id:'401',tag:'Career Guidance',checked_status:1}", Community.class));
        db.insertCommunity(TestSupport.GSON.fromJson("{community_id:'402',tag:'Engineering',checked_status:0}", Community.class));
        db.insertExam(TestSupport.GSON.fromJson("{exam_id:1,exam_name:'SSC CGL',status:1}", Exam.class));
        db.insertExam(TestSupport.GSON.fromJson("{exam_id:2,exam_name:'Bank PO',status:0}", Exam.class));
        db.closeDatabase();
    }

    // ---- the payload as OneSignal hands it over -------------------------------------------

    /** A GCM message as OneSignal receives it ("custom" holds the id and the additional data), parsed by OneSignal. */
    private static OSNotificationPayload payload(JSONObject data) throws Exception {
        // Each call puts a new random id under "i", so no two payloads share an id.
        JSONObject custom = new JSONObject().put("i", UUID.randomUUID().toString()).put("a", data);
        // "custom" is stored as the string form of the object rather than as a nested object.
        JSONObject gcm = new JSONObject().put("title", "Career Flite").put("alert", "New for you")
                .put("custom", custom.toString());
        // The parser is not public, so it is looked up by name and made accessible; it is static,
        // so invoke gets a null receiver.
        Method from = Class.forName("com.onesignal.NotificationBundleProcessor")
                .getDeclaredMethod("OSNotificationPayloadFrom", JSONObject.class);
        from.setAccessible(true);
        return (OSNotificationPayload) from.invoke(null, gcm);
    }

    /** True when the service hides the notification. */
    private static boolean receive(JSONObject data) throws Exception {
        OSNotificationReceivedResult result = new OSNotificationReceivedResult();
        result.payload = payload(data);
        // A new service is built and created on every call, so no service instance is shared
        // between receives.
        MyNotificationExtenderService service = Robolectric.buildService(MyNotificationExtenderService.class).create().get();
        return service.onNotificationProcessing(result);
    }

    /** Taps a notification: the opened result goes to the handler MyApplication registered. */
    private Intent open(JSONObject data) throws Exception {
        OSNotificationOpenResult result = new OSNotificationOpenResult();
        result.notification = new OSNotification();
        result.notification.payload = payload(data);
        result.action = new OSNotificationAction();
        result.action.type = OSNotificationAction.ActionType.Opened;
        // The opened handler lives in a private field of the current init builder and is read by
        // reflection, so the test reaches the same handler the application registered.
        OneSignal.Builder builder = OneSignal.getCurrentOrNewInitBuilder();
        Field handler = OneSignal.Builder.class.getDeclaredField("mNotificationOpenedHandler");
        handler.setAccessible(true);
        ((OneSignal.NotificationOpenedHandler) handler.get(builder)).notificationOpened(result);
        // Robolectric's getNextStartedActivity returns null when nothing was started and consumes
        // the intent it returns.
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * keyValues alternates String keys and values; an odd count throws at keyValues[i + 1].
     */
    private static JSONObject push(String screen, Object... keyValues) throws Exception {
        JSONObject data = new JSONObject().put("screen", screen);
        for (int i = 0; i < keyValues.length; i += 2) {
            data.put((String) keyValues[i], keyValues[i + 1]);
        }
        return data;
    }

    private static JSONObject post(int postId, String communityId) throws Exception {
        // Holds the full set of fields used for a forum post; a test elsewhere removes
        // grp_hash_tag to show that one missing field hides the push.
        JSONObject data = push("edu_post", "post_id", postId, "community_id", communityId, "title", "Which stream?",
                "desc", "Maths or economics", "user_id", "1002", "fname", "Ravi", "lname", "Rao", "org", "CFA",
                "job_title", "Mentor", "city", "Bhopal", "user_image", "", "post_image", "", "post_type", "discussion",
                "post_date", "2024-05-03 10:00:00", "video_url", "", "tag", "Career Guidance", "status", "publish",
                "reward", "0", "correct_response", "", "attempt_msg", "", "app_id", "1030", "reserve1", "",
                "grp_hash_tag", "#career");
        return data;
    }

    private static JSONObject reading(String screen, String hash, String category) throws Exception {
        // The hash is the key that readings() counts stored content by.
        return push(screen, "hash", hash, "title", "Reading " + hash, "category", category, "subcategory", "1",
                "type", "article", "add_date", "2024-05-03 09:00:00", "content", "<p>text</p>", "url", "");
    }

    private static void homeElement(int id, int status) {
        AppDatabase.getInstance().openDatabase();
        // Stores a home element with the given id and status, which the exam and reading tests
        // switch on.
        AppDatabase.getInstance().insertHomeElement(TestSupport.GSON.fromJson(
                "{home_element_id:" + id + ",status:" + status + "}", HomeElement.class));
        AppDatabase.getInstance().closeDatabase();
    }

    private static void setPref(String key, String value) {
        // commit() writes synchronously, so the next receive already sees the value.
        RuntimeEnvironment.getApplication().getSharedPreferences("user", 0).edit().putString(key, value).commit();
    }


    private static long newPosts() {
        AppDatabase.getInstance().openDatabase();
        // Counts the posts the database holds as new, which the forum tests compare with the
        // number of pushes stored.
        long count = AppDatabase.getInstance().getNewPostCount();
        AppDatabase.getInstance().closeDatabase();
        return count;
    }

    private static boolean postStored(int postId) {
        AppDatabase.getInstance().openDatabase();
        // Post ids are stored as text, so the int is turned into a String.
        boolean stored = AppDatabase.getInstance().isPostAvailable("" + postId);
        AppDatabase.getInstance().closeDatabase();
        return stored;
    }

    private static long readings(String hash) {
        AppDatabase.getInstance().openDatabase();
        long count = AppDatabase.getInstance().getContentCountByHash(hash);
        AppDatabase.getInstance().closeDatabase();
        return count;
    }

    // ---- receive ---------------------------------------------------------------------------

    @Test
    public void pushedPostIsStoredAsUnreadAndShown() throws Exception {
        // Community 401 is checked, so the post is both shown and stored.
        assertFalse("shown", receive(post(901, "401")));
        assertTrue(postStored(901));
        assertEquals("counts on the home badge as unread", 1, newPosts());
    }

    @Test
    public void nothingIsShownOrStoredForAnExpiredAppABlockedAccountOrNoUser() throws Exception {
        // An expiry date in the past hides the push; the empty string afterwards stops the expiry
        // check from hiding it.
        setPref("app_expiry_date", "2000-01-01");
        assertTrue(receive(post(902, "401")));
        setPref("app_expiry_date", "");
        // Account status 2 and status 3 both hide pushes, for a forum post and for a home push
        // alike.
        setPref("account_status", "2");
        assertTrue(receive(post(902, "401")));
        setPref("account_status", "3");
        assertTrue(receive(push("home")));
        setPref("account_status", "1");
        // With no user id even a home push is hidden.
        setPref("user_id", "");
        assertTrue(receive(push("home")));
        // None of the hidden pushes stored post 902.
        assertFalse(postStored(902));
        setPref("user_id", "1001");
        assertFalse("the signed-in user's home push is shown", receive(push("home")));
    }

    @Test
    public void forumPushesFollowMuteCommunityAndStoredPost() throws Exception {
        // A mute date still in the future hides forum pushes; a past one stops muting them.
        setPref("mute_date", "2099-01-01 00:00:00");
        assertTrue("muted", receive(post(903, "401")));
        assertFalse(postStored(903));
        setPref("mute_date", "2000-01-01 00:00:00");
        // Community 402 has checked_status 0.
        assertTrue("community not checked", receive(post(903, "402")));
        assertFalse(postStored(903));
        assertTrue("comment on a post that is not stored", receive(push("edu_comment", "post_id", "903")));

        // After post 903 is stored, receiving it again is still shown but adds no second row, so
        // newPosts stays at 1.
        assertFalse(receive(post(903, "401")));
        assertFalse("the same post again is shown", receive(post(903, "401")));
        assertEquals("and stored once", 1, newPosts());
        assertFalse("comment on a stored post", receive(push("edu_comment", "post_id", "903")));

        // A copy with one field removed is built from the full post.
        JSONObject incomplete = post(904, "401");
        incomplete.remove("grp_hash_tag");
        assertTrue("a payload missing a field stays hidden", receive(incomplete));
        assertFalse(postStored(904));
    }

    @Test
    public void examAndReadingPushesFollowTheirHomeTiles() throws Exception {
        // Exam 1 has status 1, so this test push depends only on the home element.
        JSONObject test = push("exam", "type", "test", "exam_id", "1", "test_name", "SSC Mock 9", "test_hash", "t-push-9",
                "test_desc", "Reasoning", "test_status", "1", "total_ques", "10", "total_time", "20");
        // Home element 225 does not exist yet, so the push is hidden.
        assertTrue("exam tile off", receive(test));
        homeElement(225, 1);
        // A copy made through toString changes exam_id to 2, the exam with status 0, without
        // changing the test object used next.
        assertTrue("exam disabled", receive(new JSONObject(test.toString()).put("exam_id", "2")));
        // With element 225 enabled and exam 1 active, the push is shown and its test is stored
        // under its hash.
        assertFalse(receive(test));
        AppDatabase.getInstance().openDatabase();
        assertEquals("SSC Mock 9", AppDatabase.getInstance().getTestByHash("t-push-9").getTestName());
        AppDatabase.getInstance().closeDatabase();
        // Only the "test" type depends on the tile; a "result" push is shown with nothing stored.
        assertFalse("other exam messages are shown as they are", receive(push("exam", "type", "result")));

        // Before elements 229 and 227 exist, all three reading kinds are hidden and nothing is
        // stored.
        assertTrue("current affairs tile off", receive(reading("app_reading", "r-ca", "CA_NATIONAL")));
        assertTrue("foreign education tile off", receive(reading("app_reading", "r-fe", "FE_USA")));
        assertTrue("career options tile off", receive(reading("career_options", "r-co", "CO_ENGG")));
        assertEquals(0, readings("r-ca") + readings("r-fe") + readings("r-co"));
        homeElement(229, 1);
        homeElement(227, 1);
        // Once both elements are enabled, each reading is shown and stored. The r-co push is sent
        // twice but stored once, so the total is 3: one each for r-ca, r-ex and r-co.
        assertFalse(receive(reading("app_reading", "r-ca", "CA_NATIONAL")));
        assertFalse(receive(reading("app_reading", "r-ex", "exam")));
        assertFalse(receive(reading("career_options", "r-co", "CO_ENGG")));
        assertFalse("stored once", receive(reading("career_options", "r-co", "CO_ENGG")));
        assertEquals(3, readings("r-ca") + readings("r-ex") + readings("r-co"));
    }

    @Test
    public void plainScreensAreShownUnknownOnesAndMissingDataHidden() throws Exception {
        // These three screens are shown without any stored data or home element.
        for (String screen : new String[]{"notification", "content_scr", "gallery"}) {
            assertFalse(screen, receive(push(screen)));
        }
        // An unknown screen, a payload without a screen, and no additional data at all are each
        // hidden.
        assertTrue("unknown screen", receive(push("quiz")));
        assertTrue("no screen", receive(new JSONObject().put("title", "x")));
        OSNotificationReceivedResult result = new OSNotificationReceivedResult();
        result.payload = payload(new JSONObject());
        // additionalData is cleared after parsing so that the service sees null rather than an
        // empty object.
        result.payload.additionalData = null;
        assertTrue("no additional data", Robolectric.buildService(MyNotificationExtenderService.class).create().get()
                .onNotificationProcessing(result));
    }

    @Test
    public void careerExchangePushSyncsTheCareerQueries() throws Exception {
        // The push is shown at once, and the sync it starts finishes later, so the test polls
        // until career comments are stored.
        assertFalse(receive(push("career_exchange", "ce_tag", "Career Lift")));
        waitFor(() -> {
            AppDatabase.getInstance().openDatabase();
            long count = AppDatabase.getInstance().getCareerCommentsCount();
            AppDatabase.getInstance().closeDatabase();
            return count > 0;
        });
    }

    // ---- open ------------------------------------------------------------------------------

    @Test
    public void tappedForumPushOpensItsPost() throws Exception {
        // The forum post opens PostViewActivity with the post id, the group hash tag, the target
        // "post" and the source "gcm".
        Intent intent = open(post(301, "401"));
        assertEquals(PostViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("301", intent.getStringExtra("post_id"));
        assertEquals("#career", intent.getStringExtra("community_hash_tag"));
        assertEquals("post", intent.getStringExtra("target"));
        assertEquals("gcm", intent.getStringExtra("src"));
        // The same payload with screen edu_comment changes only the target.
        assertEquals("comment", open(post(301, "401").put("screen", "edu_comment")).getStringExtra("target"));
    }

    @Test
    public void tappedHomePushShowsTheMessageOnHome() throws Exception {
        Intent intent = open(push("home", "title", "Holiday", "message", "Classes resume on Monday"));
        assertEquals(LeftAndRightActivity.class.getName(), intent.getComponent().getClassName());
        // create() alone is enough for the home screen to show the pushed message.
        Robolectric.buildActivity(LeftAndRightActivity.class, intent).create();
        boolean shown = false;
        // Every shown dialog is scanned, because other dialogs may appear on create; the null
        // check skips dialogs without a title view.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView title = dialog.findViewById(R.id.txtTitle);
            TextView message = dialog.findViewById(R.id.tvMessage);
            shown |= title != null && "Holiday".contentEquals(title.getText())
                    && "Classes resume on Monday".contentEquals(message.getText());
        }
        assertTrue("the message dialog shows the push", shown);
    }

    @Test
    public void eachScreenIsOpenedWithTheExtrasItReads() throws Exception {
        assertEquals(InstituteNotification.class.getName(), open(push("notification")).getComponent().getClassName());
        assertEquals(InstituteProfileActivity.class.getName(), open(push("gallery")).getComponent().getClassName());

        // A content push with a url opens WebArticle; when url is JSON null it opens Content with
        // the hash as "id".
        Intent web = open(push("content_scr", "url", "http://www.careerflite.example/a.html", "title", "Admissions"));
        assertEquals(WebArticle.class.getName(), web.getComponent().getClassName());
        assertEquals("Admissions", web.getStringExtra("info_title"));
        assertEquals("gcm", web.getStringExtra("activity"));
        Intent content = open(push("content_scr", "url", JSONObject.NULL, "hash", "r-ssc-art-1", "title", "Pattern"));
        assertEquals(Content.class.getName(), content.getComponent().getClassName());
        assertEquals("r-ssc-art-1", content.getStringExtra("id"));

        // For app_reading pushes the category decides the container: "exam" leads to
        // ExamContainer, CA_NATIONAL to KnowledgeContainer and FE_USA to
        // ForeignEducationContainer.
        Intent exam = open(reading("app_reading", "r1", "exam"));
        assertEquals(ExamContainer.class.getName(), exam.getComponent().getClassName());
        assertEquals("1", exam.getStringExtra("exam_id"));
        assertEquals("article", exam.getStringExtra("type"));
        Intent current = open(reading("app_reading", "r2", "CA_NATIONAL"));
        assertEquals(KnowledgeContainer.class.getName(), current.getComponent().getClassName());
        assertEquals("CA_NATIONAL", current.getStringExtra("category"));
        Intent foreign = open(reading("app_reading", "r3", "FE_USA"));
        assertEquals(ForeignEducationContainer.class.getName(), foreign.getComponent().getClassName());
        assertEquals("FE_USA", foreign.getStringExtra("category"));
        Intent career = open(reading("career_options", "r4", "CO_ENGG"));
        assertEquals(CareerOptionContainer.class.getName(), career.getComponent().getClassName());
        assertEquals("1", career.getStringExtra("subcategory"));
        // A test push opens ExamContainer with the pushed exam_id.
        Intent test = open(push("exam", "type", "test", "exam_id", "2"));
        assertEquals(ExamContainer.class.getName(), test.getComponent().getClassName());
        assertEquals("2", test.getStringExtra("exam_id"));
        Intent query = open(push("career_exchange", "ce_tag", "Career Lift"));
        assertEquals(CareerQueryResponse.class.getName(), query.getComponent().getClassName());
        assertEquals("Career Lift", query.getStringExtra("tag"));

        // Each intent in this list carries FLAG_ACTIVITY_NEW_TASK; the message names the screen
        // that lacks it.
        for (Intent intent : new Intent[]{web, content, exam, current, foreign, career, query}) {
            assertTrue(intent.getComponent().getShortClassName(), (intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        }
    }

    @Test
    public void stackedPushesOpenTheFirstAndUnreadablePayloadsGoHome() throws Exception {
        // For stacked pushes only the first entry decides the route, here "notification".
        JSONObject stacked = new JSONObject().put("stacked_notifications",
                new JSONArray().put(push("notification")).put(push("gallery")));
        assertEquals(InstituteNotification.class.getName(), open(stacked).getComponent().getClassName());
        // A stacked entry without a screen falls back to home, still marked with src "gcm".
        JSONObject plain = new JSONObject().put("stacked_notifications", new JSONArray().put(new JSONObject()));
        Intent home = open(plain);
        assertEquals(LeftAndRightActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("gcm", home.getStringExtra("src"));

        // An edu_post push with only post_id cannot fill the post extras, so it goes home with no
        // title extra.
        Intent fallback = open(push("edu_post", "post_id", "301"));
        assertEquals("a payload missing a key goes home", LeftAndRightActivity.class.getName(),
                fallback.getComponent().getClassName());
        assertNull(fallback.getStringExtra("title"));

        // An unknown screen or a single push without a screen starts nothing, so open() returns
        // null.
        assertNull("unknown screen opens nothing", open(push("quiz")));
        assertNull("single push without screen opens nothing", open(new JSONObject().put("title", "x")));
    }

    @Test
    public void screensOpenedFromAPushGoBackHome() throws Exception {
        // Each screen reachable from a push is opened in turn and must lead back to home.
        JSONObject[] pushes = {push("notification"), push("gallery"),
                push("content_scr", "url", "http://www.careerflite.example/a.html", "title", "Admissions"),
                push("content_scr", "url", "", "hash", "r-ssc-art-1", "title", "Pattern"),
                push("exam", "type", "test", "exam_id", "1"), reading("app_reading", "r2", "CA_NATIONAL"),
                reading("app_reading", "r3", "FE_USA"), reading("career_options", "r4", "CO_ENGG")};
        for (JSONObject data : pushes) {
            Intent intent = open(data);
            Activity screen = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            // Idling the main looper runs work posted during creation before back is pressed.
            shadowOf(Looper.getMainLooper()).idle();
            screen.onBackPressed();
            Intent back = shadowOf(screen).getNextStartedActivity();
            assertNotNull(data.getString("screen") + " goes somewhere", back);
            // The message is the screen's short class name, so a failure names the screen that
            // went elsewhere.
            assertEquals(intent.getComponent().getShortClassName(), LeftAndRightActivity.class.getName(),
                    back.getComponent().getClassName());
            // Home is reopened at position 0.
            assertEquals(0, back.getIntExtra("position", -1));
        }
        // A forum post goes back to the post list, not to home.
        Intent post = open(post(301, "401"));
        Activity view = Robolectric.buildActivity(PostViewActivity.class, post).setup().get();
        view.onBackPressed();
        assertEquals(PostListActivity.class.getName(), shadowOf(view).getNextStartedActivity().getComponent().getClassName());
        // A career exchange answer screen goes back to CareerQueryInstListActivity.
        Intent query = open(push("career_exchange", "ce_tag", "Career Lift"));
        Activity answers = Robolectric.buildActivity(CareerQueryResponse.class, query).setup().get();
        answers.onBackPressed();
        assertEquals(CareerQueryInstListActivity.class.getName(),
                shadowOf(answers).getNextStartedActivity().getComponent().getClassName());
    }
}
