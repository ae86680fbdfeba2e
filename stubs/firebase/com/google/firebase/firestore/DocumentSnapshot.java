// Stand-in for Firestore's DocumentSnapshot in this project (Firebase is not served here): a copy of one stored document.
package com.google.firebase.firestore;

import java.util.Map;
import java.util.Objects;

public class DocumentSnapshot {
    private final DocumentReference ref;
    final Map<String, Object> data;

    DocumentSnapshot(DocumentReference ref, Map<String, Object> data) {
        this.ref = ref;
        this.data = data;
    }

    public String getId() { return ref.getId(); }

    public boolean exists() { return data != null; }

    @SuppressWarnings("unchecked")
    public Map<String, Object> getData() { return (Map<String, Object>) FirebaseFirestore.copy(data); }

    public Object get(String field) { return FirebaseFirestore.copy(field(data, field)); }

    public String getString(String field) { return typed(field, String.class); }

    public Long getLong(String field) {
        Number n = typed(field, Number.class);
        return n == null ? null : n.longValue();
    }

    public Boolean getBoolean(String field) { return typed(field, Boolean.class); }

    @SuppressWarnings("unchecked")
    public <T> T toObject(Class<T> valueType) { return data == null ? null : (T) Mapper.convert(getData(), valueType); }

    private <T> T typed(String field, Class<T> type) {
        Object v = field(data, field);
        if (v != null && !type.isInstance(v)) throw new RuntimeException("Field '" + field + "' is not a " + type.getName());
        return type.cast(v);
    }

    /** The value at a dotted field path, or null. */
    static Object field(Map<String, Object> data, String path) {
        Object v = data;
        for (String k : path.split("\\.")) v = v instanceof Map ? ((Map<?, ?>) v).get(k) : null;
        return v;
    }

    @Override public boolean equals(Object o) {
        // Only path and data are compared; Firestore's snapshots also compare the instance and
        // metadata.
        return o instanceof DocumentSnapshot && ref.path.equals(((DocumentSnapshot) o).ref.path) && Objects.equals(data, ((DocumentSnapshot) o).data);
    }

    @Override public int hashCode() { return Objects.hash(ref.path, data); }
}
