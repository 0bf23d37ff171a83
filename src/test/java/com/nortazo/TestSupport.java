package com.nortazo;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.nortazo.database.AppDatabase;
import com.nortazo.database.DatabaseHelper;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.Map;

import server.ApiServer;

import org.robolectric.RuntimeEnvironment;

/** Shared set-up for the tests: a fresh local database for each test's application. */
public final class TestSupport {
    public static final Gson GSON = new Gson();

    private static ApiServer server;

    private TestSupport() {
    }

    /** Starts the servers' stand-in once, on a free loopback port, and points the app at it. */
    public static ApiServer server() {
        if (server == null) {
            server = ApiServer.start(0);
            System.setProperty("careerflite.server", server.address());
        }
        return server;
    }

    /** Writes the "user" preferences that the app keeps for a signed-in user. */
    public static void signIn(Map<String, ?> values) {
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
        Field instance = AppDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Context context = RuntimeEnvironment.getApplication();
        SQLiteOpenHelper helper = new DatabaseHelper(context);
        AppDatabase.initializeInstance(helper);
    }
}
