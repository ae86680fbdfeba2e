// Stand-in for Firestore's EventListener in this project (Firebase is not served here).
package com.google.firebase.firestore;

public interface EventListener<T> {
    void onEvent(T value, FirebaseFirestoreException error);
}
