package com.nortazo;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.b.a.b.a.d_2;
import com.b.a.b.a.g;
import com.b.a.b.c_2;
import com.b.a.b.e_2;
import com.nortazo.database.AppDatabase;
import com.nortazo.database.DatabaseHelper;
import com.crashlytics.android.Crashlytics;
import com.onesignal.OneSignal;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * Application entry point that sets up the local database, push notifications, the image-loading
 * library and, for listed ids, crash reporting, all before any activity starts.
 */
public class MyApplication extends Application {
    private static final String tag = MyApplication.class.getSimpleName();

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(tag, "onCreate: ");
        // The database singleton is set up first because the notification handler and extender
        // service call AppDatabase.getInstance() and expect it to be ready.
        AppDatabase.initializeInstance(new DatabaseHelper(this));

        // Incoming notifications are still shown while the app is in the foreground, and taps are
        // handled by MyNotificationHandler.
        OneSignal.startInit(this).inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification).a(new MyNotificationHandler(this)).a(true).init();

        // The image cache is kept in its own folder under the app cache directory. mkdir only
        // creates this last folder, which works here because getCacheDir() already exists.
        File cacheDir = new File(getApplicationContext().getCacheDir(), "NortaZo");
        if (!cacheDir.exists())
            cacheDir.mkdir();
        c_2 options = new c_2.a_2()
                .a(true)
                .c(true)
                .a(d_2.EXACTLY)
                .b(true)
                .a(Bitmap.Config.ARGB_8888)
                .a(new com.b.a.b.c.b_2(300))
                .a();

        // Disk cache limit in megabytes. It is converted to bytes below, so 100 gives 100 * 1024 *
        // 1024 = 104857600.
        int DiscMB = 100;
        e_2 config = new e_2.a_2(getApplicationContext())
                .a(options)
                .a(g.LIFO)
                .a(new com.b.a.a.a.a.b_2(cacheDir))
                .a(DiscMB * 1024 * 1024)
                .b(100)
                .a();
        // Registers the configuration once with the library's shared instance, so later image
        // loads pick up these options.
        com.b.a.b.d_2.a().a(config);

        // Crashlytics is started only when the id is in this list
        Long crashlytic_enable[] = {1L, 16L, 17L, 20L, 100005L, 100006L};
        Long device_id = 1030L;
        List<Long> crashlytics_list = Arrays.asList(crashlytic_enable);
        if (crashlytics_list.contains(device_id)) {
            b.a.a.a.c_2.a(this, new Crashlytics());
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }


}
