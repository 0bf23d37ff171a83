/*
 * Shows a paged list of article entries for one category, which comes from the launching intent,
 * fetched from a remote API fifty rows at a time. onCreate sets the header from the category and
 * starts the first request behind a blocking progress dialog. A scroll listener asks for the next
 * page once the list comes to rest on its last row. Each page with flag 1 appends rows to the
 * shared items list, advances offset and sets canLoadMore again; any other flag stops paging and
 * either adds a footer or shows the empty-state text. Tapping a row opens its url in WebArticle,
 * or opens the Content screen by id when the row has no usable url.
 */
package com.nortazo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.nortazo.api.ApiService;
import com.nortazo.careerflite.R;
import com.nortazo.config.BaseUrl;
import com.nortazo.helper.AppHelper;
import com.nortazo.tab.WebArticle;
import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import okhttp3.OkHttpClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ContentListActivity extends Activity {

    private static final String TAG = ContentListActivity.class.getSimpleName();

    private TextView centerText = null;
    private TextView noRecordText;
    ListView listView = null;
    /**
     * Guards against overlapping page requests. The scroll listener clears it before fetching, and
     * only the response and failure callbacks set it again. A reply whose flag is not 1 leaves it
     * false, so no later scroll starts another request.
     */
    boolean canLoadMore = true;
    private String category = "";
    private String activityName = "";
    /**
     * Start position sent to the API for the next page. It grows by 50 after each page with flag
     * 1, so the third request sends 100. Zero also marks the first load, which shows the
     * full-screen dialog and creates the adapter.
     */
    private int offset=0;

    RelativeLayout progressMoreLayout = null;
    /**
     * Rows read directly by ContentListAdapter. Each map holds id, title, add_date and url, and
     * url is an empty string when the server sent none.
     */
    ArrayList<HashMap<String, String>> items = null;
    ContentListAdapter adapter = null;
    MaterialDialog progressDialog = null;
    /**
     * Holds the most recent request; each fetch replaces it.
     */
    Call<JsonObject> call;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because the platform rejects window feature requests
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.exam_faq);

        Log.d(TAG, "onCreate");

        // Created before startLoading because every response appends to this list.
        items = new ArrayList<>();
        initViews();
        startLoading();

        // Paging is triggered from scroll-state changes rather than from onScroll, so a request
        // starts only once scrolling has stopped.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                int count = listView.getCount();
                // With 50 rows loaded, count is 50 and getLastVisiblePosition must reach 49. A
                // footer view, once added, is included in count.
                if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && listView.getLastVisiblePosition() >= count - 1 && canLoadMore) {
                    // Cleared before the request so repeated idle events at the bottom do not
                    // request the same offset twice.
                    canLoadMore = false;
                    loadNextPage();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    private void initViews() {
        noRecordText = findViewById(R.id.norecord);
        progressMoreLayout = findViewById(R.id.progress_more);
        centerText = findViewById(R.id.center_text2);
        listView = findViewById(R.id.faqlist);

        // activityName is used only to decide where back navigation goes.
        category = getIntent().getStringExtra("category");
        activityName = getIntent().getStringExtra("activity");

        // Maps each known category key to a header title, and gives the English-learning keys a
        // left icon as well; an unmatched key leaves the header text from the layout.
        switch (category) {
            case "basic_eng":
                centerText.setText("Basic English");
                centerText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.le_basic_icon,0,0,0);
                break;
            case "advance_eng":
                centerText.setText("Advance English");
                centerText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.le_advance_icon,0,0,0);
                break;
            case "intermediate_eng":
                centerText.setText("Intermediate English");
                centerText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.le_intermediate_icon,0,0,0);
                break;
            case "english_tips":
                centerText.setText("English Tips");
                centerText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.english_tips_icon,0,0,0);
                break;
            case "others":
                centerText.setText("Others");
                centerText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.le_others_icon,0,0,0);
                break;
            case "vocab":
                centerText.setText("Vocabulary");
                centerText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.vocabulary_icon,0,0,0);
                break;
            case "FINANCIAL_AFFAIRS":
                centerText.setText("Financial Affairs");
                break;
            case "GD_PI":
                centerText.setText("GD & PI");
                break;
            case "COMMERCE_TERMINOLOGY":
                centerText.setText("Commerce Terminologies");
                break;
            case "SCIENCE_TERMINOLOGY":
                centerText.setText("Science Terminologies");
                break;
            case "COMPUTER_TERMINOLOGY":
                centerText.setText("Computer Terminologies");
                break;
            case "BANKING_TERMINOLOGY":
                centerText.setText("Banking Terminologies");
                break;
            case "FE_INDIA":
                centerText.setText("University/Colleges");
                break;
            case "HINDUNEWS":
                centerText.setText("News");
                break;
        }
    }

    private void startLoading() {
        // Built once and reused. fetchContentList shows it only while offset is 0, so later pages
        // show the smaller progress_more row instead.
        progressDialog = new MaterialDialog.Builder(this)
                .title(R.string.loading)
                .content(R.string.please_wait)
                .progress(true, 0)
                .canceledOnTouchOutside(false).build();

        // Without a network no request is made and only an alert appears, leaving the list empty.
        if (AppHelper.isNetworkAvailable(this))
            fetchContentList();
        else
            AppHelper.showAlertDialog(this, "Network", "No Network Connection", false);
    }

    private void loadNextPage() {
        if (AppHelper.isNetworkAvailable(this)) {
            // The footer spinner is made visible here; every callback path of fetchContentList
            // hides it again.
            progressMoreLayout.setVisibility(View.VISIBLE);
            fetchContentList();
        } else
            AppHelper.showAlertDialog(this, "Network", "No Network Connection", false);
    }

    @Override
    public void onBackPressed() {
        // When the launching extra was "gcm", back first starts LeftAndRightActivity at position
        // 0; in every case this screen then finishes.
        if (activityName.equals("gcm")) {
            Intent intent = new Intent(this, LeftAndRightActivity.class);
            intent.putExtra("position", 0);
            startActivity(intent);
        }

        finish();
        // Called right after finish so the slide-back animation replaces the default close
        // transition.
        overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);
    }

    /**
     * Builds a fresh OkHttp client and Retrofit instance on every call. It then requests one page
     * of "article" entries for the stored user and the category at the current offset. Retrofit
     * delivers the reply through the callback on the main thread, so the callbacks may touch views
     * directly.
     */
    private void fetchContentList() { //loading data
        Log.d(TAG, "getListData: ");
        if(offset == 0) {
            progressDialog.show();
        }

        SharedPreferences sharedPreferences = getSharedPreferences("user", Context.MODE_PRIVATE);
        // Falls back to an empty user id when none is stored under "user".
        String user_id = sharedPreferences.getString("user_id", "");

        // Read, write and connect timeouts are each five minutes.
        OkHttpClient okClient = new OkHttpClient.Builder()
                .readTimeout(5, TimeUnit.MINUTES)
                .writeTimeout(5, TimeUnit.MINUTES)
                .connectTimeout(5, TimeUnit.MINUTES)
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BaseUrl.BASEURL.getUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .client(okClient)
                .build();

        ApiService apiService = retrofit.create(ApiService.class);
        // Apart from user id, category, the "article" type and offset, the listData arguments are
        // sent as empty strings.
        call = apiService.listData(user_id, category, "", "article", "", offset,"");

        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                Log.d(TAG, "onResponse: ");
                if (response.isSuccessful()) {
                    Log.d(TAG, "onResponse: success");
                    JsonObject obj = response.body();

                    // Flag 1 means listpostData holds rows to append; any other value is treated
                    // as the end of the list.
                    if(obj.get("flag").getAsInt() == 1) {
                        JsonArray data = obj.getAsJsonArray("listpostData");
                        for (int i=0; i<data.size();i++){
                            JsonObject jsonObject = data.get(i).getAsJsonObject();
                            Log.d(TAG, "onResponse: Json Object : "+jsonObject.toString());
                            HashMap<String, String> item = new HashMap<>();

                            // mob_post_hash becomes the row id that is later passed to Content.
                            item.put("id", jsonObject.get("mob_post_hash").getAsString());
                            item.put("title", jsonObject.get("title").getAsString());
                            item.put("add_date", jsonObject.get("add_date").getAsString());

                            // A missing key yields null, and an explicit JSON null yields
                            // JsonNull.INSTANCE. Both are stored as an empty string so the click
                            // handler sees no url.
                            if (jsonObject.get("url") != null && jsonObject.get("url") != JsonNull.INSTANCE) {
                                item.put("url", jsonObject.get("url").getAsString());
                            } else {
                                item.put("url", "");
                            }

                            items.add(item);
                        }

                        // The first page attaches a new adapter. Later pages only notify the
                        // existing adapter, because it reads items directly.
                        if (offset == 0) {
                            adapter = new ContentListAdapter(ContentListActivity.this);
                            listView.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }

                        progressMoreLayout.setVisibility(View.GONE);
                        // Advances by a fixed 50 whatever the number of rows returned, giving 0,
                        // 50, 100 across three pages.
                        offset += 50;
                        canLoadMore = true;

                        if (progressDialog != null && progressDialog.isShowing())
                            progressDialog.dismiss();
                    } else {
                        // End of data: paging stops for good. If earlier pages loaded rows, a
                        // non-selectable footer is added below them; otherwise the no-record text
                        // is shown.
                        canLoadMore = false;
                        if (items.size() > 0) {
                            System.out.println("footer");
                            ViewGroup viewObj = (ViewGroup) getLayoutInflater().inflate(R.layout.footer_layout, listView, false);
                            listView.addFooterView(viewObj, null, false);

                            if (offset == 0) {
                                adapter = new ContentListAdapter(ContentListActivity.this);
                                listView.setAdapter(adapter);
                            } else
                                adapter.notifyDataSetChanged();
                        } else {
                            noRecordText.setVisibility(View.VISIBLE);
                        }

                        if (progressDialog != null && progressDialog.isShowing())
                            progressDialog.dismiss();

                        progressMoreLayout.setVisibility(View.GONE);
                    }

                } else {
                    // On an HTTP error canLoadMore is set back to true, so scrolling to the bottom
                    // again retries the same page.
                    Log.w(TAG, "onResponse: list data loading failed : " + response.code() + " " + response.message());
                    progressMoreLayout.setVisibility(View.GONE);
                    canLoadMore = true;
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Log.e(TAG, "onFailure: " + t.getMessage());
                t.printStackTrace();
                // canLoadMore is also set back to true after a network failure.
                progressMoreLayout.setVisibility(View.GONE);
                canLoadMore = true;
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
            }
        });
    }

    /**
     * Serves rows straight from the activity's items list, so appending to that list and calling
     * notifyDataSetChanged is enough to show new rows.
     */
    private class ContentListAdapter extends BaseAdapter {

        public ContentListAdapter(Context context) {
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as its id.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View rowView;

            // Each call inflates a fresh row from the listitem layout.
            rowView = getLayoutInflater().inflate(R.layout.listitem, parent, false);

            TextView mContentView = rowView.findViewById(R.id.itemcontent);
            TextView mDateView = rowView.findViewById(R.id.itemdate);

            mContentView.setText(items.get(position).get("title"));
            mDateView.setText(items.get(position).get("add_date"));

            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A url counts as usable only when it is non-null, non-empty and not the
                    // literal text "null". Such rows open WebArticle; the others open Content with
                    // the row's hash id. Both routes pass the header text as info_title.
                    if ((items.get(position).get("url") != null) && (!items.get(position).get("url").isEmpty())
                            && !(items.get(position).get("url").equals("null"))) {
                        Intent intent = new Intent(ContentListActivity.this, WebArticle.class);
                        intent.putExtra("url", items.get(position).get("url"));
                        intent.putExtra("info_title", centerText.getText().toString());
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
                    } else {
                        Intent intent = new Intent(ContentListActivity.this, Content.class);
                        intent.putExtra("id", items.get(position).get("id"));
                        intent.putExtra("info_title", centerText.getText().toString());
                        intent.putExtra("activity", "ContentListActivity");
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
                    }
                }
            });

            return rowView;
        }
    }
}
