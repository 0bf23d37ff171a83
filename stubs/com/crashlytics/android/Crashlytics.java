// Stand-in for Crashlytics' Crashlytics kit: exists so Fabric.with can be given it; it sends
// no crash reports (the service is not rebuilt).
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    @Override
    public String getIdentifier() {
        return "com.crashlytics.sdk.android:crashlytics";
    }

    @Override
    public String getVersion() {
        return "stand-in";
    }
}
