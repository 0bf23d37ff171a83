/*
 * Shows one piece of HTML content fetched from the server by its hash, under a header whose text
 * and icon come from the "info_title" extra. For vocabulary titles it pages through the readings
 * held in ContentCache, and the next and previous buttons move the shared position field and load
 * each item. Any other title shows only the single "id" from the intent. Each load builds a fresh
 * Retrofit call and shows a blocking progress dialog until the response arrives. The latest call
 * is kept so that back navigation or cancelling the dialog can cancel it.
 */
package com.nortazo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.nortazo.api.ApiService;
import com.nortazo.api.AppReading;
import com.nortazo.config.BaseUrl;
import com.nortazo.helper.AppHelper;
import com.nortazo.helper.ContentCache;
import com.nortazo.helper.HtmlImageGetter;
import com.nortazo.careerflite.R;
import com.google.gson.JsonObject;

import okhttp3.OkHttpClient;

import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class Content extends Activity {
    TextView contentView =null;
    String contentId =null;
    TextView titleText = null;
    String title="";
    private ImageView nextButton, previousButton;
    private ScrollView scrollView;
    private SharedPreferences prefs;
    private static final String TAG = Content.class.getSimpleName();
    /**
     * Readings being paged through. It is set only on the vocabulary path, which is also the only
     * case where the navigation buttons remain visible.
     */
    private List<AppReading> items;
    /**
     * The most recent request. Each fetchContent call overwrites it, so a cancel only affects the
     * newest load.
     */
    private Call<JsonObject> call;
    String userId = "";
    String activity = "";
    /**
     * Index into items of the reading on screen. It comes from the "position" extra when present
     * and otherwise starts at 0.
     */
    int position =0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.description);
        initViews();
        initData();
        setListeners();
    }

    private void initViews() {
        contentView = (TextView) findViewById(R.id.tvContent);
        titleText = (TextView) findViewById(R.id.center_text2);
        nextButton = (ImageView) findViewById(R.id.next);
        previousButton = (ImageView) findViewById(R.id.previous);
        scrollView=(ScrollView) findViewById(R.id.svContent);
    }

    /**
     * Reads user and intent data, sets the header, then chooses between single-item mode and paged
     * vocabulary mode. Both modes need a network connection.
     */
    private void initData() {
        prefs = getSharedPreferences("user", 0);
        userId = prefs.getString("user_id", "");
        title = getIntent().getStringExtra("info_title");
        contentId = getIntent().getStringExtra("id");
        if(getIntent().hasExtra("position")) {
            position = getIntent().getIntExtra("position", 0);
        }
        if(getIntent().hasExtra("activity")) {
            activity= getIntent().getStringExtra("activity");
        }
        Log.d(TAG, "ID : " + contentId + "  " + title + " "+ position);
        if(title!=null) {
            if (!title.isEmpty()) {
                // The switch maps raw category keys to display text. Any other non-empty title is
                // shown as given. An empty title leaves the header text unchanged.
                switch (title) {
                    case "career_options":
                        titleText.setText("Career Options");
                        titleText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.career_options_icon, 0, 0, 0);
                        break;

                    case "Commerce_12th":
                        titleText.setText("Commerce 12th");
                        break;

                    case "Commerce_11th":
                        titleText.setText("Commerce 11th");
                        break;

                    default: {
                        titleText.setText(title);
                    }


                }
            }
            // These icon checks compare the raw title, so they match only when the caller already
            // passed the display name. For example, "Current Affair" gets its icon, but the key
            // "career_options" gets its icon in the switch above.
            if (title.equals("Career Options")) {

                titleText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.career_options_icon, 0, 0, 0);
            }
            if (title.equals("Current Affair")) {

                titleText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.current_affairs_icon, 0, 0, 0);
            }
            if (title.equals("General Knowledge")) {
                titleText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.general_knowledge_icon, 0, 0, 0);
            }
            if (title.equals("English Tips")) {
                titleText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.english_tips_icon, 0, 0, 0);
            }
            if (title.equals("Vocabulary")) {
                titleText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.vocabulary_icon, 0, 0, 0);
            }
        }

        // Without a network the dialog's OK button closes the screen, and both arrows are hidden
        // so nothing can trigger a fetch.
        if(!AppHelper.isNetworkAvailable(this)) {
            showMessage("  Network","No Network Connection");
            previousButton.setVisibility(View.GONE);
            nextButton.setVisibility(View.GONE);
        }else {
            // The three vocabulary keys switch to paged mode. The hash of the reading at the start
            // position replaces the "id" extra.
            if ("Words".equals(title) || "vocab".equals(title) || "VOCAB_WORDS".equals(title)) {
                items = ContentCache.getAppReadings();
                // The arrows are hidden at the ends of the list. With five readings, position 0
                // hides previous and position 4 hides next. A one-item list hides both.
                if (position == 0) {
                    previousButton.setVisibility(View.GONE);
                }
                if (position == items.size() - 1) {
                    nextButton.setVisibility(View.GONE);
                }
                contentId = items.get(position).getHash();
                Log.d(TAG, "initData: " + contentId);
                fetchContent(contentId);
            } else {
                previousButton.setVisibility(View.GONE);
                nextButton.setVisibility(View.GONE);
                fetchContent(contentId);
            }
        }
    }

    private void setListeners() {
        nextButton.setOnClickListener(navListener);
        previousButton.setOnClickListener(navListener);
    }
    /**
     * Both arrows share this listener, which tells them apart by view id and changes the shared
     * position before fetching.
     */
    View.OnClickListener navListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.previous:
                {
                    Log.d(TAG, "previous button clicked :position="+position);
                    nextButton.setVisibility(View.VISIBLE);
                    // Previous moves back only while position is above 0, and scrolls to the top
                    // before loading. On reaching 0 it hides itself, and next is always shown
                    // again.
                    if (items.size() > 0 ) {
                        if(position >0) {
                            position--;
                            scrollView.scrollTo(0, 0);
                            fetchContent(items.get(position).getHash());

                        }

                    }
                    if(position == 0){
                        previousButton.setVisibility(View.GONE);
                    }
                    break;

                }case R.id.next: {
                    // Next increments position before the bounds check. Previous is always made
                    // visible. The fetch happens only while position is still inside the list, and
                    // the arrow hides itself on arriving at the last index.
                    position++;
                    Log.d(TAG, "next button clicked: position=" + position + "   List size : " + items.size());
                    previousButton.setVisibility(View.VISIBLE);
                    if (items.size() > position) {
                            Log.d(TAG, "list size greater than position");
                            scrollView.scrollTo(0, 0);
                            fetchContent(items.get(position).getHash());
                            if (position == items.size() - 1) {
                                Log.d(TAG, "position greater than list size");
                                nextButton.setVisibility(View.GONE);
                            }

                        }


                    break;
                }

            }

        }
    };
    /**
     * Removes every trailing '\n' and keeps any other trailing whitespace, so that rendered HTML
     * has no blank gap at the bottom. For example, "abc\n\n" becomes "abc". Empty input is
     * returned unchanged.
     */
    private CharSequence  trimTrailingNewlines(CharSequence s) {
        Log.d(TAG, "noTrailingWhiteLines : ");

        if (s.length() > 0) {
            while (s.length() > 0 && s.charAt(s.length() - 1) == '\n') {
                s = s.subSequence(0, s.length() - 1);
            }
        }
        return s;
    }

    @Override
    public void onBackPressed() {
        // Cancels any request still in flight so that its callback does not update the screen
        // after the user leaves.
        if (call != null && call.isExecuted()) {
            call.cancel();
        }
        // A "gcm" launch opens LeftAndRightActivity at position 0 before finishing, as in the
        // other screens.
        if(activity.equals("gcm")) {
            Intent intent = new Intent(this, LeftAndRightActivity.class);
            intent.putExtra("position",0);
            startActivity(intent);
        }

        finish();
        overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);
    }


    /**
     * Shows a progress dialog, builds a new OkHttp client and Retrofit service on each call, and
     * fetches the content for the given hash asynchronously. The dialog is dismissed on both
     * success and failure.
     */
    private void fetchContent(String hash) {
        Log.d(TAG, "fetchData: "+hash);
       // The dialog cannot be dismissed by an outside touch. Cancelling it, for example with back,
       // cancels the current call.
       final MaterialDialog dialog = new MaterialDialog.Builder(Content.this)
                .title("Loading")
                .content(R.string.please_wait)
                .progress(true, 0)
                .canceledOnTouchOutside(false)
                .cancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (call != null && call.isExecuted()) {
                            call.cancel();
                        }
                    }
                })

                .show();

        // Connect, read and write timeouts are each five minutes, so a stalled server keeps the
        // dialog up for that long before onFailure runs.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .readTimeout(5, TimeUnit.MINUTES)
                .writeTimeout(5, TimeUnit.MINUTES)
                .connectTimeout(5, TimeUnit.MINUTES)
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BaseUrl.BASEURL.getUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build();

        ApiService service = retrofit.create(ApiService.class);
        call = service.fetchDataHash(userId,hash);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                Log.d(TAG, "onResponse: ");
                if (response.isSuccessful()) {
                    JsonObject responseObject = response.body();
                    // A "flag" of "1" means the body holds "content" HTML. It is rendered with
                    // HtmlImageGetter for inline images and its trailing newlines are trimmed. Any
                    // other flag shows a "No data available" toast and leaves the previous text in
                    // place.
                    if (responseObject.get("flag").getAsString().equals("1")) {
                        contentView.setText(trimTrailingNewlines(Html.fromHtml(responseObject.get("content").getAsString(), new HtmlImageGetter(contentView,Content.this),null)));
                    }else {

                        Toast.makeText(Content.this.getApplicationContext(), "No data available" , Toast.LENGTH_SHORT).show();

                    }
                } else {
                    // An HTTP error is only logged. The dialog is still dismissed below, and the
                    // old content stays on screen.
                    Log.w(TAG, "onResponse: unsuccessful  " + response.code() + " " + response.message());

                }
                if (dialog != null && dialog.isShowing()) dialog.dismiss();
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Log.e(TAG, "onFailure: " + t.getMessage());
                if (dialog != null && dialog.isShowing()) dialog.dismiss();

            }
        });
    }
    /**
     * Shows a modal alert that cannot be cancelled. Its only button closes the alert and finishes
     * this activity with the back animation.
     */
    public void showMessage(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(Content.this);
        builder.setTitle(title);
        builder.setMessage(message).setCancelable(
                false).setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        Content.this.finish();
                        Content.this.overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);
                    }
                });
        builder.create().show();
    }



}
