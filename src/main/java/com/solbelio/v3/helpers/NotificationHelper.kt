/*
 * Posts a notification saying that a diamond share to another user succeeded, on a channel this
 * helper registers. createNotificationChannel must run on Android 8.0 or later before
 * notifications on TRANSACTION_CHANNEL can show. On older versions it does nothing, and the
 * channel id is ignored.
 */
package com.solbelio.v3.helpers

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

import com.solbelio.v3.R
import com.solbelio.v3.models.User

import java.util.Random

class NotificationHelper(private val context: Context) {

    private val CHANNEL_ID = "TRANSACTION_CHANNEL"
    private val CHANNEL_NAME = "Transactions"
    private val CHANNEL_DESC = "Notifications for successful transactions"

    fun createNotificationChannel() {
        // Channels exist only from API 26. Creating one with an id that already exists updates it
        // instead of adding a second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            val channel = NotificationChannel(CHANNEL_ID, CHANNEL_NAME, importance).apply {
                description = CHANNEL_DESC
            }
            val notificationManager: NotificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(channel)
        }
    }

    fun showShareSuccessNotification(receiver: User, amount: Long) {
        val message = "💎 $amount Shared with ${receiver.name} (${receiver.mobile})"

        val builder = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.onesignal_icon)
            .setContentTitle("💎 Sharing Successful ✅")
            .setContentText(message)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setAutoCancel(true)

        try {
            with(NotificationManagerCompat.from(context)) {
                // Each call uses a new random id, so every share gets its own notification instead
                // of replacing the previous one.
                notify(Random().nextInt(), builder.build())
            }
        } catch (e: SecurityException) {
            e.printStackTrace()
        }
    }
}
