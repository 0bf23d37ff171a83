/*
 * Lets the user edit a post kept in the local database and send it back to the server as either
 * published or ignored. onCreate runs initViews, then loadPost, then bindClickListeners: loadPost
 * writes into the views, so they must be found first. It then fills the form and the shared fields
 * categoryName, communityId, hashTag, videoUrl and encodedImage. The category dialog, the
 * delete-image button and the crop results change those fields, and submitPost reads them when it
 * builds the request. A reply flag of 1 replaces the local copy of the post and returns to the
 * post list.
 */
package com.nortazo.edudiscussion;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.nortazo.api.ApiService;
import com.nortazo.api.Community;
import com.nortazo.api.Post;
import com.nortazo.careerflite.R;
import com.nortazo.config.BaseUrl;
import com.nortazo.database.AppDatabase;
import com.nortazo.drawer.MenuItem;
import com.nortazo.drawer.MenuItemAdapter;
import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.nostra13.universalimageloader.core.ImageLoader;

import okhttp3.OkHttpClient;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class PublishPost extends Activity {

	private static final String tag = PublishPost.class.getSimpleName();
	
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult; both
	 * crop-app paths in cropImage report back under CROP_FROM_CAMERA.
	 */
	private static final int REQUEST_CAMERA = 121;
	private static final int SELECT_FILE = 123;
	private static final int CROP_FROM_CAMERA = 124;
	
	private EditText titleInput;
	private EditText descriptionInput;
	private EditText videoUrlInput;
	
	private Button publishButton;
	private Button ignoreButton;
	
	private TextView categoryText;
	private TextView createTitleText;
	
	private CheckBox notifyAllCheckBox;
	
	private ImageView postImageView;
	private ImageView deleteImageButton;
	
	private RelativeLayout postImageLayout;
	private LinearLayout videoUrlLayout;
	
	// category select list dialog
	private Dialog categoryDialog;

	// communities loaded from local database
	private List<Community> categories;

	/**
	 * These start from the stored post in loadPost and are replaced only when a category is picked
	 * in the dialog.
	 */
	private String categoryName;
	private String communityId;
	private String hashTag = "";

	// video url ,and post status
	private String videoUrl = "", imagePath ="", imageUri2="", postStatus = "";
	
	private String postId;
	private Post post;
	
	/**
	 * Kept so that a back press or cancelling the progress dialog can cancel the request in
	 * flight; stays null until the first submit.
	 */
	Call<Post> postCall =  null;
	
	/**
	 * Source of the crop step: set from a gallery pick, read by cropImage, and its file is deleted
	 * after a successful crop.
	 */
	Uri imageUri = null;
	
	/**
	 * Base64 JPEG of the current post image, sent as the image in submitPost; stays empty when
	 * there is no image or it was removed.
	 */
	private String encodedImage ="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.publish_post);

		Log.d(tag, "onCreate");
		initViews();
		loadPost();
		bindClickListeners();
		
	}
	
	/**
	 * The post id must name a stored post, because the result of getPostById is used without a
	 * null check.
	 */
	private void loadPost() {

		// post id passed by the caller
		postId = getIntent().getStringExtra("post_id");
		
		// getting the post and all communities from local database
		AppDatabase.getInstance().openDatabase();
		post = AppDatabase.getInstance().getPostById(postId);
		categories = AppDatabase.getInstance().getAllCommunities();
		AppDatabase.getInstance().closeDatabase();
		
		
		// setting values comes from local database
		titleInput.setText(post.getPostTitle());
		descriptionInput.setText(post.getPostDescription());
		categoryText.setText(post.getTag());
		
		imagePath = post.getPostImage();
		videoUrl = post.getVideoUrl();
		communityId = post.getCommunityId();
		hashTag = post.getCommunityHashTag();
		categoryName = post.getTag();

		// if image exits
		if ((post.getPostImage()!= null) && (!post.getPostImage().isEmpty()) && (!post.getPostImage().equals("null"))) {
			
			// The image check also treats the literal text "null" as no image. The image is loaded
			// synchronously and re-encoded so an unchanged image is sent again with the edit; if
			// loading gives no bitmap, encodedImage stays empty.
			postImageLayout.setVisibility(View.VISIBLE);
			
			Bitmap bitmap = ImageLoader.getInstance().loadImageSync(post.getPostImage());
			postImageView.setImageBitmap(bitmap);
			
			if (bitmap != null) {
				encodedImage = encodeToBase64(bitmap);
			}
		}
		
		if ((post.getVideoUrl()!= null) && (!post.getVideoUrl().isEmpty())) {
		// Video Url
			if (post.getVideoUrl().startsWith("http")) {
				// Text that starts with "http" is shown as stored, without trimming.
				Log.v(tag, "start with http :"+ post.getVideoUrl());
				videoUrlInput.setText(videoUrl);
				videoUrlLayout.setVisibility(View.VISIBLE);
				
			} else if (post.getVideoUrl().contains("http")) {
				videoUrl = "http"+post.getVideoUrl().split("http")[1].trim();
				
				Log.v(tag, "contains http :" + videoUrl);
				// if contains space, split once more
				if(videoUrl.contains(" ")) {
					Log.v(tag, "contains space :" + videoUrl);
					videoUrl = videoUrl.split("\\s+")[0];
				}
				videoUrlInput.setText(videoUrl);
				videoUrlLayout.setVisibility(View.VISIBLE);
				Log.v(tag, videoUrl);
			} else {
				// Text with no "http" at all counts as no video: the field is hidden and videoUrl
				// is emptied.
				videoUrlLayout.setVisibility(View.GONE);
				videoUrl = "";
			}
			
		} 
		
		// setting Dialog
		categoryDialog = new Dialog(this);
		categoryDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		categoryDialog.setCanceledOnTouchOutside(false);
		categoryDialog.setContentView(R.layout.list);
		categoryDialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation1;
		
	}
	
	private void bindClickListeners() {
		
		// All four views share one listener, which tells them apart by view id.
		publishButton.setOnClickListener(clickListener);
		ignoreButton.setOnClickListener(clickListener);
		categoryText.setOnClickListener(clickListener);
		
		deleteImageButton.setOnClickListener(clickListener);
		
	}

	private void initViews() {
		Log.d(tag, "initView");
		
		titleInput = (EditText) findViewById(R.id.etEduPostTitle);
		descriptionInput = (EditText) findViewById(R.id.etEduPostDescription);
		publishButton = (Button) findViewById(R.id.btnPublish);
		ignoreButton = (Button) findViewById(R.id.btnIgnore);
		notifyAllCheckBox = (CheckBox) findViewById(R.id.cbNotifyAll);
		categoryText = (TextView) findViewById(R.id.tvPostCategory);
		createTitleText = (TextView) findViewById(R.id.tvCreatePostTitle);
		
		// post image views
		postImageView = (ImageView) findViewById(R.id.ivPostImage);
		postImageLayout = (RelativeLayout) findViewById(R.id.rlPostImage);
		deleteImageButton = (ImageView) findViewById(R.id.ivDeleteImage);
		
		// video url views
		videoUrlInput = (EditText) findViewById(R.id.etVideoUrl);
		videoUrlLayout = (LinearLayout) findViewById(R.id.llVideoUrl);
		
	}
	
	@Override
	public void onBackPressed() {

		// isExecuted is true once enqueue has been called, so a request that was never sent is not
		// cancelled.
		if ((postCall != null) && (postCall.isExecuted())) {
			postCall.cancel();
		}
		finish();
		overridePendingTransition(R.anim.slide_back_in,
				R.anim.slide_back_out);
	}
	
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {

			// Publish and Ignore differ only in the postStatus they set before the same
			// submitPost.
			switch (view.getId()) {

			case R.id.tvPostCategory:
			
				showCategoryDialog();
				break;
				
			case R.id.ivDeleteImage:
				
				// Both imagePath and encodedImage are cleared so the next submit carries no image;
				// the bitmap stays in the hidden view.
				imagePath ="";
				encodedImage ="";
				postImageLayout.setVisibility(View.GONE);
				break;
				
			case R.id.btnIgnore:

				Log.d(tag, "Ignore this post");
				postStatus ="ignore";
				submitPost();
				break;

			case R.id.btnPublish:

				Log.d(tag, "Publish this post");
				postStatus ="publish";
				submitPost();
				break;
				
			default:
				break;
			}
		}
	};

	// show category dialog
	public void showCategoryDialog() {

		Log.d(tag, "dialogList");
		// The close listener is attached again on every call, and the list is rebuilt only when
		// the dialog is not already showing.
		ImageButton selectCloseButton = (ImageButton) categoryDialog
				.findViewById(R.id.close);
		selectCloseButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				categoryDialog.dismiss();
			}
		});

		if (!categoryDialog.isShowing()) {
			setupCategoryList();
			categoryDialog.show();
		}
	}

	/**
	 * Names are added in the same order as categories, so a list position is also an index into
	 * categories, which the item click relies on.
	 */
	private void setupCategoryList() {

		Log.d(tag, "setCategory");

		List<String> categoryNames = new ArrayList<String>();
		
		for(Community community :  categories) {
			categoryNames.add(community.getTag());
		}
		// init a array adapter
		ArrayAdapter<String> categoryAdapter = new ArrayAdapter<String>(this,
				R.layout.listitems, categoryNames);

		final ListView listView = (ListView) categoryDialog.findViewById(R.id.lst);
		listView.setAdapter(categoryAdapter);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		// for checked selected category
		for (int i = 0; i < categoryNames.size(); i++) {

			if (categoryNames.get(i).equals(categoryName)) {

				listView.setItemChecked(i, true);
			}
		}

		// set dialog heading title
		TextView title = (TextView) categoryDialog.findViewById(R.id.txtTitle);
		title.setText("Select category");

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				
				categoryDialog.dismiss();
				
				String selectedMenu = listView.getItemAtPosition(position).toString();
				categoryText.setText(selectedMenu);

				categoryName = selectedMenu;
				// The position maps straight back into categories to get the community id and
				// group hash tag that submitPost sends.
				communityId = categories.get(position).getCommunityId();
				hashTag =  categories.get(position).getGroupHashTag();
				
				Log.d(tag, "selected item :" + selectedMenu +" Community Id:" +communityId +"  Hash tag :"+ hashTag+"   Tag :"+ categoryName);
				
			}
		});
	}
	
	/**
	 * Each call builds its own OkHttp client and Retrofit instance with 300 second connect and
	 * read timeouts, shows a cancelable progress dialog and enqueues addEduPost asynchronously.
	 */
	private void submitPost() {
		
		Log.d(tag, "updatePostStatus: ");
		
		String postTitle = titleInput.getText().toString().trim();
		String postDescription = descriptionInput.getText().toString().trim();
		
        // The video field is read back only when the stored post had a video text; otherwise
        // videoUrl keeps what loadPost took from the post.
        if ((post.getVideoUrl()!= null) && (!post.getVideoUrl().isEmpty())) {
		
		// Video Url
			videoUrl = videoUrlInput.getText().toString().trim();
		}
		
		// The checkbox is sent as the string "1" or "0".
		String notifyAll = "0";
		if (notifyAllCheckBox.isChecked()) {
			notifyAll = "1";
		} else {
			notifyAll = "0";
		}
		
		// create a material dialog an show
		final MaterialDialog progressDialog = new MaterialDialog.Builder(this)
		.title("Updating")
		.content(R.string.please_wait)
		.canceledOnTouchOutside(false)
		.cancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            	
           Log.d(tag, "onCancel: ");
                if ((postCall != null) && (postCall.isExecuted())) {

                	postCall.cancel();
                }
            }
        })
		 .progress(true, 0)
		 .show();
		
		// create a http client object
		final OkHttpClient httpClient = new OkHttpClient.Builder()
				.connectTimeout(300, TimeUnit.SECONDS)
				.readTimeout(300, TimeUnit.SECONDS)
				.build();
		
		Retrofit retrofit = new Retrofit.Builder()
        .baseUrl(BaseUrl.BASEURL_EDU_DISCUSSION.getUrl())
        .addConverterFactory(GsonConverterFactory.create())
        .client(httpClient)
        .build();
		
		ApiService apiService = retrofit.create(ApiService.class);

		
		// Profile fields missing from the stored post are sent as empty strings.
		String image1 = "", jobTitle = "", orgName = "", cityName ="";
		
		// in case of profile data is not available
		if (post.getUserImage()!= null) {
			image1 = post.getUserImage();
		}
		
		if (post.getJobTitle()!= null) {
			jobTitle = post.getJobTitle();
		}
		
		if (post.getUserOrgName()!= null) {
			orgName = post.getUserOrgName();
		}
		
		if (post.getCityName()!= null) {
			cityName = post.getCityName();
		}
		
		Log.d(tag, "updatePostStatus: "+ post.getUserId()+	"  "+	post.getPostId()+"  "+
				post.getFirstName()+	"  "+	post.getLastName()+	"  "+	image1	+"  "+ jobTitle	+"   "+
				orgName+	"  " +	cityName+	"  "+	communityId +	"  "+	postTitle+	"  "+	postDescription+	"  "+	categoryName	+"   "+imagePath+	"  "+	videoUrl+	"  "+	hashTag	+"  "+postStatus+	"  "+ notifyAll);
		
		Log.d(tag, "updatePostStatus: encode string size  : "+ encodedImage.length());
		
		// get the post call
		postCall =  apiService.addEduPost(post.getUserId(), Long.valueOf(0), String.valueOf(post.getPostId()), post.getFirstName(), post.getLastName(), image1, "", jobTitle, orgName, cityName, communityId, postTitle, postDescription, categoryName, encodedImage, videoUrl, hashTag, 
				postStatus, notifyAll, "1");
		
		// Retrofit on Android runs these callbacks on the main thread, so they can touch views and
		// start activities directly.
		postCall.enqueue(new Callback<Post>() {
		    @Override
		    public void onResponse(Call<Post> call, final Response<Post> response) {
		    	
		    	Log.d(tag, "onResponse: ");
		        if (response.isSuccessful()) {
		        	
		        	Log.d(tag, "onResponse: success");
		        	// A flag of 1 is the only reply treated as success. The local row is deleted
		        	// by the id the server returns and re-inserted only when the returned status
		        	// is "publish", so an ignored post leaves the local list.
		        	if (response.body().getFlag() == 1) {
		        	
		        		// remove same post from local database
		        		AppDatabase.getInstance().openDatabase();
		        		AppDatabase.getInstance().deletePostById(response.body().getPostId().intValue());
		        		
		        		// if after edit status is publish only, add post to local database
		        		if (response.body().getStatus().equals("publish")) {
		        			AppDatabase.getInstance().insertPost(response.body());
		        		}
		        		AppDatabase.getInstance().closeDatabase();
		        		
		        		Intent showPostList = new Intent(PublishPost.this, PostListActivity.class);
		        		showPostList.putExtra("src", "PublishPost");
		        		// CLEAR_TOP brings back a PostListActivity already in the back stack and
		        		// closes the screens above it; the "src" extra names this screen as the
		        		// sender.
		        		showPostList.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		        		startActivity(showPostList);
		        		
		        		finish();
						overridePendingTransition(R.anim.slide_back_in,
								R.anim.slide_back_out);
		        		
		        	} else {
		        		
		        		if ((PublishPost.this == null)||(PublishPost.this.isFinishing())) {
		        			return;
		        		}
		        		Toast.makeText(PublishPost.this, "Something went wrong, Please try again...", Toast.LENGTH_SHORT).show();
		        	}
		        	
		        	// The progress dialog is dismissed after either flag branch, once the outcome
		        	// has been handled.
		        	if ((progressDialog != null)&&(progressDialog.isShowing())) {
						progressDialog.dismiss();
					}
		        	
		        } else {
		        	
		        	Log.e(tag, "onResponse: unsuccessful : "+ response.code()+ "  "+ response.message());
		        	if ((PublishPost.this == null)||(PublishPost.this.isFinishing())) {
	        			return;
	        		}
		        	Toast.makeText(PublishPost.this, "Something went wrong, Please try again...", Toast.LENGTH_SHORT).show();
		        	if ((progressDialog != null)&&(progressDialog.isShowing())) {
						progressDialog.dismiss();
					}
		        	
		        }
		    }

			

		    @Override
		    public void onFailure(Call<Post> call, Throwable t) {
		        
		    	Log.e(tag, "onFailure: "+ t.getMessage());
		    	t.printStackTrace();
		    	
		    	if ((progressDialog != null)&&(progressDialog.isShowing())) {
					progressDialog.dismiss();
				}
		    }
		});
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		Log.d(tag, "onActivityResult");
		
		switch (requestCode) {
		// Request code 1 is the result of the YouTube standalone player; only a result other than
		// RESULT_OK is handled.
		case 1: // Youtube player result
			// Retrieve the error dialog if player failed to initialized for some
			// reason
			
			if (resultCode != RESULT_OK) {

				com.google.android.youtube.player.YouTubeInitializationResult errorReason = YouTubeStandalonePlayer.getReturnedInitializationResult(
						data);
				if (errorReason.isUserRecoverableError()) {
					// If there was error while playing then display error dialog
					errorReason.getErrorDialog(this, 0).show();
				} else {
					// Display toast if the error is not recoverable
					Toast.makeText(
							this,
							"Error in opening video",
							Toast.LENGTH_LONG).show();
				}
			}

			break;

		// in case of camera
		case REQUEST_CAMERA:
			// The camera result carries no address here, so cropping uses whatever imageUri
			// already holds.
			if (resultCode == RESULT_OK) {

				Log.d(tag, "request code :REQUEST_CAMERA" + requestCode);

				cropImage();

			}
			break;

		// in case of image select from sd card
		case SELECT_FILE:
			if (resultCode == RESULT_OK) {

				Log.d(tag, "request code :SELECT_FILE" + requestCode);

				// The picked image's address is kept so the crop step can use it.
				imageUri = data.getData();
				cropImage();

			}
			break;

		case CROP_FROM_CAMERA:

			if (resultCode == RESULT_OK) {
				Log.d(tag, "request code :CROP_FROM_CAMERA" + requestCode);

				// With "return-data" set, the crop app returns the cropped bitmap, requested at
				// 200 by 200, in the "data" extra.
				Bundle extras = data.getExtras();

				if (extras != null) {
					
					Bitmap photo1 = extras.getParcelable("data");
					encodedImage = encodeToBase64(photo1);
					
					System.out.println("Encoded String size : "+encodedImage.length());
					
					// show cropped image
					postImageLayout.setVisibility(View.VISIBLE);
					postImageView.setImageBitmap(photo1);
				}

				// After a successful crop the file at imageUri's path is deleted if it exists; a
				// content address whose path is not a real file deletes nothing.
				File f = new File(imageUri.getPath());

				if (f.exists()) {
					f.delete();
				}
			}

			break;

		}

	}

	/**
	 * Looks up every activity that answers the crop action for images. With none it shows a toast
	 * and stops; with one it starts that app directly; with several it lists each app's label and
	 * icon in a dialog and starts the chosen one. Every path reports back under CROP_FROM_CAMERA
	 * and asks for a 1:1, 200 by 200 crop returned as data.
	 */
	private void cropImage() {
		Log.d(tag, "doCrop");

		final ArrayList<MenuItem> menuItems = new ArrayList<MenuItem>();

		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setType("image/*");

		List<ResolveInfo> list = getPackageManager().queryIntentActivities(
				intent, 0);

		int size = list.size();

		if (size == 0) {

			Toast.makeText(PublishPost.this,
					"Can not find image crop app", Toast.LENGTH_SHORT).show();

			return;
		} else {
			intent.setData(imageUri);

			intent.putExtra("outputX", 200);
			intent.putExtra("outputY", 200);
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("scale", true);
			intent.putExtra("return-data", true);

			if (size == 1) {
				Intent i = new Intent(intent);
				ResolveInfo res = list.get(0);

				i.setComponent(new ComponentName(
						res.activityInfo.packageName, res.activityInfo.name));

				startActivityForResult(i, CROP_FROM_CAMERA);
			} else {
				for (ResolveInfo res : list) {
					final MenuItem item = new MenuItem();
					item.title = getPackageManager().getApplicationLabel(
							res.activityInfo.applicationInfo);
					item.icon = getPackageManager().getApplicationIcon(
							res.activityInfo.applicationInfo);
					item.intent = new Intent(intent);
					item.intent
							.setComponent(new ComponentName(
									res.activityInfo.packageName,
									res.activityInfo.name));
					menuItems.add(item);
				}

				MenuItemAdapter adapter = new MenuItemAdapter(
						getApplicationContext(), menuItems);

				AlertDialog.Builder builder = new AlertDialog.Builder(
						PublishPost.this);
				builder.setTitle("Choose Crop App");
				builder.setAdapter(adapter,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int item) {
								startActivityForResult(menuItems.get(item).intent,
										CROP_FROM_CAMERA);
							}
						});

				// Cancelling the app picker clears imageUri; the picked gallery image stays.
				builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
							public void onCancel(DialogInterface dialog) {

								if (imageUri != null) {
									imageUri = null;
								}
							}
						});

				AlertDialog alert = builder.create();
				alert.show();
			}

		}
	}
	
	/**
	 * Compresses the bitmap to JPEG at quality 100 and encodes the bytes with Base64 DEFAULT,
	 * which breaks the output into lines. Being static, it needs no activity instance; both
	 * loadPost and the crop result use it.
	 */
	public static String encodeToBase64(Bitmap image) {
	   
	   Log.d(tag, "encodeTobase64");
	   Bitmap bitInst = image;
	   ByteArrayOutputStream bs = new ByteArrayOutputStream();
	   bitInst.compress(Bitmap.CompressFormat.JPEG, 100, bs);
	   String imageEncoded = android.util.Base64.encodeToString(bs.toByteArray(),
	                             android.util.Base64.DEFAULT);
	   
	   Log.e(tag, "encodeTobase64 : "+imageEncoded.length());
	   return imageEncoded;
	}

}
