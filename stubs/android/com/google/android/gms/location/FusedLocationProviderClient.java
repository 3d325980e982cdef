/*
 * Stand-in for com.google.android.gms.location.FusedLocationProviderClient (play-services-location),
 * for running the app under Robolectric here. The fused fix comes from Android's LocationManager (the
 * newest last known location of its enabled providers; Robolectric sets it through
 * ShadowLocationManager). A request is answered once, on the request's looper, with that location, or
 * with an empty LocationResult when the device has none; later fixes are not tracked.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FusedLocationProviderClient {

    private final Context context;
    private final Set<LocationCallback> callbacks = new HashSet<>();

    FusedLocationProviderClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public Task<Void> requestLocationUpdates(LocationRequest request, final LocationCallback callback, Looper looper) {
        callbacks.add(callback);
        new Handler(looper).post(new Runnable() {
            @Override
            public void run() {
                // Removed before its turn came: no result, as with the real client.
                if (!callbacks.contains(callback)) return;
                List<Location> locations = new ArrayList<>();
                Location location = lastKnownLocation();
                if (location != null) locations.add(location);
                callback.onLocationResult(new LocationResult(locations));
            }
        });
        return Tasks.forResult(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        callbacks.remove(callback);
        return Tasks.forResult(null);
    }

    private Location lastKnownLocation() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location newest = null;
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return newest;
    }
}
