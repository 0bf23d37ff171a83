/*
 * Lets a user write or edit a discussion post with a title, message, category, optional video link
 * and optional image, then sends it to the server and stores the returned post in the local
 * database. onCreate finds the views, loadPostData fills the form either from a share intent or
 * from edit extras, and one click listener routes taps to validation and submitPost, the category
 * picker, the image flow or the video help. Images move through a chain: camera or gallery result,
 * crop screen, a background resize task, and finally encodedImage, the Base64 string that
 * submitPost sends. The activity string picks create or edit mode, both for the labels and for how
 * the local database is updated.
 */
package com.nortazo.edudiscussion;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nortazo.api.ApiService;
import com.nortazo.api.Community;
import com.nortazo.api.Post;
import com.nortazo.careerflite.R;
import com.nortazo.config.BaseUrl;
import com.nortazo.database.AppDatabase;
import com.nortazo.helper.AppHelper;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class CreateEduPost extends Activity {

    private static final String TAG = CreateEduPost.class.getSimpleName();
    /**
     * Base64 JPEG of the attached image, sent as it stands by submitPost; it stays empty when no
     * image is attached. Each image step (loaded edit image, picked gallery image, resize result)
     * overwrites it, so the last finished step wins.
     */
    String encodedImage = "";
    private EditText titleInput, descriptionInput, videoUrlInput;
    private Button cancelButton, submitButton;
    private TextView categoryView, titleView;
    private String category;
    private String communityId;
    /**
     * Mode string: 'PostViewActivity' switches labels, progress text and database handling to edit
     * mode, and any other value means create. It is compared with equals, so it must be set by the
     * time loadPostData reaches its label check.
     */
    private String activity;
    private String postTitle;
    private String postDescription;
    /**
     * Server id of the post; the share branch sets it to '0' for a new post, and the edit branch
     * takes it from the 'post_id' extra.
     */
    private String postId;
    private String videoUrl = "";
    private String postImage = "";
    /**
     * Hash tag of the chosen community; overwritten when a row is picked, and replaced by an empty
     * string in submitPost if an extra left it null.
     */
    private String communityHashTag = "";
    private ImageButton imageUploadButton;
    private ImageButton videoUploadButton;
    private ImageView postImageView;
    private Dialog categoryDialog;
    /**
     * Communities offered in the category picker, loaded from the local database on the first
     * category tap. Their order matches the picker rows, which populateCategoryList relies on.
     */
    private List<Community> communities;
    private LinearLayout videoUrlLayout;
    /**
     * Kept so onBackPressed can cancel an upload that is still in flight.
     */
    private Call<Post> postCall;

    /**
     * Location of the camera capture or the picked gallery image; onActivityResult reads it back
     * after the other app returns, for cropping and for deleting the camera file.
     */
    private Uri imageUri = null;

    /**
     * One listener serves every tappable view; bindClickListeners attaches it, and the view id
     * picks the branch.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            switch (view.getId()) {

                case R.id.btnEduPostCancel:

                    showCancelDialog("Are you sure, you want to go back?");
                    break;

                case R.id.btneduPostSubmit:

                    // Fields are read fresh on each tap, overwriting what loadPostData placed in
                    // these fields, so text typed after loading is what gets sent.
                    postTitle = titleInput.getText().toString().trim();
                    postDescription = descriptionInput.getText().toString().trim();
                    category = categoryView.getText().toString().trim();

                /*  initialize form data into variable */

                    if (!AppHelper.isNetworkAvailable(CreateEduPost.this)) {

                        // Checks run in order and stop at the first failure: network first, then
                        // title, description and category, where text that is empty after trimming
                        // counts as missing.
                        showAlertDialog("  Network", "No Network Connection");

                    } else if (postTitle.isEmpty()) {
                        Toast.makeText(CreateEduPost.this, "Please type your post title", Toast.LENGTH_SHORT).show();

                    } else if (postDescription.isEmpty()) {
                        Toast.makeText(CreateEduPost.this, "Please type your post message",
                                Toast.LENGTH_SHORT).show();

                    } else if (category.isEmpty()) {
                        Toast.makeText(CreateEduPost.this, "Please select category first", Toast.LENGTH_SHORT).show();

                    } else {

                        // Disabled before the request so a second tap can't send a duplicate post;
                        // every error path in submitPost's callback turns it back on, and success
                        // finishes the activity.
                        submitButton.setClickable(false);
                        submitPost();

                        //hide keyboard if present
                        titleInput.clearFocus();
                        descriptionInput.clearFocus();
                        videoUrlInput.clearFocus();
                        // The keyboard is hidden against all three inputs because any of them may
                        // hold focus when submit is tapped.
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(descriptionInput.getWindowToken(), 0);
                        imm.hideSoftInputFromWindow(titleInput.getWindowToken(), 0);
                        imm.hideSoftInputFromWindow(videoUrlInput.getWindowToken(), 0);

                    }
                    break;

                case R.id.tvPostCategory:

                    // An empty or not yet loaded list goes to loadCommunities, which filters the
                    // list and opens the dialog itself when anything was found; after the 'no
                    // group' toast the list stays empty, so the next tap reads the database again.
                    if (communities != null && communities.size() > 0)
                        showCategoryDialog();
                    else
                        loadCommunities();
                    break;

                case R.id.ibImageUpload:

                    // Write storage permission is checked because the camera and resize steps
                    // write files to external storage. Request code 111 ties the answer to
                    // onRequestPermissionsResult, which opens the image source dialog once
                    // granted.
                    int permissionCheck = ContextCompat.checkSelfPermission(CreateEduPost.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                        // Should we show an explanation?
                        if (ActivityCompat.shouldShowRequestPermissionRationale(CreateEduPost.this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            // Show an explanation to the user asynchronously

                            new MaterialDialog.Builder(CreateEduPost.this)
                                    .title("Permission")
                                    .content("Please grant permission to read files from your device")
                                    .positiveText(R.string.ok)
                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                                            // Requested only after the user accepts the
                                            // explanation; the negative button just closes the
                                            // dialog and nothing more happens until the next tap.
                                            ActivityCompat.requestPermissions(CreateEduPost.this,
                                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                    111);
                                        }
                                    })
                                    .negativeText(R.string.cancel)
                                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .show();
                        } else {
                            // No explanation needed, we can request the permission.
                            ActivityCompat.requestPermissions(CreateEduPost.this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    111);
                        }
                    } else {
                        // Permission has already been granted
                        Log.d(TAG, "select image: Permission already granted");
                        showImageSourceDialog();
                    }

                    break;

                case R.id.ibVideoUpload:

                    showVideoHelpDialog();
                    break;
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //setting animation slide in
        this.overridePendingTransition(R.anim.slide_for_in,
                R.anim.slide_for_out);

        // The title feature must be requested before setContentView, since window features can't
        // be changed once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.create_edu_post);

        Log.d(TAG, "onCreate");

        /* initialization of views */
        findViews();

        // findViews must run first because loadPostData writes into the views; listeners are bound
        // last, once the form and the category dialog exist.
        loadPostData();

        bindClickListeners();

    }

    private void loadPostData() {

        // Two entry paths: a share from another app (ACTION_SEND) starts a fresh post, and
        // anything else is treated as editing, reading every field from extras.
        Intent mIntent = getIntent();
        String action = mIntent.getAction();
        String type = mIntent.getType();

        Log.v(TAG, type + " Received Type");
        Log.v(TAG, action + " Received Action");

        if (action != null && action.equals(Intent.ACTION_SEND)) {

            // For a share, getType is dereferenced, so the sending intent is expected to carry a
            // MIME type. Shared text becomes the video link candidate that is cleaned up further
            // down.
            if (type.startsWith("text/")) {
                videoUrl = mIntent.getStringExtra(Intent.EXTRA_TEXT);
            }

            if (type.startsWith("image/")) {

                // A shared image goes straight into the crop screen; its result comes back to
                // onActivityResult under CROP_IMAGE_ACTIVITY_REQUEST_CODE and is resized from
                // there.
                Uri imageUri = mIntent.getParcelableExtra(Intent.EXTRA_STREAM);

                if (imageUri != null) {
                    this.imageUri = imageUri;
                    CropImage.activity(this.imageUri)
                            .setGuidelines(CropImageView.Guidelines.ON)
                            .start(this);
                }
            }

            // Shared content always creates a new post: postId '0' and no existing image address.
            activity = "CreateEduPost";
            postImage = "";
            postId = "0";

        } else {
            // In edit mode a missing extra stays null; setText accepts null, and the image and
            // video checks below test for null before use.
            postId = getIntent().getStringExtra("post_id");
            postTitle = getIntent().getStringExtra("post_title");
            postDescription = getIntent().getStringExtra("post_desc");
            category = getIntent().getStringExtra("tag");
            communityId = getIntent().getStringExtra("community_id");
            activity = getIntent().getStringExtra("activity");
            postImage = getIntent().getStringExtra("post_image");
            videoUrl = getIntent().getStringExtra("video_url");
            communityHashTag = getIntent().getStringExtra("community_hash_tag");
        }

        titleInput.setText(postTitle);
        descriptionInput.setText(postDescription);
        //copying the category set to the category field
        categoryView.setText(category);

        // The literal text 'null' is treated the same as no image, as is an empty string.
        if (postImage != null && !postImage.equalsIgnoreCase("") && !postImage.equalsIgnoreCase("null")) {

            //show image layout
            postImageView.setVisibility(View.VISIBLE);
            // The image is loaded synchronously on the calling thread, so the form waits for it
            // before it is shown.
            Bitmap postImageBitmap = ImageLoader.getInstance().loadImageSync(postImage);

            postImageView.setImageBitmap(postImageBitmap);
            // When editing, the existing image is re-encoded if it could be loaded, so the post is
            // resubmitted with its image unless a new one replaces it.
            if (postImageBitmap != null)
                encodedImage = encodeBitmap(postImageBitmap);
        }


        // Only 'PostViewActivity' selects edit labels; the share branch sets 'CreateEduPost', so
        // shares always show create labels.
        if (activity.equals("PostViewActivity")) {
            submitButton.setText("Submit Post");
            titleView.setText("Edit Post");

        } else {
            submitButton.setText("Create Post");
            titleView.setText("Create Post");
        }


        //to show and pre-fill video url, if the post is created with video link
        //sanitizing url by removing any text before the url

        if (videoUrl != null && !videoUrl.isEmpty()) {


            // Text that already starts with 'http' is taken whole; otherwise the link is cut out
            // of the surrounding text.
            if (videoUrl.startsWith("http")) {
                Log.v(TAG, "start with http :" + videoUrl);
                videoUrlInput.setText(videoUrl);
                videoUrlLayout.setVisibility(View.VISIBLE);

            } else if (videoUrl.contains("http")) {

                // Everything before the first 'http' is dropped and the prefix put back, then
                // anything after the first whitespace is dropped: a share text of the form 'Look
                // at this ' + link + ' now' ends up as just the link.
                videoUrl = videoUrl.split("http")[1].trim();

                videoUrl = "http" + videoUrl;
                Log.v(TAG, "contains http :" + videoUrl);

                if (videoUrl.contains(" ")) {
                    Log.v(TAG, "contains space :" + videoUrl);
                    videoUrl = videoUrl.split("\\s+")[0];
                }

                videoUrlInput.setText(videoUrl);
                videoUrlLayout.setVisibility(View.VISIBLE);
                Log.v(TAG, "" + videoUrl);

            } else {
                // Text without any 'http' is discarded, so no video link is sent with the post.
                videoUrlLayout.setVisibility(View.GONE);
                videoUrl = "";
            }

        }

        // The category dialog is built once here and reused; showCategoryDialog and
        // populateCategoryList only fill and show it.
        categoryDialog = new Dialog(this);
        categoryDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        categoryDialog.setCanceledOnTouchOutside(false);
        categoryDialog.setContentView(R.layout.list);
        categoryDialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation1;

    }

    private void bindClickListeners() {
        submitButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
        categoryView.setOnClickListener(clickListener);
        imageUploadButton.setOnClickListener(clickListener);
        videoUploadButton.setOnClickListener(clickListener);
    }

    /**
     * initializes the views
     */
    private void findViews() {
        Log.d(TAG, "initView");

        titleInput = (EditText) findViewById(R.id.etEduPostTitle);
        descriptionInput = (EditText) findViewById(R.id.etEduPostDescription);
        cancelButton = (Button) findViewById(R.id.btnEduPostCancel);
        submitButton = (Button) findViewById(R.id.btneduPostSubmit);
        categoryView = (TextView) findViewById(R.id.tvPostCategory);
        titleView = (TextView) findViewById(R.id.tvCreatePostTitle);
        imageUploadButton = (ImageButton) findViewById(R.id.ibImageUpload);
        postImageView = (ImageView) findViewById(R.id.ivPostImage);
        videoUploadButton = (ImageButton) findViewById(R.id.ibVideoUpload);
        videoUrlInput = (EditText) findViewById(R.id.etVideoUrl);
        videoUrlLayout = (LinearLayout) findViewById(R.id.llVideoUrl);

    }

    @Override
    public void onBackPressed() {

        // isExecuted is true once the call has been enqueued, so an upload in progress is
        // cancelled and its callback receives onFailure; before any submit postCall is null.
        if (postCall != null && postCall.isExecuted())
            postCall.cancel();

        finish();
        overridePendingTransition(R.anim.slide_back_in,
                R.anim.slide_back_out);

    }


    /**
     * Shows the category selection dialog.
     */
    public void showCategoryDialog() {
        Log.d(TAG, "dialogList");

        // The close listener is set again on each call, replacing the earlier one on the same
        // reused view.
        ImageButton closeButton = (ImageButton) categoryDialog.findViewById(R.id.close);
        // if close button is clicked, close the custom dialog
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                categoryDialog.dismiss();
            }
        });

        // Rows are rebuilt only when the dialog is not already open, so a repeated call doesn't
        // reset the list under the user.
        if (!categoryDialog.isShowing()) {
            populateCategoryList();
            categoryDialog.show();
        }
    }

    private void populateCategoryList() {

        /**
         * Show the community tags as a single choice list, with the current category checked.
         */

        Log.d(TAG, "setCategory");

        // Tags are added in communities order, so row i of the list is communities.get(i); the
        // item click below depends on that.
        List<String> tagList = new ArrayList<>();

        for (Community community : communities) {
            tagList.add(community.getTag());
        }

        ArrayAdapter<String> adapter = null;
        adapter = new ArrayAdapter<>(this, R.layout.listitems, tagList);

        final ListView listView = (ListView) categoryDialog.findViewById(R.id.lst);

        listView.setAdapter(adapter);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        //highlight the currently selected category
        int count = tagList.size();

        // Every row whose tag equals the current category is checked; in single choice mode each
        // check clears the previous one, so with duplicate tags the last match stays checked.
        for (int i = 0; i < count; i++) {

            if (tagList.get(i).equals(category)) {
                listView.setItemChecked(i, true);
            }
        }

        TextView title = (TextView) categoryDialog.findViewById(R.id.txtTitle);
        title.setText("Select category");

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i,
                                    long l) {

                // Picking a row sets the visible category plus the community id and hash tag that
                // submitPost sends, all taken from the same index.
                categoryDialog.dismiss();

                //getting selected item from the adapter
                String selectedItem = listView.getItemAtPosition(i).toString();

                categoryView.setText(selectedItem);
                category = selectedItem;
                communityId = communities.get(i).getCommunityId();
                communityHashTag = communities.get(i).getGroupHashTag();

                Log.d(TAG, "selected item :" + selectedItem + " Community Id:" + communityId + "  Hash tag :" + communityHashTag);

            }
        });

    }

    /**
     * Sends the form asynchronously. The caller has already validated the fields and disabled the
     * submit button; the callback either saves the returned post locally and leaves for the post
     * list, or re-enables the button.
     */
    public void submitPost() {

        Log.d(TAG, "createPost: ");

        String msg;

        if (activity.equals("PostViewActivity")) {
            msg = "Updating Post";
        } else {
            msg = "Publishing Post";
        }


        // The progress dialog is dismissed in both onResponse and onFailure, so it closes on
        // success, error and cancellation alike.
        final MaterialDialog progressDialog = new MaterialDialog.Builder(this)
                .title(msg)
                .content(R.string.please_wait)
                .progress(true, 0)
                .show();

        // A new client is built for each submit; the 300-second read, connect and write timeouts
        // leave room for uploading a large Base64 image in one request.
        Dispatcher dispatcher = new Dispatcher();
        dispatcher.setMaxRequests(10);

        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .readTimeout(300, TimeUnit.SECONDS)
                .connectTimeout(300, TimeUnit.SECONDS)
                .writeTimeout(300, TimeUnit.SECONDS)
                .dispatcher(dispatcher)
                .build();


        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BaseUrl.BASEURL_EDU_DISCUSSION.getUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build();

        ApiService apiService = retrofit.create(ApiService.class);

        if (communityHashTag == null)
            communityHashTag = "";

        final SharedPreferences prefs = getSharedPreferences("user", MODE_PRIVATE);

        // Author profile fields come from the 'user' preferences, with empty strings when missing;
        // the form values, encodedImage and videoUrl are sent as they stand, and the numeric and
        // trailing literal arguments are the same on every post.
        postCall = apiService.addEduPost(prefs.getString("user_id", ""), 1030L, postId,
                prefs.getString("user_first_name", ""), prefs.getString("user_last_name", ""),
                prefs.getString("user_image_path", ""), prefs.getString("role", ""),
                prefs.getString("job_title", ""), prefs.getString("organization", ""),
                prefs.getString("city_name", ""), communityId, postTitle, postDescription, category, encodedImage,
                videoUrl, communityHashTag, "", "0", "0");

        postCall.enqueue(new Callback<Post>() {
            @Override
            public void onResponse(Call<Post> call, Response<Post> rawResponse) {

                Log.d(TAG, "onResponse: ");
                // An HTTP success alone is not enough: the body's flag must equal 1, and any other
                // flag shows the generic error and re-enables the button.
                if (rawResponse.isSuccessful()) {
                    Log.d(TAG, "onResponse: success");

                    Post response = rawResponse.body();

                    if (response.getFlag() == 1) {

                        // The user image and city from preferences are set on the returned post
                        // before it is saved locally.
                        response.setUserImage(prefs.getString("user_image_path", ""));
                        response.setCityName(prefs.getString("city_name", ""));

                        if (activity.equals("PostViewActivity")) {

                            Toast.makeText(CreateEduPost.this, "Your post has been updated", Toast.LENGTH_SHORT).show();

                            // For an edit the old local row is deleted by id before the returned
                            // post is inserted, so only the updated copy remains; a new post is
                            // only inserted. The database is opened and closed around each group
                            // of calls.
                            AppDatabase.getInstance().openDatabase();
                            AppDatabase.getInstance().deletePostById(response.getPostId());
                            AppDatabase.getInstance().insertPost(response);
                            AppDatabase.getInstance().closeDatabase();

                        } else {
                            Toast.makeText(CreateEduPost.this, "Your post has been published", Toast.LENGTH_SHORT).show();

                            AppDatabase.getInstance().openDatabase();
                            AppDatabase.getInstance().insertPost(response);
                            AppDatabase.getInstance().closeDatabase();
                        }

                        // FLAG_ACTIVITY_CLEAR_TOP clears any activities above an existing
                        // PostListActivity in the task; the 'src' extra names this screen as the
                        // source.
                        Intent intent = new Intent(CreateEduPost.this, PostListActivity.class);
                        intent.putExtra("src", "CreateEduPost");
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                        overridePendingTransition(R.anim.slide_back_in,
                                R.anim.slide_back_out);

                    } else {

                        Toast.makeText(CreateEduPost.this, R.string.error_msg, Toast.LENGTH_SHORT).show();
                        submitButton.setClickable(true);
                    }
                } else {

                    Log.d(TAG, "onResponse: unsuccessful " + rawResponse.code() + " " + rawResponse.message());
                    Toast.makeText(CreateEduPost.this, R.string.error_msg, Toast.LENGTH_SHORT).show();
                    submitButton.setClickable(true);

                }

                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
            }

            @Override
            public void onFailure(Call<Post> call, Throwable t) {

                // Network errors and cancellation arrive here; the button is re-enabled so the
                // user can submit again.
                Log.w(TAG, "onFailure: " + t.getMessage());
                submitButton.setClickable(true);
                Toast.makeText(CreateEduPost.this, R.string.error_msg, Toast.LENGTH_SHORT).show();

                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
            }
        });

    }

    /**
     * Show popup for help in selecting a video url.
     */
    public void showVideoHelpDialog() {

        // A fresh help dialog is built on each tap; tapping outside it or its close button
        // dismisses it.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.requestWindowFeature(Window.FEATURE_LEFT_ICON);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.video_url_selection_help_popup);
        dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation1;


        dialog.show();
        ImageButton ib = (ImageButton) dialog.findViewById(R.id.close);
        ib.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }


    /**
     * Get list of communities joined by User
     */

    private void loadCommunities() {

        Log.d(TAG, "getMyCommunity: ");


        // Only communities marked as checked in the local database are offered; nothing is fetched
        // from the server here.
        AppDatabase.getInstance().openDatabase();
        communities = AppDatabase.getInstance().getCheckedCommunities();
        AppDatabase.getInstance().closeDatabase();

        SharedPreferences prefs = getSharedPreferences("user", MODE_PRIVATE);
        boolean isAdmin = prefs.getBoolean("is_admin", false);

        if (communities.size() > 0) {

            List<Community> communityToRemove = new ArrayList<>();
            // Ids in idToRemove are always dropped from the picker; for non-admin users the four
            // ids in arrayViewAll are added to it, while admins keep those communities.
            List<String> idToRemove = new ArrayList<>(Arrays.asList("435", "474"));
            List<String> arrayViewAll = Arrays.asList("455", "495", "496", "497");

            if (!isAdmin)
                idToRemove.addAll(arrayViewAll);
            else
                Log.d(TAG, "getMyCommunity: admin");


            // Matches are collected first and removed after the loop, because removing from the
            // list while iterating it would throw ConcurrentModificationException.
            for (Community community : communities) {
                Log.d(TAG, "getMyCommunity: " + community.getCommunityId() + "  " + community.getTag());

                if (idToRemove.contains(community.getCommunityId()))
                    communityToRemove.add(community);
            }

            if (communityToRemove != null && communityToRemove.size() > 0) {
                communities.removeAll(communityToRemove);
            }

            // The dialog opens even if filtering removed every entry, in which case it shows an
            // empty list and the next tap loads again.
            showCategoryDialog();
        } else {
            Log.d(TAG, "No records found");
            Toast.makeText(this, "You haven't joined any group.", Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * Asks before leaving; only the confirm button finishes the activity, with the same back
     * animation as onBackPressed, and a tap outside the dialog does not close it.
     */
    public void showCancelDialog(String message) {
        Log.d(TAG, "showCancelDialog => ");
        final Dialog deleteDialog;
        deleteDialog = new Dialog(this);
        deleteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        deleteDialog.setCanceledOnTouchOutside(false);
        deleteDialog.setContentView(R.layout.exit_xml);
        Button btnCancel = (Button) deleteDialog.findViewById(R.id.btnexitcancel);

        Button btnDone = (Button) deleteDialog.findViewById(R.id.btnexitDone);
        TextView messageText = (TextView) deleteDialog.findViewById(R.id.txtexit);
        messageText.setText(message);

        TextView titleText = (TextView) deleteDialog.findViewById(R.id.tvExitTitle);
        titleText.setText("Edu Forum");

        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                deleteDialog.dismiss();
            }
        });
        btnDone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                deleteDialog.dismiss();
                CreateEduPost.this.finish();
                CreateEduPost.this.overridePendingTransition(R.anim.slide_back_in,
                        R.anim.slide_back_out);
            }
        });


        deleteDialog.show();
    }


    /**
     * Plain alert with a single Ok button; setCancelable(false) means the back key does not
     * dismiss it.
     */
    public void showAlertDialog(String msgTtl, String msg) {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setTitle(msgTtl);
        builder1.setMessage(msg);
        builder1.setCancelable(false).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                dialog.dismiss();

            }
        });
        AlertDialog alert11 = builder1.create();
        alert11.show();
    }


    /**
     * Show dialog for selecting the image source
     */

    private void showImageSourceDialog() {

        // Choices are matched by their text, so the labels here and the equals checks below must
        // change together.
        final CharSequence[] items = {"Take Photo", "Choose from Library", "Cancel"};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("Add Photo!");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                if (items[item].equals("Take Photo")) {

                    Intent intent = new Intent(
                            MediaStore.ACTION_IMAGE_CAPTURE);

                    // The camera writes the full photo to a JPEG named by the current time in
                    // milliseconds at the external storage root; imageUri keeps that location
                    // because case 121 reads only the result code, not the returned intent.
                    File f = new File(Environment
                            .getExternalStorageDirectory(), String.valueOf(System
                            .currentTimeMillis())
                            + ".jpg");

                    imageUri = Uri.fromFile(f);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

                    startActivityForResult(intent, 121);

                } else if (items[item].equals("Choose from Library")) {

                    // This file URI is not used for the pick itself; case 123 replaces imageUri
                    // with the URI the gallery returns.
                    File f = new File(Environment.getExternalStorageDirectory(),
                            String.valueOf(System.currentTimeMillis()) + ".jpg");

                    imageUri = Uri.fromFile(f);

                    Intent intent = new Intent(
                            Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

                    intent.setType("image/*");
                    startActivityForResult(
                            Intent.createChooser(intent, "Select File"),
                            123);

                } else if (items[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.d(TAG, "onActivityResult " + requestCode + "  " + resultCode);

        // The request code selects the flow: 123 gallery pick, 121 camera capture, 1 the video
        // player result, 124 a result carrying a 'data' bitmap, and the crop library's own code
        // for the cropped file.
        switch (requestCode) {

            case 123:
                if (resultCode == RESULT_OK) {
                    // The full picked image is encoded at once, so the post still carries an image
                    // if cropping is cancelled; a finished crop later replaces encodedImage
                    // through ImageResizeTask.
                    imageUri = data.getData();

                    try {

                        Bitmap imageBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);
                        encodedImage = encodeBitmap(imageBitmap);
                        CropImage.activity(imageUri)
                                .setGuidelines(CropImageView.Guidelines.ON)
                                .start(this);

                    } catch (Exception e) {
                        Log.e(TAG, "onActivityResult: " + e.getMessage());
                        e.printStackTrace();
                    }

                }

                break;

            case 121:

                if (resultCode == RESULT_OK) {

                    // imageUri still points at the file handed to the camera, so the crop starts
                    // from the saved photo.
                    CropImage.activity(imageUri)
                            .setGuidelines(CropImageView.Guidelines.ON)
                            .start(this);
                }
                break;

            case 1:

                if (resultCode != RESULT_OK) {
                    // Only a failed player start is handled: an error the player reports as
                    // recoverable gets its own dialog, anything else a toast.
                    YouTubeInitializationResult errorReason = YouTubeStandalonePlayer.getReturnedInitializationResult(data);
                    if (errorReason.isUserRecoverableError()) {
                        errorReason.getErrorDialog(this, 0).show();

                    } else {
                        Toast.makeText(this, "Error in opening video",
                                Toast.LENGTH_LONG).show();
                    }
                }
                break;

            case 124:

                if (resultCode == RESULT_OK) {

                    Log.d(TAG, "request code :CROP_FROM_CAMERA " + requestCode);

                    Bundle extras = data.getExtras();

                    if (extras != null) {

                        // This bitmap is shown and encoded directly without resizing, then the
                        // file behind imageUri is deleted if it exists.
                        Bitmap photoPath = (Bitmap) extras.getParcelable("data");
                        encodedImage = encodeBitmap(photoPath);

                        postImageView.setVisibility(View.VISIBLE);
                        postImageView.setImageBitmap(photoPath);

                    }

                    File f = new File(imageUri.getPath());

                    if (f.exists())
                        f.delete();
                }
                break;

            case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE:

                // The crop result is read before resultCode is checked so the error branch can
                // reach result.getError().
                CropImage.ActivityResult result = CropImage.getActivityResult(data);
                if (resultCode == RESULT_OK) {

                    Uri resultUri = result.getUri();
                    postImageView.setVisibility(View.VISIBLE);
                    postImageView.setImageURI(resultUri);

                    // The crop output URI is turned into a file path because the resize task
                    // decodes from a path; resizing runs off the main thread and replaces
                    // encodedImage when it finishes.
                    String file_Path = getFilePathFromUri(resultUri.toString());

                    new CreateEduPost.ImageResizeTask().execute(file_Path);

                } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {

                    Exception error = result.getError();

                    Log.e(TAG, "onActivityResult: " + error.getMessage());

                    error.printStackTrace();
                }

                break;
        }

    }

    /**
     * Compresses at JPEG quality 100 and Base64-encodes with DEFAULT flags, which insert line
     * breaks; the text is about a third larger than the JPEG, e.g. 300 KB of JPEG becomes about
     * 400 KB plus line breaks.
     */
    public static String encodeBitmap(Bitmap bitmap) {

        ByteArrayOutputStream byteArrayBitmapStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayBitmapStream);
        byte[] b = byteArrayBitmapStream.toByteArray();
        String encodedImgString = Base64.encodeToString(b, Base64.DEFAULT);

        Log.d(TAG, encodedImgString.length() + " encodedImgString length");

        return encodedImgString;
    }

    /**
     * Resolves a URI string to a file path: with no cursor from the content resolver the URI's own
     * path is used, otherwise the DATA column of the first row, and the cursor is closed before
     * returning.
     */
    private String getFilePathFromUri(String filePath) {

        Uri uri = Uri.parse(filePath);

        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
        String document_id;
        if (cursor == null) {
            document_id = uri.getPath();
        } else {
            cursor.moveToFirst();
            document_id = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
            cursor.close();
        }
        return document_id;
    }

    /**
     * Moves resizing off the main thread: doInBackground hands the path to resizeBitmap, which
     * writes a scaled and rotated JPEG to a new file, and onPostExecute on the main thread shows
     * that file, encodes it and deletes it.
     */
    private class ImageResizeTask extends AsyncTask<String, Void, String> {

        protected String resizeInBackground(String... params) {

            String path = resizeBitmap(params[0]);

            return path;
        }

        private String createOutputPath() {

            // Output goes under EduApp/Images in external storage, created on first use, with the
            // file named by the current time in milliseconds.
            File mediaStorageDir = new File(Environment.getExternalStorageDirectory().getPath(), "EduApp/Images");

            if (!mediaStorageDir.exists()) {
                mediaStorageDir.mkdirs();
            }

            long timeStamp = System.currentTimeMillis();

            return mediaStorageDir.getAbsolutePath() + "/" + timeStamp + ".jpg";
        }

        /**
         * Targets at most 1280 pixels on each side while keeping the aspect ratio: 4000 x 3000
         * takes the wider branch with scale 1280 / 4000 = 0.32, giving 1280 x 960; 3000 x 4000
         * gives 960 x 1280; images within 1280 both ways keep their size.
         */
        private String resizeBitmap(String photoPath) {

            float maxDimension = 1280.0f;

            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
            // With inJustDecodeBounds set, the first decode fills only outWidth and outHeight and
            // allocates no pixels.
            bmOptions.inJustDecodeBounds = true;
            Bitmap bitmap = BitmapFactory.decodeFile(photoPath, bmOptions);
            int actualHeight = bmOptions.outHeight;
            int actualWidth = bmOptions.outWidth;

            float imgRatio = (float) actualWidth / actualHeight;
            float maxRatio = maxDimension / maxDimension;

            if (actualHeight <= maxDimension && actualWidth <= maxDimension) {
                // already within bounds, keep the original size
            } else if (imgRatio < maxRatio) {
                imgRatio = maxDimension / actualHeight;
                actualHeight = (int) maxDimension;
                actualWidth = (int) (imgRatio * actualWidth);

            } else if (imgRatio > maxRatio) {
                imgRatio = maxDimension / actualWidth;
                actualHeight = (int) (imgRatio * actualHeight);
                actualWidth = (int) maxDimension;

            } else {
                actualHeight = (int) maxDimension;
                actualWidth = (int) maxDimension;

            }

            // For 4000 x 3000 with a 1280 x 960 target, calculateInSampleSize returns 3, so the
            // second decode loads about a third of each side before the exact scaling below.
            bmOptions.inSampleSize = calculateInSampleSize(bmOptions, actualWidth, actualHeight);
            bmOptions.inJustDecodeBounds = false;
            bmOptions.inDither = false;
            bmOptions.inPurgeable = true;
            bmOptions.inInputShareable = true;
            bmOptions.inTempStorage = new byte[16 * 1024];
            try {

                bitmap = BitmapFactory.decodeFile(photoPath, bmOptions);

            } catch (OutOfMemoryError exception) {
                exception.printStackTrace();
            }
            Bitmap scaledBitmap = null;

            try {
                scaledBitmap = Bitmap.createBitmap(actualWidth, actualHeight, Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError exception) {
                exception.printStackTrace();
            }

            // After the second decode outWidth and outHeight hold the sampled size, so these
            // ratios stretch the sampled bitmap onto the target; it is drawn centred and scaled
            // about the centre so it fills the canvas.
            float ratioX = actualWidth / (float) bmOptions.outWidth;
            float ratioY = actualHeight / (float) bmOptions.outHeight;
            float middleX = actualWidth / 2.0f;
            float middleY = actualHeight / 2.0f;

            Matrix scaleMatrix = new Matrix();
            scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);

            Canvas canvas = new Canvas(scaledBitmap);
            canvas.setMatrix(scaleMatrix);
            canvas.drawBitmap(bitmap, middleX - bitmap.getWidth() / 2, middleY - bitmap.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));

            ExifInterface exif;

            try {

                exif = new ExifInterface(photoPath);
                // EXIF orientation values 6, 3 and 8 rotate by 90, 180 and 270 degrees; any other
                // value, including the default 0, leaves an identity matrix and the copy below is
                // unrotated.
                int orientation = exif.getAttributeInt("Orientation", 0);

                Log.d("EXIF", "Exif: " + orientation);

                Matrix matrix = new Matrix();
                if (orientation == 6) {

                    matrix.postRotate(90);
                    Log.d("EXIF", "Exif: " + orientation);
                } else if (orientation == 3) {
                    matrix.postRotate(180);
                    Log.d("EXIF", "Exif: " + orientation);
                } else if (orientation == 8) {
                    matrix.postRotate(270);
                    Log.d("EXIF", "Exif: " + orientation);
                }
                // createBitmap with the matrix returns a rotated copy, so a 90 or 270 degree turn
                // swaps the sides, e.g. 1280 x 960 becomes 960 x 1280.
                scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true); // rotating bitmap
            } catch (IOException e) {
                e.printStackTrace();
            }
            FileOutputStream out = null;
            String filePathName = createOutputPath();

            try {
                out = new FileOutputStream(filePathName);

                // Written at JPEG quality 80; the path is returned even when the file could not be
                // opened.
                scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            return filePathName;
        }

        @Override
        protected String doInBackground(String... params) {
            return resizeInBackground(params);

        }

        @Override
        protected void onPostExecute(String path) {
            // Runs on the main thread, which is why the preview and encodedImage are updated from
            // here.
            displayResult(path);
        }

        protected void displayResult(String path) {
            super.onPostExecute(path);

            Log.d(TAG, "onPostExecute: " + path);

            // The resized file is only an intermediate step: once it is shown and encoded it is
            // deleted, so files don't pile up in EduApp/Images.
            File image = new File(path);

            BitmapFactory.Options bmOptions = new BitmapFactory.Options();

            Bitmap bitmap = BitmapFactory.decodeFile(image.getAbsolutePath(), bmOptions);

            postImageView.setImageBitmap(bitmap);

            encodedImage = encodeBitmap(bitmap);

            if (image.exists())
                image.delete();

        }
    }

    /**
     * Starts from the rounded smaller of the height and width ratios, then raises it until the
     * sampled pixel count is at most twice the requested area. Example: 4000 x 3000 against 1280 x
     * 960 gives round(3.125) = 3 for both; 12,000,000 / 9 = 1,333,333 is under 2,457,600, so 3 is
     * returned. An image already within the request keeps 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {

        int inSampleSize = 1;

        if (options.outHeight > reqHeight || options.outWidth > reqWidth) {
            final int heightRatio = Math.round((float) options.outHeight / (float) reqHeight);
            final int widthRatio = Math.round((float) options.outWidth / (float) reqWidth);
            inSampleSize = Math.min(heightRatio, widthRatio);
        }

        final float totalPixels = options.outWidth * options.outHeight;
        final float totalReqPixelsCap = reqWidth * reqHeight * 2;

        // The pixel count is divided by the square of the sample size because sampling by n
        // shrinks both sides by n.
        while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
            inSampleSize++;
        }

        return inSampleSize;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The permission is read again from the system rather than from grantResults.
        // permissions[0] is the only entry, since only write storage is requested; an empty array
        // from a cancelled request is treated as not granted.
        int grantResult = permissions.length > 0 ? ContextCompat.checkSelfPermission(CreateEduPost.this, permissions[0]) : PackageManager.PERMISSION_DENIED;


        if (grantResult == PackageManager.PERMISSION_GRANTED) {

            // Only request 111 continues into the image source choice; other codes are ignored.
            switch (requestCode) {
                case 111:
                    showImageSourceDialog();
                    break;

                default:
                    break;
            }

        } else {

            // Nothing else happens on denial; tapping the image button again repeats the
            // permission check.
            Log.w(TAG, "onRequestPermissionsResult: storage permission denied by user");
        }
    }

}
