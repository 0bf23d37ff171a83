package com.nortazo;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.nortazo.database.AppDatabase;
import com.nortazo.database.DatabaseHelper;

import android.app.Activity;
import android.os.Looper;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import server.ApiServer;

import org.junit.Assert;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** Shared set-up for the tests: a fresh local database for each test's application. */
public final class TestSupport {
    /**
     * fromJson(String) reads leniently, so the tests can write rows with unquoted keys and
     * single-quoted values.
     */
    public static final Gson GSON = new Gson();

    private static ApiServer server;

    private TestSupport() {
    }

    /** Starts the servers' stand-in once, on a free loopback port, and points the app at it. */
    public static ApiServer server() {
        // Port 0 lets the system pick a free port. The static field keeps one server for the whole
        // test run, and the property is set only once.
        if (server == null) {
            server = ApiServer.start(0);
            System.setProperty("careerflite.server", server.address());
        }
        return server;
    }

    /** The seeded student (1001) with a full profile, as the "user" preferences hold it. */
    public static Map<String, Object> student() {
        Map<String, Object> user = new HashMap<>();
        user.put("user_id", "1001");
        user.put("user_email", "student@mail.example");
        user.put("profile_percentage", 100);
        return user;
    }

    /** Idles the main looper until the condition holds (server answers, AsyncTasks), for 5 s at most. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The condition is asked once a round, so it may take what it finds (a started intent).
        for (int i = 0; i < 100; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        Assert.fail("condition not met within 5 s");
    }

    /** Writes the "user" preferences that the app keeps for a signed-in user. */
    public static void signIn(Map<String, ?> values) {
        // Integer and Boolean keep their types; anything else is stored through String.valueOf, so
        // a null becomes "null". commit is synchronous, so reads right after see the values.
        SharedPreferences.Editor editor = RuntimeEnvironment.getApplication()
                .getSharedPreferences("user", Context.MODE_PRIVATE).edit();
        for (Map.Entry<String, ?> entry : values.entrySet()) {
            if (entry.getValue() instanceof Integer) {
                editor.putInt(entry.getKey(), (Integer) entry.getValue());
            } else if (entry.getValue() instanceof Boolean) {
                editor.putBoolean(entry.getKey(), (Boolean) entry.getValue());
            } else {
                editor.putString(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        editor.commit();
    }

    /** The texts a person sees on the screen, in layout order, one per line. */
    public static String screenText(Activity activity) {
        StringBuilder text = new StringBuilder();
        collect(activity.getWindow().getDecorView(), text);
        return text.toString();
    }

    /**
     * A view that isn't VISIBLE is skipped together with its children. Empty texts add no line.
     */
    private static void collect(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), text);
            }
        }
    }

    /** AppDatabase keeps the first helper for the process; each Robolectric test has a new app. */
    public static void freshDatabase() throws Exception {
        // The static instance is cleared first so that initializeInstance takes a helper bound to
        // this test's application.
        Field instance = AppDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Context context = RuntimeEnvironment.getApplication();
        SQLiteOpenHelper helper = new DatabaseHelper(context);
        AppDatabase.initializeInstance(helper);
    }
}
