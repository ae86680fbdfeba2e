package com.solbelio.v3.utils

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.ktx.firestore
import com.google.firebase.ktx.Firebase

/**
 * GlobalUserStatusManager provides a single point of connection to Firebase Firestore
 * to monitor the user's real-time status (Blocked, ForceLogout, Balance changes).
 * It keeps at most ONE listener active at a time.
 */
object GlobalUserStatusManager {

    private var registration: ListenerRegistration? = null

    // LiveData to broadcast immediate status changes
    private val _statusLiveData = MutableLiveData<UserStatusState>()
    val statusLiveData: LiveData<UserStatusState> = _statusLiveData

    // LiveData to broadcast balance changes (deposit, winning)
    private val _balanceLiveData = MutableLiveData<Pair<Long, Long>>()
    val balanceLiveData: LiveData<Pair<Long, Long>> = _balanceLiveData
    
    // LiveData to broadcast the full user document snapshot
    private val _userDataLiveData = MutableLiveData<DocumentSnapshot>()
    val userDataLiveData: LiveData<DocumentSnapshot> = _userDataLiveData

    enum class UserStatusState {
        ACTIVE, BLOCKED, FORCE_LOGOUT, NOT_FOUND
    }

    // Extra properties for specific user messages
    private val _blockReasonLiveData = MutableLiveData<String?>()
    val blockReasonLiveData: LiveData<String?> = _blockReasonLiveData

    private val _forceLogoutReasonLiveData = MutableLiveData<String?>()
    val forceLogoutReasonLiveData: LiveData<String?> = _forceLogoutReasonLiveData

    @Synchronized
    fun startListening(context: Context) {
        val userId = UserSessionManager.getUserId(context)
        // A missing or empty user ID reports NOT_FOUND without attaching a listener, so a later
        // call after login can still attach one.
        if (userId.isNullOrEmpty()) {
            _statusLiveData.postValue(UserStatusState.NOT_FOUND)
            return
        }

        // Prevent binding duplicate listeners
        if (registration != null) return

        // A new listener starts from no status and no user document, so a screen of the next session
        // is not sent the last session's BLOCKED / FORCE_LOGOUT / NOT_FOUND (which would log a re-login
        // straight out again) nor the last user's document (which home's email-link check reads).
        _statusLiveData.value = null
        _userDataLiveData.value = null
        val docRef = Firebase.firestore.collection("users").document(userId)
        // Stays attached until stopListening; while a registration exists, further calls return
        // early even if the stored user ID has changed.
        registration = docRef.addSnapshotListener { snapshot, e ->
            if (e != null) return@addSnapshotListener

            // Listener errors are dropped above, so observers keep the last posted values rather
            // than getting a new state.
            if (snapshot != null && snapshot.exists()) {
                _userDataLiveData.postValue(snapshot)

                // Sync balances
                val deposit = snapshot.getLong("depositBalance") ?: 0L
                // Missing balance fields are reported as 0, e.g. only depositBalance=500 gives
                // Pair(500, 0).
                val winning = snapshot.getLong("winningBalance") ?: 0L
                _balanceLiveData.postValue(Pair(deposit, winning))

                // Check account lock/force-logout status
                val isBlocked = snapshot.getBoolean("blocked") ?: false
                val isForceLogout = snapshot.getBoolean("forceLogout") ?: false

                // Blocked wins over force-logout: with both flags true only BLOCKED and
                // blockReason are posted.
                if (isBlocked) {
                    val reason = snapshot.getString("blockReason") ?: "Your account has been suspended by Admin."
                    // The reason is posted before the status, so it is queued to the main thread
                    // first and is set when status observers run.
                    _blockReasonLiveData.postValue(reason)
                    _statusLiveData.postValue(UserStatusState.BLOCKED)
                } else if (isForceLogout) {
                    val reason = snapshot.getString("forceLogoutReason") ?: "Session terminated by Admin."
                    _forceLogoutReasonLiveData.postValue(reason)
                    _statusLiveData.postValue(UserStatusState.FORCE_LOGOUT)
                } else {
                    _statusLiveData.postValue(UserStatusState.ACTIVE)
                }
            } else {
                // A null snapshot or a deleted or absent document both map to NOT_FOUND.
                _statusLiveData.postValue(UserStatusState.NOT_FOUND)
            }
        }
    }

    @Synchronized
    fun stopListening() {
        // Clearing the field lets the next startListening attach again; the LiveData keep their
        // last values.
        registration?.remove()
        registration = null
    }
}
