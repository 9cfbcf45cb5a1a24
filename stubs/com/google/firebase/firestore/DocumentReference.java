// Stand-in for com.google.firebase.firestore.DocumentReference (firebase-firestore is not served):
// reads and writes one document of the in-memory store; tasks complete on the main looper.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class DocumentReference {
    final FirebaseFirestore firestore;
    final String path;

    DocumentReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    public String getId() {
        return FirestoreBackend.lastSegment(path);
    }

    public String getPath() {
        return path;
    }

    /** A subcollection of this document. */
    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(firestore, FirestoreBackend.clean(path + "/" + collectionPath, false));
    }

    public Task<DocumentSnapshot> get() {
        return get(Source.DEFAULT);
    }

    /** Every source reads the same in-memory store. */
    public Task<DocumentSnapshot> get(Source source) {
        return FirestoreBackend.completed(new DocumentSnapshot(this, FirestoreBackend.read(path)));
    }

    public Task<Void> set(Object data) {
        return set(data, null);
    }

    public Task<Void> set(Object data, SetOptions options) {
        // The SDK also accepts plain Java objects and maps their fields; here anything other than
        // a Map, null included, throws IllegalArgumentException at once instead of failing a task.
        if (!(data instanceof Map)) {
            throw new IllegalArgumentException("Only maps can be written: " + data);
        }
        FirestoreBackend.set(path, (Map<?, ?>) data, options != null && options.merge);
        return FirestoreBackend.completed(null);
    }

    /** Keys are field paths ("a.b"); fails with NOT_FOUND when the document does not exist. */
    public Task<Void> update(Map<String, Object> data) {
        try {
            FirestoreBackend.update(path, data);
            return FirestoreBackend.completed(null);
        } catch (FirebaseFirestoreException e) {
            return FirestoreBackend.failed(e);
        }
    }

    public Task<Void> update(String field, Object value, Object... moreFieldsAndValues) {
        Map<String, Object> data = new HashMap<>();
        data.put(field, value);
        // An odd trailing argument is silently dropped, whereas the SDK throws
        // IllegalArgumentException when field names and values do not come in pairs.
        for (int i = 0; i + 1 < moreFieldsAndValues.length; i += 2) {
            data.put(String.valueOf(moreFieldsAndValues[i]), moreFieldsAndValues[i + 1]);
        }
        return update(data);
    }

    public Task<Void> delete() {
        FirestoreBackend.delete(path);
        return FirestoreBackend.completed(null);
    }

    /** First the current snapshot, then one each time the document's data changes. */
    public ListenerRegistration addSnapshotListener(EventListener<DocumentSnapshot> listener) {
        synchronized (FirestoreBackend.class) {
            Map<String, Object> first = FirestoreBackend.read(path);
            FirestoreBackend.Watch watch = new FirestoreBackend.Watch() {
                Map<String, Object> last = first;

                @Override
                Runnable diff() {
                    Map<String, Object> now = FirestoreBackend.read(path);
                    if (Objects.equals(now, last)) return null;
                    last = now;
                    DocumentSnapshot snapshot = new DocumentSnapshot(DocumentReference.this, now);
                    return () -> listener.onEvent(snapshot, null);
                }
            };
            DocumentSnapshot snapshot = new DocumentSnapshot(this, first);
            return FirestoreBackend.watch(watch, () -> listener.onEvent(snapshot, null));
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DocumentReference && path.equals(((DocumentReference) o).path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }
}
