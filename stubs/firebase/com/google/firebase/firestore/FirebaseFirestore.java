// Stand-in for Cloud Firestore in this project (Firebase is not served here): one process-wide, thread-safe
// in-memory document store. Tasks complete through TaskCompletionSource; snapshot listeners run on the main looper.
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;
import java.util.function.Supplier;

public class FirebaseFirestore {
    private static final FirebaseFirestore instance = new FirebaseFirestore();
    private static final SecureRandom random = new SecureRandom();
    final TreeMap<String, Map<String, Object>> docs = new TreeMap<>();
    private final List<Reg<?>> regs = new ArrayList<>();

    public static FirebaseFirestore getInstance() { return instance; }

    /** Stand-in only (no such call in Firestore): empties the store and drops all listeners, e.g. between tests. */
    public static void reset() {
        synchronized (instance) {
            instance.docs.clear();
            for (Reg<?> r : instance.regs) r.active = false;
            instance.regs.clear();
        }
    }

    public CollectionReference collection(String path) { return new CollectionReference(this, path); }

    public WriteBatch batch() { return new WriteBatch(this); }

    /** Runs the function under the store's lock, so its reads are consistent; its writes apply only if it returns. */
    public <TResult> Task<TResult> runTransaction(Transaction.Function<TResult> function) {
        return task(() -> {
            synchronized (this) {
                Transaction t = new Transaction(this);
                TResult result = function.apply(t);
                commit(t.writes);
                return result;
            }
        });
    }

    /**
     * Work runs on the caller's thread and the task is already complete on return, unlike
     * Firestore, whose tasks complete asynchronously.
     */
    static <T> Task<T> task(Callable<T> work) {
        TaskCompletionSource<T> source = new TaskCompletionSource<>();
        try {
            source.setResult(work.call());
        } catch (Exception e) {
            source.setException(e);
        }
        return source.getTask();
    }

    static String autoId() {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < 20; i++) b.append(chars.charAt(random.nextInt(chars.length())));
        return b.toString();
    }

    @SuppressWarnings("unchecked")
    static Object copy(Object o) {
        if (o instanceof Map) {
            Map<String, Object> m = new HashMap<>();
            for (Map.Entry<String, Object> e : ((Map<String, Object>) o).entrySet()) m.put(e.getKey(), copy(e.getValue()));
            return m;
        }
        if (o instanceof List) {
            List<Object> l = new ArrayList<>();
            for (Object x : (List<Object>) o) l.add(copy(x));
            return l;
        }
        return o;
    }

    @SuppressWarnings("unchecked")
    synchronized DocumentSnapshot snapshot(DocumentReference ref) {
        return new DocumentSnapshot(ref, (Map<String, Object>) copy(docs.get(ref.path)));
    }

    /** Applies all writes or none (an update of a missing document fails the whole commit). */
    synchronized void commit(List<Write> writes) throws FirebaseFirestoreException {
        Map<String, Map<String, Object>> staged = new HashMap<>();
        for (Write w : writes) staged.put(w.path, w.apply(staged.containsKey(w.path) ? staged.get(w.path) : docs.get(w.path)));
        for (Map.Entry<String, Map<String, Object>> e : staged.entrySet()) {
            if (e.getValue() == null) docs.remove(e.getKey());
            else docs.put(e.getKey(), e.getValue());
        }
        for (Reg<?> r : regs) r.check(false);
    }

    synchronized <T> ListenerRegistration listen(Supplier<T> compute, EventListener<T> target) {
        Reg<T> r = new Reg<>(compute, target);
        regs.add(r);
        r.check(true);
        return r;
    }

    private final class Reg<T> implements ListenerRegistration {
        final Supplier<T> compute;
        final EventListener<T> target;
        T last;
        volatile boolean active = true;

        Reg(Supplier<T> compute, EventListener<T> target) {
            this.compute = compute;
            this.target = target;
        }

        void check(boolean first) {
            T now = compute.get();
            if (!first && now.equals(last)) return;
            last = now;
            new Handler(Looper.getMainLooper()).post(() -> { if (active) target.onEvent(now, null); });
        }

        @Override public void remove() {
            active = false;
            synchronized (FirebaseFirestore.this) { regs.remove(this); }
        }
    }

    static final class Write {
        static final int SET = 0, MERGE = 1, UPDATE = 2, DELETE = 3;
        final String path;
        final int kind;
        final Map<String, Object> data;

        @SuppressWarnings("unchecked")
        Write(String path, int kind, Object data) {
            this.path = path;
            this.kind = kind;
            // Null data becomes an empty map, so set(null) writes an empty document; Firestore
            // rejects null data with a NullPointerException.
            this.data = data == null ? Collections.emptyMap() : (Map<String, Object>) Mapper.serialize(data);
        }

        @SuppressWarnings("unchecked")
        Map<String, Object> apply(Map<String, Object> current) throws FirebaseFirestoreException {
            if (kind == DELETE) return null;
            if (kind == UPDATE && current == null)
                throw new FirebaseFirestoreException("No document to update: " + path, FirebaseFirestoreException.Code.NOT_FOUND);
            Map<String, Object> out = kind == SET || current == null ? new HashMap<>() : (Map<String, Object>) copy(current);
            for (Map.Entry<String, Object> e : data.entrySet()) {
                String[] field = kind == UPDATE ? e.getKey().split("\\.") : new String[] {e.getKey()};
                put(out, field, 0, e.getValue(), kind == MERGE);
            }
            return out;
        }

        @SuppressWarnings("unchecked")
        private static void put(Map<String, Object> m, String[] field, int i, Object v, boolean merge) {
            String k = field[i];
            Object cur = m.get(k);
            if (i < field.length - 1) {
                Map<String, Object> sub = cur instanceof Map ? (Map<String, Object>) cur : new HashMap<>();
                m.put(k, sub);
                put(sub, field, i + 1, v, merge);
            } else if (v instanceof FieldValue) {
                // In a plain set this only leaves the field out; Firestore throws
                // IllegalArgumentException for FieldValue.delete() outside update() and merge
                // sets.
                if (((FieldValue) v).kind == FieldValue.DELETE) m.remove(k);
                else m.put(k, ((FieldValue) v).resolve(cur));
            } else if (v instanceof Map) {
                Map<String, Object> sub = merge && cur instanceof Map ? (Map<String, Object>) cur : new HashMap<>();
                for (Map.Entry<String, Object> e : ((Map<String, Object>) v).entrySet())
                    put(sub, new String[] {e.getKey()}, 0, e.getValue(), merge);
                m.put(k, sub);
            } else {
                m.put(k, copy(v));
            }
        }
    }
}
