// Stand-in for Firestore's WriteBatch in this project (Firebase is not served here): writes applied together on commit.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import java.util.ArrayList;
import java.util.List;

public class WriteBatch {
    private final FirebaseFirestore db;
    private final List<FirebaseFirestore.Write> writes = new ArrayList<>();

    WriteBatch(FirebaseFirestore db) { this.db = db; }

    public WriteBatch set(DocumentReference documentRef, Object data) {
        writes.add(new FirebaseFirestore.Write(documentRef.path, FirebaseFirestore.Write.SET, data));
        return this;
    }

    /**
     * Stays usable after commit; Firestore's batch then throws.
     */
    public Task<Void> commit() { return FirebaseFirestore.task(() -> { db.commit(writes); return null; }); }
}
