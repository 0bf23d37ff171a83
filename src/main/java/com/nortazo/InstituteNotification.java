/*
 * Shows one institute's notification posts in a card list, and lets admin users delete posts or
 * start writing a new one. onCreate finds the views, then starts one Retrofit request whose
 * callback fills the shared posts list and attaches a PostAdapter that reads that same list. The
 * isAdmin flag is read from the "user" preferences just before the request, and later each view
 * holder reads it as it is built. Holders only exist after the response arrives, so they always
 * see the flag already set. Deleting a post sends a background request through deletePost and
 * removes the post from the list at once.
 */
package com.nortazo;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nortazo.api.ApiService;
import com.nortazo.api.FlagResponse;
import com.nortazo.api.Post;
import com.nortazo.config.BaseUrl;
import com.nortazo.careerflite.R;
import com.nortazo.edudiscussion.CreateAppPost;
import com.nortazo.edudiscussion.FullScreenImage;
import com.nortazo.helper.AppHelper;
import com.nortazo.helper.StringUtils;

import okhttp3.OkHttpClient;

import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class InstituteNotification extends AppCompatActivity {

    private static final String TAG = InstituteNotification.class.getSimpleName();

    private RecyclerView recyclerView;
    private PostAdapter adapter;
    /**
     * Filled from the response body in loadNotifications. PostAdapter reads it on every bind and
     * count, and deletes remove from it, so it must be non-null before the adapter is attached.
     */
    private List<Post> posts;
    private ImageLoader imageLoader;
    /**
     * Used only for the large post images; profile pictures load with the loader's default
     * options.
     */
    private DisplayImageOptions imageOptions;
    private FloatingActionButton addButton;
    /**
     * Stays null until loadNotifications reads it. It sets the add button's visibility here and
     * the delete button and footer in every PostViewHolder.
     */
    Boolean isAdmin;
    private TextView noRecordText;

    /**
     * initView has to run before initData, because loadNotifications sets addButton's visibility.
     * The request is asynchronous, so the click listener is in place before any result comes back.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_institute_notification);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        initView();
        initData();

        addButton.setOnClickListener(onClickListener);

    }

    @Override
    public void onBackPressed() {
        // Opened from a push there is no home screen below this one, so it is started here.
        if ("gcm".equals(getIntent().getStringExtra("src"))) {
            // Position 0 is passed to the home activity being started under this screen.
            Intent intent = new Intent(this, LeftAndRightActivity.class);
            intent.putExtra("position", 0);
            startActivity(intent);
        }
        finish();
        overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);
    }

    private void initView() {
        Log.d(TAG, "initView: ");
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        noRecordText = findViewById(R.id.norecord);
        addButton = findViewById(R.id.fab);
    }

    private void initData() {
        Log.d(TAG, "initData:  ");
        imageLoader = ImageLoader.getInstance();
        // Caches post images in memory and on disk and scales them exactly. RGB_565 uses 2 bytes
        // per pixel instead of 4 for ARGB_8888. Placeholders show while loading and for a missing
        // or failed image, with a 300 ms fade-in.
        imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).considerExifParams(true).imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisk(true)
                .showImageOnLoading(R.drawable.loading_image1).showImageForEmptyUri(R.drawable.ic_empty).showImageOnFail(R.drawable.ic_empty).displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(300)).build();

        // With no network no request is made. The list stays empty, isAdmin stays null and the add
        // button keeps the visibility set in the layout.
        if (AppHelper.isNetworkAvailable(InstituteNotification.this)) {
            loadNotifications();
        } else {
            AppHelper.showAlertDialog(this, "Network", "No Network Connection", false);
        }
    }

    private void loadNotifications() {
        Log.d(TAG, "loadInstNotification: ");
        // Mode 0 is MODE_PRIVATE. A missing user id is sent to the server as an empty string.
        SharedPreferences pref = getSharedPreferences("user", 0);
        final String userId = pref.getString("user_id", "");
        isAdmin = pref.getBoolean("is_admin", false);
        Log.d(TAG, "loadInstNotification:  is Admin value" + isAdmin);
        if (isAdmin) {
            addButton.setVisibility(View.VISIBLE);
        } else {
            addButton.setVisibility(View.GONE);
        }
        // An indeterminate spinner shown for the whole request. Every callback path dismisses it.
        final MaterialDialog progressDialog = new MaterialDialog.Builder(InstituteNotification.this)
                .title("Loading Notification")
                .content("Please wait...")
                .progress(true, 0)
                .show();

        // A new client is built for each load, with five-minute read, write and connect timeouts.
        OkHttpClient client = new OkHttpClient.Builder().readTimeout(5, TimeUnit.MINUTES).writeTimeout(5, TimeUnit.MINUTES).connectTimeout(5, TimeUnit.MINUTES).build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BaseUrl.BASEURL_EDU_DISCUSSION.getUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build();

        ApiService service = retrofit.create(ApiService.class);

        Log.d(TAG, "loadInstNotification:  All Data Pass to the services is :" + "1030" + "  " + userId);
        // The id 1030 and the post type "notification" are fixed here; only the user id comes from
        // preferences.
        Call<List<Post>> responseCall = service.getInstPosts(1030L, userId, "notification");
        responseCall.enqueue(new Callback<List<Post>>() {
            @Override
            public void onResponse(Call<List<Post>> call, Response<List<Post>> response) {
                Log.d(TAG, "onResponse:  ");
                if (response.isSuccessful()) {
                    posts = response.body();

                    Log.d(TAG, "onResponse:  All Json Data :" + response.body());
                    // The adapter is only created for a non-null, non-empty list, so getItemCount
                    // never sees a null list. Otherwise the "no record" text takes the recycler
                    // view's place.
                    if (posts != null && posts.size() > 0) {
                        adapter = new PostAdapter();
                        recyclerView.setItemAnimator(new jp.wasabeef.recyclerview.animators.FadeInAnimator());
                        // Wraps the adapter in an adapter from the same library as the item
                        // animator. PostAdapter is kept in the field so the list it reads, posts,
                        // stays the list that deletes change.
                        recyclerView.setAdapter(new jp.wasabeef.recyclerview.adapters.SlideInLeftAnimationAdapter(adapter));
                    } else {
                        noRecordText.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    }
                } else {
                    Log.w(TAG, "onResponse: unsuccessful response : " + response.code() + "  " + response.message());
                    // The isShowing check turns the dismiss after this branch into a no-op on this
                    // path.
                    if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
                    Toast.makeText(InstituteNotification.this, R.string.error_msg, Toast.LENGTH_SHORT).show();
                }
                if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();

            }

            @Override
            public void onFailure(Call<List<Post>> call, Throwable t) {
                // Called for network errors and for bodies that cannot be parsed. The spinner is
                // closed and a generic error toast is shown.
                Log.e(TAG, "onFailure: " + t.getMessage());
                t.printStackTrace();
                if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
                Toast.makeText(InstituteNotification.this, R.string.error_msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Inner class, so it reads the activity's posts, imageLoader, imageOptions and isAdmin
     * directly.
     */
    private class PostAdapter extends RecyclerView.Adapter<PostAdapter.PostViewHolder> {

        @Override
        public PostViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_edu_post_list, parent, false);
            return new PostViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final PostViewHolder holder, int position) {


            // Captured as final so the click listeners below act on this row's post even after the
            // holder is rebound.
            final Post post = posts.get(position);
            String fname = post.getFirstName();
            String lname = post.getLastName();
            String orgName = post.getUserOrgName();
            String cityName = post.getCityName();
            String title = post.getPostTitle();
            String designation;

            if (post.getJobTitle() != null && !post.getJobTitle().isEmpty()) {
                designation = post.getJobTitle();
            } else designation = "";


            // The server may send the literal text "null"; it is treated the same as a missing
            // value.
            if (fname == null || fname.equals("null")) {
                fname = "";
            }

            if (lname == null || lname.equals("null")) {
                lname = "";
            }

            if (orgName == null || orgName.equals("null")) {
                orgName = "";
            }

            if (designation == null || designation.equals("null") || designation.length() <= 0) {
                designation = "";
            }

            // Detail line reads "designation, organisation, city", leaving out empty parts
            if (orgName == null || orgName.equals("null") || orgName.isEmpty()) {
                // Example: designation "Lecturer", organisation empty and city "Delhi" give
                // orgName "Lecturer", then the detail line "Lecturer, Delhi". With an organisation
                // "Science College" as well, the line reads "Lecturer, Science College, Delhi".
                orgName = designation;
            } else {
                if (!designation.isEmpty()) {
                    orgName = designation + ", " + orgName;
                }
            }

            // With no city the detail line is just orgName, which may itself be empty.
            if (cityName == null || cityName.equals("null") || cityName.length() <= 0) {
                cityName = orgName;
            } else {
                if (!orgName.isEmpty()) {
                    cityName = orgName + ", " + cityName;
                }
            }

            // Only visibility depends on the title; its text is still set below.
            if (title == null || title.isEmpty() || title.equals("null")) {
                holder.postTitle.setVisibility(View.GONE);
            } else {
                holder.postTitle.setVisibility(View.VISIBLE);
            }

            // When both names are empty this shows a single space.
            holder.userName.setText(fname + " " + lname);
            holder.date.setText(AppHelper.formatDate(posts.get(position).getPostDate(), "post"));
            holder.postTitle.setText(StringUtils.formatString(title, InstituteNotification.this));
            holder.postDesc.setText(StringUtils.formatString(posts.get(position).getPostDescription(), InstituteNotification.this));
            holder.detail.setText(cityName);

            // When there is no picture the default user drawable is set explicitly. A recycled
            // holder would otherwise keep the previous row's picture.
            if (post.getUserImage() != null && !post.getUserImage().isEmpty() && !post.getUserImage().equalsIgnoreCase("null")) {
                imageLoader.displayImage(posts.get(position).getUserImage(), holder.profileImage);
            } else {
                holder.profileImage.setImageResource(R.drawable.user);
            }

            Log.d(TAG, posts.get(position).getPostImage() + "");

            // The image area is hidden when the post has no image, so a hidden area cannot receive
            // the tap below.
            if (post.getPostImage() == null || post.getPostImage().equalsIgnoreCase("") || post.getPostImage().equalsIgnoreCase("null")) {
                holder.mainItem.setVisibility(View.GONE);
            } else {
                holder.mainItem.setVisibility(View.VISIBLE);

                if (!posts.get(position).getPostImage().isEmpty())
                    imageLoader.displayImage((posts.get(position).getPostImage()), holder.itemImage, imageOptions);
            }

            // Opens the post image full screen, passing its address as the "img" extra.
            holder.mainItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(InstituteNotification.this, FullScreenImage.class);
                    intent.putExtra("img", post.getPostImage());
                    startActivity(intent);
                }
            });

            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    showDeleteDialog("Are you sure, you want to delete?", post);
                }
            });
        }

        @Override
        public int getItemCount() {
            // Reads the shared list, so removals in showDeleteDialog change the count straight
            // away.
            return posts.size();
        }

        /**
         * Builds a custom dialog from the exit_xml layout. It cannot be closed by tapping outside;
         * only the two buttons close it.
         */
        private void showDeleteDialog(String message, final Post post) {
            Log.d(TAG, "showCancelDialog");
            final Dialog dialog = new Dialog(InstituteNotification.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setContentView(R.layout.exit_xml);
            Button btnCancel = (Button) dialog.findViewById(R.id.btnexitcancel);
            Button btnOk = (Button) dialog.findViewById(R.id.btnexitDone);
            TextView txt_message = (TextView) dialog.findViewById(R.id.txtexit);
            TextView txt_title_dialog = (TextView) dialog.findViewById(R.id.tvExitTitle);
            txt_message.setText(message);
            txt_title_dialog.setText("Career Flite");

            btnCancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    dialog.dismiss();
                }
            });

            btnOk.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    // The server delete is only started here. The row is removed locally without
                    // waiting for its result, and the application context lets the later toast be
                    // shown after this screen closes.
                    deletePost(post.getPostId(),getApplicationContext());
                    // remove(Object) drops the first element equal to this post.
                    posts.remove(post);
                    // Redraws every row rather than animating a single removal.
                    notifyDataSetChanged();
                    dialog.dismiss();
                }
            });

            dialog.show();
        }

        /**
         * Looks up each row's views once. It hides like, comment, count and hashtag views and lets
         * the description show in full with no line limit or ellipsis.
         */
        class PostViewHolder extends RecyclerView.ViewHolder {

            CardView cardView;
            ImageView profileImage;
            TextView userName;
            TextView detail;
            TextView date;
            TextView hashTag;
            TextView postUrl;
            TextView postTitle;
            TextView postDesc;
            ImageView itemImage;
            ImageView playIcon;
            LinearLayout footer;
            LinearLayout likeLayout;
            LinearLayout commentLayout;
            TextView countText;
            RelativeLayout mainItem;
            Button deleteButton;

            public PostViewHolder(View itemView) {
                super(itemView);
                cardView = itemView.findViewById(R.id.cv);
                profileImage = itemView.findViewById(R.id.imgProfile);
                userName = itemView.findViewById(R.id.txtUserName);
                detail = itemView.findViewById(R.id.txtDetail);
                date = itemView.findViewById(R.id.txtDate);
                hashTag = itemView.findViewById(R.id.tvHashTag);
                postUrl = itemView.findViewById(R.id.txtPostUrl);
                postTitle = itemView.findViewById(R.id.txtPostTitle);
                postDesc = itemView.findViewById(R.id.txtPostDesc);
                itemImage = itemView.findViewById(R.id.imgItem);
                playIcon = itemView.findViewById(R.id.imgPlay);
                mainItem = itemView.findViewById(R.id.rlMainItem);
                deleteButton = itemView.findViewById(R.id.btnDelete);
                footer = itemView.findViewById(R.id.llPostFooter);
                likeLayout = itemView.findViewById(R.id.llLike);
                commentLayout = itemView.findViewById(R.id.llComment);
                countText = itemView.findViewById(R.id.txtCount);

                likeLayout.setVisibility(View.GONE);
                commentLayout.setVisibility(View.GONE);
                countText.setVisibility(View.GONE);
                hashTag.setVisibility(View.GONE);
                postDesc.setEllipsize(null);
                postDesc.setMaxLines(Integer.MAX_VALUE);
                // Read when the holder is built. Holders created before a change to isAdmin would
                // keep the old visibility, but the flag is only set before the adapter exists.
                if (isAdmin){
                    deleteButton.setVisibility(View.VISIBLE);
                }else {
                    deleteButton.setVisibility(View.GONE);
                    footer.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Static, so it uses only the given context and no activity fields. It builds its own client
     * with 300-second timeouts, reads the user id from the "user" preferences and sends the post
     * id as a string.
     */
    private static void deletePost(final int postId, final Context context) {
        Log.d(TAG, "deletePost");
        OkHttpClient client = new OkHttpClient.Builder()
                .readTimeout(300, TimeUnit.SECONDS).connectTimeout(300, TimeUnit.SECONDS).writeTimeout(300, TimeUnit.SECONDS).build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BaseUrl.BASEURL_EDU_DISCUSSION.getUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build();

        ApiService apiService = retrofit.create(ApiService.class);

        SharedPreferences pref = context.getSharedPreferences("user",0);
        String userId = pref.getString("user_id","");
        Log.d(TAG, "deletePost: " + userId + " " + postId);
        Call<FlagResponse> response = apiService.deleteEduPost(userId, String.valueOf(postId));
        response.enqueue(new Callback<FlagResponse>() {
            @Override
            public void onResponse(Call<FlagResponse> call, Response<FlagResponse> response) {
                Log.d(TAG, "onResponse: ");
                if (response.isSuccessful()) {
                    Log.d(TAG, "onResponse: successful");
                    // A flag of 1 means the server confirmed the delete. Any other value is only
                    // logged, and the row that was already removed from the list stays removed.
                    if (response.body().getFlag() == 1) {
                        Toast.makeText(context, "This post has been deleted", Toast.LENGTH_SHORT).show();
                    } else {
                        Log.w(TAG, "onResponse: Something went wrong : ");
                    }
                } else {
                    Log.d(TAG, "onResponse: unsuccessful " + response.code() + " " + response.message());
                }
            }

            @Override
            public void onFailure(Call<FlagResponse> call, Throwable t) {
                // Failures are only logged; the user sees no message and the list is not restored.
                Log.w(TAG, "onFailure: " + t.getMessage());
            }
        });
    }

    /**
     * Set as a field initialiser, so it exists before onCreate attaches it. Only the add button's
     * id is handled.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.fab:
                    Intent i = new Intent(InstituteNotification.this, CreateAppPost.class);
                    // Tells the post editor to create a notification and which screen opened it.
                    i.putExtra("post_type", "notification");
                    i.putExtra("src", "InstituteNotification");
                    startActivity(i);
                    overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
                    break;

                default:
                    break;

            }
        }
    };
}
