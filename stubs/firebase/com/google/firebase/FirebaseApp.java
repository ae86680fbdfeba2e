// Stand-in for Firebase's FirebaseApp in this project (Firebase is not served here): records the app.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static FirebaseApp instance;
    private final Context context;

    private FirebaseApp(Context context) { this.context = context; }

    public static synchronized FirebaseApp initializeApp(Context context) {
        // Never gives null here, unlike Firebase when no options can be found.
        if (instance == null) instance = new FirebaseApp(context.getApplicationContext());
        return instance;
    }
}
