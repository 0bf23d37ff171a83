/*
 * Shows a list of readings for one category, fetched from the server for the stored user. On
 * create it reads the user id from the "user" preferences and the category id from the intent. It
 * shows the category's name from the local database as the title, then queues a Retrofit request
 * behind a progress dialog. A successful non-empty reply fills faqList, which the inner adapter
 * reads by position to count and bind rows. Tapping a row opens Content with the item's hash, or
 * WebArticle with its url when the item has a usable url.
 */
package com.nortazo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.wasabeef.recyclerview.adapters.SlideInLeftAnimationAdapter;

import com.afollestad.materialdialogs.MaterialDialog;
import com.nortazo.api.ApiService;
import com.nortazo.api.AppReading;
import com.nortazo.careerflite.R;
import com.nortazo.config.BaseUrl;
import com.nortazo.database.AppDatabase;
import com.nortazo.helper.AppHelper;
import com.nortazo.tab.WebArticle;
import com.nortazo.util.DividerItemDecoration;

import okhttp3.OkHttpClient;

import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class FaqListActivity extends Activity {

    private SharedPreferences prefs;
    private TextView centerTextView;

    private String userId;
    private String category; //category id received from the calling activity
    private String categoryName;
    /**
     * Passed as the "info_title" extra to both detail screens. Nothing in this class assigns it
     * after this initializer.
     */
    private String infoTitle = "";
    private RecyclerView recyclerView;
    private FaqAdapter adapter;
    /**
     * Set only in the success branch of the request callback. The adapter reads it by position,
     * which is why the adapter is created only after this is assigned.
     */
    private List<AppReading> faqList;
    private TextView noRecordView;

    @Override
    public void onCreate(Bundle state) {

        super.onCreate(state);
        Log.d("FaqListActivity", "onCreate");
        setContentView(R.layout.recycler_list);
        // initViews has to run first, because initData writes the title into centerTextView and
        // starts the request whose callback uses recyclerView and noRecordView.
        initViews();
        initData();
    }

    private void initViews() {
        noRecordView = (TextView) findViewById(R.id.norecord);
        centerTextView = (TextView) findViewById(R.id.center_text2);
        // initialize RecyclerView and set layout manager
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    private void initData() {
        Log.d("FaqListActivity", "initData: ");
        //Shared prefs to get logged in data of user
        prefs = getSharedPreferences("user", Context.MODE_PRIVATE);
        // Defaults to an empty string when no user id is stored, and that value is still sent with
        // the request.
        userId = prefs.getString("user_id", "");
        // category received from the calling activity; its name from the db is shown as title
        category = getIntent().getStringExtra("category");
        // The database is opened only for the single name lookup and is closed straight after it.
        AppDatabase.getInstance().openDatabase();
        categoryName = AppDatabase.getInstance().getExamName(category);
        AppDatabase.getInstance().closeDatabase();
        // A null or empty name from the lookup falls back to the fixed title text in the else
        // branch.
        if (categoryName != null && !categoryName.isEmpty()) {
            centerTextView.setText(categoryName);
        } else
            centerTextView.setText("Career Flite");

        //calling the function to load reading list to recyclerview
        loadFaqs();
    }

    @Override
    public void onBackPressed() {

        // The transition override follows finish() so that the closing animation is replaced by
        // the slide-back pair.
        finish();
        overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);
    }

    //Function to fetch the list of faqs from the server
    private void loadFaqs() {

        Log.d("FaqListActivity", "getFaqList: ");
        // Shown before the request is queued. Both callbacks dismiss it, so it stays up until the
        // call ends one way or the other.
        final MaterialDialog dialog = new MaterialDialog.Builder(FaqListActivity.this)
                .title(R.string.loading)
                .content(R.string.please_wait)
                .progress(true, 0)
                .show();
        // Define time out for apiService
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .readTimeout(5, TimeUnit.MINUTES)
                .writeTimeout(5, TimeUnit.MINUTES)
                .connectTimeout(5, TimeUnit.MINUTES)
                .build();

        // Initialise apiService
        ApiService apiService =
                new Retrofit.Builder()
                        .baseUrl(BaseUrl.BASEURL.getUrl())
                        .addConverterFactory(GsonConverterFactory.create()).client(httpClient)
                        .build().create(ApiService.class);

        // A fresh client and service are built on every load. All three timeouts are five minutes,
        // so the dialog can stay up that long on a stalled connection.
        Log.d("FaqListActivity", "getFaqList: " + userId + "  " + category);

        Call<List<AppReading>> call = apiService.listFaqs(userId, category);
        // enqueue runs the request off the main thread. Retrofit on Android delivers these
        // callbacks on the main thread, which lets them touch views directly.
        call.enqueue(new Callback<List<AppReading>>() {
            @Override
            public void onResponse(Call<List<AppReading>> call, Response<List<AppReading>> response) {
                Log.d("FaqListActivity", "onResponse: ");
                // Only 2xx responses are read. Any other code is logged and leaves the list and
                // views as they were.
                if (response.isSuccessful()) {
                    Log.d("FaqListActivity", "onResponse: success");
                    //items fetched and saved to a list
                    faqList = response.body();
                    if (faqList.size() > 0) {
                        //loaded data in adapter and set to recyclerview
                        adapter = new FaqAdapter();
                        // The decoration and animator are attached only once there is data to
                        // show, so an empty or failed load never adds them.
                        recyclerView.addItemDecoration(new DividerItemDecoration(FaqListActivity.this, R.drawable.divider));
                        recyclerView.setItemAnimator(new jp.wasabeef.recyclerview.animators.FadeInAnimator());
                        // The wrapper slides rows in from the left as they first appear.
                        // FadeInAnimator handles later item changes.
                        recyclerView.setAdapter(new SlideInLeftAnimationAdapter(adapter));
                    } else {
                        // An empty reply hides the list and shows the no-record text in its place.
                        noRecordView.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    }
                } else {
                    Log.w("FaqListActivity", "onResponse: unsuccessful : " + response.code() + " " + response.message());
                }
                // Placed after both branches, so every response, successful or not, closes the
                // dialog.
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();
            }

            @Override
            public void onFailure(Call<List<AppReading>> call, Throwable t) {
                // Network and conversion errors end here. The list stays empty and the log is the
                // only record.
                Log.e("FaqListActivity", "onFailure: " + t.getMessage());
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();
            }
        });
    }

    //adapter class of the recyclerview
    private class FaqAdapter extends RecyclerView.Adapter<FaqAdapter.FaqViewHolder> {
        /**
         * Caches a row's three views so that binding does no lookups.
         */
        class FaqViewHolder extends RecyclerView.ViewHolder {
            TextView contentText;
            TextView dateText;
            RelativeLayout itemLayout;

            public FaqViewHolder(View itemView) {
                super(itemView);
                contentText = (TextView) itemView.findViewById(R.id.itemcontent);
                dateText = (TextView) itemView.findViewById(R.id.itemdate);
                itemLayout = (RelativeLayout) itemView.findViewById(R.id.rlListItem);
            }
        }

        //inflate the layout to view
        public FaqViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // Inflated with attachToRoot false, because RecyclerView attaches the row itself.
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.listitem, parent, false);
            FaqViewHolder vh = new FaqViewHolder(v);
            return vh;
        }

        /**
         * Bridges the framework's bind hook to bindFaq below.
         */
        @Override
        public void onBindViewHolder(FaqViewHolder faqViewHolder, int i) {

            bindFaq(faqViewHolder, i);

        }

        //bind the article name and date to the viewholder
        public void bindFaq(FaqViewHolder holder, final int position) {

            // Both texts come from the item at this position. The date is passed through
            // AppHelper.formatDate with the "appReading" argument.
            holder.contentText.setText(faqList.get(position).getTitle());
            holder.dateText.setText(AppHelper.formatDate(faqList.get(position).getAddDate(), "appReading"));

            // A new listener is set on every bind. It replaces the one left by the row's previous
            // item and captures this bind's position.
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override

                public void onClick(View v) {

                    //     If the link to web article is not available then content activity will be opened
                    if (faqList.get(position).getUrl() == null || faqList.get(position).getUrl().isEmpty()
                            || faqList.get(position).getUrl().equals("null")) {
                        // A url that is null, empty or the literal string "null" takes this
                        // branch. The row's hash goes as the "id" extra, and "activity" names this
                        // screen.
                        Intent intent = new Intent(FaqListActivity.this, Content.class);
                        intent.putExtra("id", faqList.get(position).getHash()); //appreading Id
                        intent.putExtra("info_title", infoTitle);
                        intent.putExtra("activity", "FaqListActivity");

                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);

                    } else {
                        // Any other url opens the web article screen with that url.
                        Intent linkIntent = new Intent(FaqListActivity.this, WebArticle.class);
                        linkIntent.putExtra("url", faqList.get(position).getUrl());
                        linkIntent.putExtra("info_title", infoTitle);
                        startActivity(linkIntent);
                        overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
                    }
                }
            });

        }

        @Override
        public int getItemCount() {

            // Called only after faqList is set, since the adapter is created in the success
            // branch.
            return faqList.size();
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
        }
    }
}
