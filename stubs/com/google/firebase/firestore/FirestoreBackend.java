// Stand-in for the Cloud Firestore server behind com.google.firebase.firestore (firebase-firestore is
// not served): every document held in memory for the whole process, keyed by path, and the snapshot
// listeners that follow them. Not an SDK class: the Firestore stand-ins and the Functions stand-in
// read and write through it. Task results and listener events reach callers on the main looper.
// Like the server's triggers, a write to users/{id} keeps usersPublicMirror/{id} (email, CPF), and a
// write to exams/{id} recounts the itemCount of the folders the exam was and is in.
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.Timestamp;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

public final class FirestoreBackend {
    private static final Map<String, Map<String, Object>> DOCS = new HashMap<>();
    private static final List<Watch> WATCHES = new ArrayList<>();
    private static final SecureRandom RANDOM = new SecureRandom();
    /** What a field lookup gives for a field the document does not have (a stored null is null). */
    static final Object MISSING = new Object();

    private FirestoreBackend() {
    }

    // ---- Tasks, completed on the main looper as the SDKs do

    public static <T> Task<T> completed(T result) {
        TaskCompletionSource<T> source = new TaskCompletionSource<>();
        post(() -> source.setResult(result));
        return source.getTask();
    }

    public static <T> Task<T> failed(Exception e) {
        TaskCompletionSource<T> source = new TaskCompletionSource<>();
        post(() -> source.setException(e));
        return source.getTask();
    }

    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    // ---- Paths

    static String clean(String path, boolean document) {
        String p = path == null ? "" : path.replaceAll("^/+|/+$", "");
        int segments = p.split("/", -1).length;
        if (p.isEmpty() || p.contains("//") || (segments % 2 == 0) != document) {
            throw new IllegalArgumentException("Invalid " + (document ? "document" : "collection")
                    + " reference: " + path + " has " + (p.isEmpty() ? 0 : segments) + " segments");
        }
        return p;
    }

    static String lastSegment(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    static String autoId() {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 20; i++) sb.append(chars.charAt(RANDOM.nextInt(chars.length())));
        return sb.toString();
    }

    // ---- Reads (copies, so callers never touch the stored data)

    /** The document's data, or null when it does not exist. */
    public static synchronized Map<String, Object> read(String docPath) {
        Map<String, Object> data = DOCS.get(clean(docPath, true));
        return data == null ? null : copyMap(data);
    }

    /** The documents directly in a collection: id to data, ordered by id. */
    public static synchronized Map<String, Map<String, Object>> list(String collectionPath) {
        String prefix = clean(collectionPath, false) + "/";
        Map<String, Map<String, Object>> out = new TreeMap<>();
        for (Map.Entry<String, Map<String, Object>> e : DOCS.entrySet()) {
            String key = e.getKey();
            if (key.startsWith(prefix) && key.indexOf('/', prefix.length()) < 0) {
                out.put(key.substring(prefix.length()), copyMap(e.getValue()));
            }
        }
        return out;
    }

    // ---- Writes; each one is followed by the listeners' events

    /** Replaces the document, or with merge merges the data into it (nested maps too). */
    public static synchronized void set(String docPath, Map<?, ?> data, boolean merge) {
        String path = clean(docPath, true);
        Map<String, Object> old = DOCS.get(path);
        Map<String, Object> work = merge && old != null ? copyMap(old) : new HashMap<>();
        mergeInto(work, data, merge);
        DOCS.put(path, work);
        triggers(path, old);
        changed();
    }

    /** Sets each field path ("a.b.c") of an existing document; fails NOT_FOUND when it is missing. */
    public static synchronized void update(String docPath, Map<?, ?> fields) throws FirebaseFirestoreException {
        String path = clean(docPath, true);
        Map<String, Object> old = DOCS.get(path);
        if (old == null) {
            throw new FirebaseFirestoreException("NOT_FOUND: No document to update: " + path,
                    FirebaseFirestoreException.Code.NOT_FOUND);
        }
        Map<String, Object> work = copyMap(old);
        for (Map.Entry<?, ?> e : fields.entrySet()) {
            String[] parts = String.valueOf(e.getKey()).split("\\.");
            Map<String, Object> cur = work;
            for (int i = 0; i < parts.length - 1 && cur != null; i++) {
                Object next = cur.get(parts[i]);
                if (!(next instanceof Map)) {
                    if (e.getValue() == FieldValue.DELETE) { cur = null; break; }
                    next = new HashMap<String, Object>();
                    cur.put(parts[i], next);
                }
                cur = asMap(next);
            }
            if (cur == null) continue;
            String leaf = parts[parts.length - 1];
            if (e.getValue() == FieldValue.DELETE) cur.remove(leaf);
            else cur.put(leaf, value(e.getValue(), cur.get(leaf)));
        }
        DOCS.put(path, work);
        triggers(path, old);
        changed();
    }

    public static synchronized void delete(String docPath) {
        String path = clean(docPath, true);
        Map<String, Object> old = DOCS.remove(path);
        if (old != null) {
            triggers(path, old);
            changed();
        }
    }

    // ---- The server's triggers, run after a write to path (old: the document before it, or null)

    private static void triggers(String path, Map<String, Object> old) {
        String[] p = path.split("/");
        if (p.length != 2) return;
        Map<String, Object> now = DOCS.get(path);
        if (p[0].equals("users")) {
            if (now == null) {
                DOCS.remove("usersPublicMirror/" + p[1]);
                return;
            }
            Map<String, Object> mirror = new HashMap<>();
            mirror.put("email", now.get("email"));
            mirror.put("governmentDocumentId", now.get("governmentDocumentId"));
            DOCS.put("usersPublicMirror/" + p[1], mirror);
        } else if (p[0].equals("exams")) {
            for (Map<String, Object> exam : java.util.Arrays.asList(old, now)) {
                Object folderId = exam == null ? null : exam.get("folderId");
                Map<String, Object> folder = folderId instanceof String ? DOCS.get("folders/" + folderId) : null;
                if (folder == null) continue;
                long count = 0;
                for (Map<String, Object> e : list("exams").values()) {
                    if (Boolean.TRUE.equals(e.get("active")) && folderId.equals(e.get("folderId"))) count++;
                }
                folder.put("itemCount", count);
            }
        }
    }

    // ---- Values: numbers as Long/Double, dates as Timestamp, maps as HashMap, lists as ArrayList

    private static void mergeInto(Map<String, Object> target, Map<?, ?> src, boolean deep) {
        for (Map.Entry<?, ?> e : src.entrySet()) {
            String key = String.valueOf(e.getKey());
            Object v = e.getValue();
            Object old = target.get(key);
            if (v == FieldValue.DELETE) target.remove(key);
            else if (deep && v instanceof Map && old instanceof Map) mergeInto(asMap(old), (Map<?, ?>) v, true);
            else target.put(key, value(v, old));
        }
    }

    /** The stored form of a written value; old is the value it replaces (for increments). */
    static Object value(Object v, Object old) {
        if (v == null || v instanceof String || v instanceof Boolean || v instanceof Timestamp
                || v instanceof DocumentReference || v instanceof byte[]) return v;
        if (v instanceof FieldValue) return ((FieldValue) v).resolve(old);
        if (v instanceof Integer || v instanceof Long || v instanceof Short || v instanceof Byte) {
            return ((Number) v).longValue();
        }
        if (v instanceof Number) return ((Number) v).doubleValue();
        if (v instanceof Date) return new Timestamp((Date) v);
        if (v instanceof Enum) return ((Enum<?>) v).name();
        if (v instanceof Map) {
            Map<String, Object> m = new HashMap<>();
            mergeInto(m, (Map<?, ?>) v, false);
            return m;
        }
        if (v instanceof Object[]) v = java.util.Arrays.asList((Object[]) v);
        if (v instanceof Collection) {
            List<Object> list = new ArrayList<>();
            for (Object o : (Collection<?>) v) list.add(value(o, null));
            return list;
        }
        throw new IllegalArgumentException("Unsupported type for Firestore: " + v.getClass().getName());
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> asMap(Object o) {
        return (Map<String, Object>) o;
    }

    static Map<String, Object> copyMap(Map<String, Object> m) {
        Map<String, Object> out = new HashMap<>();
        for (Map.Entry<String, Object> e : m.entrySet()) out.put(e.getKey(), copy(e.getValue()));
        return out;
    }

    static Object copy(Object v) {
        if (v instanceof Map) return copyMap(asMap(v));
        if (v instanceof List) {
            List<Object> out = new ArrayList<>();
            for (Object o : (List<?>) v) out.add(copy(o));
            return out;
        }
        return v;
    }

    /** The value at a dotted field path, or MISSING. */
    static Object lookup(Map<String, Object> data, String fieldPath) {
        Object cur = data;
        for (String part : fieldPath.split("\\.")) {
            if (!(cur instanceof Map) || !asMap(cur).containsKey(part)) return MISSING;
            cur = asMap(cur).get(part);
        }
        return cur;
    }

    private static int rank(Object v) {
        if (v == null) return 0;
        if (v instanceof Boolean) return 1;
        if (v instanceof Number) return 2;
        if (v instanceof Timestamp) return 3;
        if (v instanceof String) return 4;
        if (v instanceof DocumentReference) return 5;
        if (v instanceof List) return 6;
        if (v instanceof Map) return 7;
        return 8;
    }

    /** Firestore's order of values: null, booleans, numbers, timestamps, strings, references, arrays, maps. */
    static int compare(Object a, Object b) {
        int ra = rank(a), rb = rank(b);
        if (ra != rb) return Integer.compare(ra, rb);
        switch (ra) {
            case 1: return Boolean.compare((Boolean) a, (Boolean) b);
            case 2:
                if (a instanceof Long && b instanceof Long) return Long.compare((Long) a, (Long) b);
                return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
            case 3: return ((Timestamp) a).compareTo((Timestamp) b);
            case 4: return ((String) a).compareTo((String) b);
            case 5: return ((DocumentReference) a).getPath().compareTo(((DocumentReference) b).getPath());
            case 6: {
                List<?> la = (List<?>) a, lb = (List<?>) b;
                for (int i = 0; i < Math.min(la.size(), lb.size()); i++) {
                    int c = compare(la.get(i), lb.get(i));
                    if (c != 0) return c;
                }
                return Integer.compare(la.size(), lb.size());
            }
            case 7: {
                Map<String, Object> ma = asMap(a), mb = asMap(b);
                List<String> ka = new ArrayList<>(new TreeSet<>(ma.keySet()));
                List<String> kb = new ArrayList<>(new TreeSet<>(mb.keySet()));
                for (int i = 0; i < Math.min(ka.size(), kb.size()); i++) {
                    int c = ka.get(i).compareTo(kb.get(i));
                    if (c == 0) c = compare(ma.get(ka.get(i)), mb.get(kb.get(i)));
                    if (c != 0) return c;
                }
                return Integer.compare(ka.size(), kb.size());
            }
            default: return 0;
        }
    }

    // ---- Snapshot listeners

    /** A listener's view of the data: diff() gives the event to deliver after a write, or null. */
    abstract static class Watch {
        volatile boolean active = true;

        abstract Runnable diff();
    }

    static synchronized ListenerRegistration watch(Watch w, Runnable first) {
        WATCHES.add(w);
        post(() -> { if (w.active) first.run(); });
        return () -> {
            synchronized (FirestoreBackend.class) {
                w.active = false;
                WATCHES.remove(w);
            }
        };
    }

    private static void changed() {
        for (Watch w : new ArrayList<>(WATCHES)) {
            Runnable event = w.diff();
            if (event != null) post(() -> { if (w.active) event.run(); });
        }
    }
}
