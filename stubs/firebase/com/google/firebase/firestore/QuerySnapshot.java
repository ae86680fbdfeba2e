// Stand-in for Firestore's QuerySnapshot in this project (Firebase is not served here).
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Equality here compares only the documents; Firestore's QuerySnapshot also compares the query and
 * metadata.
 */
public class QuerySnapshot implements Iterable<QueryDocumentSnapshot> {
    private final List<QueryDocumentSnapshot> documents;

    QuerySnapshot(List<QueryDocumentSnapshot> documents) { this.documents = documents; }

    public List<DocumentSnapshot> getDocuments() { return new ArrayList<>(documents); }

    public boolean isEmpty() { return documents.isEmpty(); }

    @Override public Iterator<QueryDocumentSnapshot> iterator() { return Collections.unmodifiableList(documents).iterator(); }

    @Override public boolean equals(Object o) { return o instanceof QuerySnapshot && documents.equals(((QuerySnapshot) o).documents); }

    @Override public int hashCode() { return documents.hashCode(); }
}
