// Stand-in for Firebase Auth's FirebaseUser in this project (Firebase is not served here): an anonymous user.
package com.google.firebase.auth;

public class FirebaseUser {
    private final String uid;

    FirebaseUser(String uid) { this.uid = uid; }

    public String getUid() { return uid; }

    public String getEmail() { return null; }
}
