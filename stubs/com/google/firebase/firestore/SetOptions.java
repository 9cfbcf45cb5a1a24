// Stand-in for com.google.firebase.firestore.SetOptions (firebase-firestore is not served):
// merge() makes set() merge into the stored document instead of replacing it.
package com.google.firebase.firestore;

public final class SetOptions {
    final boolean merge;

    private SetOptions(boolean merge) {
        this.merge = merge;
    }

    public static SetOptions merge() {
        return new SetOptions(true);
    }
}
