// Stand-in for com.google.firebase.firestore.FieldValue (firebase-firestore is not served): markers
// that set()/update() resolve when writing: delete the field, the write's time, or add to a number.
package com.google.firebase.firestore;

import com.google.firebase.Timestamp;

public class FieldValue {
    static final FieldValue DELETE = new FieldValue(null);
    private static final FieldValue SERVER_TIMESTAMP = new FieldValue(null);

    private final Number increment;

    private FieldValue(Number increment) {
        this.increment = increment;
    }

    public static FieldValue delete() {
        return DELETE;
    }

    public static FieldValue serverTimestamp() {
        return SERVER_TIMESTAMP;
    }

    public static FieldValue increment(long l) {
        return new FieldValue(l);
    }

    public static FieldValue increment(double l) {
        return new FieldValue(l);
    }

    /** The value written in place of the marker, given the field's current value. */
    Object resolve(Object old) {
        if (this == SERVER_TIMESTAMP) return Timestamp.now();
        if (increment == null) return null;
        Number base = old instanceof Number ? (Number) old : 0L;
        if (base instanceof Double || increment instanceof Double) {
            return base.doubleValue() + increment.doubleValue();
        }
        return base.longValue() + increment.longValue();
    }
}
