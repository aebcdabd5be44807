/*
 * Wraps the fused location provider so that at most one callback gets updates. afterInject must
 * run first, because it creates the provider client from context; requestUpdates and stopUpdates
 * both use that client.
 */
package com.valberex.architecture.component.location;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

/**
 * The device's location source: fused location updates, handed to one callback at a time.
 */
public class LocationClient {

    /**
     * In milliseconds; used as both the normal and the fastest interval, so fixes come about once
     * a second.
     */
    private static final long UPDATE_INTERVAL = 1000;

    Context context;

    private FusedLocationProviderClient fusedLocationProviderClient;
    private LocationCallback locationCallback;

    void afterInject() {
        fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(context);
    }

    public void requestUpdates(LocationCallback callback) {
        // Removing the old callback first means that calling with A and then with B leaves only B
        // receiving fixes.
        stopUpdates();
        locationCallback = callback;
        LocationRequest request = LocationRequest.create()
                .setInterval(UPDATE_INTERVAL)
                .setFastestInterval(UPDATE_INTERVAL)
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // The main looper means callbacks run on the UI thread.
        fusedLocationProviderClient.requestLocationUpdates(request, callback, Looper.getMainLooper());
    }

    public void stopUpdates() {
        if (locationCallback != null) {
            fusedLocationProviderClient.removeLocationUpdates(locationCallback);
            // Clearing the field makes a second stopUpdates do nothing.
            locationCallback = null;
        }
    }
}
