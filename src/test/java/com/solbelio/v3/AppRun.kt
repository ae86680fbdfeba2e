package com.solbelio.v3

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import com.google.firebase.firestore.FirebaseFirestore
import com.solbelio.v3.utils.GlobalUserStatusManager
import stubserver.StubServer
import java.io.File

/** Runs the app as its user does: from the launcher, following each screen it starts, with the stand-ins serving. */
object AppRun {
    val context get() = RuntimeEnvironment.getApplication()

    fun startServer() = StubServer.start(context.getString(R.string.api_secret_key))

    /** Empty stand-ins (all tests share one sandbox, so one store and one server) with the server running. */
    fun fresh() {
        // The user status listener is stopped before the store it listens on is reset.
        GlobalUserStatusManager.stopListening()
        FirebaseFirestore.reset()
        StubServer.reset()
        startServer()
    }

    /** The launcher activity from the manifest, then every activity that it (and the next) starts. */
    fun launch(): Activity = follow(open(context.packageManager.getLaunchIntentForPackage(context.packageName)!!))

    fun open(intent: Intent): Activity {
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        // setup() creates, starts, resumes and shows the activity; settle then lets its first
        // requests answer.
        return Robolectric.buildActivity(type, intent).setup().get().also { settle() }
    }

    /** Opens what the activity started last, until nothing new is started (requests to the system are passed over). */
    fun follow(activity: Activity): Activity {
        var current = activity
        while (true) {
            // nextStartedActivity removes the intent it returns, so each start is seen once. A
            // start with no component is skipped, and the loop reads the next one.
            val next = shadowOf(current).nextStartedActivity ?: return current
            if (next.component != null) current = open(next)
        }
    }

    /** Runs the main looper and waits for background replies (network, sockets) until [done] holds or 10 s pass. */
    fun settle(done: () -> Boolean = { false }) {
        // If done already holds, the deadline is now and the loop idles just once.
        val end = System.currentTimeMillis() + if (done()) 0 else 10_000
        do {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(50)
        } while (System.currentTimeMillis() < end)
        // One more idle after the deadline runs whatever the last replies posted.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The texts the screen shows, top to bottom. */
    fun texts(activity: Activity): List<String> = mutableListOf<String>().also { collect(activity.window.decorView, it) }

    private fun collect(view: View, out: MutableList<String>) {
        // A view that is not visible hides its whole subtree.
        if (view.visibility != View.VISIBLE) return
        // A blank text falls back to the hint, and a blank result is left out.
        if (view is TextView) (view.text?.toString() ?: "").ifBlank { view.hint?.toString() }?.takeIf { it.isNotBlank() }?.let { out += it }
        if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i), out)
    }

    fun png(activity: Activity, file: File) {
        val root = activity.window.decorView
        // createBitmap rejects a zero width or height, so a window not yet laid out gives a 1 by 1
        // image.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        file.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
