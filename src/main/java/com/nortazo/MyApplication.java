/*
 * Sets up process-wide services once when the app process starts: the local database singleton,
 * push notifications, the image loader with its disk cache and, conditionally, crash reporting.
 * Later code such as the notification service relies on the database singleton being initialised
 * here.
 */
package com.nortazo;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nortazo.database.AppDatabase;
import com.nortazo.database.DatabaseHelper;
import com.crashlytics.android.Crashlytics;
import com.onesignal.OneSignal;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class MyApplication extends Application {
    private static final String tag = MyApplication.class.getSimpleName();

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(tag, "onCreate: ");
        // The singleton is initialised before push handling is started, so later
        // AppDatabase.getInstance() calls (for example in the notification extender service) find
        // an instance.
        AppDatabase.initializeInstance(new DatabaseHelper(this));

        // Incoming notifications are still shown while the app is in the foreground, and taps are
        // handled by NotificationOpenHandler.
        OneSignal.startInit(this).inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification).setNotificationOpenedHandler(new NotificationOpenHandler(this)).unsubscribeWhenNotificationsAreDisabled(true).init();

        File cacheDir = new File(getApplicationContext().getCacheDir(), "NortaZo");
        // mkdir creates only the last directory level, which is enough because the app cache
        // directory already exists; its boolean result is ignored.
        if (!cacheDir.exists())
            cacheDir.mkdir();
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(300))
                .build();

        // Converted to bytes below: 100 * 1024 * 1024 = 104,857,600, which still fits in an int.
        int DiscMB = 100;
        com.nostra13.universalimageloader.cache.disc.DiskCache diskCache;
        try {
            // The LRU cache is capped both by size and by a count of 100 files; the null argument
            // means no reserve directory is used.
            diskCache = new com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache(cacheDir, null,
                    new com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator(),
                    DiscMB * 1024 * 1024, 100);
        } catch (java.io.IOException e) {
            Log.e(tag, "onCreate: ", e);
            // If the LRU cache cannot be opened, the same directory is reused without any size
            // limit, so images are still cached on disk.
            diskCache = new com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache(cacheDir);
        }
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .defaultDisplayImageOptions(options)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .diskCache(diskCache)
                .build();
        // Must run once before any image is displayed. LIFO order means the most recently
        // requested images are loaded first.
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(config);

        // Crashlytics is started only when the id is in this list
        Long crashlytic_enable[] = {1L, 16L, 17L, 20L, 100005L, 100006L};
        Long device_id = 1030L;
        // Arrays.asList wraps the Long array, so contains compares with Long.equals, which
        // compares values rather than object identity.
        List<Long> crashlytics_list = Arrays.asList(crashlytic_enable);
        if (crashlytics_list.contains(device_id)) {
            io.fabric.sdk.android.Fabric.with(this, new Crashlytics());
        }
    }

    /**
     * Only delegates to the superclass; nothing else is attached here.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }


}
