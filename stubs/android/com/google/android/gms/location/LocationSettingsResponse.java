/*
 * Stand-in for com.google.android.gms.location.LocationSettingsResponse (play-services-location), for
 * running the app under Robolectric here. SettingsClient of stubs/android succeeds with it when the
 * device's location settings meet the request; the app reads nothing from it.
 */
package com.google.android.gms.location;

public final class LocationSettingsResponse {

    LocationSettingsResponse() {
    }
}
