/*
 * Stand-in for com.google.firebase.messaging.FirebaseMessaging (firebase-messaging), for running the
 * app under Robolectric here, where there is neither Google's push server nor the Play services app.
 * It keeps the topics this app instance subscribed to; pushes reach the app's
 * FirebaseMessagingService through the intent (or the RemoteMessage) a test hands it.
 */
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private final Set<String> topics = Collections.synchronizedSet(new HashSet<String>());

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<Void> subscribeToTopic(String topic) {
        topics.add(topic);
        return Tasks.forResult(null);
    }
}
