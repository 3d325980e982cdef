/*
 * Stand-in for com.google.android.gms.location.LocationRequest (play-services-location), for running
 * the app under Robolectric here. The priority decides what SettingsClient of stubs/android requires
 * of the device's location settings.
 */
package com.google.android.gms.location;

public final class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    /**
     * Starts at 0 here, whereas a real LocationRequest starts at balanced power accuracy (102).
     */
    private int priority;

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public int getPriority() {
        return priority;
    }
}
