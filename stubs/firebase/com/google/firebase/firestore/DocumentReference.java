// Stand-in for Firestore's DocumentReference in this project (Firebase is not served here).
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DocumentReference {
    final FirebaseFirestore db;
    final String path;

    DocumentReference(FirebaseFirestore db, String path) {
        this.db = db;
        this.path = path;
    }

    public String getId() { return path.substring(path.lastIndexOf('/') + 1); }

    public CollectionReference collection(String collectionPath) { return new CollectionReference(db, path + "/" + collectionPath); }

    public Task<DocumentSnapshot> get() { return FirebaseFirestore.task(() -> db.snapshot(this)); }

    public Task<Void> set(Object data) { return write(FirebaseFirestore.Write.SET, data); }

    /**
     * The options are ignored and all fields merge; SetOptions.mergeFields in Firestore writes
     * only the named fields.
     */
    public Task<Void> set(Object data, SetOptions options) { return write(FirebaseFirestore.Write.MERGE, data); }

    public Task<Void> update(Map<String, Object> data) { return write(FirebaseFirestore.Write.UPDATE, data); }

    public Task<Void> update(String field, Object value, Object... moreFieldsAndValues) {
        return write(FirebaseFirestore.Write.UPDATE, fields(field, value, moreFieldsAndValues));
    }

    public Task<Void> delete() { return write(FirebaseFirestore.Write.DELETE, null); }

    public ListenerRegistration addSnapshotListener(EventListener<DocumentSnapshot> listener) {
        return db.listen(() -> db.snapshot(this), listener);
    }

    private Task<Void> write(int kind, Object data) {
        FirebaseFirestore.Write w = new FirebaseFirestore.Write(path, kind, data);
        return FirebaseFirestore.task(() -> { db.commit(List.of(w)); return null; });
    }

    static Map<String, Object> fields(String field, Object value, Object[] more) {
        Map<String, Object> m = new HashMap<>();
        m.put(field, value);
        // An unpaired last argument is dropped; Firestore throws IllegalArgumentException for it.
        for (int i = 0; i + 1 < more.length; i += 2) m.put((String) more[i], more[i + 1]);
        return m;
    }
}
