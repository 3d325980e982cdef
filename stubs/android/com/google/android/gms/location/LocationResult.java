/*
 * Stand-in for com.google.android.gms.location.LocationResult (play-services-location), for running
 * the app under Robolectric here: the locations FusedLocationProviderClient of stubs/android read
 * from Android's LocationManager, oldest first.
 */
package com.google.android.gms.location;

import android.location.Location;

import java.util.List;

public final class LocationResult {

    private final List<Location> locations;

    LocationResult(List<Location> locations) {
        this.locations = locations;
    }

    /** The newest location, or null when the device had none. */
    public Location getLastLocation() {
        return locations.isEmpty() ? null : locations.get(locations.size() - 1);
    }
}
