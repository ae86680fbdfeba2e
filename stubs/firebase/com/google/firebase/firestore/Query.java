// Stand-in for Firestore's Query in this project (Firebase is not served here): evaluated against the in-memory store.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.firebase.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Query {
    public enum Direction { ASCENDING, DESCENDING }

    final FirebaseFirestore db;
    final String path;
    private final List<Object[]> filters;
    private final List<Object[]> orders;
    private final long limit;

    Query(FirebaseFirestore db, String path, List<Object[]> filters, List<Object[]> orders, long limit) {
        this.db = db;
        this.path = path;
        this.filters = filters;
        this.orders = orders;
        this.limit = limit;
    }

    public Query whereEqualTo(String field, Object value) {
        List<Object[]> f = new ArrayList<>(filters);
        f.add(new Object[] {field, Mapper.serialize(value)});
        return new Query(db, path, f, orders, limit);
    }

    public Query orderBy(String field, Direction direction) {
        List<Object[]> o = new ArrayList<>(orders);
        o.add(new Object[] {field, direction});
        return new Query(db, path, filters, o, limit);
    }

    /**
     * No check here; Firestore throws IllegalArgumentException for a limit that is not positive.
     */
    public Query limit(long limit) { return new Query(db, path, filters, orders, limit); }

    public Task<QuerySnapshot> get() { return FirebaseFirestore.task(this::run); }

    public ListenerRegistration addSnapshotListener(EventListener<QuerySnapshot> listener) { return db.listen(this::run, listener); }

    @SuppressWarnings("unchecked")
    private QuerySnapshot run() {
        List<QueryDocumentSnapshot> out = new ArrayList<>();
        synchronized (db) {
            String prefix = path + "/";
            docs:
            for (Map.Entry<String, Map<String, Object>> e : db.docs.subMap(prefix, prefix + '\uffff').entrySet()) {
                if (e.getKey().indexOf('/', prefix.length()) >= 0) continue;
                for (Object[] f : filters) {
                    Object v = DocumentSnapshot.field(e.getValue(), (String) f[0]);
                    // A null field never matches, so a null filter value matches nothing;
                    // Firestore's whereEqualTo(field, null) matches fields holding null.
                    if (v == null || compare(v, f[1]) != 0) continue docs;
                }
                // A field holding null drops the document too; Firestore keeps it and orders null
                // first.
                for (Object[] o : orders) if (DocumentSnapshot.field(e.getValue(), (String) o[0]) == null) continue docs;
                out.add(new QueryDocumentSnapshot(new DocumentReference(db, e.getKey()), (Map<String, Object>) FirebaseFirestore.copy(e.getValue())));
            }
        }
        if (!orders.isEmpty()) out.sort((a, b) -> {
            for (Object[] o : orders) {
                int c = compare(DocumentSnapshot.field(a.data, (String) o[0]), DocumentSnapshot.field(b.data, (String) o[0]));
                if (c != 0) return o[1] == Direction.DESCENDING ? -c : c;
            }
            int c = a.getId().compareTo(b.getId());
            return orders.get(orders.size() - 1)[1] == Direction.DESCENDING ? -c : c;
        });
        return new QuerySnapshot(out.size() > limit ? out.subList(0, (int) limit) : out);
    }

    /** Firestore's value order: null, booleans, numbers, timestamps, strings, then anything else by text. */
    private static int compare(Object a, Object b) {
        int ra = rank(a), rb = rank(b);
        if (ra != rb) return Integer.compare(ra, rb);
        if (a instanceof Long && b instanceof Long) return Long.compare((Long) a, (Long) b);
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof Boolean) return Boolean.compare((Boolean) a, (Boolean) b);
        if (a instanceof Timestamp) return ((Timestamp) a).compareTo((Timestamp) b);
        if (a instanceof String) return ((String) a).compareTo((String) b);
        return a == null || a.equals(b) ? 0 : String.valueOf(a).compareTo(String.valueOf(b));
    }

    private static int rank(Object v) {
        return v == null ? 0 : v instanceof Boolean ? 1 : v instanceof Number ? 2 : v instanceof Timestamp ? 3 : v instanceof String ? 4 : 5;
    }
}
