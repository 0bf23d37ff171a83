/*
 * Lists reading items taken from the local database, choosing the query from the src argument.
 * ExamContainer selects exam content, FEContainer selects category plus subcategory,
 * KnowledgeContainer selects current affairs, and anything else selects category content.
 * newInstance packs the arguments into a Bundle, which onCreateView reads through initViews and
 * then initData. initData runs the query synchronously and attaches an animated adapter, or shows
 * the empty-state text when nothing matches. For KnowledgeContainer categories starting with CA_,
 * an endless scroll listener fetches further current-affairs items dated after the last loaded
 * one, appends them to contentItems and writes them to the database.
 */
package com.nortazo;

import android.content.Context;
import android.content.Intent;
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

import jp.wasabeef.recyclerview.adapters.SlideInLeftAnimationAdapter;

import com.nortazo.api.ApiService;
import com.nortazo.api.AppReading;
import com.nortazo.careerflite.R;
import com.nortazo.config.BaseUrl;
import com.nortazo.database.AppDatabase;
import com.nortazo.helper.AppHelper;
import com.nortazo.helper.DataSync;
import com.nortazo.tab.WebArticle;
import com.nortazo.util.DividerItemDecoration;
import com.nortazo.util.EndlessScrollListener;
import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;

import okhttp3.OkHttpClient;

import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ContentListFragment extends Fragment {
    private String category = "";
    private String type;
    private String examId;
    /**
     * Selects both the query in initData and the navigation on row taps. An empty value falls
     * through to the plain category query.
     */
    private String source = "";
    /**
     * Sent as info_title to WebArticle and Content; falls back to the category when no title
     * argument exists.
     */
    private String title;
    private TextView noRecordText;
    private View rootView;
    private RecyclerView recyclerView;
    private ContentRecyclerAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * Shared with ContentRecyclerAdapter and grown in place by loadMoreContent. Its last element's
     * add date is the cursor for the next server page.
     */
    private List<AppReading> contentItems;
    /**
     * Pull gestures are disabled in initData, so this only serves as the spinner during load-more.
     */
    private SwipyRefreshLayout swipeRefreshLayout;

    /**
     * All five values go into the fragment arguments, so the platform restores them if it
     * re-creates the fragment. src is stored under the key "src" and examId under "exam_id".
     */
    public static ContentListFragment newInstance(String category, String type, String examId, String src, String title) {
        ContentListFragment fragment = new ContentListFragment();

        Log.d("ContentListFragment", "newInstance: category :" + category+" "+type+" "+examId+" "+src);
        Bundle bundle = new Bundle();
        bundle.putString("category", category);
        bundle.putString("type", type);
        bundle.putString("exam_id", examId);
        bundle.putString("title", title);
        bundle.putString("src", src);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("ContentListFragment", "onCreateView");

        rootView = inflater.inflate(R.layout.content_list, container, false);
        // initViews must run before initData, because the load methods use recyclerView,
        // noRecordText and layoutManager.
        initViews();
        initData();

        return rootView;
    }

    private void initViews() {
        noRecordText =  rootView.findViewById(R.id.norecord);
        swipeRefreshLayout = rootView.findViewById(R.id.swipyrefreshlayout);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
    }

    private void initData() {
        Log.d("ContentListFragment", "initData: ");
        // Refreshing is switched off and the swipe gesture disabled here; loadMoreContent turns
        // the spinner on, and each of its callbacks turns it off.
        swipeRefreshLayout.setRefreshing(false);
        swipeRefreshLayout.setEnabled(false);
        examId = getArguments().getString("exam_id");
        category = getArguments().getString("category");
        type = getArguments().getString("type");

        // title falls back to the category, and source to an empty string, only when their keys
        // are absent from the arguments.
        if (getArguments().containsKey("title"))
            title = getArguments().getString("title");
        else
            title = category;

        if(getArguments().containsKey("src"))
            source = getArguments().getString("src");
        else
            source = "";

        Log.d("ContentListFragment", "initData: "+category+"  "+type+"   "+source);

        // For a "gcm" source with the career_options category, DataSync.syncAppReading is called
        // before the local query runs.
        if (source.equals("gcm") && category.equals("career_options")) {
            DataSync.syncAppReading(getActivity());
        }

        // The int given to loadContentList picks the query: 1 reads current affairs, 0 reads the
        // category's content list.
        if (source.equals("ExamContainer"))
            loadExamContentList(examId, type);
        else if (source.equals("FEContainer"))
            loadContentListByType(category, type);
        else if (source.equals("KnowledgeContainer"))
            loadContentList(category, 1);
        else
            loadContentList(category, 0);

        // Only KnowledgeContainer lists whose category starts with CA_ fetch more from the server.
        // Without a network, onLoadMore does nothing, and the other lists show only what the
        // database returned.
        if (source.equals("KnowledgeContainer") && category.startsWith("CA_")) {
            recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
                @Override
                public void onLoadMore(int page, int totalItemsCount) {
                    Log.d("ContentListFragment", "onLoadMore: ");
                    if (AppHelper.isNetworkAvailable(getActivity()))
                        loadMoreContent();
                }
            });
        }
    }

    /**
     * Opens the shared database, runs one of two queries chosen by type, and closes it before
     * touching any views.
     */
    private void loadContentList(String category, int type) {
        Log.d("ContentListFragment", "getContentList: "+category);

        AppDatabase.getInstance().openDatabase();

        if (type == 0)
            contentItems = AppDatabase.getInstance().getContentListByCategory(category);
        else
            contentItems = AppDatabase.getInstance().getCurrentAffairsByCategory(category);

        AppDatabase.getInstance().closeDatabase();

        // A non-empty result gets a divider, a fade animator and a slide-in wrapper around the
        // adapter. An empty result hides the list and shows the no-record text, leaving adapter
        // null.
        if(contentItems.size() > 0) {
            adapter = new ContentRecyclerAdapter();
            recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), R.drawable.divider));
            recyclerView.setItemAnimator(new jp.wasabeef.recyclerview.animators.FadeInAnimator());
            recyclerView.setAdapter(new SlideInLeftAnimationAdapter(adapter));
        } else {
            noRecordText.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }
    /**
     * Works like loadContentList but queries by category and subcategory; the result is shown the
     * same way.
     */
    private void loadContentListByType(String category, String type) {
        Log.d("ContentListFragment", "getContentList: "+category+" "+type);

        AppDatabase.getInstance().openDatabase();
        contentItems = AppDatabase.getInstance().getContentListBySubcategory(category, type);
        AppDatabase.getInstance().closeDatabase();

        if(contentItems.size() > 0) {
            adapter = new ContentRecyclerAdapter();
            recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), R.drawable.divider));
            recyclerView.setItemAnimator(new jp.wasabeef.recyclerview.animators.FadeInAnimator());
            recyclerView.setAdapter(new SlideInLeftAnimationAdapter(adapter));
        } else {
            noRecordText.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Works like loadContentList but selects the rows for one exam id and type.
     */
    private void loadExamContentList(String examId, String type) {
        Log.d("ContentListFragment", "getContentListForExam: "+examId+" "+type);

        AppDatabase.getInstance().openDatabase();
        contentItems = AppDatabase.getInstance().getContentListForExam(examId, type);
        AppDatabase.getInstance().closeDatabase();

        if(contentItems.size() > 0) {
            adapter = new ContentRecyclerAdapter();
            recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), R.drawable.divider));
            recyclerView.setItemAnimator(new jp.wasabeef.recyclerview.animators.FadeInAnimator());
            recyclerView.setAdapter(new SlideInLeftAnimationAdapter(adapter));
        } else {
            noRecordText.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Pages by date rather than by offset. It sends the add date of the last item currently in
     * contentItems, so each request continues from where the loaded list ends.
     */
    private void loadMoreContent() {
        Log.d("ContentListFragment", "loadMoreContent: ");
        swipeRefreshLayout.setRefreshing(true);

        // Falls back to an empty user id when none is stored under "user".
        String user_id = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE).getString("user_id", "");

        // 5 * 60 seconds gives a five-minute read, connect and write timeout.
        OkHttpClient okClient = new OkHttpClient.Builder()
                .readTimeout(5 * 60, TimeUnit.SECONDS)
                .connectTimeout(5 * 60, TimeUnit.SECONDS)
                .writeTimeout(5 * 60, TimeUnit.SECONDS)
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BaseUrl.BASEURL.getUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .client(okClient)
                .build();

        ApiService apiService = retrofit.create(ApiService.class);

        Log.d("ContentListFragment", "loadMoreContent: "+category+"  "+contentItems.get(contentItems.size()-1).getAddDate());
        Call<JsonObject> call = apiService.getCurrentAffairs(user_id, category, contentItems.get(contentItems.size()-1).getAddDate());

        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                Log.d("ContentListFragment", "onResponse: ");
                if(response.isSuccessful()) {
                    Log.d("ContentListFragment", "onResponse: success list data loading");
                    JsonObject obj = response.body();
                    // Only flag 1 appends rows; any other flag just stops the spinner below.
                    if(obj.get("flag").getAsInt() == 1) {
                        JsonArray jsonArray = obj.getAsJsonArray("current_affairs");
                        AppDatabase.getInstance().openDatabase();
                        // The array is walked from its last element to its first, so rows are
                        // appended to contentItems in reverse server order.
                        for (int i=jsonArray.size()-1; i >= 0; i--) {
                            JsonObject jsonObject = jsonArray.get(i).getAsJsonObject();
                            if (jsonObject != null) {
                                AppReading item = new AppReading();
                                item.setHash(jsonObject.get("mob_post_hash").getAsString());
                                item.setTitle(jsonObject.get("title").getAsString());
                                item.setContent(jsonObject.get("content").getAsString());
                                item.setAddDate(jsonObject.get("add_date").getAsString());
                                item.setCategory(jsonObject.get("category").getAsString());
                                item.setSubcategory(jsonObject.get("subcategory").getAsString());
                                item.setType(jsonObject.get("type").getAsString());
                                item.setSeqNo(jsonObject.get("seq_no").getAsInt());
                                item.setStatus(jsonObject.get("status").getAsString());
                                item.setNotify(Integer.valueOf(jsonObject.get("is_notify").getAsInt()));

                                // A missing url and a JSON null url are both stored as an empty
                                // string, which the click handler treats as having no url.
                                if ((jsonObject.get("url") != null) && (jsonObject.get("url") != JsonNull.INSTANCE)) {
                                    item.setUrl(jsonObject.get("url").getAsString());
                                } else {
                                    item.setUrl("");
                                }

                                contentItems.add(item);
                                // Each received item is both added to the displayed list and
                                // saved. deleteAppReadingDataById runs with the same hash right
                                // before insertAppReading.
                                AppDatabase.getInstance().deleteAppReadingDataById(item.getHash());
                                AppDatabase.getInstance().insertAppReading(item);
                            } else {
                                Log.d("ContentListFragment", "onResponse: object null ");
                            }
                        }

                        // The database stays open for the whole loop. One notifyDataSetChanged on
                        // the inner adapter then covers every appended row.
                        AppDatabase.getInstance().closeDatabase();
                        adapter.notifyDataSetChanged();
                    }

                    // The spinner is stopped after any successful HTTP reply, whatever its flag.
                    if (swipeRefreshLayout.isRefreshing())
                        swipeRefreshLayout.setRefreshing(false);
                }else {
                    Log.w("ContentListFragment", "onResponse: list data loading failed : "+response.code()+" "+response.message());
                    if (swipeRefreshLayout.isRefreshing())
                        swipeRefreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Log.e("ContentListFragment", "onFailure: " + t.getMessage());
                t.printStackTrace();
                if (swipeRefreshLayout.isRefreshing())
                    swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Reads contentItems directly, so rows appended by loadMoreContent appear after a notify.
     * Every holder is an ItemViewHolder built from the listitem layout.
     */
    private class ContentRecyclerAdapter extends RecyclerView.Adapter {
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
            bindItem((ItemViewHolder)viewHolder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return createItemViewHolder(viewGroup, viewType);
        }

        public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem, parent, false);
            return new ItemViewHolder(view);
        }

        public void bindItem(final ItemViewHolder holder, final int position) {
            holder.titleView.setText(contentItems.get(position).getTitle());
            // The add date is formatted by AppHelper.formatDate using the "appReading" style.
            holder.dateView.setText(AppHelper.formatDate(contentItems.get(position).getAddDate(), "appReading"));
            holder.rowLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // KnowledgeContainer rows always open CANewsActivity with hash, position and
                    // category, whatever their url. Other rows open WebArticle when the url is
                    // non-null, non-empty and not the text "null", and Content by hash otherwise.
                    if(source.equals("KnowledgeContainer")) {
                        Intent intent = new Intent(getActivity(), CANewsActivity.class);
                        intent.putExtra("hash", contentItems.get(position).getHash());
                        intent.putExtra("position", position);
                        intent.putExtra("category", category);
                        intent.putExtra("activity", "ContentListFragment");
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
                    } else {
                        if ((contentItems.get(position).getUrl() != null) && (!contentItems.get(position).getUrl().isEmpty())
                                && !(contentItems.get(position).getUrl().equals("null"))) {

                            // WebArticle is opened only with a network; without one an alert is
                            // shown and nothing else happens.
                            if (AppHelper.isNetworkAvailable(getActivity())) {
                                Intent intent = new Intent(getActivity(), WebArticle.class);
                                intent.putExtra("url", contentItems.get(position).getUrl());
                                intent.putExtra("info_title", title);
                                startActivity(intent);
                                getActivity().overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
                            } else {
                                AppHelper.showAlertDialog(getActivity(), "Network", "No Network Connection", false);
                            }
                        } else {
                            Intent intent = new Intent(getActivity(), Content.class);
                            intent.putExtra("id", contentItems.get(position).getHash());
                            intent.putExtra("info_title", title);
                            intent.putExtra("activity", "ContentListFragment");
                            startActivity(intent);
                            getActivity().overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
                        }
                    }
                }
            });
        }
        @Override
        public int getItemCount() {
            return contentItems.size();
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
        }
        /**
         * Looks up the three row views once per holder. rlListItem is the view that receives row
         * clicks.
         */
        class ItemViewHolder extends RecyclerView.ViewHolder {
            TextView titleView;
            TextView dateView;
            RelativeLayout rowLayout;

            ItemViewHolder(View itemView) {
                super(itemView);
                titleView = itemView.findViewById(R.id.itemcontent);
                dateView = itemView.findViewById(R.id.itemdate);
                rowLayout = itemView.findViewById(R.id.rlListItem);
            }
        }
    }
}
