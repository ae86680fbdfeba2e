/*
 * Client for a support chat backend. It sends HTTP requests through one shared OkHttp client,
 * turns the JSON replies into Department, Conversation and Message objects, and reports back
 * through the success and error lambdas the caller passes in. Each network callback posts to the
 * main thread through mainHandler before it calls a lambda, so callers can update views directly.
 * Conversation and message polling use Runnables that re-post themselves on that same handler;
 * boolean flags gate them, the stop methods clear those flags, and removeListeners stops both
 * loops. Calls that mark messages read, initialize defaults or touch notifications ignore their
 * replies.
 */
package com.solbelio.v3.support

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.solbelio.v3.support.models.Conversation
import com.solbelio.v3.support.models.Department
import com.solbelio.v3.support.models.Message
import com.solbelio.v3.utils.UserSessionManager
import com.onesignal.OneSignal
import com.onesignal.user.subscriptions.IPushSubscriptionObserver
import com.onesignal.user.subscriptions.PushSubscriptionChangedState
import java.io.IOException
import java.net.URLEncoder
import java.util.concurrent.TimeUnit
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONObject

/**
 * API service for the support backend
 */
class SupportApiService(private val context: Context) {

    /**
     * Root URL that every endpoint path below is appended to, for example
     * "$BASE/api/messages.php".
     */
    private val BASE = com.solbelio.v3.AppConfig.SUPPORT_BASE_URL
    /**
     * Content type for every JSON body posted or put by this class, including the literal "{}"
     * sent by initializeDefaults.
     */
    private val JSON_TYPE = "application/json; charset=utf-8".toMediaType()

    /**
     * One client serves all requests, so they share its connection pool. Each connect, read and
     * write phase fails after 15 seconds, which reaches the callers as a "Network error: ..."
     * message through onFailure.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(15, TimeUnit.SECONDS)
        .writeTimeout(15, TimeUnit.SECONDS)
        .build()

    /**
     * Bound to the main looper, so every posted callback and every polling tick runs on the UI
     * thread, one at a time and in posting order.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    // Polling runnables
    private var messagesPollingRunnable: Runnable? = null
    private var conversationsPollingRunnable: Runnable? = null
    /**
     * While a flag is true its loop keeps rescheduling itself; the stop methods set it to false,
     * and a run that sees false returns without re-posting, which ends the loop.
     */
    private var isPollingMessages = false
    private var isPollingConversations = false

    // ===== DEPARTMENTS =====

    /**
     * Get all active departments
     */
    fun getDepartments(
        onSuccess: (List<Department>) -> Unit,
        onError: (String) -> Unit
    ) {
        // The active_only=1 query parameter asks the server for active departments only; no
        // further filtering happens on the client.
        val request = Request.Builder()
            .url("$BASE/api/departments.php?active_only=1")
            .get()
            .build()

        // enqueue runs the call on an OkHttp worker thread, so neither callback below may touch
        // the UI until it posts to mainHandler.
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                mainHandler.post { onError("Network error: ${e.message}") }
            }

            override fun onResponse(call: Call, response: Response) {
                // The body is read here on the worker thread and not inside the posted block,
                // because string() does blocking I/O and consumes the body, which closes the
                // response. On the main thread that read could stall the UI.
                val body = response.body?.string()
                mainHandler.post {
                    try {
                        // A missing body turns into "{}". optBoolean then yields false, and the
                        // caller gets the default text "Failed to load departments". A body that
                        // is not JSON, such as an HTML error page, makes JSONObject throw, and
                        // that ends in "Parse error: ...". The HTTP status code is never looked
                        // at; only the JSON "success" field decides the outcome.
                        val json = JSONObject(body ?: "{}")
                        if (json.optBoolean("success", false)) {
                            // getJSONArray throws when "departments" is missing or not an array. A
                            // single malformed element also throws in the loop. Either way the
                            // catch below reports the error, and onSuccess never receives a
                            // partial list.
                            val departmentsArray = json.getJSONArray("departments")
                            val departments = mutableListOf<Department>()

                            for (i in 0 until departmentsArray.length()) {
                                val dept = departmentsArray.getJSONObject(i)
                                departments.add(parseDepartment(dept))
                            }

                            onSuccess(departments)
                        } else {
                            onError(json.optString("error", "Failed to load departments"))
                        }
                    } catch (e: Exception) {
                        onError("Parse error: ${e.message}")
                    }
                }
            }
        })
    }

    // ===== CONVERSATIONS =====

    /**
     * Get conversations for the current user
     */
    fun getConversations(
        onSuccess: (List<Conversation>) -> Unit,
        onError: (String) -> Unit
    ) {
        // This check runs before any request is built. When it fails, onError is called at once on
        // the caller's thread instead of being posted to the main handler.
        val userId = UserSessionManager.getUserId(context)
        if (userId.isNullOrEmpty()) {
            onError("User not authenticated")
            return
        }

        // URLEncoder applies form encoding, so an id such as "a b&c" becomes "a+b%26c" and can't
        // break the query string.
        val encodedUserId = URLEncoder.encode(userId, "UTF-8")
        val request = Request.Builder()
            .url("$BASE/api/conversations.php?user_id=$encodedUserId")
            .get()
            .build()

        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                mainHandler.post { onError("Network error: ${e.message}") }
            }

            override fun onResponse(call: Call, response: Response) {
                val body = response.body?.string()
                mainHandler.post {
                    try {
                        // Same reply handling as getDepartments: "success" must be true,
                        // "conversations" must be an array, and any exception ends in "Parse
                        // error: ...".
                        val json = JSONObject(body ?: "{}")
                        if (json.optBoolean("success", false)) {
                            val conversationsArray = json.getJSONArray("conversations")
                            val conversations = mutableListOf<Conversation>()

                            for (i in 0 until conversationsArray.length()) {
                                val conv = conversationsArray.getJSONObject(i)
                                conversations.add(parseConversation(conv))
                            }

                            onSuccess(conversations)
                        } else {
                            onError(json.optString("error", "Failed to load conversations"))
                        }
                    } catch (e: Exception) {
                        onError("Parse error: ${e.message}")
                    }
                }
            }
        })
    }

    /**
     * Start polling for conversations
     */
    fun startConversationsPolling(
        onSuccess: (List<Conversation>) -> Unit,
        onError: (String) -> Unit
    ) {
        // Stopping first makes a second start replace the running loop rather than add a parallel
        // one that would double the request rate.
        stopConversationsPolling()
        isPollingConversations = true

        // The lambdas are captured once, so every tick reports to the callbacks from the most
        // recent start call.
        conversationsPollingRunnable = object : Runnable {
            override fun run() {
                if (!isPollingConversations) return
                // When no user id is stored, each tick reports "User not authenticated" to onError
                // but still reschedules, so the loop keeps running until it is stopped.
                getConversations(onSuccess, onError)
                // The next tick is scheduled 3000 ms after this one starts its request, not after
                // the reply arrives. Requests can therefore overlap, and their callbacks can
                // arrive in a different order from the requests.
                mainHandler.postDelayed(this, 3000) // Poll every 3 seconds
            }
        }
        // The first fetch runs on the next pass of the main loop instead of waiting 3 seconds;
        // later ticks come every 3 seconds from postDelayed.
        mainHandler.post(conversationsPollingRunnable!!)
    }

    /**
     * Stop polling for conversations
     */
    fun stopConversationsPolling() {
        // The flag is cleared before the pending run is removed, so a tick that is already
        // executing won't re-post itself. Requests already sent still deliver their callbacks
        // afterwards.
        isPollingConversations = false
        conversationsPollingRunnable?.let { mainHandler.removeCallbacks(it) }
        conversationsPollingRunnable = null
    }

    /**
     * Create a new conversation
     */
    fun createConversation(
        departmentId: String,
        departmentName: String,
        departmentImage: String,
        userName: String,
        userPhone: String,
        userEmail: String,
        initialMessage: String,
        onSuccess: (String) -> Unit,
        onError: (String) -> Unit
    ) {
        val userId = UserSessionManager.getUserId(context)
        if (userId.isNullOrEmpty()) {
            onError("User not authenticated")
            return
        }

        // created_by comes from the stored session and not from a parameter, so a conversation is
        // always created for the user who is logged in.
        val json = JSONObject().apply {
            put("created_by", userId)
            put("department_id", departmentId)
            put("department_name", departmentName)
            put("department_image", departmentImage)
            put("user_name", userName)
            put("user_phone", userPhone)
            put("user_email", userEmail)
            put("initial_message", initialMessage)
        }

        val request = Request.Builder()
            .url("$BASE/api/conversations.php")
            .post(json.toString().toRequestBody(JSON_TYPE))
            .build()

        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                mainHandler.post { onError("Network error: ${e.message}") }
            }

            override fun onResponse(call: Call, response: Response) {
                val body = response.body?.string()
                mainHandler.post {
                    try {
                        val json = JSONObject(body ?: "{}")
                        if (json.optBoolean("success", false)) {
                            // getString throws when "conversation_id" is missing. A reply with
                            // success true but no id therefore reaches onError as "Parse error:
                            // ..." and never calls onSuccess.
                            onSuccess(json.getString("conversation_id"))
                        } else {
                            onError(json.optString("error", "Failed to create conversation"))
                        }
                    } catch (e: Exception) {
                        onError("Parse error: ${e.message}")
                    }
                }
            }
        })
    }

    // ===== MESSAGES =====

    /**
     * Get messages for a conversation
     */
    fun getMessages(
        conversationId: String,
        onSuccess: (List<Message>) -> Unit,
        onError: (String) -> Unit
    ) {
        // Unlike getConversations, this makes no check for a logged-in user; only the conversation
        // id goes into the query.
        val encodedConversationId = URLEncoder.encode(conversationId, "UTF-8")
        val request = Request.Builder()
            .url("$BASE/api/messages.php?conversation_id=$encodedConversationId")
            .get()
            .build()

        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                mainHandler.post { onError("Network error: ${e.message}") }
            }

            override fun onResponse(call: Call, response: Response) {
                val body = response.body?.string()
                mainHandler.post {
                    try {
                        // Each element of "messages" goes through parseMessage, so a reply with an
                        // empty array yields an empty list and still counts as success.
                        val json = JSONObject(body ?: "{}")
                        if (json.optBoolean("success", false)) {
                            val messagesArray = json.getJSONArray("messages")
                            val messages = mutableListOf<Message>()

                            for (i in 0 until messagesArray.length()) {
                                val msg = messagesArray.getJSONObject(i)
                                messages.add(parseMessage(msg))
                            }

                            onSuccess(messages)
                        } else {
                            onError(json.optString("error", "Failed to load messages"))
                        }
                    } catch (e: Exception) {
                        onError("Parse error: ${e.message}")
                    }
                }
            }
        })
    }

    /**
     * Start polling for messages
     */
    fun startMessagesPolling(
        conversationId: String,
        onSuccess: (List<Message>) -> Unit,
        onError: (String) -> Unit
    ) {
        // Only one message loop exists at a time. Switching conversations means calling this again
        // with the new id, which stops the old loop first.
        stopMessagesPolling()
        isPollingMessages = true

        // conversationId is captured by the Runnable, so every tick fetches the same conversation
        // until polling is restarted.
        messagesPollingRunnable = object : Runnable {
            override fun run() {
                if (!isPollingMessages) return
                getMessages(conversationId, onSuccess, onError)
                mainHandler.postDelayed(this, 3000) // Poll every 3 seconds
            }
        }
        // As with conversations, the first fetch is posted right away and later ones follow every
        // 3 seconds.
        mainHandler.post(messagesPollingRunnable!!)
    }

    /**
     * Stop polling for messages
     */
    fun stopMessagesPolling() {
        // Same order as stopConversationsPolling: clear the flag, drop any pending tick, then
        // release the Runnable.
        isPollingMessages = false
        messagesPollingRunnable?.let { mainHandler.removeCallbacks(it) }
        messagesPollingRunnable = null
    }

    /**
     * Send a text message
     */
    fun sendMessage(
        conversationId: String,
        messageText: String,
        onSuccess: () -> Unit,
        onError: (String) -> Unit
    ) {
        val userId = UserSessionManager.getUserId(context)
        // When the session has no stored name, the message goes out with "User" as sender_name.
        val userName = UserSessionManager.getUserName(context) ?: "User"

        if (userId.isNullOrEmpty()) {
            onError("User not authenticated")
            return
        }

        // sender_type is always "user" here, and the server reply carries no message object, so
        // callers wait for the next getMessages call to see the sent message.
        val json = JSONObject().apply {
            put("conversation_id", conversationId)
            put("sender_type", "user")
            put("sender_id", userId)
            put("sender_name", userName)
            put("message", messageText)
            put("message_type", "text")
        }

        val request = Request.Builder()
            .url("$BASE/api/messages.php")
            .post(json.toString().toRequestBody(JSON_TYPE))
            .build()

        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                mainHandler.post { onError("Network error: ${e.message}") }
            }

            override fun onResponse(call: Call, response: Response) {
                val body = response.body?.string()
                mainHandler.post {
                    try {
                        val json = JSONObject(body ?: "{}")
                        if (json.optBoolean("success", false)) {
                            onSuccess()
                        } else {
                            onError(json.optString("error", "Failed to send message"))
                        }
                    } catch (e: Exception) {
                        // Parse and JSON failures in the send methods use the prefix "Error:"
                        // rather than "Parse error:", so callers that match on the text must
                        // handle both prefixes.
                        onError("Error: ${e.message}")
                    }
                }
            }
        })
    }

    /**
     * Send an image message
     */
    fun sendImageMessage(
        conversationId: String,
        imageUrl: String,
        onSuccess: () -> Unit,
        onError: (String) -> Unit
    ) {
        val userId = UserSessionManager.getUserId(context)
        val userName = UserSessionManager.getUserName(context) ?: "User"

        if (userId.isNullOrEmpty()) {
            onError("User not authenticated")
            return
        }

        // Attachment messages put fixed text into "message" and the link into "attachment_url";
        // message_type tells the kinds apart.
        val json = JSONObject().apply {
            put("conversation_id", conversationId)
            put("sender_type", "user")
            put("sender_id", userId)
            put("sender_name", userName)
            // The fixed text "Sent an image" is what message lists built from the "message" field
            // will show for this message.
            put("message", "Sent an image")
            put("message_type", "image")
            put("attachment_url", imageUrl)
        }

        val request = Request.Builder()
            .url("$BASE/api/messages.php")
            .post(json.toString().toRequestBody(JSON_TYPE))
            .build()

        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                mainHandler.post { onError("Network error: ${e.message}") }
            }

            override fun onResponse(call: Call, response: Response) {
                val body = response.body?.string()
                mainHandler.post {
                    try {
                        val json = JSONObject(body ?: "{}")
                        if (json.optBoolean("success", false)) {
                            onSuccess()
                        } else {
                            onError(json.optString("error", "Failed to send image"))
                        }
                    } catch (e: Exception) {
                        onError("Error: ${e.message}")
                    }
                }
            }
        })
    }

    /**
     * Send a video message
     */
    fun sendVideoMessage(
        conversationId: String,
        videoUrl: String,
        onSuccess: () -> Unit,
        onError: (String) -> Unit
    ) {
        val userId = UserSessionManager.getUserId(context)
        val userName = UserSessionManager.getUserName(context) ?: "User"

        if (userId.isNullOrEmpty()) {
            onError("User not authenticated")
            return
        }

        // Same shape as an image message, with type "video" and the video link as the attachment.
        val json = JSONObject().apply {
            put("conversation_id", conversationId)
            put("sender_type", "user")
            put("sender_id", userId)
            put("sender_name", userName)
            put("message", "Sent a video")
            put("message_type", "video")
            put("attachment_url", videoUrl)
        }

        val request = Request.Builder()
            .url("$BASE/api/messages.php")
            .post(json.toString().toRequestBody(JSON_TYPE))
            .build()

        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                mainHandler.post { onError("Network error: ${e.message}") }
            }

            override fun onResponse(call: Call, response: Response) {
                val body = response.body?.string()
                mainHandler.post {
                    try {
                        val json = JSONObject(body ?: "{}")
                        if (json.optBoolean("success", false)) {
                            onSuccess()
                        } else {
                            onError(json.optString("error", "Failed to send video"))
                        }
                    } catch (e: Exception) {
                        onError("Error: ${e.message}")
                    }
                }
            }
        })
    }

    /**
     * Send a document/file message
     */
    fun sendDocumentMessage(
        conversationId: String,
        docUrl: String,
        onSuccess: () -> Unit,
        onError: (String) -> Unit
    ) {
        val userId = UserSessionManager.getUserId(context)
        val userName = UserSessionManager.getUserName(context) ?: "User"

        if (userId.isNullOrEmpty()) {
            onError("User not authenticated")
            return
        }

        val json = JSONObject().apply {
            put("conversation_id", conversationId)
            put("sender_type", "user")
            put("sender_id", userId)
            put("sender_name", userName)
            put("message", "Sent a document")
            // Documents are sent with message_type "file", not "document", so the parser and any
            // display code see "file" for these messages.
            put("message_type", "file")
            put("attachment_url", docUrl)
        }

        val request = Request.Builder()
            .url("$BASE/api/messages.php")
            .post(json.toString().toRequestBody(JSON_TYPE))
            .build()

        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                mainHandler.post { onError("Network error: ${e.message}") }
            }

            override fun onResponse(call: Call, response: Response) {
                val body = response.body?.string()
                mainHandler.post {
                    try {
                        val json = JSONObject(body ?: "{}")
                        if (json.optBoolean("success", false)) {
                            onSuccess()
                        } else {
                            onError(json.optString("error", "Failed to send document"))
                        }
                    } catch (e: Exception) {
                        onError("Error: ${e.message}")
                    }
                }
            }
        })
    }

    /**
     * Send a voice message
     */
    fun sendVoiceMessage(
        conversationId: String,
        audioUrl: String,
        onSuccess: () -> Unit,
        onError: (String) -> Unit
    ) {
        val userId = UserSessionManager.getUserId(context)
        val userName = UserSessionManager.getUserName(context) ?: "User"

        if (userId.isNullOrEmpty()) {
            onError("User not authenticated")
            return
        }

        val json = JSONObject().apply {
            put("conversation_id", conversationId)
            put("sender_type", "user")
            put("sender_id", userId)
            put("sender_name", userName)
            put("message", "Sent audio")
            // Voice notes use message_type "audio" and the fixed text "Sent audio".
            put("message_type", "audio")
            put("attachment_url", audioUrl)
        }

        val request = Request.Builder()
            .url("$BASE/api/messages.php")
            .post(json.toString().toRequestBody(JSON_TYPE))
            .build()

        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                mainHandler.post { onError("Network error: ${e.message}") }
            }

            override fun onResponse(call: Call, response: Response) {
                val body = response.body?.string()
                mainHandler.post {
                    try {
                        val json = JSONObject(body ?: "{}")
                        if (json.optBoolean("success", false)) {
                            onSuccess()
                        } else {
                            onError(json.optString("error", "Failed to send voice"))
                        }
                    } catch (e: Exception) {
                        onError("Error: ${e.message}")
                    }
                }
            }
        })
    }

    /**
     * Mark messages as read
     */
    fun markMessagesAsRead(conversationId: String) {
        // No user id is sent; the "user" role together with the conversation id is all the server
        // receives to decide which messages to mark.
        val json = JSONObject().apply {
            put("conversation_id", conversationId)
            put("role", "user")
        }

        // PUT on the same messages endpoint that GET reads and POST writes; the method selects the
        // operation.
        val request = Request.Builder()
            .url("$BASE/api/messages.php")
            .put(json.toString().toRequestBody(JSON_TYPE))
            .build()

        // Neither outcome reaches the caller, who can't learn whether marking succeeded.
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                // Silently fail
            }

            override fun onResponse(call: Call, response: Response) {
                // Silently succeed
                response.close()
            }
        })
    }

    // ===== APP SETTINGS =====

    /**
     * Get app settings
     */
    fun getAppSettings(
        onSuccess: (Map<String, Any>) -> Unit,
        onError: (String) -> Unit
    ) {
        val request = Request.Builder()
            .url("$BASE/api/settings.php")
            .get()
            .build()

        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                mainHandler.post { onError("Network error: ${e.message}") }
            }

            override fun onResponse(call: Call, response: Response) {
                val body = response.body?.string()
                mainHandler.post {
                    try {
                        val json = JSONObject(body ?: "{}")
                        if (json.optBoolean("success", false)) {
                            val settings = json.getJSONObject("settings")
                            // Values are copied over as org.json returns them: strings, numbers,
                            // booleans, nested JSONObject or JSONArray, or JSONObject.NULL for
                            // JSON null. Callers must cast each value. Nested objects aren't
                            // converted to maps.
                            val map = mutableMapOf<String, Any>()
                            val iterator = settings.keys()
                            while (iterator.hasNext()) {
                                val key = iterator.next()
                                // Keys come from the settings object's iterator, so the map holds
                                // exactly the keys the server sent, and an empty settings object
                                // gives an empty map.
                                map[key] = settings.get(key)
                            }
                            onSuccess(map)
                        } else {
                            onError(json.optString("error", "Failed to fetch settings"))
                        }
                    } catch (e: Exception) {
                        onError("Parse error: ${e.message}")
                    }
                }
            }
        })
    }

    /**
     * Initialize default data
     */
    fun initializeDefaults() {
        // The request posts an empty JSON object; the path alone tells the server what to do, and
        // the reply is discarded.
        val request = Request.Builder()
            .url("$BASE/api/init.php")
            .post("{}".toRequestBody(JSON_TYPE))
            .build()

        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                // Silently fail
            }

            override fun onResponse(call: Call, response: Response) {
                // Silently succeed
                response.close()
            }
        })
    }

    /**
     * Check business hours
     */
    fun checkBusinessHours(
        onSuccess: (isWithinHours: Boolean, businessHours: String, currentTime: String, offHoursMessage: String) -> Unit,
        onError: (String) -> Unit
    ) {
        val request = Request.Builder()
            .url("$BASE/api/business_hours.php")
            .get()
            .build()

        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                mainHandler.post { onError("Network error: ${e.message}") }
            }

            override fun onResponse(call: Call, response: Response) {
                val body = response.body?.string()
                mainHandler.post {
                    try {
                        val json = JSONObject(body ?: "{}")
                        if (json.optBoolean("success", false)) {
                            // A missing flag counts as inside business hours, so a partial reply
                            // won't block support.
                            val isWithinHours = json.optBoolean("is_within_hours", true)
                            // getJSONObject throws when "business_hours" is missing, which turns a
                            // successful reply into onError with "Error: ...".
                            val hoursObj = json.getJSONObject("business_hours")
                            // For {"open":"09:00","close":"17:00"} the range string is "09:00 -
                            // 17:00". When both keys are absent, optString returns empty strings
                            // and the result is " - ".
                            val hours = "${hoursObj.optString("open")} - ${hoursObj.optString("close")}"
                            // current_time is read from inside the business_hours object and not
                            // from the top level of the reply; it is empty when absent.
                            val currentTime = hoursObj.optString("current_time", "")
                            val offMessage = json.optString("off_hours_message", "Support unavailable outside business hours")
                            onSuccess(isWithinHours, hours, currentTime, offMessage)
                        } else {
                            onError(json.optString("error", "Failed"))
                        }
                    } catch (e: Exception) {
                        onError("Error: ${e.message}")
                    }
                }
            }
        })
    }

    // ===== NOTIFICATIONS =====

    /**
     * Register for notification subscription
     */
    fun registerNotificationSubscription(conversationId: String) {
        // OneSignal calls are wrapped so that any exception they throw is logged and not passed on
        // to the caller.
        try {
            val subscription = OneSignal.User.pushSubscription
            val onesignalId = subscription.id

            // When the push subscription already has an id, it is sent straight away. Otherwise an
            // observer waits for the first change that brings a non-empty id.
            if (!onesignalId.isNullOrEmpty()) {
                sendSubscriptionToBackend(conversationId, onesignalId, "user")
            } else {
                // Wait for subscription ID
                OneSignal.User.pushSubscription.addObserver(object : IPushSubscriptionObserver {
                    // OneSignal decides which thread this runs on. sendSubscriptionToBackend only
                    // enqueues an OkHttp call, so no main-thread hop is needed here.
                    override fun onPushSubscriptionChange(stateChanges: PushSubscriptionChangedState) {
                        val newId = stateChanges.current.id
                        if (!newId.isNullOrEmpty()) {
                            sendSubscriptionToBackend(conversationId, newId, "user")
                            // The observer removes itself after its first successful send, so each
                            // registration sends at most one id. Calling this twice before an id
                            // exists adds two observers, and each sends once.
                            OneSignal.User.pushSubscription.removeObserver(this)
                        }
                    }
                })
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Posts the link between conversation, push id and user type. Every caller in this class
     * passes "user" as userType, and the result is ignored.
     */
    private fun sendSubscriptionToBackend(conversationId: String, onesignalId: String, userType: String) {
        val json = JSONObject().apply {
            put("conversation_id", conversationId)
            put("user_type", userType)
            put("onesignal_id", onesignalId)
        }

        val request = Request.Builder()
            .url("$BASE/api/notifications.php")
            .post(json.toString().toRequestBody(JSON_TYPE))
            .build()

        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                // Silently fail
            }

            override fun onResponse(call: Call, response: Response) {
                // Silently succeed
                response.close()
            }
        })
    }

    /**
     * Set online status
     */
    fun setOnlineStatus(conversationId: String, isOnline: Boolean) {
        // Same exception handling as registerNotificationSubscription.
        try {
            val subscription = OneSignal.User.pushSubscription
            val onesignalId = subscription.id

            // Unlike registration, this doesn't wait for an id. If the subscription has none yet,
            // no status update is sent at all.
            if (!onesignalId.isNullOrEmpty()) {
                val json = JSONObject().apply {
                    put("onesignal_id", onesignalId)
                    // The server receives 1 or 0 rather than a JSON boolean.
                    put("is_online", if (isOnline) 1 else 0)
                    put("conversation_id", conversationId)
                }

                // PUT on the notifications endpoint updates status, while the POST in
                // sendSubscriptionToBackend registers a subscription.
                val request = Request.Builder()
                    .url("$BASE/api/notifications.php")
                    .put(json.toString().toRequestBody(JSON_TYPE))
                    .build()

                client.newCall(request).enqueue(object : Callback {
                    override fun onFailure(call: Call, e: IOException) {
                        // Silently fail
                    }

                    override fun onResponse(call: Call, response: Response) {
                        // Silently succeed
                        response.close()
                    }
                })
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // ===== CLEANUP =====

    fun removeListeners() {
        // Only the polling loops stop here. Requests already sent still finish and post their
        // callbacks to the main thread.
        stopConversationsPolling()
        stopMessagesPolling()
    }

    // ===== PARSER METHODS =====

    private fun parseDepartment(obj: JSONObject): Department {
        // created_at falls back to null when the key is absent, while the text fields fall back to
        // empty strings. is_active defaults to true, so a department without that flag counts as
        // active.
        return Department(
            id = obj.optString("id", ""),
            name = obj.optString("name", ""),
            description = obj.optString("description", ""),
            image_url = obj.optString("image_url", ""),
            is_active = obj.optBoolean("is_active", true),
            created_at = obj.optString("created_at", null)
        )
    }

    /**
     * Missing text fields become empty strings. status, priority and category default to "open",
     * "medium" and "general", and the unread counters default to 0. The nullable fields check
     * isNull first, which is true both for an absent key and for an explicit JSON null, and map
     * either case to a Kotlin null.
     */
    private fun parseConversation(obj: JSONObject): Conversation {
        return Conversation(
            id = obj.optString("id", ""),
            ticket_id = obj.optString("ticket_id", ""),
            department_id = obj.optString("department_id", ""),
            department_name = obj.optString("department_name", ""),
            department_image = obj.optString("department_image", ""),
            subject = obj.optString("subject", ""),
            status = obj.optString("status", "open"),
            priority = obj.optString("priority", "medium"),
            category = obj.optString("category", "general"),
            created_by = obj.optString("created_by", ""),
            user_name = obj.optString("user_name", ""),
            user_email = obj.optString("user_email", ""),
            user_phone = obj.optString("user_phone", ""),
            user_photo = obj.optString("user_photo", ""),
            unread_user = obj.optInt("unread_user", 0),
            unread_admin = obj.optInt("unread_admin", 0),
            last_message = if (obj.isNull("last_message")) null else obj.optString("last_message"),
            last_message_at = if (obj.isNull("last_message_at")) null else obj.optString("last_message_at"),
            created_at = if (obj.isNull("created_at")) null else obj.optString("created_at"),
            updated_at = if (obj.isNull("updated_at")) null else obj.optString("updated_at")
        )
    }

    /**
     * sender_type and message_type default to "user" and "text", so a minimal element reads as a
     * plain user text message. is_edited is always false whatever the server sends, and is_read
     * defaults to false. attachment_url, sender_name, sender_photo and created_at become null when
     * absent or JSON null.
     */
    private fun parseMessage(obj: JSONObject): Message {
        return Message(
            id = obj.optString("id", ""),
            conversation_id = obj.optString("conversation_id", ""),
            sender_type = obj.optString("sender_type", "user"),
            sender_id = obj.optString("sender_id", ""),
            message = obj.optString("message", ""),
            message_type = obj.optString("message_type", "text"),
            attachment_url = if (obj.isNull("attachment_url")) null else obj.optString("attachment_url"),
            is_edited = false,
            is_read = obj.optBoolean("is_read", false),
            sender_name = if (obj.isNull("sender_name")) null else obj.optString("sender_name"),
            sender_photo = if (obj.isNull("sender_photo")) null else obj.optString("sender_photo"),
            created_at = if (obj.isNull("created_at")) null else obj.optString("created_at")
        )
    }
}
