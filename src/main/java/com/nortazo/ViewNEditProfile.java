/*
 * Loads the current user's profile from the "user" shared preferences, lets the user edit it, and
 * sends it to the server. The list-type values are qualification, stream, role, country and state,
 * and each is chosen in a single-choice dialog that writes both its field and its view. A new
 * photo goes from camera or gallery to the crop activity and then to ImageResizeTask, which leaves
 * a Base64 JPEG in base64Image. Both the submit button and the back key run validateForm, which
 * copies every view back into its field and, if all checks pass, calls updateProfile. After a
 * success flag from the server, the fields are written back to preferences and sent as
 * push-notification tags, and then the screen closes.
 */
package com.nortazo;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nortazo.helper.AppHelper;
import com.nortazo.careerflite.R;
import com.nortazo.api.City;
import com.nortazo.api.ApiService;
import com.google.gson.JsonObject;
import com.onesignal.OneSignal;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.nortazo.config.BaseUrl;

import okhttp3.OkHttpClient;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * <h1>ViewNEditProfile</h1>
 * ViewNEditProfile is used to view and update user profile.
 * <p>
 * <b>Note:</b> User can pick image from camera or gallery, crop and resize it and update it to server.
 * <b>Note:</b> User can change country, state, city, role, qualification and stream here.
 */
public class ViewNEditProfile extends Activity {
    //debugging purpose
    private static final String TAG = ViewNEditProfile.class.getSimpleName();
    /**
     * Shows the first and last name joined by a space, as loaded from preferences; editing the
     * name fields does not change it.
     */
    private TextView usernameView = null;
    /**
     * Filled only by the role dialog; validateForm reads the role back from this view's text
     * without trimming it.
     */
    private TextView roleView = null;
    private TextView extraTextView = null;
    /**
     * Name of the screen that opened this one, taken from the "activity" intent extra; it is null
     * when the extra is absent. After a successful save, "UserProfile" or "CareerQueryResponse"
     * just finish, and any other value opens LeftAndRightActivity.
     */
    private String callerActivity = "";
    private EditText firstNameEdit;
    private EditText lastNameEdit;
    /**
     * Its text is checked without trimming, so leading or trailing spaces count toward the 8 to 11
     * character limit in isValidPhone.
     */
    private EditText contactEdit = null;
    /**
     * A TextView set only through the qualification dialog; the stream and role lists depend on
     * the value it holds.
     */
    private TextView qualificationView;
    private EditText locationEdit;
    /**
     * Carries the image location to onActivityResult. The camera writes its photo to this file
     * URI, while the gallery branch replaces it with the picked content URI before cropping.
     */
    Uri imageUri = null;
    Button submitProfileButton = null;
    ImageView profileImageView = null;
    /**
     * Both are rebuilt on every isValidPhone call and only hold the pattern and matcher of the
     * last check.
     */
    private Pattern phonePattern;
    private Matcher phoneMatcher;
    /**
     * Request codes passed to startActivityForResult and compared in onActivityResult to tell
     * camera and gallery results apart from the crop result.
     */
    int cameraRequestCode = 121;
    int galleryRequestCode = 123;
    /**
     * Set at the end of loadSavedData. Each City carries a country name and a state name, and
     * showStateList filters this list by the selected country; a null or empty list leaves
     * "Others" as the only state.
     */
    private List<City> cityList = null;
    Call<JsonObject> profileCall;//Get network call to send data to the server
    /**
     * stream, prevExamPercentage and location come from preferences, with a stored literal "null"
     * turned into empty, and are refreshed from their views in validateForm.
     */
    private String stream;
    private String prevExamPercentage;
    private String location;
    private TextView streamView;
    private TextView countryView;
    private TextView stateView;
    private EditText cityEdit;
    private Button submitButton;
    private EditText examPercentageEdit;
    /**
     * Singleton from ImageLoader.getInstance(); it shows the stored image URL, and its memory and
     * disk caches are cleared after a save that returns an image path.
     */
    ImageLoader imageLoader = null;
    String firstName = "";// Variables to save user first name
    /**
     * Stays empty unless a new photo is picked in this session. The gallery path sets it to the
     * full picked image, ImageResizeTask then overwrites it with the cropped and resized one, and
     * updateProfile sends it as it is.
     */
    String base64Image = "";// Variables to save user image in base 64 string
    String lastName = "";// Variables to save user last name
    String qualification = "";// Variables to save user qualification
    String userId = "";//Variables to save user id
    String email = "";//Variables to save email id
    String contactNumber = "";//Variable to save contact number
    /**
     * An empty value makes loadSavedData show the bundled default picture; a save response without
     * user_image_path stores it as empty.
     */
    String imagePath = "";//variable to save user image path
    private String role = ""; //Variable to save role
    private String city = "";// Variables to save user city
    private String state = "";// Variables to save user state
    /**
     * country gates the state dialog: tapping State needs a non-empty country, and picking a new
     * country resets state to empty.
     */
    private String country = "";// Variables to save user country
    /**
     * Built once in onCreate and shown by updateProfile; every callback branch there dismisses it.
     */
    private MaterialDialog progressDialog = null;//lib: material dialog

    /**
     * Back does not call super but runs the same validation as the submit button. The screen
     * closes only through the navigation after a successful save; an invalid form shows a toast
     * and stays open, and with no network an alert is shown.
     */
    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed");
        validateForm();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.view_edit_profile);
        //getting caller activity from intent
        callerActivity = getIntent().getStringExtra("activity");
        // Non-cancelable and indeterminate, so the user cannot dismiss it while a save is in
        // flight.
        progressDialog = new MaterialDialog.Builder(this).
                title("Saving Profile")
                .content(R.string.please_wait)
                .cancelable(false)
                .progress(true, 0).build();
        // The layout must be set before initViews looks up views, and initViews, which also fills
        // them from preferences, must run before setClickListeners attaches to those same views.
        initViews();
        setClickListeners();
    }

    /**
     * private void initViews()
     * Method is used to initialize views and get references of them
     *
     * @see #loadSavedData
     */
    private void initViews() {
        Log.d(TAG, "initView");
        usernameView = (TextView) findViewById(R.id.username);
        roleView = (TextView) findViewById(R.id.tvRole);
        profileImageView = (ImageView) findViewById(R.id.userimage);
        submitProfileButton = (Button) findViewById(R.id.submitprofile);
        firstNameEdit = (EditText) findViewById(R.id.etFname);
        lastNameEdit = (EditText) findViewById(R.id.etLname);
        contactEdit = (EditText) findViewById(R.id.textcontact);
        qualificationView = (TextView) findViewById(R.id.tvQualification);
        locationEdit = (EditText) findViewById(R.id.etLocation);
        examPercentageEdit = (EditText) findViewById(R.id.etExamPercentage);
        streamView = (TextView) findViewById(R.id.tvStream);
        countryView = (TextView) findViewById(R.id.tvCountry);
        stateView = (TextView) findViewById(R.id.tvState);
        cityEdit = (EditText) findViewById(R.id.etCity);
        submitButton = (Button) findViewById(R.id.btnSubmitProfile);
        // The loader must be obtained before loadSavedData, which uses it to show the saved image.
        imageLoader = ImageLoader.getInstance();
        loadSavedData();
    }

    /**
     * private void loadSavedData()
     * Method is used to load user previously saved details
     */
    private void loadSavedData() {
        Log.d(TAG, "setData");
        contactEdit.clearFocus();
        //hiding keyboard
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(contactEdit.getWindowToken(), 0);
        //fetching user data from shared preference
        SharedPreferences preferences = getSharedPreferences("user", Context.MODE_PRIVATE);
        // Each key defaults to an empty string, so a missing preference behaves like an unset
        // value. These are the keys updateProfile writes after a save, except user_id and
        // user_email, which are only read here.
        firstName = preferences.getString("user_first_name", "");
        lastName = preferences.getString("user_last_name", "");
        qualification = preferences.getString("user_qual", "");
        imagePath = preferences.getString("user_image_path", "");
        userId = preferences.getString("user_id", "");
        email = preferences.getString("user_email", "");
        country = preferences.getString("user_country_name", "");
        state = preferences.getString("user_state_name", "");
        city = preferences.getString("city_name", "");
        role = preferences.getString("role", "");
        contactNumber = preferences.getString("user_contact_no", "");
        stream = preferences.getString("stream", "");
        prevExamPercentage = preferences.getString("prev_exam_percentage", "");
        location = preferences.getString("user_location", "");

        // A non-empty path is handed to the image loader, which fills the view asynchronously; an
        // empty path falls back to the default drawable.
        if (!imagePath.isEmpty()) {
            imageLoader.displayImage(imagePath, profileImageView);
        } else {
            profileImageView.setImageResource(R.drawable.user);
        }
        // A stored value may be the literal text "null", and country and state may also be "-".
        // These become empty strings so the views stay blank and the empty checks treat them as
        // unset. For example, a stored country of "-" makes tapping State show the "Please select
        // country first" toast.
        if (city.equals("null")) {
            city = "";
        }
        if (country.equals("null") || country.equals("-")) {
            country = "";
        }
        if (state.equals("null") || state.equals("-")) {
            state = "";
        }
        if (role.equals("null")) {
            role = "";
        }
        if (stream.equals("null")) {
            stream = "";
        }
        if (location.equals("null")) {
            location = "";
        }
        if (prevExamPercentage.equals("null")) {
            prevExamPercentage = "";
        }
        //setting values to edittextl, textviews
        usernameView.setText(firstName + " " + lastName);
        firstNameEdit.setText(firstName);
        lastNameEdit.setText(lastName);
        roleView.setText(role);
        contactEdit.setText(contactNumber);
        locationEdit.setText(location);
        examPercentageEdit.setText(prevExamPercentage);
        streamView.setText(stream);
        qualificationView.setText(qualification);
        countryView.setText(country);
        stateView.setText(state);
        cityEdit.setText(city);
        Log.d(TAG, "setData: city :" + city + " state :" + state + " country :" + country);
        // Loaded last; only showStateList reads it, so it must be in place before the state dialog
        // is opened.
        cityList = AppHelper.loadCountries(this);

    }

    /**
     * private void setClickListeners()
     * Method is used to set click listeners
     *
     * @see #clickListener
     */
    private void setClickListeners() {
        // Only these seven views react to taps. The name, contact, location, percentage and city
        // fields are plain inputs that are read when validation runs.
        profileImageView.setOnClickListener(clickListener);
        roleView.setOnClickListener(clickListener);
        countryView.setOnClickListener(clickListener);
        stateView.setOnClickListener(clickListener);
        streamView.setOnClickListener(clickListener);
        qualificationView.setOnClickListener(clickListener);
        submitButton.setOnClickListener(clickListener);
    }

    /**
     * One listener dispatches on view id. Stream and state are dependent choices that check the
     * qualification and country fields rather than the views, so a value cleared in loadSavedData
     * counts as missing.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.userimage://user clicks image to set profile image from camera or gallery
                    // The picker opens only when write-storage permission is already held.
                    // Otherwise the permission is requested with code 111, and
                    // onRequestPermissionsResult opens the picker once it is granted.
                    if (ContextCompat.checkSelfPermission(ViewNEditProfile.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {//checking first for storage permission
                        // When the system asks for a rationale, shown after an earlier denial, a
                        // dialog explains the need first. Only its OK button sends the request,
                        // and Cancel leaves the photo unchanged.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(ViewNEditProfile.this,
                                android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            //show dialog with rationale
                            new MaterialDialog.Builder(ViewNEditProfile.this).title("Permission")
                                    .content("Please grant permission to read files from your device")
                                    .positiveText(R.string.ok)
                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(MaterialDialog dialog, DialogAction which) {
                                            ActivityCompat.requestPermissions
                                                    (ViewNEditProfile.this,
                                                            new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}
                                                            , 111);
                                        }
                                    })
                                    .negativeText(R.string.cancel)
                                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(MaterialDialog dialog, DialogAction which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .show();
                        } else {
                            //request for storage permission
                            ActivityCompat.requestPermissions
                                    (ViewNEditProfile.this,
                                            new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}
                                            , 111);
                        }
                    } else {
                        //storage permission already granted
                        Log.d(TAG, "select image: Permission already granted");
                        showImagePickerDialog();
                    }
                    break;
                case R.id.tvQualification:
                    Log.d(TAG, "onClick: Qualification clicked");
                    showQualificationList();
                    break;
                case R.id.tvStream:
                    Log.d(TAG, "onClick: Stream clicked");
                    if (!qualification.isEmpty()) {
                        showStreamList();
                    } else {
                        Toast.makeText(ViewNEditProfile.this, "Please select qualification first", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.tvRole:
                    Log.d(TAG, "Role clicked");
                    showRoleList();
                    break;
                case R.id.tvCountry:
                    Log.d(TAG, "country clicked");
                    showCountryList();
                    break;
                case R.id.tvState:
                    Log.d(TAG, "state clicked");
                    if (!country.isEmpty()) {
                        showStateList();
                    } else {
                        Toast.makeText(ViewNEditProfile.this, "Please select country first", Toast.LENGTH_SHORT).show();
                    }

                    break;
                case R.id.btnSubmitProfile:
                    //submitting user data to server
                    if (AppHelper.isNetworkAvailable(ViewNEditProfile.this)) {
                        validateForm();
                    } else {
                        AppHelper.showAlertDialog(ViewNEditProfile.this, "Network",
                                "No Network Connection", true);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * public boolean isValidPhone(String phone)
     * Method is used to validate phone number
     *
     * @param phone
     * @return true if phone number is valid
     * @containValidations The phone number should be between 8-11
     */
    public boolean isValidPhone(String phone) {
        // The lookahead rejects strings made only of whitespace; the class allows digits and
        // whitespace, 8 to 11 characters in total, and matches() requires the whole string to fit.
        // For example, "98765 4321" (10 characters) matches, "1234567" (7) fails on length, and
        // "+441234567" fails on the plus sign.
        phonePattern = Pattern.compile("^(?!\\s*$)[0-9\\s]{8,11}$");
        phoneMatcher = phonePattern.matcher(phone);
        return phoneMatcher.matches();
    }

    /**
     * private void validateForm()
     * Method is used to validate user updated data
     *
     * @see #updateProfile
     */
    private void validateForm() {
        // Every view is copied into its field before any check, so the fields reflect the screen
        // even when validation fails. The checks run in a fixed order and only the first failure
        // shows a toast; if all pass, updateProfile sends these fields.
        Log.d(TAG, "checkvalidation");
        //get first name;
        firstName = firstNameEdit.getText().toString().trim();
        lastName = lastNameEdit.getText().toString().trim();
        qualification = qualificationView.getText().toString().trim();
        location = locationEdit.getText().toString().trim();
        prevExamPercentage = examPercentageEdit.getText().toString().trim();
        stream = streamView.getText().toString().trim();
        // Unlike the other values, contact number and role are not trimmed, so surrounding spaces
        // stay in what is checked and sent.
        contactNumber = contactEdit.getText().toString();
        role = roleView.getText().toString();
        country = countryView.getText().toString().trim();
        state = stateView.getText().toString().trim();
        city = cityEdit.getText().toString().trim();
        if (firstName.isEmpty()) {
            Toast.makeText(ViewNEditProfile.this, "Please enter first name", Toast.LENGTH_SHORT).show();
        } else if (!firstName.matches("([A-Z]|[a-z]| )*")) {
            Toast.makeText(ViewNEditProfile.this, "Please enter first name only character", Toast.LENGTH_SHORT).show();
        } else if (!(firstName.length() < 20 && firstName.length() >= 3)) {
            Toast.makeText(ViewNEditProfile.this, "Please enter first name between 3-20", Toast.LENGTH_SHORT).show();
        } else if (lastName.isEmpty()) {
            Toast.makeText(ViewNEditProfile.this, "Please enter last name", Toast.LENGTH_SHORT).show();
        } else if (!lastName.matches("([A-Z]|[a-z]| )*")) {
            Toast.makeText(ViewNEditProfile.this, "Please enter last name only character", Toast.LENGTH_SHORT).show();
        } else if (!(lastName.length() < 20 && lastName.length() >= 3)) {
            Toast.makeText(ViewNEditProfile.this, "Please enter last name between 3-20", Toast.LENGTH_SHORT).show();
        } else if (qualification.isEmpty()) {
            Toast.makeText(ViewNEditProfile.this, " Please select Education ", Toast.LENGTH_SHORT).show();
        } else if (country.isEmpty()) {
            Toast.makeText(ViewNEditProfile.this, " Please select country ", Toast.LENGTH_SHORT).show();
        } else if (state.isEmpty()) {
            Toast.makeText(ViewNEditProfile.this, " Please select state ", Toast.LENGTH_SHORT).show();
        } else if (city.isEmpty()) {
            Toast.makeText(ViewNEditProfile.this, " Please select city ", Toast.LENGTH_SHORT).show();
        } else if (stream.isEmpty()) {
            Toast.makeText(ViewNEditProfile.this, " Please select stream ", Toast.LENGTH_SHORT).show();
        } else if (prevExamPercentage.isEmpty()) {
            Toast.makeText(ViewNEditProfile.this, " Please enter previous year exam percentage ", Toast.LENGTH_SHORT).show();
        } else if (contactNumber.isEmpty()) {
            Toast.makeText(ViewNEditProfile.this, " Please enter the contact number", Toast.LENGTH_SHORT).show();
        } else if (!isValidPhone(contactNumber)) {
            Toast.makeText(ViewNEditProfile.this, " Please enter correct mobile number", Toast.LENGTH_SHORT).show();
        } else if (role.isEmpty()) {
            Toast.makeText(ViewNEditProfile.this, " Please select Role ", Toast.LENGTH_SHORT).show();
        } else {
            // A passing form is sent only when a network is available; otherwise an alert is shown
            // and nothing is sent.
            if (AppHelper.isNetworkAvailable(ViewNEditProfile.this)) {
                updateProfile();
            } else {
                AppHelper.showAlertDialog(ViewNEditProfile.this, "Network",
                        "No Network Connection", true);
            }
        }
    }

    /**
     * private void showImagePickerDialog()
     * Method is used to pick image from camera or gallery
     *
     * @see #onActivityResult(int, int, Intent)
     */
    private void showImagePickerDialog() {
        // A choice is matched by its label text, so renaming an entry means changing the matching
        // string in the click handler as well.
        final CharSequence[] items = {"Take Photo", "Choose from Library",
                "Cancel"};

        AlertDialog.Builder builder = new AlertDialog.Builder(ViewNEditProfile.this);
        builder.setTitle("Add Photo!");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {

                if (items[item].equals("Take Photo")) {
                    Intent takePictureIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                    // Because the URI is passed as EXTRA_OUTPUT, the camera writes its full-size
                    // photo to this timestamp-named JPEG in the external storage root. imageUri
                    // keeps it for onActivityResult, which starts cropping from it.
                    File f = new File(android.os.Environment.getExternalStorageDirectory(), String.valueOf(System.currentTimeMillis()) + ".jpg");
                    imageUri = Uri.fromFile(f);
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    startActivityForResult(takePictureIntent, cameraRequestCode);
                } else if (items[item].equals("Choose from Library")) {
                    // A file URI is set here as well, but onActivityResult replaces imageUri with
                    // the URI returned by the gallery before using it.
                    File f = new File(android.os.Environment.getExternalStorageDirectory(), String.valueOf(System.currentTimeMillis()) + ".jpg");
                    imageUri = Uri.fromFile(f);
                    Intent intent = new Intent(
                            Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("image/*");
                    // The chooser lets the user pick which app supplies the image; the result
                    // still arrives with galleryRequestCode.
                    startActivityForResult(
                            Intent.createChooser(intent, "Select File"),
                            galleryRequestCode);
                } else if (items[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }

        });
        builder.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult");
        // Any result other than RESULT_OK, such as a cancelled camera, picker or crop, is ignored.
        // imageUri, the image view and base64Image then stay as they were.
        if (resultCode == RESULT_OK) {
            Log.d(TAG, "result code :RESULT_OK" + resultCode);
            // Camera result: the returned intent is not read, because the photo is already in the
            // file at imageUri, which goes straight to the crop screen with guidelines shown.
            if (requestCode == cameraRequestCode) {//user clicks image using camera
                Log.d(TAG, "request code :REQUEST_CAMERA" + requestCode);
                //for cropping image
                CropImage.activity(imageUri)
                        .setGuidelines(CropImageView.Guidelines.ON)
                        .start(this);
            } else if (requestCode == galleryRequestCode) {//user selects image from gallery
                Log.d(TAG, "request code :SELECT_FILE" + requestCode);
                // Gallery result: the picked image is decoded and encoded at once, so base64Image
                // holds the uncropped image even if cropping is later cancelled; a completed crop
                // replaces it. A failure to read the image is logged and cropping is skipped.
                imageUri = data.getData();
                if (resultCode == ViewNEditProfile.this.RESULT_OK) {
                    imageUri = data.getData();
                    try {
                        //getting selected image
                        Bitmap bm = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);
                        //encoding selected image
                        base64Image = encodeToBase64(bm);
                        //for cropping image
                        CropImage.activity(imageUri)
                                .setGuidelines(CropImageView.Guidelines.ON)
                                .start(this);
                    } catch (Exception e) {
                        Log.e(TAG, "onActivityResult: " + e.getMessage());
                        e.printStackTrace();
                    }
                }
            } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
                // Crop result: the cropped image is shown at once from its URI. Its file path is
                // then resolved and resized on a background task, which swaps in the resized
                // bitmap and sets base64Image when done.
                CropImage.ActivityResult result = CropImage.getActivityResult(data);
                if (resultCode == RESULT_OK) {
                    Uri resultUri = result.getUri();
                    profileImageView.setImageURI(resultUri);
                    //getting real path of selected image
                    String imagepath = getRealPathFromUri(resultUri.toString());
                    //compressing selected image
                    new ImageResizeTask().execute(new String[]{imagepath});
                } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                    Exception error = result.getError();
                    Log.e(TAG, "onActivityResult: " + error.getMessage());
                    error.printStackTrace();
                }
            }

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //checking if permission is already granted
        if (permissions.length > 0 && android.support.v4.app.ActivityCompat.checkSelfPermission(this, permissions[0])
                == PackageManager.PERMISSION_GRANTED) {
            // Only code 111, used by both request paths in the click listener, reopens the picker.
            if (requestCode == 111)
                showImagePickerDialog();
        } else {
            Log.w(TAG, "onRequestPermissionsResult: storage permission denied by user");
        }
    }

    /**
     * public static int calculateInSampleSize(
     * BitmapFactory.Options options, int reqWidth, int reqHeight)
     * Method is used to calculate sample size for image compression
     *
     * @param options
     * @param reqWidth
     * @param reqHeight
     */
    public static int calculateInSampleSize(

            BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // When the source is larger than the target in either dimension, the smaller of the two
        // rounded ratios becomes the start value. Example: a 4000x3000 source with a 1280x960
        // target gives round(3.125)=3 for both, so it starts at 3.
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = Math.round((float) height / reqHeight);
            final int halfWidth = Math.round((float) width / reqWidth);
            inSampleSize = halfHeight < halfWidth ? halfHeight : halfWidth;
        }

        // The loop raises the divisor until the sampled pixel count is at most twice the target's.
        // In the example, 12,000,000 / 9 is about 1,333,333, which is under the cap of 1280*960*2
        // = 2,457,600, so 3 is returned; a source no larger than the target returns 1.
        final float totalPixels = width * height;

        final float totalReqPixelsCap = reqWidth * reqHeight * 2;

        while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
            inSampleSize++;
        }

        return inSampleSize;

    }

    /**
     * private String getRealPathFromUri(String contentUri)
     * Method is used to get real path of an image
     *
     * @param contentUri
     */
    private String getRealPathFromUri(String contentUri) {
        Uri contentUri1 = Uri.parse(contentUri);

        Cursor cursor = getContentResolver().query(contentUri1, null, null, null, null);

        if (cursor == null) {
            return contentUri1.getPath();
        } else {
            cursor.moveToFirst();

            int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            return cursor.getString(idx);
        }
    }


    //Method to get encoded String from bitmap.
    public static String encodeToBase64(Bitmap image) {
        // Compresses the bitmap to JPEG at quality 100 in memory and Base64-encodes the bytes with
        // Android's default flags; the result is what updateProfile sends as the image.
        Log.d(TAG, "encodeTobase64");
        Bitmap immagex = image;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        immagex.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] b = baos.toByteArray();

        String imageEncoded = Base64.encodeToString(b, Base64.DEFAULT);

        return imageEncoded;
    }


    /**
     * private void updateProfile()
     * Method is used to send user updated profile to server
     */
    private void updateProfile() {
        Log.d(TAG, "updateProfile: ");
        // Shown first; every callback branch below dismisses it, so the screen stays blocked until
        // the server answers or the call fails.
        progressDialog.show();//showing progress dialog
        // A new OkHttp client and Retrofit instance are built for each save, with read, write and
        // connect timeouts of five minutes each; the request body can carry a whole Base64 image.
        OkHttpClient httpClient = new OkHttpClient.Builder().readTimeout(5, TimeUnit.MINUTES)
                .writeTimeout(5, TimeUnit.MINUTES)
                .connectTimeout(5, TimeUnit.MINUTES)
                .build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BaseUrl.BASEURL.getUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient)
                .build();
        ApiService api = retrofit.create(ApiService.class);//communications with api
        Log.d(TAG, "updateProfile: " + userId + " " + firstName + " " + lastName + " "
                + role + " " + qualification + " " + stream
                + " " + contactNumber + " " + prevExamPercentage + " " + location + "  " + base64Image.length());
        // Sends the "long_profile" action with the user id and every edited field; base64Image is
        // empty when no new photo was chosen. The argument order must match updateMobProfile's
        // parameter order in ApiService.
        profileCall =
                api.updateMobProfile("long_profile", userId, role, qualification, stream, prevExamPercentage, location,
                        contactNumber, base64Image, firstName, lastName, city, state, country);
        // On Android, Retrofit runs the call off the main thread and delivers onResponse or
        // onFailure back on it, so the callbacks can touch views and preferences directly.
        profileCall.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                Log.d(TAG, "onResponse: ");
                // An HTTP success still needs flag "1" in the body. Any other flag shows "Error in
                // updating" and keeps the screen open with the edits.
                if (response.isSuccessful()) {
                    Log.d(TAG, "onResponse: success");
                    JsonObject result = response.body();
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    if (result.get("flag").getAsString().equals("1")) {

                        // When the server returns an image URL, both image-loader caches are
                        // cleared so the next display fetches the image again instead of reusing a
                        // cached copy.
                        if (result.get("user_image_path") != null) {
                            imagePath = result.get("user_image_path").getAsString();
                            Log.d(TAG, "onResponse: image path available");
                            Log.d(TAG, "onResponse: img url : " + imagePath);
                            imageLoader.clearMemoryCache();
                            imageLoader.clearDiskCache();
                        } else {
                            imagePath = "";
                            Log.d(TAG, "onResponse: image not available");
                            Log.d(TAG, "onResponse: img url : " + imagePath);
                        }

                        //updating edited data to shared prefernce
                        SharedPreferences.Editor editor = getSharedPreferences("user",
                                Context.MODE_PRIVATE).edit();
                        // This screen writes preferences only after a flagged success, using the
                        // keys that loadSavedData reads, and sets profile_percentage to 100.
                        // commit writes synchronously before the screen is left.
                        editor.putString("user_first_name", firstName);
                        editor.putString("user_last_name", lastName);
                        editor.putString("user_contact_no", contactNumber);
                        editor.putString("user_qual", qualification);
                        editor.putString("city_name", city);
                        editor.putString("user_country_name",country);
                        editor.putString("user_state_name",state);
                        editor.putString("stream", stream);
                        editor.putString("prev_exam_percentage", prevExamPercentage);
                        editor.putString("user_location", location);
                        editor.putString("role", role);
                        editor.putInt("profile_percentage", 100);
                        editor.putString("user_image_path", imagePath);
                        editor.commit();
                        try {
                            // The same profile values are sent as push tags; app_id and
                            // app_version are fixed numbers. Any exception here is only logged, so
                            // a tag failure does not stop the success toast or the navigation.
                            JSONObject data = new JSONObject();
                            data.put("app_id", 1030L);
                            data.put("app_version", 50);
                            data.put("user_id", userId);
                            data.put("email", email);
                            data.put("city", city);
                            data.put("state", state);
                            data.put("country", country);
                            data.put("qualification", qualification);
                            data.put("role", role);
                            data.put("user_contact_no", contactNumber);

                            OneSignal.sendTags(data); // sends the user details as OneSignal tags
                        } catch (JSONException  e) {
                            Log.w(TAG, "onResponse: JSONException " + e.getMessage());
                            e.printStackTrace();
                        }catch (Exception e){
                            Log.w(TAG, "onResponse: Exception " + e.getMessage());
                            e.printStackTrace();
                        }

                        Toast.makeText(ViewNEditProfile.this, "Updated Successfully", Toast.LENGTH_SHORT).show();
                        // callerActivity is checked for null first because the intent extra may be
                        // absent. Those two callers are simply finished; for any other caller,
                        // LeftAndRightActivity is started at position 0 with "ViewNEditProfile" as
                        // its activity extra.
                        if (callerActivity != null&&(callerActivity.equals("UserProfile")||callerActivity.equals("CareerQueryResponse"))) {
                            finish();
                            overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);
                        } else {
                            Intent profileIntent = new Intent(ViewNEditProfile.this, LeftAndRightActivity.class);
                            profileIntent.putExtra("position", 0);
                            profileIntent.putExtra("activity", "ViewNEditProfile");
                            startActivity(profileIntent);
                            finish();
                            overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);
                        }

                    } else {
                        Toast.makeText(ViewNEditProfile.this, "Error in updating", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // HTTP error: it is logged and the dialog dismissed, with no message to the
                    // user.
                    Log.w(TAG, "onResponse: profile saving unsuccessful : " + response.code() + " "
                            + response.message());
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Network failure or timeout: it is logged and the dialog dismissed, and the edits
                // stay on screen so the user can submit again.
                Log.e(TAG, "onFailure: " + t.getMessage());
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });


    }

    /**
     * private void showSelectionDialog(String title, List<String> itemStringList, final String key, int position)
     * * Method is used show selection dialog
     * to get user choices like role, stream and qualification
     *
     * @param title
     * @param itemStringList
     * @param key
     * @param position
     */
    private void showSelectionDialog(String title, List<String> itemStringList, final String key, int position) {
        // position preselects the current value; callers pass indexOf of the current field, which
        // is -1 when that value is not in the list. key decides which field and view receive the
        // chosen text, and an unknown key changes nothing.
        Log.d(TAG, "showMaterialDialogList: ");
        //lib: material dialogs
        MaterialDialog.Builder mBuilder = new MaterialDialog.Builder(this)
                .title(title)
                .positiveText(R.string.ok)
                .positiveColorRes(R.color.green_default)
                .items(itemStringList)
                .itemsCallbackSingleChoice(position, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        Log.d(TAG, "onSelection: ");

                        // Two choices lead straight into the next dialog. A qualification opens
                        // the stream list, whose contents depend on it, and a country clears the
                        // state and opens the state list for the new country. Returning true lets
                        // the choice be accepted.
                        switch (key) {
                            case "qualification":
                                qualification = String.valueOf(text);
                                qualificationView.setText(qualification);
                                showStreamList();
                                break;
                            case "stream":
                                stream = String.valueOf(text);
                                streamView.setText(stream);
                                break;
                            case "role":
                                role = String.valueOf(text);
                                roleView.setText(role);
                                break;
                            case "country":
                                country = String.valueOf(text);
                                countryView.setText(country);
                                stateView.setText("");
                                state = "";
                                showStateList();
                                break;
                            case "state":
                                state = String.valueOf(text);
                                stateView.setText(state);
                                break;
                        }

                        return true;
                    }
                });

        MaterialDialog dialog = mBuilder.build();
        // The window animation is set on this built dialog's window before it is shown, so it
        // applies to this dialog only.
        dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation1;
        dialog.show();
    }

    /**
     * public void showCountryList()
     * Method is used to show country list
     *
     * @see #showSelectionDialog(String, List, String, int)
     */
    public void showCountryList() {
        Log.d(TAG, "setCountryList");
        // Countries come from the country_list string array; the current country is preselected
        // when it is in that array.
        List<String> countryList = Arrays.asList(this.getResources().getStringArray(R.array.country_list));
        showSelectionDialog("Country", countryList, "country",
                countryList.indexOf(country));
    }

    /**
     * private void showStateList()
     * Method is used to show state list
     *
     * @see #showSelectionDialog(String, List, String, int)
     */
    private void showStateList() {
        Log.d(TAG, "setStateList: ");
        // Collects, in list order, the state name of every City whose country name equals the
        // selected country, one entry per matching City. If nothing matches, or cityList is null
        // or empty, the only option is "Others", so the state check in validateForm can still pass
        // for a country without data.
        List<String> stateList = new ArrayList<>();
        if (cityList != null && cityList.size() > 0) {
            boolean hasOtherCountry = false;
            for (City city : cityList) {
                if (city.getCountryName().equals(country)) {
                    hasOtherCountry = true;
                    stateList.add(city.getStateName());
                }
            }
            if (!hasOtherCountry) {
                stateList.add("Others");
            }

        } else {
            stateList.add("Others");
        }
        showSelectionDialog("State", stateList, "state", stateList.indexOf(state));
    }

    /**
     * public void showQualificationList()
     * Method is used to show qualification list
     *
     * @see #showSelectionDialog(String, List, String, int)
     */
    public void showQualificationList() {
        Log.d(TAG, "setQualificationList");
        // The title comes from a string resource, while the items come from the education array.
        List<String> qualificationList = Arrays.asList(this.getResources().getStringArray(R.array.education));
        showSelectionDialog(getResources().getString(R.string.edu_qualification), qualificationList, "qualification",
                qualificationList.indexOf(qualification));
    }

    /**
     * public void showStreamList()
     * Method is used to show stream list
     *
     * @see #showSelectionDialog(String, List, String, int)
     */
    public void showStreamList() {
        Log.d(TAG, "setStreamList");
        List<String> streamList = null;
        // Qualifications in this fixed school list get the school stream array; anything else,
        // including an empty qualification, gets the general array. The stream field is not
        // cleared, so the previous stream is preselected only if it exists in the new list.
        List<String> school = Arrays.asList("Below 9th Grade",
                "9th Grade", "10th Grade", "11th Grade",
                "12th Grade Running", "12th Grade Passed");
        if (school.contains(qualification)) {
            streamList = Arrays.asList(this.getResources().getStringArray(R.array.stream_school));
        } else {
            streamList = Arrays.asList(this.getResources().getStringArray(R.array.stream));
        }
        showSelectionDialog("Stream", streamList, "stream", streamList.indexOf(stream));
    }

    /**
     * public void showRoleList()
     * Method is used to show role list
     *
     * @see #showSelectionDialog(String, List, String, int)
     */
    public void showRoleList() {
        Log.d(TAG, "setRoleList");
        List<String> roleList = null;
        // A qualification matches only if its text is identical to an entry here.
        List<String> school = Arrays.asList("Below 9th Grade",
                "9th Grade", "10th Grade", "11th Grade",
                "12th Grade Running", "12th Grade Passed");
        // Same split as the stream list: school-level qualifications get role_school and the rest
        // get role. Tapping Role needs no qualification, so with none chosen the general role list
        // is shown.
        if (school.contains(qualification)) {
            roleList = Arrays.asList(this.getResources().getStringArray(R.array.role_school));
        } else {
            roleList = Arrays.asList(this.getResources().getStringArray(R.array.role));
        }
        showSelectionDialog("What is your role?", roleList, "role", roleList.indexOf(role));

    }

    /**
     * public class ImageResizeTask extends AsyncTask
     * class used for resizing image
     *
     * @see #compressFirst(String...)
     * @see #compressToFile(String)
     * @see #showCompressed(String)
     * @see #createOutputPath()
     */
    public class ImageResizeTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            // execute was given a String[] as its single varargs array, so params is that String[]
            // itself and the cast succeeds; compressFirst uses only its first element.
            return compressFirst((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            // Runs on the main thread with the file path that doInBackground returned.
            showCompressed((String) result);
        }

        protected String compressFirst(String... strings) {
            // Only the first path is compressed; its output path becomes the task result.
            return compressToFile(strings[0]);
        }

        public String compressToFile(String inputFilePath) {
            // Produces a JPEG whose longer side is at most 1280 pixels before EXIF rotation, keeps
            // the aspect ratio, and returns the new file's path.
            Bitmap scaledBitmap = null;

            BitmapFactory.Options options = new BitmapFactory.Options();

//      by setting this field as true, the actual bitmap pixels are not loaded in the memory. Just the bounds are loaded. If
//      you try the use the bitmap here, you will get null.
            options.inJustDecodeBounds = true;
            Bitmap bmp = BitmapFactory.decodeFile(inputFilePath, options);
            int actualHeight = options.outHeight;
            int actualWidth = options.outWidth;
//      max Height and width values of the compressed image is taken as 1280x1280
            float maxHeight = 1280;
            float maxWidth = 1280;
            // The width is cast to float so the ratio keeps its fraction. For example, 960/1920
            // gives 0.5 and 2560/1920 gives about 1.33.
            float imgRatio = (float) actualWidth / actualHeight;
            float maxRatio = maxWidth / maxHeight;
            int newWidth = actualWidth;
            int newHeight = actualHeight;

//      width and height values are set maintaining the aspect ratio of the image
            if (actualHeight > maxHeight || actualWidth > maxWidth) {
                if (imgRatio < maxRatio) {
                    imgRatio = maxHeight / actualHeight;
                    newWidth = (int) (imgRatio * actualWidth);
                    newHeight = (int) maxHeight;
                } else if (imgRatio > maxRatio) {
                    imgRatio = maxWidth / actualWidth;
                    newHeight = (int) (imgRatio * actualHeight);
                    newWidth = (int) maxWidth;
                } else {
                    newHeight = (int) maxHeight;
                    newWidth = (int) maxWidth;
                }
            }

//      setting inSampleSize value allows to load a scaled down version of the original image
            options.inSampleSize = calculateInSampleSize(options, newWidth, newHeight);

//      inJustDecodeBounds set to false to load the actual bitmap
            options.inJustDecodeBounds = false;
            options.inDither = false;

//      this options allow android to claim the bitmap memory if it runs low on memory
            options.inPurgeable = true;
            options.inInputShareable = true;
            options.inTempStorage = new byte[16 * 1024];

            try {
                //  load the bitmap from its path
                bmp = BitmapFactory.decodeFile(inputFilePath, options);
            } catch (OutOfMemoryError exception) {
                exception.printStackTrace();

            }
            try {
                // The canvas target is exactly newWidth by newHeight, whatever size the decoder
                // produced.
                scaledBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError exception) {
                exception.printStackTrace();
            }

            // After the real decode, outWidth and outHeight hold the subsampled size, so these
            // ratios stretch or shrink that bitmap to fill the target. For example, a 2000x1500
            // decode into 1280x960 scales by 0.64 on both axes.
            float ratioX = newWidth / (float) options.outWidth;
            float ratioY = newHeight / (float) options.outHeight;
            float middleX = newWidth / 2.0f;
            float middleY = newHeight / 2.0f;

            Matrix scaleMatrix = new Matrix();
            // Scaling about the canvas centre while drawing the bitmap centred on that point makes
            // the scaled image cover the canvas from edge to edge; the bitmap filter flag smooths
            // the resampling.
            scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);

            Canvas canvas = new Canvas(scaledBitmap);
            canvas.setMatrix(scaleMatrix);
            canvas.drawBitmap(bmp, middleX - bmp.getWidth() / 2, middleY - bmp.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));

//      check the rotation of the image and display it properly
            ExifInterface exif;
            try {
                exif = new ExifInterface(inputFilePath);

                // EXIF orientation codes 6, 3 and 8 become rotations of 90, 180 and 270 degrees.
                // Any other value, including the default 0 when the tag is missing, leaves the
                // identity matrix, so the bitmap is only copied. A 90 or 270 degree turn swaps the
                // sides, so 1280x960 becomes 960x1280.
                int orientation = exif.getAttributeInt(
                        ExifInterface.TAG_ORIENTATION, 0);
                Log.d("EXIF", "Exif: " + orientation);
                Matrix matrix = new Matrix();
                if (orientation == 6) {
                    matrix.postRotate(90);
                    Log.d("EXIF", "Exif: " + orientation);
                } else if (orientation == 3) {
                    matrix.postRotate(180);
                    Log.d("EXIF", "Exif: " + orientation);
                } else if (orientation == 8) {
                    matrix.postRotate(270);
                    Log.d("EXIF", "Exif: " + orientation);
                }
                scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0,
                        scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true);
            } catch (IOException e) {
                // If the EXIF data cannot be read, the unrotated scaledBitmap is kept and written
                // out.
                e.printStackTrace();
            }

            FileOutputStream out = null;
            // Re-encodes as JPEG at quality 80 into a new file from createOutputPath, whose path
            // becomes the task result.
            String filename = createOutputPath();
            try {
                out = new FileOutputStream(filename);

//          write the compressed bitmap at the destination specified by filename.
                scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            return filename;
        }

        protected void showCompressed(String imagePath) {
            // Loads the resized file back, shows it in the profile image, and Base64-encodes it
            // for the next updateProfile call. The encoded bytes come from a new quality-100
            // compression of the decoded bitmap, not from the file. The file is then deleted, so
            // it exists only between the background write and this step.
            super.onPostExecute(imagePath);
            Log.d(TAG, "onPostExecute: " + imagePath);
            File icFile = new File(imagePath);

            BitmapFactory.Options options = new BitmapFactory.Options();
            Bitmap bm = BitmapFactory.decodeFile(icFile.getAbsolutePath(), options);
            profileImageView.setImageBitmap(bm);
            base64Image = encodeToBase64(bm);
            if (icFile.exists()) {
                icFile.delete();
            }

        }

        //    create output path method and call in above method
        private String createOutputPath() {
            // mkdirs creates the folder path on first use; FileOutputStream does not create
            // missing parent directories.
            File mediaStorageDir = new File(Environment.getExternalStorageDirectory().getPath(), "NortaZo/Images");
            if (!mediaStorageDir.exists()) {
                mediaStorageDir.mkdirs();
            }
            // The file name uses the current time in milliseconds, so each resize writes a new
            // file under NortaZo/Images on external storage.
            return (mediaStorageDir.getAbsolutePath() + "/" + System.currentTimeMillis() + ".jpg");
        }

    }

}
