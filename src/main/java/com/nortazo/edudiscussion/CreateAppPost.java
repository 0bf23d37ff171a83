/*
 * Lets the user write a post or notification with an optional photo and send it to the discussion
 * server through Retrofit. The image button first checks storage permission, then opens a
 * camera-or-gallery chooser. The chosen image goes through the cropper, and ImageResizeTask then
 * scales it so neither side exceeds 1280 pixels, applies EXIF rotation and stores it as a Base64
 * JPEG in encodedImage. Submitting collects the text fields, the notify checkbox and user details
 * from the "user" preferences and sends them together with encodedImage. When the reply carries a
 * flag of 1, the post is saved to AppDatabase and the screen chosen by postType is opened.
 */
package com.nortazo.edudiscussion;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.nortazo.InstituteNotification;
import com.nortazo.InstituteProfileActivity;
import com.nortazo.api.ApiService;
import com.nortazo.api.Post;
import com.nortazo.careerflite.R;
import com.nortazo.config.BaseUrl;
import com.nortazo.database.AppDatabase;
import com.nortazo.helper.AppHelper;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import okhttp3.OkHttpClient;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class CreateAppPost extends Activity {

    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult, where
     * the cropper's own request code is handled too.
     */
    private static final int REQUEST_CAMERA = 121;
    private static final int SELECT_FILE = 123;
    // Request and error result codes used by the image cropper
    private static final int CROP_IMAGE_REQUEST_CODE = 203;
    private static final int CROP_IMAGE_ERROR_CODE = 204;
    /**
     * Request code for the storage permission prompt; onRequestPermissionsResult opens the image
     * chooser only for this code.
     */
    private static final int REQUEST_PERMISSION_STORAGE_CODE = 111 ;
    /**
     * Upper bound in pixels for the longer side when ImageResizeTask scales an oversized image;
     * for example 4000x3000 becomes 1280x960.
     */
    private static final int MAX_IMAGE_DIMENSION = 1280 ;
    private TextView titleTextView;
    private EditText titleEditText, descriptionEditText;
    private Button cancelButton, submitButton;
    ImageButton imageUploadButton;
    private ImageView postImageView;
    private String postTitle, postDescription;
    /**
     * Filled from the "post_type" extra in initData. The value "notification" changes the hints
     * and header, and "gallery" decides which screen opens after a successful post.
     */
    private String postType = "";
    private String source = "";
    private CheckBox notifyAllCheckBox;
    /**
     * On the camera path this is a new file URI handed to the camera as its output and later to
     * the cropper. On the gallery path it is replaced by the picked image's URI.
     */
    Uri imageUri = null;
    /**
     * Base64 JPEG sent with the post; empty when no image has been chosen. The gallery path fills
     * it with the full-size image before cropping, and displayResult overwrites it with the
     * resized crop.
     */
    String encodedImage = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.create_gallery);
        Log.d("CreateAppPost", "onCreate");
        // initViews must run before initData and setClickListeners, because both use the view
        // fields it fills.
        initViews();
        initData();
        setClickListeners();
    }

    private void initData() {
        // The caller must pass a "post_type" extra, since equals is called on it directly below.
        postType = getIntent().getStringExtra("post_type");
        source = getIntent().getStringExtra("src");
        Log.d("CreateAppPost", "initData:  value is :" + postType);
        if (postType.equals("notification")) {
            titleEditText.setHint(R.string.title);
            descriptionEditText.setHint(R.string.description);
            titleTextView.setText(R.string.create_notification);
        }
    }

    private void setClickListeners() {
        submitButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
        imageUploadButton.setOnClickListener(clickListener);

    }

    private void initViews() {
        Log.d("CreateAppPost", "initView");
        titleTextView = (TextView) findViewById(R.id.tvCreatePostTitle);
        titleEditText = (EditText) findViewById(R.id.etEduPostTitle);
        descriptionEditText = (EditText) findViewById(R.id.etEduPostDescription);
        cancelButton = (Button) findViewById(R.id.btnEduPostCancel);
        submitButton = (Button) findViewById(R.id.btneduPostSubmit);
        imageUploadButton = (ImageButton) findViewById(R.id.ibImageUpload);
        postImageView = (ImageView) findViewById(R.id.ivPostImage);
        notifyAllCheckBox = (CheckBox) findViewById(R.id.cbNotifyAll);
    }

    /**
     * One listener shared by the submit, cancel and image buttons, dispatching on the view id.
     */
    OnClickListener clickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {

            int id = v.getId();
            switch (id) {
                case R.id.btneduPostSubmit:

                    // Submission stops at a dialog when offline and at a toast when the trimmed
                    // title is empty; the description may be empty.
                    if (!AppHelper.isNetworkAvailable(CreateAppPost.this)) {
                        AppHelper.showAlertDialog(CreateAppPost.this, "Network",
                                "No Network Connection", false);
                    } else {
                        if (titleEditText.getText().toString().trim().equals("")) {
                            Toast.makeText(CreateAppPost.this,
                                    "Please type your post title", Toast.LENGTH_SHORT)
                                    .show();
                        } else {
                            // Made unclickable so a second tap cannot send a duplicate post while
                            // the request is in flight; every failure branch in createPost makes
                            // it clickable again.
                            submitButton.setClickable(false);
                            createPost();
                            titleEditText.clearFocus();
                            descriptionEditText.clearFocus();
                            // createPost only enqueues the request, so the keyboard is hidden
                            // right away while the progress dialog shows.
                            InputMethodManager inputManager = (InputMethodManager) CreateAppPost
                                    .this.getSystemService(Context.INPUT_METHOD_SERVICE);

                            inputManager.hideSoftInputFromWindow(descriptionEditText.getWindowToken(), 0);
                            inputManager.hideSoftInputFromWindow(titleEditText.getWindowToken(),0);
                        }
                    }

                    break;
                case R.id.btnEduPostCancel:
                    showCancelDialog("Are you sure, you want to go back?");
                    break;
                case R.id.ibImageUpload:
                    // Storage write permission is checked before the chooser, since the camera
                    // path writes its photo to the external storage root.
                    int permissionCheck = ContextCompat.checkSelfPermission(CreateAppPost.this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if (permissionCheck != PackageManager.PERMISSION_GRANTED) { // if permission
                        // is not granted
                        if (ActivityCompat.shouldShowRequestPermissionRationale(CreateAppPost.this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            // explain why the permission is needed before asking again

                            new MaterialDialog.Builder(CreateAppPost.this)
                                    .title("Permission").
                                            content("Please grant permission to read files from your device").
                                            positiveText(R.string.ok).
                                            onPositive(new MaterialDialog.SingleButtonCallback() {
                                                @Override
                                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                    // Will execute when user presses ok button
                                                    String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
                                                    // Requested only after the user accepts the
                                                    // rationale dialog; the outcome arrives in
                                                    // onRequestPermissionsResult.
                                                    ActivityCompat.requestPermissions(CreateAppPost.this,
                                                            permissions, REQUEST_PERMISSION_STORAGE_CODE);
                                                }
                                            }).negativeText(R.string.cancel)
                                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                            // will execute when user hit cancel button
                                            dialog.dismiss();
                                        }
                                    }).show();
                        } else { // no explanation needed, ask for the permission directly
                            String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
                            ActivityCompat.requestPermissions(CreateAppPost.this,
                                    permissions, REQUEST_PERMISSION_STORAGE_CODE);
                        }
                    } else { // will execute if permission is already granted
                        Log.d("CreateAppPost", "select image: Permission already granted");
                        showImageChooser();
                    }
                    break;
                default:
                    break;

            }

        }
    };

    @Override
    public void onBackPressed() {
        // Leaves without the confirmation that the cancel button shows, discarding typed text and
        // any chosen image.
        this.finish();
        overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);
    }

    /**
     * Builds and enqueues the create request on the main thread. It returns before the server
     * replies, so all outcome handling happens in the callback.
     */
    public void createPost() {
        Log.d("CreateAppPost", "createPost: ");
        postTitle = titleEditText.getText().toString().trim();
        postDescription = descriptionEditText.getText().toString().trim();
        // Booleans are sent as the strings "1" and "0"; the approve flag is always "0" from this
        // screen.
        String approveFlag = "0";
        String notify_all;
        if(notifyAllCheckBox.isChecked()){
            notify_all = "1";
        }else {
            notify_all = "0";
        }
        // Every user detail comes from the "user" preferences with an empty-string default, so a
        // missing value is sent as an empty field.
        SharedPreferences userInfo = getSharedPreferences("user", 0);
        boolean isAdmin = userInfo.getBoolean("is_admin", false);
        String is_admin;
        if (isAdmin) {
            is_admin = "1";
        } else {
            is_admin = "0";
        }


        // Indeterminate progress dialog that stays open until the callback dismisses it, whatever
        // the outcome.
        final MaterialDialog postDialog = new MaterialDialog.Builder(this)
                .title("Publishing your post")
                .content(R.string.please_wait)
                .progress(true, 0).
                        show();
        // Connect, read and write timeouts are each 300 seconds, so a long image upload is not cut
        // off by shorter limits.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .readTimeout(300, TimeUnit.SECONDS)
                .writeTimeout(300, TimeUnit.SECONDS)
                .connectTimeout(300, TimeUnit.SECONDS)
                .build();
        Retrofit retrofit = new Retrofit.Builder().
                baseUrl(BaseUrl.BASEURL_EDU_DISCUSSION.getUrl()).
                addConverterFactory(GsonConverterFactory.create()).
                client(okHttpClient)
                .build();


        ApiService service = retrofit.create(ApiService.class);
        long appId = 1030L;
        // Argument order must match ApiService.addInstPost. encodedImage carries the photo,
        // postType the kind of post, and notify_all and is_admin the "1"/"0" flags.
        Call<Post> postCall = service.addInstPost(userInfo.getString("user_id", ""),
                appId, approveFlag, userInfo.getString("user_first_name", ""),
                userInfo.getString("user_last_name", ""),
                userInfo.getString("user_image_path", ""),
                userInfo.getString("role", ""),
                userInfo.getString("job_title", ""),
                userInfo.getString("organization", ""),
                userInfo.getString("city_name", ""), "0",
                postTitle, postDescription, "", encodedImage, "", "", "", postType, notify_all, is_admin);

        Log.d("CreateAppPost", "createPost: " + postTitle + "  " + postDescription + "  " +
         postType);
        // Retrofit delivers onResponse and onFailure on the main thread on Android, so they can
        // touch views and start activities directly.
        postCall.enqueue(new Callback<Post>() {
            @Override
            public void onResponse(Call<Post> call, Response<Post> response) {
                Log.d("CreateAppPost", "onResponse: ");
                // An HTTP success still needs a flag of 1 in the body. Any other flag is handled
                // like a failure: a toast is shown and submit is re-enabled.
                if (response.isSuccessful()) {
                    Log.d("CreateAppPost", "onResponse: success");
                    Post post = response.body();
                    Log.d("CreateAppPost", "onResponse:  all data " + post.toString());
                    int flag = post.getFlag();
                    if (flag == 1) {
                        // The created post is stored with the same app id sent in the request,
                        // between opening and closing the shared database.
                        post.setAppId(String.valueOf(1030L));
                        AppDatabase.getInstance().openDatabase();
                        AppDatabase.getInstance().insertPost(post);
                        AppDatabase.getInstance().closeDatabase();
                        // Only "gallery" returns to the profile screen; every other type,
                        // including "notification", goes to the notification screen. CLEAR_TOP
                        // closes any activities above an existing instance of the target.
                        if (postType.equals("gallery")) {
                            Intent intent = new Intent(CreateAppPost.this, InstituteProfileActivity.class);
                            intent.putExtra("src", "CreateAppPost");
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(CreateAppPost.this, InstituteNotification.class);
                            intent.putExtra("src", "CreateAppPost");
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }
                        finish();
                        overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);
                    } else {
                        submitButton.setClickable(true);
                        Toast.makeText(CreateAppPost.this, "Something went wrong... Please try again", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Log.d("CreateAppPost", "onResponse: unsuccessful " + response.code() + " " +
                            response.message());
                    Toast.makeText(CreateAppPost.this, "Something went wrong... Please try again", Toast.LENGTH_SHORT).show();
                    submitButton.setClickable(true);
                }
                // Dismissed after both the success and the error branch, so the dialog never
                // outlives the response.
                if (postDialog != null && postDialog.isShowing()) {
                    postDialog.dismiss();
                }
            }

            @Override
            public void onFailure(Call<Post> call, Throwable t) {
                // Network errors, timeouts and conversion errors land here; the dialog is closed
                // and submit is re-enabled so the user can retry.
                Log.w("CreateAppPost", "onFailure: " + t.getMessage());
                if (postDialog != null && postDialog.isShowing()) {
                    postDialog.dismiss();
                }
                submitButton.setClickable(true);
                Toast.makeText(CreateAppPost.this, "Something went wrong... Please try again",
                        Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Confirmation dialog built from the exit_xml layout. Touching outside does not close it. Its
     * cancel button only closes it; its confirm button also finishes the activity with the back
     * animation.
     */
    public void showCancelDialog(String msg) {
        Log.d("CreateAppPost", "showCancelDialog => ");
        final Dialog dialog;
        dialog = new Dialog(CreateAppPost.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.exit_xml);

        Button btnexitcancel = (Button) dialog.findViewById(R.id.btnexitcancel);
        Button btnexitDone = (Button) dialog.findViewById(R.id.btnexitDone);
        TextView txtMessage = (TextView) dialog.findViewById(R.id.txtexit);
        TextView txtTitle = (TextView) dialog.findViewById(R.id.tvExitTitle);

        txtMessage.setText(msg);
        txtTitle.setText("Skyward Guide");

        btnexitcancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        btnexitDone.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                CreateAppPost.this.finish();
                overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);

            }
        });
        dialog.show();
    }


    /**
     * Offers camera, gallery or cancel and matches the chosen item by its label text, so a label
     * change must be made in both places.
     */
    private void showImageChooser() {
        final CharSequence[] items = {"Take Photo", "Choose from Library",
                "Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder(CreateAppPost.this);
        builder.setTitle("Add Photo!");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (items[item].equals("Take Photo")) {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The camera output file is named by the current time in milliseconds and
                    // placed in the external storage root. The camera writes the photo there, and
                    // REQUEST_CAMERA crops it from imageUri.
                    File file = new File(Environment.getExternalStorageDirectory(),
                            String.valueOf(System.currentTimeMillis()) + ".jpg");
                    imageUri = Uri.fromFile(file);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    startActivityForResult(intent, REQUEST_CAMERA);

                } else if (items[item].equals("Choose from Library")) {

                    // A file URI is built here as well, but SELECT_FILE replaces imageUri with the
                    // picked image's URI.
                    File file = new File(Environment.getExternalStorageDirectory(),
                            String.valueOf(System.currentTimeMillis()) + ".jpg");
                   imageUri = Uri.fromFile(file);
                    Intent intent= new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("image/*");
                    startActivityForResult(Intent.createChooser(intent, "Select File"),SELECT_FILE);


                } else if (items[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    /**
     * Image pipeline after each external activity: camera and gallery results go to the cropper,
     * and a finished crop starts the resize. Results other than RESULT_OK are ignored, except the
     * cropper's error code, which is logged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("CreateAppPost", "onActivityResult");
        Uri uri = null;
        switch (requestCode) {
            case CROP_IMAGE_REQUEST_CODE:
                CropImage.ActivityResult result = CropImage.getActivityResult(data);
                if (resultCode == RESULT_OK) {
                    uri = result.getUri();
                    postImageView.setVisibility(View.VISIBLE);
                    postImageView.setImageURI(uri);
                    // The crop URI is turned into a file path because ImageResizeTask decodes the
                    // image and reads EXIF from a path, not from a URI.
                    String imagePath = getPathFromUri(uri.toString());
                    ImageResizeTask imageResizeTask = new ImageResizeTask();
                    imageResizeTask.execute(imagePath);
                } else if (resultCode == CROP_IMAGE_ERROR_CODE) {
                    Exception error = result.getError();
                    Log.e("CreateAppPost", "onActivityResult: " + error.getMessage());
                    error.printStackTrace();
                }
                break;
            // The camera has already written the photo to imageUri, so data is not read here.
            case REQUEST_CAMERA:
                if (resultCode == RESULT_OK) {
                    Log.d("CreateAppPost", "request code :REQUEST_CAMERA " + requestCode);
                    CropImage.activity(imageUri)
                            .setGuidelines(CropImageView.Guidelines.ON)
                            .start(CreateAppPost.this);
                }
                break;
            // The full-size picked image is encoded first, so encodedImage holds it if the crop is
            // abandoned; a finished crop replaces it. If loading fails, the error is logged and
            // the cropper is not started.
            case SELECT_FILE:
                if (resultCode == RESULT_OK) {
                    imageUri = data.getData();
                    try {
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);
                        encodedImage = encodeToBase64(bitmap);
                        CropImage.activity(imageUri)
                                .setGuidelines(CropImageView.Guidelines.ON)
                                .start(CreateAppPost.this);
                    } catch (Exception e) {
                        Log.e("CreateAppPost", "onActivityResult: " + e.getMessage());
                        e.printStackTrace();
                    }

                }
                break;
        }
    }

    /**
     * Compresses at JPEG quality 100 and Base64-encodes with Base64.DEFAULT, which splits the
     * output into lines; the encoded length is logged. ImageResizeTask.displayResult uses it as
     * well.
     */
    public static String encodeToBase64(Bitmap image) {
        Log.d("CreateAppPost", "encodeTobase64");
        Bitmap immage = image;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        immage.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] b = baos.toByteArray();
        String imageEncoded = Base64.encodeToString(b, Base64.DEFAULT);
        Log.e("image length :", imageEncoded.length() + "");
        return imageEncoded;
    }
    /**
     * The grant is re-checked with checkSelfPermission on the first requested permission instead
     * of reading grantResults. An empty permissions array counts as denied, and nothing opens.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        int grantResult = permissions.length > 0 ? ActivityCompat.checkSelfPermission(CreateAppPost.this, permissions[0]) : PackageManager.PERMISSION_DENIED;
        if (grantResult == PackageManager.PERMISSION_GRANTED) { // will execute if permission is granted
            switch (requestCode) {

                case REQUEST_PERMISSION_STORAGE_CODE:
                    showImageChooser();
                    break;

            }

        } else {
            Log.w("CreateAppPost", "onRequestPermissionsResult: storage permission denied by user");
        }
    }

    private String getPathFromUri(String contentUri) {

        String[] proj = null;

        Uri uri = Uri.parse(contentUri);

        // A null projection asks for all columns, so the DATA column can be looked up by name.
        Cursor cursor = getContentResolver().query(uri, proj, null, null, null);

        String res;
        if (cursor == null) {

            res = uri.getPath();

        } else {

            cursor.moveToFirst();
            int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            res = cursor.getString(column_index);
        }
        return res;
    }

    // AsyncTask class to resize the image
    public class ImageResizeTask extends AsyncTask<String, Void, String> {

        /**
         * Runs resizeImage on a background thread with the crop's file path; onPostExecute then
         * passes the written file's path to displayResult on the main thread.
         */
        @Override
        protected String doInBackground(String... params) {

            return resizeImage(params);
        }

        @Override
        protected void onPostExecute(String s) {

            displayResult(s);
        }

        protected String resizeImage(String... params) {
            return resizeImage(params[0]);
        }

        /**
         * Decodes the image at path in two passes: bounds only, then pixels with a sample size. It
         * draws the result onto a bitmap of the target size, rotates it by EXIF and writes it as a
         * JPEG at quality 80 to a new file, returning that file's path.
         */
        public String resizeImage(String path) {
            // Original bitmap returned by BitmapFactory.decodeFile();
            Bitmap originalBitmap;

            /*
             By setting this field as true, the actual bitmap
             pixels are not loaded in the memory. Just the bounds are
             loaded.If Options.inJustDecodeBounds is set to true,
             decoder will return null (no bitmap), but
             the out... fields will still be set, allowing the caller to
             query the bitmap without having to allocate the memory for
             its pixels.
            */
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // The bounds-only decode returns no bitmap; originalBitmap gets its real value from
            // the second decode below.
            originalBitmap = BitmapFactory.decodeFile(path, options);
            int bitmapWidth = options.outWidth;
            int bitmapHeight = options.outHeight;

            // If image size is larger than 1280px (either height or width)
            // Resize the bitmap...
            if (bitmapHeight > MAX_IMAGE_DIMENSION || bitmapWidth > MAX_IMAGE_DIMENSION) {

                // aspect ratio of the image
                float ratio = (float) bitmapWidth / bitmapHeight;

                // aspect ratio of maximum image size
                float maxRatio = MAX_IMAGE_DIMENSION / MAX_IMAGE_DIMENSION;

                // maxRatio is 1. Portrait images get height 1280 and a proportional width,
                // landscape images get width 1280, and square ones become 1280x1280. For example,
                // 3000x4000 has ratio 0.75, giving width 3000*1280/4000 = 960 and height 1280.
                // Images within 1280 on both sides keep their size.
                if (ratio < maxRatio) {
                    bitmapWidth = (int) ((float) bitmapWidth *
                            ((float) MAX_IMAGE_DIMENSION / (float) bitmapHeight));
                    bitmapHeight = MAX_IMAGE_DIMENSION;
                } else if (ratio > maxRatio) {
                    bitmapHeight = (int) ((float) bitmapHeight *
                            ((float) MAX_IMAGE_DIMENSION / (float) bitmapWidth));
                    bitmapWidth = MAX_IMAGE_DIMENSION;
                } else {
                    bitmapHeight = MAX_IMAGE_DIMENSION;
                    bitmapWidth = MAX_IMAGE_DIMENSION;
                }
            }
            // The target size sets the sample size used by the pixel decode, computed by
            // CreateEduPost.calculateInSampleSize.
            options.inSampleSize = CreateEduPost.calculateInSampleSize(options, bitmapWidth, bitmapHeight);

            // Now the bitmap pixels are decoded.
            options.inJustDecodeBounds = false;

            //Configuring options.
            options.inDither = false;
            options.inPurgeable = true;
            options.inInputShareable = true;
            options.inTempStorage = new byte[16 * 1024];

            // Bitmap is decoded
            try {
                // If this decode runs out of memory, the error is only printed and originalBitmap
                // keeps the null from the bounds pass.
                originalBitmap = BitmapFactory.decodeFile(path, options);
            } catch (OutOfMemoryError exception) {
                exception.printStackTrace();
            }

            // Width and Height configured to perform scaling
            Bitmap scaledBitmap = null;
            try {
                // Destination bitmap of the target size at 4 bytes per pixel; for example 960x1280
                // needs about 4.9 MB.
                scaledBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError exception) {
                exception.printStackTrace();
            }
            // After the pixel decode, outWidth and outHeight describe the sampled bitmap, so these
            // ratios stretch it to the target size.
            float ratioX = bitmapWidth / (float) options.outWidth;
            float ratioY = bitmapHeight / (float) options.outHeight;
            float middleX = bitmapWidth / 2.0f;
            float middleY = bitmapHeight / 2.0f;

            Matrix scaleMatrix = new Matrix();
            // Scaling is about the centre, and the bitmap is drawn centred on that point, so after
            // scaling it fills the target bitmap edge to edge with filtering.
            scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);

            Canvas canvas = new Canvas(scaledBitmap);
            canvas.setMatrix(scaleMatrix);
            canvas.drawBitmap(originalBitmap, middleX - originalBitmap.getWidth() / 2,
                    middleY - originalBitmap.getHeight() / 2,
                    new Paint(Paint.FILTER_BITMAP_FLAG));

            // Rotate the image according to its EXIF orientation.
            try {
                // EXIF is read from the source file, because the scaled bitmap carries no
                // metadata.
                ExifInterface exif = new ExifInterface(path);
                int exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_UNDEFINED);
                Log.d("EXIF", "Exif: " + exifOrientation);
                Matrix matrix = new Matrix();

                // Only 90, 180 and 270 degree orientations rotate. Any other value, including
                // flips and undefined, leaves the identity matrix, so the copy below is unrotated.
                if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
                    matrix.postRotate(90);
                    Log.d("EXIF", "Exif: " + exifOrientation);
                } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
                    matrix.postRotate(180);
                    Log.d("EXIF", "Exif: " + exifOrientation);
                } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
                    matrix.postRotate(270);
                    Log.d("EXIF", "Exif: " + exifOrientation);
                }
                // A rotated copy replaces scaledBitmap, and a 90 or 270 degree turn swaps its
                // width and height. If reading EXIF fails, the unrotated bitmap is kept.
                scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true);
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Save the resized bitmap to a new file on external storage.
            String filePath = getImageFilePath();
            FileOutputStream out;
            try {
                // The JPEG goes to a new time-named file from getImageFilePath. If that file
                // cannot be opened, the error is printed and the path is returned anyway.
                out = new FileOutputStream(filePath);
                // write the compressed bitmap at the destination specified by filename.
                scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            return filePath;
        }

        // Function to display resized image
        protected void displayResult(String s) {
            // Loads the written file, shows it and replaces encodedImage with its Base64, then
            // deletes the file, which serves only to pass the image between threads.
            super.onPostExecute(s);
            Log.d("CreateAppPost", "onPostExecute: " + s);
            File file = new File(s);
            BitmapFactory.Options options = new BitmapFactory.Options();
            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            postImageView.setImageBitmap(bitmap);
            encodedImage = encodeToBase64(bitmap);
            if (file.exists()) {
                //noinspection ResultOfMethodCallIgnored
                file.delete();
            }
        }

        // Function to get the path of new created bitmap
        private String getImageFilePath() {
            // Creates the folder under external storage on first use; each file name is the
            // current time in milliseconds plus .jpg.
            File file = new File(Environment.getExternalStorageDirectory().getPath(), "Brightpath/Images");
            if (!file.exists()) {
                //noinspection ResultOfMethodCallIgnored
                file.mkdirs();
            }
            return file.getAbsolutePath() + "/" + System.currentTimeMillis() + ".jpg";
        }
    }

}
