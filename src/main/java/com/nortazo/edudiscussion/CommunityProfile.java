/*
 * Shows one community's profile screen. onCreate reads the user id from the "user" preferences and
 * the community id and tag from the launching intent, looks up the views, then paints an oval icon
 * background and starts the network fetch. A progress dialog stays up while a Retrofit call to the
 * discussion server runs; its callback fills the title, counts, about text and logo or letter
 * icon. The views must be found before the fetch starts, because the callback writes into them.
 */
package com.nortazo.edudiscussion;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nortazo.helper.AppHelper;
import com.nortazo.careerflite.R;
import com.nortazo.config.BaseUrl;
import com.nortazo.api.Community;
import com.nortazo.api.ApiService;
import com.nortazo.view.RoundedImageView;

import okhttp3.OkHttpClient;

import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class CommunityProfile extends Activity {

    private static final String TAG = CommunityProfile.class.getSimpleName();
    private TextView contactView;
    private TextView titleView;
    private TextView followerCountView;
    private TextView viewsCountView;
    private TextView aboutView;
    private RelativeLayout iconLayout;
    private RoundedImageView userImageView;
    private String communityId;
    private String userId;
    private String tag;

    private ImageLoader imageLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.community_profile_new);

        SharedPreferences prefs = getSharedPreferences("user", Context.MODE_PRIVATE);
        // An empty string, not null, is sent to the server when no user id has been saved.
        userId = prefs.getString("user_id", "");
        tag = getIntent().getStringExtra("tag");
        communityId = getIntent().getStringExtra("community_id");

        Log.d(TAG, communityId + " " + tag + " " + userId);

        // This must come before setupIconBackground, which uses iconLayout and starts the fetch
        // whose callback writes to these views.
        findViews();
        setupIconBackground();
    }

    /**
     * Draws a 120 by 120 oval in the group_circle color as the letter-icon background. The network
     * call starts from here so that the fetch always follows view lookup and imageLoader
     * assignment.
     */
    private void setupIconBackground() {
        // imageLoader is assigned here, before the fetch, so the callback can use it to load the
        // logo.
        imageLoader = ImageLoader.getInstance();
        OvalShape oval = new OvalShape();
        oval.resize(120f, 120f);
        ShapeDrawable oval_background = new ShapeDrawable(oval);
        oval_background.getPaint().setColor(getResources().getColor(R.color.group_circle));
        iconLayout.setBackgroundDrawable(oval_background);
        fetchCommunityProfile();
    }

    private void findViews() {
        userImageView = (RoundedImageView) findViewById(R.id.ivUserImage);
        contactView = (TextView) findViewById(R.id.contact);
        titleView = (TextView) findViewById(R.id.title);
        followerCountView = (TextView) findViewById(R.id.tvCommunityFollowerCount);
        viewsCountView = (TextView) findViewById(R.id.tvCommunityViews);
        aboutView = (TextView) findViewById(R.id.tvCommunityText);
        iconLayout = (RelativeLayout) findViewById(R.id.rlCommunityIcon);
    }

    private void fetchCommunityProfile() {
        Log.d(TAG, "getCommunityAbout : " + communityId);
        // These flags feed progress(true, 0), which makes the bar indeterminate, and
        // canceledOnTouchOutside(false), so a tap outside cannot close the dialog while the
        // request runs.
        final boolean indeterminateProgress = true;
        final boolean indeterminateMinMax = false;
        final int min = 0;

        // The progress dialog is built with show(), which shows it immediately. Both callbacks
        // dismiss it, so every path must reach a dismiss call.
        final MaterialDialog pd = new MaterialDialog.Builder(this)
                .title(R.string.loading)
                .content(R.string.please_wait)
                .progress(indeterminateProgress, min)
                .canceledOnTouchOutside(indeterminateMinMax)
                .show();
        // Each fetch builds its own client with 300-second connect and read timeouts, so the
        // dialog can stay up for up to five minutes on a stalled connection.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(5 * 60, TimeUnit.SECONDS)
                .readTimeout(5 * 60, TimeUnit.SECONDS).build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BaseUrl.BASEURL_EDU_DISCUSSION.getUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build();
        ApiService apiService = retrofit.create(ApiService.class);
        Call<Community> communityCall = apiService.getCommunityAbout(userId, 1030l, communityId);
        communityCall.enqueue(new Callback<Community>() {
            @Override
            public void onResponse(Call<Community> call, Response<Community> response) {

                Log.d(TAG, "onResponse: ");
                // Only a 2xx response reaches the parsing branch; other codes are logged and the
                // views keep their layout defaults.
                if (response.isSuccessful()) {
                    Log.d(TAG, "onResponse: success");
                    Community communityResponse = response.body();
                    Log.d(TAG, "onResponse: " + communityResponse.toString());
                    // Unless the flag is 1, nothing on screen changes; the dialog is still
                    // dismissed below.
                    if (communityResponse.getFlag() == 1) {
                        titleView.setText(communityResponse.getTag());
                        // The counts pass through AppHelper.formatCount, so 1234 followers
                        // displays as "1.2K".
                        followerCountView.setText(AppHelper.formatCount(communityResponse.getCountFollower()));
                        viewsCountView.setText(AppHelper.formatCount(communityResponse.getCountPost()));
                        contactView.setText(communityResponse.getAbout());
                        // The letter icon shows the first character of the community tag.
                        aboutView.setText(communityResponse.getTag().substring(0, 1));
                        // With a null or empty logo, the oval letter icon replaces the image;
                        // otherwise the image is shown and loaded asynchronously.
                        if (communityResponse.getGroupLogo() == null || communityResponse.getGroupLogo().isEmpty()) {
                            userImageView.setVisibility(View.GONE);
                            iconLayout.setVisibility(View.VISIBLE);
                        } else {
                            userImageView.setVisibility(View.VISIBLE);
                            iconLayout.setVisibility(View.GONE);
                            imageLoader.displayImage(communityResponse.getGroupLogo(), userImageView);
                        }
                    }
                } else {
                    Log.d(TAG, "onResponse: unsuccessful " + response.code() + " " + response.message());
                }

                // This runs after both the success and the unsuccessful branches, so the dialog
                // closes whatever the HTTP result or flag.
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
            }

            @Override
            public void onFailure(Call<Community> call, Throwable t) {
                Log.d(TAG, "onFailure: " + t.getMessage());
                // Network errors and conversion failures end here; the screen keeps its layout
                // defaults and only the dialog is closed.
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        finish();
        // The slide-back animation is set right after finish so it replaces the default exit
        // transition.
        overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);
    }
}
