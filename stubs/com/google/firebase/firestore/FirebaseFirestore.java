// Stand-in for com.google.firebase.firestore.FirebaseFirestore (firebase-firestore is not served):
// the entry point to the in-memory document store of FirestoreBackend.
package com.google.firebase.firestore;

public class FirebaseFirestore {
    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();

    private FirebaseFirestore() {
    }

    public static FirebaseFirestore getInstance() {
        return INSTANCE;
    }

    /** A collection by path, e.g. "chatTalks" or "chatTalks/abc/messages". */
    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, FirestoreBackend.clean(collectionPath, false));
    }

    /** A document by path, e.g. "users/abc". */
    public DocumentReference document(String documentPath) {
        return new DocumentReference(this, FirestoreBackend.clean(documentPath, true));
    }
}
