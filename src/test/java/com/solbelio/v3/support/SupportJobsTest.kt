/*
 * Runs the customer-support flows against the in-process `SupportApi` and `StubServer`, starting
 * from the launcher with user "u-1" and one department, "Payments". Work done on other threads is
 * awaited with `waitFor`, which drains the main looper and polls a condition for up to 15 seconds.
 * `later()` moves the looper clock forward so that delayed polls fire. `startChat` walks from the
 * Support Center through department choice and the start form into the chat. Assertions then read
 * `SupportApi.CONVERSATIONS`, `SupportApi.MESSAGES` and `StubServer.FILES` to check what reached
 * the server.
 */
package com.solbelio.v3.support

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.firestore.FirebaseFirestore
import com.solbelio.v3.AppRun
import com.solbelio.v3.MainActivity
import com.solbelio.v3.R
import com.solbelio.v3.support.adapters.MessagesAdapter
import com.solbelio.v3.utils.UserSessionManager
import java.io.ByteArrayOutputStream
import java.io.File
import java.time.Duration
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import stubserver.StubServer
import stubserver.SupportApi

/** Each support job run from the launcher (home, Profile, "Customer Support"), as a user goes, against the stand-in support server. */
@RunWith(RobolectricTestRunner::class)
class SupportJobsTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        AppRun.fresh()
        FirebaseFirestore.getInstance().collection("users").document("u-1")
            .set(mapOf("name" to "Ali", "mobile" to "03001234567", "isUserLogin" to true, "isUserEmailLinkedApp" to true))
        UserSessionManager.saveUserSession(app, "u-1", "03001234567", "Ali")
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // The only department; `startChat` waits for exactly one row and taps it.
        SupportApi.addDepartment("Payments", "Deposits and withdrawals", "")
    }

    /** From the launcher: home, the Profile tab, then "Customer Support". */
    private fun openSupport(): SupportMainActivity {
        val home = AppRun.launch()
        assertTrue(home is MainActivity)
        home.findViewById<View>(R.id.nav_profile)!!.performClick()
        val profile = AppRun.follow(home)
        profile.findViewById<View>(R.id.layout_customer_support)!!.performClick()
        // The profile row's intent is followed like a real tap, so this also checks that the row
        // opens `SupportMainActivity`.
        return AppRun.follow(profile) as SupportMainActivity
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /**
     * Advances the main looper's clock by `ms`, running delayed tasks such as polling timers
     * without waiting in real time.
     */
    private fun later(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Fails with "timed out waiting for <what>" after 15 s. Each round drains the looper before
     * checking, so results posted by other threads are delivered first.
     */
    private fun waitFor(what: String, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 15000
        while (true) {
            idle()
            if (cond()) return
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            Thread.sleep(25)
        }
    }

    /** The texts the screen shows, after a layout pass. */
    private fun screen(a: Activity): List<String> {
        // Lays out at a fixed 1080×1920 so RecyclerView rows exist before their texts are
        // collected.
        val root = a.window.decorView
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 1920)
        return texts(root)
    }

    /**
     * Collects texts depth-first. A hidden view drops its whole subtree, so text inside gone
     * overlays is never reported.
     */
    private fun texts(v: View): List<String> = when {
        v.visibility != View.VISIBLE -> emptyList()
        v is TextView -> listOf(v.text.toString())
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    private fun nextStarted(a: Activity): Intent {
        var i: Intent? = null
        // Polls, because the start may be requested only after a background call returns.
        waitFor("an activity started from ${a.javaClass.simpleName}") { i = shadowOf(a).nextStartedActivity; i != null }
        return i!!
    }

    /**
     * Messages held by `SupportApi` for one conversation, in the order they were added.
     */
    private fun messages(conversationId: String) = SupportApi.MESSAGES.filter { it.getString("conversation_id") == conversationId }

    /** Opens the Support Center, picks the department, fills the start form and lands in the chat. */
    private fun startChat(main: SupportMainActivity, text: String): SupportChatActivity {
        main.findViewById<View>(R.id.support_fabNewChat)!!.performClick()
        // The intent the Support Center requested is used to build the next screen by hand, so the
        // flow continues with exactly that intent's extras.
        val select = Robolectric.buildActivity(SupportSelectManagerActivity::class.java, nextStarted(main)).setup().get()
        val list = select.findViewById<RecyclerView>(R.id.support_recyclerManagers)!!
        waitFor("the departments") { list.adapter!!.itemCount == 1 }
        assertTrue(screen(select).containsAll(listOf("Payments", "Deposits and withdrawals")))
        list.getChildAt(0).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("Chat with Payments", dialog.findViewById<TextView>(R.id.support_tvChatWith)!!.text.toString())
        // The form is prefilled with the session's user name.
        assertEquals("Ali", dialog.findViewById<EditText>(R.id.support_etUserName)!!.text.toString())
        dialog.findViewById<EditText>(R.id.support_etInitialMessage)!!.setText(text)
        dialog.findViewById<View>(R.id.support_btnStartChat)!!.performClick()
        val chat = Robolectric.buildActivity(SupportChatActivity::class.java, nextStarted(select)).setup().get()
        // Returns only once the chat shows the first message, i.e. after its history has loaded
        // from the server.
        waitFor("the chat history") { screen(chat).contains(text) }
        return chat
    }

    /**
     * The chat's conversation id comes from its starting intent.
     */
    private fun conversationId(chat: SupportChatActivity) = chat.intent.getStringExtra("conversation_id")!!

    private fun send(chat: SupportChatActivity, text: String) {
        chat.findViewById<EditText>(R.id.support_etMessage)!!.setText(text)
        // Drains the looper between typing and sending so anything reacting to the text change
        // runs first.
        idle()
        chat.findViewById<View>(R.id.support_btnSend)!!.performClick()
    }

    @Test
    fun seeMyConversations() {
        val main = openSupport()
        // Before any chat exists, the list shows its empty state.
        waitFor("the empty list") { main.findViewById<View>(R.id.support_emptyState)!!.visibility == View.VISIBLE }
        startChat(main, "My deposit is missing")
        // The conversation list refreshes on a timer, so the clock is advanced to reach its next
        // poll.
        later(3000) // the list's next poll
        waitFor("my conversation in the list") { screen(main).containsAll(listOf("Payments", "My deposit is missing")) }
        assertEquals(View.GONE, main.findViewById<View>(R.id.support_emptyState)!!.visibility)
    }

    @Test
    fun startAChat() {
        val main = openSupport()
        val chat = startChat(main, "My deposit is missing")
        assertEquals("Payments", chat.findViewById<TextView>(R.id.support_chat_tvManagerName)!!.text.toString())
        val conv = SupportApi.CONVERSATIONS[conversationId(chat)]!!
        // The conversation records the session's user id, name and phone.
        assertEquals(listOf("u-1", "Ali", "03001234567"), listOf("created_by", "user_name", "user_phone").map { conv.getString(it) })
        assertEquals(listOf("My deposit is missing"), messages(conv.getString("id")).map { it.getString("message") })
    }

    @Test
    fun sendAText() {
        val chat = startChat(openSupport(), "Hello")
        send(chat, "It was 500 rupees")
        // First waits until the text reaches the server, then advances the clock so the chat's
        // poll brings it back onto the screen.
        waitFor("the text in the store") { messages(conversationId(chat)).any { it.getString("message") == "It was 500 rupees" } }
        later(3000)
        waitFor("the text from the server") { screen(chat).contains("It was 500 rupees") }
        // The last stored message is attributed to the user.
        assertEquals("user", messages(conversationId(chat)).last().getString("sender_type"))
    }

    @Test
    fun sendImageVideoAndDocument() {
        val chat = startChat(openSupport(), "Proof attached")
        // A real 8×8 PNG for the image pick; the video and document are plain byte arrays.
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
        val picks = listOf(0 to png, 1 to ByteArray(3000) { it.toByte() }, 2 to "receipt 500".toByteArray())
        for ((option, bytes) in picks) {
            chat.findViewById<View>(R.id.support_btnAttach)!!.performClick()
            val list = (ShadowDialog.getLatestDialog() as AlertDialog).listView
            // Picks option 0, 1 or 2 in the attach dialog, which must ask for content with
            // `ACTION_GET_CONTENT`.
            list.performItemClick(list.adapter.getView(option, null, list), option, option.toLong())
            val request = shadowOf(chat).nextStartedActivityForResult
            assertEquals(Intent.ACTION_GET_CONTENT, request.intent.action)
            val file = File(app.cacheDir, "pick_$option").apply { writeBytes(bytes) }
            // Answers that request with a file written to the cache, as a picker would return a
            // content choice.
            shadowOf(chat).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
            val type = listOf("image", "video", "file")[option]
            waitFor("the $type message in the store") { messages(conversationId(chat)).any { it.getString("message_type") == type } }
            val url = messages(conversationId(chat)).last().getString("attachment_url")
            // Video and document bytes must arrive unchanged; for the image only a non-empty
            // upload is required.
            if (type != "image") assertArrayEquals(bytes, StubServer.FILES[url])
            assertTrue(StubServer.FILES[url]!!.isNotEmpty())
        }
        // `drop(1)` skips the opening "Proof attached"; each attachment stores its own caption.
        assertEquals(listOf("Sent an image", "Sent a video", "Sent a document"), messages(conversationId(chat)).drop(1).map { it.getString("message") })
    }

    @Test
    fun recordSendAndPlayAVoiceMessage() {
        // Recording needs the microphone permission granted up front, or the overlay would not
        // open.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val chat = startChat(openSupport(), "Listen")
        chat.findViewById<View>(R.id.support_btnMic)!!.performClick()
        assertEquals(View.VISIBLE, chat.findViewById<View>(R.id.support_voiceRecordingOverlay)!!.visibility)
        // What the microphone recorded: the recorder stand-in writes nothing, so the test writes the file.
        val voice = SupportChatActivity::class.java.getDeclaredField("voiceFile").apply { isAccessible = true }.get(chat) as File
        val audio = ByteArray(4096) { (it % 251).toByte() }
        voice.writeBytes(audio)
        chat.findViewById<View>(R.id.support_btnSendVoice)!!.performClick()
        assertEquals(View.GONE, chat.findViewById<View>(R.id.support_voiceRecordingOverlay)!!.visibility)
        waitFor("the voice message in the store") { messages(conversationId(chat)).any { it.getString("message_type") == "audio" } }
        val url = messages(conversationId(chat)).last().getString("attachment_url")
        // The uploaded audio must match the written bytes exactly.
        assertArrayEquals(audio, StubServer.FILES[url])

        later(3000)
        // After the next poll the chat downloads the audio to this local file; the wait is
        // complete once its length reaches the 4096 bytes sent.
        val cached = MessagesAdapter.getLocalAudioFile(chat, url)
        waitFor("the voice message downloaded") { cached.length() == audio.size.toLong() }
        // Registers a 5000 ms duration with no preparation delay for that path, so the shadow
        // media player can prepare and start it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cached.absolutePath), ShadowMediaPlayer.MediaInfo(5000, 0))
        val list = chat.findViewById<RecyclerView>(R.id.support_recyclerMessages)!!
        // Re-lays out on each call and takes the last row's play button, since rows can be rebound
        // between calls.
        val play = { screen(chat); list.getChildAt(list.childCount - 1).findViewById<ImageView>(R.id.support_btnVoicePlay)!! }
        waitFor("the play button") { play().visibility == View.VISIBLE }
        play().performClick()
        idle()
        // After the tap the button shows the pause icon, meaning playback started.
        assertEquals(R.drawable.support_ic_pause, shadowOf(play().drawable).createdFromResId)
    }

    @Test
    fun seeTheAdminTypingAndReplies() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val chat = startChat(openSupport(), "Anyone there?")
        val id = conversationId(chat)
        // A voice message begun and cancelled first: the typing poll goes on after it.
        chat.findViewById<View>(R.id.support_btnMic)!!.performClick()
        chat.findViewById<View>(R.id.support_btnCancelRecording)!!.performClick()
        assertEquals(View.GONE, chat.findViewById<View>(R.id.support_voiceRecordingOverlay)!!.visibility)
        val name = chat.findViewById<TextView>(R.id.support_chat_tvManagerName)!!
        // The subtitle is taken as the second child of the name's parent, so it depends on that
        // layout's child order.
        val subtitle = (name.parent as ViewGroup).getChildAt(1) as TextView
        // Sets the admin-typing flag while holding the `SupportApi` class lock.
        synchronized(SupportApi::class.java) { SupportApi.CONVERSATIONS[id]!!.put("is_typing_admin", 1) }
        // Two seconds on the clock reach the typing poll.
        later(2000)
        waitFor("Typing...") { subtitle.text.toString() == "Typing..." }

        // Clears the typing flag and adds an admin reply together under the same lock.
        synchronized(SupportApi::class.java) {
            SupportApi.CONVERSATIONS[id]!!.put("is_typing_admin", 0)
            SupportApi.addMessage(JSONObject().put("conversation_id", id).put("sender_type", "admin").put("sender_id", "admin-1").put("message", "Checking your deposit now"))
        }
        later(3000)
        waitFor("the admin's reply") { screen(chat).contains("Checking your deposit now") }
        // Once typing has stopped, a further second of polling returns the subtitle to "Online".
        later(1000)
        waitFor("Online") { subtitle.text.toString() == "Online" }
        // Showing the reply also leads to it being marked read on the server.
        waitFor("the reply marked read") { messages(id).last().getBoolean("is_read") }
    }
}
