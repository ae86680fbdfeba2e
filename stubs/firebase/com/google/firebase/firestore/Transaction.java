// Stand-in for Firestore's Transaction in this project (Firebase is not served here): reads the store, queues writes.
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.List;

public class Transaction {
    public interface Function<TResult> {
        TResult apply(Transaction transaction) throws FirebaseFirestoreException;
    }

    private final FirebaseFirestore db;
    final List<FirebaseFirestore.Write> writes = new ArrayList<>();

    Transaction(FirebaseFirestore db) { this.db = db; }

    /**
     * Reads after queued writes are allowed here; Firestore's transactions reject a read that
     * follows a write.
     */
    public DocumentSnapshot get(DocumentReference documentRef) throws FirebaseFirestoreException { return db.snapshot(documentRef); }

    public Transaction set(DocumentReference documentRef, Object data) {
        writes.add(new FirebaseFirestore.Write(documentRef.path, FirebaseFirestore.Write.SET, data));
        return this;
    }

    public Transaction update(DocumentReference documentRef, String field, Object value, Object... moreFieldsAndValues) {
        writes.add(new FirebaseFirestore.Write(documentRef.path, FirebaseFirestore.Write.UPDATE,
                DocumentReference.fields(field, value, moreFieldsAndValues)));
        return this;
    }
}
