/*
 * Stand-in for com.google.android.gms.common.GoogleApiAvailability (play-services-base), for running
 * the app under Robolectric here. The real class asks the Google Play services app on the device,
 * which Robolectric does not have, and would answer SERVICE_MISSING. Here the Play services the app
 * uses (location, maps, messaging) are the stand-ins of stubs/android, in this process, so they are
 * available. ConnectionResult comes from the real play-services-basement.
 */
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    /** The stand-ins serve every context of this process. */
    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
