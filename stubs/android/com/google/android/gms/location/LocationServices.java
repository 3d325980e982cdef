/*
 * Stand-in for com.google.android.gms.location.LocationServices (play-services-location), for
 * running the app under Robolectric here: it hands out the stand-in clients of this package, which
 * answer from Android's LocationManager instead of the Play services app.
 */
package com.google.android.gms.location;

import android.content.Context;

public class LocationServices {

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }

    public static SettingsClient getSettingsClient(Context context) {
        return new SettingsClient(context);
    }
}
