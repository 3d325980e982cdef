/*
 * Stand-in for com.google.android.gms.maps.OnMapReadyCallback (play-services-maps), for running the
 * app under Robolectric here; SupportMapFragment of stubs/android calls it.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
