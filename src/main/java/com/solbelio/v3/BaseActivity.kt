package com.solbelio.v3

import android.content.Intent
import android.provider.Settings
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.solbelio.v3.utils.GlobalUserStatusManager
import com.solbelio.v3.utils.UserSessionManager
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore

/**
 * Base Activity that listens for account status changes and force logout.
 * On FORCE_LOGOUT, when the user document has isUserLogin = false:
 *   - If trustedDeviceId == this device's android_id → restore isUserLogin = true (same device survives).
 *   - If trustedDeviceId != this device, or field is missing/empty → show the reason and perform
 *     a full force logout (sign out, go to LoginActivity).
 */
open class BaseActivity : AppCompatActivity() {

    /**
     * Set on the first onStart and never cleared, so the observer below is registered only once
     * per instance.
     */
    private var isObservingStatus = false

    override fun onStart() {
        super.onStart()
        startListeningForForceLogout()
    }

    private fun startListeningForForceLogout() {
        val userId = UserSessionManager.getUserId(this) ?: return

        // This runs before the guard below, so it is called on every onStart, not only the first.
        GlobalUserStatusManager.startListening(this)

        // onStart runs on each return to the screen: the observer, bound to this screen until it is
        // destroyed, is added once, so one status change gives one dialog or logout.
        if (isObservingStatus) return
        isObservingStatus = true
        GlobalUserStatusManager.statusLiveData.observe(this) { status ->
            when (status) {
                // Account blocked → show dialog, then force logout
                GlobalUserStatusManager.UserStatusState.BLOCKED -> {
                    val reason = GlobalUserStatusManager.blockReasonLiveData.value
                        ?: "Your account has been suspended by Admin."
                    AccountBlockedDialog.show(
                        activity = this,
                        reason = reason
                    ) {
                        // Logout waits for the dialog's callback, so the reason is shown before
                        // the session ends.
                        doForceLogout()
                    }
                }
                // Force logout requested → check isUserLogin and the trusted device
                GlobalUserStatusManager.UserStatusState.FORCE_LOGOUT -> {
                    val snapshot = GlobalUserStatusManager.userDataLiveData.value
                    // A missing snapshot, document or isUserLogin field leaves the session
                    // untouched, and so does isUserLogin being true.
                    if (snapshot == null || !snapshot.exists()) return@observe
                    val isLoggedIn = snapshot.getBoolean("isUserLogin") ?: return@observe
                    if (!isLoggedIn) {
                        val trustedDeviceId = snapshot.getString("trustedDeviceId") ?: ""
                        val currentDeviceId = Settings.Secure.getString(
                            contentResolver, Settings.Secure.ANDROID_ID
                        ) ?: ""

                        // Missing IDs become empty strings; the emptiness check keeps two empty
                        // values from counting as a match.
                        if (trustedDeviceId.isNotEmpty() && trustedDeviceId == currentDeviceId) {
                            // This is the trusted device → restore isUserLogin, skip full logout
                            val db = FirebaseFirestore.getInstance()
                            // No completion listener is attached, so the outcome of this write
                            // does not change this screen.
                            db.collection("users").document(userId)
                                .update("isUserLogin", true)
                            // No dialog, no logout — just quietly restore
                        } else {
                            // Different/missing trusted device → full force logout
                            val reason = GlobalUserStatusManager.forceLogoutReasonLiveData.value
                                ?: "You have been logged out."
                            Toast.makeText(this, reason, Toast.LENGTH_LONG).show()
                            doForceLogout()
                        }
                    }
                }
                // User document not found → force logout
                GlobalUserStatusManager.UserStatusState.NOT_FOUND -> {
                    Toast.makeText(
                        this,
                        "Your account no longer exists.",
                        Toast.LENGTH_SHORT
                    ).show()
                    doForceLogout()
                }
                else -> {}
            }
        }
    }

    private fun doForceLogout() {
        // Returns once finish() has run, so status events arriving after that do not sign out a
        // second time.
        if (isFinishing) return
        GlobalUserStatusManager.stopListening()
        UserSessionManager.clearSession(this)
        FirebaseAuth.getInstance().signOut()

        val gsoOptions = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(getString(R.string.default_web_client_id))
            .requestEmail()
            .build()
        // The login screen opens only after Google sign-out completes; addOnCompleteListener fires
        // on failure as well as success.
        GoogleSignIn.getClient(this, gsoOptions).signOut().addOnCompleteListener {
            val intent = Intent(this, LoginActivity::class.java)
            // CLEAR_TASK with NEW_TASK empties the back stack, so Back cannot return to a
            // signed-in screen.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent)
            finish()
        }
    }
}
