/*
 * Runs app-wide startup: forces the light theme, starts Firebase, AdManager and OneSignal push,
 * and holds one lazily built Volley queue that is reached through the companion's
 * requestQueue(context). After opting into push, it reads the signed-in user id. The push
 * subscription id is then merged into that user's Firestore document at once if it is known, or
 * later through an observer.
 */
package com.solbelio.v3

import android.app.Application
import android.content.Context
import androidx.appcompat.app.AppCompatDelegate
import com.solbelio.v3.utils.UserSessionManager
import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley
import com.google.firebase.FirebaseApp
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions
import com.onesignal.OneSignal
import com.onesignal.debug.LogLevel
import com.onesignal.user.subscriptions.IPushSubscriptionObserver
import com.onesignal.user.subscriptions.PushSubscriptionChangedState

class MainApplication : Application() {
    private val ONE_SIGNAL_APP_ID = "YOUR_ONESIGNAL_APP_ID"

    /** The app's one Volley queue: each Volley.newRequestQueue starts dispatcher threads that are never stopped. */
    val requestQueue: RequestQueue by lazy { Volley.newRequestQueue(this) }

    companion object {
        /**
         * Casts the application context, so it throws ClassCastException if the running
         * Application is not MainApplication.
         */
        fun requestQueue(context: Context): RequestQueue = (context.applicationContext as MainApplication).requestQueue
    }

    override fun onCreate() {
        super.onCreate()
        // Forces light mode for every activity regardless of the system setting.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
        FirebaseApp.initializeApp(this)
        AdManager.initialize(this)

        // OneSignal Initialization
        OneSignal.Debug.logLevel = LogLevel.VERBOSE
        OneSignal.initWithContext(this, ONE_SIGNAL_APP_ID)

        // Opt-in to push notifications
        OneSignal.User.pushSubscription.optIn()

        // Setup listener for ID changes and save to Firebase
        setupOneSignalObserver()
    }

    private fun setupOneSignalObserver() {
        // With no stored user id there is no document to write to, so nothing is saved or observed
        // at all.
        val userId = UserSessionManager.getUserId(this) ?: return

        // Fetch current ID if available
        val currentId = OneSignal.User.pushSubscription.id
        if (currentId != null && currentId.isNotEmpty()) {
            saveSubscriptionIdToFirestore(userId, currentId)
            return
        }

        // No ID yet: wait for it to become available
        OneSignal.User.pushSubscription.addObserver(object : IPushSubscriptionObserver {
            override fun onPushSubscriptionChange(state: PushSubscriptionChangedState) {
                val newId = state.current.id
                // Null or empty ids are ignored. The observer stays registered, so each later id
                // change is saved again.
                if (newId != null && newId.isNotEmpty()) {
                    saveSubscriptionIdToFirestore(userId, newId)
                }
            }
        })
    }

    private fun saveSubscriptionIdToFirestore(userId: String, subscriptionId: String) {
        // The merge keeps the other fields of the user document, and set creates the document if
        // it is absent.
        FirebaseFirestore.getInstance().collection("users").document(userId)
            .set(mapOf("oneSignalId" to subscriptionId), SetOptions.merge())
            .addOnSuccessListener {
                println("OneSignal ID Saved")
            }
            .addOnFailureListener { it.printStackTrace() }
    }
}
