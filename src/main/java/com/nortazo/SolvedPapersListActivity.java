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

import com.afollestad.materialdialogs.f;
import com.nortazo.api.ApiService;
import com.nortazo.careerflite.R;
import com.nortazo.config.BaseUrl;
import com.nortazo.tab.WebArticle;
import com.google.a.g;
import com.google.a.k;
import com.google.a.l;

import d.w;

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

        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        loadPdfData();
    }

    private void loadPdfData(){
        Log.d(TAG, "getPdfData");
        final f progressDialog = new f.a_2(this)
                .a(R.string.loading)
                .b(R.string.please_wait)
                .a(true, 0)
                .b();
        progressDialog.show();

        w okHttpClient = new w.a_2()
                .b( 5, TimeUnit.MINUTES )
                .c( 5, TimeUnit.MINUTES )
                .a( 5, TimeUnit.MINUTES )
                .a();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BaseUrl.BASEURL.getUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build();

        ApiService apiService = retrofit.create(ApiService.class);
        // With no stored user id, an empty string is sent.
        final String userId = getSharedPreferences("user", MODE_PRIVATE).getString("user_id", "");
        Log.d(TAG, "getPdfData: "+userId);

        apiService.listData(userId, "SOLVED_PAPERS", "", "pdf", "", 0, "").enqueue(new Callback<l>() {
            @Override
            public void onResponse(Call<l> call, Response<l> response) {
                Log.d(TAG, "onResponse:  enter");
                if(response.isSuccessful()) {
                    Log.d(TAG, "onResponse:  successful ");
                    l jsonResponse = response.body();

                    // Only flag 1 is treated as data. Any other flag dismisses the dialog and
                    // shows the error toast.
                    if(jsonResponse.a("flag").f()==1){
                        final List<HashMap<String,String>> pdfList = new ArrayList<HashMap<String, String>>();

                        g listpostData = jsonResponse.b("listpostData");
                        for(int i=0;i<listpostData.a();i++){
                            l jsonObject = listpostData.a(i).l();
                            Log.d(TAG, "onResponse: Json Object : "+jsonObject.toString());
                            HashMap<String,String> pdfItem = new HashMap<String, String>();
                            pdfItem.put("id",jsonObject.a("mob_post_hash").c());
                            pdfItem.put("title",jsonObject.a("title").c());
                            pdfItem.put("add_date",jsonObject.a("add_date").c());
                            // When "url" is absent or equals k.a, an empty string is stored, so
                            // the "url" extra passed to WebArticle is never missing.
                            if(jsonObject.a("url") != null && jsonObject.a("url")!= k.a){
                                pdfItem.put("url",jsonObject.a("url").c());
                            } else {
                                pdfItem.put("url","");
                            }
                            pdfList.add(pdfItem);
                        }

                        // The empty view is shown only when the server returned zero items.
                        if(pdfList.size()>0){
                            PdfListAdapter pdfListAdapter = new PdfListAdapter(pdfList, SolvedPapersListActivity.this);
                            recyclerView.setAdapter(pdfListAdapter);
                        } else {
                            emptyView.setVisibility(View.VISIBLE);
                        }

                        // The dialog is dismissed on every branch. Only onFailure shows no toast.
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
            public void onFailure(Call<l> call, Throwable t) {
                Log.e("onFailure", t.getMessage());
                t.printStackTrace();
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * Shows one card per solved paper. A tap opens its url in WebArticle.
     */
    private class PdfListAdapter extends RecyclerView.a_2 {
        private Context context;
        List<HashMap<String,String>> items;

        // Binds a row: forwards to bindViewHolder
        @Override
        public void a(RecyclerView.v holder, int position) {
            bindViewHolder((PdfViewHolder) holder, position);
        }

        // Creates a row holder: forwards to createViewHolder
        @Override
        public RecyclerView.v b(ViewGroup parent, int viewType) {
            return createViewHolder(parent, viewType);
        }

        public PdfListAdapter( List<HashMap<String,String>> items, Context context ) {
            this.items = items;
            this.context = context;
        }

        public PdfViewHolder createViewHolder(ViewGroup parent, int viewType) {
            final View view = getLayoutInflater().inflate(R.layout.list_item_pdf, parent,
                    false);
            return new PdfViewHolder(view);

        }



        public void bindViewHolder(PdfViewHolder holder, final int position) {
            holder.titleView.setText(items.get(position).get("title"));

                holder.cardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(SolvedPapersListActivity.this, WebArticle.class);
                        intent.putExtra("url", items.get(position).get("url"));
                        intent.putExtra("info_title", items.get(position).get("title"));
                        // The activity's TAG is passed along as the "activity" extra.
                        intent.putExtra("activity",TAG);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
                    }
                });

        }


        // Item count
        @Override
        public int a() {
            return items.size();
        }

        class PdfViewHolder extends RecyclerView.v  {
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
