// Stand-in for com.google.firebase.functions.FirebaseFunctions (firebase-functions is not served):
// callable functions answered in process by CallableHandlers, from the Firestore stand-in's data.
package com.google.firebase.functions;

public class FirebaseFunctions {
    private static final FirebaseFunctions INSTANCE = new FirebaseFunctions();

    private FirebaseFunctions() {
    }

    public static FirebaseFunctions getInstance() {
        return INSTANCE;
    }

    public HttpsCallableReference getHttpsCallable(String name) {
        return new HttpsCallableReference(name);
    }
}
