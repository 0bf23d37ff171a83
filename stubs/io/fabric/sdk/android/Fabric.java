// Stand-in for Fabric's Fabric: with(...) only records the kits it is given; the crash reporting
// service they would report to is not rebuilt.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Fabric {

    private static final String TAG = "Fabric";
    private static volatile Fabric singleton;

    private final List<Kit> kits;

    private Fabric(List<Kit> kits) {
        this.kits = kits;
    }

    public static Fabric with(Context context, Kit... kits) {
        if (singleton == null) {
            synchronized (Fabric.class) {
                if (singleton == null) {
                    singleton = new Fabric(Collections.unmodifiableList(Arrays.asList(kits)));
                    Log.d(TAG, "initialized with " + kits.length + " kit(s)");
                }
            }
        }
        return singleton;
    }

    public static boolean isInitialized() {
        return singleton != null;
    }

    public List<Kit> getKits() {
        return kits;
    }
}
