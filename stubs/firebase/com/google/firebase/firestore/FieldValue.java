// Stand-in for Firestore's FieldValue in this project (Firebase is not served here): sentinels resolved by the store.
package com.google.firebase.firestore;

import com.google.firebase.Timestamp;

public final class FieldValue {
    static final int DELETE = 0, SERVER_TIMESTAMP = 1, INCREMENT = 2;
    final int kind;
    private final long operand;

    private FieldValue(int kind, long operand) {
        this.kind = kind;
        this.operand = operand;
    }

    public static FieldValue delete() { return new FieldValue(DELETE, 0); }

    public static FieldValue serverTimestamp() { return new FieldValue(SERVER_TIMESTAMP, 0); }

    public static FieldValue increment(long l) { return new FieldValue(INCREMENT, l); }

    Object resolve(Object current) {
        // Local clock at commit, not server time.
        if (kind == SERVER_TIMESTAMP) return Timestamp.now();
        // Overflow wraps; Firestore saturates at the long limits.
        if (current instanceof Long) return (Long) current + operand;
        if (current instanceof Double) return (Double) current + operand;
        return operand;
    }
}
