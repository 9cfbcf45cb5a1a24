// Stand-in for com.google.firebase.firestore.CollectionReference (firebase-firestore is not served):
// a collection path in the in-memory store; as a Query it lists the collection's documents.
package com.google.firebase.firestore;

public class CollectionReference extends Query {
    CollectionReference(FirebaseFirestore firestore, String path) {
        super(firestore, path);
    }

    public String getId() {
        return FirestoreBackend.lastSegment(path);
    }

    public String getPath() {
        return path;
    }

    /** A new document with an automatic 20-character id. */
    public DocumentReference document() {
        return document(FirestoreBackend.autoId());
    }

    public DocumentReference document(String documentPath) {
        return new DocumentReference(firestore, FirestoreBackend.clean(path + "/" + documentPath, true));
    }
}
