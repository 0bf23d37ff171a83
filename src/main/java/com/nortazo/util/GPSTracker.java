/*
 * Reads the device's last known location once, at construction, and keeps its coordinates for the
 * getters. getLocation asks LocationManager for the GPS provider first and then the network
 * provider, and takes the first fix that is not null. A missing permission or an unknown provider
 * is logged and leaves the fields as they were.
 */
package com.nortazo.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

/**
 * Reads the device's last known location, from GPS or else from the network provider. Without
 * location permission or an enabled provider, canGetLocation() is false and both coordinates are 0.
 */
public class GPSTracker {

    private static final String TAG = GPSTracker.class.getSimpleName();

    private final Context context;
    private Location location;
    private boolean canGetLocation = false;
    private double latitude = 0.0;
    private double longitude = 0.0;

    public GPSTracker(Context context) {
        this.context = context;
        getLocation();
    }

    /**
     * Returns null at once when there is no location service. A later call that finds no fix keeps
     * the earlier location and leaves canGetLocation true, because these fields are set only here.
     */
    public Location getLocation() {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return null;
        }
        try {
            String[] providers = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
            for (String provider : providers) {
                if (locationManager.isProviderEnabled(provider)) {
                    Location last = locationManager.getLastKnownLocation(provider);
                    if (last != null) {
                        location = last;
                        // Stopping at the first fix means a GPS reading wins over a network one.
                        break;
                    }
                }
            }
        } catch (SecurityException e) {
            Log.d(TAG, "getLocation: no location permission");
        } catch (IllegalArgumentException e) {
            Log.d(TAG, "getLocation: " + e.getMessage());
        }
        if (location != null) {
            canGetLocation = true;
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        }
        Log.d(TAG, "getLocation: " + canGetLocation);
        return location;
    }

    public boolean canGetLocation() {
        return canGetLocation;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
