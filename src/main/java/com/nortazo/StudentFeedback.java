/*
 * Lets the signed-in user type feedback and send it to the server, closing the screen once the
 * server reports success. onCreate binds the views, reads the user id from the "user" preferences
 * and attaches the submit listener, in that order. The listener checks the text and the
 * connection, then calls submitFeedback. submitFeedback enqueues the request and keeps it in the
 * call field, so cancelling the progress dialog can cancel it. Empty input, no network, a flag
 * other than 1, an unsuccessful response and a failure each leave the screen open with a toast or
 * a dialog.
 */
package com.nortazo;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.nortazo.api.ApiService;
import com.nortazo.careerflite.R;
import com.nortazo.config.BaseUrl;
import com.nortazo.helper.AppHelper;
import com.google.gson.JsonObject;

import okhttp3.OkHttpClient;

import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class StudentFeedback extends Activity {

    private static final String TAG = StudentFeedback.class.getSimpleName();
    private EditText messageInput=null;
    private Button submitButton=null;
    private SharedPreferences preferences;
    private TextView headerText;
    private String feedbackText;
    Call<JsonObject> call;
    private String userId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ask_career_query);
        // Keeps the keyboard hidden when the screen opens, until the user taps the input.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // bindViews must run first, because initData writes to headerText and messageInput and
        // setListeners needs submitButton.
        bindViews();
        initData();
        setListeners();

    }

    private void bindViews(){
        headerText = (TextView) findViewById(R.id.textView1);
        messageInput = (EditText) findViewById(R.id.message);
        submitButton = (Button) findViewById(R.id.submit);
    }

    private void setListeners(){
        submitButton.setOnClickListener(clickListener);
    }

    private void initData(){
        preferences = getSharedPreferences("user", MODE_PRIVATE);
        // Read once here. An empty string is used when no user id has been stored, and
        // submitFeedback sends whatever value this is.
        userId = preferences.getString("user_id", "");

        headerText.setText("Your Feedback");
        messageInput.setHint("Type your feedback here");
    }

    /**
     * One listener that switches on the view id; setListeners registers it only on the submit
     * button.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.submit:
                    // The trimmed text goes into a field because submitFeedback reads it from
                    // there rather than taking a parameter. Input of only spaces trims to empty
                    // and is rejected below.
                    feedbackText = messageInput.getText().toString().trim();

                    if(feedbackText.isEmpty()){
                        Toast.makeText(StudentFeedback.this, "Please type your feedback", Toast.LENGTH_SHORT).show();
                        break;
                    } else{
                        // The keyboard is hidden right after the request is enqueued, so it goes
                        // away while the progress dialog is up.
                        if (AppHelper.isNetworkAvailable(StudentFeedback.this)) {
                            submitFeedback();
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(messageInput.getWindowToken(), 0);
                        } else {
                            showMessageDialog("  Network", "No Network Connection");
                        }
                        break;
                    }
                case R.id.back:
                    finish();
                    overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);
                    break;

            }
        }
    };


    /**
     * Shows a simple dialog whose only button, OK, dismisses it; here it reports the no-network
     * case.
     */
    public void showMessageDialog(String msgtitle, String msg) {
        new MaterialDialog.Builder(StudentFeedback.this)
                .title(msgtitle)
                .content(msg)
                .negativeText("OK")
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, com.afollestad.materialdialogs.DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);
    }

    /**
     * Uses the userId and feedbackText fields set before it is called. Touching outside the dialog
     * does not close it, but backing out cancels it and runs the cancel listener below.
     */
    private void submitFeedback(){

        Log.d(TAG, "submitFeedback: ");
        final MaterialDialog progressDialog = new MaterialDialog.Builder(this)
                .title("Updating")
                .content(R.string.please_wait)
                .canceledOnTouchOutside(false)
                .cancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        Log.d(TAG, "onCancel: ");
                        // call is assigned only after the dialog is shown, hence the null check;
                        // isExecuted is true once enqueue has run.
                        if(call!=null && call.isExecuted()){
                            call.cancel();
                        }
                    }
                })
                .progress(true, 0)
                .show();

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
        // The call is kept in a field so that the dialog's cancel listener can reach it.
        call = apiService.submitStudentFeedback(userId, 1030L, feedbackText);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                Log.d(TAG, "onResponse: ");
                if(response.isSuccessful()) {
                    Log.d(TAG, "onResponse: success");
                    JsonObject jsonResponse = response.body();
                    Log.d(TAG, "onResponse: "+jsonResponse.toString());

                    if (progressDialog != null && progressDialog.isShowing()) {
                        // cancel() rather than dismiss() also runs the dialog's cancel listener,
                        // which then calls cancel on a call that has already completed.
                        progressDialog.cancel();
                    }
                    // The screen finishes only on flag 1. Otherwise it stays open with the typed
                    // feedback, which is cleared only once it is submitted.
                    if(jsonResponse.get("flag").getAsInt()==1){
                        messageInput.setText("");
                        Toast.makeText(StudentFeedback.this,"Your feedback successfully submitted.",Toast.LENGTH_SHORT).show();
                        // Finishing after success uses the forward slide pair, while the back
                        // button uses the back slide pair.
                        finish();
                        overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
                    } else {
                        Log.w(TAG, "onResponse: query is not submitted ");
                        Toast.makeText(StudentFeedback.this,R.string.error_msg,Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Log.w(TAG, "onResponse: unsuccessful :"+response.code()+" "+response.message());
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.cancel();
                    }
                    Toast.makeText(StudentFeedback.this,R.string.error_msg,Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Also reached when the call is cancelled from the progress dialog, so the error
                // toast shows in that case too.
                Log.e(TAG, "onFailure: "+t.getMessage());
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.cancel();
                }
                Toast.makeText(StudentFeedback.this,R.string.error_msg,Toast.LENGTH_SHORT).show();
            }
        });
    }

}
