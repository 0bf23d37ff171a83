/*
 * Lists solved papers as PDF entries for the current user and opens the tapped one in WebArticle.
 * loadPdfData reads the user id from the "user" preferences and enqueues one Retrofit request. On
 * flag 1 it turns each element of the listpostData array into a string map with id, title,
 * add_date and url. PdfListAdapter shows the titles and passes url and title on to WebArticle, and
 * an empty result shows the no-record view instead. Every outcome dismisses the progress dialog;
 * all except a network failure also show an error toast.
 */
package com.nortazo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.nortazo.api.ApiService;
import com.nortazo.careerflite.R;
import com.nortazo.config.BaseUrl;
import com.nortazo.tab.WebArticle;
import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import okhttp3.OkHttpClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class SolvedPapersListActivity extends AppCompatActivity {

    private static final String TAG = SolvedPapersListActivity.class.getSimpleName();
    private RecyclerView recyclerView;
    private TextView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recycler_list);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view) ;
        emptyView = (TextView) findViewById(R.id.norecord);

        // Only the layout manager is set here; the adapter is attached when the response arrives.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        loadPdfData();
    }

    private void loadPdfData(){
        Log.d(TAG, "getPdfData");
        // build() followed by the show() below displays the dialog once, and each branch of the
        // callback dismisses it.
        final MaterialDialog progressDialog = new MaterialDialog.Builder(this)
                .title(R.string.loading)
                .content(R.string.please_wait)
                .progress(true, 0)
                .build();
        progressDialog.show();

        // Connect, read and write timeouts are all five minutes, so a slow server can hold the
        // dialog up that long before onFailure.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .readTimeout( 5, TimeUnit.MINUTES )
                .writeTimeout( 5, TimeUnit.MINUTES )
                .connectTimeout( 5, TimeUnit.MINUTES )
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BaseUrl.BASEURL.getUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build();

        ApiService apiService = retrofit.create(ApiService.class);
        // An empty string is sent when no user id has been stored.
        final String userId = getSharedPreferences("user", MODE_PRIVATE).getString("user_id", "");
        Log.d(TAG, "getPdfData: "+userId);

        // Passes the user id, the literal SOLVED_PAPERS and pdf, with the remaining arguments left
        // as empty strings or zero.
        apiService.listData(userId, "SOLVED_PAPERS", "", "pdf", "", 0, "").enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                Log.d(TAG, "onResponse:  enter");
                if(response.isSuccessful()) {
                    Log.d(TAG, "onResponse:  successful ");
                    JsonObject jsonResponse = response.body();

                    if(jsonResponse.get("flag").getAsInt()==1){
                        final List<HashMap<String,String>> pdfList = new ArrayList<HashMap<String, String>>();

                        // Each element must be an object carrying mob_post_hash, title and
                        // add_date, because these are read with getAsString without a presence
                        // check; only url is handled as optional.
                        JsonArray listpostData = jsonResponse.getAsJsonArray("listpostData");
                        for(int i=0;i<listpostData.size();i++){
                            JsonObject jsonObject = listpostData.get(i).getAsJsonObject();
                            Log.d(TAG, "onResponse: Json Object : "+jsonObject.toString());
                            HashMap<String,String> pdfItem = new HashMap<String, String>();
                            // The post hash is stored under the key id.
                            pdfItem.put("id",jsonObject.get("mob_post_hash").getAsString());
                            pdfItem.put("title",jsonObject.get("title").getAsString());
                            pdfItem.put("add_date",jsonObject.get("add_date").getAsString());
                            // When "url" is absent or equals JsonNull.INSTANCE, an empty string is stored, so
                            // the "url" extra passed to WebArticle is never missing.
                            if(jsonObject.get("url") != null && jsonObject.get("url")!= JsonNull.INSTANCE){
                                pdfItem.put("url",jsonObject.get("url").getAsString());
                            } else {
                                pdfItem.put("url","");
                            }
                            pdfList.add(pdfItem);
                        }

                        // An array with zero elements leaves the adapter unset and shows emptyView
                        // instead.
                        if(pdfList.size()>0){
                            PdfListAdapter pdfListAdapter = new PdfListAdapter(pdfList, SolvedPapersListActivity.this);
                            recyclerView.setAdapter(pdfListAdapter);
                        } else {
                            emptyView.setVisibility(View.VISIBLE);
                        }

                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    } else {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        Toast.makeText(SolvedPapersListActivity.this,R.string.error_msg,Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Log.d(TAG, "onResponse:  unsuccessful "+response.code()+" "+response.message());
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    Toast.makeText(SolvedPapersListActivity.this,R.string.error_msg,Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Log.e("onFailure", String.valueOf(t.getMessage()));
                t.printStackTrace();
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * Adapter with one row type backed by the parsed maps. Each row is a card that opens that
     * paper's url.
     */
    private class PdfListAdapter extends RecyclerView.Adapter {
        private Context context;
        List<HashMap<String,String>> items;

        // Binds a row: forwards to bindViewHolder
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because createPdfViewHolder always returns a PdfViewHolder.
            bindViewHolder((PdfViewHolder) holder, position);
        }

        // Creates a row holder: forwards to createPdfViewHolder
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createPdfViewHolder(parent, viewType);
        }

        public PdfListAdapter( List<HashMap<String,String>> items, Context context ) {
            this.items = items;
            this.context = context;
        }

        public PdfViewHolder createPdfViewHolder(ViewGroup parent, int viewType) {
            // Inflates with the activity's own layout inflater. The stored context is the same
            // activity, as passed in by loadPdfData.
            final View view = getLayoutInflater().inflate(R.layout.list_item_pdf, parent,
                    false);
            return new PdfViewHolder(view);

        }



        /**
         * The click listener captures this bind's position and reads the map at that index when
         * tapped.
         */
        public void bindViewHolder(PdfViewHolder holder, final int position) {
            holder.titleView.setText(items.get(position).get("title"));

                holder.cardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(SolvedPapersListActivity.this, WebArticle.class);
                        // url is never null here, because parsing stores an empty string when it
                        // is absent; the activity extra carries this class's simple name, the TAG
                        // constant.
                        intent.putExtra("url", items.get(position).get("url"));
                        intent.putExtra("info_title", items.get(position).get("title"));
                        intent.putExtra("activity",TAG);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
                    }
                });

        }


        // Item count
        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Keeps the card and title views of one row, so binding needs no lookups.
         */
        class PdfViewHolder extends RecyclerView.ViewHolder  {
            CardView cardView;
            TextView titleView;

            public PdfViewHolder(View itemView) {
                super(itemView);
                cardView = (CardView) itemView.findViewById(R.id.cvPdfView);
                titleView = (TextView) itemView.findViewById(R.id.tvPdfTitle);
            }
        }
    }
}
