/*
 * Takes an institute code and a test code, checks them, and asks the server for that test's
 * explanation. The click listener validates both fields and the network state; fetchResult then
 * builds a Retrofit client, shows a progress dialog and queues the request. A flag of 1 clears the
 * fields and opens the explanation in HtmlTextViewer, and a flag of 0 reports that no result
 * exists. HTTP errors and failures show a generic error message, and each callback path dismisses
 * the dialog.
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
import android.widget.Button;
import android.widget.EditText;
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

public class SchoolTestCodeActivity extends Activity {

    private static final String TAG = SchoolTestCodeActivity.class.getSimpleName();
    private EditText schoolCodeEdit, testCodeEdit;
    private Button resultButton;
    /**
     * Set on each valid click and read again in the callback to build the viewer title.
     */
    private String testCode, instituteCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.school_test_code);

        findViews();
        setListeners();
    }

    private void findViews() {

        schoolCodeEdit = findViewById(R.id.etSchoolCode);
        testCodeEdit = findViewById(R.id.etTestCode);
        resultButton = findViewById(R.id.btnResult);
    }

    private void setListeners() {
        resultButton.setOnClickListener(clickListener);
    }

    /**
     * Checks run in order and stop at the first failure: empty test code, test code under 4
     * characters, empty institute code, then no network. Input is trimmed first, so a field of
     * spaces counts as empty. For example, test code "ab1" fails the length check and never
     * reaches the network check.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.btnResult:
                    instituteCode = schoolCodeEdit.getText().toString().trim();
                    testCode = testCodeEdit.getText().toString().trim();

                    if (testCode.isEmpty()) {
                        Toast.makeText(SchoolTestCodeActivity.this, "Please enter test code", Toast.LENGTH_SHORT).show();
                    } else if (testCode.length() < 4) {
                        Toast.makeText(SchoolTestCodeActivity.this, "Test code should be at least 4 characters", Toast.LENGTH_SHORT).show();
                    } else if (instituteCode.isEmpty()) {
                        Toast.makeText(SchoolTestCodeActivity.this, "Please enter institute code", Toast.LENGTH_SHORT).show();
                    } else {
                        if (AppHelper.isNetworkAvailable(SchoolTestCodeActivity.this)) {
                            fetchResult();
                        } else {
                            AppHelper.showAlertDialog(SchoolTestCodeActivity.this, "Network", "No network available", false);
                        }
                    }
                    break;
            }
        }
    };

    private void fetchResult() {

        Log.d(TAG, "getResult: ");

        SharedPreferences prefs = getSharedPreferences("user", Context.MODE_PRIVATE);
        // An empty user id is sent when none is stored under "user_id".
        String userId = prefs.getString("user_id", "");
        String apiKey = "YOUR_API_KEY";

        final MaterialDialog loadingDialog = new MaterialDialog.Builder(this)
                .title("Loading Answers")
                .content(R.string.please_wait)
                .progress(true, 0)
                .show();

        // Uses five-minute timeouts for connect, read and write. A new client and a new Retrofit
        // instance are built for every request.
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .readTimeout(5, TimeUnit.MINUTES)
                .writeTimeout(5, TimeUnit.MINUTES)
                .connectTimeout(5, TimeUnit.MINUTES)
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BaseUrl.BASEURL.getUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient)
                .build();

        ApiService apiService = retrofit.create(ApiService.class);

        Call<JsonObject> callAnswers = apiService.getExpAnswers(userId, apiKey, testCode, instituteCode);
        callAnswers.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                Log.d(TAG, "onResponse: ");

                if (response.isSuccessful()) {

                    // The dialog is dismissed before the body is read, so it closes whether the
                    // flag is 1, 0 or anything else.
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }

                    Log.d(TAG, "onResponse: successful ");

                    JsonObject jsonObject = response.body();

                    // A flag other than 1 or 0 leaves the screen unchanged and shows no message.
                    if (jsonObject.get("flag").getAsInt() == 1) {
                        testCodeEdit.setText("");
                        schoolCodeEdit.setText("");
                        Intent intent = new Intent(SchoolTestCodeActivity.this, HtmlTextViewer.class);
                        // For example, test code "T102" gives the title "T102 Test Explanation".
                        intent.putExtra("title", testCode + " " + "Test Explanation");
                        intent.putExtra("content", jsonObject.get("test_explanation").getAsString());
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
                    } else if (jsonObject.get("flag").getAsInt() == 0) {
                        Toast.makeText(SchoolTestCodeActivity.this, "No explanation result found for this test.", Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Log.w(TAG, "onResponse: unsuccessful " + response.code() + "  " + response.message());
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    Toast.makeText(SchoolTestCodeActivity.this, R.string.error_msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {

                Log.e(TAG, "onFailure: " + t.getMessage());
                // Network errors and response conversion errors arrive here and show the same
                // message as an HTTP error.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                Toast.makeText(SchoolTestCodeActivity.this, R.string.error_msg, Toast.LENGTH_SHORT).show();
            }
        });

    }
}
