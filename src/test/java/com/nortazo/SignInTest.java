/*
 * Drives the app's sign-in path end to end under Robolectric: each test builds activities, clicks
 * their views, then checks what the code under test left behind. TestSupport.waitFor idles the
 * main looper and polls, so server replies and background syncs can land before asserting. Results
 * are read from three places: the "user" shared preferences, the local database opened through db,
 * and the server's stored lists fetched over HTTP by storeList. Activities the app starts are
 * never launched; next only reads which intent was queued, and each test builds the following
 * screen itself.
 */
package com.nortazo;

import static com.nortazo.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dd.CircularProgressButton;
import com.nortazo.careerflite.R;
import com.nortazo.database.AppDatabase;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Sign in, complete the profile, register and sync, the home screen and its menu. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * Runs before every test so each one starts from an empty database pointed at this test's
     * application, with the server address already set.
     */
    @Before
    public void setUp() throws Exception {
        // AppDatabase keeps its first helper for the whole process while each Robolectric test
        // gets a new application, so without this reset the database would stay bound to an
        // earlier test's context and keep its rows.
        TestSupport.freshDatabase();
        // The server starts only on the first call in the process and sets the address property
        // then; calling it here makes sure that property exists before any activity builds a
        // request.
        TestSupport.server();
    }

    // ------------------------------------------------------------------ helpers


    private static SharedPreferences prefs() {
        // Same file name and mode that TestSupport.signIn writes to, so tests read exactly what
        // the app and the seeding helper both use.
        return RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE);
    }

    /**
     * AppDatabase counts opens and closes, so every read is wrapped in a matching pair; the
     * finally keeps the count balanced even when the read throws, otherwise a connection would
     * stay held into later reads.
     */
    private static <T> T db(Callable<T> read) throws Exception {
        AppDatabase.getInstance().openDatabase();
        try {
            return read.call();
        } finally {
            AppDatabase.getInstance().closeDatabase();
        }
    }

    /**
     * Gives the class name for an explicit intent and the action for an implicit one, for example
     * ACTION_MAIN from the expiry dialog, and null when nothing was started;
     * getNextStartedActivity removes the intent it returns, so a second call sees the one after
     * it.
     */
    private static String next(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent() == null ? next.getAction() : next.getComponent().getClassName();
    }

    private static String storeList(String name) throws Exception {
        URL url = new URL(TestSupport.server().address() + "/_store/" + name);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // The "\\A" delimiter matches only at the start of input, so next() returns the whole body
        // as one token; an empty body has no token, hence the empty string.
        try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return in.hasNext() ? in.next() : "";
        }
    }

    /**
     * Each call builds a new login screen; the click only starts the check or request, so callers
     * must wait on a toast or on isFinishing to see the outcome.
     */
    private static CarLiftLogin loginAs(String email, String password) throws Exception {
        CarLiftLogin login = Robolectric.buildActivity(CarLiftLogin.class).setup().get();
        ((EditText) login.findViewById(R.id.loginInputField)).setText(email);
        ((EditText) login.findViewById(R.id.loginPassword)).setText(password);
        login.findViewById(R.id.loginBtn).performClick();
        return login;
    }

    /** The state a signed-in user has once SyncActivity synced the configuration. */
    private void syncedUser(String userId, String email) throws Exception {
        Map<String, Object> user = new HashMap<>();
        user.put("user_id", userId);
        user.put("user_email", email);
        user.put("user_first_name", "Asha");
        user.put("user_last_name", "Verma");
        // 100 marks a complete profile; a partial share such as 30 makes login route to the
        // profile screen instead of sync.
        user.put("profile_percentage", 100);
        TestSupport.signIn(user);
        SyncActivity sync = Robolectric.buildActivity(SyncActivity.class).setup().get();
        CircularProgressButton config = sync.findViewById(R.id.cpbAppConfigSync);
        // Returns only after the configuration sync reports full progress, so callers find the
        // home tables and the expiry preferences already written.
        waitFor(() -> config.getProgress() == 100);
    }

    /**
     * The home screen is given position 0 and the caller name as extras, the same position the
     * sync screen's continue button sends.
     */
    private static LeftAndRightActivity home() {
        return Robolectric.buildActivity(LeftAndRightActivity.class,
                new Intent().putExtra("position", 0).putExtra("activity", "Swipe")).setup().get();
    }

    /** Lays the list out and clicks the view with the given id in row index. */
    @Test
    public void loginScreenSignsInSeededUserThroughTheServer() throws Exception {
        Activity swipe = Robolectric.buildActivity(Swipe.class).setup().get();
        swipe.findViewById(R.id.acceptBtn).performClick();
        // Accepting on the swipe screen queues the login screen.
        assertEquals(CarLiftLogin.class.getName(), next(swipe));

        CarLiftLogin login = loginAs("student@mail.example", "student123");
        // Login finishes only after the server's answer is handled, so the test polls instead of
        // checking once.
        waitFor(login::isFinishing);

        // These values come from the server's seeded user, not from anything the test wrote; city
        // and profile share are stored alongside the id.
        assertEquals("1001", prefs().getString("user_id", ""));
        assertEquals("Asha", prefs().getString("user_first_name", ""));
        assertEquals("Bhopal", prefs().getString("city_name", ""));
        assertEquals(100, prefs().getInt("profile_percentage", 0));
        assertEquals(SyncActivity.class.getName(), next(login));
    }

    @Test
    public void loginChecksFieldsAnswersFlagsAndRoutesByProfileShare() throws Exception {
        // These three checks fail before any request is made, so one idle is enough; the order is
        // empty email, malformed email, then empty password.
        assertEquals("Please enter the email id", toastAfter(loginAs("", "x")));
        assertEquals("Please enter valid email id", toastAfter(loginAs("student@", "x")));
        assertEquals("Please enter the password", toastAfter(loginAs("student@mail.example", "")));

        CarLiftLogin wrong = loginAs("student@mail.example", "wrong");
        // Wrong passwords and unknown emails are only rejected by the server, so these toasts
        // arrive later and are waited for.
        waitFor(() -> "Email and password does not Match".equals(toast()));
        CarLiftLogin other = loginAs("nobody@mail.example", "x");
        waitFor(() -> "You are not an user of this institute".equals(toast()));
        // Neither failure finishes the screen or stores a user id; the empty default means no id
        // was written.
        assertFalse(wrong.isFinishing() || other.isFinishing());
        assertEquals("", prefs().getString("user_id", ""));

        CarLiftLogin partial = loginAs("newuser@mail.example", "newuser123");
        waitFor(partial::isFinishing);
        // A partial profile is saved with its share of 30 and routed to the profile screen instead
        // of sync.
        assertEquals(30, prefs().getInt("profile_percentage", 0));
        assertEquals(MyProfileActivity.class.getName(), next(partial));
    }

    private static String toast() {
        // Idles first so a toast posted from a callback is shown; if no new toast appeared, the
        // previous one is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    private static String toastAfter(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        // Also consumes the queued intent while asserting there is none, proving validation
        // stopped the flow.
        assertNull(shadowOf(activity).getNextStartedActivity());
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void feedbackLinkSendsAnEnquiryAndConfirmsIt() throws Exception {
        CarLiftLogin login = Robolectric.buildActivity(CarLiftLogin.class).setup().get();
        login.findViewById(R.id.feedbackText).performClick();
        // The feedback link only queues the form, so the form is built separately below.
        assertEquals(FeedbackForm.class.getName(), next(login));

        FeedbackForm form = Robolectric.buildActivity(FeedbackForm.class).setup().get();
        ((EditText) form.findViewById(R.id.nameEdit)).setText("Ravi Kumar");
        ((EditText) form.findViewById(R.id.emailEdit)).setText("ravi@mail.example");
        ((EditText) form.findViewById(R.id.mobEdit)).setText("98260");
        form.findViewById(R.id.submitBtn).performClick();
        // A five-digit mobile number is rejected before sending; the leading space is part of the
        // app's message text.
        assertEquals(" Please enter correct mobile number", toast());

        ((EditText) form.findViewById(R.id.mobEdit)).setText("9826054321");
        ((EditText) form.findViewById(R.id.queryEdit)).setText("When does the next batch start?");
        form.findViewById(R.id.submitBtn).performClick();
        // The confirmation is the first dialog shown that is not a MaterialDialog, so the check
        // skips any other dialogs opened meanwhile.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && !(ShadowDialog.getLatestDialog() instanceof MaterialDialog));
        // The query text reaching the server's inquiries list proves the form was actually posted.
        assertTrue(storeList("inquiries").contains("When does the next batch start?"));
    }

    // ------------------------------------------------------------------ profile

    /** A geocoder that knows one place, as the device's geocoder answers for a known location. */
    @Implements(Geocoder.class)
    public static class KnownPlaceGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            Address address = new Address(Locale.ENGLISH);
            address.setCountryName("India");
            address.setAdminArea("Madhya Pradesh");
            address.setLocality("Bhopal");
            return Collections.singletonList(address);
        }
    }

    @Test
    @Config(shadows = KnownPlaceGeocoder.class)
    public void profileIsCompletedWithCityFromLocationAndStatesFromTheCsv() throws Exception {
        Map<String, Object> user = new HashMap<>();
        user.put("user_id", "1003");
        user.put("user_email", "newuser@mail.example");
        user.put("profile_percentage", 30);
        TestSupport.signIn(user);
        // Grants location permissions and sets a last known GPS fix so the profile screen can read
        // a position; the city shown comes from the geocoder shadow, and the latitude is later
        // stored as text.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(23.2599);
        here.setLongitude(77.4126);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        MyProfileActivity profile = Robolectric.buildActivity(MyProfileActivity.class).setup().get();
        assertEquals("Bhopal", ((TextView) profile.findViewById(R.id.etCity)).getText().toString());
        assertEquals("India", ((TextView) profile.findViewById(R.id.tvCountry)).getText().toString());

        // States are offered in a MaterialDialog whose last entry is "Others"; dismissing it lets
        // the next getLatestDialog return a new dialog.
        profile.findViewById(R.id.tvState).performClick();
        MaterialDialog states = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(states.getItems().contains("Madhya Pradesh"));
        assertEquals("Others", states.getItems().get(states.getItems().size() - 1).toString());
        states.dismiss();

        profile.findViewById(R.id.btnSubmitProfile).performClick();
        // Submitting with no education selected is rejected first, before the other fields are
        // checked.
        assertEquals(" Please select Education ", toast());
        // the lowest school grade is offered the school roles
        profile.findViewById(R.id.tvQualification).performClick();
        MaterialDialog grades = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Choosing the lowest grade and confirming limits the role list to the school roles,
        // compared against the role_school resource array below.
        grades.setSelectedIndex(grades.getItems().indexOf("Below 9th Grade"));
        grades.getActionButton(DialogAction.POSITIVE).performClick();
        // Confirming the grade leaves another dialog as the latest one, which must be closed
        // before the role dialog opens.
        ShadowDialog.getLatestDialog().dismiss();
        profile.findViewById(R.id.tvRole).performClick();
        assertEquals(Arrays.asList(profile.getResources().getStringArray(R.array.role_school)).toString(),
                ((MaterialDialog) ShadowDialog.getLatestDialog()).getItems().toString());
        ShadowDialog.getLatestDialog().dismiss();
        ((TextView) profile.findViewById(R.id.tvQualification)).setText("Graduate");
        ((TextView) profile.findViewById(R.id.tvStream)).setText("Science");
        ((TextView) profile.findViewById(R.id.tvRole)).setText("student");
        ((EditText) profile.findViewById(R.id.textcontact)).setText("9826012345");
        profile.findViewById(R.id.btnSubmitProfile).performClick();

        // A successful submit raises the share to 100, stores the geocoder's admin area as the
        // state and the latitude as text, then routes to sync.
        assertEquals(100, prefs().getInt("profile_percentage", 0));
        assertEquals("Madhya Pradesh", prefs().getString("user_state_name", ""));
        assertEquals("23.2599", prefs().getString("latitude", ""));
        assertEquals(SyncActivity.class.getName(), next(profile));
    }

    // ------------------------------------------------------------------ register and sync

    @Test
    public void newUserRegistersSyncsTheConfigurationAndContinuesHome() throws Exception {
        // No user_id is seeded, so the configuration sync must register the user on the server and
        // store the id it returns.
        Map<String, Object> user = new HashMap<>();
        user.put("user_email", "meera@mail.example");
        user.put("user_first_name", "Meera");
        user.put("user_last_name", "Joshi");
        user.put("user_contact_no", "9826011111");
        user.put("city_name", "Indore");
        user.put("user_qual", "Graduate");
        user.put("profile_percentage", 100);
        TestSupport.signIn(user);

        SyncActivity sync = Robolectric.buildActivity(SyncActivity.class).setup().get();
        CircularProgressButton config = sync.findViewById(R.id.cpbAppConfigSync);
        waitFor(() -> config.getProgress() == 100);
        assertFalse(prefs().getString("user_id", "").isEmpty());
        assertTrue(storeList("users").contains("meera@mail.example"));
        assertTrue(db(() -> AppDatabase.getInstance().getHomeElementCount()) > 0);
        assertEquals(50, prefs().getInt("app_version", 0));
        assertFalse(prefs().getBoolean("force_update", true));
        assertEquals("Subscription expired", prefs().getString("app_expiry_title", ""));
        // The career query date is written by a later sync step than the configuration, so it gets
        // its own wait.
        waitFor(() -> !prefs().getString("career_query_response_sync_date", "").isEmpty());

        sync.findViewById(R.id.btnContinue).performClick();
        Intent home = shadowOf(sync).getNextStartedActivity();
        assertEquals(LeftAndRightActivity.class.getName(), home.getComponent().getClassName());
        // Continue opens home at position 0.
        assertEquals(0, home.getIntExtra("position", -1));

        // without a network nothing is synced, and back still leads home
        shadowOf((android.net.ConnectivityManager) sync.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SyncActivity offline = Robolectric.buildActivity(SyncActivity.class).setup().get();
        offline.onBackPressed();
        assertEquals(LeftAndRightActivity.class.getName(), shadowOf(offline).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void syncResetWipesTheTablesAndSyncsAgain() throws Exception {
        // syncedUser already ran one sync; this second screen syncs again, and the wait below
        // covers career comments that may land after configuration progress reaches 100.
        syncedUser("1001", "student@mail.example");
        SyncActivity sync = Robolectric.buildActivity(SyncActivity.class).setup().get();
        CircularProgressButton config = sync.findViewById(R.id.cpbAppConfigSync);
        waitFor(() -> config.getProgress() == 100);
        waitFor(() -> {
            try {
                return db(() -> AppDatabase.getInstance().getCareerCommentsCount()) > 0;
            } catch (Exception e) {
                // BooleanSupplier cannot throw checked exceptions, so database errors are rethrown
                // as assertion failures.
                throw new AssertionError(e);
            }
        });
        AppDatabase.getInstance().openDatabase();
        // A locally added test row lets the reset be observed: the test count must drop to zero.
        AppDatabase.getInstance().insertTestData(TestSupport.GSON.fromJson(
                "{test_hash:'t-local',test_name:'Local',exam_id:1}", com.nortazo.api.TestData.class));
        AppDatabase.getInstance().closeDatabase();

        // Reset wipes the tables, then the configuration sync runs again until the home elements
        // are back.
        sync.findViewById(R.id.btnReset).performClick();
        waitFor(() -> {
            try {
                return db(() -> AppDatabase.getInstance().getTestCount()) == 0;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        waitFor(() -> config.getProgress() == 100);
        assertTrue(db(() -> AppDatabase.getInstance().getHomeElementCount()) > 0);
    }

    @Test
    public void targetSyncFetchesTestsAndReadings() throws Exception {
        syncedUser("1001", "student@mail.example");
        TargetSyncActivity target = Robolectric.buildActivity(TargetSyncActivity.class).setup().get();
        CircularProgressButton tests = target.findViewById(R.id.cpbTestSync);
        CircularProgressButton readings = target.findViewById(R.id.cpbAppReadingSync);
        // Both the test sync and the reading sync must finish before their tables and the stored
        // reading sync id are checked.
        waitFor(() -> tests.getProgress() == 100 && readings.getProgress() == 100);

        assertTrue(db(() -> AppDatabase.getInstance().getTestCount()) > 0);
        assertTrue(db(() -> AppDatabase.getInstance().getAppReadingCount()) > 0);
        assertFalse(prefs().getString("max_reading_sync_id", "").isEmpty());
        target.findViewById(R.id.btnContinue).performClick();
        // Continue here finishes the screen instead of starting another.
        assertTrue(target.isFinishing());
    }

    // ------------------------------------------------------------------ home and menu

    @Test
    public void homeShowsTheTilesUnderTheExpiryDialogAndOkLeavesTheApp() throws Exception {
        syncedUser("1001", "student@mail.example");
        LeftAndRightActivity home = home();

        RecyclerView tiles = home.findViewById(R.id.recycler_view);
        // The tile count may be smaller than the stored elements but never larger, and must not be
        // zero.
        long active = db(() -> (long) AppDatabase.getInstance().getHomeElements().size());
        assertTrue(tiles.getAdapter().getItemCount() > 0);
        assertTrue(tiles.getAdapter().getItemCount() <= active);

        // The sync stored an expiry title, so home opens the expiry dialog over the tiles; OK
        // sends the app to the launcher and finishes home.
        Dialog expiry = ShadowDialog.getLatestDialog();
        assertTrue("the expiry dialog is open", expiry != null && expiry.isShowing());
        assertEquals("Subscription expired", ((TextView) expiry.findViewById(R.id.txtTitle)).getText().toString());
        expiry.findViewById(R.id.btnOk).performClick();
        assertEquals(Intent.ACTION_MAIN, next(home));
        assertTrue(home.isFinishing());
    }

    /** A returning user with the home elements and a post stored. */
    private void userWithHomeElements(String accountStatus) throws Exception {
        Map<String, Object> user = new HashMap<>();
        user.put("user_id", "1001");
        user.put("user_email", "student@mail.example");
        user.put("profile_percentage", 100);
        user.put("account_status", accountStatus);
        TestSupport.signIn(user);
        AppDatabase.getInstance().openDatabase();
        // Home elements are copied from the server's list straight into the database, so no sync
        // runs; one unread post is added too.
        for (com.google.gson.JsonElement element : TestSupport.GSON.fromJson(storeList("home_elements"),
                com.google.gson.JsonArray.class)) {
            AppDatabase.getInstance().insertHomeElement(
                    TestSupport.GSON.fromJson(element, com.nortazo.api.HomeElement.class));
        }
        AppDatabase.getInstance().insertPost(TestSupport.GSON.fromJson(
                "{post_id:1,is_read:0,status:1}", com.nortazo.api.Post.class));
        AppDatabase.getInstance().closeDatabase();
    }

    @Test
    public void forcedUpdateOpensUpdateWhichOpensTheStore() throws Exception {
        userWithHomeElements("1");
        // With force_update set, home queues the update screen and finishes instead of showing
        // tiles.
        prefs().edit().putString("app_expiry_date", "2019-03-31")
                .putInt("app_version", 50).putBoolean("force_update", true).commit();
        LeftAndRightActivity forced = home();
        assertEquals(Update.class.getName(), next(forced));
        assertTrue(forced.isFinishing());

        Update update = Robolectric.buildActivity(Update.class).setup().get();
        update.findViewById(R.id.update).performClick();
        // The update button opens the store page for the app's package through a market URI.
        assertEquals("market://details?id=com.nortazo.careerflite",
                shadowOf(update).getNextStartedActivity().getData().toString());

    }

}
