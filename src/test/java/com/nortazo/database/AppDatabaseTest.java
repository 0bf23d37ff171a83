/*
 * Checks AppDatabase's inserts, queries, deletes and connection counting against a fresh SQLite
 * database for each test. setUp resets the singleton through TestSupport.freshDatabase and opens
 * one connection, which tearDown closes, so every test runs while holding one open reference. Rows
 * are built from JSON with Gson, so the keys follow the api classes' serialized field names.
 */
package com.nortazo.database;

import static com.nortazo.TestSupport.GSON;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.nortazo.TestSupport;
import com.nortazo.api.AppReading;
import com.nortazo.api.CareerComment;
import com.nortazo.api.Exam;
import com.nortazo.api.Post;
import com.nortazo.api.TestData;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppDatabaseTest {
    /**
     * Replaced for every test by freshDatabase, so rows from earlier tests are never seen.
     */
    private AppDatabase db;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshDatabase();
        db = AppDatabase.getInstance();
        db.openDatabase();
    }

    @After
    public void tearDown() {
        db.closeDatabase();
    }

    @Test
    public void examsComeBackByTagInSequenceAndOnlyWhenActive() {
        // Exam 3 has status 0 and exam 4 has another tag, so only two rows match; they come back
        // by sequence_no, so exam 1 is first although inserted second.
        db.insertExam(GSON.fromJson("{exam_id:2,exam_name:'SSC',tag:'exam',sequence_no:2,status:1,exam_title_1:'SSC',exam_title_2:'CGL'}", Exam.class));
        db.insertExam(GSON.fromJson("{exam_id:1,exam_name:'Bank',tag:'exam',sequence_no:1,status:1,exam_title_1:'Bank',exam_title_2:'PO'}", Exam.class));
        db.insertExam(GSON.fromJson("{exam_id:3,exam_name:'Off',tag:'exam',sequence_no:0,status:0}", Exam.class));
        db.insertExam(GSON.fromJson("{exam_id:4,exam_name:'Quiz',tag:'quiz',sequence_no:1,status:1}", Exam.class));

        List<Exam> exams = db.getExams("exam", false);
        assertEquals(2, exams.size());
        assertEquals(1, (int) exams.get(0).getExamId());
        assertEquals("PO", exams.get(0).getExamTitle2());
        assertEquals("SSC", db.getExamName("2"));
        assertFalse(db.getExamStatus("3"));
    }

    @Test
    public void testsAreStoredReplacedAndMarkedAttempted() {
        db.insertTestData(GSON.fromJson("{test_hash:'t1',exam_id:1,test_name:'Mock 1',total_ques:'10',total_time:'20',test_status:1,is_attempted:0,test_sequence_no:1}", TestData.class));
        db.insertTestData(GSON.fromJson("{test_hash:'t2',exam_id:1,test_name:'Mock 2',total_ques:'5',total_time:'10',test_status:1,is_attempted:0,test_sequence_no:2}", TestData.class));
        assertEquals(2, db.getTestCount());

        // Marking t1 attempted sets is_attempted to 1; deleting by hash then removes t1 alone.
        db.updateTestAttemptedStatus("t1");
        TestData first = db.getTestList("1").get(0);
        assertEquals("Mock 1", first.getTestName());
        assertEquals(1, (int) first.getIsAttempted());

        db.deleteTestDataByHash("t1");
        assertFalse(db.hasTestByHash("t1"));
        assertEquals("Mock 2", db.getTestByHash("t2").getTestName());
    }

    @Test
    public void readingsAreFoundByCategoryWithTheCategoryTrimmed() {
        // The category is stored with surrounding spaces yet found by the bare name, so the spaces
        // are trimmed before matching.
        db.insertAppReading(GSON.fromJson("{mob_post_hash:'h1',title:'Tips',category:' english_tips ',subcategory:'s',type:'article',seq_no:1,content:'<p>x</p>'}", AppReading.class));
        db.insertAppReading(GSON.fromJson("{mob_post_hash:'h2',title:'News',category:'CA_ENG',subcategory:'s',type:'article',seq_no:1}", AppReading.class));

        List<AppReading> tips = db.getContentListByCategory("english_tips");
        assertEquals(1, tips.size());
        assertEquals("h1", tips.get(0).getHash());
        assertEquals(2, db.getAppReadingCount());
        db.deleteAppReadingDataById("h1");
        assertEquals(0, db.getContentCountByCategory("english_tips"));
    }

    @Test
    public void postsAreListedByCommunityAndCountedUntilRead() {
        db.insertPost(GSON.fromJson("{post_id:7,community_id:'445',post_title:'Hello',post_type:'text',post_date:'2024-01-02 10:00:00',status:'publish',upvote_count:3,is_read:0}", Post.class));
        db.insertPost(GSON.fromJson("{post_id:8,community_id:'474',post_title:'Other',post_type:'text',post_date:'2024-01-01 10:00:00',status:'publish',is_read:0}", Post.class));

        List<Post> posts = db.getPostsByCommunities("445");
        assertEquals(1, posts.size());
        assertEquals("Hello", posts.get(0).getPostTitle());
        // The highest id is 8; both posts are unread, so the new count is 2 until every post is
        // marked read.
        assertEquals(8, db.getMaxPostId());
        assertEquals(2, db.getNewPostCount());

        db.updatePostReadColumn();
        assertEquals(0, db.getNewPostCount());
        db.deletePostById(7);
        assertFalse(db.isPostAvailable("7"));
    }

    @Test
    public void careerCommentsAreGroupedByTagAndGiveTheLastId() {
        db.insertCareerComment(GSON.fromJson("{comment_id:'11',comment:'Which course?',ce_tag:'mba',user_id:'5'}", CareerComment.class));
        db.insertCareerComment(GSON.fromJson("{comment_id:'12',comment:'Try this',ce_tag:'mba',user_id:'9'}", CareerComment.class));
        db.insertCareerComment(GSON.fromJson("{comment_id:'13',comment:'Other',ce_tag:'law',user_id:'5'}", CareerComment.class));

        assertEquals(2, db.getCareerComments("mba").size());
        // The last id is 13, the largest inserted; deleting it leaves no comments under that tag.
        assertEquals(13, db.getLastCommentId());
        db.deleteCareerCommentsByCommentId("13");
        assertEquals(0, db.getCareerCommentsCountByTag("law"));
    }

    @Test
    public void openAndCloseAreReferenceCounted() {
        SQLiteDatabase first = db.openDatabase();
        // A second open returns the same connection, so three holders exist counting setUp's.
        assertSame(first, db.openDatabase());
        db.closeDatabase();
        db.closeDatabase();
        assertTrue("one holder is left, so the connection stays open", first.isOpen());
        // The third close releases setUp's hold and closes the connection; the reopen below gives
        // tearDown a hold to release.
        db.closeDatabase();
        assertFalse(first.isOpen());
        SQLiteDatabase reopened = db.openDatabase();
        assertNotSame(first, reopened);
    }
}
