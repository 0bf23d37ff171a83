/*
 * Shows one discussion post from the local database as a list header above its comments, which are
 * fetched from the server. The user can comment, upvote, report, edit or delete, mute alerts,
 * answer a quiz question or apply for a job. onCreate wires the views, then loads the post from
 * the database at once; for job posts it first asks the server whether the user already applied
 * and builds the header from that reply or failure. The header, comment rows, reused options
 * dialog, network callbacks and onActivityResult all share the activity's fields, such as
 * comments, selectedCommentIndex, actionType and the counters. Each server call builds its own
 * Retrofit client and writes its result to the screen and to the cached post row.
 */
package com.nortazo.edudiscussion;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.util.Linkify;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nortazo.UserProfile;
import com.nortazo.api.ApiService;
import com.nortazo.api.Comment;
import com.nortazo.api.FlagResponse;
import com.nortazo.api.Post;
import com.nortazo.careerflite.R;
import com.nortazo.config.BaseUrl;
import com.nortazo.database.AppDatabase;
import com.nortazo.drawer.MenuItem;
import com.nortazo.drawer.MenuItemAdapter;
import com.nortazo.helper.AppHelper;
import com.nortazo.helper.StringUtils;
import com.google.gson.JsonObject;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.pnikosis.materialishprogress.ProgressWheel;

import okhttp3.OkHttpClient;

import java.io.File;
import java.net.MalformedURLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringEscapeUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * State lives in fields rather than locals because the header, the adapter rows, the options
 * dialog and the asynchronous callbacks all read and write the same values at different times.
 */
public class PostViewActivity extends Activity {
    private static final String TAG = PostViewActivity.class.getSimpleName();
    private ListView commentListView;
    /**
     * Backing list for CommentAdapter. It is null until loadPost sets an empty list, then replaced
     * by the server's list in loadComments and changed in place on insert, delete, edit and
     * upvote.
     */
    private List<Comment> comments;
    private CommentAdapter commentAdapter;
    private ImageLoader imageLoader;
    private DisplayImageOptions imageOptions;
    /**
     * Merges the single header view with the comment adapter so both scroll in commentListView.
     * Position 0 is the header and comment i sits at position i + 1 while the comment part is
     * active.
     */
    private com.commonsware.cwac.merge.MergeAdapter headerAdapter;
    private ImageButton commentSubmitButton, imageUploadButton;
    private ImageView profileImage, itemImage, playIcon, overflowImage;
    /**
     * Value of the "src" extra. "gcm" changes back navigation, and together with target "comment"
     * it makes loadComments move the list toward the comments.
     */
    private String source;
    private String target;
    /**
     * Falls back to "0" when no user id is stored. It is compared with authorId and with each
     * comment's user id to choose between owner and visitor menus.
     */
    private String userId;
    private String postTitle;
    private String postDate;
    private String tag;
    private String communityId;
    private String communityHashTag;
    private Long likeCount;
    private Long commentCount;
    private Long viewCount;
    private String postDesc;
    /**
     * Starts as an empty string so the equals checks against userId in populateHeader and
     * setPostOptionList never meet null before a post is loaded.
     */
    private String authorId;
    private String postId;
    private boolean postUpvoted = false;
    private boolean commentsEnabled = true;
    /**
     * True while the stored mute date lies in the future. It is set from preferences at start and
     * from the mute dialog, and it drives the bell icon.
     */
    private boolean muted = false;
    private boolean hasImage = false;
    private boolean isAdmin = false;
    private String newComment;
    private String selectedCommentId;
    private ProgressWheel progressWheel;
    private SharedPreferences preferences;
    private SimpleDateFormat dateFormat;
    private String city, qualification, branch;
    private ImageButton muteButton;
    /**
     * Index into comments of the row whose menu or upvote button was used last. deleteComment,
     * setCommentOptionList and the edit result read it later, so it must point at the intended
     * comment before the dialog or request starts.
     */
    private int selectedCommentIndex = 0;
    /**
     * One dialog serves the post, comment and mute menus. Each set*OptionList call swaps its list
     * adapter, title and item listener before the dialog is shown.
     */
    private Dialog optionsDialog;
    private RelativeLayout mainItemLayout;
    private RelativeLayout jobTextLayout;
    private LinearLayout likeLayout, commentLayout, quesLayout, rewardLayout, eventLayout;
    private Button applyButton;
    private ArrayList<HashMap<String, String>> commentMaps;
    private String firstName;
    private String lastName;
    private TextView titleText;
    private TextView userNameText;
    private TextView detailText;
    private TextView dateText;
    private TextView postTitleText, postUrlText;
    private TextView postDescText;
    private TextView countText;
    private TextView likeText;
    private TextView commentText, commentUserText, jobMsgText, rewardText, attendingText, notAttendingText, maybeAttendingText;
    private String imageUrl;
    private String videoUrl;
    private String postType;
    private String postCategory;
    /**
     * attemptMessage holds the server text shown in the message area for quiz and job posts.
     * selectedOption holds the letter A to D sent with a quiz answer.
     */
    private String selectedOption, attemptMessage;
    private boolean quizAttempted = false;
    private boolean answerCorrect = false;
    private boolean alreadyApplied = false;
    private TextView optionOneText, optionTwoText, optionThreeText, optionFourText, imageUploadText;
    private View separatorView;
    /**
     * Set to "post" or "comment" just before the matching menu opens. spamComment reads it inside
     * its callback to pick the toast wording. The mute button does not touch it, so it keeps its
     * last value.
     */
    private String actionType;
    private RelativeLayout progressMoreLayout = null;
    private MaterialDialog applyDialog;
    /**
     * "check" asks the server only for the current apply state, and an empty string makes a real
     * application. applyForJob and its callback both branch on this value.
     */
    private String jobAction;
    private ListView optionsList = null;
    private ArrayAdapter<String> optionsAdapter = null;
    /**
     * On the camera path this is the file chosen before capture. The gallery result overwrites it
     * with the picked uri, and doCrop hands it to the crop app.
     */
    private Uri imageUri = null;
    private String muteValue;
    /**
     * Kept so onBackPressed can cancel a comment list request that is still running.
     */
    private Call<List<Comment>> commentCall = null;
    private String profileImageUrl;
    private double rewardAmount;
    private RelativeLayout commentBox;
    private EditText commentInput;

    /**
     * requestWindowFeature must run before setContentView, because Android rejects window features
     * once content has been added. The call order matters: listeners need the views found first,
     * and readIntentExtras ends by starting the load that fills them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Plays the forward slide when entering; onBackPressed and deletePost play the matching
        // back slide when leaving.
        overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.edu_post);
        initViews();
        bindListeners();
        readIntentExtras();
    }


    /**
     * Finds the views that belong to the activity layout itself. Views inside the post header come
     * from a separately inflated layout and are looked up in createHeaderView.
     */
    private void initViews() {
        commentInput = (EditText) findViewById(R.id.etAddComment);
        commentSubmitButton = (ImageButton) findViewById(R.id.ibCommentSubmit);
        imageUploadButton = (ImageButton) findViewById(R.id.ibImageUpload);
        titleText = (TextView) findViewById(R.id.tvCreatePostTitle);
        commentListView = (ListView) findViewById(R.id.lvComment);
        commentBox = (RelativeLayout) findViewById(R.id.rlAddComment);
        imageUploadText = (TextView) findViewById(R.id.tvImageUploadText);
        progressWheel = (ProgressWheel) findViewById(R.id.progress_wheel);
        progressMoreLayout = (RelativeLayout) findViewById(R.id.progress_more);
    }

    /**
     * Reads the intent extras and the stored user, then builds the shared helpers: date format,
     * image options, apply progress dialog and options dialog. It restores the mute state and
     * starts the first load. For a job post the header waits for the apply check; every other type
     * loads from the database at once.
     */
    private void readIntentExtras() {
        postId = getIntent().getStringExtra("post_id");
        postType = getIntent().getStringExtra("post_type");
        tag = getIntent().getStringExtra("tag");
        communityId = getIntent().getStringExtra("community_id");
        communityHashTag = getIntent().getStringExtra("community_hash_tag");
        source = getIntent().getStringExtra("src");
        target = getIntent().getStringExtra("target");
        preferences = getSharedPreferences("user", MODE_PRIVATE);
        userId = preferences.getString("user_id", "0");
        authorId = "";
        headerAdapter = new com.commonsware.cwac.merge.MergeAdapter();
        // One pattern parses and writes every date in this class: mute dates in preferences, dates
        // of new comments and the dates read in comment rows, for example "2020-01-31 14:05:00".
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        commentMaps = new ArrayList();
        imageLoader = ImageLoader.getInstance();
        // Images are cached in memory and on disk, scaled exactly to the view and faded in over
        // 300 ms. The loading and empty drawables fill the view until the picture arrives, or when
        // the url is empty or the load fails.
        imageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .considerExifParams(true)
                .imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .cacheOnDisk(true)
                .showImageOnLoading(R.drawable.loading_image1)
                .showImageForEmptyUri(R.drawable.ic_empty)
                .showImageOnFail(R.drawable.ic_empty)
                .displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(300))
                .build();

        // Built once and reused by applyForJob, which sets its title to "Applying" or "Loading"
        // before showing it.
        applyDialog = new MaterialDialog.Builder(PostViewActivity.this)
                .title("Applying")
                .content(R.string.please_wait)
                .progress(true, 0)
                .build();

        optionsDialog = new Dialog(this);
        // As with the activity, the no-title feature must be requested before setContentView is
        // called on the dialog.
        optionsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        optionsDialog.setCanceledOnTouchOutside(false);
        optionsDialog.setContentView(R.layout.list);
        optionsDialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation1;
        // An empty value means no mute was ever saved, so muted keeps its default false. A stored
        // value expires by itself: "2030-01-01 00:00:00" keeps muted true until that moment, and
        // after it the after() test fails on the next start. A value that does not match the
        // pattern is logged and leaves muted false.
        String muteDate = preferences.getString("mute_date", "");
        if (!muteDate.equals("")) {
            try {
                Date muteUpto = dateFormat.parse(muteDate);
                Log.d(TAG, "mute date from prefs :" + muteUpto.toString());
                if (muteUpto.after(new Date())) {
                    muted = true;
                } else {
                    muted = false;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // The title bar shows the tag at once, before any post data exists.
        titleText.setText(tag);
        progressWheel.setVisibility(View.INVISIBLE);
        // For job posts the header depends on alreadyApplied, so the apply check runs first. Its
        // callback calls loadPost on success, on an HTTP error and on a network failure.
        if (postType != null && postType.equals("job")) {
            jobAction = "check";
            applyForJob();
        } else
            loadPost();

    }

    /**
     * Builds the screen from the cached post row. It copies the columns into fields, normalises
     * the flags and the reward, and shows or hides the comment box. Then it puts the header and
     * the comment adapter into headerAdapter and fetches comments. The fields must be set before
     * createHeaderView runs, because populateHeader reads them.
     */
    private void loadPost() {
        Log.d(TAG, "loadPost: ");
        // The database is opened and closed around every single call in this class, so each read
        // or write is bracketed the same way.
        AppDatabase.getInstance().openDatabase();
        Post post = AppDatabase.getInstance().getPostById(postId);
        AppDatabase.getInstance().closeDatabase();
        // When no cached row is found, nothing else is set up: the comments list, the adapters and
        // the header stay unset and only the title bar shows.
        if (post == null || post.getPostId() == null) {
            Log.d(TAG, "loadPost: No post found");
            Toast.makeText(this, "No post found", Toast.LENGTH_SHORT).show();
            return;
        }

        Log.d(TAG, "loadPost: " + post.toString());
        postTitle = post.getPostTitle();
        postDesc = post.getPostDescription();
        firstName = post.getFirstName();
        lastName = post.getLastName();
        authorId = post.getUserId();
        profileImageUrl = post.getUserImage();
        postDate = post.getPostDate();
        city = post.getUserOrgName();
        qualification = post.getJobTitle();
        branch = post.getCityName();
        imageUrl = post.getPostImage();
        videoUrl = post.getVideoUrl();
        commentCount = post.getCommentCount();
        viewCount = post.getViewCount();
        likeCount = post.getUpvoteCount();
        // The flag columns are ints in which 1 means yes; any other value counts as no.
        if (post.getUpvoteFlag() == 1)
            postUpvoted = true;
        else
            postUpvoted = false;
        // postType is overwritten from the row, so the value read from the intent only decides the
        // job check path in readIntentExtras.
        postType = post.getPostType();
        // The reward arrives as text and may be null, the literal "null" or empty; all three read
        // as 0. "50" gives 50.0, which populateHeader prints as "50.0".
        if (post.getQuestionReward() != null && (!post.getQuestionReward().equals("null")) && !post.getQuestionReward().isEmpty())
            rewardAmount = Double.parseDouble(post.getQuestionReward());
        else
            rewardAmount = 0;
        if (post.getQuesAttemptFlag() == 1)
            quizAttempted = true;
        else
            quizAttempted = false;
        if (post.getIsQuesCorrect() == 1)
            answerCorrect = true;
        else
            answerCorrect = false;
        Log.d(TAG, "initData: is ques correct : " + answerCorrect);
        postCategory = post.getCorrectResponse();
        // Job posts keep the message set by the apply check, because reading it from the row here
        // would overwrite that message.
        if (postType != null && !postType.equals("job"))
            attemptMessage = post.getAttemptMessage();
        // Draft and rejected posts hide the comment box. Any other status, including null, shows
        // it.
        if (post.getStatus() != null && (post.getStatus().equals("draft") || post.getStatus().equals("reject")))
            commentBox.setVisibility(View.GONE);
        else
            commentBox.setVisibility(View.VISIBLE);

        // A fresh empty list lets the adapter count zero rows before loadComments replaces it.
        comments = new ArrayList<>();
        commentAdapter = new CommentAdapter();
        // The header is added before the adapter, which puts it at merged position 0 above all
        // comments.
        headerAdapter.addView(createHeaderView());
        headerAdapter.addAdapter(commentAdapter);
        // A question post hides its comment list until it has been answered. populateHeader
        // repeats this choice, and submitQuesAnswer rebuilds the adapters once an answer is
        // accepted.
        if (postType != null && postType.equals("question")) {
            if (quizAttempted) {
                headerAdapter.setActive(commentAdapter, true);
            } else
                headerAdapter.setActive(commentAdapter, false);
        } else {
            headerAdapter.setActive(commentAdapter, true);
        }
        // The list gets its adapter only now, after the header exists. The comment fetch starts
        // right after and fills rows when its reply arrives.
        commentListView.setAdapter(headerAdapter);
        loadComments();
    }

    /**
     * Both comment box buttons share commentActionClickListener, which tells them apart by view
     * id.
     */
    private void bindListeners() {
        commentSubmitButton.setOnClickListener(commentActionClickListener);
        imageUploadButton.setOnClickListener(commentActionClickListener);
    }

    /**
     * Inflates the header row with commentListView as parent for its layout params but without
     * attaching it, because headerAdapter owns the view. It stores the header views in fields and
     * fills them through populateHeader. submitQuesAnswer calls it again, which points every
     * header field at the new views.
     */
    public View createHeaderView() {
        Log.d(TAG, "setHeaderView");
        ViewGroup header = (ViewGroup) getLayoutInflater().inflate(R.layout.row_edu_post, commentListView, false);
        userNameText = (TextView) header.findViewById(R.id.txtUserName);
        detailText = (TextView) header.findViewById(R.id.txtDetail);
        dateText = (TextView) header.findViewById(R.id.txtDate);
        postTitleText = (TextView) header.findViewById(R.id.txtPostTitle);
        postUrlText = (TextView) header.findViewById(R.id.txtPostUrl);
        postDescText = (TextView) header.findViewById(R.id.txtPostDesc);
        countText = (TextView) header.findViewById(R.id.txtCount);
        likeText = (TextView) header.findViewById(R.id.txtLike);
        commentText = (TextView) header.findViewById(R.id.txtComment);
        commentUserText = (TextView) header.findViewById(R.id.txtCommentUser);
        rewardText = (TextView) header.findViewById(R.id.txtReward);
        attendingText = (TextView) header.findViewById(R.id.txtAttending);
        notAttendingText = (TextView) header.findViewById(R.id.txtNotAttending);
        maybeAttendingText = (TextView) header.findViewById(R.id.txtMaybeAttending);
        eventLayout = (LinearLayout) header.findViewById(R.id.llEventPost);
        profileImage = (ImageView) header.findViewById(R.id.imgProfile);
        itemImage = (ImageView) header.findViewById(R.id.imgItem);
        playIcon = (ImageView) header.findViewById(R.id.imgPlay);
        overflowImage = (ImageView) header.findViewById(R.id.imgActionOverflow);
        muteButton = (ImageButton) header.findViewById(R.id.ibMuteAlert);
        mainItemLayout = (RelativeLayout) header.findViewById(R.id.rlMainItem);
        likeLayout = (LinearLayout) header.findViewById(R.id.llLike);
        commentLayout = (LinearLayout) header.findViewById(R.id.llComment);
        jobTextLayout = (RelativeLayout) header.findViewById(R.id.rlJobText);
        rewardLayout = (LinearLayout) header.findViewById(R.id.llReward);
        applyButton = (Button) header.findViewById(R.id.btnApplyForJob);
        jobMsgText = (TextView) header.findViewById(R.id.txtJobMsg);
        separatorView = (View) header.findViewById(R.id.viewEduPostSeparator);
        quesLayout = (LinearLayout) header.findViewById(R.id.llQuesPost);
        optionOneText = (TextView) header.findViewById(R.id.txtQuesOpt1);
        optionTwoText = (TextView) header.findViewById(R.id.txtQuesOpt2);
        optionThreeText = (TextView) header.findViewById(R.id.txtQuesOpt3);
        optionFourText = (TextView) header.findViewById(R.id.txtQuesOpt4);
        populateHeader();
        return header;
    }


    /**
     * Fills the header from the fields set by loadPost and applyForJob and attaches its click
     * handlers. The overflow menu is visible only to the post's author. Literal "null" strings
     * from the row become empty text. The last part decides which of the job, quiz and message
     * areas show and whether comments are active.
     */
    private void populateHeader() {
        Log.d(TAG, "setHeaderViewData");
        titleText.setText(tag);
        if (authorId.equals(userId))
            overflowImage.setVisibility(View.VISIBLE);
        else
            overflowImage.setVisibility(View.GONE);
        // The overflow click sets actionType to "post" before opening the menu, so a later report
        // toast uses the post wording.
        overflowImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionType = "post";
                showOptionsDialog(actionType);
            }
        });
        // The bell icon follows muted as restored at start-up; the mute dialog changes it again
        // when a choice is made.
        if (muted)
            muteButton.setImageResource(R.drawable.ic_alert_mute);
        else
            muteButton.setImageResource(R.drawable.ic_alert);
        // The profile picture loads only for a non-empty url; otherwise the layout's own image
        // stays.
        if (profileImageUrl != null && !profileImageUrl.isEmpty())
            imageLoader.displayImage(profileImageUrl, profileImage);
        // Each name part is blanked when null or the literal "null", so the joined name shows no
        // "null" text.
        if (firstName == null || firstName.equals("null"))
            firstName = "";
        if (lastName == null || lastName.equals("null"))
            lastName = "";
        if (postDate == null || postDate.equals("null"))
            postDate = "";
        if (city == null || city.equals("null"))
            city = "";
        if (postTitle == null || postTitle.equals("null") || postTitle.equals(""))
            postTitle = "";
        // The detail line joins the non-empty values of the job title, the org name (kept in city)
        // and the city name (kept in branch) with ", ". For "Engineer", "" and "Pune" it reads
        // "Engineer, Pune"; with all three empty it stays empty.
        String detailsText = "";
        if (qualification != null && (!qualification.equals("null")) && qualification.length() > 0)
            detailsText = qualification;
        if (city != null && (!city.equals("null")) && city.length() > 0) {
            if (detailsText.isEmpty())
                detailsText = city;
            else
                detailsText = detailsText + ", " + city;
        }
        if (branch != null && (!branch.equals("null")) && branch.length() > 0) {
            if (detailsText.isEmpty())
                detailsText = branch;
            else
                detailsText = detailsText + ", " + branch;
        }

        userNameText.setText(firstName + " " + lastName);
        detailText.setText(detailsText);
        dateText.setText(AppHelper.formatDate(postDate, "post"));
        // unescapeJava turns Java escape sequences such as \n in the stored text back into
        // characters before formatting.
        postTitleText.setText(StringUtils.formatText(StringEscapeUtils.unescapeJava(postTitle), this));
        // The three counters pass through AppHelper.formatCount; only the like label is later
        // written as a plain number by the like handler.
        countText.setText(AppHelper.formatCount(viewCount));
        likeText.setText(AppHelper.formatCount(likeCount));
        commentText.setText(AppHelper.formatCount(commentCount));

        // The reward text is set in both branches, but only a positive amount makes the reward
        // area visible.
        if (rewardAmount > 0) {
            rewardLayout.setVisibility(View.VISIBLE);
            rewardText.setText(String.valueOf(rewardAmount));
        } else {
            rewardLayout.setVisibility(View.GONE);
            rewardText.setText(String.valueOf(rewardAmount));
        }
        postDescText.setText(StringUtils.formatText(StringEscapeUtils.unescapeJava(postDesc), this));//html format
        // Linkify runs after setText because it scans the text currently in the view and marks web
        // urls as links.
        Linkify.addLinks(postDescText, Linkify.WEB_URLS);
        // After formatting, an empty title removes its view so that no blank line remains.
        if (postTitle.equals(""))
            postTitleText.setVisibility(View.GONE);
        // An image takes priority: when both an image and a video url exist, the image is shown
        // and no thumbnail or play icon is added.
        if (imageUrl != null && (!imageUrl.isEmpty()) && (!imageUrl.equalsIgnoreCase("null"))) {
            mainItemLayout.setVisibility(View.VISIBLE);
            imageLoader.displayImage(imageUrl, itemImage, imageOptions);
            hasImage = true;
        } else {
            hasImage = false;
            mainItemLayout.setVisibility(View.GONE);
        }
        if (videoUrl != null && (!videoUrl.isEmpty()) && (!videoUrl.equalsIgnoreCase("null"))) {
            Log.v(TAG, "post url available :" + videoUrl);
            mainItemLayout.setVisibility(View.VISIBLE);
            if (!hasImage) {
                try {
                    String youtubeId = extractYoutubeId(videoUrl);
                    String imageUrl = "http://img.youtube.com/vi/" + youtubeId + "/0.jpg";
                    imageLoader.displayImage(imageUrl, itemImage, imageOptions);
                    playIcon.setVisibility(View.VISIBLE);
                } catch (MalformedURLException me) {
                    me.printStackTrace();
                }
            }
        }

        // The handler checks the urls again at tap time. An image opens full screen; otherwise a
        // video opens in the standalone YouTube player; otherwise the full-screen view opens with
        // whatever imageUrl holds.
        itemImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (imageUrl != null && (!imageUrl.isEmpty()) && (!imageUrl.equalsIgnoreCase("null"))) {
                    Intent intent = new Intent(PostViewActivity.this, FullScreenImage.class);
                    intent.putExtra("img", imageUrl);
                    startActivity(intent);
                } else if (videoUrl != null && (!videoUrl.isEmpty()) && (!videoUrl.equals("null"))) {
                    String youtubeId = "";
                    try {
                        youtubeId = extractYoutubeId(videoUrl);
                    } catch (MalformedURLException mel) {
                        mel.printStackTrace();
                    }
                    // The player starts for a result with request code 1, so onActivityResult can
                    // report an initialisation error. When no installed app resolves the intent,
                    // the service-missing dialog is shown instead.
                    Intent intent = YouTubeStandalonePlayer.createVideoIntent(PostViewActivity.this, "YOUR_YOUTUBE_API_KEY",
                            youtubeId, 0, false, false);
                    if (intent != null) {
                        if (isIntentAvailable(intent)) {
                            startActivityForResult(intent, 1);
                        } else {
                            YouTubeInitializationResult.SERVICE_MISSING
                                    .getErrorDialog(PostViewActivity.this, 2).show();
                        }
                    }
                } else {
                    Intent intent = new Intent(PostViewActivity.this, FullScreenImage.class);
                    intent.putExtra("img", imageUrl);
                    startActivity(intent);
                }
            }
        });
        // muteValue records the opposite of the current state, but the new state itself is chosen
        // by the row picked in the mute dialog.
        muteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (muted) {
                    muteValue = "0";//unmute
                    showOptionsDialog("mute");
                } else {
                    muteValue = "1";
                    showOptionsDialog("mute");
                }
            }
        });

        // The four quiz option views share one listener, which maps each view id to the letter
        // sent to the server.
        optionOneText.setOnClickListener(postHeaderClickListener);
        optionTwoText.setOnClickListener(postHeaderClickListener);
        optionThreeText.setOnClickListener(postHeaderClickListener);
        optionFourText.setOnClickListener(postHeaderClickListener);
        attendingText.setOnClickListener(postHeaderClickListener);
        notAttendingText.setOnClickListener(postHeaderClickListener);
        maybeAttendingText.setOnClickListener(postHeaderClickListener);

        // This is a real application. jobAction is cleared first because applyForJob reads it for
        // both the dialog title and the request. The button hides at once and the message area
        // appears after 1000 ms, while the callback writes the message text when the reply
        // arrives.
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jobAction = "";
                applyForJob();
                applyButton.setVisibility(View.GONE);
                jobTextLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        jobTextLayout.setVisibility(View.VISIBLE);
                    }
                }, 1000);
                ((com.commonsware.cwac.merge.MergeAdapter) commentListView.getAdapter()).notifyDataSetChanged();
            }
        });

        // The count rises and the layout is disabled before the server replies; upvotePost takes
        // the vote back if the server returns flag 0. postUpvoted is not changed here, so the
        // disabled click is what stops a second tap.
        likeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (postUpvoted) {
                    Toast.makeText(PostViewActivity.this, "You already upvoted this post.", Toast.LENGTH_SHORT).show();
                } else {
                    upvotePost(likeText);
                    // likeCount is a Long, so this unboxes, adds one and boxes again. The label
                    // shows the raw number, not the formatted form used in populateHeader.
                    likeCount++;
                    likeText.setText(likeCount + "");
                    likeLayout.setClickable(false);
                }
            }
        });

        // Opens the author's profile, passing the tag, community and admin flag this screen was
        // started with.
        profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent profileIntent = new Intent(PostViewActivity.this, UserProfile.class);
                profileIntent.putExtra("user_id", authorId);
                profileIntent.putExtra("tag", tag);
                profileIntent.putExtra("community_id", communityId);
                profileIntent.putExtra("isAdmin", isAdmin);
                startActivity(profileIntent);
                overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
            }
        });

        // For job posts the header shows either the apply button or the result message, depending
        // on the check made before the header was built.
        if (postType != null && postType.equals("job")) {
            separatorView.setVisibility(View.VISIBLE);
            if (alreadyApplied) {
                applyButton.setVisibility(View.GONE);
                jobTextLayout.setVisibility(View.VISIBLE);
                Log.d(TAG, "setHeaderViewData: attempt msg : " + attemptMessage);
                jobMsgText.setText(attemptMessage);
            } else
                applyButton.setVisibility(View.VISIBLE);
        }
        // For quiz posts an answered question hides the options and shows the stored message with
        // a tick or a cross. An unanswered one shows the options and hides both the comment box
        // and the comment list. The literal "null" stands for no message and leaves the message
        // area unchanged.
        if (postType != null && postType.equals("question")) {

            separatorView.setVisibility(View.VISIBLE);
            if (quizAttempted) {
                Log.d(TAG, "quess already attempted hide question option and show comment");
                //hide question option and show comment
                quesLayout.setVisibility(View.GONE);
                separatorView.setVisibility(View.GONE);
                Log.d(TAG, "setHeaderViewData: attemptmsg : " + attemptMessage);
                if (!attemptMessage.equals("null")) {
                    jobTextLayout.setVisibility(View.VISIBLE);
                    jobMsgText.setText(attemptMessage);
                    if (answerCorrect)
                        jobMsgText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.right, 0, 0, 0);
                    else
                        jobMsgText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.cross, 0, 0, 0);
                }
                headerAdapter.setActive(commentAdapter, true);//show comment list
                headerAdapter.notifyDataSetChanged();
            } else {
                Log.d(TAG, "ques not attempted show question option and hide comment");
                commentBox.setVisibility(View.GONE);
                quesLayout.setVisibility(View.VISIBLE);
                jobTextLayout.setVisibility(View.GONE);
                headerAdapter.setActive(commentAdapter, false);//hide comment list
                headerAdapter.notifyDataSetChanged();
            }

        } else
            quesLayout.setVisibility(View.GONE);
    }

    /**
     * Maps each quiz option view to the letter the server expects and submits it at once. Any
     * other view id falls through the switch without effect.
     */
    View.OnClickListener postHeaderClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d(TAG, "postHeaderOnClick :");
            switch (v.getId()) {
                case R.id.txtQuesOpt1:
                    selectedOption = "A";
                    submitQuesAnswer();
                    break;
                case R.id.txtQuesOpt2:
                    selectedOption = "B";
                    submitQuesAnswer();
                    break;
                case R.id.txtQuesOpt3:
                    selectedOption = "C";
                    submitQuesAnswer();
                    break;
                case R.id.txtQuesOpt4:
                    selectedOption = "D";
                    submitQuesAnswer();
                    break;


            }
        }
    };

    /**
     * Shared by the comment box buttons. The send case trims the input and refuses empty text;
     * otherwise it disables the send button until insertComment's callback enables it again.
     */
    View.OnClickListener commentActionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.ibCommentSubmit:
                    newComment = commentInput.getText().toString().trim();
                    // Whitespace-only input trims to an empty string and is refused with a toast.
                    if (newComment == null || newComment.isEmpty()) {
                        Toast.makeText(PostViewActivity.this, "Please Enter Text first", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        commentSubmitButton.setClickable(false);
                        // The comment is passed through escapeJava before it is sent; the list rows
                        // show it through unescapeJava.
                        insertComment(StringEscapeUtils.escapeJava(newComment));
                        // Clearing focus and hiding the soft keyboard leaves the list uncovered
                        // after sending.
                        commentInput.clearFocus();//clear focus from comment text box
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(commentInput.getWindowToken(), 0);
                    }
                    break;

                case R.id.imgActionOverflow:
                    actionType = "post";
                    showOptionsDialog(actionType);
                    break;

                case R.id.ibMoreOption:
                    actionType = "post";
                    showOptionsDialog(actionType);
                    break;

                case R.id.ibImageUpload:
                    showImagePicker();
                    break;
            }
        }

    };

    /**
     * Cancels a comment fetch that is still running; isExecuted becomes true once enqueue has been
     * called. A start from a notification opens the post list before finishing and passes "gcm" on
     * as its source.
     */
    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed");

        if (commentCall != null && commentCall.isExecuted()) {
            commentCall.cancel();
        }
        if (source.equals("gcm")) {//push notification click
            Intent intent = new Intent(this, PostListActivity.class);
            intent.putExtra("src", "gcm");
            startActivity(intent);
        }
        finish();
        overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);
    }

    //region show list of three modes in popup dialog i.e post,comment,mute notifications.
    private void showOptionsDialog(String actionType) {
        // Binds the close button, then fills and shows the shared dialog only when it is not
        // already on screen, so a second tap while it is open changes nothing. An action type
        // other than the three known ones shows whatever list the dialog held last.
        Log.d(TAG, "showDialogList");
        ImageButton close = (ImageButton) optionsDialog.findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                optionsDialog.dismiss();
            }
        });
        // The list content is chosen by the argument, not by the actionType field, so the mute
        // button can open its menu without changing that field.
        if (!optionsDialog.isShowing()) {
            if (actionType.equals("post")) {
                setPostOptionList();
            } else if (actionType.equals("comment")) {
                setCommentOptionList();
            } else if (actionType.equals("mute")) {
                setMuteOptionList();
            }
            optionsDialog.show();
        }

    }

    /**
     * Deletes the comment at selectedCommentIndex on the server. On flag 1 it lowers commentCount,
     * writes the new count to the cached post and removes the entry from the list. The index is
     * read again inside the callback, so it must still point at the same comment when the reply
     * arrives. HTTP errors and network failures are only logged.
     */
    protected void deleteComment() {
        Log.d(TAG, "deleteComment");
        // Only connect and read timeouts are set here, each at 300 seconds; the other calls also
        // set a write timeout.
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .connectTimeout(300, TimeUnit.SECONDS)
                .readTimeout(300, TimeUnit.SECONDS)
                .build();

        final ApiService request = new Retrofit.Builder()
                .baseUrl(BaseUrl.BASEURL_EDU_DISCUSSION.getUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient)
                .build()
                .create(ApiService.class);

        // The comment id sent is the one at selectedCommentIndex when the request starts.
        Log.d(TAG, "deleteComment: " + userId + " " + comments.get(selectedCommentIndex).getCommentId());
        Call<FlagResponse> call = request.deleteEduComment(userId, comments.get(selectedCommentIndex).getCommentId());

        // Retrofit on Android delivers enqueue callbacks on the main thread, which is why the
        // callbacks in this class change views directly.
        call.enqueue(new Callback<FlagResponse>() {
            @Override
            public void onResponse(Call<FlagResponse> call, Response<FlagResponse> response) {
                Log.d(TAG, "onResponse: ");
                if (response.isSuccessful()) {
                    Log.d(TAG, "onResponse: success");
                    FlagResponse commentResponse = response.body();
                    if (commentResponse.getFlag() == 1) {
                        Toast.makeText(PostViewActivity.this, "This comment has been deleted", Toast.LENGTH_SHORT).show();
                        // Removing the list entry and notifying both adapters makes the row
                        // vanish; the header counter shows the lowered count. For 4 comments, the
                        // label and the cached row become 3.
                        commentCount = commentCount - 1;
                        commentText.setText(AppHelper.formatCount(commentCount));
                        AppDatabase.getInstance().openDatabase();
                        AppDatabase.getInstance().updateCommentCountForPost(postId, commentCount);
                        AppDatabase.getInstance().closeDatabase();
                        comments.remove(selectedCommentIndex);
                        commentAdapter.notifyDataSetChanged();
                        headerAdapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(PostViewActivity.this, "Something went wrong, Please try again.", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Log.w(TAG, "onResponse: unsuccessful " + response.code() + "  " + response.message());
                }
            }

            @Override
            public void onFailure(Call<FlagResponse> call, Throwable t) {
                Log.w(TAG, "onFailure: " + t.getMessage());
            }
        });
    }

    /**
     * Appends the comment to the list at once with an empty id, which hides its menu button in the
     * row, and then posts it. On flag 1 the server's comment_id is written to the last list entry,
     * which must be the one added here, and the count is raised and cached. Success and failure
     * both re-enable send and clear the input; a flag other than 1 leaves the row without an id.
     */
    protected void insertComment(String comment) {
        Log.d(TAG, "insertComment");

        Comment comment1 = new Comment();
        // The local row copies the user's name, image and id from preferences, so it can be drawn
        // before the server answers.
        comment1.setUserId(preferences.getString("user_id", ""));
        comment1.setFirstName(preferences.getString("user_first_name", ""));
        comment1.setLastName(preferences.getString("user_last_name", ""));
        comment1.setComment(comment);
        // The comment date and the server date are both set to now, so the row's relative time
        // starts at zero.
        comment1.setDate(dateFormat.format(new Date()));
        comment1.setServerDate(dateFormat.format(new Date()));
        comment1.setUserImage(preferences.getString("user_image_path", ""));
        comment1.setCommentUpvoteCount("0");
        comment1.setCommentUpvoteFlag(0);
        // An empty id marks the row as not yet stored; CommentAdapter hides its menu button until
        // the callback fills the id in.
        comment1.setCommentId("");
        comments.add(comment1);
        commentAdapter.notifyDataSetChanged();
        headerAdapter.notifyDataSetChanged();
        // The merged list puts the header at 0, so with three comments the new one sits at
        // position 3, which is exactly getCount().
        commentListView.setSelection(commentAdapter.getCount());
        Log.d(TAG, "insertComment: " + comment1.toString());

        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .readTimeout(300l, TimeUnit.SECONDS)
                .writeTimeout(300l, TimeUnit.SECONDS)
                .connectTimeout(300l, TimeUnit.SECONDS)
                .build();
        ApiService apiService = new Retrofit.Builder()
                .baseUrl(BaseUrl.BASEURL_EDU_DISCUSSION.getUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build()
                .create(ApiService.class);
        // Author name, image and role are read from preferences rather than from the post; the
        // comment text is the escaped form passed in.
        Call<JsonObject> call = apiService.addEduPostComment(userId, 1030L,
                preferences.getString("user_first_name", ""),
                preferences.getString("user_last_name", ""),
                preferences.getString("user_image_path", ""),
                preferences.getString("role", ""), postId, comment);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful()) {
                    Log.i(TAG, "onResponse: ");
                    JsonObject jsonObject = response.body();
                    commentSubmitButton.setClickable(true);
                    commentInput.setText("");
                    // Any shape problem in the JSON, such as a missing flag or comment_id, throws
                    // inside this try and is only logged, which leaves the row without an id.
                    try {
                        if (jsonObject.get("flag").getAsString().equals("1")) {
                            // Taking the last entry relies on nothing being appended or replacing
                            // the list between the insert and this reply.
                            comments.get(comments.size() - 1).setCommentId(jsonObject.get("comment_id").getAsString());
                            commentCount++;
                            commentText.setText(AppHelper.formatCount(commentCount));
                            AppDatabase.getInstance().openDatabase();
                            AppDatabase.getInstance().updateCommentCountForPost(postId, commentCount);
                            AppDatabase.getInstance().closeDatabase();
                            commentAdapter.notifyDataSetChanged();
                            headerAdapter.notifyDataSetChanged();
                        } else {
                            Log.e(TAG, "Error in comment insertion :");
                        }
                    } catch (Exception e) {
                        Log.w(TAG, "onResponse: " + e.getMessage());
                    }
                } else {
                    Log.w(TAG, "onResponse: unsuccessful : " + response.code() + " " + response.message());
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Log.w(TAG, "onFailure: " + t.getMessage());
                commentSubmitButton.setClickable(true);
                commentInput.setText("");
            }
        });
    }


    //region populate contents for comment options
    private void setCommentOptionList() {
        // The comment's owner gets my_comment_option and everyone else gets other_comment_option.
        // The item listener maps list positions to actions, so the order of entries in those
        // arrays must match the switch: for the owner 0 edit, 1 delete, 2 report; for others 0
        // report, 1 upvote.
        Log.d(TAG, "setCommentOptionList");
        Log.d(TAG, "setCommentOptionList: comment userId :" + comments.get(selectedCommentIndex).getUserId());
        Log.d(TAG, "Prefs userId :" + userId);
        String items[] = null;
        // The same owner test runs again in the item listener, so the chosen array and the
        // position switch always agree.
        if (comments.get(selectedCommentIndex).getUserId().equals(userId)) {
            items = getResources().getStringArray(R.array.my_comment_option);
        } else
            items = getResources().getStringArray(R.array.other_comment_option);
        Log.d(TAG, "" + items.length);
        optionsAdapter = new ArrayAdapter<String>(this, R.layout.comment_item, items);
        optionsList = (ListView) optionsDialog.findViewById(R.id.lst);
        optionsList.setAdapter(optionsAdapter);
        optionsList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        TextView txtTitle = (TextView) optionsDialog.findViewById(R.id.txtTitle);
        txtTitle.setText("Comment options");

        optionsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The dialog closes first, so it is gone even when the chosen action opens another
                // screen.
                optionsDialog.dismiss();
                String selectedItem = optionsList.getItemAtPosition(position).toString();
                Log.v(TAG, "position :" + position + "  " + selectedItem);
                if (comments.get(selectedCommentIndex).getUserId().equals(userId)) {
                    switch (position) {
                        case 0:
                            Log.d(TAG, selectedItem);
                            // Edit starts with request code 222; when the editor returns result
                            // 111, onActivityResult writes the new text into the entry at
                            // selectedCommentIndex.
                            Intent editCommentIntent = new Intent(PostViewActivity.this, EditComment.class);
                            editCommentIntent.putExtra("comment_id", comments.get(selectedCommentIndex).getCommentId());
                            editCommentIntent.putExtra("comment", comments.get(selectedCommentIndex).getComment());
                            startActivityForResult(editCommentIntent, 222);
                            break;
                        case 1:
                            deleteComment();
                            break;
                        case 2:
                            spamComment(comments.get(selectedCommentIndex).getCommentId(), "comment");
                            break;
                    }
                } else {
                    switch (position) {
                        case 0:
                            spamComment(comments.get(selectedCommentIndex).getCommentId(), "comment");
                            break;
                        case 1:
                            // A comment already flagged as upvoted only shows a toast. Otherwise
                            // the count is raised by one and the flag set in the list entry before
                            // the rows redraw, so a count of "4" shows "5".
                            if (comments.get(selectedCommentIndex).getCommentUpvoteFlag().intValue() == 1) {
                                Toast.makeText(PostViewActivity.this, "You already upvoted this comment", Toast.LENGTH_SHORT).show();
                            } else {
                                upvoteComment();
                                // selectedCommentId keeps the id of the comment most recently
                                // upvoted from the menu or a row.
                                selectedCommentId = comments.get(selectedCommentIndex).getCommentId();
                                int upvoteCount = Integer.parseInt(comments.get(selectedCommentIndex).getCommentUpvoteCount());
                                comments.get(selectedCommentIndex).setCommentUpvoteCount(String.valueOf(++upvoteCount));
                                comments.get(selectedCommentIndex).setCommentUpvoteFlag(1);
                                commentAdapter.notifyDataSetChanged();
                            }
                            break;
                    }
                }

            }
        });

    }

    /**
     * The author gets my_post_option with edit at 0, delete at 1 and report at 2; others get
     * other_post_option with report at 0 only. The switch follows that array order, so reordering
     * a resource changes the action taken.
     */
    private void setPostOptionList() {
        Log.d(TAG, "setPostOptionList");
        String items[] = null;
        if (authorId.equals(userId)) {
            items = getResources().getStringArray(R.array.my_post_option);
        } else
            items = getResources().getStringArray(R.array.other_post_option);
        Log.d(TAG, "" + items.length);
        optionsAdapter = new ArrayAdapter<String>(this, R.layout.comment_item, items);
        optionsList = (ListView) optionsDialog.findViewById(R.id.lst);
        optionsList.setAdapter(optionsAdapter);
        optionsList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        TextView txtTitle = (TextView) optionsDialog.findViewById(R.id.txtTitle);
        txtTitle.setText("Post options");

        optionsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                optionsDialog.dismiss();
                String selectedItem = optionsList.getItemAtPosition(position).toString();
                Log.v(TAG, "position :" + position + "  " + selectedItem);
                if (authorId.equals(userId)) {
                    switch (position) {

                        case 0:
                            Log.d(TAG, selectedItem);
                            // Edit passes the current title, description, media urls and community
                            // data to the post editor, naming this activity as the caller.
                            Intent editPostIntent = new Intent(PostViewActivity.this, CreateEduPost.class);
                            editPostIntent.putExtra("post_id", postId);
                            editPostIntent.putExtra("post_title", postTitle);
                            editPostIntent.putExtra("post_desc", postDesc);
                            editPostIntent.putExtra("tag", tag);
                            editPostIntent.putExtra("community_id", communityId);
                            editPostIntent.putExtra("activity", "PostViewActivity");
                            editPostIntent.putExtra("post_image", imageUrl);
                            editPostIntent.putExtra("video_url", videoUrl);
                            editPostIntent.putExtra("community_hash_tag", communityHashTag);
                            editPostIntent.setAction(Intent.ACTION_VIEW);
                            startActivity(editPostIntent);
                            break;
                        case 1:
                            // deletePost ends this screen on success, so nothing after the switch
                            // depends on the post still existing.
                            deletePost();//delete
                            break;
                        case 2:
                            spamComment(postId, "post");//report spam
                            break;
                    }
                } else {
                    switch (position) {
                        case 0:
                            spamComment(postId, "post");//report spam
                            break;
                    }
                }

            }
        });

    }

    //list of mute option inflated with values 1 day ,3 day ,7 day,unmute
    private void setMuteOptionList() {
        // Rows 0, 1 and 2 mute for one, three and seven days; any later position stores the
        // current time, which reads as unmuted at the next start. 86400000 ms is one day, and 7 *
        // 86400000 = 604800000 still fits in an int before it is added to the long time.
        Log.d(TAG, "setMuteOptionList");
        String items[] = getResources().getStringArray(R.array.mute_option);
        Log.d(TAG, "" + items.length);
        optionsAdapter = new ArrayAdapter<String>(this, R.layout.comment_item, items);
        optionsList = (ListView) optionsDialog.findViewById(R.id.lst);
        optionsList.setAdapter(optionsAdapter);
        optionsList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        TextView txtTitle = (TextView) optionsDialog.findViewById(R.id.txtTitle);
        txtTitle.setText("Mute alerts");
        optionsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                optionsDialog.dismiss();
                String selectedItem = optionsList.getItemAtPosition(position).toString();
                Log.v(TAG, "position :" + position + "  " + selectedItem);
                // The switch leaves muteTill set on every path, including the default, so the
                // format call below always receives a date.
                Date muteTill = null;
                SharedPreferences.Editor editor = preferences.edit();
                switch (position) {
                    case 0:
                        // Position 0 gives now plus 86400000 ms; saved at 10:00 on one day, the
                        // mute lasts until 10:00 the next day.
                        muteTill = new Date(System.currentTimeMillis() + 86400000);
                        muted = true;
                        break;
                    case 1:
                        muteTill = new Date(System.currentTimeMillis() + 3 * 86400000);
                        muted = true;
                        break;
                    case 2:
                        muteTill = new Date(System.currentTimeMillis() + 7 * 86400000);
                        muted = true;
                        break;
                    case 3:
                        muteTill = new Date();
                        muted = false;
                    default:
                        muteTill = new Date();
                        muted = false;
                }
                // The end time is stored as text in the shared date pattern, and commit writes it
                // at once. The mute check in readIntentExtras reads it back on the next start.
                String muteDate = dateFormat.format(muteTill);
                System.out.println("mute notification date :" + muteDate);
                System.out.println("current date :" + dateFormat.format(new Date()));
                editor.putString("mute_date", muteDate);
                editor.commit();
                // The icon follows the new muted value straight away; this is the only place
                // outside populateHeader that changes it.
                if (muted)
                    muteButton.setImageResource(R.drawable.ic_alert_mute);
                else
                    muteButton.setImageResource(R.drawable.ic_alert);
            }
        });
    }

    /**
     * The request codes are those this class starts with: 1 YouTube player, 121 camera, 123
     * gallery, 124 crop, 222 comment editor.
     */
    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode, Intent data) {
        super.onActivityResult(requestCode,
                resultCode, data);
        switch (requestCode) {

            case 1:
                // Any non-OK result from the player is turned into its initialisation result.
                // Recoverable errors show the player's own help dialog; anything else shows a
                // toast.
                if (resultCode != RESULT_OK) {
                    YouTubeInitializationResult errorReason =
                            YouTubeStandalonePlayer
                                    .getReturnedInitializationResult(data);
                    if (errorReason.isUserRecoverableError()) {
                        errorReason.getErrorDialog(this, 0).show();
                    } else {
                        Toast.makeText(this, "Error in opening video", Toast.LENGTH_LONG).show();
                    }
                }
                break;

            // The camera wrote its output to the imageUri chosen in showImagePicker, so that uri
            // is cropped directly.
            case 121:
                if (resultCode == Activity.RESULT_OK) {
                    Log.d(TAG, "request code :REQUEST_CAMERA" + requestCode);
                    doCrop();
                }
                break;

            case 123:
                if (resultCode == Activity.RESULT_OK) {
                    Log.d(TAG, "request code :SELECT_FILE" + requestCode);
                    // The gallery returns its own uri, which replaces the camera file uri before
                    // cropping.
                    imageUri = data.getData();
                    doCrop();
                }
                break;

            // With return-data set, the cropped bitmap comes back in the "data" extra, and its
            // arrival shows the upload text.
            case 124:
                if (resultCode == Activity.RESULT_OK) {
                    Log.d(TAG, "request code :CROP_FROM_CAMERA" + requestCode);
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        Bitmap photo = extras.getParcelable("data");
                        imageUploadText.setVisibility(View.VISIBLE);
                    }
                    // After the crop, the file at imageUri's path is deleted when one exists
                    // there, which removes a camera capture. For a gallery uri the exists check
                    // decides whether anything is removed.
                    File file = new File(imageUri.getPath());
                    if (file.exists()) {
                        file.delete();
                    }
                }
                break;

            // The editor signals a saved change with result 111 and the new text in the "comment"
            // extra; any other result leaves the list unchanged.
            case 222:
                if (resultCode == 111) {
                    Log.d(TAG, "comment updated refresh the adapter");
                    String comment = data.getStringExtra("comment");
                    comments.get(selectedCommentIndex).setComment(comment);
                    commentAdapter.notifyDataSetChanged();
                    headerAdapter.notifyDataSetChanged();
                }
        }
    }


    /**
     * On flag 1 the cached post row is removed and the post list is started with
     * FLAG_ACTIVITY_CLEAR_TOP, so an existing post list in the task comes back with the screens
     * above it closed. This screen then finishes. A flag other than 1 shows a toast; HTTP errors
     * and failures are only logged.
     */
    protected void deletePost() {
        Log.d(TAG, "deletePost");
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .readTimeout(300l, TimeUnit.SECONDS)
                .writeTimeout(300l, TimeUnit.SECONDS)
                .connectTimeout(300l, TimeUnit.SECONDS)
                .build();
        ApiService request = new Retrofit.Builder()
                .baseUrl(BaseUrl.BASEURL_EDU_DISCUSSION.getUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient)
                .build()
                .create(ApiService.class);
        Log.d(TAG, "deletePost: " + userId + " " + postId);
        Call<FlagResponse> call = request.deleteEduPost(userId, postId);
        call.enqueue(new Callback<FlagResponse>() {
            @Override
            public void onResponse(Call<FlagResponse> call, Response<FlagResponse> response) {
                Log.d(TAG, "onResponse: ");
                if (response.isSuccessful()) {
                    Log.d(TAG, "onResponse: successful");
                    FlagResponse postResponse = response.body();
                    if (postResponse.getFlag() == 1) {
                        Toast.makeText(PostViewActivity.this, "This post has been deleted", Toast.LENGTH_SHORT).show();
                        AppDatabase.getInstance().openDatabase();
                        // postId must be decimal text here, because it is parsed to int for the
                        // database call.
                        AppDatabase.getInstance().deletePostById(Integer.parseInt(postId));
                        AppDatabase.getInstance().closeDatabase();
                        Intent postListIntent = new Intent(PostViewActivity.this, PostListActivity.class);
                        postListIntent.putExtra("src", "PostViewActivity");
                        postListIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(postListIntent);
                        finish();
                        overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);
                    } else
                        Toast.makeText(PostViewActivity.this, " Something went wrong, Please try again.", Toast.LENGTH_SHORT).show();
                } else {
                    Log.d(TAG, "onResponse: unsuccessful " + response.code() + " " + response.message());
                }
            }

            @Override
            public void onFailure(Call<FlagResponse> call, Throwable t) {
                Log.w(TAG, "onFailure: " + t.getMessage());
            }
        });

    }

    /**
     * Reports a post or a comment by id within this community. Flag 1 means newly reported, 2
     * means already reported, and anything else failed. The toast wording comes from actionType,
     * not from the type argument.
     */
    protected void spamComment(String spamId, String type) {
        Log.d(TAG, "spamComment : " + spamId + " " + type);

        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .readTimeout(300l, TimeUnit.SECONDS)
                .writeTimeout(300l, TimeUnit.SECONDS)
                .connectTimeout(300l, TimeUnit.SECONDS)
                .build();

        ApiService apiService = new Retrofit.Builder()
                .baseUrl(BaseUrl.BASEURL_EDU_DISCUSSION.getUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build()
                .create(ApiService.class);
        Call<FlagResponse> call = apiService.markSpam(userId, spamId, communityId, type);
        call.enqueue(new Callback<FlagResponse>() {
            @Override
            public void onResponse(Call<FlagResponse> call, Response<FlagResponse> response) {
                Log.d(TAG, "onResponse: ");
                if (response.isSuccessful()) {
                    FlagResponse flagResponse = response.body();
                    if (flagResponse.getFlag() == 1) {
                        if (actionType.equals("post"))
                            Toast.makeText(PostViewActivity.this, "This post has been marked as Spam/Junk", Toast.LENGTH_LONG).show();
                        else
                            Toast.makeText(PostViewActivity.this, "This comment has been marked as Spam/Junk", Toast.LENGTH_LONG).show();
                    } else if (flagResponse.getFlag() == 2) {
                        if (actionType.equals("post"))
                            Toast.makeText(PostViewActivity.this, "You already reported this post.", Toast.LENGTH_SHORT).show();
                        else
                            Toast.makeText(PostViewActivity.this, "You already reported this comment.", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(PostViewActivity.this, "Failed. Please try again.", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Log.w(TAG, "onResponse: unsuccessful :" + response.code() + " " + response.message());
                }
            }

            @Override
            public void onFailure(Call<FlagResponse> call, Throwable t) {
                Log.d(TAG, "onFailure: " + t.getMessage());
            }
        });

    }

    protected void upvoteComment() {
        Log.d(TAG, "upvoteComment");
    }

    /**
     * The caller has already raised likeCount and the label. Flag 1 stores the raised count in the
     * cached post; flag 0 means the server already had a vote, so the count goes back down by one.
     * With 5 likes, a tap shows 6 and flag 0 returns it to 5.
     */
    protected void upvotePost(final TextView likeText) {
        Log.d(TAG, "upvotePost");
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .readTimeout(300l, TimeUnit.SECONDS)
                .writeTimeout(300l, TimeUnit.SECONDS)
                .connectTimeout(300l, TimeUnit.SECONDS)
                .build();
        ApiService apiService = new Retrofit.Builder()
                .baseUrl(BaseUrl.BASEURL_EDU_DISCUSSION.getUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build()
                .create(ApiService.class);
        Log.d(TAG, "upvotePost: " + userId + " " + postId);
        // postId is parsed to int for this request, so it must hold decimal digits.
        Call<FlagResponse> call = apiService.upvotePost(userId, 1030L, Integer.parseInt(postId));
        call.enqueue(new Callback<FlagResponse>() {
            @Override
            public void onResponse(Call<FlagResponse> call, Response<FlagResponse> response) {
                Log.d(TAG, "onResponse: " + response.raw());
                if (response.isSuccessful()) {

                    FlagResponse flagResponse = response.body();
                    Log.d(TAG, "onResponse: flag" + flagResponse.getFlag());
                    if (flagResponse.getFlag() == 1) {
                        Toast.makeText(PostViewActivity.this, "This post has been upvoted", Toast.LENGTH_LONG).show();
                        AppDatabase.getInstance().openDatabase();
                        AppDatabase.getInstance().updateUpvoteCount(postId, likeCount);
                        AppDatabase.getInstance().closeDatabase();
                    } else if (flagResponse.getFlag() == 0) {
                        // Only the in-memory count and label are lowered here; the cached row is
                        // left as it was.
                        likeCount = likeCount - 1;
                        likeText.setText(likeCount + "");
                        Toast.makeText(PostViewActivity.this, "You already upvoted this post.", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(PostViewActivity.this, "Failed. Please try again.", Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Log.w(TAG, "onResponse: unsuccessful :" + response.code() + " " + response.message());
                }
            }

            @Override
            public void onFailure(Call<FlagResponse> call, Throwable t) {
                Log.d(TAG, "onFailure: " + t.getMessage());
            }
        });

    }

    /**
     * Sends the user's profile from preferences together with jobAction. With "check", nothing is
     * applied and the reply tells whether the user applied already. The progress dialog title
     * follows the action. A reply with flag 1 and applyflag 1 sets alreadyApplied; msg fills
     * attemptMessage in either case.
     */
    private void applyForJob() {
        Log.d(TAG, "applyForJob: ");
        if (jobAction.isEmpty()) {
            if (applyDialog != null && (!applyDialog.isShowing())) {
                applyDialog.setTitle("Applying");
                applyDialog.show();
            }
        } else {
            if (applyDialog != null && (!applyDialog.isShowing())) {
                applyDialog.setTitle("Loading");
                applyDialog.show();
            }
        }
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .readTimeout(300l, TimeUnit.SECONDS)
                .writeTimeout(300l, TimeUnit.SECONDS)
                .connectTimeout(300l, TimeUnit.SECONDS)
                .build();
        ApiService apiService = new Retrofit.Builder()
                .baseUrl(BaseUrl.BASEURL_EDU_DISCUSSION.getUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build()
                .create(ApiService.class);
        Log.d(TAG, "applyForJob: " + userId + " " + postId
                + " " + preferences.getString("user_first_name", "")
                + " " + preferences.getString("user_last_name", "")
                + " " + preferences.getString("user_contact_no", "")
                + " " + preferences.getString("user_email", "")
                + " " + preferences.getString("city_name", "")
                + " " + preferences.getString("user_qual", ""));
        Call<JsonObject> call = apiService.eduJobAction(userId, 1030L, postId,
                preferences.getString("user_first_name", ""),
                preferences.getString("user_last_name", ""),
                preferences.getString("user_contact_no", ""),
                preferences.getString("user_email", ""),
                preferences.getString("city_name", ""),
                preferences.getString("user_qual", ""),
                jobAction);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                Log.d(TAG, "onResponse: ");
                // The progress dialog closes first on every outcome, whether the reply succeeded
                // or not.
                if (applyDialog != null && applyDialog.isShowing())
                    applyDialog.dismiss();
                if (response.isSuccessful()) {
                    Log.d(TAG, "onResponse: successful");
                    JsonObject jsonObject = response.body();
                    if (jsonObject != null) {
                        // The JSON is read only when flag is 1. Other flags leave alreadyApplied
                        // and attemptMessage unchanged, so a check then still builds the screen
                        // with the apply button offered.
                        if (jsonObject.get("flag").getAsInt() == 1) {
                            if (jsonObject.get("applyflag").getAsInt() == 1) {
                                attemptMessage = jsonObject.get("msg").getAsString();
                                alreadyApplied = true;
                                Log.d(TAG, "already applied :" + attemptMessage);
                            } else {
                                alreadyApplied = false;
                                attemptMessage = jsonObject.get("msg").getAsString();
                                Log.d(TAG, "not applied : " + attemptMessage);
                            }
                        }
                    }
                    // Only the "check" request rebuilds the screen; a real apply (empty jobAction)
                    // only writes the message, because the apply button handler has already
                    // swapped the button for the message area.
                    if (jobAction.equals("check"))
                        loadPost();
                    else
                        jobMsgText.setText(attemptMessage);
                } else {
                    Log.w(TAG, "onResponse: unsuccessful" + response.code() + "  " + response.message());
                    Toast.makeText(PostViewActivity.this, "Something went wrong, Please wait", Toast.LENGTH_SHORT).show();
                    // On an HTTP error or a network failure, a check still builds the screen, with
                    // alreadyApplied left false.
                    if (jobAction.equals("check"))
                        loadPost();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Log.e(TAG, "onFailure: " + t.getMessage());
                if (applyDialog != null && applyDialog.isShowing())
                    applyDialog.dismiss();

                Toast.makeText(PostViewActivity.this, "Something went wrong, Please wait", Toast.LENGTH_SHORT).show();
                if (jobAction.equals("check"))
                    loadPost();

            }
        });


    }

    /**
     * Sends the chosen letter and shows a local progress dialog, which is closed in every branch.
     * On flag 1 the answer is recorded, the message is shown with a tick or a cross, the result is
     * cached, and the header and comment adapters are rebuilt so comments become active. A flag
     * other than 1 only closes the dialog, and the options stay.
     */
    private void submitQuesAnswer() {
        Log.d(TAG, "submitPostQuesAnswer: ");
        MaterialDialog progressDialog = new MaterialDialog.Builder(PostViewActivity.this)
                .title("Submitting answer")
                .content(R.string.please_wait)
                .progress(true, 0)
                .show();
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .readTimeout(300l, TimeUnit.SECONDS)
                .writeTimeout(300l, TimeUnit.SECONDS)
                .connectTimeout(300l, TimeUnit.SECONDS)
                .build();
        ApiService requestService = new Retrofit.Builder()
                .baseUrl(BaseUrl.BASEURL_EDU_DISCUSSION.getUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient)
                .build()
                .create(ApiService.class);
        Call<JsonObject> call = requestService.eduQuesAction(userId, postId, selectedOption);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                Log.d(TAG, "onResponse: ");
                if (response.isSuccessful()) {
                    Log.d(TAG, "onResponse: ques submittion successfully");

                    // quizAttempted is set before the flag is read, so it becomes true after any
                    // successful HTTP reply.
                    quizAttempted = true;
                    JsonObject jsonObject = response.body();

                    if (jsonObject.get("flag").getAsInt() == 1) {
                        if (jsonObject.get("is_ques_correct") != null && jsonObject.get("is_ques_correct").getAsInt() == 1) {
                            answerCorrect = true;
                            attemptMessage = jsonObject.get("attemptmsg").getAsString();
                        } else {
                            answerCorrect = false;
                            attemptMessage = jsonObject.get("attemptmsg").getAsString();
                        }
                        Log.d(TAG, "onResponse: attemptmsg :" + attemptMessage);
                        jobTextLayout.setVisibility(View.VISIBLE);
                        jobMsgText.setText(attemptMessage);
                        if (answerCorrect)
                            jobMsgText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.right, 0, 0, 0);
                        else
                            jobMsgText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.cross, 0, 0, 0);
                        AppDatabase.getInstance().openDatabase();
                        // The cached post row gets the message and the correctness flag, so the
                        // next loadPost shows the answered state without asking the server.
                        AppDatabase.getInstance().updateQuestionTypePost(postId, attemptMessage, jsonObject.get("is_ques_correct").getAsInt());
                        AppDatabase.getInstance().closeDatabase();
                        quesLayout.setVisibility(View.GONE);
                        separatorView.setVisibility(View.GONE);
                        commentBox.setVisibility(View.VISIBLE);
                        Log.d(TAG, "onResponse: visible comment box");
                        // Rebuilding instead of toggling matters here. createHeaderView inflates a
                        // new header whose populateHeader now sees quizAttempted true and hides
                        // the options. The new adapters read the same comments field, so comments
                        // already loaded stay.
                        commentAdapter = new CommentAdapter();
                        headerAdapter = new com.commonsware.cwac.merge.MergeAdapter();
                        headerAdapter.addView(createHeaderView());
                        headerAdapter.addAdapter(commentAdapter);
                        commentListView.setAdapter(headerAdapter);
                    }
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                } else {
                    Log.w(TAG, "onResponse: ques submission unsuccessful : " + response.code() + " " + response.message());
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Log.e(TAG, "onFailure: question submission" + t.getMessage());
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
            }

        });

    }

    public String extractYoutubeId(String url) throws MalformedURLException {
        Log.d(TAG, "extractYoutubeId :" + url);
        String youtubeId = "";
        // split takes a regex, so the dot matches any character; in youtu.be the text ".be/"
        // matches.
        String[] urlSplitValues = url.split(".be/");
        if (urlSplitValues.length > 1) {
            youtubeId = urlSplitValues[1].split("[?&]")[0];
        } else {
            // Splitting on ? or & separates the path from each key=value pair. The last pair whose
            // key is exactly v wins.
            urlSplitValues=url.split("[?&]");
            String[] id=urlSplitValues;
            for(String part:id){
                String[] youtubeurl = part.split("=");
                if (youtubeurl[0].equals("v")) {
                    youtubeId = youtubeurl[1];
                }
            }
        }
        return youtubeId;
    }

    /**
     * Returns true when at least one installed activity resolves the intent; it is used before
     * launching the video player.
     */
    private boolean isIntentAvailable(Intent intent) {
        final PackageManager packageManager = getPackageManager();
        List<ResolveInfo> list =
                packageManager.queryIntentActivities(intent,
                        0);
        return list != null && !list.isEmpty();
    }

    /**
     * Camera and gallery both pick a fresh file name from the current time in milliseconds at the
     * root of external storage. The camera writes there through EXTRA_OUTPUT and returns with 121;
     * the gallery returns 123 with its own uri.
     */
    private void showImagePicker() {
        final CharSequence[] options = {"Take Photo", "Choose from Library", "Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Add Photo!");
        builder.setItems(options, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                if (options[item].equals("Take Photo")) {
                    Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                    File f = new File(Environment.getExternalStorageDirectory(), String.valueOf(System.currentTimeMillis()) + ".jpg");
                    imageUri = Uri.fromFile(f);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    startActivityForResult(intent, 121);
                } else if (options[item].equals("Choose from Library")) {
                    File f = new File(Environment.getExternalStorageDirectory(), String.valueOf(System.currentTimeMillis()) + ".jpg");
                    imageUri = Uri.fromFile(f);
                    Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("image/*");
                    // createChooser is a static method called through the instance; it wraps the
                    // pick intent in a chooser titled "Select File".
                    startActivityForResult(intent.createChooser(intent, "Select File"), 123);
                } else if (options[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    /**
     * Uses the crop action intent. With no handler it shows a toast and stops; with exactly one it
     * launches that app by explicit component; with several it offers a list of each app's label
     * and icon. Every path returns through request code 124. The extras ask for 200 by 200 pixels
     * at a 1:1 aspect, with the bitmap returned in the result.
     */
    private void doCrop() {
        Log.d(TAG, "doCrop");
        final ArrayList<MenuItem> cropOptions = new ArrayList<MenuItem>();
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setType("image/*");
        List<ResolveInfo> listIntentAvailable = getPackageManager().queryIntentActivities(intent, 0);
        int size = listIntentAvailable.size();
        if (size == 0) {
            Toast.makeText(this, "Can not find image crop app", Toast.LENGTH_SHORT).show();
            return;
        } else {
            intent.setData(imageUri);
            intent.putExtra("outputX", 200);
            intent.putExtra("outputY", 200);
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("scale", true);
            intent.putExtra("return-data", true);
            // A single handler is launched through a copy of the intent with its component set, so
            // no system chooser appears.
            if (size == 1) {
                Intent i = new Intent(intent);
                ResolveInfo res = listIntentAvailable.get(0);
                i.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
                startActivityForResult(i, 124);
            } else {
                // Each menu row gets its own copy of the crop intent bound to one app, so the
                // picked row launches only that app.
                for (ResolveInfo res : listIntentAvailable) {
                    final MenuItem item = new MenuItem();
                    item.title = getPackageManager().getApplicationLabel(res.activityInfo.applicationInfo);
                    item.icon = getPackageManager().getApplicationIcon(res.activityInfo.applicationInfo);
                    item.intent = new Intent(intent);
                    item.intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
                    cropOptions.add(item);
                }
                MenuItemAdapter adapter = new MenuItemAdapter(getApplicationContext(), cropOptions);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Choose Crop App");
                builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        startActivityForResult(cropOptions.get(item).intent, 124);
                    }
                });
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    public void onCancel(DialogInterface dialog) {

                        // Cancelling the crop choice removes a prepared camera file and forgets
                        // the image uri.
                        if (imageUri != null) {
                            if ("file".equals(imageUri.getScheme())) {
                                new File(imageUri.getPath()).delete();
                            }
                            imageUri = null;
                        }
                    }
                });
                builder.create().show();
            }
        }
    }

    /**
     * Fetches the comments for this post and shows the spinner until the reply arrives. On success
     * it replaces the comments list and sets the comment label from the list size. From a
     * notification aimed at comments, it moves the list selection. The cached count is written
     * only when fewer than 100 comments came back.
     */
    private void loadComments() {
        Log.d(TAG, "getComment: ");
        progressWheel.setVisibility(View.VISIBLE);
        progressWheel.spin();
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .readTimeout(300L, TimeUnit.SECONDS)
                .writeTimeout(300L, TimeUnit.SECONDS)
                .connectTimeout(300L, TimeUnit.SECONDS)
                .build();
        ApiService apiService = new Retrofit.Builder()
                .baseUrl(BaseUrl.BASEURL_EDU_DISCUSSION.getUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient)
                .build()
                .create(ApiService.class);
        // The call is kept in commentCall so onBackPressed can cancel it while it is still
        // running.
        commentCall = apiService.listEduComments(userId, 1030L, postId, 0);
        commentCall.enqueue(new Callback<List<Comment>>() {
            @Override
            public void onResponse(Call<List<Comment>> call, Response<List<Comment>> response) {
                Log.d(TAG, "onResponse: ");
                if (response.isSuccessful()) {
                    // The CommentAdapter already inside headerAdapter reads the comments field at
                    // call time, so assigning the new list and notifying headerAdapter is enough
                    // to show the rows. The CommentAdapter created below is not added to
                    // headerAdapter.
                    comments = response.body();
                    Log.d(TAG, "onResponse: size :" + comments.size());
                    commentAdapter = new CommentAdapter();
                    commentAdapter.notifyDataSetChanged();
                    headerAdapter.notifyDataSetChanged();
                    commentText.setText(AppHelper.formatCount(comments.size()));
                    // target is compared only when source is "gcm", so the target extra matters
                    // only for notification starts.
                    if (source.equals("gcm") && target.equals("comment")) {
                        commentListView.setSelection(comments.size() - 1);
                    }
                    if (comments.size() < 100) {
                        AppDatabase.getInstance().openDatabase();
                        AppDatabase.getInstance().updateCommentCountForPost(postId, comments.size());
                        AppDatabase.getInstance().closeDatabase();
                    }
                } else {
                    Log.w(TAG, "onResponse: unsuccessful " + response.code() + "  " + response.message());
                }
                // The spinner stops after both successful and unsuccessful HTTP replies, and again
                // in onFailure.
                progressWheel.setVisibility(View.INVISIBLE);
                if (progressWheel.isSpinning())
                    progressWheel.stopSpinning();
            }

            @Override
            public void onFailure(Call<List<Comment>> call, Throwable t) {
                Log.e(TAG, "onFailure: " + t.getMessage());
                progressWheel.setVisibility(View.INVISIBLE);
                t.printStackTrace();
                if (progressWheel.isSpinning())
                    progressWheel.stopSpinning();
            }
        });
    }

    /**
     * Reads the activity's comments field on every call instead of holding its own list, so any
     * replacement or change of that list appears after a notify. Item ids are simply positions.
     */
    private class CommentAdapter extends BaseAdapter {
        private View rowView;

        @Override
        public int getCount() {
            // Counts the comments field as it is at this moment; it is not null once loadPost has
            // run.
            return comments.size();
        }

        @Override
        public Object getItem(int position) {
            return comments.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // A new row is inflated on every call. Its listeners capture position, so a tap acts
            // on comments.get(position) at the time of the tap.
            rowView = getLayoutInflater().inflate(R.layout.edu_post_comment, parent, false);
            final TextView commentUserName = (TextView) rowView
                    .findViewById(R.id.tvCommentUserName);
            final TextView commentText = (TextView) rowView
                    .findViewById(R.id.tvComment);
            final TextView commentDate = (TextView) rowView
                    .findViewById(R.id.tvCommentDate);
            final TextView commentUpvote = (TextView) rowView
                    .findViewById(R.id.tvCommentUpvote);
            final ImageButton moreComment = (ImageButton) rowView
                    .findViewById(R.id.ibMore);
            final ImageButton upvote = (ImageButton) rowView
                    .findViewById(R.id.ibCommentUpvote);
            final ImageView userImage = (ImageView) rowView.findViewById(R.id.ivUserImage);
            final ImageView commentImage = (ImageView) rowView.findViewById(R.id.ivCommentImage);

            // Comment author names get the same null and "null" blanking as the post header.
            String firstName = comments.get(position).getFirstName();
            String lastName = comments.get(position).getLastName();
            if (firstName == null || firstName.equals("null"))
                firstName = "";
            if (lastName == null || lastName.equals("null"))
                lastName = "";
            commentUserName.setText(firstName + " " + lastName);
            // The raw date is shown first and kept if either date fails to parse. Otherwise it
            // becomes a span from the comment date measured against the server date.
            commentDate.setText(comments.get(position).getDate());
            try {
                commentDate.setText(AppHelper.getRelativeTimeSpan(dateFormat.parse(comments.get(position).getDate()), dateFormat.parse(comments.get(position).getServerDate())));
            } catch (ParseException pe) {
                Log.e(TAG, "Exception in parsing date :" + pe.getMessage());
                commentDate.setText(comments.get(position).getDate());
                pe.printStackTrace();
            }
            commentText.setText(StringUtils.formatText(StringEscapeUtils.unescapeJava(comments.get(position).getComment()), PostViewActivity.this));
            Linkify.addLinks(commentText, Linkify.WEB_URLS);
            // The upvote count is shown as the stored text, and the icon turns pink when the flag
            // is 1.
            commentUpvote.setText(comments.get(position).getCommentUpvoteCount());
            if (comments.get(position).getCommentUpvoteFlag() == 1)
                upvote.setImageResource(R.drawable.upvote_icon_pink);
            else
                upvote.setImageResource(R.drawable.upvote_icon);
            // The user image loads only for a non-empty url; otherwise the layout's own image
            // stays.
            if (comments.get(position).getUserImage() != null && (!comments.get(position).getUserImage().isEmpty()))
                imageLoader.displayImage(comments.get(position).getUserImage(), userImage);
            upvote.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (comments.get(position).getCommentUpvoteFlag().intValue() == 1) {
                        Toast.makeText(PostViewActivity.this, "You already upvoted this comment", Toast.LENGTH_SHORT).show();
                    } else {
                        selectedCommentIndex = position;
                        upvoteComment();
                        selectedCommentId = comments.get(position).getCommentId();
                        upvote.setImageResource(R.drawable.upvote_icon_pink);
                        // The stored count is text and is parsed before the increment, so "4"
                        // shows "5". The new count and flag go into the list entry, so later
                        // redraws keep them.
                        long upvoteCount = Integer.parseInt(comments.get(position).getCommentUpvoteCount());
                        commentUpvote.setText(String.valueOf(++upvoteCount));
                        comments.get(position).setCommentUpvoteFlag(1);
                        comments.get(position).setCommentUpvoteCount(String.valueOf(upvoteCount));
                        commentAdapter.notifyDataSetChanged();
                    }
                }
            });
            // A just-posted comment has an empty id until the server answers, so its row gets no
            // menu button, since edit and delete need the id.
            if (comments.get(position).getCommentId().equals("")) {//just inserted
                moreComment.setVisibility(View.GONE);
            } else
                moreComment.setVisibility(View.VISIBLE);
            moreComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "more onClick");
                    // selectedCommentIndex and actionType are set before the menu opens, because
                    // the comment menu and the report toast both read them later.
                    selectedCommentIndex = position;
                    actionType = "comment";
                    showOptionsDialog(actionType);
                }
            });
            userImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(PostViewActivity.this, UserProfile.class);
                    Log.d(TAG, "user Id:" + comments.get(position).getUserId());
                    intent.putExtra("user_id", comments.get(position).getUserId());
                    intent.putExtra("tag", tag);
                    intent.putExtra("community_id", communityId);
                    intent.putExtra("isAdmin", isAdmin);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
                }
            });
            return rowView;
        }
    }
}
