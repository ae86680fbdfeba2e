// Stand-in for Firestore's CollectionReference in this project (Firebase is not served here).
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import java.util.List;

public class CollectionReference extends Query {
    CollectionReference(FirebaseFirestore db, String path) { super(db, path, List.of(), List.of(), Long.MAX_VALUE); }

    public DocumentReference document() { return document(FirebaseFirestore.autoId()); }

    /**
     * Firestore throws unless this yields a document path; no check is made here.
     */
    public DocumentReference document(String documentPath) { return new DocumentReference(db, path + "/" + documentPath); }

    public Task<DocumentReference> add(Object data) {
        DocumentReference ref = document();
        FirebaseFirestore.Write w = new FirebaseFirestore.Write(ref.path, FirebaseFirestore.Write.SET, data);
        return FirebaseFirestore.task(() -> { db.commit(List.of(w)); return ref; });
    }
}
