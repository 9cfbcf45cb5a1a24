// Stand-in for com.google.firebase.firestore.DocumentSnapshot (firebase-firestore is not served):
// one document's data as read; getData() gives a fresh mutable copy (HashMap, ArrayList).
package com.google.firebase.firestore;

import java.util.Map;

public class DocumentSnapshot {
    private final DocumentReference reference;
    /** The stored data when read, or null when the document did not exist. */
    final Map<String, Object> data;

    DocumentSnapshot(DocumentReference reference, Map<String, Object> data) {
        this.reference = reference;
        this.data = data;
    }

    public String getId() {
        return reference.getId();
    }

    public boolean exists() {
        return data != null;
    }

    public Map<String, Object> getData() {
        return data == null ? null : FirestoreBackend.copyMap(data);
    }

    /** The value at a dotted field path, or null. */
    public Object get(String field) {
        if (data == null) return null;
        Object v = FirestoreBackend.lookup(data, field);
        return v == FirestoreBackend.MISSING ? null : FirestoreBackend.copy(v);
    }

    public DocumentReference getReference() {
        return reference;
    }
}
