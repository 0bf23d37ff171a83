package com.nortazo.edudiscussion;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nortazo.LeftAndRightActivity;
import com.nortazo.api.ApiService;
import com.nortazo.api.Community;
import com.nortazo.api.Post;
import com.nortazo.careerflite.R;
import com.nortazo.config.BaseUrl;
import com.nortazo.database.AppDatabase;
import com.nortazo.feed.EducationPostAdapter;
import com.nortazo.helper.AppHelper;
import com.nortazo.helper.DataSync;

import okhttp3.OkHttpClient;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The edu-discussion feed: posts of the checked communities, read from the local database. When
 * started with "community_id" and "tag" it shows that one community's posts instead. On opening it
 * refreshes the community table from the forum server and then syncs posts when
 * "post_sync_date" is due.
 */
public class PostListActivity extends AppCompatActivity {

    private static final String TAG = PostListActivity.class.getSimpleName();

    private RecyclerView recyclerView;
    private RelativeLayout headerLayout;
    private TextView titleText;
    private TextView noRecordText;
    private ImageButton filterButton;
    private FloatingActionButton fab;

    private List<Post> posts;
    private EducationPostAdapter adapter;
    private SharedPreferences prefs;
    private String userId;
    private String source;
    private String communityId;
    private String tag;

    /**
     * Same pattern as DataSync writes "post_sync_date" with.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

    /**
     * DataSync.syncPosts writes "post_sync_date" after it has stored a new batch, so a change of
     * that key means the list can be read again. Kept in a field: the preferences hold listeners
     * weakly.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener syncListener =
            new SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                    // Every change to this key rebuilds the adapter from the database.
                    if ("post_sync_date".equals(key)) {
                        Log.d(TAG, "onSharedPreferenceChanged: posts synced");
                        loadPosts();
                    }
                }
            };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_list);

        prefs = getSharedPreferences("user", MODE_PRIVATE);
        userId = prefs.getString("user_id", "");
        // All extras are optional: "src" names the screen that came here, "community_id" and "tag"
        // pick a single community (CommunitySelector's "view posts").
        source = getIntent().getStringExtra("src");
        communityId = getIntent().getStringExtra("community_id");
        tag = getIntent().getStringExtra("tag");
        Log.d(TAG, "onCreate: src " + source + " community " + communityId + " " + tag);

        initViews();
        // Communities are refreshed once per creation, not on each resume.
        syncCommunities();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read again on each return, so edits, deletes, upvotes and comment counts made on other
        // screens show up.
        loadPosts();
        // Registered only while resumed. A sync that finishes while paused is picked up by the
        // loadPosts in the next onResume.
        prefs.registerOnSharedPreferenceChangeListener(syncListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        prefs.unregisterOnSharedPreferenceChangeListener(syncListener);
    }

    private void initViews() {
        headerLayout = findViewById(R.id.examHeader);
        titleText = findViewById(R.id.tvTitle1);
        filterButton = findViewById(R.id.ibFilter);
        noRecordText = findViewById(R.id.norecord);
        fab = findViewById(R.id.fab);
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        headerLayout.setVisibility(View.VISIBLE);
        if (tag != null && !tag.isEmpty()) {
            titleText.setText(tag);
        } else {
            titleText.setText(R.string.edu_discussion);
        }
        filterButton.setOnClickListener(clickListener);
        fab.setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ibFilter:
                    startActivity(new Intent(PostListActivity.this, CommunitySelector.class));
                    overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
                    break;
                case R.id.fab:
                    // A new post: id "0", and an "activity" other than "PostViewActivity" makes
                    // CreateEduPost create rather than edit.
                    Intent intent = new Intent(PostListActivity.this, CreateEduPost.class);
                    intent.putExtra("post_id", "0");
                    intent.putExtra("activity", TAG);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
                    break;
            }
        }
    };

    private void loadPosts() {
        Log.d(TAG, "loadPosts: ");
        AppDatabase.getInstance().openDatabase();
        // A community id from the intent takes the place of the user's checked set.
        String communityIds = communityId != null ? communityId
                : AppDatabase.getInstance().getCheckedCommunityIds();
        posts = AppDatabase.getInstance().getPostsByCommunities(communityIds);
        AppDatabase.getInstance().closeDatabase();
        Log.d(TAG, "loadPosts: " + communityIds + " size " + posts.size());

        if (posts.size() > 0) {
            noRecordText.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            noRecordText.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
        // The adapter's delete button is shown only on the user's own posts, a tap on the row
        // opens the post and an admin's long press opens it in PublishPost.
        adapter = new EducationPostAdapter(posts, true, this) {
            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                super.onBindViewHolder(holder, position);
                final Post post = posts.get(position);
                // Both states are set because rows are reused. A post whose user id is null never
                // matches, so its delete button is hidden.
                holder.itemView.findViewById(R.id.btnDelete).setVisibility(
                        userId.equals(post.getUserId()) ? View.VISIBLE : View.GONE);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openPost(post);
                    }
                });
                // is_admin is read on every bind, so a change applies to rows bound after it.
                if (prefs.getBoolean("is_admin", false)) {
                    holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            Intent intent = new Intent(PostListActivity.this, PublishPost.class);
                            // The post id is sent as a String, matching openPost.
                            intent.putExtra("post_id", String.valueOf(post.getPostId()));
                            startActivity(intent);
                            return true;
                        }
                    });
                }
            }
        };
        recyclerView.setAdapter(adapter);
    }

    private void openPost(Post post) {
        Log.d(TAG, "openPost: " + post.getPostId());
        Intent intent = new Intent(this, PostViewActivity.class);
        intent.putExtra("post_id", String.valueOf(post.getPostId()));
        intent.putExtra("post_type", post.getPostType());
        intent.putExtra("tag", post.getTag());
        intent.putExtra("community_id", post.getCommunityId());
        intent.putExtra("community_hash_tag", post.getCommunityHashTag());
        intent.putExtra("src", TAG);
        intent.putExtra("target", "post");
        startActivity(intent);
    }

    /**
     * Fetches the app's communities with the user's checked state and replaces the local
     * community table; the post sync follows, since it sends the checked community ids.
     */
    private void syncCommunities() {
        Log.d(TAG, "syncCommunities: ");
        // Without a network, checkPostSync is not reached either, so even a due post sync is
        // skipped and the list stays as stored.
        if (!AppHelper.isNetworkAvailable(this)) {
            Log.d(TAG, "syncCommunities: No network available");
            return;
        }
        OkHttpClient client = new OkHttpClient.Builder().readTimeout(5L, TimeUnit.MINUTES)
                .writeTimeout(5L, TimeUnit.MINUTES)
                .connectTimeout(5L, TimeUnit.MINUTES).build();
        ApiService service = new Retrofit.Builder()
                .baseUrl(BaseUrl.BASEURL_EDU_DISCUSSION.getUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build()
                .create(ApiService.class);

        AppDatabase.getInstance().openDatabase();
        // Read before the table is replaced, so the server receives the ids checked locally.
        String checkedIds = AppDatabase.getInstance().getCheckedCommunityIds();
        AppDatabase.getInstance().closeDatabase();

        Call<List<Community>> call = service.syncAppGroupList(userId, 1030L, checkedIds);
        call.enqueue(new Callback<List<Community>>() {
            @Override
            public void onResponse(Call<List<Community>> call, Response<List<Community>> response) {
                Log.d(TAG, "onResponse: syncAppGroupList");
                if (response.isSuccessful() && response.body() != null) {
                    List<Community> communities = response.body();
                    Log.d(TAG, "onResponse: communities " + communities.size());
                    AppDatabase.getInstance().openDatabase();
                    // An empty list from the server empties the table. The checked-set view then
                    // shows "no record".
                    AppDatabase.getInstance().deleteAllCommunities();
                    for (Community community : communities) {
                        AppDatabase.getInstance().insertCommunity(community);
                    }
                    AppDatabase.getInstance().closeDatabase();
                    // Reloaded because the replaced table may have a different checked set.
                    loadPosts();
                } else {
                    Log.w(TAG, "onResponse: unsuccessful " + response.code() + " " + response.message());
                }
                // Runs after success and after an unsuccessful reply, as onFailure does too, so a
                // failed community refresh does not block the post sync.
                checkPostSync();
            }

            @Override
            public void onFailure(Call<List<Community>> call, Throwable t) {
                Log.e(TAG, "onFailure: syncAppGroupList " + t.getMessage());
                checkPostSync();
            }
        });
    }

    /**
     * Syncs posts when the stored "post_sync_date" has passed; a missing date counts as thirty
     * minutes ago, so the first visit syncs. Coming back from the filter syncs at once, because
     * the checked communities have changed.
     */
    private void checkPostSync() {
        // 30 * 60 * 1000 = 1,800,000 ms fits in an int. At 10:00:00 the default is 09:30:00, which
        // is before now, so the first visit syncs.
        String syncDate = prefs.getString("post_sync_date",
                dateFormat.format(new Date(System.currentTimeMillis() - 30 * 60 * 1000)));
        Log.d(TAG, "post_sync_date :" + syncDate);
        try {
            Date nextSyncDate = dateFormat.parse(syncDate);
            // The stored value is the next sync time, so a time in the future means no sync yet.
            if (nextSyncDate.before(new Date()) || "CommunitySelector".equals(source)) {
                if (AppHelper.isNetworkAvailable(this)) {
                    // DataSync writes "post_sync_date" when it has stored the batch, which reloads
                    // the list through syncListener if this screen is still resumed.
                    DataSync.syncPosts(this);
                } else {
                    Log.d(TAG, "checkPostSync: No network available");
                }
            }
        } catch (ParseException e) {
            // An unparseable stored date only logs, so posts are not synced from here until the
            // key is rewritten.
            Log.e(TAG, "Exception in parsing date :" + e.getMessage());
        }
    }

    @Override
    public void onBackPressed() {
        // Opened from a push there is no screen behind this one, so the home screen is started.
        if ("gcm".equals(source)) {
            Intent intent = new Intent(this, LeftAndRightActivity.class);
            intent.putExtra("position", 0);
            startActivity(intent);
        }
        finish();
        overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);
    }
}
