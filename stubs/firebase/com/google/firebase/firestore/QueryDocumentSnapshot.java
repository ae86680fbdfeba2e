// Stand-in for Firestore's QueryDocumentSnapshot in this project (Firebase is not served here).
package com.google.firebase.firestore;

import java.util.Map;

public class QueryDocumentSnapshot extends DocumentSnapshot {
    QueryDocumentSnapshot(DocumentReference ref, Map<String, Object> data) { super(ref, data); }
}
