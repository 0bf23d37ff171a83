/*
 * Collects a name, email, mobile number and query, checks them in a fixed order, and posts them to
 * the server. Each failed check shows one toast for the first problem found. Only a fully valid
 * form reaches sendFeedback, which sends the four values with a fixed numeric argument through
 * submitStudentInquiry behind a progress dialog. A JSON reply whose "flag" is "1" opens a
 * confirmation dialog. Closing that dialog by OK or back sends the user to the home screen and
 * finishes this activity. Every other outcome shows a generic error toast.
 */
package com.nortazo;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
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
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class FeedbackForm extends AppCompatActivity {

    private static final String TAG = FeedbackForm.class.getSimpleName();
    private EditText nameEdit, emailEdit, mobileEdit, queryEdit;
    /**
     * The checks are nested, so only the first failing rule is reported. sendFeedback is reached
     * only when every check passes.
     */
    View.OnClickListener submitListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.submitBtn:
                    String name = nameEdit.getText().toString().trim();
                    String email = emailEdit.getText().toString().trim();
                    String mobile = mobileEdit.getText().toString().trim();
                    String aboutCourse = queryEdit.getText().toString().trim();
                    Log.d(TAG, "onClick: " + name + "  " + email + "  " + mobile + " " + aboutCourse);
                    // When all four fields are empty, a single combined message is shown. If even
                    // one field has text, the chain below reports the first problem in the order
                    // name, email, mobile, query.
                    if (name.isEmpty() && email.isEmpty() &&
                            mobile.isEmpty() && aboutCourse.isEmpty())
                        Toast.makeText(FeedbackForm.this, "Please fill all the fileld... ",Toast.LENGTH_LONG).show();

                    else {
                        if (name.isEmpty())
                            Toast.makeText(FeedbackForm.this, "Please enter the name", Toast.LENGTH_LONG).show();
                        else {
                            // Only ASCII letters and spaces pass. Digits, accented letters and
                            // punctuation fail; for example, "Anne-Marie" is rejected because of
                            // the hyphen.
                            if (!name.matches("([A-Z]|[a-z]| )*")) {
                                Toast.makeText(FeedbackForm.this,
                                        "Please enter  name only alphabets", Toast.LENGTH_SHORT).show();
                            } else {

                                // The trimmed name must be 3 to 19 characters long. For example,
                                // "Al" (2 characters) and any 20-character name both stop here.
                                if (name.length() >= 20 || name.length() < 3) {
                                    Toast.makeText(FeedbackForm.this, "Please enter first name between 3-20", Toast.LENGTH_SHORT).show();
                                } else {
                                    // The email is checked for presence first, then for format
                                    // through AppHelper.isValidEmail.
                                    if (email.isEmpty())
                                        Toast.makeText(FeedbackForm.this, "Please enter the  emailId", Toast.LENGTH_LONG).show();
                                    else
                                    if(!AppHelper.isValidEmail(email))
                                        Toast.makeText(FeedbackForm.this, "Please enter valid emailId", Toast.LENGTH_LONG).show();
                                    else {
                                        if (mobile.isEmpty())
                                            Toast.makeText(FeedbackForm.this, "Please enter the mobile number", Toast.LENGTH_LONG).show();
                                        else {
                                            // The format rule lives in isValidMobile. The value
                                            // was already trimmed, so outer spaces never count
                                            // toward its length.
                                            if (!isValidMobile(mobile))
                                                Toast.makeText(FeedbackForm.this, " Please enter correct mobile number", Toast.LENGTH_SHORT).show();
                                            else {
                                                // The query is checked last, and only for emptiness.
                                                if (aboutCourse.isEmpty())
                                                    Toast.makeText(FeedbackForm.this, "Please enter your query", Toast.LENGTH_LONG).show();
                                                else {
                                                    //everything is perfect .data can be send through api
                                                    sendFeedback(name, email,mobile, aboutCourse);
                                                }
                                            }
                                        }
                                    }

                                }
                            }
                        }
                    }
                    break;

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_form);
        // Keeps the soft keyboard closed when the window gains focus, so no field opens it on
        // arrival.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        nameEdit = (EditText) findViewById(R.id.nameEdit);
        emailEdit = (EditText) findViewById(R.id.emailEdit);
        mobileEdit = (EditText) findViewById(R.id.mobEdit);
        queryEdit = (EditText) findViewById(R.id.queryEdit);
        Button submitBtn = (Button) findViewById(R.id.submitBtn);
        TextView centerText = (TextView) findViewById(R.id.center_text2);
        centerText.setText(getResources().getString(R.string.contact_us));
        // The listener switches on the view id, so only the submit button's id reaches the
        // validation.
        submitBtn.setOnClickListener(submitListener);
    }


    // validation for mobile number
    public boolean isValidMobile(String phone) {

        // This is an anchored pattern: 8 to 11 characters, each a digit or whitespace, and the
        // lookahead rejects a string made only of whitespace. For example, "98765 4321" (10
        // characters) passes, "12345" fails on length, and "+1234567890" fails on the plus sign.
        return Pattern.compile("^(?!\\s*$)[0-9\\s]{8,11}$").matcher(phone).matches();
    }

    private void sendFeedback(String name, String email, String mobile, String query) {
        Log.d(TAG, "sendFeedback: ");
        // The dialog has no title, unlike the list screens. Every callback path dismisses it
        // before showing a toast or the message box.
        final MaterialDialog dialog = new MaterialDialog.Builder(FeedbackForm.this)
                .content(R.string.please_wait)
                .progress(true, 0)
                .show();
        // Define time out for apiService
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .readTimeout(5, TimeUnit.MINUTES)
                .writeTimeout(5, TimeUnit.MINUTES)
                .connectTimeout(5, TimeUnit.MINUTES)
                .build();

        // Initialise apiService
        ApiService apiService =
                new Retrofit.Builder()
                        .baseUrl(BaseUrl.BASEURL.getUrl())
                        .addConverterFactory(GsonConverterFactory.create()).client(httpClient)
                        .build().create(ApiService.class);
        Log.d(TAG, "feedback:  All Data 1030 "+name+" "+email+" "+mobile+" "+query);

        // The numeric argument is passed first, followed by the four validated values in form
        // order. The same five-minute client is used as for other calls.
        Call<JsonObject> call = apiService.submitStudentInquiry(1030L,name,email,mobile,query);
        call.enqueue(new retrofit2.Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                Log.d(TAG, "onResponse: ");

                // A 2xx body is read as a JSON object with a "flag" member. Its string form "1"
                // counts as success; any other value shows the generic error.
                if (response.isSuccessful()) {
                    String res = response.body().get("flag").getAsString();
                    if (res.equals("1")) {

                        // The progress dialog is closed before the confirmation opens, so the two
                        // never overlap.
                        if (dialog != null && dialog.isShowing())
                            dialog.dismiss();
                        showMessageBox();
                    } else {
                        if (dialog != null && dialog.isShowing())
                            dialog.dismiss();
                        Toast.makeText(FeedbackForm.this, R.string.error_msg, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Non-2xx replies are logged with their code and message, and the user sees
                    // only the generic error.
                    Log.w(TAG, "onResponse: unsuccessful response : " + response.code() + "  " + response.message());
                    if (dialog != null && dialog.isShowing())
                        dialog.dismiss();
                    Toast.makeText(FeedbackForm.this, R.string.error_msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Network and conversion errors land here and show the same error toast as a
                // rejected reply.
                Log.e(TAG, "onFailure: " + t.getMessage());
                t.printStackTrace();
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();
                Toast.makeText(FeedbackForm.this, R.string.error_msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Opens the confirmation dialog. A touch outside does not close it, but the back key still
     * cancels it, and both ways out end in exitApp.
     */
    public void showMessageBox() {
        Log.d(TAG, "showMessageBox:  enter :");
        //Show a dialog telling the user that the request was submitted
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.message);
        TextView textViewTitle = (TextView) dialog.findViewById(R.id.txtTitle);
        TextView textViewMsg = (TextView) dialog.findViewById(R.id.tvMessage);

        final Button okBtn = (Button) dialog.findViewById(R.id.btnOk);

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                exitApp();
                Log.d(TAG, "onClick:  ok is pressed :");

            }
        });
        // Cancelling with the back key runs the same exit path as the OK button.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog1) {
                dialog.dismiss();
                exitApp();
                Log.d(TAG, "onCancel:  enter ");
            }
        });

        // The title and message are filled in just before show(), after both listeners are
        // attached.
        textViewTitle.setText(getResources().getString(R.string.feedback));
        textViewMsg.setText(getResources().getString(R.string.request_submit_to_institute));

        dialog.show();
    }

    private void exitApp() {
        Log.d(TAG, "exitApp: ");
        // Uses a HOME-category main intent, so the device's home screen opens rather than the
        // previous activity in this app. finish() then removes this form.
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(startMain);
        finish();
    }
}
