/*
 * Presents a form that activates a test using a PIN and a 10-digit mobile number. onCreate binds
 * the views, blanks the title and attaches one shared click listener to both buttons. The Activate
 * button validates the input and then calls activateUserTest. That method posts the PIN, the
 * mobile number and the stored user id and email, with five-minute timeouts. The server's "flag"
 * field decides the outcome: "1" shows the message and closes the screen, "0" shows the message
 * and keeps the form open. Cancel goes through onBackPressed, which finishes the Activity with a
 * slide-back animation.
 */
package com.nortazo;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.nortazo.api.ApiService;
import com.nortazo.careerflite.R;
import com.nortazo.config.BaseUrl;
import com.google.gson.JsonObject;

import okhttp3.OkHttpClient;

import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ActivateTest extends Activity {
    private static final String LOG_TAG = ActivateTest.class.getSimpleName();
    /**
     * These are filled from the inputs on each Activate click and read later by activateUserTest
     * when it builds the request, so they must be set before that call.
     */
    private String pin, mobile;
    private Button cancelButton, activateButton;
    private TextView titleText;
    private EditText pinInput, mobileInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires requestWindowFeature before setContentView; calling it after the
        // content is set throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activate_user_test);
        Log.d(LOG_TAG, "onCreate");
        bindViews();
        // Must follow bindViews, since titleText is null until it is looked up.
        clearTitle();
        setListeners();
    }

    private void bindViews() {
        titleText = (TextView) findViewById(R.id.center_text2);
        pinInput = (EditText) findViewById(R.id.etPin);
        mobileInput = (EditText) findViewById(R.id.etMobileNo);
        activateButton = (Button) findViewById(R.id.btnActivateTest);
        cancelButton = (Button) findViewById(R.id.btnCancel);
    }

    private void clearTitle() {
        titleText.setText("");
    }

    @Override
    public void onBackPressed() {
        // The default onBackPressed already finishes the Activity; finish() is then called again,
        // and overridePendingTransition swaps in the slide-back animation.
        super.onBackPressed();
        Log.d(LOG_TAG, "onBackPressed");
        finish();
        overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);
    }

    /**
     * One listener serves both buttons and tells them apart by view id.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnActivateTest:
                    pin = pinInput.getText().toString().trim();
                    mobile = mobileInput.getText().toString().trim();
                    // Checks run in order and the first failure shows its toast and stops: empty
                    // PIN, empty mobile, length other than 10, then the pattern. For example
                    // "98765abcde" passes the length check but fails isValidMobile.
                    if (pin.isEmpty()){
                        Toast.makeText(ActivateTest.this, " Please enter pin ", Toast.LENGTH_SHORT).show();
                    }else if(mobile.isEmpty()){
                        Toast.makeText(ActivateTest.this, " Please enter mobile number ", Toast.LENGTH_SHORT).show();
                    }else if(mobile.length()!=10){
                        Toast.makeText(ActivateTest.this, " Mobile number should be in 10 digit ", Toast.LENGTH_SHORT).show();
                    }else if(!isValidMobile(mobile)){
                        Toast.makeText(ActivateTest.this, " Please enter correct mobile number ", Toast.LENGTH_SHORT).show();
                    }else{
                        // The request is started first; the keyboard is then hidden whatever the
                        // request's outcome will be.
                        activateUserTest();
                        InputMethodManager imm = (InputMethodManager)getSystemService(
                                Context.INPUT_METHOD_SERVICE);

                        pinInput.clearFocus();
                        imm.hideSoftInputFromWindow(pinInput.getWindowToken(), 0);


                        mobileInput.clearFocus();
                        imm.hideSoftInputFromWindow(pinInput.getWindowToken(), 0);

                    }
                    break;

                case R.id.btnCancel:
                    onBackPressed();
                    break;

            }
        }
    };

    private void setListeners() {
        activateButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
    }

    private void activateUserTest() {
        Log.d(LOG_TAG, "activateUserTest: ");
        // canceledOnTouchOutside(false) stops a tap outside the dialog from dismissing the spinner
        // while the request runs.
        final MaterialDialog p_dialog = new MaterialDialog.Builder(this)
                .title("Activating Test")
                .content(R.string.please_wait)
                .progress(true, 0)
                .canceledOnTouchOutside(false).show();
        SharedPreferences prefs = getSharedPreferences("user", 0);
        String email = prefs.getString("user_email", "");
        // Unlike the email, which defaults to an empty string, a missing user id is sent as "0".
        String userId = prefs.getString("user_id", "0");

        // Connect, read and write each get five minutes, so a slow server keeps the spinner up for
        // a long time before onFailure runs.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .readTimeout(5, TimeUnit.MINUTES)
                .writeTimeout(5, TimeUnit.MINUTES)
                .connectTimeout(5, TimeUnit.MINUTES)
                .build();
        Retrofit restAdapter = new Retrofit.Builder().baseUrl(BaseUrl.BASEURL.getUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient).build();
        ApiService tdiscService = restAdapter.create(ApiService.class);
        Log.d(LOG_TAG, "activateUserTest: "+userId+" "+pin+" "+mobile+" "+email);
        Call<JsonObject> call = tdiscService.activateUserTest(userId, 1030L, pin, mobile, email);

        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // The dialog is dismissed before branching, so it closes for every HTTP response,
                // including unsuccessful ones.
                if (p_dialog != null && p_dialog.isShowing()) {
                    p_dialog.dismiss();
                }
                if (response.isSuccessful()) {
                    Log.d(LOG_TAG, "onResponse: ");
                    JsonObject resp = response.body();
                    // flag is compared as a string. "1" shows the server's msg and leaves through
                    // onBackPressed. "0" shows msg and keeps the form for another try. Any other
                    // value shows a generic retry toast.
                    if (resp.get("flag").getAsString().equals("1")) {
                        Toast.makeText(ActivateTest.this, resp.get("msg").getAsString(), Toast.LENGTH_SHORT).show();
                        onBackPressed();
                    } else if (resp.get("flag").getAsString().equals("0")) {
                        Toast.makeText(ActivateTest.this, resp.get("msg").getAsString(), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(ActivateTest.this, "Something went wrong, Please try again ...", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // A non-2xx status is only logged, and the form stays as it was.
                    Log.w(LOG_TAG, "onResponse: Response not successful : " + response.code() + " " + response.message());
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Log.e(LOG_TAG, "onFailure: " + t.getMessage());
                if (p_dialog != null && p_dialog.isShowing()) {
                    p_dialog.dismiss();
                }
            }
        });
    }

    /**
     * Accepts exactly 10 characters, each a digit or whitespace, as long as the string is not all
     * whitespace. "9876543210" matches, ten spaces fail the lookahead, and "987654321" fails on
     * length. The Pattern is compiled again on every call.
     */
    public  boolean isValidMobile(String phone) {
        boolean check;
        Pattern p = Pattern.compile("^(?!\\s*$)[0-9\\s]{10}$");
        Matcher m = p.matcher(phone);
        check = m.matches();
        return check;
    }
}
