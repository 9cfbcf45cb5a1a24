// Stand-in for com.google.firebase.firestore.Query (firebase-firestore is not served): filters,
// orders and pages a collection of the in-memory store; listeners get the first result, then
// ADDED/MODIFIED/REMOVED changes as writes happen.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Builds immutable query values: each filter, order, limit or startAfter call copies the query and
 * adds one step. When run, a query applies its steps to one collection of the in-memory store in a
 * fixed order: filter, then sort, then startAfter, then limit. Listeners rerun the query and
 * compare the new result with the previous one.
 */
public class Query {
    public enum Direction { ASCENDING, DESCENDING }

    private enum Op { EQUAL, ARRAY_CONTAINS, ARRAY_CONTAINS_ANY }

    private static final class Filter {
        final Op op;
        final String field;
        final Object value;

        Filter(Op op, String field, Object value) {
            this.op = op;
            this.field = field;
            this.value = FirestoreBackend.value(value, null);
        }
    }

    final FirebaseFirestore firestore;
    /** The collection's path. */
    final String path;
    private final List<Filter> filters = new ArrayList<>();
    private final List<String> orderFields = new ArrayList<>();
    private final List<Direction> orderDirections = new ArrayList<>();
    private long limit = -1;
    private DocumentSnapshot startAfter;

    Query(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    private Query copy() {
        Query q = new Query(firestore, path);
        q.filters.addAll(filters);
        q.orderFields.addAll(orderFields);
        q.orderDirections.addAll(orderDirections);
        q.limit = limit;
        q.startAfter = startAfter;
        return q;
    }

    private Query where(Op op, String field, Object value) {
        Query q = copy();
        q.filters.add(new Filter(op, field, value));
        return q;
    }

    /** Field paths may be dotted; null matches documents whose field is stored as null. */
    public Query whereEqualTo(String field, Object value) {
        return where(Op.EQUAL, field, value);
    }

    public Query whereArrayContains(String field, Object value) {
        return where(Op.ARRAY_CONTAINS, field, value);
    }

    /**
     * Firestore throws for an empty list of values; in this stub an empty list is accepted and
     * simply matches no document.
     */
    public Query whereArrayContainsAny(String field, List<? extends Object> values) {
        return where(Op.ARRAY_CONTAINS_ANY, field, values);
    }

    public Query orderBy(String field) {
        return orderBy(field, Direction.ASCENDING);
    }

    /** Documents without the field are left out of the result. */
    public Query orderBy(String field, Direction direction) {
        Query q = copy();
        q.orderFields.add(field);
        q.orderDirections.add(direction);
        return q;
    }

    /**
     * Firestore rejects a limit of zero or less with an IllegalArgumentException. This stub
     * accepts any value: a negative limit means no limit, and zero gives an empty result.
     */
    public Query limit(long limit) {
        Query q = copy();
        q.limit = limit;
        return q;
    }

    /** Starts the result after this document's position in the query's order. */
    public Query startAfter(DocumentSnapshot snapshot) {
        Query q = copy();
        q.startAfter = snapshot;
        return q;
    }

    public Task<QuerySnapshot> get() {
        return get(Source.DEFAULT);
    }

    /** Every source reads the same in-memory store; each document comes as ADDED. */
    public Task<QuerySnapshot> get(Source source) {
        List<QueryDocumentSnapshot> docs = run();
        return FirestoreBackend.completed(new QuerySnapshot(docs, changes(new ArrayList<>(), docs)));
    }

    public ListenerRegistration addSnapshotListener(EventListener<QuerySnapshot> listener) {
        synchronized (FirestoreBackend.class) {
            List<QueryDocumentSnapshot> first = run();
            FirestoreBackend.Watch watch = new FirestoreBackend.Watch() {
                List<QueryDocumentSnapshot> last = first;

                @Override
                Runnable diff() {
                    List<QueryDocumentSnapshot> now = run();
                    List<DocumentChange> changes = changes(last, now);
                    last = now;
                    if (changes.isEmpty()) return null;
                    QuerySnapshot snapshot = new QuerySnapshot(now, changes);
                    return () -> listener.onEvent(snapshot, null);
                }
            };
            QuerySnapshot snapshot = new QuerySnapshot(first, changes(new ArrayList<>(), first));
            return FirestoreBackend.watch(watch, () -> listener.onEvent(snapshot, null));
        }
    }

    private static List<DocumentChange> changes(List<QueryDocumentSnapshot> before, List<QueryDocumentSnapshot> after) {
        Map<String, QueryDocumentSnapshot> old = new HashMap<>();
        for (QueryDocumentSnapshot d : before) old.put(d.getId(), d);
        List<DocumentChange> out = new ArrayList<>();
        for (QueryDocumentSnapshot d : after) {
            QueryDocumentSnapshot was = old.remove(d.getId());
            if (was == null) out.add(new DocumentChange(DocumentChange.Type.ADDED, d));
            else if (!Objects.equals(was.data, d.data)) out.add(new DocumentChange(DocumentChange.Type.MODIFIED, d));
        }
        for (QueryDocumentSnapshot d : before) {
            if (old.containsKey(d.getId())) out.add(new DocumentChange(DocumentChange.Type.REMOVED, d));
        }
        return out;
    }

    private List<QueryDocumentSnapshot> run() {
        List<QueryDocumentSnapshot> out = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> e : FirestoreBackend.list(path).entrySet()) {
            if (matches(e.getValue())) {
                DocumentReference ref = new DocumentReference(firestore, path + "/" + e.getKey());
                out.add(new QueryDocumentSnapshot(ref, e.getValue()));
            }
        }
        out.sort(this::compareDocs);
        if (startAfter != null) out.removeIf(d -> compareDocs(d, startAfter) <= 0);
        if (limit >= 0 && out.size() > limit) out = new ArrayList<>(out.subList(0, (int) limit));
        return out;
    }

    private boolean matches(Map<String, Object> data) {
        for (Filter f : filters) {
            Object v = FirestoreBackend.lookup(data, f.field);
            if (v == FirestoreBackend.MISSING) return false;
            boolean ok;
            switch (f.op) {
                case EQUAL:
                    ok = FirestoreBackend.compare(v, f.value) == 0;
                    break;
                case ARRAY_CONTAINS:
                    ok = v instanceof List && contains((List<?>) v, f.value);
                    break;
                default:
                    ok = false;
                    if (v instanceof List && f.value instanceof List) {
                        for (Object wanted : (List<?>) f.value) ok |= contains((List<?>) v, wanted);
                    }
            }
            if (!ok) return false;
        }
        for (String field : orderFields) {
            if (FirestoreBackend.lookup(data, field) == FirestoreBackend.MISSING) return false;
        }
        return true;
    }

    private static boolean contains(List<?> list, Object value) {
        for (Object o : list) if (FirestoreBackend.compare(o, value) == 0) return true;
        return false;
    }

    /** By each orderBy field, then by document id in the last orderBy's direction. */
    private int compareDocs(DocumentSnapshot a, DocumentSnapshot b) {
        boolean descending = false;
        for (int i = 0; i < orderFields.size(); i++) {
            descending = orderDirections.get(i) == Direction.DESCENDING;
            int c = FirestoreBackend.compare(field(a, orderFields.get(i)), field(b, orderFields.get(i)));
            if (c != 0) return descending ? -c : c;
        }
        int c = a.getId().compareTo(b.getId());
        return descending ? -c : c;
    }

    private static Object field(DocumentSnapshot d, String field) {
        Object v = d.data == null ? null : FirestoreBackend.lookup(d.data, field);
        return v == FirestoreBackend.MISSING ? null : v;
    }
}
