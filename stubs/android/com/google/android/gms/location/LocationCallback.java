/*
 * Stand-in for com.google.android.gms.location.LocationCallback (play-services-location), for running
 * the app under Robolectric here; FusedLocationProviderClient of stubs/android calls it.
 */
package com.google.android.gms.location;

public abstract class LocationCallback {

    public abstract void onLocationResult(LocationResult locationResult);
}
