/*
 * Pulls four kinds of content from the server and mirrors them into the local AppDatabase: tests,
 * career comments with institutes, app readings and community posts. Each sync method reads the
 * user id from the "user" preferences, reads a cursor value from the database between openDatabase
 * and closeDatabase, builds its own Retrofit client and enqueues the call. The Retrofit callback
 * then writes rows directly or hands the list to an AsyncTask. For tests, readings and posts it
 * also records when the next sync is due, as a formatted time string in the preferences. The
 * static prefs field is reassigned by every sync method and read later by the callbacks and tasks.
 */
package com.nortazo.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.nortazo.api.ApiService;
import com.nortazo.api.AppReading;
import com.nortazo.api.AppReadingRepo;
import com.nortazo.api.CareerComment;
import com.nortazo.api.CareerInstitute;
import com.nortazo.api.CareerResponse;
import com.nortazo.api.Post;
import com.nortazo.api.PostRepo;
import com.nortazo.api.TestData;
import com.nortazo.config.BaseUrl;
import com.nortazo.database.AppDatabase;

import okhttp3.OkHttpClient;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class DataSync {
    private static final String logTag = DataSync.class.getSimpleName();
    /**
     * Shared by every callback and store task; each sync method reloads it first, so it is always
     * set by the time any callback or task runs.
     */
    private static SharedPreferences prefs;
    /**
     * Written by syncTests before the request and rewritten by TestStoreTask before it stores a
     * batch.
     */
    private static long testRecordCount;
    /**
     * Format of the test_sync_date, app_reading_sync_date and post_sync_date values; the fixed
     * locale keeps the stored text the same whatever the device language.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

    /**
     * Sends the user id and the number of locally stored tests. A successful response with items
     * is stored by TestStoreTask, and any successful response moves test_sync_date one day ahead;
     * failures only log.
     */
    public static void syncTests(final Context context) {
        Log.d(logTag, "syncTestList: ");
        prefs = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        // Empty string when no user id has been saved; the request is still sent.
        String userId = prefs.getString("user_id", "");

        //Create Retrofit Client
        OkHttpClient client = new OkHttpClient.Builder().readTimeout(5L, TimeUnit.MINUTES)
                .writeTimeout(5L, TimeUnit.MINUTES)
                .connectTimeout(5L, TimeUnit.MINUTES).build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BaseUrl.BASEURL.getUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build();
        ApiService service = retrofit.create(ApiService.class);

        //Get the count of tests from local database
        AppDatabase.getInstance().openDatabase();
        testRecordCount = AppDatabase.getInstance().getTestCount();
        AppDatabase.getInstance().closeDatabase();

        Log.d(logTag, "syncTestList: " + userId + " " + testRecordCount);

        String authKey = "API_KEY_PLACEHOLDER";
        // The local test count travels as the third argument of syncTestList.
        Call<List<TestData>> call = service.syncTestList(userId, authKey, testRecordCount);
        call.enqueue(new Callback<List<TestData>>() {
            @Override
            public void onResponse(Call<List<TestData>> call, Response<List<TestData>> response) {
                Log.d(logTag, "onResponse: SyncTest");
                if (response.isSuccessful()) {

                    Log.d(logTag, "onResponse: test size " + response.body().size());
                    // An empty list queues no storage work, so the next sync date is written here;
                    // for a non-empty list TestStoreTask writes the same value only after its
                    // database work finishes.
                    if (response.body().size() > 0) {
                        new TestStoreTask(context).execute(response.body());
                    } else {
                        Log.d(logTag, "onResponse: No test data found");
                        Calendar calendar = Calendar.getInstance();
                        // One day from now: a check at 09:30 sets the next test sync to 09:30 the
                        // following day.
                        calendar.add(Calendar.DATE, 1);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("test_sync_date", dateFormat.format(calendar.getTime()));
                        editor.apply();
                    }
                } else {
                    // Non-2xx responses leave test_sync_date untouched.
                    Log.d(logTag, "onResponse: unsuccessful for sync test " + response.code() + " " + response.message());
                }
            }

            @Override
            public void onFailure(Call<List<TestData>> call, Throwable t) {
                Log.w(logTag, "onFailure: syncTestList : " + t.getMessage());
                t.printStackTrace();
            }
        });
    }

    /**
     * Sends the highest comment id held locally and applies the returned comments and institutes
     * to the database; this method writes no sync date.
     */
    public static void syncCareerQuery(final Context context){
        Log.d(logTag, "syncCareerQueryResponse: ");
        prefs = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        String userId = prefs.getString("user_id", "");
        // Always 0, sent as the parent id argument.
        int parentId = 0;

        long maxCommentId;


        //Create Retrofit Client
        OkHttpClient client = new OkHttpClient.Builder().readTimeout(5L, TimeUnit.MINUTES)
                .writeTimeout(5L, TimeUnit.MINUTES)
                .connectTimeout(5L, TimeUnit.MINUTES).build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BaseUrl.BASEURL_CAREER_QUERY.getUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build();
        ApiService service = retrofit.create(ApiService.class);

        //Get last id of comments from local database
        AppDatabase.getInstance().openDatabase();
        maxCommentId = AppDatabase.getInstance().getLastCommentId();
        AppDatabase.getInstance().closeDatabase();

        Call<CareerResponse> call = service.listCareerComments(userId, 1030L, parentId, maxCommentId);

        call.enqueue(new Callback<CareerResponse>() {
            @Override
            public void onResponse(Call<CareerResponse> call, Response<CareerResponse> response) {
                Log.d(logTag, "onResponse: ");
                if (response.isSuccessful()) {
                    Log.d(logTag, "onResponse: success");
                    CareerResponse apiResponse = response.body();
                    List<CareerComment> commentList = apiResponse.getComments();
                    // Institutes are only looked at inside this branch, so a response with no
                    // comments leaves the stored institutes as they are even if it carries some.
                    if(commentList.size()>0){
                        AppDatabase.getInstance().openDatabase();
                        for(CareerComment comment : commentList){
                            // Delete status 1 only removes the comment; any other value deletes
                            // and then inserts, so an existing row with that comment id is
                            // replaced by the returned version.
                            if(comment.getDeleteStatus()==1){
                                AppDatabase.getInstance().deleteCareerCommentsByCommentId(comment.getCommentId());
                            }else{
                                AppDatabase.getInstance().deleteCareerCommentsByCommentId(comment.getCommentId());
                                AppDatabase.getInstance().insertCareerComment(comment);
                            }
                        }
                        List<CareerInstitute> institutes = apiResponse.getInstitutes();
                        if(institutes.size()>0){
                            // A non-empty institute list replaces the whole table; an empty one
                            // keeps the current rows.
                            AppDatabase.getInstance().deleteAllCareerInstitutes();
                            for(CareerInstitute ci : institutes)
                                AppDatabase.getInstance().insertCareerInstitute(ci);
                        }else{
                            Log.d(logTag, "onResponse: No career institutes available");
                        }
                        // One open/close pair spans both the comment and the institute writes.
                        AppDatabase.getInstance().closeDatabase();
                    }else{
                        Log.d(logTag, "onResponse: No comment found");
                    }
                } else {
                    Log.w(logTag, "onResponse: unsuccessful " + response.code() + " " + response.message());
                }
            }

            @Override
            public void onFailure(Call<CareerResponse> call, Throwable t) {
                Log.e(logTag, "onFailure:  updateCareerResponse :  " + t.getMessage());
                t.printStackTrace();
            }
        });
    }

    /**
     * Sends the local reading count and the last stored max sync id. A returned batch goes to
     * AppReadingStoreTask, and the server's new max sync id is saved on every successful response.
     */
    public static void syncAppReading(Context context) {
        Log.d(logTag, "syncAppReading: ");
        prefs = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        final String userId = prefs.getString("user_id", "");
        String course_id = "1030";
        // "0" while no max id has been stored, which is what marks the batch below as a full sync.
        final String maxSyncId = prefs.getString("max_reading_sync_id", "0");

        //Create Retrofit Client
        OkHttpClient client = new OkHttpClient.Builder().readTimeout(5L, TimeUnit.MINUTES)
                .writeTimeout(5L, TimeUnit.MINUTES)
                .connectTimeout(5L, TimeUnit.MINUTES).build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BaseUrl.BASEURL.getUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build();
        ApiService service = retrofit.create(ApiService.class);

        //Get the count of app reading from local database
        AppDatabase.getInstance().openDatabase();
        long appReadingCount = AppDatabase.getInstance().getAppReadingCount();
        AppDatabase.getInstance().closeDatabase();
        Log.d(logTag, "syncAppReading: " + userId + " " + course_id + "  " + maxSyncId);
        String authKey = "API_KEY_PLACEHOLDER";
        Call<AppReadingRepo> call = service.getAppReading(userId, authKey, appReadingCount, maxSyncId);
        call.enqueue(new Callback<AppReadingRepo>() {
            @Override
            public void onResponse(Call<AppReadingRepo> call, Response<AppReadingRepo> response) {
                if (response.isSuccessful()) {
                    AppReadingRepo appReadingRepo = response.body();
                    // Shared by both branches and committed once below, so the empty-list sync
                    // date and the new max sync id are written together.
                    SharedPreferences.Editor editor = prefs.edit();
                    List<AppReading> appReadingList = appReadingRepo.getAppReadingList();
                    Log.d(logTag, "Size : " + appReadingList.size());
                    if (appReadingList.size() > 0) {
                        // maxSyncId is the value read before this request, so the flag reflects
                        // the old id even though the id is overwritten just below.
                        new AppReadingStoreTask("0".equals(maxSyncId)).execute(appReadingList);
                    } else {
                        Log.d(logTag, "onResponse: No app reading data found");
                        Calendar calendar = Calendar.getInstance();
                        // Two hours ahead, the same interval AppReadingStoreTask sets after
                        // storing a batch.
                        calendar.add(Calendar.HOUR, 2);
                        editor.putString("app_reading_sync_date", dateFormat.format(calendar.getTime()));
                    }
                    // Stored even when the batch is empty, so the next request carries the
                    // server's latest id.
                    editor.putString("max_reading_sync_id", appReadingRepo.getMaxReadingSyncId());
                    editor.commit();

                } else {
                    Log.w(logTag, "onResponse: unsuccessful for sync app reading " + response.code() + " " + response.message());
                }
            }

            @Override
            public void onFailure(Call<AppReadingRepo> call, Throwable t) {
                Log.e(logTag, "onFailure: syncAppReading :" + t.getMessage());
                t.printStackTrace();
            }
        });
    }

    /**
     * Requests posts for the checked communities and applies them to the local post table, marking
     * each as read or unread against the highest post id stored before the batch.
     */
    public static void syncPosts(final Context context) {
        Log.d(logTag, "syncPosts: ");
        prefs = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        String userId = prefs.getString("user_id", "");

        String prefCommunityIds;
        long lastPostId;
        String userMaxPostSyncId;


        //Create Retrofit Client
        OkHttpClient client = new OkHttpClient.Builder().readTimeout(5L, TimeUnit.MINUTES)
                .writeTimeout(5L, TimeUnit.MINUTES)
                .connectTimeout(5L, TimeUnit.MINUTES).build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BaseUrl.BASEURL_EDU_DISCUSSION.getUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build();
        ApiService service = retrofit.create(ApiService.class);

        //Get preferred community ids and last post id from local database
        AppDatabase.getInstance().openDatabase();
        prefCommunityIds = AppDatabase.getInstance().getCheckedCommunityIds();
        lastPostId = AppDatabase.getInstance().getTotalPostCount();
        AppDatabase.getInstance().closeDatabase();

        // "0" before the first successful post sync; replaced with the server's value on each
        // successful response.
        userMaxPostSyncId = prefs.getString("user_max_post_sync_id", "0");

        Log.d(logTag, "syncPosts: prefCommunityIds :" + prefCommunityIds);
        Call<PostRepo> call = service.syncPostList(userId, 1030L, prefCommunityIds, 0L, lastPostId, userMaxPostSyncId);
        call.enqueue(new Callback<PostRepo>() {
            @Override
            public void onResponse(Call<PostRepo> call, Response<PostRepo> response) {
                Log.d(logTag, "onResponse: syncPosts");
                if (response.isSuccessful()) {
                    PostRepo postRepo = response.body();
                    SharedPreferences.Editor editor = prefs.edit();
                    // Saved before the posts are looked at, so it advances even when the response
                    // carries no posts.
                    editor.putString("user_max_post_sync_id", postRepo.getUserMaxSyncId());
                    editor.commit();
                    List<Post> postList = postRepo.getPosts();
                    Log.d(logTag, "onResponse: size :" + postList.size());
                    if(postList.size()>0){
                        AppDatabase.getInstance().openDatabase();
                        // Read once before any insert, so posts from this batch cannot raise the
                        // threshold: with a stored max of 120, post 121 becomes unread (0) and
                        // post 118 read (1).
                        long maxPostId = AppDatabase.getInstance().getMaxPostId();
                        Log.d(logTag, "onResponse: max post id : " + maxPostId);
                        // Walks the list from its last element to its first; with three posts the
                        // indices visited are 2, 1, 0.
                        for (int i = postList.size(); i > 0; i--) {
                            Post post = postList.get(i - 1);
                            if (post.getPostId() > maxPostId) {
                                post.setIsRead(0);
                            } else {
                                post.setIsRead(1);
                            }
                            // Any existing copy is removed first and only posts whose status is
                            // "publish" are put back, so a post returned with any other status is
                            // dropped locally.
                            AppDatabase.getInstance().deletePostById(post.getPostId().intValue());
                            if (post.getStatus().equals("publish"))
                                AppDatabase.getInstance().insertPost(post);
                        }
                        AppDatabase.getInstance().closeDatabase();
                        Calendar calendar = Calendar.getInstance();
                        // Next post sync is five minutes from now, written only when the batch had
                        // posts.
                        calendar.add(Calendar.MINUTE, 5);
                        SharedPreferences.Editor editor1 = prefs.edit();
                        editor1.putString("post_sync_date", dateFormat.format(calendar.getTime()));
                        editor1.commit();
                    }else{
                        Log.d(logTag, "onResponse: sync posts no record found");
                    }

                } else {
                    Log.w(logTag, "onResponse: unsuccessful sync posts : " + response.code() + " " + response.message());
                }
            }

            @Override
            public void onFailure(Call<PostRepo> call, Throwable t) {
                // Failures only log; no preference or database value changes.
                Log.e(logTag, "onFailure: syncPosts :" + t.getMessage());
            }
        });
    }

    /**
     * Stores a test batch off the main thread, then schedules the next test sync one day ahead on
     * the main thread.
     */
    private static class TestStoreTask extends AsyncTask<List<TestData>, Void, Void> {

        Context context;

        TestStoreTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DATE, 1);
            // apply writes asynchronously, so the new date may reach disk after this method
            // returns.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("test_sync_date", dateFormat.format(calendar.getTime()));
            editor.apply();
        }

        @Override
        protected Void doInBackground(List<TestData>... params) {
            Log.d(logTag, "StoreTest ==> doInBackground: ");

            AppDatabase.getInstance().openDatabase();
            // Re-read after opening the database and read once for the whole loop, so tests
            // inserted earlier in this batch are not counted.
            testRecordCount = AppDatabase.getInstance().getTestCount();


            // Status 1 tests are inserted after deleting any row with the same hash; other
            // statuses only delete. When getTestCount returned 0, no delete runs for any item of
            // the batch.
            for (TestData testData : params[0]) {
                if (testData.getTestStatus() == 1) {
                    long mockIds = testRecordCount;

                    if (mockIds > 0) {
                        AppDatabase.getInstance().deleteTestDataByHash(testData.getTestHash());
                    }

                    AppDatabase.getInstance().insertTestData(testData);

                } else {

                    long mockCount = testRecordCount;
                    if (mockCount > 0) {
                        AppDatabase.getInstance().deleteTestDataByHash(testData.getTestHash());
                    }
                }
            }

            AppDatabase.getInstance().closeDatabase();
            return null;
        }
    }

    /**
     * Applies a reading batch in the background and, once done, moves app_reading_sync_date two
     * hours ahead.
     */
    private static class AppReadingStoreTask extends AsyncTask<List<AppReading>, Void, Void> {

        private final boolean fullSync;

        AppReadingStoreTask(boolean fullSync) {
            this.fullSync = fullSync;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            saveNextSyncDate();
        }

        @Override
        protected Void doInBackground(List<AppReading>[] appReadings) {
            Log.d(logTag, "StoreAppReadingData ==> doInBackground: ");
            AppDatabase.getInstance().openDatabase();

            // On a full sync (no previous sync id) both category sets are cleared before the loop,
            // so only the entries in this batch remain for them.
            if (fullSync) {
                AppDatabase.getInstance().deleteAllAppReadingDataByCategory("career_options");
                AppDatabase.getInstance().deleteAllAppReadingDataByCategory("career_options_hin");
            }

            // "active" readings replace the row with the same hash, "inactive" ones are removed,
            // and any other status is skipped.
            for (AppReading ar : appReadings[0]) {
                if (ar.getStatus().equals("active")) {
                    AppDatabase.getInstance().deleteAppReadingDataById(ar.getHash());
                    AppDatabase.getInstance().insertAppReading(ar);
                } else if (ar.getStatus().equals("inactive")) {
                    AppDatabase.getInstance().deleteAppReadingDataById(ar.getHash());
                }
            }
            AppDatabase.getInstance().closeDatabase();
            return null;
        }

        /**
         * commit writes synchronously on the main thread, since this runs from onPostExecute.
         */
        protected void saveNextSyncDate() {
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.HOUR, 2);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("app_reading_sync_date", dateFormat.format(calendar.getTime()));
            editor.commit();
        }
    }
}
