// Stand-in for the app's callable Cloud Functions (server code that cannot be had): each handler
// computes its answer from the Firestore stand-in's data, in the shapes the app's callers read.
// prescriptions-processSignature stands for an outside signing service: it checks the signer, the
// one-time token and the signature session, then marks the prescription signed.
package com.google.firebase.functions;

import com.google.firebase.Timestamp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.FirestoreBackend;
import java.text.Normalizer;
import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Dispatches each callable name to a handler that reads and writes the in-memory Firestore store,
 * then converts the answer with json so that timestamps become {_seconds, _nanoseconds} maps. Data
 * that is not a map is read as an empty request; an unknown name or any Firestore error comes back
 * as a NOT_FOUND FirebaseFunctionsException. The search handlers strip accents and case from text
 * and require every word of the search to match. Places come back as one page, while procedures
 * and users come back in pages of PAGE_SIZE from the request's from offset. Used one-time tokens
 * are kept in a static set, so a token stays refused until the process ends.
 */
final class CallableHandlers {
    private static final int PAGE_SIZE = 20;
    /** How long a signature session opened with a one-time token lasts (the stand-in's choice). */
    private static final long SESSION_SECONDS = 12 * 3600;
    private static final Set<String> USED_TOKENS = new HashSet<>();

    private CallableHandlers() {
    }

    @SuppressWarnings("unchecked")
    static Object call(String name, Object data) throws FirebaseFunctionsException {
        Map<String, Object> in = data instanceof Map ? (Map<String, Object>) data : new HashMap<>();
        try {
            switch (name) {
                case "search-listPlacesCall": return json(listPlaces(in));
                case "search-listTussCall": return json(page(in, listTuss(in)));
                case "search-listUsersCall": return json(page(in, listUsers(in)));
                case "exams-addUserHealthData": return json(addHealthData(uid(), itemId(in)));
                case "exams-removeUserHealthData": return json(removeHealthData(uid(), itemId(in)));
                case "prescriptions-processSignature": return json(processSignature(in));
                default: throw new FirebaseFunctionsException("NOT_FOUND", FirebaseFunctionsException.Code.NOT_FOUND);
            }
        } catch (FirebaseFirestoreException e) {
            throw new FirebaseFunctionsException("NOT_FOUND", FirebaseFunctionsException.Code.NOT_FOUND);
        }
    }

    // ---- search-*: text matched word by word, case and accents ignored

    private static Map<String, Object> listPlaces(Map<String, Object> in) {
        long started = System.currentTimeMillis();
        String search = fold(str(in.get("search")));
        List<String> insurances = strings(in.get("insurances"));
        List<String> specialities = strings(in.get("specialities"));
        Double lat = num(in.get("lat")), lng = num(in.get("lng"));
        Double radius = num(in.get("aroundRadius"));
        boolean around = lat != null && lng != null;
        // A place's specialty may hold the speciality's id or one of its names.
        Set<String> specialityKeys = new HashSet<>();
        for (String id : specialities) {
            specialityKeys.add(fold(id));
            Map<String, Object> speciality = FirestoreBackend.read("specialities/" + id);
            Object names = speciality == null ? null : speciality.get("name");
            if (names instanceof Map) for (Object n : ((Map<?, ?>) names).values()) specialityKeys.add(fold(str(n)));
        }
        List<SimpleEntry<Map<String, Object>, Double>> found = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> e : FirestoreBackend.list("places").entrySet()) {
            Map<String, Object> place = e.getValue();
            String text = str(place.get("name")) + " " + str(place.get("lastName")) + " " + str(place.get("specialty"));
            if (!matches(text, search)) continue;
            if (!insurances.isEmpty() && Collections.disjoint(insurances, idsOf(place.get("acceptInsurances")))) continue;
            if (!specialities.isEmpty() && !specialityKeys.contains(fold(str(place.get("specialty"))))) continue;
            Double distance = null;
            Object address = place.get("address");
            if (around && address instanceof Map) {
                Double plat = num(((Map<?, ?>) address).get("latitude")), plng = num(((Map<?, ?>) address).get("longitude"));
                if (plat != null && plng != null) distance = metres(lat, lng, plat, plng);
            }
            if (around && radius != null && radius > 0 && (distance == null || distance > radius)) continue;
            place.put("id", e.getKey());
            found.add(new SimpleEntry<>(place, distance));
        }
        // Nearest first when a position is given, else by name.
        Comparator<SimpleEntry<Map<String, Object>, Double>> byDistance =
                Comparator.comparing(SimpleEntry::getValue, Comparator.nullsLast(Comparator.naturalOrder()));
        Comparator<SimpleEntry<Map<String, Object>, Double>> byName = Comparator.comparing(p -> fold(str(p.getKey().get("name"))));
        found.sort(around ? byDistance : byName);
        List<Object> hits = new ArrayList<>();
        for (SimpleEntry<Map<String, Object>, Double> p : found) hits.add(p.getKey());
        Map<String, Object> out = new HashMap<>();
        out.put("hits", hits);
        out.put("hitsPerPage", (long) hits.size());
        out.put("page", 0L);
        out.put("nbPages", hits.isEmpty() ? 0L : 1L);
        out.put("params", "");
        out.put("processingTimeMS", System.currentTimeMillis() - started);
        out.put("total", (long) hits.size());
        return out;
    }

    /** The TUSS procedure table is the "tuss" collection ({tussCode, tussDescription}), by code. */
    private static List<Map<String, Object>> listTuss(Map<String, Object> in) {
        String search = fold(str(in.get("search")));
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> e : FirestoreBackend.list("tuss").entrySet()) {
            Map<String, Object> procedure = e.getValue();
            if (!matches(str(procedure.get("tussCode")) + " " + str(procedure.get("tussDescription")), search)) continue;
            procedure.put("id", e.getKey());
            out.add(procedure);
        }
        out.sort(Comparator.comparing((Map<String, Object> p) -> num(p.get("tussCode")), Comparator.nullsLast(Comparator.naturalOrder())));
        return out;
    }

    /** Patients: users that are not doctors and have not cancelled their account, by name. */
    private static List<Map<String, Object>> listUsers(Map<String, Object> in) {
        String search = fold(str(in.get("search")));
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> e : FirestoreBackend.list("users").entrySet()) {
            Map<String, Object> user = e.getValue();
            if (Boolean.TRUE.equals(user.get("isDoctor")) || Boolean.TRUE.equals(user.get("isUserCanceled"))) continue;
            String text = str(user.get("name")) + " " + str(user.get("lastName")) + " " + str(user.get("email"))
                    + " " + str(user.get("governmentDocumentId"));
            if (!matches(text, search)) continue;
            user.put("id", e.getKey());
            out.add(user);
        }
        out.sort(Comparator.comparing(u -> fold(str(u.get("name")) + " " + str(u.get("lastName")))));
        return out;
    }

    /** One page of hits from the request's "from" offset, with the total number of matches. */
    private static Map<String, Object> page(Map<String, Object> in, List<Map<String, Object>> all) {
        Double fromValue = num(in.get("from"));
        int from = (int) Math.max(0, Math.min(all.size(), fromValue == null ? 0 : fromValue.longValue()));
        Map<String, Object> out = new HashMap<>();
        out.put("hits", new ArrayList<>(all.subList(from, Math.min(all.size(), from + PAGE_SIZE))));
        out.put("total", (long) all.size());
        out.put("hitsPerPage", (long) PAGE_SIZE);
        out.put("page", (long) (from / PAGE_SIZE));
        out.put("nbPages", (long) ((all.size() + PAGE_SIZE - 1) / PAGE_SIZE));
        return out;
    }

    // ---- exams-*UserHealthData: the signed-in user's bookmarked exam items and their history

    private static Map<String, Object> addHealthData(String uid, String refId) throws FirebaseFirestoreException {
        List<Map.Entry<String, Map<String, Object>>> exams = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> e : FirestoreBackend.list("exams").entrySet()) {
            Map<String, Object> exam = e.getValue();
            if (uid.equals(exam.get("userId")) && !Boolean.FALSE.equals(exam.get("active"))) exams.add(e);
        }
        // Newest exam first: its item is the one kept in userHealthData.
        exams.sort(Comparator.comparing((Map.Entry<String, Map<String, Object>> e) -> e.getValue().get("examDate") instanceof Timestamp
                ? (Timestamp) e.getValue().get("examDate") : null, Comparator.nullsLast(Comparator.reverseOrder())));
        Map<String, Object> latest = null;
        Map<String, Object> history = new HashMap<>();
        for (Map.Entry<String, Map<String, Object>> e : exams) {
            Object items = e.getValue().get("itens");
            if (!(items instanceof List)) continue;
            for (Object o : (List<?>) items) {
                if (!(o instanceof Map) || !refId.equals(((Map<?, ?>) o).get("refId"))) continue;
                @SuppressWarnings("unchecked") Map<String, Object> item = (Map<String, Object>) o;
                if (latest == null) latest = item;
                Map<String, Object> point = new HashMap<>();
                point.put("examId", e.getKey());
                if (item.get("valueNumber") != null) point.put("valueNumber", item.get("valueNumber"));
                if (item.get("status") != null) point.put("status", item.get("status"));
                if (e.getValue().get("examDate") != null) point.put("date", e.getValue().get("examDate"));
                history.put(e.getKey(), point);
                break;
            }
        }
        if (latest == null) return response(false, "notFound", "No exam of this user has the item " + refId + ".");
        latest.put("id", refId);

        String healthPath = "userHealthData/" + uid;
        if (FirestoreBackend.read(healthPath) == null) {
            Map<String, Object> doc = new HashMap<>();
            doc.put("userId", uid);
            doc.put("data", Collections.singletonMap(refId, latest));
            FirestoreBackend.set(healthPath, doc, false);
        } else {
            Map<String, Object> fields = new HashMap<>();
            fields.put("userId", uid);
            fields.put("data." + refId, latest);
            FirestoreBackend.update(healthPath, fields);
        }
        List<String> historyIds = historyIds(uid, refId);
        String historyId = historyIds.isEmpty()
                ? FirebaseFirestore.getInstance().collection("userHealthDataHistory").document().getId() : historyIds.get(0);
        Map<String, Object> doc = new HashMap<>();
        doc.put("userId", uid);
        doc.put("itemId", refId);
        doc.put("item", latest);
        doc.put("data", history);
        FirestoreBackend.set("userHealthDataHistory/" + historyId, doc, false);
        return response(true, "ok", "");
    }

    private static Map<String, Object> removeHealthData(String uid, String refId) throws FirebaseFirestoreException {
        String healthPath = "userHealthData/" + uid;
        if (FirestoreBackend.read(healthPath) != null) {
            FirestoreBackend.update(healthPath, Collections.singletonMap("data." + refId, FieldValue.delete()));
        }
        for (String id : historyIds(uid, refId)) FirestoreBackend.delete("userHealthDataHistory/" + id);
        return response(true, "ok", "");
    }

    private static List<String> historyIds(String uid, String refId) {
        List<String> ids = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> e : FirestoreBackend.list("userHealthDataHistory").entrySet()) {
            if (uid.equals(e.getValue().get("userId")) && refId.equals(e.getValue().get("itemId"))) ids.add(e.getKey());
        }
        return ids;
    }

    private static Map<String, Object> response(boolean ok, String errorCode, String msg) {
        Map<String, Object> out = new HashMap<>();
        out.put("isOk", ok);
        out.put("errorCode", errorCode);
        out.put("msg", msg);
        return out;
    }

    // ---- prescriptions-processSignature

    private static Map<String, Object> processSignature(Map<String, Object> in) throws FirebaseFirestoreException {
        String doctorId = str(in.get("doctorId"));
        String userPath = "users/" + doctorId;
        Map<String, Object> doctor = doctorId.isEmpty() ? null : FirestoreBackend.read(userPath);
        if (doctor == null) return signed("signUserNotFound", "Signer not found.");
        Timestamp now = Timestamp.now();

        if (Boolean.TRUE.equals(in.get("revokeToken"))) {
            FirestoreBackend.update(userPath, Collections.singletonMap("signatureSession", session("OFF-SESSION", null, now)));
            return signed("ok", "");
        }
        // The signer is the doctor with this CPF and one of the doctor's CRM/UF registrations.
        if (!Boolean.TRUE.equals(doctor.get("isDoctor"))
                || !str(in.get("userCpf")).equals(str(doctor.get("governmentDocumentId")))
                || !hasSlot(doctor, str(in.get("CRM")), str(in.get("UF")))) {
            return signed("signUserNotFound", "Signer not found.");
        }
        if ("OFF-SESSION".equals(in.get("authMode"))) {
            // A one-time token opens a session; each token is accepted once.
            String token = str(in.get("otpToken")).trim();
            if (token.isEmpty() || !USED_TOKENS.add(doctorId + "/" + token)) {
                return signed("requireOtp", "A new one-time token is required.");
            }
            Timestamp expiration = new Timestamp(now.getSeconds() + SESSION_SECONDS, now.getNanoseconds());
            FirestoreBackend.update(userPath, Collections.singletonMap("signatureSession", session("ON-SESSION", expiration, now)));
        } else {
            Object session = doctor.get("signatureSession");
            Object status = session instanceof Map ? ((Map<?, ?>) session).get("status") : null;
            Object expiration = session instanceof Map ? ((Map<?, ?>) session).get("expiration") : null;
            if (!"ON-SESSION".equals(status) || !(expiration instanceof Timestamp) || ((Timestamp) expiration).compareTo(now) <= 0) {
                return signed("requireOtp", "The signature session has ended; a one-time token is required.");
            }
        }
        String prescriptionId = str(in.get("prescriptionId"));
        Map<String, Object> prescription = prescriptionId.isEmpty() ? null : FirestoreBackend.read("prescriptions/" + prescriptionId);
        if (prescription == null || !doctorId.equals(prescription.get("doctorId"))) {
            return signed("prescriptionNotFound", "Prescription not found.");
        }
        Map<String, Object> fields = new HashMap<>();
        fields.put("signed", true);
        fields.put("signedAt", now);
        FirestoreBackend.update("prescriptions/" + prescriptionId, fields);
        return signed("ok", "");
    }

    private static boolean hasSlot(Map<String, Object> doctor, String crm, String uf) {
        Object data = doctor.get("signatureData");
        Object slots = data instanceof Map ? ((Map<?, ?>) data).get("doctorSlots") : null;
        if (!(slots instanceof List) || crm.isEmpty()) return false;
        for (Object slot : (List<?>) slots) {
            if (slot instanceof Map && crm.equals(str(((Map<?, ?>) slot).get("CRM")))
                    && uf.equalsIgnoreCase(str(((Map<?, ?>) slot).get("UF")))) return true;
        }
        return false;
    }

    private static Map<String, Object> session(String status, Timestamp expiration, Timestamp now) {
        Map<String, Object> session = new HashMap<>();
        session.put("status", status);
        session.put("expiration", expiration);
        session.put("updatedAt", now);
        return session;
    }

    private static Map<String, Object> signed(String errorCode, String msg) {
        Map<String, Object> out = new HashMap<>();
        out.put("errorCode", errorCode);
        out.put("msg", msg);
        return out;
    }

    // ---- helpers

    private static String uid() throws FirebaseFunctionsException {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user == null) {
            throw new FirebaseFunctionsException("UNAUTHENTICATED", FirebaseFunctionsException.Code.UNAUTHENTICATED);
        }
        return user.getUid();
    }

    private static String itemId(Map<String, Object> in) throws FirebaseFunctionsException {
        String v = str(in.get("itemId"));
        if (!v.isEmpty()) return v;
        throw new FirebaseFunctionsException("INVALID_ARGUMENT", FirebaseFunctionsException.Code.INVALID_ARGUMENT);
    }

    private static String str(Object o) {
        return o == null ? "" : String.valueOf(o);
    }

    private static Double num(Object o) {
        if (o instanceof Number) return ((Number) o).doubleValue();
        try {
            return o == null ? null : Double.valueOf(String.valueOf(o));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static List<String> strings(Object o) {
        List<String> out = new ArrayList<>();
        if (o instanceof List) for (Object v : (List<?>) o) if (v != null) out.add(String.valueOf(v));
        return out;
    }

    private static List<String> idsOf(Object models) {
        List<String> out = new ArrayList<>();
        if (models instanceof List) for (Object m : (List<?>) models) if (m instanceof Map) out.add(str(((Map<?, ?>) m).get("id")));
        return out;
    }

    private static String fold(String s) {
        return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT).trim();
    }

    /** Every word of the search appears in the text (an empty search matches everything). */
    private static boolean matches(String text, String foldedSearch) {
        String folded = fold(text);
        for (String word : foldedSearch.split("\\s+")) if (!folded.contains(word)) return false;
        return true;
    }

    private static double metres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6_371_000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** What a callable's JSON answer decodes to: timestamps become {_seconds, _nanoseconds}. */
    private static Object json(Object v) {
        if (v instanceof Timestamp) {
            Map<String, Object> m = new HashMap<>();
            m.put("_seconds", ((Timestamp) v).getSeconds());
            m.put("_nanoseconds", ((Timestamp) v).getNanoseconds());
            return m;
        }
        if (v instanceof Map) {
            Map<String, Object> m = new HashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) m.put(String.valueOf(e.getKey()), json(e.getValue()));
            return m;
        }
        if (v instanceof List) {
            List<Object> l = new ArrayList<>();
            for (Object o : (List<?>) v) l.add(json(o));
            return l;
        }
        return v;
    }
}
