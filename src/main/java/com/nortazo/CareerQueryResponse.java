/*
 * Shows a chat-style list of career comments for one tag and lets the signed-in user post new
 * ones. A tapped comment can open a linked institute, the user's profile, an FAQ category or a
 * test. onCreate binds the views, reads the user's details from the "user" preferences and the
 * intent extras, and then takes one of two paths. Normally it builds the list from the local
 * AppDatabase and then refreshes from the server. When opened with src "gcm" it waits for the
 * server refresh before building the list. The field comments is read by the adapter and the
 * submit handler, and the submit and refresh callbacks replace it with a fresh database query
 * before notifying the adapter. Each request builds its own OkHttpClient and Retrofit service with
 * 300-second timeouts.
 */
package com.nortazo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nortazo.api.ApiService;
import com.nortazo.api.CareerComment;
import com.nortazo.api.CareerInstitute;
import com.nortazo.api.CareerResponse;
import com.nortazo.api.QuestionResponse;
import com.nortazo.api.TestData;
import com.nortazo.api.TestResult;
import com.nortazo.careerflite.R;
import com.nortazo.config.BaseUrl;
import com.nortazo.database.AppDatabase;
import com.nortazo.edudiscussion.CareerExpertProfile;
import com.nortazo.edudiscussion.UniProfileActivity;
import com.nortazo.helper.AppHelper;
import com.nortazo.helper.ContentCache;
import com.nortazo.helper.StringUtils;
import com.nortazo.tab.StartTestActivity;
import com.google.gson.JsonObject;

import okhttp3.OkHttpClient;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class CareerQueryResponse extends Activity {
    private static final String TAG = CareerQueryResponse.class.getSimpleName();
    /**
     * Rows shown by the adapter. It is null until initData, or on the gcm path the refresh
     * callback, loads it from the database, which is why the submit handler checks it for null.
     */
    private List<CareerComment> comments;
    /**
     * Overwritten with the "src" intent extra, so it becomes null when that extra is absent. The
     * value "gcm" selects the server-first path, shows a loading dialog and makes back open
     * CareerQueryInstListActivity.
     */
    private String source = "";
    private RecyclerView recyclerView;
    /**
     * On the gcm path this stays null until the refresh gets a successful response, so posting
     * before then only shows an error toast.
     */
    private CommentAdapter adapter;
    private ImageButton submitButton;
    private TextView centerText;
    private EditText commentInput;
    private ImageButton createPostButton;
    private ImageLoader imageLoader;
    private String userId;
    private String firstName;
    private String lastName;
    private String imagePath;
    private String role;
    /**
     * Set by the submit handler just before submitCareerQuery runs, which sends this text.
     */
    private String commentText;
    private SharedPreferences preferences;
    /**
     * Used both to stamp new comments and to parse stored dates in the adapter, so both sides
     * share the "yyyy-MM-dd HH:mm:ss" pattern.
     */
    private SimpleDateFormat dateFormat;
    /**
     * Comes from the "tag" intent extra. It is the screen title, the filter for every comment
     * query and the tag sent with new comments. initData calls equals on it, so the extra must be
     * present.
     */
    private String tag;
    /**
     * Created only on the gcm path in updateCareerResponse and dismissed in each of its callback
     * branches.
     */
    com.afollestad.materialdialogs.MaterialDialog loadingDialog = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this call has to stay above
        // it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.career_response);
        // The order matters: initData writes into views found by bindViews, and setListeners
        // attaches to the buttons bound there.
        bindViews();
        initData();
        setListeners();
    }

    /* binding layout view */
    private void bindViews() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        // A linear layout manager is needed because later code scrolls through
        // recyclerView.getLayoutManager().scrollToPosition.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        centerText = (TextView) findViewById(R.id.tvCenterText);
        commentInput = (EditText) findViewById(R.id.etAddComment);
        submitButton = (ImageButton) findViewById(R.id.ibCommentSubmit);
        createPostButton = (ImageButton) findViewById(R.id.ibCreatePost);
    }

    /* initialize data members */
    private void initData() {
        // Locale.ENGLISH keeps the formatted and parsed text independent of the device locale.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        // Each key below defaults to "", so a missing profile value gives an empty string rather
        // than null.
        preferences = getSharedPreferences("user", MODE_PRIVATE);
        userId = preferences.getString("user_id", "");
        firstName = preferences.getString("user_first_name", "");
        lastName = preferences.getString("user_last_name", "");
        role = preferences.getString("role", "");
        imagePath = preferences.getString("user_image_path", "");
        imageLoader = ImageLoader.getInstance();
        source = getIntent().getStringExtra("src");
        tag = getIntent().getStringExtra("tag");
        centerText.setText(tag);
        Log.d(TAG, "initData: tag : " + tag + " " + source);
        // Only the "Career Lift" tag shows the create-post button, which opens
        // CareerExpertProfile.
        if (tag.equals("Career Lift")) {
            createPostButton.setVisibility(View.VISIBLE);
            createPostButton.setImageResource(R.drawable.user_image);
        } else {
            createPostButton.setVisibility(View.GONE);
        }
        // On the gcm path no local list is built here. updateCareerResponse creates the adapter
        // once the server answers.
        if (source != null && source.equals("gcm")) {
            updateCareerResponse();
        } else {
            // Each database access is bracketed by openDatabase and closeDatabase, here and in
            // every callback.
            AppDatabase.getInstance().openDatabase();
            comments = AppDatabase.getInstance().getCareerComments(tag);
            AppDatabase.getInstance().closeDatabase();
            adapter = new CommentAdapter();
            // The real adapter is wrapped in an animation adapter. Later changes are signalled by
            // calling notifyDataSetChanged on the inner adapter.
            recyclerView.setItemAnimator(new jp.wasabeef.recyclerview.animators.LandingAnimator());
            recyclerView.setAdapter(new jp.wasabeef.recyclerview.adapters.SlideInLeftAnimationAdapter(adapter));
            // Jumps to the last row of the list.
            recyclerView.getLayoutManager().scrollToPosition(comments.size() - 1);
            // Stored rows are shown first, then the server refresh merges in changes and notifies
            // the same adapter.
            updateCareerResponse();
        }
    }

    /* setting on click listeners */
    private void setListeners() {
        // Both buttons share one listener that dispatches on the view id.
        submitButton.setOnClickListener(clickListener);
        createPostButton.setOnClickListener(clickListener);
    }

    /* click listener  */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.ibCommentSubmit:
                    // Trimming makes whitespace-only input count as empty.
                    commentText = commentInput.getText().toString().trim();
                    if (commentText.isEmpty()) {
                        Toast.makeText(CareerQueryResponse.this, "Please type comment first", Toast.LENGTH_SHORT).show();
                    } else if (comments == null || adapter == null) {
                        Toast.makeText(CareerQueryResponse.this, "Something went wrong, Please try again", Toast.LENGTH_SHORT).show();
                    } else {
                        // The local copy is built from the stored profile. Date and server date
                        // are both "now", so the adapter shows a near-zero relative time. The
                        // comment id stays "" until the server returns one. Type "text" matches no
                        // icon case, so the adapter hides the type icon.
                        CareerComment comment = new CareerComment();
                        comment.setComment(commentText);
                        comment.setFname(firstName);
                        comment.setLname(lastName);
                        comment.setDate(dateFormat.format(new Date()));
                        comment.setServerDate(dateFormat.format(new Date()));
                        comment.setPostUserId(userId);
                        comment.setUserId(userId);
                        comment.setUserImage(imagePath);
                        comment.setCommentId("");
                        comment.setCommentType("text");
                        comment.setCommentKey("");
                        comment.setCeTag(tag);
                        comments.add(comment);
                        // The request goes out after the comment is added to the list, and takes
                        // that entry as the comment its reply belongs to. It reads commentText,
                        // which is already set.
                        submitCareerQuery();
                        adapter.notifyDataSetChanged();
                        recyclerView.getLayoutManager().scrollToPosition(comments.size() - 1);
                        commentInput.setText("");
                        // The keyboard is hidden after the input is cleared and the list scrolled
                        // to the new entry.
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(commentInput.getWindowToken(), 0);
                    }
                    break;
                case R.id.ibCreatePost:
                    // Opened only from the create-post button, which is visible only for the
                    // "Career Lift" tag.
                    Intent intent = new Intent(CareerQueryResponse.this, CareerExpertProfile.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
                    break;
                default:
                    break;
            }
        }
    };

    /* overriding on back button pressed */
    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed: ");
        // When opened with src "gcm", back starts CareerQueryInstListActivity with the same src
        // before this screen finishes.
        if (source != null && source.equals("gcm")) {
            Intent intent = new Intent(CareerQueryResponse.this, CareerQueryInstListActivity.class);
            intent.putExtra("src", source);
            startActivity(intent);
        }
        finish();
        // Called right after finish so the exit uses the back-slide animation.
        overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);
    }

    /* if user submit any career query */
    private void submitCareerQuery() {
        // A new client with 300-second read, write and connect timeouts is built for each submit.
        OkHttpClient httpClient = new OkHttpClient.Builder().readTimeout(300, TimeUnit.SECONDS)
                                  .writeTimeout(300, TimeUnit.SECONDS)
                                  .connectTimeout(300, TimeUnit.SECONDS)
                                  .build();
        ApiService apiService = new Retrofit.Builder()
                .baseUrl(BaseUrl.BASEURL_CAREER_QUERY.getUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient)
                .build()
                .create(ApiService.class);
        Log.d(TAG, "submitCareerQuery: tag : " + tag);
        // The comment added locally by the click handler, taken when the request is sent, so later
        // appends or reloads of the list cannot attach the server id to a different comment.
        final CareerComment comment = comments.get(comments.size() - 1);
        // Sends the user's stored profile fields and role together with the trimmed text and the
        // current tag.
        apiService.addCareerComment(userId, 1030L, firstName, lastName, imagePath, role, commentText, tag)
                .enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        Log.d(TAG, "onResponse: ");
                        // On failure the comment stays only in the in-memory list with an empty
                        // comment id.
                        if (response.isSuccessful()) {
                            Log.d(TAG, "onResponse: success");
                            JsonObject jsonResponse = response.body();
                            // On flag 1 the server's career_comment_id is copied onto the local
                            // comment. The comment is then stored and the list reloaded from the
                            // database. The adapter reads the comments field directly, so
                            // replacing it and notifying shows the reloaded list.
                            if (jsonResponse.get("flag").getAsInt() == 1) {
                                comment.setCommentId(jsonResponse.get("career_comment_id").getAsString());
                                AppDatabase.getInstance().openDatabase();
                                AppDatabase.getInstance().insertCareerComment(comment);
                                comments = AppDatabase.getInstance().getCareerComments(tag);
                                adapter.notifyDataSetChanged();
                                AppDatabase.getInstance().closeDatabase();
                            } else {
                                // Any other flag leaves the comment in memory with an empty id and
                                // not inserted into the database.
                                Log.w(TAG, "onResponse: query is not submitted ");
                            }
                        } else {
                            Log.d(TAG, "onResponse: unsuccessful :" + response.code() + " " + response.message());
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        // Only logs. The local entry stays visible with an empty comment id.
                        Log.w(TAG, "onFailure: submitCareerQuery : "+t.getMessage() );
                        t.printStackTrace();
                    }
                });
    }

    /**
     * {@link RecyclerView.Adapter} implementation
     */
    private class CommentAdapter extends RecyclerView.Adapter {

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Casts and delegates to the typed overload below. Each holder comes from
            // inflateViewHolder, so the cast holds.
            onBindViewHolder((CommentViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // There is only one view type, so viewType is passed through unused.
            return inflateViewHolder(parent, viewType);
        }

        /**
         * Method to inflate the view holder
         */
        public CommentViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.career_query_response_view, parent, false);
            return new CommentViewHolder(view);
        }

        /**
         * position is captured as final because the click listeners below look the comment up by
         * it.
         */
        public void onBindViewHolder(CommentViewHolder holder, final int position) {
            String fName = comments.get(position).getFname();
            String lName = comments.get(position).getLname();
            // The literal string "null" counts as missing. For example, first name "null" and last
            // name "Kumar" display as " Kumar".
            if (fName == null || fName.equals("null")) fName = "";
            if (lName == null || lName.equals("null")) lName = "";
            holder.nameText.setText(fName + " " + lName);
            try {
                // The shown text is the relative span between the comment's date and its server
                // date. If either fails to parse, the raw date string is shown instead.
                Date date1 = dateFormat.parse(comments.get(position).getDate());
                Date date2 = dateFormat.parse(comments.get(position).getServerDate());
                holder.dateText.setText(AppHelper.getRelativeTimeSpan(date1, date2));
            } catch (ParseException e) {
                Log.e(TAG, "Exception in parsing date :" + e.getMessage());
                holder.dateText.setText(comments.get(position).getDate());
                e.printStackTrace();
            }
            // The text is formatted by StringUtils first, then web URLs in it are made clickable.
            holder.contentText.setText(StringUtils.formatText(comments.get(position).getComment(), CareerQueryResponse.this));
            Linkify.addLinks(holder.contentText, Linkify.WEB_URLS);
            // A null or empty image path shows the placeholder. Setting it explicitly also
            // replaces any image left in a reused holder.
            if (comments.get(position).getUserImage() != null && !comments.get(position).getUserImage().isEmpty()){
                imageLoader.displayImage(comments.get(position).getUserImage(), holder.avatarImage);
            }else{
                holder.avatarImage.setImageResource(R.drawable.user);
            }
            // Visibility is reset on every bind because reused holders may have had the icon
            // hidden.
            holder.typeIcon.setVisibility(View.VISIBLE);
            // getCommentType is called without a null check, so every comment needs a type. "text"
            // and any other value fall to the else branch and hide the icon.
            if (comments.get(position).getCommentType().equals("inst")) {
                holder.typeIcon.setBackgroundResource(R.drawable.ic_inst);
            } else if (comments.get(position).getCommentType().equals("profile")) {
                holder.typeIcon.setBackgroundResource(R.drawable.ic_profile);
            } else if (comments.get(position).getCommentType().equals("faq")) {
                holder.typeIcon.setBackgroundResource(R.drawable.ic_faq);
            } else if (comments.get(position).getCommentType().equals("test")) {
                holder.typeIcon.setBackgroundResource(R.drawable.ic_test);
            } else {
                holder.typeIcon.setVisibility(View.GONE);
            }
            // The card's action depends on the comment type. The checks are separate ifs, but the
            // types are distinct strings, so at most one matches.
            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // For institutes, the comment key is passed as inst_id.
                    if (comments.get(position).getCommentType().equals("inst")) {   // career institutes
                        Intent intent = new Intent(CareerQueryResponse.this, UniProfileActivity.class);
                        intent.putExtra("inst_id", comments.get(position).getCommentKey());
                        intent.putExtra("src", "CareerQueryResponse");
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
                    }
                    if (comments.get(position).getCommentType().equals("profile")) {   // profile
                        // A profile comment opens the profile editor without any key from the
                        // comment.
                        Intent intent = new Intent(CareerQueryResponse.this, ViewNEditProfile.class);
                        intent.putExtra("activity", "CareerQueryResponse");
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
                    }
                    if (comments.get(position).getCommentType().equals("faq")) {   // faq
                        Intent intent = new Intent(CareerQueryResponse.this, FaqListActivity.class);
                        intent.putExtra("activity", "CareerQueryResponse");
                        // For FAQs, the comment key is passed as the category.
                        intent.putExtra("category", comments.get(position).getCommentKey());
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
                    }
                    if (comments.get(position).getCommentType().equals("test")) {   // test
                        // For tests, the comment key is looked up as a test hash in the local
                        // database, only when a network is available. isAttempted 0 fetches
                        // questions, 1 fetches the result, and any other value or a missing test
                        // shows a toast.
                        if (AppHelper.isNetworkAvailable(CareerQueryResponse.this)) {
                            AppDatabase.getInstance().openDatabase();
                            TestData test = AppDatabase.getInstance().getTestByHash(comments.get(position).getCommentKey());
                            AppDatabase.getInstance().closeDatabase();
                            if (test != null) {
                                Log.d(TAG, "onClick: test status : " + test.getIsAttempted());
                                if (test.getIsAttempted() == 0) {
                                    getTestQuestions(test.getTestHash(), test.getTestName());
                                } else if (test.getIsAttempted() == 1) {
                                    getResult(test);
                                } else {
                                    Toast.makeText(CareerQueryResponse.this, "This test is not available.", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(CareerQueryResponse.this, "This test is not available.", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            AppHelper.showAlertDialog(CareerQueryResponse.this, "Network", "No Network Connection", false);
                        }
                    }
                }
            });
            // Tapping the avatar opens the profile of the comment's userId.
            holder.avatarImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(CareerQueryResponse.this, UserProfile.class);
                    Log.d(TAG, "user Id:" + comments.get(position).getUserId());
                    intent.putExtra("user_id", comments.get(position).getUserId());
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
                }
            });
        }


        @Override
        public int getItemCount() {
            // Reads the shared field, so the count follows any reassignment made by the callbacks.
            return comments.size();
        }

        /**
         * Holds the row views of one comment item, found once when the holder is created.
         */
        protected class CommentViewHolder extends RecyclerView.ViewHolder {
            TextView nameText;
            TextView contentText;
            TextView dateText;
            ImageView avatarImage;
            ImageView typeIcon;
            CardView cardView;

            public CommentViewHolder(View view) {
                super(view);
                nameText = (TextView) view.findViewById(R.id.tvCommentUserName);
                contentText = (TextView) view.findViewById(R.id.tvComment);
                dateText = (TextView) view.findViewById(R.id.tvCommentDate);
                avatarImage = (ImageView) view.findViewById(R.id.ivUserImage);
                typeIcon = (ImageView) view.findViewById(R.id.ivCommentType);
                cardView = (CardView) view.findViewById(R.id.cv);
            }
        }
    }

    /* calling api here */
    private void updateCareerResponse() {
        Log.d(TAG, "updateCareerResponse: ");
        // The dialog is shown only on the gcm path, where nothing is on screen until this request
        // completes.
        if (source != null && source.equals("gcm")) {
            loadingDialog = new com.afollestad.materialdialogs.MaterialDialog.Builder(this).title(R.string.loading).content(R.string.please_wait).progress(true, 0).show();
        }
        OkHttpClient httpClient = new OkHttpClient.Builder().readTimeout(300, TimeUnit.SECONDS)
                                  .writeTimeout(300, TimeUnit.SECONDS)
                                  .connectTimeout(300, TimeUnit.SECONDS)
                                  .build();
        ApiService apiService = new Retrofit.Builder()
                .baseUrl(BaseUrl.BASEURL_CAREER_QUERY.getUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient)
                .build()
                .create(ApiService.class);
        // The last stored comment id is read locally and sent with the list request.
        AppDatabase.getInstance().openDatabase();
        long lastCommentId = AppDatabase.getInstance().getLastCommentId();
        AppDatabase.getInstance().closeDatabase();
        // userId and the tag filter are not both sent. All comments come back and are filtered by
        // tag only when reloaded from the database.
        apiService.listCareerComments(userId, 1030L, 0, lastCommentId).enqueue(new Callback<CareerResponse>() {
            @Override
            public void onResponse(Call<CareerResponse> call, Response<CareerResponse> response) {
                Log.d(TAG, "onResponse: ");
                if (response.isSuccessful()) {
                    Log.d(TAG, "onResponse: success");
                    CareerResponse responseBody = response.body();
                    // Comments with delete status 1 are removed. Every other comment is deleted by
                    // id and then inserted, so a row already stored is replaced rather than
                    // duplicated. For example, comment 42 returned with status 0 replaces the
                    // earlier row 42.
                    if (responseBody.getComments().size() > 0) {
                        AppDatabase.getInstance().openDatabase();
                        for (CareerComment comment : responseBody.getComments()) {
                            if (comment.getDeleteStatus() == 1) {
                                AppDatabase.getInstance().deleteCareerCommentsByCommentId(comment.getCommentId());
                                continue;
                            }
                            AppDatabase.getInstance().deleteCareerCommentsByCommentId(comment.getCommentId());
                            AppDatabase.getInstance().insertCareerComment(comment);
                        }
                        // Stored institutes are replaced as a whole only when the response has
                        // some. An empty list keeps the old ones, and this step runs only when
                        // comments came back.
                        if (responseBody.getInstitutes().size() > 0) {
                            AppDatabase.getInstance().deleteAllCareerInstitutes();
                            for (CareerInstitute institute : responseBody.getInstitutes()) {
                                AppDatabase.getInstance().insertCareerInstitute(institute);
                            }
                        } else {
                            Log.d(TAG, "onResponse: No career institutes available");
                        }
                        Log.d(TAG, "onResponse: tag : " + tag);
                        // The reload keeps only rows for the current tag, so comments for other
                        // tags are stored but not shown.
                        comments = AppDatabase.getInstance().getCareerComments(tag);
                        AppDatabase.getInstance().closeDatabase();
                        // On the gcm path this is where the adapter is first created. Otherwise
                        // the adapter built in initData is notified.
                        if (source != null && source.equals("gcm")) {
                            adapter = new CommentAdapter();
                            recyclerView.setItemAnimator(new jp.wasabeef.recyclerview.animators.LandingAnimator());
                            recyclerView.setAdapter(new jp.wasabeef.recyclerview.adapters.SlideInLeftAnimationAdapter(adapter));
                            recyclerView.getLayoutManager().scrollToPosition(comments.size() - 1);
                        } else
                            adapter.notifyDataSetChanged();
                    } else {
                        Log.d(TAG, "onResponse: No comment found");
                        // With no new comments, the gcm path still has to build the list from
                        // stored rows. The normal path is already showing them.
                        if (source != null && source.equals("gcm")) {
                            AppDatabase.getInstance().openDatabase();
                            comments = AppDatabase.getInstance().getCareerComments(tag);
                            AppDatabase.getInstance().closeDatabase();
                            adapter = new CommentAdapter();
                            recyclerView.setItemAnimator(new jp.wasabeef.recyclerview.animators.LandingAnimator());
                            recyclerView.setAdapter(new jp.wasabeef.recyclerview.adapters.SlideInLeftAnimationAdapter(adapter));
                            recyclerView.getLayoutManager().scrollToPosition(comments.size() - 1);
                        }
                    }
                    // The dialog is dismissed after either success branch.
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                } else {
                    Log.d(TAG, "onResponse: unsuccessful " + response.code() + " " + response.message());
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    // Errors show a toast only on the gcm path. The normal path keeps showing the
                    // stored list.
                    if (source != null && source.equals("gcm")) {
                        Toast.makeText(CareerQueryResponse.this, "Something went wrong, Please try again", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<CareerResponse> call, Throwable t) {
                Log.e(TAG, "onFailure:  updateCareerResponse :  " + t.getMessage());
                t.printStackTrace();
                // Closes the loading dialog on failure. Only gcm callers also get the error toast.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                if (source != null && source.equals("gcm")) {
                    Toast.makeText(CareerQueryResponse.this, "Something went wrong, Please try again", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    /* get test questions */


    private void getTestQuestions(String testHash, final String testName) {
        Log.d(TAG, "getTestQuestions: ");
        // The stored user_id is sent as the user hash.
        SharedPreferences preferences = getSharedPreferences("user", MODE_PRIVATE);
        String userHash = preferences.getString("user_id", "");
        // This dialog is dismissed at the end of onResponse, even after a caught exception, and in
        // onFailure.
        com.afollestad.materialdialogs.MaterialDialog pDialog = new com.afollestad.materialdialogs.MaterialDialog.Builder(this)
                .title("Loading Test")
                .content(R.string.please_wait)
                .progress(true, 0)
                .show();
        ArrayList questions = new ArrayList<>();
        OkHttpClient httpClient = new OkHttpClient.Builder().readTimeout(300, TimeUnit.SECONDS)
                                  .writeTimeout(300, TimeUnit.SECONDS)
                                  .connectTimeout(300, TimeUnit.SECONDS)
                                  .build();
        // Test requests use BASEURL, not the career-query base URL used by the comment calls.
        ApiService apiService = new Retrofit.Builder()
                .baseUrl(BaseUrl.BASEURL.getUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient)
                .build()
                .create(ApiService.class);
        Log.d(TAG, "getTestQuestions: " + userHash + "  " + testHash);
        apiService.getOtsTestQuestions(userHash, testHash, "")
                .enqueue(new Callback<QuestionResponse>() {
                    @Override
                    public void onResponse(Call<QuestionResponse> call, Response<QuestionResponse> response) {
                        Log.d(TAG, "onResponse: ");
                        if (response.isSuccessful()) {
                            Log.d(TAG, "onResponse: success");
                            try {
                                // On flag "1" the questions go into ContentCache's primary list,
                                // which StartTestActivity is given through the count extra. An
                                // empty list shows a toast instead of starting the test.
                                if (response.body().getFlag().equals("1")) {
                                    ContentCache.clearPrimaryList();
                                    ContentCache.setPrimaryList(response.body().getQuestions());
                                    if (ContentCache.getPrimaryList().size() == 0) {
                                        Toast.makeText(CareerQueryResponse.this, "Sorry No Questions are Available for this Test", Toast.LENGTH_SHORT).show();
                                    } else {
                                        Intent intent = new Intent(CareerQueryResponse.this, StartTestActivity.class);
                                        intent.putExtra("test_id", testHash);
                                        intent.putExtra("question", "" + ContentCache.getPrimaryList().size());
                                        // The time extra is a fixed "20" rather than a value from
                                        // the test.
                                        intent.putExtra("time", "20");
                                        intent.putExtra("test_name", testName);
                                        intent.putExtra("type", "");
                                        intent.putExtra("subcategory", "");
                                        intent.putExtra("exam_id", "");
                                        intent.putExtra("activity", "CareerQueryResponse");
                                        intent.putExtra("src", "CareerQueryResponse");
                                        startActivity(intent);
                                        overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
                                    }
                                } else if (response.body().getFlag().equals("already attempt")) {
                                    Toast.makeText(CareerQueryResponse.this, "already take this test", Toast.LENGTH_SHORT).show();
                                } else if (response.body().getFlag().equals("0")) {
                                    ContentCache.clearPrimaryList();
                                    Toast.makeText(CareerQueryResponse.this, "Sorry No Questions are Available for this Test", Toast.LENGTH_SHORT).show();
                                }

                            } catch (Exception e) {
                                // Exceptions from reading the body, such as a missing flag, are
                                // logged, and the dialog is still dismissed below.
                                Log.e(TAG, "Exception " + e.getMessage());
                                e.printStackTrace();
                            }
                        } else {
                            Log.w(TAG, "onResponse: unsuccessful  " + response.code() + "  " + response.message());
                            Toast.makeText(CareerQueryResponse.this, "Something went wrong, Please try again", Toast.LENGTH_SHORT).show();
                        }
                        if (pDialog != null && pDialog.isShowing()) {
                            pDialog.dismiss();
                        }
                    }

                    @Override
                    public void onFailure(Call<QuestionResponse> call, Throwable t) {
                        Log.e(TAG, "onFailure: " + t.getMessage());
                        t.printStackTrace();
                        if (pDialog != null && pDialog.isShowing()) {
                            pDialog.dismiss();
                        }
                        Toast.makeText(CareerQueryResponse.this, "Something went wrong, Please try again", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /* getting result */

    private void getResult(final TestData test) {
        Log.d(TAG, "getResult: ");
        // This dialog is dismissed in both response branches and in onFailure.
        com.afollestad.materialdialogs.MaterialDialog pDialog = new com.afollestad.materialdialogs.MaterialDialog.Builder(this)
                .title("Loading Result")
                .content(R.string.please_wait)
                .progress(true, 0)
                .show();
        OkHttpClient httpClient = new OkHttpClient.Builder().readTimeout(300, TimeUnit.SECONDS)
                                  .writeTimeout(300, TimeUnit.SECONDS)
                                  .connectTimeout(300, TimeUnit.SECONDS)
                                  .build();
        ApiService apiService = new Retrofit.Builder()
                .baseUrl(BaseUrl.BASEURL.getUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient)
                .build()
                .create(ApiService.class);
        // The total question count sent comes from the stored TestData, not from the server.
        apiService.fetchOtsResult(userId, test.getTestHash(), test.getTotalQues(), "")
                .enqueue(new Callback<TestResult>() {
                    @Override
                    public void onResponse(Call<TestResult> call, Response<TestResult> response) {
                        Log.d(TAG, "onResponse: ");
                        if (response.isSuccessful()) {
                            TestResult responseBody = response.body();
                            Log.d(TAG, "onResponse: Result  : " + responseBody.toString());
                            if (responseBody.getFlag().equals("1")) {
                                // On flag "1" the result questions go into ContentCache's
                                // secondary list. Test totals come from the stored TestData, while
                                // the correct, wrong and earned values come from the response.
                                ContentCache.setSecondaryList(responseBody.getQuestions());
                                Intent intent = new Intent(CareerQueryResponse.this, ExpandableListResult.class);
                                intent.putExtra("test_id", test.getTestHash());
                                intent.putExtra("tot_ques", test.getTotalQues());
                                intent.putExtra("tot_time", test.getTotalTime());
                                intent.putExtra("activity", "CareerQueryResponse");
                                intent.putExtra("src", "CareerQueryResponse");
                                intent.putExtra("tot_correct", responseBody.getTotalCorrect());
                                intent.putExtra("tot_wrong", responseBody.getTotalIncorrect());
                                intent.putExtra("earn_amount", responseBody.getEarnAmount());
                                startActivity(intent);
                            } else {
                                Toast.makeText(CareerQueryResponse.this, "Error In getting Result", Toast.LENGTH_SHORT).show();
                            }
                            // Dismissed here after either flag outcome.
                            if (pDialog != null && pDialog.isShowing()) {
                                pDialog.dismiss();
                            }
                        } else {
                            Log.w(TAG, "onResponse: getResult failed : " + response.code() + " " + response.message());
                            Toast.makeText(CareerQueryResponse.this, "Something went wrong, Please try again", Toast.LENGTH_SHORT).show();
                            if (pDialog != null && pDialog.isShowing()) {
                                pDialog.dismiss();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<TestResult> call, Throwable t) {
                        Log.e(TAG, "onFailure: getResult : " + t.getMessage());
                        t.printStackTrace();
                        // A network failure shows the error toast and closes the dialog without
                        // opening the result screen.
                        Toast.makeText(CareerQueryResponse.this, "Something went wrong, Please try again", Toast.LENGTH_SHORT).show();
                        if (pDialog != null && pDialog.isShowing()) {
                            pDialog.dismiss();
                        }
                    }
                });
    }
}
