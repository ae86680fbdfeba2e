// Stand-in for Firebase Auth's AuthResult in this project (Firebase is not served here).
package com.google.firebase.auth;

public interface AuthResult {
    FirebaseUser getUser();
}
