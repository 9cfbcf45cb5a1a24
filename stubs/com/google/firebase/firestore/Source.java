// Stand-in for com.google.firebase.firestore.Source (firebase-firestore is not served); every
// source reads the one in-memory store.
package com.google.firebase.firestore;

public enum Source { DEFAULT, SERVER, CACHE }
