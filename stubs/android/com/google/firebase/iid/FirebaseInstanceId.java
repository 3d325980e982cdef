/*
 * Stand-in for com.google.firebase.iid.FirebaseInstanceId (firebase-iid), for running the app under
 * Robolectric here, where Google's registration server cannot be reached. The app instance gets a
 * random registration token the first time it asks and keeps it for the life of the process.
 */
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private InstanceIdResult result;

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public synchronized Task<InstanceIdResult> getInstanceId() {
        if (result == null) {
            result = new InstanceIdResult(UUID.randomUUID().toString().replace("-", "")
                    + ":" + UUID.randomUUID().toString().replace("-", ""));
        }
        return Tasks.forResult(result);
    }
}
