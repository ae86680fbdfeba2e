// Stand-in for Firestore's FirebaseFirestoreException in this project (Firebase is not served here).
package com.google.firebase.firestore;

public class FirebaseFirestoreException extends Exception {
    public enum Code { NOT_FOUND, ABORTED }

    /**
     * The code is dropped here; Firebase keeps it for getCode().
     */
    public FirebaseFirestoreException(String detailMessage, Code code) { super(detailMessage); }
}
