/*
 * Shows a login screen that checks an email and password locally, sends them to the login endpoint
 * through Retrofit, and routes the user on from the reply. On a successful login, updatePrefs
 * copies the returned profile fields into the "user" SharedPreferences. onResponse then reads
 * profile_percentage back from that same file to choose between SyncActivity and
 * MyProfileActivity, so the write must land before the read. onCreate also fills a feedback hint
 * from institute details already stored in "user". It wires the login button and the feedback link
 * to one shared click listener.
 */
package com.nortazo;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.nortazo.helper.AppHelper;
import com.nortazo.careerflite.R;
import com.nortazo.api.ApiService;
import com.nortazo.config.BaseUrl;
import com.google.gson.JsonObject;

import okhttp3.OkHttpClient;

import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class CarLiftLogin extends Activity {
/**
 * Kept as fields so the shared click listener can read the current input after onCreate has
 * finished.
 */
private EditText emailField, passwordField;
    private static final String TAG = CarLiftLogin.class.getSimpleName();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or Android throws when content
        // has already been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.car_lift_login);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);//hide soft Input

Button loginBtn=(Button)findViewById(R.id.loginBtn);
        TextView title=(TextView)findViewById(R.id.center_text2);
        emailField=(EditText)findViewById(R.id.loginInputField);
        passwordField=(EditText)findViewById(R.id.loginPassword);
        TextView feedbackInfo=(TextView)findViewById(R.id.textView3);
        // Missing keys default to "", so on a first run the hint keeps the visibility set in the
        // layout.
        SharedPreferences preferences=getSharedPreferences("user",MODE_PRIVATE);
        String email=preferences.getString("inst_email","");
        String contact=preferences.getString("inst_contact_no","");
        // The hint is shown only when both the institute email and the contact number are
        // non-empty.
        if(!email.isEmpty()&&!contact.isEmpty())
        {
           feedbackInfo.setVisibility(View.VISIBLE);
            // The feedback_text format receives the contact number first and the email second, so
            // its placeholders must follow that order.
            feedbackInfo.setText(String.format(getResources().getString(R.string.feedback_text),contact,email));
        }
        TextView feedbackText=(TextView)findViewById(R.id.feedbackText);
        // ORs in the underline flag so the paint flags already set on the view are kept.
        feedbackText.setPaintFlags(feedbackText.getPaintFlags()|Paint.UNDERLINE_TEXT_FLAG);
        title.setText("Career Flite");
loginBtn.setOnClickListener(clickListener);
        feedbackText.setOnClickListener(clickListener);
    }

    /**
     * One listener serves both views and branches on the view id. Login checks run in a fixed
     * order: empty email, then email format, then empty password. Only the first failure shows a
     * toast, and login is called only when all three checks pass.
     */
    View.OnClickListener clickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
switch (v.getId()) {
                case R.id.loginBtn:
                    // Both values are trimmed, so input of only spaces counts as empty; a password
                    // with leading or trailing spaces is sent without them.
                    String email = emailField.getText().toString().trim();
                    String password = passwordField.getText().toString().trim();
                    Log.d(TAG, "onClick: " + email);
                    if(email.isEmpty())
                    {
                        Toast.makeText(CarLiftLogin.this,"Please enter the email id",Toast.LENGTH_LONG).show();
                    }
                    else if(!AppHelper.isValidEmail(email))
                    {
                        Toast.makeText(CarLiftLogin.this,"Please enter valid email id",Toast.LENGTH_LONG).show();
                    }

                    else if(password.isEmpty())
                    {
                        Toast.makeText(CarLiftLogin.this,"Please enter the password",Toast.LENGTH_LONG).show();
                    }
                    else {
                        login(email,password);
                    }
                    break;
                case R.id.feedbackText:
                    Intent i=new Intent(CarLiftLogin.this,FeedbackForm.class);
                    startActivity(i);
                    break;

            }
        }
    };

    /**
     * Shows an indeterminate progress dialog and builds a fresh OkHttp client and Retrofit
     * instance on every call. It then sends the request asynchronously. Every branch of the
     * callback dismisses the dialog, whether the request succeeds, is refused or fails.
     */
    private void login(String email, final String password) {
        Log.d(TAG, "login: ");
        final MaterialDialog dialog=new MaterialDialog.Builder(this)
                .title(R.string.login)
                .content(R.string.please_wait)
                .progress(true, 0)
                .show();
        // Connect, read and write each allow five minutes, so the dialog can stay up that long
        // before onFailure runs.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .readTimeout(5, TimeUnit.MINUTES)
                .writeTimeout(5, TimeUnit.MINUTES)
                .connectTimeout(5, TimeUnit.MINUTES)
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BaseUrl.BASEURL_HOME.getUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build();
        ApiService apiService=retrofit.create(ApiService.class);
        // The first argument is a fixed value passed on every login, followed by the trimmed email
        // and password.
        Call<JsonObject> userCall=apiService.login(1030,email,password);
        // On Android, Retrofit delivers these callbacks on the main thread, which is why they can
        // show toasts and start activities directly.
        userCall.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                Log.d(TAG, "onResponse: ");
                if(response.isSuccessful())
                {
                    JsonObject loginJson=response.body();
                    Log.d(TAG, "onResponse: "+loginJson.toString());
                    // Assumes a successful response has a non-null body containing "flag". A flag
                    // of "1" logs in, "2" means the user is not registered for this institute, and
                    // any other value is treated as a wrong email or password.
                    if(loginJson.get("flag").getAsString().equals("1"))
                    {//update user preferences
                        // Must run before the profile_percentage check below, which reads the
                        // value this call stores.
                        updatePrefs(loginJson);
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }

                        // For example, a stored percentage of 100 opens SyncActivity, while 85 or
                        // a missing value opens MyProfileActivity. Either way, finish removes the
                        // login screen from the back stack.
                        if(getSharedPreferences("user",MODE_PRIVATE).getInt("profile_percentage",0)==100)
                        {
                            Log.d(TAG, "onResponse: profile percentage 100");
                            final Intent intent=new Intent(CarLiftLogin.this,SyncActivity.class);
                            startActivity(intent);
                            finish();
                            overridePendingTransition(R.anim.slide_for_in,R.anim.slide_for_out);
                        }
                        else {
                            Log.d(TAG, "onResponse: profile percentage not 100");
                            final Intent intent1=new Intent(CarLiftLogin.this,MyProfileActivity.class);
                            startActivity(intent1);
                            finish();
                            overridePendingTransition(R.anim.slide_for_in,R.anim.slide_for_out);
                        }

                    }
                    else if(loginJson.get("flag").getAsString().equals("2")){
                     if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        Toast.makeText(CarLiftLogin.this, "You are not an user of this institute", Toast.LENGTH_SHORT).show();

                    }
                    else {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        Toast.makeText(CarLiftLogin.this, "Email and password does not Match", Toast.LENGTH_LONG).show();
                    }

                }
                else {
                    // Covers HTTP replies outside the 2xx range; the server's body is not parsed.
                    Log.w(TAG, "onResponse: unsuccessful response : "+response.code()+"  "+response.message() );
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    Toast.makeText(CarLiftLogin.this, R.string.error_msg, Toast.LENGTH_SHORT).show();
                }

            }

            // Runs for network errors, timeouts and failures to convert the body into JSON.
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Log.e(TAG, "onFailure: "+t.getMessage() );
                t.printStackTrace();
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                Toast.makeText(CarLiftLogin.this,R.string.error_msg,Toast.LENGTH_SHORT).show();
            }
        });
    }

    /*This method updates the SharedPreferences of the App*/

    private void updatePrefs(JsonObject loginJson) {
        Log.d(TAG, "updatePrefs: ");
        SharedPreferences preferences=getSharedPreferences("user",MODE_PRIVATE);
        SharedPreferences.Editor editor=preferences.edit();
        editor.putString("user_id",loginJson.get("user_id").getAsString());
        editor.putString("user_first_name",loginJson.get("user_first_name").getAsString());
        editor.putString("user_last_name",loginJson.get("user_last_name").getAsString());
        editor.putString("user_email",loginJson.get("user_email").getAsString());
        editor.putString("user_contact_no",loginJson.get("user_contact_no").getAsString());
        editor.putString("user_address",loginJson.get("user_address").getAsString());
        editor.putString("zip_code",loginJson.get("zip_code").getAsString());
        editor.putString("user_qual",loginJson.get("user_qual").getAsString());
        editor.putString("city_name",loginJson.get("user_city_name").getAsString());
        editor.putString("user_state_name",loginJson.get("user_state_name").getAsString());
        editor.putString("user_country_name",loginJson.get("user_country_name").getAsString());
        editor.putString("role",loginJson.get("role").getAsString());
        editor.putString("stream",loginJson.get("stream").getAsString());
        editor.putString("prev_exam_percentage",loginJson.get("prev_exam_percentage").getAsString());
        editor.putString("organization",loginJson.get("org_name").getAsString());
        editor.putString("job_title",loginJson.get("job_title").getAsString());
        editor.putBoolean("is_admin",loginJson.get("is_admin").getAsBoolean());
        editor.putString("source","");
        Log.e(TAG, "updatePrefs: isAdmin : "+loginJson.get("is_admin").getAsBoolean() );

        try{
            // A missing percentage stores 0. A value that cannot be read as an int, such as "abc",
            // throws and is also stored as 0 by the catch.
            if(loginJson.get("percentage")!=null)
            {
                editor.putInt("profile_percentage",loginJson.get("percentage").getAsInt());
            }
            else {
                editor.putInt("profile_percentage",0);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            editor.putInt("profile_percentage",0);
        }
        try{
            // A missing image path stores "". A JSON null makes getAsString throw, and the catch
            // turns that into "" as well.
            if(loginJson.get("user_image_path")!=null&&!loginJson.get("user_image_path").equals("null"))
            {
                editor.putString("user_image_path",loginJson.get("user_image_path").getAsString());
            }
            else {
                editor.putString("user_image_path","");
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            editor.putString("user_image_path","");
        }

        // commit writes synchronously, so profile_percentage is already saved when onResponse
        // reads it back.
        editor.commit();
    }
}
