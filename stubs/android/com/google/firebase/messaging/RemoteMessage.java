/*
 * Stand-in for com.google.firebase.messaging.RemoteMessage (firebase-messaging), for running the app
 * under Robolectric here: a push message built from its data map, as the push server sends it.
 */
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {

    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = Collections.unmodifiableMap(new HashMap<>(data));
    }

    public Map<String, String> getData() {
        return data;
    }
}
