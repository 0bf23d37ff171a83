/*
 * Shows a list of batches fetched from the server and, when a row is tapped, opens the schedule
 * screen for that batch. onCreate calls loadBatchData, which shows a progress dialog and enqueues
 * one Retrofit request. The callback fills the RecyclerView through BatchHeaderAdapter and stores
 * the response's schedule list in ContentCache. Row clicks read that cached list back, so both
 * this adapter and ShowBatchesDes depend on the cache written by the latest response. Each branch
 * of the callback dismisses the dialog.
 */
package com.nortazo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.nortazo.api.ApiService;
import com.nortazo.api.BatchData;
import com.nortazo.api.BatchResponse;
import com.nortazo.api.BatchSchedule;
import com.nortazo.careerflite.R;
import com.nortazo.config.BaseUrl;
import com.nortazo.helper.ContentCache;
import com.nortazo.util.DividerItemDecoration;

import okhttp3.OkHttpClient;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ShowBatchDetails extends AppCompatActivity{
    private static final String TAG = ShowBatchDetails.class.getSimpleName();
    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recycler_list);

        TextView title = (TextView)findViewById(R.id.center_text2);
        // The layout manager is set now, but the adapter is attached only when the response
        // arrives, so the list stays empty until then.
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        title.setText("Batch List");

        loadBatchData();
    }


    /**
     * Builds a new OkHttp client and Retrofit instance on each call, then fetches batches
     * asynchronously and applies the results to the views from the callback.
     */
    private void loadBatchData(){
        Log.d(TAG, "getBatchData: ");
        final MaterialDialog progressDialog = new MaterialDialog.Builder(ShowBatchDetails.this)
                .title(R.string.loading)
                .content(R.string.please_wait)
                .progress(true, 0)
                .show();
        progressDialog.show();


        // All three timeouts are five minutes, so a stalled request can keep the progress dialog
        // up for minutes before onFailure runs.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .readTimeout( 5, TimeUnit.MINUTES )
                .writeTimeout( 5, TimeUnit.MINUTES )
                .connectTimeout( 5, TimeUnit.MINUTES )
                .build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BaseUrl.BASEURL_HOME.getUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build();

        ApiService apiService = retrofit.create(ApiService.class);

        // The request is enqueued, so onCreate returns at once and this callback fills the list
        // later.
        apiService.getB2cBatchName(1030L).enqueue(new Callback<BatchResponse>() {
            @Override
            public void onResponse(Call<BatchResponse> call, Response<BatchResponse> response) {
                Log.d(TAG, "onResponse: ");
                // The cache is cleared before any check, so schedules from an earlier load never
                // survive. If this response has flag 1 but no detail list, the cache stays empty
                // and every row tap shows the no-information toast.
                ContentCache.clearOptions();
                if(response.isSuccessful()) {
                    Log.d(TAG, "onResponse: successful ");
                    Log.d(TAG, "onResponse: "+response.body().toString());

                    BatchResponse batchResponse = response.body();
                    // Only flag 1 counts as success. Any other flag gets the same toast as an
                    // empty batch list, and no adapter is set.
                    if(batchResponse.getFlag() == 1){
                        final List<BatchData> batchList = batchResponse.getBatchList();
                        if(batchList.size()>0) {
                            Log.d(TAG, "onResponse: batch size : "+batchList.size());

                            List<BatchSchedule> batchDetailList = batchResponse.getBatchDetailList();
                            if(batchDetailList!=null){
                                // Stores the schedule list for all batches at once; the row click
                                // and ShowBatchesDes filter it by batch id later.
                                ContentCache.setOptions(batchDetailList);
                            }

                            recyclerView.addItemDecoration(new DividerItemDecoration(ShowBatchDetails.this, R.drawable.divider));
                            recyclerView.setItemAnimator(new jp.wasabeef.recyclerview.animators.LandingAnimator());
                            // BatchHeaderAdapter is wrapped in ScaleInAnimationAdapter so rows
                            // scale in, while the LandingAnimator set above animates item changes.
                            RecyclerView.Adapter myItemAdapter = new jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter(new BatchHeaderAdapter(batchList));
                            recyclerView.setAdapter(myItemAdapter);
                        } else {
                            Toast.makeText(ShowBatchDetails.this,"No batch found",Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(ShowBatchDetails.this,"No batch found",Toast.LENGTH_SHORT).show();
                    }

                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } else {
                    Log.w(TAG, "onResponse: unsuccessful :"+response.code()+" "+response.message());
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            }
            @Override
            public void onFailure(Call<BatchResponse> call, Throwable t) {
                Log.e("onFailure", String.valueOf(t.getMessage()));
                t.printStackTrace();
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * Adapter with a single row type: each row shows one batch name and opens that batch's
     * schedules when tapped.
     */
    private class BatchHeaderAdapter extends RecyclerView.Adapter {

        private List<BatchData> headers;

        // Binds a row: forwards to bindHeaderViewHolder
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder only ever returns a HeaderViewHolder.
            bindHeaderViewHolder((HeaderViewHolder) holder, position);
        }

        // Creates a row holder: forwards to createHeaderViewHolder
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHeaderViewHolder(parent, viewType);
        }

        BatchHeaderAdapter( List<BatchData> items ) {
            headers = items;
        }


        /**
         * The view type is ignored because there is only one. The row is inflated against parent
         * without being attached, since RecyclerView attaches it itself.
         */
        public HeaderViewHolder createHeaderViewHolder(ViewGroup parent, int viewType) {
            final View view = LayoutInflater.from(ShowBatchDetails.this).inflate(R.layout.group_header, parent,
                    false);
            return new HeaderViewHolder(view);

        }



        /**
         * Sets the batch name and a click listener that captures this bind's position. When
         * tapped, the listener filters the cached schedules by the batch id at that position
         * before navigating.
         */
        public void bindHeaderViewHolder(HeaderViewHolder holder, final int position) {
            holder.titleView.setText(headers.get(position).getBatchName());
            holder.titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    List<BatchSchedule> batchDetailList = ContentCache.getOptions();
                    // Example: the cache holds schedules with batch ids A, A and B. Tapping row B
                    // finds one match and opens the detail screen; tapping a row C finds nothing
                    // and shows the toast below.
                    if(batchDetailList != null && batchDetailList.size()>0) {
                        List<BatchSchedule> batchDetails = new ArrayList<BatchSchedule>();
                        for(BatchSchedule schedule : batchDetailList){
                            Log.d(TAG, "loadBatchDetails: "+schedule.getBatchId());
                            if(schedule.getBatchId().equals(headers.get(position).getBatchId())){
                                batchDetails.add(schedule);
                            }
                        }

                        if (batchDetails.size()>0) {
                            // Only the id and the name are passed; ShowBatchesDes reads the
                            // schedules from ContentCache again and repeats this same filter.
                            Intent intent = new Intent(ShowBatchDetails.this, ShowBatchesDes.class);
                            intent.putExtra("batch_id", headers.get(position).getBatchId());
                            intent.putExtra("title",headers.get(position).getBatchName());
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
                        } else{
                            Toast.makeText(ShowBatchDetails.this,"No information available for this batch",Toast.LENGTH_SHORT).show();
                        }
                    } else{
                        Toast.makeText(ShowBatchDetails.this,"No information available for this batch",Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }


        // Item count
        @Override
        public int getItemCount() {
            return headers.size();
        }

        /**
         * Looks up the row's title view once, when the holder is created, so binding only sets
         * text and a listener.
         */
        class HeaderViewHolder extends RecyclerView.ViewHolder  {

            private TextView titleView;

            public HeaderViewHolder(View itemView) {
                super(itemView);

                titleView = (TextView) itemView.findViewById(R.id.tvGroupTitle);

            }
        }
    }
}
