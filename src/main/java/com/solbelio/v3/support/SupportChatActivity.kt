/*
 * Runs one support conversation screen: a message list refreshed by polling through
 * SupportApiService, a text box, three attachment pickers and a voice recorder. Outgoing items
 * appear at once under local ids that change as the send moves on. Uploads start as upload_,
 * become temp_ when the remote URL arrives, and turn done_ when the send call succeeds; text
 * messages go straight from temp_ to done_. Each poll rebuilds the list from the server's messages
 * plus any local upload_ or temp_ entries, so done_ entries give way to the server's copy. One
 * main-thread Handler runs the typing-status poll, the typing timeout and the recording timer, and
 * a second Handler animates the waveform bars.
 */
package com.solbelio.v3.support

import android.Manifest
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.graphics.Color
import android.media.MediaRecorder
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.OpenableColumns
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.animation.AnimationUtils
import android.view.animation.DecelerateInterpolator
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.solbelio.v3.R
import com.solbelio.v3.support.adapters.MessagesAdapter
import com.solbelio.v3.support.models.Message
import com.solbelio.v3.support.services.FileUploadService
import com.solbelio.v3.utils.UserSessionManager
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import de.hdodenhof.circleimageview.CircleImageView
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * Reads the intent extras conversation_id, manager_name and manager_image; when one is absent the
 * screen uses an empty id, "Support" or no avatar image.
 */
class SupportChatActivity : AppCompatActivity() {

    private lateinit var apiService: SupportApiService
    private lateinit var fileUploadService: FileUploadService
    private lateinit var recyclerView: RecyclerView
    private lateinit var etMessage: EditText
    private lateinit var btnSend: FrameLayout
    private lateinit var btnMic: FrameLayout
    private lateinit var btnAttach: View
    private lateinit var progressBar: ProgressBar
    private lateinit var voiceOverlay: LinearLayout
    private lateinit var inputBar: LinearLayout
    private lateinit var tvRecordingTimer: TextView
    private lateinit var recordingDot: View

    /**
     * Backs the adapter directly and is changed in place, so every change must be followed by the
     * matching adapter notify call.
     */
    private val messages = mutableListOf<Message>()
    private lateinit var adapter: MessagesAdapter

    /**
     * Sent with every API call; empty when the intent has no conversation_id.
     */
    private var conversationId: String = ""
    /**
     * True until the first poll answers, whether it succeeds or fails; it controls the progress
     * bar and the first scroll.
     */
    private var isFirstLoad = true

    // Voice recording
    private var mediaRecorder: MediaRecorder? = null
    /**
     * Recording target in cacheDir; the send path and the cancel path both delete it.
     */
    private var voiceFile: File? = null
    private var isRecording = false
    /**
     * Counts up once per second from 0 while recording and drives the mm:ss label.
     */
    private var recordingSeconds = 0
    /**
     * Shared by the typing poll, the typing timeout and the recording timer, so code that stops
     * one of them removes that one Runnable rather than clearing the whole queue.
     */
    private val timerHandler = Handler(Looper.getMainLooper())
    /**
     * Carries only the waveform loop, so stopRecordingInternal can clear it with
     * removeCallbacksAndMessages(null).
     */
    private val waveHandler = Handler(Looper.getMainLooper())
    /**
     * The twelve bar views from the recording overlay, animated as a group by animateWaveform.
     */
    private lateinit var waveViews: List<View>
    private var dotPulseAnimator: ObjectAnimator? = null

    // Typing indicator
    private val typingTimeoutRunnable = Runnable {
        sendTypingStatus(false)
    }
    private var originalManagerName = ""
    /**
     * Last typing value sent to the server; sendTypingStatus skips any call that would send the
     * same value again.
     */
    private var lastTypingState = false 
    /**
     * Kept so that onDestroy can stop the repeating typing poll.
     */
    private var typingStatusRunnable: Runnable? = null
    /**
     * Kept so that stopRecordingInternal can remove only this runnable from the shared
     * timerHandler.
     */
    private var recordingTimerRunnable: Runnable? = null

    /**
     * Result launchers are created as fields because AndroidX requires registration before the
     * activity is started; a null uri means the user backed out, so nothing happens.
     */
    private val pickImage = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        uri?.let { uploadImage(it) }
    }

    private val pickVideo = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        uri?.let { uploadVideo(it) }
    }

    private val pickDocument = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        uri?.let { uploadDocument(it) }
    }

    companion object {
        /**
         * Request code that onRequestPermissionsResult matches to restart recording after the user
         * grants the permission.
         */
        private const val RECORD_AUDIO_PERMISSION = 101
    }

    /**
     * The order matters: services first, then views and adapter, then listeners, and finally
     * polling and the status calls, because the poll callbacks touch the adapter and the progress
     * bar.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.support_activity_chat)

        apiService = SupportApiService(this)
        fileUploadService = FileUploadService()
        SupportSoundManager.init()
        conversationId = intent.getStringExtra("conversation_id") ?: ""

        // Set header
        originalManagerName = intent.getStringExtra("manager_name") ?: "Support"
        // An empty image string skips Glide, so the avatar keeps whatever the layout gives it.
        val managerImage = intent.getStringExtra("manager_image") ?: ""
        findViewById<TextView>(R.id.support_chat_tvManagerName).text = originalManagerName
        findViewById<CircleImageView>(R.id.support_chat_imgManagerAvatar).let { avatar ->
            if (managerImage.isNotEmpty()) {
                Glide.with(this)
                    .load(managerImage)
                    .placeholder(R.drawable.support_ic_person)
                    .circleCrop()
                    .into(avatar)
            }
        }

        findViewById<ImageView>(R.id.support_chat_btnBack).setOnClickListener { finish() }

        // Init views
        recyclerView = findViewById(R.id.support_recyclerMessages)
        etMessage = findViewById(R.id.support_etMessage)
        btnSend = findViewById(R.id.support_btnSend)
        btnMic = findViewById(R.id.support_btnMic)
        btnAttach = findViewById(R.id.support_btnAttach)
        progressBar = findViewById(R.id.support_chat_progressBar)
        voiceOverlay = findViewById(R.id.support_voiceRecordingOverlay)
        inputBar = findViewById(R.id.support_inputBar)
        tvRecordingTimer = findViewById(R.id.support_tvRecordingTimer)
        recordingDot = findViewById(R.id.support_recordingDot)

        waveViews = listOf(
            findViewById(R.id.support_wave1), findViewById(R.id.support_wave2),
            findViewById(R.id.support_wave3), findViewById(R.id.support_wave4),
            findViewById(R.id.support_wave5), findViewById(R.id.support_wave6),
            findViewById(R.id.support_wave7), findViewById(R.id.support_wave8),
            findViewById(R.id.support_wave9), findViewById(R.id.support_wave10),
            findViewById(R.id.support_wave11), findViewById(R.id.support_wave12)
        )

        val layoutManager = LinearLayoutManager(this)
        // Stacks items from the bottom so a short conversation sits against the input bar.
        layoutManager.stackFromEnd = true
        recyclerView.layoutManager = layoutManager
        adapter = MessagesAdapter(messages)
        recyclerView.adapter = adapter

        // TextWatcher — show send when typing, mic when empty, trigger typing status
        etMessage.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            // Shows the send button when the box has text and the mic when it is empty, and
            // reports typing state to the server.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val hasText = !s.isNullOrEmpty()
                if (hasText) {
                    if (btnMic.visibility == View.VISIBLE) {
                        // The swap runs only while the mic is visible, so later keystrokes skip
                        // it; the send button starts growing only after the mic's 150 ms shrink
                        // ends.
                        btnMic.animate().scaleX(0f).scaleY(0f).alpha(0f).setDuration(150).withEndAction {
                            btnMic.visibility = View.GONE
                            btnSend.visibility = View.VISIBLE
                            btnSend.scaleX = 0f; btnSend.scaleY = 0f; btnSend.alpha = 0f
                            btnSend.animate().scaleX(1f).scaleY(1f).alpha(1f).setDuration(150).start()
                        }.start()
                    }
                    // Sends typing-on only when the box goes from empty to having text.
                    if (!lastTypingState) {
                        sendTypingStatus(true)
                    }
                    // Each keystroke pushes the timeout back, so typing-off goes out 2000 ms after
                    // the last change.
                    timerHandler.removeCallbacks(typingTimeoutRunnable)
                    timerHandler.postDelayed(typingTimeoutRunnable, 2000)
                } else {
                    if (btnSend.visibility == View.VISIBLE) {
                        btnSend.animate().scaleX(0f).scaleY(0f).alpha(0f).setDuration(150).withEndAction {
                            btnSend.visibility = View.GONE
                            btnMic.visibility = View.VISIBLE
                            btnMic.scaleX = 0f; btnMic.scaleY = 0f; btnMic.alpha = 0f
                            btnMic.animate().scaleX(1f).scaleY(1f).alpha(1f).setDuration(150).start()
                        }.start()
                    }
                    // An empty box, including the clear done by sendMessage, reports typing-off at
                    // once and cancels the pending timeout.
                    sendTypingStatus(false)
                    timerHandler.removeCallbacks(typingTimeoutRunnable)
                }
            }
            override fun afterTextChanged(s: Editable?) {}
        })

        // Starting state: mic shown and send hidden, matching the empty input box.
        btnMic.visibility = View.VISIBLE
        btnSend.visibility = View.GONE

        btnAttach.setOnClickListener { showAttachmentPicker() }
        btnSend.setOnClickListener { sendMessage() }
        // One button both starts and stops recording; a stop sends the recording.
        btnMic.setOnClickListener {
            if (isRecording) stopVoiceRecordingAndSend() else startVoiceRecording()
        }
        findViewById<LinearLayout>(R.id.support_btnCancelRecording).setOnClickListener {
            cancelVoiceRecording()
        }
        findViewById<FrameLayout>(R.id.support_btnSendVoice).setOnClickListener {
            stopVoiceRecordingAndSend()
        }

        startPolling()
        startTypingPolling()
        apiService.markMessagesAsRead(conversationId)
        apiService.registerNotificationSubscription(conversationId)
        apiService.setOnlineStatus(conversationId, true)
    }

    /**
     * Dialog item indexes 0, 1 and 2 map to the image, video and any-type pickers.
     */
    private fun showAttachmentPicker() {
        val options = arrayOf("Image", "Video", "Document")
        MaterialAlertDialogBuilder(this)
            .setTitle("Send Attachment")
            .setItems(options) { _, which ->
                when (which) {
                    0 -> pickImage.launch("image/*")
                    1 -> pickVideo.launch("video/*")
                    2 -> pickDocument.launch("*/*")
                }
            }.show()
    }

    // ── Messages Polling ──
    private fun startPolling() {
        if (isFirstLoad) progressBar.visibility = View.VISIBLE
        // Each success replaces the list with the server copy plus the local upload_ and temp_
        // entries, added after it; local entries renamed to done_ are dropped here and the
        // server's own copy takes their place.
        apiService.startMessagesPolling(
            conversationId = conversationId,
            onSuccess = { newMsgs ->
                if (isFirstLoad) { progressBar.visibility = View.GONE; isFirstLoad = false }
                // Keep local upload/temp messages across refreshes
                val optimisticMessages = messages.filter { it.id.startsWith("upload_") || it.id.startsWith("temp_") }
                val oldCount = messages.size
                
                messages.clear()
                messages.addAll(newMsgs)
                messages.addAll(optimisticMessages)
                
                adapter.notifyDataSetChanged()
                if (messages.isNotEmpty() && (messages.size > oldCount || oldCount == 0)) {
                    // Scrolls to the end only when the list grew or was empty before; for example
                    // 5 items becoming 6 scrolls, and 6 staying 6 does not.
                    recyclerView.scrollToPosition(messages.size - 1)
                }
                // Sound alerts
                if (oldCount > 0 && newMsgs.size > oldCount) {
                    // The sound needs an earlier non-empty list. oldCount includes local entries,
                    // so a list of 9 server messages and 1 temp_ message needs 11 server messages
                    // before the sound plays.
                    val latest = newMsgs.lastOrNull()
                    if (latest?.sender_type != "user") {
                        SupportSoundManager.playMessageReceived()
                    }
                }
                // Mark as read
                apiService.markMessagesAsRead(conversationId)
            },
            onError = {
                if (isFirstLoad) { progressBar.visibility = View.GONE; isFirstLoad = false }
            }
        )
    }

    // ── Typing status polling ──
    private fun startTypingPolling() {
        // Reschedules itself every 2000 ms. checkTypingStatus returns at once, so requests may
        // overlap if one takes longer than the interval.
        typingStatusRunnable = object : Runnable {
            override fun run() {
                checkTypingStatus()
                timerHandler.postDelayed(this, 2000)
            }
        }
        timerHandler.post(typingStatusRunnable!!)
    }

    private fun checkTypingStatus() {
        // Runs the blocking OkHttp call on its own thread. Any failure, such as a non-JSON body or
        // a missing key, is dropped silently until the next poll.
        Thread {
            try {
                val client = OkHttpClient()
                val request = Request.Builder()
                    .url("${com.solbelio.v3.AppConfig.SUPPORT_BASE_URL}/api/conversations.php?id=$conversationId")
                    .get().build()
                val response = client.newCall(request).execute()
                val json = JSONObject(response.body?.string() ?: "")
                if (json.optBoolean("success")) {
                    val conv = json.getJSONObject("conversation")
                    // Only the integer 1 counts as typing; a missing field reads as 0.
                    val isAdminTyping = conv.optInt("is_typing_admin", 0) == 1
                    // Views may only be changed on the main thread, so the subtitle update is
                    // posted there.
                    runOnUiThread {
                        val nameTv = findViewById<TextView>(R.id.support_chat_tvManagerName)
                        // The subtitle is taken as the second child of the name's parent layout;
                        // if the layout differs, the safe casts give null and the text stays as it
                        // is.
                        val subtitleTv = (nameTv.parent as? LinearLayout)?.getChildAt(1) as? TextView
                        if (isAdminTyping) {
                            subtitleTv?.text = "Typing..."
                            subtitleTv?.setTextColor(Color.parseColor("#34B7F1"))
                        } else {
                            // Restore to normal status
                            subtitleTv?.text = "Online"
                            subtitleTv?.setTextColor(Color.parseColor("#4CAF50"))
                        }
                    }
                }
            } catch (e: Exception) { }
        }.start()
    }

    private fun sendTypingStatus(isTyping: Boolean) {
        // Deduplicates calls: repeated calls with the same value send nothing, and only changes
        // reach the server.
        if (lastTypingState == isTyping) return
        lastTypingState = isTyping
        
        // A PUT to messages.php marks this user's typing flag; the response is closed unread.
        Thread {
            try {
                val client = OkHttpClient()
                val json = JSONObject().apply {
                    put("conversation_id", conversationId)
                    put("role", "user")
                    put("is_typing", if (isTyping) 1 else 0)
                }
                val body = json.toString().toRequestBody("application/json".toMediaType())
                val request = Request.Builder()
                    .url("${com.solbelio.v3.AppConfig.SUPPORT_BASE_URL}/api/messages.php")
                    .put(body).build()
                client.newCall(request).execute().close()
            } catch (e: Exception) { }
        }.start()
    }

    // ── Send text message with optimistic UI ──
    private fun sendMessage() {
        // Trimmed text is sent, so input made only of spaces sends nothing.
        val text = etMessage.text.toString().trim()
        if (text.isEmpty()) return

        // Clearing fires the TextWatcher, which swaps the mic back in and reports typing-off.
        etMessage.text.clear()

        val senderId = UserSessionManager.getUserId(this) ?: "user"
        val senderName = UserSessionManager.getUserName(this) ?: "You"
        // The temp_ prefix keeps this entry through polls until the send succeeds.
        val localId = "temp_${System.currentTimeMillis()}"

        // Add immediately
        messages.add(Message(
            id = localId, conversation_id = conversationId, sender_type = "user",
            sender_id = senderId, message = text, message_type = "text",
            sender_name = senderName, created_at = nowPkTime()
        ))
        // Shown right away, before the server answers.
        adapter.notifyItemInserted(messages.size - 1)
        recyclerView.scrollToPosition(messages.size - 1)
        SupportSoundManager.playMessageSent()

        // On success the id becomes done_, so the next poll drops the local copy. On error the
        // temp_ entry stays in the list and a toast shows the error text.
        apiService.sendMessage(
            conversationId = conversationId,
            messageText = text,
            onSuccess = {
                val idx = messages.indexOfFirst { it.id == localId }
                if (idx != -1) {
                    messages[idx].id = "done_$localId"
                    adapter.notifyItemChanged(idx)
                }
            },
            onError = { err -> Toast.makeText(this, err, Toast.LENGTH_SHORT).show() }
        )
    }

    // ── Upload flows ──────────────────────────────────────────────────────────

    /**
     * Add a local media message immediately with upload_ prefix ID.
     * Polling keeps messages whose id starts with "upload_" or "temp_".
     */
    private fun addLocalMediaMessage(uploadId: String, localUri: String, type: String, text: String, fileSize: String = "") {
        // fileSize also works as status text: callers pass "Uploading..." until
        // finalizeMediaUpload puts in the real size; images pass the empty default.
        val senderId = UserSessionManager.getUserId(this) ?: "user"
        val senderName = UserSessionManager.getUserName(this) ?: "You"
        val msg = Message(
            id = uploadId,
            conversation_id = conversationId,
            sender_type = "user",
            sender_id = senderId,
            message = text,
            message_type = type,
            file_url = localUri,
            sender_name = senderName,
            created_at = nowPkTime(),
            file_size = fileSize
        )
        // Added after the server list at the end of messages, just as polling appends local
        // entries.
        messages.add(msg)
        adapter.notifyItemInserted(messages.size - 1)
        recyclerView.scrollToPosition(messages.size - 1)
    }

    /**
     * After upload completes: find the local message by uploadId,
     * replace its id and file_url with a temp id and the remote URL, fire the sendXMessage API.
     */
    private fun finalizeMediaUpload(uploadId: String, remoteUrl: String, fileSize: String = "") {
        // If the entry is gone, such as after handleUploadError removed it, nothing is sent.
        val idx = messages.indexOfFirst { it.id == uploadId }
        if (idx == -1) return

        val msg = messages[idx]
        // Changing upload_ to temp_ keeps the entry through polls while the send call is in
        // flight.
        val sendLocalId = "temp_${System.currentTimeMillis()}"

        // Update the local message to point to remote URL
        messages[idx] = msg.copy(id = sendLocalId, file_url = remoteUrl, file_size = fileSize)
        // The copy replaces the entry so the row shows the remote URL and the real size.
        adapter.notifyItemChanged(idx)

        // Finds the entry again by id at callback time, because polls rebuild the list and indexes
        // shift; the trailing Unit fits the callback type.
        val onSuccess = {
            val sentIdx = messages.indexOfFirst { it.id == sendLocalId }
            if (sentIdx != -1) { messages[sentIdx].id = "done_$sendLocalId"; adapter.notifyItemChanged(sentIdx) }
            Unit
        }
        val onError = { err: String ->
            Toast.makeText(this, err, Toast.LENGTH_SHORT).show()
            Unit
        }

        // The local message_type chooses the API call; any other type skips the send and leaves
        // the temp_ entry.
        when (msg.message_type) {
            "image" -> apiService.sendImageMessage(conversationId, remoteUrl, onSuccess, onError)
            "video" -> apiService.sendVideoMessage(conversationId, remoteUrl, onSuccess, onError)
            "audio" -> apiService.sendVoiceMessage(conversationId, remoteUrl, onSuccess, onError)
            "file"  -> apiService.sendDocumentMessage(conversationId, remoteUrl, onSuccess, onError)
        }
    }

    /**
     * Removes the placeholder so a failed upload leaves no row behind.
     */
    private fun handleUploadError(uploadId: String, error: String) {
        val idx = messages.indexOfFirst { it.id == uploadId }
        if (idx != -1) { messages.removeAt(idx); adapter.notifyItemRemoved(idx) }
        Toast.makeText(this, "Upload failed: $error", Toast.LENGTH_LONG).show()
    }

    // ── Image upload ──
    private fun uploadImage(uri: Uri) {
        // Uses the millisecond clock for the id, so two picks in the same millisecond would share
        // an id and the index lookups would find the first one.
        val uploadId = "upload_${System.currentTimeMillis()}"
        val localUri = uri.toString()
        // Images pass no fileSize, so their status text stays empty.
        addLocalMediaMessage(uploadId, localUri, "image", "Photo")

        try {
            val inputStream = contentResolver.openInputStream(uri)
            // Decodes the whole image into memory before the upload; a null bitmap makes !! throw,
            // and the catch removes the placeholder.
            val bitmap = inputStream.use { BitmapFactory.decodeStream(it) }
            fileUploadService.uploadImage(
                bitmap = bitmap!!,
                onSuccess = { remoteUrl -> finalizeMediaUpload(uploadId, remoteUrl) },
                onError = { err -> handleUploadError(uploadId, err) }
            )
        } catch (e: Exception) {
            // Catches only failures thrown while starting the upload; failures later in the upload
            // arrive through onError.
            handleUploadError(uploadId, "Failed to load image")
        }
    }

    // ── Video upload ──
    private fun uploadVideo(uri: Uri) {
        val uploadId = "upload_${System.currentTimeMillis()}"
        val localUri = uri.toString()
        // The local content URI is shown until the remote URL replaces it.
        addLocalMediaMessage(uploadId, localUri, "video", "Video", "Uploading...")

        try {
            // A null stream returns here without removing the placeholder.
            val inputStream = contentResolver.openInputStream(uri) ?: return
            // The upload name always ends in .mp4, whatever the source format.
            val fileName = "video_${System.currentTimeMillis()}.mp4"
            // The provider's MIME type is used when it gives one; otherwise video/mp4.
            val mimeType = contentResolver.getType(uri) ?: "video/mp4"
            
            // Before the send, a local copy is saved under the remote file name, then the message
            // is finalized.
            fileUploadService.uploadFile(
                inputStream = inputStream,
                fileName = fileName,
                mimeType = mimeType,
                onSuccess = { remoteUrl, fileSize -> 
                    copyUriToSupportFolder(uri, remoteUrl)
                    finalizeMediaUpload(uploadId, remoteUrl, fileSize) 
                },
                onError = { err -> handleUploadError(uploadId, err) }
            )
        } catch (e: Exception) {
            handleUploadError(uploadId, "Failed to process video")
        }
    }

    /**
     * Copies the picked video into the app's external Movies/SupportVideos folder; failures are
     * only printed and never block the send.
     */
    private fun copyUriToSupportFolder(uri: Uri, remoteUrl: String) {
        try {
            // The last path part of the URL becomes the file name; for example
            // ".../uploads/abc.mp4" gives "abc.mp4".
            val fileName = remoteUrl.substringAfterLast('/')
            // getExternalFilesDir is app-specific storage, so no storage permission is needed.
            val dir = File(getExternalFilesDir(Environment.DIRECTORY_MOVIES), "SupportVideos")
            if (!dir.exists()) dir.mkdirs()
            val dest = File(dir, fileName)
            
            val inputStream = contentResolver.openInputStream(uri)
            val outputStream = FileOutputStream(dest)
            // A null input stream leaves an empty destination file.
            inputStream?.copyTo(outputStream)
            inputStream?.close()
            outputStream.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // ── Document upload ──
    private fun uploadDocument(uri: Uri) {
        // The document's display name is both the message text and the upload name.
        val uploadId = "upload_${System.currentTimeMillis()}"
        // Fallback name used when the provider gives no display name or the query fails.
        var fileName = "document_${System.currentTimeMillis()}"
        
        try {
            // Query failures are ignored and the fallback name stays.
            val cursor = contentResolver.query(uri, null, null, null, null)
            cursor?.use {
                if (it.moveToFirst()) {
                    val nameIndex = it.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                    // A negative index means the provider has no DISPLAY_NAME column.
                    if (nameIndex >= 0) fileName = it.getString(nameIndex)
                }
            }
        } catch (e: Exception) {}
        
        val localUri = uri.toString()
        // Added after the name lookup so the row shows the real name from the start.
        addLocalMediaMessage(uploadId, localUri, "file", fileName, "Uploading...")

        try {
            val inputStream = contentResolver.openInputStream(uri)
            if (inputStream != null) {
                // Unknown types go up as a generic binary stream.
                val mimeType = contentResolver.getType(uri) ?: "application/octet-stream"
                fileUploadService.uploadFile(
                    inputStream = inputStream,
                    fileName = fileName,
                    mimeType = mimeType,
                    onSuccess = { remoteUrl, fileSize -> finalizeMediaUpload(uploadId, remoteUrl, fileSize) },
                    onError = { err -> handleUploadError(uploadId, err) }
                )
            }
        } catch (e: Exception) {
            handleUploadError(uploadId, "Failed to process document")
        }
    }

    // ── Voice recording ──
    private fun startVoiceRecording() {
        // Without the permission, this asks for it and returns; onRequestPermissionsResult calls
        // back in when it is granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.RECORD_AUDIO), RECORD_AUDIO_PERMISSION)
            return
        }
        try {
            // Each recording gets its own cache file named by the millisecond clock.
            voiceFile = File(cacheDir, "voice_${System.currentTimeMillis()}.m4a")
            // MediaRecorder requires this order: source, then format, then encoder and output,
            // then prepare before start; setting them out of order throws.
            MediaRecorder().also { mediaRecorder = it }.apply {
                setAudioSource(MediaRecorder.AudioSource.MIC)
                setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
                setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
                // Records AAC at 44100 Hz and 128000 bit/s in an MPEG-4 container, matching the
                // .m4a name and the audio/mp4 upload type.
                setAudioSamplingRate(44100)
                setAudioEncodingBitRate(128000)
                setOutputFile(voiceFile!!.absolutePath)
                prepare()
                start()
            }
            // The UI switches over only after start() succeeded; a failure above lands in the
            // catch with the input bar still showing.
            isRecording = true
            inputBar.visibility = View.GONE
            voiceOverlay.visibility = View.VISIBLE
            voiceOverlay.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_bottom))
            btnMic.setBackgroundResource(R.drawable.support_bg_mic_recording)
            startRecordingDotPulse()
            SupportSoundManager.playRecordingStart(this)
            // Reset before the timer starts, so the first tick shows 0:00.
            recordingSeconds = 0
            startRecordingTimer()
            animateWaveform()
        } catch (e: Exception) {
            mediaRecorder?.release(); mediaRecorder = null
            Toast.makeText(this, "Cannot start recording", Toast.LENGTH_SHORT).show()
        }
    }

    private fun stopVoiceRecordingAndSend() {
        // Guards against a second tap or a tap on the overlay send button once recording has
        // stopped.
        if (!isRecording) return
        SupportSoundManager.playRecordingStop()
        // The recorder must be stopped before the file is read, because stop finalizes the MPEG-4
        // file.
        stopRecordingInternal()
        val file = voiceFile ?: return
        // A missing or zero-length file sends nothing.
        if (!file.exists() || file.length() == 0L) return

        val uploadId = "upload_${System.currentTimeMillis()}"
        val localUri = Uri.fromFile(file).toString()
        addLocalMediaMessage(uploadId, localUri, "audio", "Voice message", "Uploading...")

        // The cache file is deleted once the upload either succeeds or fails.
        fileUploadService.uploadFile(
            inputStream = file.inputStream(),
            fileName = file.name,
            mimeType = "audio/mp4",
            onSuccess = { remoteUrl, fileSize ->
                finalizeMediaUpload(uploadId, remoteUrl, fileSize)
                file.delete()
            },
            onError = { err ->
                handleUploadError(uploadId, err)
                file.delete()
            }
        )
    }

    /**
     * Stops and throws the recording away; nothing is added to the list.
     */
    private fun cancelVoiceRecording() {
        if (!isRecording) return
        stopRecordingInternal()
        voiceFile?.delete()
    }

    /**
     * Shared teardown for send, cancel and onDestroy; it always puts the input bar back, even when
     * no recording was running.
     */
    private fun stopRecordingInternal() {
        // stop() throws if the recorder captured no data; release still runs in the finally and the
        // UI reset below because the reset is outside the try.
        try { mediaRecorder?.stop() } catch (e: Exception) {} finally { mediaRecorder?.release() }
        mediaRecorder = null
        isRecording = false
        // Only the recording timer: timerHandler also carries the typing poll and the typing timeout.
        recordingTimerRunnable?.let { timerHandler.removeCallbacks(it) }
        // Drops any pending waveform frame; frames already started also stop themselves through
        // the isRecording check.
        waveHandler.removeCallbacksAndMessages(null)
        stopRecordingDotPulse()
        voiceOverlay.visibility = View.GONE
        inputBar.visibility = View.VISIBLE
        inputBar.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_bottom))
        // Gives the mic button back its normal background in place of the recording one.
        btnMic.setBackgroundResource(R.drawable.support_bg_send_button)
    }

    /**
     * Ticks every 1000 ms on timerHandler, showing the count and then raising it.
     */
    private fun startRecordingTimer() {
        recordingTimerRunnable = object : Runnable {
            override fun run() {
                // Stops the chain once stopRecordingInternal has cleared isRecording.
                if (!isRecording) return
                // Splits seconds into minutes and zero-padded seconds; for example 75 gives "1:15"
                // and 9 gives "0:09".
                val m = recordingSeconds / 60
                val s = recordingSeconds % 60
                tvRecordingTimer.text = "$m:${String.format("%02d", s)}"
                recordingSeconds++
                timerHandler.postDelayed(this, 1000)
            }
        }
        timerHandler.post(recordingTimerRunnable!!)
    }

    /**
     * Every 180 ms each bar animates over 150 ms to a random height between 6 and 32 dp, so each
     * animation ends before the next frame starts.
     */
    private fun animateWaveform() {
        waveHandler.post(object : Runnable {
            override fun run() {
                if (!isRecording) return
                waveViews.forEach { bar ->
                    val targetH = dpToPx((6..32).random())
                    // Starts from the bar's current layout height, so bars move on smoothly from
                    // where the last frame left them.
                    val anim = ValueAnimator.ofInt(bar.layoutParams.height, targetH).apply {
                        duration = 150
                        interpolator = DecelerateInterpolator()
                        addUpdateListener { va ->
                            val lp = bar.layoutParams
                            lp.height = va.animatedValue as Int
                            bar.layoutParams = lp
                            bar.requestLayout()
                        }
                    }
                    anim.start()
                }
                // The next frame is queued on waveHandler, which stopRecordingInternal clears.
                waveHandler.postDelayed(this, 180)
            }
        })
    }

    private fun startRecordingDotPulse() {
        // Fades the dot from 1 to 0.2 and back, 600 ms each way, so one full pulse takes 1.2 s and
        // repeats until cancelled.
        dotPulseAnimator = ObjectAnimator.ofFloat(recordingDot, "alpha", 1f, 0.2f).apply {
            duration = 600
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.REVERSE
            start()
        }
    }

    private fun stopRecordingDotPulse() {
        dotPulseAnimator?.cancel()
        dotPulseAnimator = null
        // Cancel leaves the alpha wherever it stopped, so it is set back to full.
        recordingDot.alpha = 1f
    }

    /**
     * Formats the current time as "yyyy-MM-dd HH:mm:ss" in the Asia/Karachi time zone, used as
     * created_at for local entries.
     */
    private fun nowPkTime(): String =
        SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).also {
            it.timeZone = TimeZone.getTimeZone("Asia/Karachi")
        }.format(Date())

    /**
     * Truncates toward zero; for example at density 2.75, 6 dp gives 16 px and 32 dp gives 88 px.
     */
    private fun dpToPx(dp: Int): Int = (dp * resources.displayMetrics.density).toInt()

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Restarts recording only for this request code, and only when the first result is a
        // grant; a denial does nothing.
        if (requestCode == RECORD_AUDIO_PERMISSION && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startVoiceRecording()
        }
    }

    /**
     * Online status follows visibility: off when paused, on again when resumed.
     */
    override fun onPause() {
        super.onPause()
        apiService.setOnlineStatus(conversationId, false)
    }

    override fun onResume() {
        super.onResume()
        apiService.setOnlineStatus(conversationId, true)
    }

    override fun onDestroy() {
        super.onDestroy()
        apiService.setOnlineStatus(conversationId, false)
        apiService.removeListeners()
        // Ends the repeating typing poll; the recording timer is removed in stopRecordingInternal
        // below.
        typingStatusRunnable?.let { timerHandler.removeCallbacks(it) }
        // Frees the adapter's media player.
        adapter.releaseMediaPlayer()
        // Also clears the recorder, its timer and the waveform.
        stopRecordingInternal()
        SupportSoundManager.release()
    }
}
