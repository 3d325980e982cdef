/*
 * Stand-in for com.google.android.gms.maps.GoogleMap (play-services-maps), for running the app under
 * Robolectric here, where no map tiles can be had. The map keeps the camera position the app moves it
 * to (an animated move lands at once) and the one the user drags it to in SupportMapFragment of
 * stubs/android, and hands it back through getCameraPosition().
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class GoogleMap {

    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2);
    private boolean myLocationEnabled;

    GoogleMap() {
    }

    public void moveCamera(CameraUpdate update) {
        cameraPosition = update.position;
    }

    public void animateCamera(CameraUpdate update) {
        cameraPosition = update.position;
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * The real map throws SecurityException without a location permission; this stub only keeps
     * the flag.
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    /**
     * Drag by (dx, dy) pixels: the centre moves against the finger on a Web Mercator map whose world
     * is 256 dp wide at zoom 0.
     */
    void scrollBy(float dx, float dy, float density) {
        double worldPixels = 256 * density * Math.pow(2, cameraPosition.zoom);
        double longitude = cameraPosition.target.longitude - dx / worldPixels * 360;
        double mercatorY = Math.log(Math.tan(Math.PI / 4 + Math.toRadians(cameraPosition.target.latitude) / 2))
                + dy / worldPixels * 2 * Math.PI;
        double latitude = Math.toDegrees(2 * Math.atan(Math.exp(mercatorY)) - Math.PI / 2);
        cameraPosition = new CameraPosition(new LatLng(latitude, longitude), cameraPosition.zoom);
    }
}
