/*
 * Checks that the DataSync calls for tests, readings, career queries and posts fill the local
 * database and write their sync dates and cursors into the "user" preferences, and that a second
 * round adds no rows. The syncs finish after the call returns, so each step first polls with
 * waitFor for a side effect, such as a non-empty preference or a non-zero count, before it
 * asserts. Database reads go through count, which opens and closes the shared AppDatabase around
 * each query.
 */
package com.nortazo.helper;

import static com.nortazo.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.nortazo.TestSupport;
import com.nortazo.database.AppDatabase;

import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** What DataSync stores in the local database and the "user" preferences from the server's answers. */
@RunWith(RobolectricTestRunner.class)
public class DataSyncTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshDatabase();
        TestSupport.server();
        context = RuntimeEnvironment.getApplication();
        Map<String, Object> user = TestSupport.student();
        TestSupport.signIn(user);
    }


    private SharedPreferences prefs() {
        return context.getSharedPreferences("user", Context.MODE_PRIVATE);
    }

    /**
     * Runs one read between openDatabase and closeDatabase, so the database is closed even when
     * the read throws. A checked exception from the read fails the test as an AssertionError.
     * Inside a waitFor condition, every poll opens and closes the database again.
     */
    private static long count(Callable<Long> read) {
        AppDatabase.getInstance().openDatabase();
        try {
            return read.call();
        } catch (Exception e) {
            throw new AssertionError(e);
        } finally {
            AppDatabase.getInstance().closeDatabase();
        }
    }

    @Test
    public void eachSyncStoresTheServersAnswerAndItsCursor() throws Exception {
        DataSync.syncTests(context);
        // The empty default means the key is unset, so the test count is read only after syncTests
        // has written its date.
        waitFor(() -> !prefs().getString("test_sync_date", "").isEmpty());
        assertTrue(count(() -> AppDatabase.getInstance().getTestCount()) > 0);

        DataSync.syncAppReading(context);
        waitFor(() -> !prefs().getString("app_reading_sync_date", "").isEmpty());
        assertTrue(count(() -> AppDatabase.getInstance().getAppReadingCount()) > 0);
        assertFalse(prefs().getString("max_reading_sync_id", "").isEmpty());

        DataSync.syncCareerQuery(context);
        // No sync date is awaited for career queries here, so the wait polls the comment count
        // instead.
        waitFor(() -> count(() -> AppDatabase.getInstance().getCareerCommentsCount()) > 0);
        AppDatabase.getInstance().openDatabase();
        assertFalse(AppDatabase.getInstance().getCareerQueryTags().isEmpty());
        AppDatabase.getInstance().closeDatabase();

        DataSync.syncPosts(context);
        waitFor(() -> !prefs().getString("post_sync_date", "").isEmpty());
        long posts = count(() -> AppDatabase.getInstance().getTotalPostCount());
        assertTrue(posts > 0);
        // The database starts fresh, so every stored post is newer than the local ones, and the
        // total and new counts must match.
        assertEquals("posts newer than the local ones arrive unread", posts,
                count(() -> AppDatabase.getInstance().getNewPostCount()));
        assertFalse(prefs().getString("user_max_post_sync_id", "").isEmpty());
    }

    @Test
    public void repeatedSyncsAddNothingTwice() throws Exception {
        DataSync.syncTests(context);
        waitFor(() -> !prefs().getString("test_sync_date", "").isEmpty());
        DataSync.syncAppReading(context);
        waitFor(() -> !prefs().getString("app_reading_sync_date", "").isEmpty());
        DataSync.syncPosts(context);
        waitFor(() -> !prefs().getString("post_sync_date", "").isEmpty());
        long tests = count(() -> AppDatabase.getInstance().getTestCount());
        long readings = count(() -> AppDatabase.getInstance().getAppReadingCount());
        long posts = count(() -> AppDatabase.getInstance().getTotalPostCount());
        String cursor = prefs().getString("user_max_post_sync_id", "");
        // Removing both dates lets the wait below see fresh writes. post_sync_date stays set, so
        // the second posts sync has no wait of its own.
        prefs().edit().remove("test_sync_date").remove("app_reading_sync_date").commit();

        DataSync.syncTests(context);
        DataSync.syncAppReading(context);
        DataSync.syncPosts(context);
        waitFor(() -> !prefs().getString("test_sync_date", "").isEmpty()
                && !prefs().getString("app_reading_sync_date", "").isEmpty());
        // The pause and the main-looper idle let work the syncs posted finish, including the posts
        // sync, before the counts are compared.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(tests, count(() -> AppDatabase.getInstance().getTestCount()));
        assertEquals(readings, count(() -> AppDatabase.getInstance().getAppReadingCount()));
        assertEquals(posts, count(() -> AppDatabase.getInstance().getTotalPostCount()));
        // An unchanged cursor shows that the second posts sync stored no further posts.
        assertEquals(cursor, prefs().getString("user_max_post_sync_id", ""));
    }
}
