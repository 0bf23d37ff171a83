/*
 * Exercises the discussion forum screens against the test server: the post feed, the community
 * filter, creating, editing and sharing posts, and admin moderation. setUp empties the database
 * and signs in user 1001. Posts are seeded through api(), a Retrofit client on the same base URL
 * the app uses. Results are checked both in the local tables and by listing the server's posts
 * again. Asynchronous calls are awaited with waitFor on adapter counts, toasts or finishing
 * activities.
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
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.nortazo.api.ApiService;
import com.nortazo.api.Post;
import com.nortazo.careerflite.R;
import com.nortazo.config.BaseUrl;
import com.nortazo.database.AppDatabase;
import com.nortazo.edudiscussion.CommunityProfile;
import com.nortazo.edudiscussion.CommunitySelector;
import com.nortazo.edudiscussion.CreateEduPost;
import com.nortazo.edudiscussion.FullScreenImage;
import com.nortazo.edudiscussion.PostListActivity;
import com.nortazo.edudiscussion.PostViewActivity;
import com.nortazo.edudiscussion.PublishPost;

import java.util.HashMap;
import java.util.List;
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

/** The discussion forum's feed, filter, new posts and moderation, against the servers' stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ForumTest {

    /**
     * The application context, used for preferences, strings and the package manager.
     */
    private Context context;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshDatabase();
        TestSupport.server();
        context = RuntimeEnvironment.getApplication();
        signIn("1001", "Asha");
    }

    /**
     * Replaces the signed-in user. Only the id and the first name vary between the tests' users.
     */
    static void signIn(String userId, String firstName) {
        Map<String, Object> user = new HashMap<>();
        user.put("user_id", userId);
        user.put("user_email", "student@mail.example");
        user.put("profile_percentage", 100);
        user.put("user_first_name", firstName);
        user.put("user_last_name", "Rao");
        user.put("role", "student");
        user.put("city_name", "Pune");
        TestSupport.signIn(user);
    }


    /**
     * Lays the view out at exactly 1080x6000. That is tall enough that all of the feed's rows are
     * bound as children at once, which row() and the loops over children rely on.
     */
    static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 6000);
    }

    /**
     * Builds a new client on each call. It sends the same requests as the app, so the tests can
     * seed and inspect the server directly.
     */
    static ApiService api() {
        return new Retrofit.Builder().baseUrl(BaseUrl.BASEURL_EDU_DISCUSSION.getUrl())
                .addConverterFactory(GsonConverterFactory.create()).build().create(ApiService.class);
    }

    /** A post stored on the server by the given user, as the app's create screen sends it. */
    static Post serverPost(String userId, String communityId, String title) throws Exception {
        // The arguments follow addEduPost's parameter order. Only the user, the community and the
        // title change, and the description is made from the title.
        return api().addEduPost(userId, 1030L, "0", "Asha", "Rao", "", "", "", "", "", communityId,
                title, "Text of " + title, "", "", "", "", "", "0", "0").execute().body();
    }

    /**
     * Reads the stored posts for the given community ids, opening and closing the database around
     * the query.
     */
    static List<Post> localPosts(String communityIds) {
        AppDatabase.getInstance().openDatabase();
        List<Post> posts = AppDatabase.getInstance().getPostsByCommunities(communityIds);
        AppDatabase.getInstance().closeDatabase();
        return posts;
    }

    /**
     * Lays the list out again first, because a click or an adapter change can leave rows unbound.
     * The test fails when no row shows the title.
     */
    private View row(RecyclerView list, String title) {
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (title.equals(((TextView) row.findViewById(R.id.txtPostTitle)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + title);
    }

    /**
     * Returns the class name of the next started activity, or null when none was started. It
     * consumes the recorded intent.
     */
    private static String nextStarted(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void feedSyncsCommunitiesAndPostsThenUpvotesDeletesOwnAndOpens() throws Exception {
        // Seeded as the signed-in user, so it is the one feed row that offers delete.
        serverPost("1001", "402", "My feed post to delete");
        PostListActivity feed = Robolectric.buildActivity(PostListActivity.class, new Intent()).setup().get();
        RecyclerView list = feed.findViewById(R.id.recycler_view);
        // Six or more rows means the seeded post and the server's posts have all arrived.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 6);
        AppDatabase.getInstance().openDatabase();
        assertEquals(6, AppDatabase.getInstance().getAllCommunities().size());
        AppDatabase.getInstance().closeDatabase();
        // A completed sync leaves a post_sync_date preference behind.
        assertNotNull(context.getSharedPreferences("user", 0).getString("post_sync_date", null));

        View own = row(list, "My feed post to delete");
        View others = row(list, "Lab assistant wanted");
        // Delete shows only on the user's own post.
        assertEquals(View.VISIBLE, own.findViewById(R.id.btnDelete).getVisibility());
        assertEquals(View.GONE, others.findViewById(R.id.btnDelete).getVisibility());

        others.findViewById(R.id.llLike).performClick();
        waitFor(() -> "This post has been upvoted".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // The like count on the row changes once the upvote has succeeded.
        assertEquals("1", ((TextView) others.findViewById(R.id.txtLike)).getText().toString());

        others.findViewById(R.id.rlMainItem).performClick();
        // Tapping the post's main item area opens the image full screen, while tapping elsewhere
        // on the row opens the post view.
        assertEquals(FullScreenImage.class.getName(), nextStarted(feed));
        others.performClick();
        Intent open = shadowOf(feed).getNextStartedActivity();
        assertEquals(PostViewActivity.class.getName(), open.getComponent().getClassName());
        // The row tapped is the server's job post 303, so the extras carry that id and type.
        assertEquals("303", open.getStringExtra("post_id"));
        assertEquals("job", open.getStringExtra("post_type"));

        int before = list.getAdapter().getItemCount();
        own.findViewById(R.id.btnDelete).performClick();
        // Confirming the dialog removes the row from the adapter at once. The server's
        // confirmation arrives later as a toast.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnexitDone).performClick();
        assertEquals(before - 1, list.getAdapter().getItemCount());
        waitFor(() -> "This post has been deleted".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // The deleted post must also be gone from the local table for community 402.
        for (Post post : localPosts("402")) {
            assertFalse(post.getPostTitle().equals("My feed post to delete"));
        }
    }

    @Test
    public void filterTogglesCommunitiesOpensProfileAndOneCommunityFeed() throws Exception {
        Robolectric.buildActivity(PostListActivity.class, new Intent()).setup();
        // Opening the feed syncs the communities and posts that the selector reads. The test waits
        // until posts of community 401 are stored.
        waitFor(() -> localPosts("401").size() > 0);
        CommunitySelector selector = Robolectric.buildActivity(CommunitySelector.class, new Intent()).setup().get();
        RecyclerView list = selector.findViewById(R.id.recycler_view);
        layout(list);
        assertEquals("474 is left out", 5, list.getAdapter().getItemCount());
        View first = list.getChildAt(0);
        String tag = ((TextView) first.findViewById(R.id.tvCommunityName)).getText().toString();
        // Switching the first community off raises a toast and drops its id from the checked ids.
        first.findViewById(R.id.ivSelector).performClick();
        assertEquals(tag + " Posts disabled", ShadowToast.getTextOfLatestToast());
        AppDatabase.getInstance().openDatabase();
        String checked = AppDatabase.getInstance().getCheckedCommunityIds();
        AppDatabase.getInstance().closeDatabase();
        assertFalse(checked, checked.contains("401"));
        // The toggle rebinds the row, so the list is laid out again before the click on the info
        // area switches it back on.
        layout(list);
        list.getChildAt(0).findViewById(R.id.rlCommunityInfo).performClick();
        assertEquals(tag + " Posts enabled", ShadowToast.getTextOfLatestToast());

        list.getChildAt(0).findViewById(R.id.rlCommunityIcon).performClick();
        Intent about = shadowOf(selector).getNextStartedActivity();
        assertEquals(CommunityProfile.class.getName(), about.getComponent().getClassName());
        CommunityProfile profile = Robolectric.buildActivity(CommunityProfile.class, about).setup().get();
        // The profile's title and description arrive asynchronously.
        waitFor(() -> tag.equals(((TextView) profile.findViewById(R.id.title)).getText().toString()));
        assertEquals("Questions about careers and courses.",
                ((TextView) profile.findViewById(R.id.contact)).getText().toString());

        list.getChildAt(0).findViewById(R.id.btnViewPost).performClick();
        Intent one = shadowOf(selector).getNextStartedActivity();
        // The view-posts button opens a feed limited to that one community and titled with its
        // name.
        assertEquals("401", one.getStringExtra("community_id"));
        PostListActivity feed = Robolectric.buildActivity(PostListActivity.class, one).setup().get();
        assertEquals(tag, ((TextView) feed.findViewById(R.id.tvTitle1)).getText().toString());
        RecyclerView posts = feed.findViewById(R.id.recycler_view);
        layout(posts);
        for (int i = 0; i < posts.getChildCount(); i++) {
            String title = ((TextView) posts.getChildAt(i).findViewById(R.id.txtPostTitle)).getText().toString();
            // The job post is not in community 401, so it must not appear in that feed.
            assertFalse(title, title.equals("Lab assistant wanted"));
        }
    }

    /**
     * Opens the create screen as a user does, from the feed's floating button, once the first sync
     * has stored posts.
     */
    private CreateEduPost newPostFromFeed() throws Exception {
        PostListActivity feed = Robolectric.buildActivity(PostListActivity.class, new Intent()).setup().get();
        waitFor(() -> localPosts("401").size() > 0);
        feed.findViewById(R.id.fab).performClick();
        Intent create = shadowOf(feed).getNextStartedActivity();
        return Robolectric.buildActivity(CreateEduPost.class, create).setup().get();
    }

    @Test
    public void newPostGoesToTheServerAndBackToTheFeed() throws Exception {
        CreateEduPost create = newPostFromFeed();
        assertEquals("Create Post", ((TextView) create.findViewById(R.id.tvCreatePostTitle)).getText().toString());
        ((EditText) create.findViewById(R.id.etEduPostTitle)).setText("Which coaching for JEE?");
        ((EditText) create.findViewById(R.id.etEduPostDescription)).setText("Looking for advice.");
        create.findViewById(R.id.tvPostCategory).performClick();
        ListView categories = ShadowDialog.getLatestDialog().findViewById(R.id.lst);
        int engineering = -1;
        for (int i = 0; i < categories.getAdapter().getCount(); i++) {
            // The category dialog hides the staff and all-posts groups. The same loop finds the
            // position of the wanted category.
            assertFalse("staff and all-posts groups are hidden",
                    categories.getAdapter().getItem(i).equals("Institute Staff")
                            || categories.getAdapter().getItem(i).equals("All Posts"));
            if (categories.getAdapter().getItem(i).equals("Engineering Aspirants")) {
                engineering = i;
            }
        }
        // performItemClick with a null view is enough to fire the list's item listener.
        categories.performItemClick(null, engineering, 0);
        create.findViewById(R.id.btneduPostSubmit).performClick();
        // Submitting finishes the screen only after the server answers.
        waitFor(() -> create.isFinishing());
        assertEquals("Your post has been published", ShadowToast.getTextOfLatestToast());
        assertEquals(PostListActivity.class.getName(), nextStarted(create));
        boolean stored = false;
        // The new post is stored under community 402, the id behind the chosen category.
        for (Post post : localPosts("402")) {
            stored |= post.getPostTitle().equals("Which coaching for JEE?");
        }
        assertTrue("the new post is in the local feed", stored);
        // The server's list for community 402 is read as user 1005, and the post must be there
        // with 1001 as its author.
        List<Post> server = api().syncPostList("1005", 1030L, "402", 0L, 0L, "0").execute().body().getPosts();
        boolean sent = false;
        for (Post post : server) {
            sent |= post.getPostTitle().equals("Which coaching for JEE?") && post.getUserId().equals("1001");
        }
        assertTrue("the server lists the new post", sent);
    }

    @Test
    public void createRefusesMissingFieldsAndReportsServerRefusal() throws Exception {
        CreateEduPost create = newPostFromFeed();
        // The checks run in a fixed order: title, then message, then category. Each one stops the
        // submit with its own toast.
        create.findViewById(R.id.btneduPostSubmit).performClick();
        assertEquals("Please type your post title", ShadowToast.getTextOfLatestToast());
        ((EditText) create.findViewById(R.id.etEduPostTitle)).setText("Title only");
        create.findViewById(R.id.btneduPostSubmit).performClick();
        assertEquals("Please type your post message", ShadowToast.getTextOfLatestToast());
        ((EditText) create.findViewById(R.id.etEduPostDescription)).setText("Text");
        create.findViewById(R.id.btneduPostSubmit).performClick();
        assertEquals("Please select category first", ShadowToast.getTextOfLatestToast());

        // Editing someone else's post: the server refuses it and the screen stays open.
        Intent edit = new Intent(context, CreateEduPost.class);
        edit.putExtra("post_id", "302");
        edit.putExtra("post_title", "Hijacked");
        edit.putExtra("post_desc", "Not mine");
        edit.putExtra("tag", "Career Guidance");
        edit.putExtra("community_id", "401");
        edit.putExtra("activity", "PostViewActivity");
        // Post 302 belongs to another user. The screen opens in edit mode because a post_id is
        // given.
        CreateEduPost other = Robolectric.buildActivity(CreateEduPost.class, edit).setup().get();
        assertEquals("Edit Post", ((TextView) other.findViewById(R.id.tvCreatePostTitle)).getText().toString());
        other.findViewById(R.id.btneduPostSubmit).performClick();
        waitFor(() -> context.getString(R.string.error_msg).equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertFalse(other.isFinishing());
        // After the refusal the submit button is clickable again, so the user can retry.
        assertTrue(other.findViewById(R.id.btneduPostSubmit).isClickable());
    }

    @Test
    public void sharedTextFromAnotherAppBecomesTheVideoLink() {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.setPackage(context.getPackageName());
        List<ResolveInfo> targets = context.getPackageManager().queryIntentActivities(share, 0);
        // Exactly one activity in this package accepts shared plain text, and it is the create
        // screen.
        assertEquals("the manifest takes shared text", 1, targets.size());
        assertEquals(CreateEduPost.class.getName(), targets.get(0).activityInfo.name);

        // The link is surrounded by other words, to show that only the URL is taken from the
        // shared text.
        share.putExtra(Intent.EXTRA_TEXT, "Watch this https://youtu.be/def456UVW11 now");
        CreateEduPost create = Robolectric.buildActivity(CreateEduPost.class, share).setup().get();
        assertEquals("https://youtu.be/def456UVW11",
                ((EditText) create.findViewById(R.id.etVideoUrl)).getText().toString());
        // The video link row is made visible, and the screen stays in create mode rather than edit
        // mode.
        assertEquals(View.VISIBLE, create.findViewById(R.id.llVideoUrl).getVisibility());
        assertEquals("Create Post", ((TextView) create.findViewById(R.id.tvCreatePostTitle)).getText().toString());
    }

    @Test
    public void adminsLongPressOnAFeedRowPublishesTheEditAndAStudentsOpensNothing() throws Exception {
        // The draft is by a third user, 1003, so neither signed-in user owns it.
        Post draft = serverPost("1003", "401", "Draft one");
        PostListActivity studentFeed = Robolectric.buildActivity(PostListActivity.class, new Intent()).setup().get();
        RecyclerView studentList = studentFeed.findViewById(R.id.recycler_view);
        waitFor(() -> studentList.getAdapter() != null && studentList.getAdapter().getItemCount() >= 5);
        row(studentList, "Draft one").performLongClick();
        // A student's long press starts nothing.
        assertNull(nextStarted(studentFeed));

        signIn("1002", "Admin");
        // commit writes the admin flag synchronously, so it is stored before the next feed is
        // built.
        context.getSharedPreferences("user", 0).edit().putBoolean("is_admin", true).commit();
        ActivityController<PostListActivity> controller = Robolectric.buildActivity(PostListActivity.class, new Intent()).setup();
        RecyclerView list = controller.get().findViewById(R.id.recycler_view);
        row(list, "Draft one").performLongClick();
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(PublishPost.class.getName(), intent.getComponent().getClassName());
        assertEquals(String.valueOf(draft.getPostId()), intent.getStringExtra("post_id"));
        // Paused so that the resume below, which runs after the edit is published, is expected to
        // show the new title.
        controller.pause();

        PublishPost publish = Robolectric.buildActivity(PublishPost.class, intent).setup().get();
        assertEquals("Draft one", ((EditText) publish.findViewById(R.id.etEduPostTitle)).getText().toString());
        ((EditText) publish.findViewById(R.id.etEduPostTitle)).setText("Draft one, edited");
        publish.findViewById(R.id.btnPublish).performClick();
        waitFor(() -> publish.isFinishing());
        // Publishing finishes the screen and returns to the feed.
        assertEquals(PostListActivity.class.getName(), nextStarted(publish));
        boolean stored = false;
        for (Post post : api().syncPostList("1005", 1030L, "401", 0L, 0L, "0").execute().body().getPosts()) {
            stored |= post.getPostTitle().equals("Draft one, edited");
        }
        assertTrue("the stand-in holds the new title", stored);
        controller.resume();
        assertNotNull(row((RecyclerView) controller.get().findViewById(R.id.recycler_view), "Draft one, edited"));
    }

    @Test
    public void adminIgnoresAPostAndItLeavesTheFeed() throws Exception {
        signIn("1002", "Admin");
        Post second = serverPost("1003", "401", "Draft two");
        second.setPostImage("http://127.0.0.1:9/gone.png");   // an image that cannot be loaded
        AppDatabase.getInstance().openDatabase();
        // The post is stored locally with that image, so the ignore path runs on a post whose
        // image fails to load.
        AppDatabase.getInstance().insertPost(second);
        AppDatabase.getInstance().closeDatabase();

        Intent intent = new Intent(context, PublishPost.class);
        intent.putExtra("post_id", String.valueOf(second.getPostId()));
        PublishPost ignore = Robolectric.buildActivity(PublishPost.class, intent).setup().get();
        // Ignoring is expected to remove the post both from the local table and from the server's
        // list.
        ignore.findViewById(R.id.btnIgnore).performClick();
        waitFor(() -> ignore.isFinishing());
        AppDatabase.getInstance().openDatabase();
        Post gone = AppDatabase.getInstance().getPostById(String.valueOf(second.getPostId()));
        AppDatabase.getInstance().closeDatabase();
        // Either a null or a post with no id counts as gone.
        assertTrue("an ignored post leaves the feed", gone == null || gone.getPostId() == null);
        for (Post post : api().syncPostList("1005", 1030L, "401", 0L, 0L, "0").execute().body().getPosts()) {
            assertFalse(post.getPostTitle().equals("Draft two"));
        }
    }
}
