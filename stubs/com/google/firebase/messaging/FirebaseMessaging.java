// Stand-in for com.google.firebase.messaging.FirebaseMessaging (its real token needs Play services
// and a Firebase project): getToken() gives this install's registration token, made once per process.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.FirestoreBackend;
import java.util.UUID;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    private final String token = UUID.randomUUID().toString().replace("-", "");

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<String> getToken() {
        return FirestoreBackend.completed(token);
    }
}
