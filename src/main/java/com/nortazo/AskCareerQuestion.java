/*
 * Lets the user type a career question and submits it to a remote service while saving a local
 * copy straight away. On Submit, the question is sent by submitQuestion, and a CareerComment with
 * placeholder id "-1" is inserted into AppDatabase. Then CareerQueryResponse opens and this screen
 * finishes. When the server later answers with flag 1, the callback passes the returned
 * career_comment_id and ce_tag to AppDatabase.updateCareerCommentId. The profile fields read from
 * the "user" preferences in initData feed both the request and the local record. The image button
 * opens CareerExpertProfile.
 */
package com.nortazo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.nortazo.api.ApiService;
import com.nortazo.api.CareerComment;
import com.nortazo.careerflite.R;
import com.nortazo.config.BaseUrl;
import com.nortazo.database.AppDatabase;
import com.nortazo.edudiscussion.CareerExpertProfile;
import com.nortazo.helper.AppHelper;
import com.google.gson.JsonObject;

import okhttp3.OkHttpClient;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class AskCareerQuestion extends Activity {
    private static final String LOG_TAG = AskCareerQuestion.class.getSimpleName();
    /**
     * Cached from the "user" preferences in initData; each one defaults to an empty string and is
     * used by both the request and the local comment.
     */
    private String userId, firstName, lastName, role, imagePath;
    private SharedPreferences prefs;
    private ImageButton createPostButton;
    EditText questionInput = null;
    Button submitButton = null;
    /**
     * Set on each Submit click; submitQuestion reads this field rather than the EditText, so it
     * must be assigned before that call.
     */
    private String question;
    /**
     * Formats as "yyyy-MM-dd HH:mm:ss" with Locale.ENGLISH, so the digits are not localized; it is
     * used for both the date and the server date of the local comment.
     */
    private SimpleDateFormat dateFormat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ask_career_query);
        // Keeps the soft keyboard closed when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        bindViews();
        // Runs after bindViews because it sets the image and visibility of createPostButton.
        initData();
        setListeners();
    }

    private void bindViews() {
        questionInput = (EditText) findViewById(R.id.message);
        submitButton = (Button) findViewById(R.id.submit);
        createPostButton = (ImageButton) findViewById(R.id.ibCreatePost);
    }

    private void setListeners() {
        submitButton.setOnClickListener(clickListener);
        createPostButton.setOnClickListener(clickListener);
    }

    private void initData(){
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        prefs = getSharedPreferences("user", 0);
        userId = prefs.getString("user_id", "");
        firstName = prefs.getString("user_first_name", "");
        lastName = prefs.getString("user_last_name", "");
        role = prefs.getString("role", "");
        imagePath = prefs.getString("user_image_path", "");
        // The button always shows the bundled user_image drawable, not the stored imagePath.
        createPostButton.setImageResource(R.drawable.user_image);
        createPostButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.submit:
                    // The input is trimmed, so a question of only spaces counts as empty.
                    question = questionInput.getText().toString().trim();
                    if (question.isEmpty()) {
                        Toast.makeText(AskCareerQuestion.this, "Please type your question", Toast.LENGTH_SHORT).show();
                    } else {
                        // With no network an alert is shown, nothing is sent, and the typed
                        // question stays in the input.
                        if (!AppHelper.isNetworkAvailable(AskCareerQuestion.this)) {
                            AppHelper.showAlertDialog(AskCareerQuestion.this, "Network", "No Network Connection", false);
                        } else {
                            // Clearing the input afterwards is harmless, because the request was
                            // built from the question field captured above.
                            submitQuestion();
                            questionInput.setText("");
                            InputMethodManager imm = (InputMethodManager)getSystemService(
                                    Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(questionInput.getWindowToken(), 0);

                            // The local record is built right away so the next screen can list the
                            // question before the server replies.
                            CareerComment careerComment = new CareerComment();

                            careerComment.setComment(question);

                            careerComment.setFname(firstName);
                            careerComment.setLname(lastName);
                            careerComment.setDate(dateFormat.format(new Date()));
                            careerComment.setServerDate(dateFormat.format(new Date()));
                            careerComment.setPostUserId(userId);
                            careerComment.setUserId(userId);
                            careerComment.setUserImage(imagePath);
                            // Id "-1" is set because the server has not assigned an id yet; on
                            // flag 1 the callback passes the server's career_comment_id and ce_tag
                            // to updateCareerCommentId.
                            careerComment.setCommentId("-1");
                            careerComment.setCommentType("text");
                            careerComment.setCommentKey("");
                            careerComment.setCeTag("Career Lift");

                            // The database is opened and closed around this single insert; the
                            // callback brackets its update the same way.
                            AppDatabase.getInstance().openDatabase();
                            AppDatabase.getInstance().insertCareerComment(careerComment);
                            AppDatabase.getInstance().closeDatabase();

                            // Passes the source name and the same tag string that was set on the
                            // local comment.
                            Intent startCareerQuery = new Intent(AskCareerQuestion.this, CareerQueryResponse.class);

                            startCareerQuery.putExtra("src","AskCareerQuestion");
                            startCareerQuery.putExtra("tag","Career Lift");
                            startActivity(startCareerQuery);
                            // The pending request is not cancelled by finish; its callback touches
                            // only AppDatabase and the log, not this screen's views.
                            finish();
                            overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);

                        }
                    }
                    break;
                case R.id.back:
                    finish();
                    overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);
                    break;
                // Opens the expert profile on top without finishing, so back returns to this form.
                case R.id.ibCreatePost:
                    Intent expertProfile = new Intent(AskCareerQuestion.this, CareerExpertProfile.class);
                    startActivity(expertProfile);
                    overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
                    break;
                default:
                    break;
            }
        }
    };

    private void submitQuestion(){

        // 300 seconds for each of connect, read and write.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .readTimeout(300, TimeUnit.SECONDS)
                .writeTimeout(300, TimeUnit.SECONDS)
                .connectTimeout(300, TimeUnit.SECONDS)
                .build();
        Retrofit restAdapter = new Retrofit.Builder().baseUrl(BaseUrl.BASEURL_CAREER_QUERY.getUrl())
                .addConverterFactory(GsonConverterFactory.create()).client(okHttpClient).build();
        ApiService queryService = restAdapter.create(ApiService.class);
        // Sends the cached profile fields and the question, with an empty string as the last
        // argument.
        Call<JsonObject> call = queryService.addCareerComment(userId, 1030L,
                firstName, lastName, imagePath, role, question, "");

        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                Log.d(LOG_TAG, "onResponse: ");
                if (response.isSuccessful()) {
                    Log.d(LOG_TAG, "onResponse: success");

                    JsonObject genericResponse = response.body();
                    // Here flag is read as an int, and career_comment_id and ce_tag must both be
                    // present when it equals 1.
                    if (genericResponse.get("flag").getAsInt() == 1) {
                        //success
                        AppDatabase.getInstance().openDatabase();
                        AppDatabase.getInstance().updateCareerCommentId( genericResponse.get("career_comment_id").getAsString(),
                                genericResponse.get("ce_tag").getAsString());
                        AppDatabase.getInstance().closeDatabase();
                    } else {
                        Log.w(LOG_TAG, "onResponse: query is not submitted ");
                    }
                } else {
                    // On an unsuccessful status no update is made, so the local record keeps id
                    // "-1".
                    Log.d(LOG_TAG, "onResponse: unsuccessful :" + response.code() + " " + response.message());
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // A network failure also leaves the local record with id "-1".
                Log.w(LOG_TAG, "onFailure: " + t.getMessage());
            }
        });

    }
}
