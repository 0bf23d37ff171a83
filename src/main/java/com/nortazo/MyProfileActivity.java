/*
 * Collects and saves the user's profile. It prefills the form from the "user" shared preferences
 * and, when no city is saved, from a GPS fix turned into an address by the Geocoder. Role,
 * qualification, stream, country and state are picked from single-choice dialogs built by
 * showSelectionDialog, whose callback updates both the String field and its TextView, and some
 * picks open the next dialog. validateForm reads every view back into the fields and checks them
 * in a fixed order. When all checks pass, it writes them to preferences and opens SyncActivity.
 * The submit button and the back key both run that check.
 */
package com.nortazo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.nortazo.api.City;
import com.nortazo.helper.AppHelper;
import com.nortazo.careerflite.R;
import com.nortazo.util.GPSTracker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MyProfileActivity extends Activity {
    private RelativeLayout userDetailsLayout;
    private TextView titleText;
    private TextView roleText, countryText, stateText,qualificationText,streamText;
    private EditText cityEdit,firstNameEdit,lastNameEdit, contactEdit;
    private TextView emptyText = null;
    /**
     * Current form values: setData loads them from preferences, dialog picks overwrite some of
     * them, and validateForm replaces all of them with the trimmed text of the views before
     * checking.
     */
    private String role = "";
    private String state = "";
    private String country = "";
    private String city = "";
    private String stream ="";
    private String firstName="";
    private String lastName="";
    String qualification = "";
    String userId = "";
    /**
     * Only when source equals "mob" is the name section shown, are the first and last name
     * checked, and are the name keys saved.
     */
    String source = "";
    String contactNumber = "";
    private Button submitButton;
    /**
     * Entries from AppHelper.loadCountries, each with a country name and a state name;
     * showStateList keeps those whose country equals the current country.
     */
    private List<City> stateList = null;
    /**
     * Both are rebuilt on every validatePhone call and keep the last input's match state.
     */
    private Pattern phonePattern;
    private Matcher phoneMatcher;
    /**
     * Stay 0 unless setData got a GPS fix; validateForm stores them only when latitude is greater
     * than 0.
     */
    private double latitude = 0, longitude = 0;
    GPSTracker gpsTracker;

    /**
     * Back runs the full form check instead of leaving. The screen closes only after a successful
     * save, or through the Ok button of the no-network alert.
     */
    @Override
    public void onBackPressed() {
        Log.d("MyProfileActivity", "onBackPressed");
        validateForm();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("MyProfileActivity", "onCreate");
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, so this call has
        // to stay above it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_my_profile);
        // initViews must run first because the listeners attach to the views it looks up, and
        // setData fills those same views.
        initViews();
        setListeners();
    }

    private void initViews() {
        Log.d("MyProfileActivity", "initView");
        titleText = (TextView) findViewById(R.id.center_text2);
        roleText = (TextView) findViewById(R.id.tvRole);
        countryText = (TextView) findViewById(R.id.tvCountry);
        stateText = (TextView) findViewById(R.id.tvState);
        cityEdit = (EditText) findViewById(R.id.etCity);
        firstNameEdit = (EditText) findViewById(R.id.etFname);
        lastNameEdit = (EditText) findViewById(R.id.etLname);
        qualificationText = (TextView)findViewById(R.id.tvQualification);
        contactEdit = (EditText)findViewById(R.id.textcontact);

        submitButton = (Button) findViewById(R.id.btnSubmitProfile);

        streamText = (TextView) findViewById(R.id.tvStream);
        userDetailsLayout = (RelativeLayout)findViewById(R.id.rlUserDetails);

        setData();
    }

    private void setData() {
        Log.d("MyProfileActivity", "setData");
        titleText.setText("Save your profile");

        // Clears focus from the two editable fields and hides the keyboard, so the screen does not
        // open with the keyboard over the form.
        contactEdit.clearFocus();
        cityEdit.clearFocus();
        InputMethodManager inputManager = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);

        inputManager.hideSoftInputFromWindow(contactEdit.getWindowToken(), 0);
        inputManager.hideSoftInputFromInputMethod(cityEdit.getWindowToken(), 0);

        // These keys are the same ones validateForm writes, so a profile saved earlier is shown
        // again here.
        SharedPreferences pref = getSharedPreferences("user", MODE_PRIVATE);
        qualification = pref.getString("user_qual", "");
        userId = pref.getString("user_id", "");
        role = pref.getString("role", "");
        city = pref.getString("city_name", "");
        state = pref.getString("user_state_name", "");
        country = pref.getString("user_country_name", "");
        stream = pref.getString("stream", "");
        contactNumber = pref.getString("user_contact_no", "");
        source = pref.getString("source","");
        // The first and last name section exists only for "mob" users; for any other source it is
        // removed from the layout with GONE.
        if(source.equals("mob")){
            userDetailsLayout.setVisibility(View.VISIBLE);
        }else{
            userDetailsLayout.setVisibility(View.GONE);
        }

        gpsTracker = new GPSTracker(this);

        // fill in the location from GPS only when no city is saved yet
        if (city.isEmpty() && gpsTracker.canGetLocation()) {
            Log.d("MyProfileActivity", "getting location from Geocoder");
            latitude = gpsTracker.getLatitude();
            longitude = gpsTracker.getLongitude();
            Log.d("MyProfileActivity", "getLocation: " + latitude + "   " + longitude);

            Geocoder geocoder = new Geocoder(this);
            List<Address> addresses = null;
            try {
                // Asks for at most one address. The country name, admin area and locality of the
                // first result replace the values read from preferences.
                addresses = geocoder.getFromLocation(latitude, longitude, 1);

                if (addresses.isEmpty()) {
                    Log.e("MyProfileActivity", "No address available for this location :" + latitude + " " + longitude);
                } else {
                    Log.d("MyProfileActivity", "addresses available for given latlng");
                    country = addresses.get(0).getCountryName();
                    state = addresses.get(0).getAdminArea();
                    city = addresses.get(0).getLocality();
                    Log.d("MyProfileActivity", addresses.get(0).getCountryName() + " country Name");
                    Log.d("MyProfileActivity", addresses.get(0).getAdminArea() + " state Name");
                    Log.d("MyProfileActivity", addresses.get(0).getLocality() + " city Name");
                }

            } catch (Exception e) {
                // Any exception from the lookup is logged only, which leaves the fields as loaded
                // from preferences.
                Log.e("MyProfileActivity", "Error in getting location from latlng :" + e.getMessage());
            }
        }
        // A stored literal "null" is shown as empty, so validateForm later asks the user to pick a
        // role.
        if (role.equals("null")) {
            role = "";
        }
        roleText.setText(role);

        contactEdit.setText(contactNumber);
        qualificationText.setText(qualification);
        countryText.setText(country);
        stateText.setText(state);
        cityEdit.setText(city);
        streamText.setText(stream);
        // Loaded once here and reused by every state dialog.
        stateList = AppHelper.loadCountries(this);
    }

    /**
     * The city and contact fields are typed directly and get no listener; all other fields open a
     * picker.
     */
    private void setListeners() {
        roleText.setOnClickListener(clickListener);
        submitButton.setOnClickListener(clickListener);
        countryText.setOnClickListener(clickListener);
        stateText.setOnClickListener(clickListener);
        streamText.setOnClickListener(clickListener);
        qualificationText.setOnClickListener(clickListener);

    }
    /**
     * One listener serves every clickable view and chooses the action by view id.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.tvQualification:
                    Log.d("MyProfileActivity", "onClick: Qualification clicked");
                    showQualificationList();
                    break;
                case R.id.tvStream:
                    Log.d("MyProfileActivity", "onClick: Stream clicked");
                    // The stream list depends on whether the qualification is a school grade, so a
                    // qualification must be chosen first.
                    if(qualification.isEmpty()){
                        Toast.makeText(MyProfileActivity.this,"Please select qualification first",Toast.LENGTH_SHORT).show();
                    }else {

                        showStreamList();
                    }
                    break;
                case R.id.tvRole:
                    Log.d("MyProfileActivity", "Role clicked");
                    showRoleList();
                    break;
                case R.id.tvCountry:
                    Log.d("MyProfileActivity", "country clicked");
                    showCountryList();
                    break;

                case R.id.tvState:
                    Log.d("MyProfileActivity", "state clicked");
                    // The state list is filtered by country, so without a country there is nothing
                    // to show.
                    if(country.isEmpty()){
                        Toast.makeText(MyProfileActivity.this,"Please select country first",Toast.LENGTH_SHORT).show();
                    }else {

                        showStateList();
                    }
                    break;
                case R.id.btnSubmitProfile:
                    validateForm();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Returns true for 8 to 11 characters that are all digits or whitespace and not all
     * whitespace. For example, "98765 4321" (10 characters) passes, and "1234567" (7 characters)
     * fails.
     */
    public boolean validatePhone(final String hex) {

        // The lookahead (?!\s*$) rejects strings made only of whitespace; the character class then
        // limits the content and the {8,11} quantifier limits the length.
        phonePattern = Pattern.compile("^(?!\\s*$)[0-9\\s]{8,11}$");

        phoneMatcher = phonePattern.matcher(hex);
        return phoneMatcher.matches();

    }

    /**
     * Runs on submit and on back. Only the first failing check shows a toast, and nothing is saved
     * until every check passes.
     */
    private void validateForm() {
        Log.d("MyProfileActivity", "checkvalidation");
        // Reads the views back, because the city and contact were typed and never passed through a
        // dialog callback.
        contactNumber = contactEdit.getText().toString().trim();
        role = roleText.getText().toString().trim();
        qualification = qualificationText.getText().toString().trim();
        city = cityEdit.getText().toString().trim();
        state = stateText.getText().toString().trim();
        country = countryText.getText().toString().trim();
        stream = streamText.getText().toString().trim();
        firstName = firstNameEdit.getText().toString().trim();
        lastName = lastNameEdit.getText().toString().trim();

        // The six name checks apply only to "mob" users; for other sources they are skipped and
        // checking starts at qualification.
        if(source.equals("mob") && firstName.isEmpty())
        {
            Toast.makeText(MyProfileActivity.this,"Please enter first name",Toast.LENGTH_SHORT).show();
        }

        else if(source.equals("mob") && !firstName.matches("([A-Z]|[a-z]| )*"))
        {
            Toast.makeText(MyProfileActivity.this,"Please enter first name only character",Toast.LENGTH_SHORT).show();
        }
        else if(source.equals("mob") && (firstName.length() >= 20 || firstName.length() < 3))
        {
            // Accepted lengths are 3 through 19. For example, "Al" (2) fails, "Ann" (3) passes,
            // and a 20-character name fails because of the >= 20 test.
            Toast.makeText(MyProfileActivity.this,"Please enter first name between 3-20",Toast.LENGTH_SHORT).show();
        }
        else if (source.equals("mob") && lastName.isEmpty())
        {
            Toast.makeText(MyProfileActivity.this,"Please enter last name",Toast.LENGTH_SHORT).show();
        }
        else if(source.equals("mob") && !lastName.matches("([A-Z]|[a-z]| )*"))
        {
            Toast.makeText(MyProfileActivity.this,"Please enter last name only character",Toast.LENGTH_SHORT).show();
        }
        else if(source.equals("mob") && (lastName.length() >= 20 || lastName.length() < 3))
        {
            Toast.makeText(MyProfileActivity.this,"Please enter last name between 3-20",Toast.LENGTH_SHORT).show();
        }
        else if (qualification.isEmpty()) {
            Toast.makeText(this, " Please select Education ", Toast.LENGTH_SHORT).show();
        } else if (stream.isEmpty()) {
            Toast.makeText(this, " Please select stream ", Toast.LENGTH_SHORT).show();
        }
        else if(contactNumber.isEmpty()){
            Toast.makeText(this, " Please enter the contact number", Toast.LENGTH_SHORT).show();
        } else if (!validatePhone(contactNumber)) {
            // Reached only with a non-empty trimmed number that does not match validatePhone's
            // pattern.
            Toast.makeText(this, " Please insert correct mobile number", Toast.LENGTH_SHORT).show();

        } else if (role.isEmpty()) {
            Toast.makeText(this, " Please select Role ", Toast.LENGTH_SHORT).show();
        }
        else if (country.isEmpty()) {
            Toast.makeText(this, " Please select Country ", Toast.LENGTH_SHORT).show();
        }
        else if (state.isEmpty()) {
            Toast.makeText(this, " Please select State ", Toast.LENGTH_SHORT).show();
        }
        else if (city.isEmpty()) {
            Toast.makeText(this, " Please enter the city ", Toast.LENGTH_SHORT).show();
        }
        else if (!AppHelper.isNetworkAvailable(this)) {
            // The network check comes last, so the alert appears only when every field is valid.
            // Its Ok button finishes the activity without saving.
            showAlert("  Network", "No Network Connection");
        }
         else {
            // to save the information on shared preferences
            SharedPreferences pref = getSharedPreferences("user",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            // Name keys are written only for "mob" users; for other sources any earlier values
            // under those keys stay as they were.
            if(source.equals("mob")){

                editor.putString("user_first_name", firstName);
                editor.putString("user_last_name", lastName);
            }
            editor.putString("role", role);
            editor.putString("user_qual", qualification);
            editor.putString("stream", stream);
            editor.putString("user_contact_no",contactNumber);
            // Every successful save marks the profile as fully complete.
            editor.putInt("profile_percentage",100);
            editor.putString("user_country_name", country);
            editor.putString("user_state_name", state);
            editor.putString("city_name", city);

            // With latitude still 0 (no GPS fix in setData), both coordinate keys are left
            // untouched.
            if (latitude > 0) {
                editor.putString("latitude", String.valueOf(latitude));
                editor.putString("longitude", String.valueOf(longitude));
            }

            // commit writes synchronously, so the values are stored before SyncActivity is
            // started.
            editor.commit();
            // creating activity intent
            startActivity(new Intent(MyProfileActivity.this, SyncActivity.class));
            // destroy the current activity
            finish();
            // create animation to pass the next activity
            overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
        }
    }
    /**
     * Builds a non-cancelable dialog whose only button dismisses it and then closes this activity.
     */
    public void showAlert(String title, String message) {
        AlertDialog.Builder alert = new AlertDialog.Builder(MyProfileActivity.this);
        alert.setTitle(title);

        alert.setMessage(message).setCancelable(false)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        finish();
                    }
                });
        AlertDialog alertDialog = alert.create();
        alertDialog.show();

    }
    /**
     * Shared by all five pickers. selectionType chooses which field and view the picked text goes
     * into. selectedIndex pre-checks the current value; callers pass indexOf's result, which is -1
     * when the value is not in the list.
     */
    private void showSelectionDialog(String title, List<String> list, final String selectionType, int selectedIndex) {
        Log.d("MyProfileActivity", "showMaterialDialogList: ");
        MaterialDialog dialog = new MaterialDialog.Builder(this).title(title)
                .positiveText(R.string.ok)
                .positiveColorRes(R.color.green_default)
                .items(list)
                .itemsCallbackSingleChoice(selectedIndex, new MaterialDialog.ListCallbackSingleChoice() {

                    @Override
                    public boolean onSelection(MaterialDialog materialDialog, View view, int which, CharSequence text) {
                        Log.d("MyProfileActivity", "onSelection: ");
                        switch (selectionType) {
                            // A new country may not contain the old state, so the state is cleared
                            // and the state dialog opens right away.
                            case "country":
                                country = String.valueOf(text);
                                countryText.setText(country);
                                stateText.setText("");
                                state = "";
                                showStateList();
                                break;
                            case "state":
                                state = String.valueOf(text);
                                stateText.setText(state);
                                break;
                            case "qualification":
                                qualification = String.valueOf(text);
                                qualificationText.setText(qualification);
                                // The stream list depends on the qualification, so the stream
                                // dialog opens right after it is picked.
                                showStreamList();
                                break;

                            case "stream":
                                stream = String.valueOf(text);
                                streamText.setText(stream);
                                break;

                            case "role":
                                role = String.valueOf(text);
                                roleText.setText(role);
                                break;
                            default:
                                break;
                        }
                        return true;
                    }
                })
                .build();
        // The window animation is set on the built dialog before show so that it applies when the
        // dialog opens.
        WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
        wmlp.windowAnimations = R.style.dialog_animation1;

        dialog.show();
    }

    public void showCountryList() {
        Log.d("MyProfileActivity", "setCountryList");
        String[] countryList = getResources().getStringArray(R.array.country_list);
        List<String> list = Arrays.asList(countryList);
        // The country list comes from the country_list string array resource; the current country
        // is pre-checked when it matches an entry exactly.
        showSelectionDialog("Country", list, "country", list.indexOf(country));
    }
    private void showStateList() {
        Log.d("MyProfileActivity", "setStateList: ");
        // For country "India", every loaded entry whose country name is exactly "India" adds its
        // state name, then "Others" is added. With no loaded data, "Others" is the only choice.
        ArrayList<String> stateArrayList = new ArrayList<>();
        if (stateList != null && stateList.size() > 0) {
            for (City cityItem : stateList) {
                if (cityItem.getCountryName().equals(country)) {
                    stateArrayList.add(cityItem.getStateName());
                }
            }
            stateArrayList.add("Others");
        }else {
            stateArrayList.add("Others");
        }
        // A state filled in by the Geocoder that is not in this list gives index -1, so nothing is
        // pre-checked.
        showSelectionDialog("State",stateArrayList,"state",stateArrayList.indexOf(state));
    }

    public void showQualificationList(){
        Log.d("MyProfileActivity", "setQualificationList");
        String[] qualificationArray = getResources().getStringArray(R.array.education);
        List<String> list = Arrays.asList(qualificationArray);
        // The title comes from a string resource, unlike the fixed titles of the other pickers.
        showSelectionDialog(getResources().getString(R.string.edu_qualification), list, "qualification", list.indexOf(qualification));
    }

    public void showStreamList(){
        Log.d("MyProfileActivity", "setStreamList");
        List<String> list ;
        // Qualifications from this fixed list of school grades get the school stream array; any
        // other value, including an empty one, gets the general stream array.
        String[] schoolArray = new String[]{"Below 9th Grade","9th Grade","10th Grade","11th Grade"
                ,"12th Grade Running","12th Grade Passed"};
        List<String> schoolList = Arrays.asList(schoolArray);
        // The match is exact and case-sensitive against the six literals above.
        if(schoolList.contains(qualification)){

            String[] streamArray = getResources().getStringArray(R.array.stream_school);
            list = Arrays.asList(streamArray);
        }else{
            String[] streamArray = getResources().getStringArray(R.array.stream);
            list = Arrays.asList(streamArray);

        }

        showSelectionDialog("Stream", list, "stream", list.indexOf(stream));
    }

    public void showRoleList(){
        Log.d("MyProfileActivity", "setRoleList");
        List<String> list ;
        String[] schoolList = new String[]{"Below 9th Grade","9th Grade","10th Grade","11th Grade"
                ,"12th Grade Running","12th Grade Passed"};
        List<String> schoolQualification = Arrays.asList(schoolList);
        if(schoolQualification.contains(qualification)){

            String[] roleListArray = getResources().getStringArray(R.array.role_school);
            list = Arrays.asList(roleListArray);
        }else{
            String[] roleListArray = getResources().getStringArray(R.array.role);
            list = Arrays.asList(roleListArray);

        }

        showSelectionDialog("What is your role?", list, "role", list.indexOf(role));



    }
}
