/*
 * Robolectric tests for the scholarship screens, the school test-code lookup and the admin's
 * question review, each run against a fresh database and the TestSupport server. They reuse the
 * OnlineTestTest helpers: syncedUser sets up a user, testList and row let a test pick a list row
 * by the text of one of its views, and next returns the intent a click started. Every test clicks
 * through real views and asserts on the started intents, toasts and dialogs instead of calling the
 * activities' methods directly.
 */
package com.nortazo;

import static com.nortazo.OnlineTestTest.next;
import static com.nortazo.OnlineTestTest.row;
import static com.nortazo.OnlineTestTest.testList;
import static com.nortazo.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.nortazo.api.Post;
import com.nortazo.careerflite.R;
import com.nortazo.database.AppDatabase;
import com.nortazo.edudiscussion.UniProfileActivity;
import com.nortazo.helper.ContentCache;
import com.nortazo.tab.StartTestActivity2;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The scholarship test and posts, the school test code and the admin's question review. */
@RunWith(RobolectricTestRunner.class)
public class ScholarshipTest {

    /**
     * ContentCache is set through a static call, so its primary list is shared across tests and is
     * reset to an empty list before each one.
     */
    @Before
    public void setUp() throws Exception {
        TestSupport.freshDatabase();
        TestSupport.server();
        ContentCache.setPrimaryList(new java.util.ArrayList<>());
    }

    @Test
    public void scholarshipTestSubmitsBackToTheContainerAndIsNotShownAgain() throws Exception {
        OnlineTestTest.syncedUser("1001", true);
        FragmentActivity container = Robolectric.buildActivity(ScholarshipContainer.class).setup().get();
        // The test row is picked by its name, and the click goes to its rltestItem view, which
        // starts the test with src=Scholarship.
        row(testList(container), R.id.testname, "Scholarship Test 2024").findViewById(R.id.rltestItem).performClick();
        Intent open = next(container);
        assertEquals("Scholarship", open.getStringExtra("src"));
        StartTestActivity2 test = Robolectric.buildActivity(StartTestActivity2.class, open).setup().get();
        test.findViewById(R.id.btnSubmit).performClick();
        // Waits for a dialog that has a tvMessage view, so that a different dialog appearing first
        // does not end the wait.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tvMessage) != null);
        Dialog info = ShadowDialog.getLatestDialog();
        assertEquals(test.getString(R.string.scholarship_result_info), ((TextView) info.findViewById(R.id.tvMessage)).getText().toString());
        // OK on the result info leads back to a new ScholarshipContainer and finishes the test
        // activity.
        info.findViewById(R.id.btnOk).performClick();
        Intent back = next(test);
        assertEquals(ScholarshipContainer.class.getName(), back.getComponent().getClassName());
        assertTrue(test.isFinishing());

        // A second container must see that the test was taken, so the same click gives only a
        // toast and starts nothing.
        FragmentActivity again = Robolectric.buildActivity(ScholarshipContainer.class).setup().get();
        row(testList(again), R.id.testname, "Scholarship Test 2024").findViewById(R.id.rltestItem).performClick();
        assertEquals("You have already taken this test", ShadowToast.getTextOfLatestToast());
        assertNull("no result is fetched for a scholarship test", shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void scholarshipPostLinksToAuthorInstituteVideoAndBrowser() throws Exception {
        OnlineTestTest.syncedUser("1001", true);
        Post post = TestSupport.GSON.fromJson("{post_id:304,community_id:'445',user_id:'1002',post_type:'discussion',"
                + "post_title:'Scholarship winners 2024',post_description:'Watch the ceremony.',"
                + "video_url:'https://www.youtube.com/watch?v=ghi789RST22',post_image:'',post_date:'2024-05-04 10:00:00',"
                + "tag:'Scholarship',status:'publish',reserve_1:'2d5ec2c9c89a3df654861e978278d74'}", Post.class);
        // This post has no description and no reserve_1, and it must still be listed.
        Post withoutText = TestSupport.GSON.fromJson("{post_id:306,community_id:'445',user_id:'1002',post_type:'discussion',"
                + "post_title:'Scholarship dates',video_url:'',post_image:'',post_date:'2024-05-05 10:00:00',"
                + "tag:'Scholarship',status:'publish'}", Post.class);
        AppDatabase.getInstance().openDatabase();
        AppDatabase.getInstance().insertPost(post);
        AppDatabase.getInstance().insertPost(withoutText);
        AppDatabase.getInstance().closeDatabase();
        FragmentActivity container = Robolectric.buildActivity(ScholarshipContainer.class).setup().get();
        View item = null;
        for (Fragment fragment : container.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ScholarshipFragment) {
                row(fragment.getView().findViewById(R.id.recycler_view), R.id.txtPostTitle, "Scholarship dates");   // shown without a description
                item = row(fragment.getView().findViewById(R.id.recycler_view), R.id.txtPostTitle, "Scholarship winners 2024");
            }
        }
        item.findViewById(R.id.imgProfile).performClick();
        Intent author = next(container);
        assertEquals(UserProfile.class.getName(), author.getComponent().getClassName());
        assertEquals("1002", author.getStringExtra("user_id"));
        // About Us passes the post's reserve_1 as inst_id to the institute profile.
        item.findViewById(R.id.btnAboutUs).performClick();
        Intent institute = next(container);
        assertEquals(UniProfileActivity.class.getName(), institute.getComponent().getClassName());
        assertEquals("2d5ec2c9c89a3df654861e978278d74", institute.getStringExtra("inst_id"));

        // The player's intent is registered with the package manager so that the standalone player
        // intent built for this video can resolve when the image is clicked.
        ResolveInfo player = new ResolveInfo();
        player.activityInfo = new ActivityInfo();
        player.activityInfo.packageName = "com.google.android.youtube";
        player.activityInfo.name = "Player";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                com.google.android.youtube.player.YouTubeStandalonePlayer.createVideoIntent(container, "k", "ghi789RST22", 0, false, false), player);
        item.findViewById(R.id.imgItem).performClick();
        assertTrue(next(container).getDataString().contains("ghi789RST22"));
        ((TextView) item.findViewById(R.id.txtPostUrl)).setText("https://example.org/apply");
        item.findViewById(R.id.txtPostUrl).performClick();
        Intent browser = next(container);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.org/apply", browser.getDataString());
    }

    @Test
    public void schoolTestCodeChecksItsFieldsAndOpensTheExplanation() throws Exception {
        OnlineTestTest.syncedUser("1001", false);
        Activity codes = Robolectric.buildActivity(SchoolTestCodeActivity.class).setup().get();
        ((EditText) codes.findViewById(R.id.etSchoolCode)).setText("SCH01");
        ((EditText) codes.findViewById(R.id.etTestCode)).setText("T10");
        // "T10" has 3 characters, one short of the 4-character minimum, so the check fails before
        // any lookup.
        codes.findViewById(R.id.btnResult).performClick();
        assertEquals("Test code should be at least 4 characters", ShadowToast.getTextOfLatestToast());

        ((EditText) codes.findViewById(R.id.etTestCode)).setText("T999");
        codes.findViewById(R.id.btnResult).performClick();
        // "T999" passes the length check, but the lookup finds no explanation, and the result is
        // reported with a toast.
        waitFor(() -> "No explanation result found for this test.".equals(ShadowToast.getTextOfLatestToast()));

        ((EditText) codes.findViewById(R.id.etTestCode)).setText("T100");
        codes.findViewById(R.id.btnResult).performClick();
        Intent open = next(codes);
        // A code that has an explanation opens HtmlTextViewer, which must render both the title
        // and the answer text.
        assertEquals(HtmlTextViewer.class.getName(), open.getComponent().getClassName());
        Activity viewer = Robolectric.buildActivity(HtmlTextViewer.class, open).setup().get();
        String shown = TestSupport.screenText(viewer);
        assertTrue(shown, shown.contains("T100 Test Explanation") && shown.contains("Q1: B, because 12 x 12 = 144."));
    }

    @Test
    public void adminReviewsTheSectionsQuestionsOneAfterAnother() throws Exception {
        // Only user_id and a first name are set, which is all the review screen needs for this
        // signed-in admin.
        Map<String, Object> admin = new HashMap<>();
        admin.put("user_id", "1002");
        admin.put("user_first_name", "Ravi");
        TestSupport.signIn(admin);
        Activity review = Robolectric.buildActivity(QuestionApproveActivity.class).setup().get();
        // Before a section is chosen, there is no question to approve.
        review.findViewById(R.id.btnYes).performClick();
        assertEquals("No question available", ShadowToast.getTextOfLatestToast());

        review.findViewById(R.id.tvSection).performClick();
        // The section picker is a dialog with two sections, and clicking item 1 loads that
        // section's first question.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ListView sections = ShadowDialog.getLatestDialog().findViewById(R.id.lst);
        assertEquals(2, sections.getAdapter().getCount());
        shadowOf(sections).performItemClick(1);   // Reasoning
        TextView question = review.findViewById(R.id.question);
        waitFor(() -> question.getText().toString().startsWith("All cats are animals"));
        // Yes and No each move on to the next question; after the last one, "No question
        // available" is shown again.
        review.findViewById(R.id.btnYes).performClick();
        waitFor(() -> question.getText().toString().startsWith("Some pens are books"));
        review.findViewById(R.id.btnNo).performClick();
        waitFor(() -> "No question available".equals(ShadowToast.getTextOfLatestToast()));
    }
}
