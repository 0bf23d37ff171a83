/*
 * Edits one existing comment: the screen shows the text from the "comment" extra. On submit it
 * sends the user id from preferences, the "comment_id" extra and the trimmed new text to the
 * server through Retrofit. When the server answers with a flag of 1, it returns result code 111
 * with the new text under "comment" and finishes. Any other outcome shows an error toast and keeps
 * the screen open, and back asks for confirmation before discarding the edit.
 */
package com.nortazo.edudiscussion;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.nortazo.api.ApiService;
import com.nortazo.api.FlagResponse;
import com.nortazo.careerflite.R;
import com.nortazo.config.BaseUrl;

import okhttp3.OkHttpClient;

import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class EditComment extends Activity {
    private EditText commentEditText;
    private Button submitButton;
    private String commentId;
    private String comment;
    private static final String TAG = EditComment.class.getSimpleName();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.edit_comment);
        initData();
        setClickListeners();
    }

    /**
     * Reads both extras and fills the view fields; it must run before setClickListeners, which
     * uses submitButton.
     */
    private void initData() {
        commentId = getIntent().getStringExtra("comment_id");
        comment = getIntent().getStringExtra("comment");
        submitButton = (Button) findViewById(R.id.btnSubmit);
        commentEditText = (EditText) findViewById(R.id.etEditComment);
        commentEditText.setText(comment);
    }

    private void setClickListeners() {
    submitButton.setOnClickListener(clickListener);
    }

    OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.btnSubmit:
                    // The trimmed text is stored in the comment field, which updateComment sends
                    // and the success branch returns; whitespace-only input is rejected with a
                    // toast.
                    comment = commentEditText.getText().toString().trim();
                    if (comment.isEmpty()) {
                        Toast.makeText(EditComment.this, "Please Enter Text first",
                                Toast.LENGTH_SHORT).show();
                    } else {
                        // updateComment only enqueues the request, so the keyboard is hidden
                        // immediately while the reply is pending.
                        updateComment();
                        commentEditText.clearFocus();
                        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(commentEditText.getWindowToken(), 0);
                    }
                    break;
            }
        }
    };

    /**
     * Builds a client with 300-second connect and read timeouts and enqueues the update. Retrofit
     * runs the callback on the main thread, so it can show toasts and finish the activity
     * directly.
     */
    public void updateComment() {
        Log.d(TAG, "updateComment");
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(300, TimeUnit.SECONDS)
                .readTimeout(300, TimeUnit.SECONDS)
                .build();
        Retrofit retrofit = new Retrofit.Builder().
                baseUrl(BaseUrl.BASEURL_EDU_DISCUSSION.getUrl()).
                addConverterFactory(GsonConverterFactory.create()).
                client(okHttpClient)
                .build();
        ApiService service = retrofit.create(ApiService.class);

        SharedPreferences userInfo = getSharedPreferences("user", 0);
        Log.d(TAG, "updateComment: " + userInfo.getString("user_id", "") + " "
                        + commentId + "  " + comment);
        Call<FlagResponse> updateCall = service.updateEduComment(userInfo.getString("user_id", ""),
                        commentId, comment);
        updateCall.enqueue(new Callback<FlagResponse>() {
            @Override
            public void onResponse(Call<FlagResponse> call, Response<FlagResponse> response) {
                Log.d(TAG, "onResponse: ");
                if (response.isSuccessful()) {
                    Log.d(TAG, "onResponse: success");
                    FlagResponse flagResponse = response.body();
                    Log.d(TAG, "onResponse: flag = " + flagResponse.getFlag());
                    // Success needs both an HTTP success and a flag of 1; the caller then receives
                    // result code 111 with the edited text.
                    if (flagResponse.getFlag() ==1 ) {

                        Intent updateIntent = new Intent();
                        updateIntent.putExtra("comment",comment);
                        setResult(111,updateIntent);
                        finish();
                        overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);
                    }  else {
                        Toast.makeText(EditComment.this,R.string.error_msg, Toast
                                .LENGTH_SHORT).show();
                    }
                } else {
                    Log.w(TAG, "onResponse: unsuccessful " + response.code() + " " + response
                            .message());
                    Toast.makeText(EditComment.this,R.string.error_msg, Toast
                            .LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<FlagResponse> call, Throwable t) {
                Log.d(TAG, "onFailure: " + t.getMessage());
                Toast.makeText(EditComment.this,R.string.error_msg, Toast
                        .LENGTH_SHORT).show();

            }
        });
    }

    /**
     * Back never leaves directly; it opens the same confirm dialog, whose confirm button finishes
     * without setting a result.
     */
    @Override
    public void onBackPressed() {
        Log.d(TAG,"onBackPressed");
        showCancelDialog("Are you sure, you want to discard your changes to this comment?");
    }
    public void showCancelDialog(String msg) {
        Log.d(TAG,"showCancelDialog => ");
        final Dialog dialog;
        dialog= new Dialog(EditComment.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Touching outside does not close it; only its two buttons do.
        dialog.setCanceledOnTouchOutside(false);

        dialog.setContentView(R.layout.exit_xml);

        Button btnexitcancel=(Button)dialog.findViewById(R.id.btnexitcancel);
        Button btnexitDone=(Button)dialog.findViewById(R.id.btnexitDone);
        TextView txtMessage=(TextView)dialog.findViewById(R.id.txtexit);
        txtMessage.setText(msg);
        btnexitcancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });

        btnexitDone .setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                EditComment.this.finish();
                overridePendingTransition(R.anim.slide_back_in, R.anim
                        .slide_back_out);

            }
        });
        dialog.show();

    }
}
