/*
 * Stand-in for com.google.firebase.iid.InstanceIdResult (firebase-iid), for running the app under
 * Robolectric here: the registration token FirebaseInstanceId of stubs/android gave this app instance.
 */
package com.google.firebase.iid;

public final class InstanceIdResult {

    private final String token;

    InstanceIdResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
