package com.nortazo;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.nortazo.database.AppDatabase;
import com.nortazo.database.DatabaseHelper;

import java.lang.reflect.Field;

import org.robolectric.RuntimeEnvironment;

/** Shared set-up for the tests: a fresh local database for each test's application. */
public final class TestSupport {
    public static final Gson GSON = new Gson();

    private TestSupport() {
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
