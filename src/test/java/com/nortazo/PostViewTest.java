/*
 * Robolectric tests open one forum post screen with the extras a post list sends, then check its
 * header, its comment list and the option dialogs open to its reader or its author. Each case
 * signs in user 1001 against the test server, syncs posts through the app's own sync, and waits
 * for that sync's stored date before opening a post. Clicks are then followed by waits on toasts,
 * dialogs or list changes, because the screen updates after asynchronous calls. Header and
 * comments share one ListView: position 0 is the post header, so comment i sits at position i + 1.
 * Server-side helpers from ForumTest create posts and comments and read server state back.
 */
package com.nortazo;

import static com.nortazo.ForumTest.api;
import static com.nortazo.ForumTest.layout;
import static com.nortazo.ForumTest.serverPost;
import static com.nortazo.ForumTest.signIn;
import static com.nortazo.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.nortazo.api.Comment;
import com.nortazo.api.Post;
import com.nortazo.careerflite.R;
import com.nortazo.database.AppDatabase;
import com.nortazo.edudiscussion.CreateEduPost;
import com.nortazo.edudiscussion.EditComment;
import com.nortazo.edudiscussion.PostListActivity;
import com.nortazo.edudiscussion.PostViewActivity;
import com.nortazo.helper.DataSync;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** One forum post: its header and comments, and what its reader or author can do with it. */
@RunWith(RobolectricTestRunner.class)
public class PostViewTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshDatabase();
        TestSupport.server();
        context = RuntimeEnvironment.getApplication();
        // Every case starts signed in as user 1001; the quiz case later switches to another user
        // on a cleared device.
        signIn("1001", "Asha");
    }

    /** The posts a synced user has, through the app's own post sync. */
    private void syncPosts() throws Exception {
        // The sync runs asynchronously; it is treated as finished once post_sync_date appears in
        // the "user" preferences.
        DataSync.syncPosts(context);
        waitFor(() -> context.getSharedPreferences("user", 0).contains("post_sync_date"));
    }

    private PostViewActivity open(String postId, String type) throws Exception {
        Intent intent = new Intent(context, PostViewActivity.class);
        intent.putExtra("post_id", postId);
        intent.putExtra("post_type", type);
        intent.putExtra("tag", "Career Guidance");
        intent.putExtra("community_id", "401");
        intent.putExtra("src", "PostListActivity");
        intent.putExtra("target", "post");
        PostViewActivity view = Robolectric.buildActivity(PostViewActivity.class, intent).setup().get();
        ListView list = view.findViewById(R.id.lvComment);
        // The screen is ready once the adapter is set and the progress wheel is no longer visible;
        // layout then gives the ListView child views for header() to read.
        waitFor(() -> list.getAdapter() != null && view.findViewById(R.id.progress_wheel).getVisibility() != View.VISIBLE);
        layout(list);
        return view;
    }

    private static View header(PostViewActivity view) {
        // getChildAt(0) is the first visible child, which is the header only while the list is
        // laid out and at its top.
        return ((ListView) view.findViewById(R.id.lvComment)).getChildAt(0);
    }

    /** Comment row i (0 = first comment) as the list shows it. */
    private static View comment(PostViewActivity view, int i) {
        ListView list = view.findViewById(R.id.lvComment);
        // A fresh row is built from the adapter with no convertView, so it shows current data even
        // for a row that is not laid out; the + 1 skips the header.
        return list.getAdapter().getView(i + 1, null, list);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void choose(int position) {
        // Options are picked from the latest dialog's list by position; performItemClick is called
        // with a null view.
        ListView options = ShadowDialog.getLatestDialog().findViewById(R.id.lst);
        options.performItemClick(null, position, 0);
    }

    private static boolean toast(String text) {
        // String.valueOf turns a missing toast into "null", so the check is false instead of
        // throwing before any toast has shown.
        return text.equals(String.valueOf(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void postShowsHeaderAndCommentsThenOwnCommentIsAddedEditedAndDeleted() throws Exception {
        Post post = serverPost("1002", "401", "Hostel or day scholar?");
        // A comment by user 1005 is added on the server before the sync, so the post opens with
        // one comment by someone else.
        api().addEduPostComment("1005", 1030L, "Meera", "Iyer", "", "counsellor", String.valueOf(post.getPostId()),
                "Day scholar <b>saves</b> money").execute();
        syncPosts();
        PostViewActivity view = open(String.valueOf(post.getPostId()), "discussion");
        assertEquals("Hostel or day scholar?", text(header(view), R.id.txtPostTitle));
        // The post belongs to user 1002, not the signed-in 1001, so its overflow menu is hidden.
        assertEquals(View.GONE, header(view).findViewById(R.id.imgActionOverflow).getVisibility());
        ListView list = view.findViewById(R.id.lvComment);
        // The count includes the header, so 2 means one comment.
        assertEquals(2, list.getAdapter().getCount());
        // The HTML markup in the comment is rendered, not shown, so the text has no tags.
        assertEquals("Day scholar saves money", text(comment(view, 0), R.id.tvComment));

        ((EditText) view.findViewById(R.id.etAddComment)).setText("  Hostel, for the library  ");
        view.findViewById(R.id.ibCommentSubmit).performClick();
        // The wait ends once a second comment row exists with its more button visible; the stored
        // text has its surrounding spaces trimmed.
        waitFor(() -> comment(view, 1).findViewById(R.id.ibMore).getVisibility() == View.VISIBLE);
        assertEquals("Hostel, for the library", text(comment(view, 1), R.id.tvComment));
        assertEquals("2", text(header(view), R.id.txtComment));

        comment(view, 1).findViewById(R.id.ibMore).performClick();
        choose(0);
        // Position 0 of an own comment's options starts EditComment for a result.
        Intent edit = shadowOf(view).getNextStartedActivityForResult().intent;
        assertEquals(EditComment.class.getName(), edit.getComponent().getClassName());
        EditComment editor = Robolectric.buildActivity(EditComment.class, edit).setup().get();
        ((EditText) editor.findViewById(R.id.etEditComment)).setText("Hostel, for the library and friends");
        editor.findViewById(R.id.btnSubmit).performClick();
        waitFor(() -> editor.isFinishing());
        // The editor finishes with result code 111; receiveResult hands that result back to the
        // post screen, which then shows the edited text.
        assertEquals(111, shadowOf(editor).getResultCode());
        shadowOf(view).receiveResult(edit, 111, shadowOf(editor).getResultIntent());
        assertEquals("Hostel, for the library and friends", text(comment(view, 1), R.id.tvComment));

        comment(view, 1).findViewById(R.id.ibMore).performClick();
        // Position 1 deletes the comment. The adapter count stays at 2, header plus the remaining
        // comment, and the server lists one comment.
        choose(1);
        waitFor(() -> toast("This comment has been deleted"));
        assertEquals(2, list.getAdapter().getCount());
        List<Comment> left = api().listEduComments("1001", 1030L, String.valueOf(post.getPostId()), 0).execute().body();
        assertEquals(1, left.size());
    }

    @Test
    public void emptyCommentIsRefusedAndAnotherUsersCommentIsUpvotedFromItsOptions() throws Exception {
        syncPosts();
        PostViewActivity view = open("301", "discussion");
        ((EditText) view.findViewById(R.id.etAddComment)).setText("   ");
        view.findViewById(R.id.ibCommentSubmit).performClick();
        // A whitespace-only comment is refused with a toast and the submit button stays clickable.
        assertEquals("Please Enter Text first", ShadowToast.getTextOfLatestToast());
        assertTrue(view.findViewById(R.id.ibCommentSubmit).isClickable());

        View other = comment(view, 0);
        assertEquals("0", text(other, R.id.tvCommentUpvote));
        other.findViewById(R.id.ibMore).performClick();
        // For another user's comment, position 1 of its options upvotes it; a second try only
        // shows a toast.
        choose(1);
        assertEquals("1", text(comment(view, 0), R.id.tvCommentUpvote));
        comment(view, 0).findViewById(R.id.ibMore).performClick();
        choose(1);
        assertEquals("You already upvoted this comment", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anotherUsersPostIsUpvotedReportedOnceAndMuted() throws Exception {
        syncPosts();
        PostViewActivity view = open("307", "discussion");
        // Upvoting the header updates both the shown count and the stored post's upvote count.
        header(view).findViewById(R.id.llLike).performClick();
        waitFor(() -> toast("This post has been upvoted"));
        assertEquals("1", text(header(view), R.id.txtLike));
        AppDatabase.getInstance().openDatabase();
        assertEquals(Long.valueOf(1), AppDatabase.getInstance().getPostById("307").getUpvoteCount());
        AppDatabase.getInstance().closeDatabase();

        view.findViewById(R.id.imgActionOverflow).performClick();
        // On another user's post the overflow offers a single option, which reports it; reporting
        // a second time is refused with a toast.
        assertEquals(1, ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lst)).getAdapter().getCount());
        choose(0);
        waitFor(() -> toast("This post has been marked as Spam/Junk"));
        view.findViewById(R.id.imgActionOverflow).performClick();
        choose(0);
        waitFor(() -> toast("You already reported this post."));

        header(view).findViewById(R.id.ibMuteAlert).performClick();
        // Position 0 of the mute dialog stores a mute_date in the future, and the reopened post
        // shows the muted alert icon.
        choose(0);
        String muteDate = context.getSharedPreferences("user", 0).getString("mute_date", "");
        assertTrue(muteDate, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(muteDate).after(new Date()));
        PostViewActivity again = open("307", "discussion");
        assertEquals(R.drawable.ic_alert_mute,
                shadowOf(((ImageButton) header(again).findViewById(R.id.ibMuteAlert)).getDrawable()).getCreatedFromResId());
        header(again).findViewById(R.id.ibMuteAlert).performClick();
        // Position 3 leaves mute_date at a time that is not after now.
        choose(3);
        assertFalse(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(
                context.getSharedPreferences("user", 0).getString("mute_date", "")).after(new Date()));
    }

    @Test
    public void ownPostIsEditedInTheComposerOrDeleted() throws Exception {
        Post post = serverPost("1001", "401", "My question about fees");
        syncPosts();
        PostViewActivity view = open(String.valueOf(post.getPostId()), "discussion");
        assertEquals(View.VISIBLE, header(view).findViewById(R.id.imgActionOverflow).getVisibility());
        header(view).findViewById(R.id.imgActionOverflow).performClick();
        // An author's own post offers three overflow options: position 0 opens the composer and
        // position 1 deletes.
        assertEquals(3, ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lst)).getAdapter().getCount());
        choose(0);
        Intent edit = shadowOf(view).getNextStartedActivity();
        assertEquals(CreateEduPost.class.getName(), edit.getComponent().getClassName());
        // The image URL points at port 9 on the loopback address, so the image load fails; editing
        // and submitting must still work.
        edit.putExtra("post_image", "http://127.0.0.1:9/gone.png");   // an image that cannot be loaded
        CreateEduPost composer = Robolectric.buildActivity(CreateEduPost.class, edit).setup().get();
        assertEquals("Edit Post", text(composer.getWindow().getDecorView(), R.id.tvCreatePostTitle));
        ((EditText) composer.findViewById(R.id.etEduPostTitle)).setText("My question about hostel fees");
        composer.findViewById(R.id.btneduPostSubmit).performClick();
        waitFor(() -> composer.isFinishing());
        assertEquals("Your post has been updated", ShadowToast.getTextOfLatestToast());
        AppDatabase.getInstance().openDatabase();
        assertEquals("My question about hostel fees",
                AppDatabase.getInstance().getPostById(String.valueOf(post.getPostId())).getPostTitle());
        AppDatabase.getInstance().closeDatabase();

        header(view).findViewById(R.id.imgActionOverflow).performClick();
        choose(1);
        waitFor(() -> view.isFinishing());
        assertEquals("This post has been deleted", ShadowToast.getTextOfLatestToast());
        // After deleting, the screen finishes and starts PostListActivity.
        assertEquals(PostListActivity.class.getName(), shadowOf(view).getNextStartedActivity().getComponent().getClassName());
        AppDatabase.getInstance().openDatabase();
        Post gone = AppDatabase.getInstance().getPostById(String.valueOf(post.getPostId()));
        AppDatabase.getInstance().closeDatabase();
        // Either result counts as deleted: no post, or a post with no id.
        assertTrue(gone == null || gone.getPostId() == null);
    }

    @Test
    public void quizAnswerShowsWhetherItWasRightAndOpensTheComments() throws Exception {
        syncPosts();
        PostViewActivity wrong = open("302", "question");
        assertEquals(View.VISIBLE, header(wrong).findViewById(R.id.llQuesPost).getVisibility());
        assertEquals(View.GONE, wrong.findViewById(R.id.rlAddComment).getVisibility());
        // Before the quiz is answered only the header is listed and the add-comment area is
        // hidden.
        assertEquals(1, ((ListView) wrong.findViewById(R.id.lvComment)).getAdapter().getCount());
        header(wrong).findViewById(R.id.txtQuesOpt1).performClick();
        waitFor(() -> wrong.findViewById(R.id.rlAddComment).getVisibility() == View.VISIBLE);
        layout(wrong.findViewById(R.id.lvComment));
        assertEquals("Wrong answer. The correct answer is B.", text(header(wrong), R.id.txtJobMsg));
        AppDatabase.getInstance().openDatabase();
        // A wrong answer is stored as 0 in the post's isQuesCorrect.
        assertEquals(Integer.valueOf(0), AppDatabase.getInstance().getPostById("302").getIsQuesCorrect());
        AppDatabase.getInstance().closeDatabase();

        // Another student on a clean device.
        context.getSharedPreferences("user", 0).edit().clear().commit();
        // Clearing the preferences and deleting the database file gives a second user a clean
        // device; freshDatabase then rebuilds the database.
        context.deleteDatabase("NortaZo.db");
        TestSupport.freshDatabase();
        signIn("1003", "Nina");
        syncPosts();
        PostViewActivity right = open("302", "question");
        header(right).findViewById(R.id.txtQuesOpt2).performClick();
        waitFor(() -> right.findViewById(R.id.rlAddComment).getVisibility() == View.VISIBLE);
        layout(right.findViewById(R.id.lvComment));
        assertEquals("Correct answer! You earned 10 points.", text(header(right), R.id.txtJobMsg));
        PostViewActivity reopened = open("302", "question");
        // Once answered, a reopened quiz hides its options but keeps the result message.
        assertEquals(View.GONE, header(reopened).findViewById(R.id.llQuesPost).getVisibility());
        assertEquals("Correct answer! You earned 10 points.", text(header(reopened), R.id.txtJobMsg));
    }

    @Test
    public void jobPostIsAppliedForOnceThenShowsTheApplication() throws Exception {
        syncPosts();
        PostViewActivity view = open("303", "job");
        assertEquals(View.VISIBLE, header(view).findViewById(R.id.btnApplyForJob).getVisibility());
        header(view).findViewById(R.id.btnApplyForJob).performClick();
        // The wait ends once the latest dialog is gone or no longer showing.
        waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.GONE, header(view).findViewById(R.id.btnApplyForJob).getVisibility());
        assertTrue(text(header(view), R.id.txtJobMsg).startsWith("Your application was sent on "));

        PostViewActivity again = open("303", "job");
        assertEquals(View.GONE, header(again).findViewById(R.id.btnApplyForJob).getVisibility());
        // When the post is reopened, the message changes from the just-sent wording to "You
        // applied for this job on".
        assertTrue(text(header(again), R.id.txtJobMsg), text(header(again), R.id.txtJobMsg).startsWith("You applied for this job on "));
    }
}
