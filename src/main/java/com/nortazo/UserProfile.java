/*
 * Loads one user's profile from the web API and shows the name, a details line and the photo.
 * onCreate binds the views, then initData reads the "user_id" extra and starts an asynchronous
 * Retrofit request while a progress dialog is shown. The response callback cleans the fields,
 * fills the views and makes the edit icon and name clickable only when the id matches the
 * logged-in user stored in shared preferences. Back navigation cancels a request still in flight.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nortazo.api.ApiService;
import com.nortazo.api.UserProfile2;
import com.nortazo.careerflite.R;
import com.nortazo.config.BaseUrl;
import com.nortazo.view.RoundedImageView;

import okhttp3.OkHttpClient;

import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class UserProfile extends Activity {
	private String userId;
	private RoundedImageView profileImage;
	private String firstName, lastName, college, branch, qualification,
			profileImageUrl;
	/**
	 * This is the global image loader instance used to fill profileImage from the returned URL.
	 */
	ImageLoader imageLoader;
	private TextView nameView, detailsView;
	private ImageView editButton;
	/**
	 * Both start empty. details is built up piece by piece in the response callback.
	 */
	private String fullName = "", details = "";
	/**
	 * Kept as a field so onBackPressed can cancel the request that getUserDetails started.
	 */
	private Call<UserProfile2> profileCall;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Requested before setContentView, which is required for a window feature to take effect.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_profile);
		// The views are bound before initData, because the response callback writes into nameView,
		// detailsView, profileImage and editButton.
		bindViews();
		initData();
	}

	private void initData() {
		userId = getIntent().getStringExtra("user_id");
		// shared image loader instance
		imageLoader = ImageLoader.getInstance();
		getUserDetails();
	}

	private void bindViews() {
		nameView = (TextView) findViewById(R.id.username);
		detailsView = (TextView) findViewById(R.id.userinfo);
		profileImage = (RoundedImageView) findViewById(R.id.ivUserImage);

		editButton = (ImageView) findViewById(R.id.ivEditProfile);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// isExecuted is true once the call has been enqueued. Cancelling stops a response from
		// arriving after the user has left the screen.
		if (profileCall != null && profileCall.isExecuted()) {
			profileCall.cancel();
		}
		finish();
		overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);
	}

	/**
	 * Tapping either the name or the edit icon opens the edit screen, tagged with the caller
	 * "UserProfile". The listener is attached only when the profile belongs to the logged-in user.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Log.d("UserProfile", "onClick");
			switch (v.getId()) {
			case R.id.username:
				Intent intent = new Intent(UserProfile.this,
						ViewNEditProfile.class);
				intent.putExtra("activity", "UserProfile");
				startActivity(intent);
				break;
			case R.id.ivEditProfile:
				Intent i = new Intent(UserProfile.this, ViewNEditProfile.class);
				i.putExtra("activity", "UserProfile");
				startActivity(i);
				break;
			}
		}
	};

	private void getUserDetails() {
		Log.d("UserProfile", "getUserDetails: ");
		// indeterminate "loading, please wait" progress dialog
		final MaterialDialog dialog = new MaterialDialog.Builder(this)
				.title(R.string.loading).content(R.string.please_wait)
				.progress(true, 0).show();
		// HTTP client with 5 minute timeouts
		OkHttpClient client = new OkHttpClient.Builder()
				.readTimeout(5L, TimeUnit.MINUTES)
				.writeTimeout(5L, TimeUnit.MINUTES)
				.connectTimeout(5L, TimeUnit.MINUTES).build();
		// A new client and Retrofit instance are built for each request, using the configured base
		// URL and a Gson converter for the response body.
		Retrofit builder = new Retrofit.Builder()
				.baseUrl(BaseUrl.BASEURL.getUrl())
				.addConverterFactory(GsonConverterFactory.create())
				.client(client).build();

		ApiService service = builder.create(ApiService.class);
		profileCall = service.getUserProfile(userId);
		profileCall.enqueue(new Callback<UserProfile2>() {
			@Override
			public void onResponse(Call<UserProfile2> call,
					Response<UserProfile2> response) {
				Log.d("UserProfile", "onResponse: ");
				if (response.isSuccessful()) {
					UserProfile2 user = response.body();
					Log.d("UserProfile", "onResponse: User : " + user.toString());
					// A flag of 1 means a record was found. Any other value is only logged, and
					// the views keep their layout text.
					if (user.getFlag() == 1) {
						firstName = user.getFname();
						lastName = user.getLname();
						college = user.getCity();
						branch = user.getOrgName();
						// The job title is kept only if it is non-null, non-empty and not the
						// literal text "null". Otherwise it becomes "".
						if (user.getJobTitle() != null
								&& !user.getJobTitle().isEmpty()
								&& !user.getJobTitle().equals("null")) {
							qualification = user.getJobTitle();
						} else {
							qualification = "";
						}
						
						if (user.getUserImage() != null) {
							profileImageUrl = user.getUserImage();
						} else {
							profileImageUrl = "";
						}
						// Null values and the literal text "null" become "", so the full name
						// never shows "null". A first name with no last name gives the first name
						// followed by a trailing space.
						if (firstName == null || firstName.equals(null)
								|| firstName.equals("null")) {
							firstName = "";
						}
						if (lastName == null || lastName.equals(null)
								|| lastName.equals("null")) {
							lastName = "";
						}
						fullName = firstName+" "+lastName;
						if (profileImageUrl != null
								&& !profileImageUrl.equals("null")
								&& !profileImageUrl.equals("")) {
							imageLoader.displayImage(profileImageUrl,
									profileImage);
						}
						// details joins the qualification, the organisation name and the city with
						// ", ", skipping any part that is empty or "null". For example, an empty
						// qualification, branch "Org" and city "Town" give "Org, Town".
						if (qualification != null
								&& !qualification.equals("null")
								&& qualification.length() > 0) {
							details = qualification;
						}
						if (branch != null && !branch.equals("null")
								&& branch.length() > 0) {
							if (details.isEmpty()) {
								details = branch;
							} else {
								details = details + ", " + branch;
							}
						}
						if (college != null && !college.equals("null")
								&& college.length() > 0) {
							if (details.isEmpty()) {
								details = college;
							} else {
								details = details + ", " + college;
							}
						}

						nameView.setText(fullName);
						detailsView.setText(details);

						/* Check for user id and current user id */
						SharedPreferences pref = getSharedPreferences("user",
								Context.MODE_PRIVATE);
						// The default is "" when no user is stored. With a non-empty userId the
						// edit controls then stay hidden.
						String currentUserId = pref.getString("user_id", "");
						if (userId.equals(currentUserId)) {
							editButton.setVisibility(View.VISIBLE);
							nameView.setOnClickListener(clickListener);
							editButton.setOnClickListener(clickListener);
						}
					} else {
						Log.d("UserProfile", "onResponse: No record found : flag "
								+ user.getFlag());
					}

				} else {
					Log.d("UserProfile",
							"onResponse: unsuccessful " + response.code() + " "
									+ response.message());
				}
				// The dialog is dismissed after every response, successful or not, so the loading
				// indicator never stays up.
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}

			@Override
			public void onFailure(Call<UserProfile2> call, Throwable t) {
				Log.w("UserProfile", "onFailure: " + t.getMessage());
				// On a network failure or a cancelled call, the reason is logged and the dialog is
				// closed without changing the views.
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});

	}

}
