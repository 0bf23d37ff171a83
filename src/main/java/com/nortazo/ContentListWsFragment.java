/*
 * Shows a paged list of article titles for the category and subcategory in its arguments, fetched
 * from the listData endpoint through Retrofit, and opens a tapped item in one of three screens.
 * onCreateView binds the views, then initData reads the arguments, resets paging state and calls
 * fetchContent for the first page. A scroll listener calls loadMoreContent while hasMore is true.
 * Both loaders append to the shared articles list, advance offset and store their request in call
 * so onDestroyView can cancel it. Only fetchContent creates the adapter; loadMoreContent just
 * notifies it, so it relies on a first page having built one.
 */
package com.nortazo;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import jp.wasabeef.recyclerview.adapters.SlideInLeftAnimationAdapter;

import com.afollestad.materialdialogs.MaterialDialog;
import com.nortazo.api.ApiService;
import com.nortazo.api.AppReading;
import com.nortazo.careerflite.R;
import com.nortazo.config.BaseUrl;
import com.nortazo.helper.AppHelper;
import com.nortazo.helper.ContentCache;
import com.nortazo.tab.WebArticle;
import com.nortazo.util.DividerItemDecoration;
import com.nortazo.util.EndlessScrollListener;
import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;

import okhttp3.OkHttpClient;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/*
    Content list fragment : holds title records and opens the record that is clicked.
* */
public class ContentListWsFragment extends Fragment {

    private static final String TAG = ContentListWsFragment.class.getSimpleName();
    private View rootView;
    private RecyclerView recyclerView;
    private TextView emptyText;
    private String category = "";
    private String subcategory = "";
    /**
     * title is null until initData sets it and is passed to the opened screens as their heading;
     * source picks which screen a tap opens.
     */
    private String title,source = "";
    private LinearLayoutManager layoutManager;
    /**
     * Read directly by ContentAdapter, so rows appended here appear once the adapter is notified.
     */
    private List<AppReading> articles;
    private ContentAdapter adapter;
    /**
     * Offset sent with each request, advanced by 50 after each non-empty page, e.g. 0, then 50,
     * then 100.
     */
    private int offset = 0;
    /**
     * Gates the scroll listener: loadMoreContent runs only while this is true.
     */
    private boolean hasMore = false;
    private SwipyRefreshLayout refreshLayout;
    private MaterialDialog progressDialog = null;
    /**
     * Each loader overwrites this, so onDestroyView cancels only the most recent request.
     */
    private Call<JsonObject> call;

    public ContentListWsFragment() {
    }

    /**
     * initData reads these four keys back. Bundle keeps a key even when its value is null, so an
     * instance made here always takes the containsKey branches in initData and a null title stays
     * null instead of falling back to category.
     */
    public static ContentListWsFragment newInstance(String category, String subcategory,String title,String src) {
        ContentListWsFragment tabFragment = new ContentListWsFragment();
        Bundle args = new Bundle();
        args.putString("category", category);
        args.putString("subcategory", subcategory);
        args.putString("title",title);
        args.putString("src",src);
        tabFragment.setArguments(args);
        return tabFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        rootView = inflater.inflate(R.layout.content_list, container, false);

        // initViews must run first: initData uses refreshLayout and recyclerView straight away.
        initViews();
        initData();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // The dialog is dismissed so it does not outlive the view's window, and cancelling the
        // call makes Retrofit report it to onFailure rather than onResponse.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (call != null) {
            call.cancel();
        }
        super.onDestroyView();
    }

    private void initViews() {
        emptyText = (TextView)rootView.findViewById(R.id.norecord);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        refreshLayout = (SwipyRefreshLayout)rootView.findViewById(R.id.swipyrefreshlayout);
    }

    private void initData() {
        Log.d(TAG, "initData: ");
        // The swipe layout cannot be pulled by the user; loadMoreContent only uses its spinner
        // through setRefreshing.
        refreshLayout.setRefreshing(false);
        refreshLayout.setEnabled(false);
        // getArguments() is used without a null check, so the fragment must be created with
        // arguments, as newInstance does.
        category = getArguments().getString("category");
        subcategory = getArguments().getString("subcategory");
        if (getArguments().containsKey("title")){
            title = getArguments().getString("title");
        }
        else  {
            title = category;
        }
        if (getArguments().containsKey("src")){
            source = getArguments().getString("src");
        }
        else {
            source="";
        }
        Log.d(TAG, "initData: "+category+"  "+title+"   "+source);
        // Built once per view; fetchContent shows it and its callbacks dismiss it.
        progressDialog = new MaterialDialog.Builder(getActivity())
                .title(R.string.loading)
                .content(R.string.please_wait)
                .progress(true, 0)
                .build();
        // A fresh list on each view creation, so a recreated view starts again from the first
        // page.
        articles = new ArrayList<>();
        offset = 0;
        hasMore = false;

        // check for network, if no network show alert dialog
        if (AppHelper.isNetworkAvailable(getActivity())) {
            fetchContent();
        }
        else {
            AppHelper.showAlertDialog(getActivity(), "Network", "No Network available", false);
        }

       // The list setup runs after fetchContent has only enqueued its request; Retrofit delivers
       // the response on the main thread later, so the layout manager is in place before the
       // adapter is set.
       layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // onLoadMore ignores its page and count arguments and pages by offset and hasMore. With no
        // network nothing loads and no alert is shown.
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                Log.d(TAG, "onLoadMore: ");
                if (AppHelper.isNetworkAvailable(getActivity())) {
                    if (hasMore) {
                        loadMoreContent();
                    }
                }
            }
        });

    }

    /*
       Method : fetchContent()
               loads the first page of articles for the category and subcategory
       */
    private void fetchContent() {
        Log.d(TAG, "getContent: ");
        // Shown here and dismissed in every callback path below.
        progressDialog.show();
        // An empty user id is sent unchanged when none is stored.
        SharedPreferences prefs = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
        String userid = prefs.getString("user_id", "");

        // Each load builds its own client and Retrofit instance, with 300-second read, write and
        // connect timeouts.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .readTimeout(300, TimeUnit.SECONDS)
                .writeTimeout(300, TimeUnit.SECONDS)
                .connectTimeout(300, TimeUnit.SECONDS)
                .build();

        ApiService apiService = new Retrofit.Builder()
                .baseUrl(BaseUrl.BASEURL.getUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build()
                .create(ApiService.class);
        Log.d(TAG, "getContent: "+category +"  "+offset);
        // The first request always goes out with offset 0, since initData reset it just before.
        call
                = apiService.listData(userid,category, subcategory, "article", "", offset,"");
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                Log.d(TAG, "onResponse: ");
                if (response.isSuccessful()) {
                    Log.d(TAG, "onResponse: success list data loading");
                    JsonObject json = response.body();
                    Log.d(TAG, "onResponse: json : " + json.toString());
                    // Only flag 1 carries listpostData; any other flag skips parsing and just
                    // dismisses the dialog below.
                    if (json.get("flag").getAsInt() == 1) {
                        JsonArray jsonArray = json.getAsJsonArray("listpostData");
                        for (int i = 0; i < jsonArray.size(); i++) {
                            JsonObject wsObject = jsonArray.get(i).getAsJsonObject();
                            if (null != wsObject) {
                                AppReading appReading = new AppReading();
                                appReading.setHash(wsObject.get("mob_post_hash").getAsString());
                                appReading.setTitle(wsObject.get("title").getAsString());
                                appReading.setAddDate(wsObject.get("add_date").getAsString());
                                // A missing url field and one of the type compared against JsonNull
                                // both become "". The click handler then treats "" as having no
                                // web link and opens the Content screen.
                                if (wsObject.get("url")!=null){
                                    if ((wsObject.get("url")==JsonNull.INSTANCE)){
                                        appReading.setUrl("");
                                    }
                                    else {
                                        appReading.setUrl(wsObject.get("url").getAsString());
                                    }
                                }
                                else {
                                    appReading.setUrl("");
                                }
                                // Rows are appended to the shared list in server order.
                                articles.add(appReading);
                                // vocab lists are also kept in the shared content cache
                                if (category.equalsIgnoreCase("VOCAB") || category.equals("VOCAB_WORDS")) {
                                    ContentCache.setAppReadings(articles);
                                }
                            } else {
                                Log.d(TAG, "onResponse: object null ");
                            }
                        }
                        // articles was emptied by initData, so its size here is the first page's
                        // row count. For example, 50 rows give offset 50 and hasMore true; 30 rows
                        // give offset 50 and hasMore false, so no further page is requested.
                        if (articles.size() > 0) {
                            offset = offset + 50;
                            if (articles.size() >= 50) {
                                Log.d(TAG, "onResponse: size :" + articles.size());
                                Log.d(TAG, "onResponse: state :" + true);
                                hasMore = true;
                            }
                            // create adapter
                            if (getActivity() != null) { /* the activity may already be gone
                                                          * when the response arrives
                                                          */
                                adapter = new ContentAdapter();
                                // This branch runs once per view, so the divider and animator are
                                // added once. The slide-in wrapper is what the RecyclerView holds,
                                // while loadMoreContent notifies the inner adapter.
                                recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), R.drawable.divider));
                                recyclerView.setItemAnimator(new jp.wasabeef.recyclerview.animators.FadeInAnimator());
                                recyclerView.setAdapter(new SlideInLeftAnimationAdapter(adapter));
                            }
                            else {
                                Log.w(TAG, "onResponse: Activity destroyed");
                            }
                        } else {
                            // An empty first page swaps the list for the norecord text.
                            hasMore = false;
                            emptyText.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        }
                    }
                    // Reached for both flag outcomes, so the dialog closes even when nothing was
                    // parsed.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } else {
                    // Only this branch and onFailure show a toast for a failed load.
                    Log.w(TAG, "onResponse: list data loading failed : " + response.code() + " " + response.message());
                    if (getActivity() != null) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        Toast.makeText(getActivity(), "Something went wrong, Please try again", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Log.e(TAG, "onFailure: " + t.getMessage());
                t.printStackTrace();
                if (getActivity() != null) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    Toast.makeText(getActivity(), "Something went wrong, Please try again", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /*
       Method : loadMoreContent()
               loads the next page of articles for the category
       */
    private void loadMoreContent() {
        Log.d(TAG, "loadMoreContent: ");
        // The swipe layout's spinner stands in for the dialog and is cleared in every callback
        // path: success, error status and failure.
        refreshLayout.setRefreshing(true);
        SharedPreferences prefs = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
        String userId = prefs.getString("user_id", "");

        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .readTimeout(300, TimeUnit.SECONDS)
                .connectTimeout(300, TimeUnit.SECONDS)
                .writeTimeout(300, TimeUnit.SECONDS)
                .build();

        ApiService apiService = new Retrofit.Builder()
                .baseUrl(BaseUrl.BASEURL.getUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build()
                .create(ApiService.class);
        Log.d(TAG, "loadMoreContent: "+category +"  "+offset);
        // Same request as fetchContent, but with the offset left by the previous page, e.g. 50 for
        // the second page.
        call
                = apiService.listData(userId, category, subcategory, "article", "", offset,"");
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                Log.d(TAG, "onResponse: ");
                if (response.isSuccessful()) {
                    Log.d(TAG, "onResponse: success list data loading");
                    JsonObject json = response.body();
                    Log.d(TAG, "onResponse: json : " + json.toString());
                    if (json.get("flag").getAsInt() == 1) {
                        JsonArray jsonArray = json.getAsJsonArray("listpostData");
                        for (int i = 0; i < jsonArray.size(); i++) {
                            JsonObject wsObject = jsonArray.get(i).getAsJsonObject();
                            if (null != wsObject) {
                                AppReading appReading = new AppReading();
                                appReading.setHash(wsObject.get("mob_post_hash").getAsString());
                                appReading.setTitle(wsObject.get("title").getAsString());
                                appReading.setAddDate(wsObject.get("add_date").getAsString());
                                if (wsObject.get("url")!=null){
                                    if ((wsObject.get("url")==JsonNull.INSTANCE)){
                                        appReading.setUrl("");
                                    }
                                    else {
                                        appReading.setUrl(wsObject.get("url").getAsString());
                                    }
                                }
                                else {
                                    appReading.setUrl("");
                                }
                                articles.add(appReading);
                                // vocab lists are also kept in the shared content cache
                                if (category.equalsIgnoreCase("VOCAB") || category.equals("VOCAB_WORDS")) {
                                    ContentCache.setAppReadings(articles);
                                }
                            } else {
                                Log.d(TAG, "onResponse: object null ");
                            }
                        }
                        // Unlike the first page, any non-empty page keeps hasMore true. For
                        // example, a second page of 10 rows gives offset 100, and the next request
                        // coming back empty sets hasMore false and shows the no-new-records toast.
                        if (getActivity() != null) {
                            if (jsonArray.size() > 0) {
                                offset = offset + 50;
                                hasMore = true;
                                // Notifies the adapter that fetchContent created; the new rows are
                                // already in articles, which the adapter reads.
                                adapter.notifyDataSetChanged();
                            } else {
                                hasMore = false;
                                Toast.makeText(getActivity(), R.string.no_new_records, Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else if (json.get("flag").getAsInt() == 0) {
                        hasMore = false;
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), R.string.no_new_records, Toast.LENGTH_SHORT).show();
                        }
                    }
                    // Any other flag value leaves hasMore unchanged and only stops the spinner.
                    if (refreshLayout.isRefreshing()) {
                        refreshLayout.setRefreshing(false);
                    }
                } else {
                    Log.w(TAG, "onResponse: list data loading failed : " + response.code() + " " + response.message());
                    if (refreshLayout.isRefreshing()) {
                        refreshLayout.setRefreshing(false);
                    }
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), R.string.error_msg, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Log.e(TAG, "onFailure: " + t.getMessage());
                t.printStackTrace();
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), R.string.error_msg, Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Has no list of its own; the item count and every row come from the fragment's articles list.
     */
    private class ContentAdapter extends RecyclerView.Adapter {

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because createItemViewHolder is the only creator and always returns
            // an ItemViewHolder.
            bindViewHolder((ItemViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemViewHolder(parent, viewType);
        }

        public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.listitem, parent, false);
            return new ItemViewHolder(itemView);
        }

        /**
         * A new click listener is set on each bind and captures the bound position, used to look
         * up the row when tapped.
         */
        public void bindViewHolder(ItemViewHolder holder, final int position) {

            holder.titleView.setText(articles.get(position).getTitle());
            holder.dateView.setText(articles.get(position).getAddDate());

            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // From the "KnowledgeContainer" source a tap opens CANewsActivity with the
                    // hash and position, passing title under "category", and does no network
                    // check.
                    if (source.equals("KnowledgeContainer")) {
                        Intent intent = new Intent(getActivity(), CANewsActivity.class);
                        intent.putExtra("hash", articles.get(position).getHash());
                        intent.putExtra("position", position);
                        intent.putExtra("category", title);
                        intent.putExtra("activity","ContentListFragment");
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
                    }
                    else {
                        if (AppHelper.isNetworkAvailable(getActivity())) {
                            // A web link must be non-null, non-empty and not the literal text
                            // "null"; such rows open WebArticle with the url, and all others open
                            // Content with the hash under "id".
                            if ((articles.get(position).getUrl() != null) && !articles.get(position).getUrl().isEmpty()
                                    && !(articles.get(position).getUrl().equals("null"))) {
                                Intent intent = new Intent(getActivity(), WebArticle.class);
                                intent.putExtra("url", articles.get(position).getUrl());
                                intent.putExtra("info_title", title);
                                startActivity(intent);
                                getActivity().overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
                            } else {
                                Intent intent = new Intent(getActivity(), Content.class);
                                intent.putExtra("id", articles.get(position).getHash());
                                intent.putExtra("info_title", title);
                                intent.putExtra("position", position);
                                intent.putExtra("activity","ContentListFragment");
                                Log.d(TAG, "onClick: " + " id:" + articles.get(position).getHash() + "info_title" + title + "position" + position);
                                startActivity(intent);
                                getActivity().overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);

                            }

                        } else {
                            // Without a network neither screen is opened; only the alert appears.
                            AppHelper.showAlertDialog(getActivity(), "Network", "No Network available", false);
                        }
                    }
                }
            });
        }


        @Override
        public int getItemCount() {
            return articles.size();
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
        }


        /**
         * Holds the title, date and clickable row views, looked up once when the row is inflated.
         */
        class ItemViewHolder extends RecyclerView.ViewHolder {

            TextView titleView;
            TextView dateView;
            RelativeLayout itemLayout;

            ItemViewHolder(View v) {
                super(v);
                titleView = (TextView) v.findViewById(R.id.itemcontent);
                dateView = (TextView) v.findViewById(R.id.itemdate);
                itemLayout = (RelativeLayout) v.findViewById(R.id.rlListItem);
            }
        }
    }

}
