/*
 * Stand-in for com.google.android.gms.maps.model.CameraPosition (play-services-maps), for running the
 * app under Robolectric here: where the stand-in GoogleMap of stubs/android was last moved.
 */
package com.google.android.gms.maps.model;

public final class CameraPosition {

    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
