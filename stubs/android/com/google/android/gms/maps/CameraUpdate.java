/*
 * Stand-in for com.google.android.gms.maps.CameraUpdate (play-services-maps), for running the app
 * under Robolectric here: the camera position a move of the stand-in GoogleMap goes to.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {

    final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }
}
