// Stand-in for com.google.firebase.functions.HttpsCallableReference (firebase-functions is not
// served): call(data) runs the named handler; the task completes on the main looper.
package com.google.firebase.functions;

import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.FirestoreBackend;

public class HttpsCallableReference {
    private final String name;

    HttpsCallableReference(String name) {
        this.name = name;
    }

    public Task<HttpsCallableResult> call(Object data) {
        try {
            return FirestoreBackend.completed(new HttpsCallableResult(CallableHandlers.call(name, data)));
        } catch (FirebaseFunctionsException e) {
            return FirestoreBackend.failed(e);
        }
    }
}
