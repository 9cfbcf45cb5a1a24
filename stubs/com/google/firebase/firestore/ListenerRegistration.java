// Stand-in for com.google.firebase.firestore.ListenerRegistration (firebase-firestore is not
// served): remove() stops the listener; events already queued are dropped.
package com.google.firebase.firestore;

public interface ListenerRegistration {
    void remove();
}
