/*
 * Loads the signed-in user's notifications once and lists each as three lines: title, message and
 * formatted time. Without a stored user id, the screen stays on its empty view.
 */
package com.solbelio.v3

import android.os.Bundle
import com.solbelio.v3.utils.UserSessionManager
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Query

/** The user's notifications (users/{uid}/notifications), newest first. */
class NotificationsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val list = setupListScreen("Notifications")
        val uid = UserSessionManager.getUserId(this) ?: return
        FirebaseFirestore.getInstance().collection("users").document(uid).collection("notifications")
            .orderBy("timestamp", Query.Direction.DESCENDING).get()
            .addOnSuccessListener { docs ->
                list.show(docs.map { "${it.getString("title") ?: ""}\n${it.getString("message") ?: ""}\n${formatTime(it.get("timestamp"))}" })
            }
    }
}
