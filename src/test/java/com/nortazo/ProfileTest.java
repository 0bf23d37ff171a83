/*
 * Drives the profile editor and the profile viewer under Robolectric against the local HTTP server
 * that TestSupport starts. Each test checks what ends up in the "user" shared preferences, in the
 * server's user store, in toasts and in started intents. setUp registers a new user through the
 * server's registration endpoint and signs in with preferences that match that registration, so
 * each test edits and reads back a record of its own. The private helpers post forms, read the
 * server's stored users, write a JPEG for the camera flow and collect view text. Work that
 * finishes later is awaited with waitFor, polling until the screen finishes or a toast, dialog or
 * view changes.
 */
package com.nortazo;

import static com.nortazo.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.nortazo.careerflite.R;
import com.sun.net.httpserver.HttpServer;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Editing one's own profile (ViewNEditProfile) and viewing a user's profile (UserProfile). */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * The id the server returns at registration; setUp puts it in the signed-in preferences, and
     * storedUser and the own-profile checks look the record up by it.
     */
    private String userId;

    @Before
    public void setUp() throws Exception {
        // The database is reset and the server started before registering, because post() builds
        // its URL from TestSupport.server().address().
        TestSupport.freshDatabase();
        TestSupport.server();
        // each test edits a user of its own, so the seeded users stay as seeded for other tests
        String email = "profile" + System.nanoTime() + "@mail.example";
        // The form goes in as alternating key and value arguments; the JSON answer is an object
        // whose user_id is read as a string.
        userId = post("register_user_v8", "uFname", "Asha", "uLname", "Verma", "mobNo", "9826012345",
                "uEmail", email, "uEduQual", "12th Grade Passed", "uCity", "Bhopal", "uState", "Madhya Pradesh",
                "uCountry", "India", "uType", "Student", "stream", "Science", "app_id", "1030")
                .getAsJsonObject().get("user_id").getAsString();
        // These values mirror the registration so the prefilled screen agrees with the server
        // record. profile_percentage starts at 60 so that a successful save can be seen raising
        // it, and user_location holds the literal text "null".
        Map<String, Object> prefs = new HashMap<>();
        prefs.put("user_id", userId);
        prefs.put("user_email", email);
        prefs.put("profile_percentage", 60);
        prefs.put("user_first_name", "Asha");
        prefs.put("user_last_name", "Verma");
        prefs.put("user_qual", "12th Grade Passed");
        prefs.put("stream", "Science");
        prefs.put("role", "Student");
        prefs.put("user_country_name", "India");
        prefs.put("user_state_name", "Madhya Pradesh");
        prefs.put("city_name", "Bhopal");
        prefs.put("user_contact_no", "9826012345");
        prefs.put("prev_exam_percentage", "86");
        prefs.put("user_location", "null");
        prefs.put("user_image_path", "");
        // The sign-in comes after registration because the map carries the id the server just
        // assigned.
        TestSupport.signIn(prefs);
    }

    @Test
    public void editOwnProfileFromTheMenuSavesItAndGoesHome() throws Exception {
        // The menu sits behind the home screen's expiry check: the screen starts with the menu's intent.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ViewNEditProfile.class).putExtra("activity", "LeftMenu");
        // setup() runs create, start and resume, so the views are already filled from the
        // preferences when they are read.
        ViewNEditProfile edit = Robolectric.buildActivity(ViewNEditProfile.class, open).setup().get();
        assertEquals("Asha Verma", text(edit, R.id.username));
        assertEquals("12th Grade Passed", text(edit, R.id.tvQualification));
        assertEquals("Madhya Pradesh", text(edit, R.id.tvState));
        assertEquals("the stored text \"null\" is shown empty", "", text(edit, R.id.etLocation));
        ((EditText) edit.findViewById(R.id.etLname)).setText("Sharma");
        ((EditText) edit.findViewById(R.id.etCity)).setText("Indore");
        // The save finishes asynchronously, so the test polls isFinishing instead of asserting
        // right after the click.
        edit.findViewById(R.id.btnSubmitProfile).performClick();
        waitFor(edit::isFinishing);

        assertEquals("Updated Successfully", ShadowToast.getTextOfLatestToast());
        SharedPreferences prefs = edit.getSharedPreferences("user", Context.MODE_PRIVATE);
        assertEquals("Sharma", prefs.getString("user_last_name", ""));
        assertEquals("Indore", prefs.getString("city_name", ""));
        // A successful save stores 100 here, replacing the 60 written in setUp.
        assertEquals(100, prefs.getInt("profile_percentage", 0));
        boolean tagsQueued = false; // OneSignal has no app id here: it queues the tags until its init
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("OneSignal")) {
            // The |= keeps the flag true once any message matches, so the order of the log entries
            // does not matter.
            tagsQueued |= item.msg.contains("before modifying tags");
        }
        assertTrue("the OneSignal tags were sent", tagsQueued);
        // Reading the server's copy shows that the change reached the server and not only the
        // local preferences.
        JsonObject stored = storedUser(userId);
        assertEquals("Sharma", stored.get("last_name").getAsString());
        assertEquals("Indore", stored.get("city").getAsString());
        // Opened with "LeftMenu", the editor goes on to LeftAndRightActivity and tells it where it
        // came from through the "activity" extra.
        Intent next = shadowOf(edit).getNextStartedActivity();
        assertEquals(LeftAndRightActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("ViewNEditProfile", next.getStringExtra("activity"));
    }

    /**
     * Native graphics give Bitmap real pixel and compression support, which the JPEG writing and
     * the byte check at the end need.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void cameraPhotoIsCroppedResizedAndUploadedAsBase64() throws Exception {
        // With the storage permission already granted, choosing the camera leads straight to the
        // capture intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ViewNEditProfile edit = Robolectric.buildActivity(ViewNEditProfile.class,
                new Intent().putExtra("activity", "UserProfile")).setup().get();
        ShadowActivity screen = shadowOf(edit);
        edit.findViewById(R.id.userimage).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(picker).clickOnItem(0); // Take Photo
        ShadowActivity.IntentForResult camera = screen.getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The screen reads the photo back from the file named by EXTRA_OUTPUT, so the test writes
        // a 640 by 480 JPEG there, doing the camera's part.
        File photo = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        writeJpeg(photo, 640, 480);
        // Returning RESULT_OK for the camera request is what makes the screen start the crop step
        // that follows.
        screen.receiveResult(camera.intent, Activity.RESULT_OK, null);

        ShadowActivity.IntentForResult crop = screen.getNextStartedActivityForResult();
        assertEquals(CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, crop.requestCode);
        // The crop activity is really built with the screen's intent, and its result code and data
        // are handed back as the crop result.
        Activity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        screen.receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        // base64Image is filled from the cropped image after the result is handled, so the test
        // polls until it is non-empty.
        waitFor(() -> !edit.base64Image.isEmpty());
        // The started activities are cleared so that the later null check sees only what the save
        // itself starts.
        screen.clearNextStartedActivities();

        edit.findViewById(R.id.btnSubmitProfile).performClick();
        waitFor(edit::isFinishing);
        assertNull("opened from UserProfile it only returns there", screen.getNextStartedActivity());
        // The URL kept in the preferences must equal the image field of the server record.
        String url = edit.getSharedPreferences("user", Context.MODE_PRIVATE).getString("user_image_path", "");
        assertEquals(storedUser(userId).get("image").getAsString(), url);
        HttpURLConnection image = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, image.getResponseCode());
        // The first two bytes of a JPEG are 0xFF 0xD8, so reading them shows the server serves the
        // uploaded JPEG.
        byte[] head = new byte[2];
        assertEquals(2, image.getInputStream().read(head));
        assertTrue("the upload is the JPEG the resize wrote", head[0] == (byte) 0xFF && head[1] == (byte) 0xD8);
    }

    @Test
    public void saveAndBackCheckTheFieldsAndThePickersTheirOrder() throws Exception {
        // Declared outside the loop so that the screen from the last case can be reused for the
        // back-press check.
        ViewNEditProfile edit = null;
        // Each row holds a view id name, the text put into that view and the toast expected. A
        // fresh screen is built per row, so only one field is wrong at a time. For example, "As"
        // has two characters and falls below the minimum of three.
        String[][] cases = {
                {"etFname", "", "Please enter first name"},
                {"etFname", "Asha1", "Please enter first name only character"},
                {"etFname", "As", "Please enter first name between 3-20"},
                {"etLname", "Abcdefghijklmnopqrst", "Please enter last name between 3-20"},
                {"tvQualification", "", " Please select Education "},
                {"etCity", "", " Please select city "},
                {"etExamPercentage", "", " Please enter previous year exam percentage "},
                {"textcontact", "+919876543210", " Please enter correct mobile number"},
                {"textcontact", "          ", " Please enter correct mobile number"},
                {"tvRole", "", " Please select Role "},
        };
        for (String[] c : cases) {
            edit = Robolectric.buildActivity(ViewNEditProfile.class).setup().get();
            // getIdentifier turns the name from the table into the view id at runtime, which lets
            // the table hold plain strings.
            int id = edit.getResources().getIdentifier(c[0], "id", edit.getPackageName());
            ((TextView) edit.findViewById(id)).setText(c[1]);
            edit.findViewById(R.id.btnSubmitProfile).performClick();
            // The message names the field and value, so a failing row is easy to spot.
            assertEquals(c[0] + "=" + c[1], c[2], ShadowToast.getTextOfLatestToast());
            assertFalse(edit.isFinishing());
        }
        // The last row left tvRole empty, so pressing back shows the role toast, the same one the
        // save gave.
        edit.onBackPressed();
        assertEquals("back runs the same checks", " Please select Role ", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());

        // a stored "-" country shows empty: the save asks for it, the state picker wants it first
        TestSupport.signIn(Collections.singletonMap("user_country_name", "-"));
        // A new screen is built after the sign-in so that it reads the "-" country.
        edit = Robolectric.buildActivity(ViewNEditProfile.class).setup().get();
        edit.findViewById(R.id.btnSubmitProfile).performClick();
        assertEquals(" Please select country ", ShadowToast.getTextOfLatestToast());
        edit.findViewById(R.id.tvState).performClick();
        assertEquals("Please select country first", ShadowToast.getTextOfLatestToast());
        // a new qualification opens the stream list, which for a school grade is the school one
        edit.findViewById(R.id.tvQualification).performClick();
        // The qualification click opens a MaterialDialog list; "10th Grade" is found by its text
        // rather than by a fixed position.
        MaterialDialog list = (MaterialDialog) ShadowDialog.getLatestDialog();
        int school = list.getItems().indexOf("10th Grade");
        list.setSelectedIndex(school);
        // Confirming the choice fills the field and opens a second list, which then becomes the
        // latest dialog.
        list.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("10th Grade", text(edit, R.id.tvQualification));
        list = (MaterialDialog) ShadowDialog.getLatestDialog();
        // getItems returns CharSequence items, so they are turned into Strings before comparing
        // with the resource array, because list equality uses each element's equals.
        assertEquals(Arrays.asList(edit.getResources().getStringArray(R.array.stream_school)),
                toStrings(list.getItems()));
    }

    @Test
    public void aFailedSaveKeepsTheScreenAndThePreferences() throws Exception {
        // flag other than 1: the server does not know the user
        TestSupport.signIn(Collections.singletonMap("user_id", "999999"));
        // The screen reads the unknown user id signed in just above.
        ViewNEditProfile edit = Robolectric.buildActivity(ViewNEditProfile.class).setup().get();
        ((EditText) edit.findViewById(R.id.etLname)).setText("Sharma");
        edit.findViewById(R.id.btnSubmitProfile).performClick();
        // The failure is reported later, so the test waits for its toast.
        waitFor(() -> "Error in updating".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(edit.isFinishing());
        SharedPreferences prefs = edit.getSharedPreferences("user", Context.MODE_PRIVATE);
        // The last name still holds the value from setUp, since a rejected save writes nothing.
        assertEquals("Verma", prefs.getString("user_last_name", ""));

        // a server error (HTTP 500): the progress dialog closes, nothing is rewritten
        HttpServer failing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Every path gets status 500 and no body; a length of -1 means no response body.
        failing.createContext("/", ex -> {
            ex.sendResponseHeaders(500, -1);
            ex.close();
        });
        failing.start();
        // The property is saved and restored in the finally block, so later tests reach the shared
        // server again. The port comes from the server bound to port 0, which receives a free
        // port.
        String saved = System.getProperty("careerflite.server");
        System.setProperty("careerflite.server", "http://127.0.0.1:" + failing.getAddress().getPort());
        try {
            // Clearing the toasts lets the null check below show that this save showed none.
            ShadowToast.reset();
            edit.findViewById(R.id.btnSubmitProfile).performClick();
            // The progress dialog is already showing right after the click, before any answer
            // arrives.
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        } finally {
            System.setProperty("careerflite.server", saved);
            failing.stop(0);
        }
        assertFalse(edit.isFinishing());
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals("Verma", prefs.getString("user_last_name", ""));
        // The percentage keeps the 60 from setUp.
        assertEquals(60, prefs.getInt("profile_percentage", 0));
    }

    @Test
    public void userProfileShowsAnotherUserAndOffersEditOnlyForOnesOwn() throws Exception {
        // User 1005 comes from the seeded data, not from this test's registration.
        UserProfile other = Robolectric.buildActivity(UserProfile.class,
                new Intent().putExtra("user_id", "1005")).setup().get();
        // The profile loads in the background, so the test waits until a name appears.
        waitFor(() -> text(other, R.id.username).length() > 0);
        assertEquals("Meera Iyer", text(other, R.id.username));
        assertEquals("Career Counsellor, Career Flite Academy, Bhopal", text(other, R.id.userinfo));
        // For someone else's profile the edit icon stays hidden, and clicking the name starts
        // nothing.
        assertEquals(View.GONE, other.findViewById(R.id.ivEditProfile).getVisibility());
        other.findViewById(R.id.username).performClick();
        assertNull(shadowOf(other).getNextStartedActivity());

        UserProfile own = Robolectric.buildActivity(UserProfile.class,
                new Intent().putExtra("user_id", userId)).setup().get();
        // The edit icon is shown only once the loaded profile turns out to be the signed-in
        // user's, so it is the condition the test waits on.
        waitFor(() -> own.findViewById(R.id.ivEditProfile).getVisibility() == View.VISIBLE);
        assertEquals("Asha Verma", text(own, R.id.username));
        assertEquals("only the city is known", "Bhopal", text(own, R.id.userinfo));
        own.findViewById(R.id.ivEditProfile).performClick();
        Intent next = shadowOf(own).getNextStartedActivity();
        assertEquals(ViewNEditProfile.class.getName(), next.getComponent().getClassName());
        assertEquals("UserProfile", next.getStringExtra("activity"));
        // On one's own profile, clicking the name also opens the editor.
        own.findViewById(R.id.username).performClick();
        assertEquals(ViewNEditProfile.class.getName(), shadowOf(own).getNextStartedActivity().getComponent().getClassName());

        // no such user: flag 0 leaves the screen empty and closes the progress dialog
        UserProfile unknown = Robolectric.buildActivity(UserProfile.class,
                new Intent().putExtra("user_id", "999999")).setup().get();
        // The closing progress dialog marks the end of the load, since no view changes for an
        // unknown user.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("", text(unknown, R.id.username));
        assertEquals(View.GONE, unknown.findViewById(R.id.ivEditProfile).getVisibility());
    }

    // ---------------------------------------------------------------- helpers

    private static String text(Activity activity, int id) {
        // Casts to TextView, so it also covers EditText views; it fails if the id is missing or is
        // not a text view.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Copies each item's toString into a new list, so it can be compared with a list of Strings.
     */
    private static List<String> toStrings(List<CharSequence> items) {
        List<String> out = new ArrayList<>();
        for (CharSequence item : items) {
            out.add(item.toString());
        }
        return out;
    }


    /**
     * The parent directory is created first because the camera output path may point to a
     * directory that does not exist yet. The bitmap is a solid opaque colour saved at JPEG quality
     * 90.
     */
    private static void writeJpeg(File file, int width, int height) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** Posts a form to the stand-in server and returns its JSON answer. */
    private static JsonElement post(String endpoint, String... form) throws Exception {
        // form alternates keys and values; values are URL-encoded and keys are not, so ("a", "x
        // y") becomes a=x+y. An odd count throws at form[i + 1].
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < form.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
        }
        // Endpoints sit under /mob/index.php/ on the server.
        HttpURLConnection c = (HttpURLConnection) new URL(TestSupport.server().address() + "/mob/index.php/" + endpoint).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // The body is written before getInputStream, which sends the request and reads the answer.
        c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        return TestSupport.GSON.fromJson(read(c.getInputStream()), JsonElement.class);
    }

    /** The user as the stand-in server stores it. */
    private static JsonObject storedUser(String id) throws Exception {
        // /_store/users returns the server's users as one JSON array; the method scans it for the
        // id and returns null when none matches.
        InputStream in = new URL(TestSupport.server().address() + "/_store/users").openStream();
        for (JsonElement user : TestSupport.GSON.fromJson(read(in), JsonArray.class)) {
            if (user.getAsJsonObject().get("user_id").getAsString().equals(id)) {
                return user.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * Reads to end of stream and decodes once at the end, so a multi-byte UTF-8 character split
     * across two buffer reads still decodes correctly.
     */
    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
