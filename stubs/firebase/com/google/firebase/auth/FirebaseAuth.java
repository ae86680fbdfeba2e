// Stand-in for Firebase Auth in this project (Firebase is not served here): local anonymous sign-in, no auth server.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import java.util.UUID;

public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();
    private volatile FirebaseUser currentUser;

    public static FirebaseAuth getInstance() { return instance; }

    public FirebaseUser getCurrentUser() { return currentUser; }

    public Task<AuthResult> signInAnonymously() {
        // A new uid on every call; Firebase returns the anonymous user already signed in.
        FirebaseUser user = new FirebaseUser(UUID.randomUUID().toString().replace("-", "").substring(0, 28));
        currentUser = user;
        TaskCompletionSource<AuthResult> tcs = new TaskCompletionSource<>();
        tcs.setResult(() -> user);
        return tcs.getTask();
    }

    public void signOut() { currentUser = null; }
}
