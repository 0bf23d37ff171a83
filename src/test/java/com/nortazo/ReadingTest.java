/*
 * Robolectric tests that drive the reading screens through their activities against a fresh local
 * database, the TestSupport server and a signed-in student. The static helpers build an activity
 * from an intent, lay a RecyclerView out so its rows exist, click a row, pick a fragment page and
 * read the tab titles. A test clicks a row, captures the intent that the click starts with next,
 * checks its target and extras, and often starts that target from the same intent. Tests that call
 * synced first seed exams and run the app's own reading sync before any screen opens; the rest
 * rely on the local list or the server answering.
 */
package com.nortazo;

import static com.nortazo.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.nortazo.api.AppReading;
import com.nortazo.api.Exam;
import com.nortazo.careerflite.R;
import com.nortazo.database.AppDatabase;
import com.nortazo.helper.DataSync;
import com.nortazo.tab.WebArticle;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Reading: exam material, Knowledge Zone, GK Mania, career options, foreign education, universities, FAQs, solved papers, Study Zone. */
@RunWith(RobolectricTestRunner.class)
public class ReadingTest {

    /**
     * Every test starts from an emptied database and a freshly signed-in student; the first and
     * last name go into the map before signIn so that the stored user carries them.
     */
    @Before
    public void setUp() throws Exception {
        TestSupport.freshDatabase();
        TestSupport.server();
        Map<String, Object> user = TestSupport.student();
        user.put("first_name", "Asha");
        user.put("last_name", "Verma");
        TestSupport.signIn(user);
    }


    /**
     * Opens and closes the shared database around a single count, so the method can be polled
     * again and again from waitFor conditions without leaving the database open.
     */
    static long readingCount() {
        AppDatabase.getInstance().openDatabase();
        long count = AppDatabase.getInstance().getAppReadingCount();
        AppDatabase.getInstance().closeDatabase();
        return count;
    }

    /** The readings a synced user has, through the app's own sync, and the given exams. */
    static void synced(String... exams) throws Exception {
        // All given exams are written inside one open/close pair before the sync starts, so that
        // exam rows and synced readings share the same database.
        AppDatabase.getInstance().openDatabase();
        for (String exam : exams) {
            AppDatabase.getInstance().insertExam(TestSupport.GSON.fromJson(exam, Exam.class));
        }
        AppDatabase.getInstance().closeDatabase();
        // The sync runs with the application context, not an activity, so no screen needs to exist
        // yet.
        DataSync.syncAppReading(RuntimeEnvironment.getApplication());
        // Both conditions must hold: the readings are stored and the sync date preference is
        // written. 37 is a lower bound, so extra readings don't stall the wait.
        waitFor(() -> readingCount() >= 37 && prefs().contains("app_reading_sync_date"));
    }

    /**
     * The "user" preferences file in private mode, where the reading sync date is kept and where
     * one test checks that max_reading_sync_id was never written.
     */
    static android.content.SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE);
    }

    /**
     * Extras are read as key/value pairs, so ("exam_id", "1", "src", "home") puts exam_id=1 and
     * src=home. An odd count fails on extras[i + 1]; setup() takes the activity through create,
     * start and resume before it is returned.
     */
    static <T extends Activity> T start(Class<T> type, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Starts an activity from an intent captured with next, so the navigation under test is
     * replayed with the extras the app itself put in.
     */
    static <T extends Activity> T start(Intent intent, Class<T> type) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Measures the list at exactly 480 by 3000 px and lays it out; without a layout pass,
     * Robolectric binds no view holders and findViewHolderForAdapterPosition has nothing to
     * return.
     */
    static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 3000);
        return list;
    }

    /** Clicks the given view of the list's row at position, or the row itself. */
    static void clickRow(RecyclerView list, int position, int id) {
        // Only rows bound within the 3000 px height have a holder; a position past them gives a
        // null holder and fails here.
        View row = laidOut(list).findViewHolderForAdapterPosition(position).itemView;
        // If the row has no view with the given id, the click goes to the row itself.
        View target = row.findViewById(id);
        (target != null ? target : row).performClick();
    }

    /**
     * Each list page is expected to hold its list under R.id.recycler_view.
     */
    static RecyclerView listOf(Fragment fragment) {
        return fragment.getView().findViewById(R.id.recycler_view);
    }

    /**
     * Idling the main looper first lets pending fragment transactions and posted work finish. Only
     * fragments that already have a view are counted, so index is a position in the fragment
     * manager's list of created pages, which matches the tab index only when pages were created in
     * tab order.
     */
    static Fragment page(FragmentActivity activity, int index) {
        shadowOf(Looper.getMainLooper()).idle();
        List<Fragment> pages = new ArrayList<>();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.getView() != null) {
                pages.add(f);
            }
        }
        return pages.get(index);
    }

    /**
     * getNextStartedActivity removes the intent it returns, so consecutive calls give the started
     * intents in order and null once none are left.
     */
    static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * String.valueOf turns a tab without text into "null", so a missing title still shows up in
     * the compared list.
     */
    static List<String> tabs(Activity activity) {
        TabLayout tabs = activity.findViewById(R.id.tablayout);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(String.valueOf(tabs.getTabAt(i).getText()));
        }
        return titles;
    }

    /**
     * An SSC exam with exam_id 1, which matches the exam_id extra and the FAQ category "1" used
     * below.
     */
    static String EXAM_SSC = "{exam_id:1,exam_name:'SSC CGL',tag:exam,sequence_no:1,status:1,exam_title_1:'SSC CGL',exam_title_2:'Staff Selection Commission'}";

    @Test
    public void examTabsListLocalReadingsAndOpenTheArticleOrTheWebPage() throws Exception {
        // The exam must be stored before the screen opens, because its tabs and articles come from
        // the synced local tables.
        synced(EXAM_SSC);
        ExamContainer exam = start(ExamContainer.class, "exam_id", "1", "src", "home", "subcategory", "1");
        // Tab titles must appear in this exact order; the indexes 1 and 3 used below depend on it.
        assertEquals("[Mock Tests, articles, faqs, notifications, Model Test Papers]", tabs(exam).toString());

        ((android.support.v4.view.ViewPager) exam.findViewById(R.id.viewpager)).setCurrentItem(1);
        // Selects the articles page, the second tab; exactly one local article is stored for this
        // exam.
        RecyclerView articles = listOf(page(exam, 1));
        assertEquals(1, articles.getAdapter().getItemCount());
        clickRow(articles, 0, R.id.rlListItem);
        Intent open = next(exam);
        assertEquals(Content.class.getName(), open.getComponent().getClassName());
        assertEquals("r-ssc-art-1", open.getStringExtra("id"));

        // The article body loads asynchronously, so the test waits for its text before it checks
        // the header, which shows the exam name.
        Content content = start(open, Content.class);
        waitFor(() -> TestSupport.screenText(content).contains("SSC CGL has"));
        assertEquals("SSC CGL", ((android.widget.TextView) content.findViewById(R.id.center_text2)).getText().toString());

        ((android.support.v4.view.ViewPager) exam.findViewById(R.id.viewpager)).setCurrentItem(3);
        clickRow(listOf(page(exam, 3)), 0, R.id.rlListItem);
        Intent web = next(exam);
        assertEquals(WebArticle.class.getName(), web.getComponent().getClassName());
        assertEquals("http://ssc.example/notice-cgl-2024", web.getStringExtra("url"));
    }

    @Test
    public void contentPagesThroughTheVocabularyWordsAndSaysWhenAnArticleIsGone() throws Exception {
        // Runs without synced: the vocabulary words come from the server, so the test waits until
        // the adapter exists and holds both words.
        KnowledgeContainer vocabulary = start(KnowledgeContainer.class, "src", "KnowledgeActivity", "exam_name", "Vocabulary", "category", "VOCAB_WORDS");
        RecyclerView words = listOf(page(vocabulary, 0));
        waitFor(() -> words.getAdapter() != null && words.getAdapter().getItemCount() == 2);
        clickRow(words, 0, R.id.rlListItem);
        Intent open = next(vocabulary);
        assertEquals("Words", open.getStringExtra("info_title"));
        Content content = start(open, Content.class);
        waitFor(() -> TestSupport.screenText(content).contains("Candid: truthful"));
        // With two words, the first hides previous; after next, the second hides next and shows
        // previous.
        assertEquals(View.GONE, content.findViewById(R.id.previous).getVisibility());
        content.findViewById(R.id.next).performClick();
        waitFor(() -> TestSupport.screenText(content).contains("Benevolent: kind"));
        assertEquals(View.GONE, content.findViewById(R.id.next).getVisibility());
        assertEquals(View.VISIBLE, content.findViewById(R.id.previous).getVisibility());

        // An id that neither the database nor the server has ends in the "No data available" toast
        // rather than an empty screen.
        start(Content.class, "info_title", "Articles", "id", "r-old-1");
        waitFor(() -> "No data available".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void knowledgeZoneOpensCurrentAffairsFromTheLocalListAndPagesOlderOnesFromTheServer() throws Exception {
        // The tile grid is local, 10 entries; tile 2 leads to the current affairs container with
        // category CA_ENG, and tile 4 leads to the GD_PI content list.
        KnowledgeActivity zone = start(KnowledgeActivity.class);
        RecyclerView tiles = laidOut(zone.findViewById(R.id.recycler_view));
        assertEquals(10, tiles.getAdapter().getItemCount());
        clickRow(tiles, 2, R.id.rlExamContainer);
        Intent open = next(zone);
        assertEquals(KnowledgeContainer.class.getName(), open.getComponent().getClassName());
        assertEquals("CA_ENG", open.getStringExtra("category"));
        clickRow(tiles, 4, R.id.rlExamContainer);
        Intent gdpi = next(zone);
        assertEquals(ContentListActivity.class.getName(), gdpi.getComponent().getClassName());
        assertEquals("GD_PI", gdpi.getStringExtra("category"));

        // only the newest item is stored: the list asks the server for the ones before it
        AppDatabase.getInstance().openDatabase();
        AppDatabase.getInstance().insertAppReading(TestSupport.GSON.fromJson("{mob_post_hash:'r-ca-eng-3',title:'India wins the hockey series',"
                + "add_date:'2024-05-03 07:00:00',url:'',category:CA_ENG,subcategory:'',type:article,seq_no:3,status:active,is_notify:0,content:'<p>x</p>'}", AppReading.class));
        AppDatabase.getInstance().closeDatabase();
        // A sync date in the far future makes the reading sync not due, so this container works
        // only from the one stored row and server pages.
        prefs().edit().putString("app_reading_sync_date", "2099-01-01 00:00:00").commit();
        KnowledgeContainer container = start(open, KnowledgeContainer.class);
        // The current affairs container has just the English and Hindi tabs.
        assertEquals("[English, Hindi]", tabs(container).toString());
        RecyclerView list = listOf(page(container, 0));
        laidOut(list);
        // One stored row plus two older ones from the server gives 3. The 300 ms pause and the
        // second wait check that no further page is appended afterwards.
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        Thread.sleep(300);
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        String shown = TestSupport.screenText(container);
        assertTrue("older pages follow newest first", shown.indexOf("New metro line") < shown.indexOf("RBI keeps repo rate"));
        // Proves that no sync request went out while the date was not yet due.
        assertTrue("a sync that is not due is not sent", !prefs().contains("max_reading_sync_id"));

        clickRow(list, 1, R.id.rlListItem);
        Intent news = next(container);
        assertEquals(CANewsActivity.class.getName(), news.getComponent().getClassName());
        // Row 1 passes position 1; the pager shows that number as it is ("1 of 3"), and next moves
        // it to "2 of 3".
        assertEquals(1, news.getIntExtra("position", -1));
        CANewsActivity pager = start(news, CANewsActivity.class);
        assertEquals("1 of 3", ((android.widget.TextView) pager.findViewById(R.id.tvPositionInfo)).getText().toString());
        pager.findViewById(R.id.next).performClick();
        assertEquals("2 of 3", ((android.widget.TextView) pager.findViewById(R.id.tvPositionInfo)).getText().toString());
    }

    @Test
    public void knowledgeContainerSyncsReadingsWhenDue() throws Exception {
        // A sync date in the past makes the sync due, so just opening the container must fill the
        // local readings to at least 37.
        prefs().edit().putString("app_reading_sync_date", "2020-01-01 00:00:00").commit();
        start(KnowledgeContainer.class, "src", "KnowledgeActivity", "exam_name", "Current Affairs", "category", "CA_HIN");
        waitFor(() -> readingCount() >= 37);
    }

    @Test
    public void englishTabsListServerArticlesAndOpenThem() throws Exception {
        // The English category builds three level tabs, and its first page lists two server
        // articles, the first of them opening a-basic-2.
        KnowledgeContainer container = start(KnowledgeContainer.class, "src", "KnowledgeActivity", "exam_name", "English", "category", "BASIC_ENG");
        assertEquals("[Basic, Intermediate, Advance]", tabs(container).toString());
        RecyclerView basic = listOf(page(container, 0));
        waitFor(() -> basic.getAdapter() != null && basic.getAdapter().getItemCount() == 2);
        clickRow(basic, 0, R.id.rlListItem);
        Intent open = next(container);
        assertEquals(Content.class.getName(), open.getComponent().getClassName());
        assertEquals("a-basic-2", open.getStringExtra("id"));
    }

    @Test
    public void gkManiaListsServerArticlesAndOpensAnArticleOrItsWebPage() throws Exception {
        ContentListActivity gk = start(ContentListActivity.class, "category", "GK_MANIA", "activity", "KnowledgeActivity");
        ListView list = gk.findViewById(R.id.faqlist);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 2);
        // measure(0, 0) passes unspecified specs; the rows are then made with getView and clicked
        // directly, because a ListView's rows don't exist here until the adapter builds them.
        list.measure(0, 0);
        list.layout(0, 0, 480, 3000);
        // Row 0 carries a URL, so it opens WebArticle; row 1 has none, so it opens the article by
        // its id.
        list.getAdapter().getView(0, null, list).performClick();
        Intent web = next(gk);
        assertEquals(WebArticle.class.getName(), web.getComponent().getClassName());
        assertEquals("http://www.careerflite.example/gk/monuments.html", web.getStringExtra("url"));
        list.getAdapter().getView(1, null, list).performClick();
        assertEquals("a-gk-1", next(gk).getStringExtra("id"));

        // A category without server entries must show the norecord view instead of an empty list.
        ContentListActivity empty = start(ContentListActivity.class, "category", "SCIENCE_TERMINOLOGY", "activity", "KnowledgeActivity");
        waitFor(() -> empty.findViewById(R.id.norecord).getVisibility() == View.VISIBLE);
    }

    @Test
    public void careerOptionsGoFromSubcategoriesToEnglishAndHindiListsToTheArticle() throws Exception {
        // Runs the sync with no exams, since the career option tiles and lists come from synced
        // readings.
        synced();
        CareerOptionCategoryListActivity categories = start(CareerOptionCategoryListActivity.class);
        RecyclerView tiles = laidOut(categories.findViewById(R.id.recycler_view));
        assertEquals(2, tiles.getAdapter().getItemCount());
        clickRow(tiles, 0, R.id.rlExamContainer);
        Intent open = next(categories);
        assertEquals(CareerOptionContainer.class.getName(), open.getComponent().getClassName());
        assertEquals("Engineering", open.getStringExtra("subcategory"));

        CareerOptionContainer container = start(open, CareerOptionContainer.class);
        assertEquals(2, tabs(container).size());
        RecyclerView english = listOf(page(container, 0));
        assertEquals(2, english.getAdapter().getItemCount());
        clickRow(english, 0, R.id.rlListItem);
        assertEquals(Content.class.getName(), next(container).getComponent().getClassName());

        // The flat career options screen lists all three career readings in one list, unlike the
        // container, which splits them into two tabs.
        CareerOptionActivity flat = start(CareerOptionActivity.class, "category", "career_options", "src", "home", "title", "Career Options");
        RecyclerView all = laidOut(flat.findViewById(R.id.recycler_view));
        assertEquals(3, all.getAdapter().getItemCount());
        clickRow(all, 0, R.id.rlListItem);
        assertEquals(Content.class.getName(), next(flat).getComponent().getClassName());
    }

    @Test
    public void foreignEducationTilesOpenTabsPerSubcategoryOrTheSyncWhenNothingIsStored() throws Exception {
        // Foreign-education exams carry the tag fe, and the exam_id values map to categories such
        // as FE_USA.
        String usa = "{exam_id:20001,exam_name:'USA',tag:fe,sequence_no:1,status:1,exam_title_1:'USA',exam_title_2:'SAT, GRE, GMAT'}";
        String uk = "{exam_id:20002,exam_name:'UK',tag:fe,sequence_no:2,status:1,exam_title_1:'UK',exam_title_2:'Study in the UK'}";
        // Only the USA exam is stored and no readings, so clicking its tile sends the user to
        // TargetSyncActivity.
        AppDatabase.getInstance().openDatabase();
        AppDatabase.getInstance().insertExam(TestSupport.GSON.fromJson(usa, Exam.class));
        AppDatabase.getInstance().closeDatabase();
        ForeignEducationActivity empty = start(ForeignEducationActivity.class);
        clickRow(laidOut(empty.findViewById(R.id.recycler_view)), 0, R.id.rlExamContainer);
        assertEquals(TargetSyncActivity.class.getName(), next(empty).getComponent().getClassName());

        // The sync adds the UK exam and the readings; the USA row from above stays, because synced
        // does not clear the database.
        synced(uk);
        ForeignEducationActivity fe = start(ForeignEducationActivity.class);
        // Both exam titles render in the tile, with a line break between them in the screen text.
        assertTrue(TestSupport.screenText(fe).contains("USA\nSAT, GRE, GMAT"));
        clickRow(laidOut(fe.findViewById(R.id.recycler_view)), 0, R.id.rlExamContainer);
        Intent open = next(fe);
        assertEquals("FE_USA", open.getStringExtra("category"));
        ForeignEducationContainer container = start(open, ForeignEducationContainer.class);
        assertEquals(2, tabs(container).size());
        // The USA container has two tabs, and its first page holds one stored reading.
        assertEquals(1, listOf(page(container, 0)).getAdapter().getItemCount());
    }

    @Test
    public void universitiesShowAboutUsFromTheServerAndNotificationsAndResults() throws Exception {
        UniversityActivity universities = start(UniversityActivity.class);
        // The first university tile passes both a category and the institute hash, which the
        // container needs for its tabs.
        clickRow(laidOut(universities.findViewById(R.id.recycler_view)), 0, R.id.rlExamContainer);
        Intent open = next(universities);
        assertEquals("MP_RGTU", open.getStringExtra("category"));
        assertEquals("2d5ec2c9c89a3df654861e978278d74", open.getStringExtra("inst_hash"));

        UniversityContainer container = start(open, UniversityContainer.class);
        assertEquals("[About Us, Notification, Result]", tabs(container).toString());
        // The About Us text comes from the server, so the test waits for it; the notification and
        // result pages fill their lists asynchronously as well.
        waitFor(() -> TestSupport.screenText(container).contains("technical university of Madhya Pradesh"));
        RecyclerView notices = listOf(page(container, 1));
        waitFor(() -> notices.getAdapter() != null && notices.getAdapter().getItemCount() == 1);
        // A notification opens an article by its id, while a result opens a URL.
        clickRow(notices, 0, R.id.rlListItem);
        assertEquals("a-rgtu-n1", next(container).getStringExtra("id"));
        RecyclerView results = listOf(page(container, 2));
        waitFor(() -> results.getAdapter() != null && results.getAdapter().getItemCount() == 1);
        clickRow(results, 0, R.id.rlListItem);
        assertEquals("http://www.careerflite.example/results/rgtu-be6.html", next(container).getStringExtra("url"));
    }

    @Test
    public void faqsOfAnExamOpenAsArticles() throws Exception {
        synced(EXAM_SSC);
        // The category extra is the exam_id as a string, and the list header shows that exam's
        // name.
        FaqListActivity faqs = start(FaqListActivity.class, "category", "1");
        RecyclerView list = faqs.findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        assertTrue(TestSupport.screenText(faqs).contains("SSC CGL"));
        clickRow(list, 1, R.id.rlListItem);
        Intent open = next(faqs);
        assertEquals(Content.class.getName(), open.getComponent().getClassName());
        assertEquals("r-ssc-faq-2", open.getStringExtra("id"));
    }

    @Test
    public void solvedPapersOpenTheirPdfPage() throws Exception {
        SolvedPapersListActivity papers = start(SolvedPapersListActivity.class);
        RecyclerView list = papers.findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        // A solved paper row opens its PDF link in WebArticle when the card itself (cvPdfView) is
        // clicked.
        clickRow(list, 0, R.id.cvPdfView);
        Intent web = next(papers);
        assertEquals(WebArticle.class.getName(), web.getComponent().getClassName());
        assertEquals("http://www.careerflite.example/papers/bank-po-2023.pdf", web.getStringExtra("url"));
    }

    @Test
    public void studyZoneViewsAMagazineAndPlaysAVideo() throws Exception {
        StudyZoneContainer zone = start(StudyZoneContainer.class);
        assertEquals("[Magazine, Video]", tabs(zone).toString());
        RecyclerView magazines = listOf(page(zone, 0));
        waitFor(() -> magazines.getAdapter() != null && magazines.getAdapter().getItemCount() == 2);
        clickRow(magazines, 0, R.id.cvPdfView);
        Intent web = next(zone);
        assertEquals(WebArticle.class.getName(), web.getComponent().getClassName());
        assertEquals("http://www.careerflite.example/magazine/may.pdf", web.getStringExtra("url"));
        String storage = android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
        // Download asks for storage permission with request code 111. The permission is granted
        // afterwards and the callback is replayed by hand with result 0 (PERMISSION_GRANTED),
        // after which exactly one download of the April PDF must be queued.
        clickRow(magazines, 1, R.id.tvDownload);
        assertEquals(111, shadowOf(zone).getLastRequestedPermission().requestCode);
        shadowOf(zone.getApplication()).grantPermissions(storage);
        zone.onRequestPermissionsResult(111, new String[] {storage}, new int[] {0});
        android.app.DownloadManager downloads = (android.app.DownloadManager) zone.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        assertEquals("http://www.careerflite.example/magazine/april.pdf",
                shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());

        // A handler for the watch URL is registered so that the package manager can resolve this
        // ACTION_VIEW intent when the video row is clicked.
        Intent youtube = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("https://www.youtube.com/watch?v=abc123XYZ00"));
        android.content.pm.ResolveInfo player = new android.content.pm.ResolveInfo();
        player.activityInfo = new android.content.pm.ActivityInfo();
        player.activityInfo.packageName = "com.google.android.youtube";
        player.activityInfo.name = "Player";
        shadowOf(zone.getPackageManager()).addResolveInfoForIntent(youtube, player);
        RecyclerView videos = listOf(page(zone, 1));
        waitFor(() -> videos.getAdapter() != null && videos.getAdapter().getItemCount() == 2);
        clickRow(videos, 0, R.id.cvPdfView);
        assertEquals(youtube.getData(), next(zone).getData());
    }

    @Test
    public void webArticleLoadsTheUrlWithItsTitleAndGoesHomeWhenOpenedFromANotification() throws Exception {
        // activity=gcm marks an article opened from a notification, so back must start
        // LeftAndRightActivity and finish instead of simply returning.
        WebArticle web = start(WebArticle.class, "url", "http://www.careerflite.example/gk/monuments.html", "info_title", "GK Mania", "activity", "gcm");
        assertEquals("http://www.careerflite.example/gk/monuments.html", shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
        assertTrue(TestSupport.screenText(web).contains("GK Mania"));
        web.onBackPressed();
        assertEquals(LeftAndRightActivity.class.getName(), next(web).getComponent().getClassName());
        assertTrue(web.isFinishing());
    }

    @Test
    public void currentAffairViewStepsBackAndForthThroughItsCategory() throws Exception {
        synced();
        // Opening r-ca-eng-1 in CA_ENG lands on the last of three entries. The counter starts at
        // 0, so the last entry reads "2 of 3" with next hidden, and the first reads "0 of 3" with
        // previous hidden.
        CurrentAffairViewActivity view = start(CurrentAffairViewActivity.class, "category", "CA_ENG", "hash", "r-ca-eng-1");
        android.widget.TextView position = view.findViewById(R.id.tvPositionInfo);
        assertEquals("2 of 3", position.getText().toString());
        assertEquals(View.GONE, view.findViewById(R.id.next).getVisibility());
        view.findViewById(R.id.previous).performClick();
        assertEquals("1 of 3", position.getText().toString());
        assertTrue(TestSupport.screenText(view).contains("Bhopal"));
        view.findViewById(R.id.previous).performClick();
        assertEquals("0 of 3", position.getText().toString());
        assertEquals(View.GONE, view.findViewById(R.id.previous).getVisibility());
        view.findViewById(R.id.next).performClick();
        assertEquals("1 of 3", position.getText().toString());
    }
}
