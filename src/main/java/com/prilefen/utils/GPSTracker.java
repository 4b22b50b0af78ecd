package com.prilefen.utils;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * The device's last known position when created, from the network provider or else GPS; 0 when
 * none is known or location access is not granted.
 */
public class GPSTracker {
    private double latitude;
    private double longitude;

    /**
     * The position is read once. The values never change after construction.
     */
    public GPSTracker(Activity activity) {
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        try {
            // The network provider's fix is tried first. GPS is asked only when the network has
            // none.
            Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (location == null) {
                location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
            if (location != null) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
            }
        } catch (SecurityException e) {
            // Without location permission the exception is only logged, and both coordinates stay
            // 0.
            e.printStackTrace();
        }
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
