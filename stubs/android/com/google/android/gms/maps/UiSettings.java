/*
 * Stand-in for com.google.android.gms.maps.UiSettings (play-services-maps), for running the app under
 * Robolectric here. The stand-in map draws no location button and no toolbar, so those two settings
 * are only kept; the gestures setting decides whether dragging the map moves its camera.
 */
package com.google.android.gms.maps;

public final class UiSettings {

    private boolean myLocationButtonEnabled = true;
    private boolean mapToolbarEnabled = true;
    boolean gesturesEnabled = true;

    UiSettings() {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbarEnabled = enabled;
    }

    public void setAllGesturesEnabled(boolean enabled) {
        gesturesEnabled = enabled;
    }
}
