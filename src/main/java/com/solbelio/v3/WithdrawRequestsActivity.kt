/*
 * Lists the signed-in user's diamond withdraw requests on the shared list screen. Each request
 * shows the amount, game UID, status and time.
 */
package com.solbelio.v3

import android.os.Bundle
import com.solbelio.v3.utils.UserSessionManager
import com.google.firebase.Timestamp
import com.google.firebase.firestore.FirebaseFirestore

/** The user's diamond withdraw requests (diamond_withdraw_requests with this userId), newest first. */
class WithdrawRequestsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val list = setupListScreen("My Requests")
        val uid = UserSessionManager.getUserId(this) ?: return
        FirebaseFirestore.getInstance().collection("diamond_withdraw_requests").whereEqualTo("userId", uid).get()
            .addOnSuccessListener { docs ->
                list.show(docs.sortedByDescending { it.get("timestamp") as? Timestamp }.map {
                    "💎 ${it.getLong("diamondsAmount") ?: 0} to UID ${it.getString("gameUid") ?: ""}\n${it.getString("status") ?: ""} · ${formatTime(it.get("timestamp"))}"
                })
            }
    }
}
