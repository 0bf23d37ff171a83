/*
 * Shows an institute's about text, contact details and gallery posts, fetched by two separate
 * Retrofit calls that initData starts together. Each call fills its own RecyclerView when its
 * response arrives. The user id and admin flag come from the "user" preferences and go into the
 * requests and the gallery adapter. The details call also writes the institute email and contact
 * number back into those preferences. Without a network no call is made and only an alert appears.
 */
package com.nortazo;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.nortazo.api.ApiService;
import com.nortazo.api.Post;
import com.nortazo.careerflite.R;
import com.nortazo.config.BaseUrl;
import com.nortazo.edudiscussion.CreateAppPost;
import com.nortazo.feed.AboutUsAdapter;
import com.nortazo.feed.EducationPostAdapter;
import com.nortazo.helper.AppHelper;

import okhttp3.OkHttpClient;

import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Institute "About us" screen: the about text and contact details from get_inst_details_v1, then
 * the institute's gallery posts. Admins get an add button that opens CreateAppPost for a gallery
 * post. Opened from a push ("src" is "gcm"), going back opens the home screen.
 */
public class InstituteProfileActivity extends AppCompatActivity {

    private static final String TAG = InstituteProfileActivity.class.getSimpleName();

    private RecyclerView aboutRecyclerView;
    private RecyclerView galleryRecyclerView;
    private TextView noRecordText;
    private FloatingActionButton addButton;
    /**
     * Holds the last gallery list. It is null until a successful response, and that response may
     * itself be null.
     */
    private List<Post> posts;
    /**
     * Only the value "gcm" changes behaviour, in onBackPressed.
     */
    private String source;
    private String userId;
    /**
     * Read once in initData and handed to the gallery adapter. It stays null if initData has not
     * run.
     */
    Boolean isAdmin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_institute_profile);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // "src" is absent when the home logo opens this screen.
        source = getIntent().getStringExtra("src");

        // Must come before initData, which sets the add button's visibility and starts callbacks
        // that write into these views.
        initView();
        initData();

        // The button is gone for non-admins, so in practice only admins reach this listener.
        addButton.setOnClickListener(onClickListener);
    }

    @Override
    public void onBackPressed() {
        // Opened from a push there is no home screen below this one, so it is started here.
        if ("gcm".equals(source)) {
            Intent intent = new Intent(this, LeftAndRightActivity.class);
            intent.putExtra("position", 0);
            startActivity(intent);
        }
        // Runs in both cases, so on the push path the home screen replaces this one instead of
        // sitting under it.
        finish();
        overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);
    }

    private void initView() {
        Log.d(TAG, "initView: ");
        aboutRecyclerView = findViewById(R.id.rvAboutUs);
        aboutRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Nested scrolling is off for both lists, so neither dispatches nested scroll events to a
        // parent.
        aboutRecyclerView.setNestedScrollingEnabled(false);
        galleryRecyclerView = findViewById(R.id.recycler_view);
        galleryRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        galleryRecyclerView.setNestedScrollingEnabled(false);
        noRecordText = findViewById(R.id.norecord);
        addButton = findViewById(R.id.fab);
    }

    private void initData() {
        Log.d(TAG, "initData: ");
        SharedPreferences pref = getSharedPreferences("user", MODE_PRIVATE);
        // With no stored id, both requests send an empty user id.
        userId = pref.getString("user_id", "");
        isAdmin = pref.getBoolean("is_admin", false);
        // Only admins may add or delete gallery posts, as on the notice board.
        if (isAdmin) {
            addButton.setVisibility(View.VISIBLE);
        } else {
            addButton.setVisibility(View.GONE);
        }

        // The two loads have no order between them, and whichever answers first fills its list
        // first.
        if (AppHelper.isNetworkAvailable(InstituteProfileActivity.this)) {
            loadInstDetails();
            loadGallery();
        } else {
            // Nothing is requested, both lists stay empty, and this screen does not retry.
            AppHelper.showAlertDialog(this, "Network", "No Network Connection", false);
        }
    }

    /**
     * Each request gets a fresh client with five-minute connect, read and write timeouts, so a
     * stalled call can keep the progress dialog up that long.
     */
    private static OkHttpClient createClient() {
        return new OkHttpClient.Builder().readTimeout(5, TimeUnit.MINUTES).writeTimeout(5, TimeUnit.MINUTES)
                .connectTimeout(5, TimeUnit.MINUTES).build();
    }

    /**
     * Loads the about text and contact, shows them and stores the institute email and contact
     * number in the "user" preferences, where the login screen reads them.
     */
    private void loadInstDetails() {
        Log.d(TAG, "loadInstDetails: ");
        // Indeterminate dialog shown before the call; either callback dismisses it.
        final MaterialDialog progressDialog = new MaterialDialog.Builder(InstituteProfileActivity.this)
                .title(R.string.loading)
                .content(R.string.please_wait)
                .progress(true, 0)
                .show();

        // On the main API with its key, as getExpAnswers, which sends the same user_id and app_hash.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BaseUrl.BASEURL.getUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .client(createClient())
                .build();

        ApiService service = retrofit.create(ApiService.class);
        // Asynchronous; Retrofit on Android delivers both callbacks on the main thread, so they
        // may touch views directly.
        service.getInstDetails(userId, "YOUR_API_KEY").enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                Log.d(TAG, "onResponse: ");
                JsonObject details = response.body();
                // Needs an HTTP 2xx, a body and a flag reading "1". A numeric flag of 1 also
                // passes, because getText turns it into "1"; a flag of 0 falls to the error toast.
                if (response.isSuccessful() && details != null && "1".equals(getText(details, "flag"))) {
                    Log.d(TAG, "onResponse: " + details.toString());
                    String email = getText(details, "inst_email");
                    String contactNo = getText(details, "inst_contact_no");
                    // Stored before the adapter is set; apply writes to disk in the background.
                    SharedPreferences.Editor editor = getSharedPreferences("user", MODE_PRIVATE).edit();
                    editor.putString("inst_email", email);
                    editor.putString("inst_contact_no", contactNo);
                    editor.apply();

                    // Missing about or contact fields reach the adapter as "".
                    aboutRecyclerView.setAdapter(new AboutUsAdapter(getText(details, "about"), getText(details, "contact")));
                } else {
                    // Also reached on HTTP 200 with a flag other than "1", so the logged code can
                    // be 200.
                    Log.w(TAG, "onResponse: unsuccessful : " + response.code() + "  " + response.message());
                    Toast.makeText(InstituteProfileActivity.this, R.string.error_msg, Toast.LENGTH_SHORT).show();
                }
                if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Log.e(TAG, "onFailure: " + t.getMessage());
                if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
                Toast.makeText(InstituteProfileActivity.this, R.string.error_msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Lists the gallery posts the same way InstituteNotification lists its notices.
     */
    private void loadGallery() {
        Log.d(TAG, "loadGallery: ");
        // The gallery comes from the edu-discussion server and shows no progress dialog.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BaseUrl.BASEURL_EDU_DISCUSSION.getUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .client(createClient())
                .build();

        ApiService service = retrofit.create(ApiService.class);
        service.getInstPosts(1030L, userId, "gallery").enqueue(new Callback<List<Post>>() {
            @Override
            public void onResponse(Call<List<Post>> call, Response<List<Post>> response) {
                Log.d(TAG, "onResponse: gallery ");
                if (response.isSuccessful()) {
                    posts = response.body();
                    // A null or empty list only shows the no-record text; no adapter is set.
                    if (posts != null && posts.size() > 0) {
                        noRecordText.setVisibility(View.GONE);
                        galleryRecyclerView.setAdapter(new EducationPostAdapter(posts, isAdmin, InstituteProfileActivity.this));
                    } else {
                        noRecordText.setVisibility(View.VISIBLE);
                    }
                } else {
                    // A non-2xx reply is only logged, and the screen keeps its current state.
                    Log.w(TAG, "onResponse: unsuccessful gallery : " + response.code() + "  " + response.message());
                }
            }

            @Override
            public void onFailure(Call<List<Post>> call, Throwable t) {
                // Failures are only logged, with no toast.
                Log.e(TAG, "onFailure: gallery " + t.getMessage());
            }
        });
    }

    /**
     * A missing or null field reads as "", so the about row never gets a null text.
     */
    private static String getText(JsonObject json, String key) {
        // get returns null for an absent key and JsonNull for an explicit null; for example,
        // {"about":null} gives "".
        JsonElement element = json.get(key);
        return (element == null || element.isJsonNull()) ? "" : element.getAsString();
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the add button has this listener, so the default branch does nothing.
            switch (v.getId()) {
                case R.id.fab:
                    Intent i = new Intent(InstituteProfileActivity.this, CreateAppPost.class);
                    // Sends "gallery" as the post type and this screen's name as "src".
                    i.putExtra("post_type", "gallery");
                    i.putExtra("src", "InstituteProfileActivity");
                    startActivity(i);
                    overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
                    break;

                default:
                    break;
            }
        }
    };
}
