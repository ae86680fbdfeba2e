/*
 * Links an email address to the logged-in user's Firestore record, after the user proves they own
 * it with a one-time code, using a sequence of three dialogs. show reads the user's document and
 * the optional settings document, stores the results in the object's mutable fields and then opens
 * step 1. Step 1 checks that no other linked user holds the address and asks the server to send a
 * code. Step 2 checks the code with the server before writing the link fields, and step 3 passes
 * the address to the caller's callback. The two countdown timers are object-level fields, so every
 * open flow shares them.
 */
package com.solbelio.v3

import android.app.Activity
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.CountDownTimer
import android.util.Log
import android.util.Patterns
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.android.volley.Request
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest
import com.solbelio.v3.utils.UserSessionManager
import com.google.android.material.button.MaterialButton
import com.google.firebase.firestore.FirebaseFirestore
import kotlin.text.Charsets
import org.json.JSONObject

/**
 * State lives in singleton fields, so settings and the user name loaded by one call to show carry
 * over into later calls until they are overwritten.
 */
object EmailLinkDialog {

    private const val TAG = "EmailLinkDialog"

    /**
     * Only one expiry timer is kept. Starting a new one cancels the old one, so a resend restarts
     * the five-minute window instead of adding a second countdown.
     */
    private var expiryTimer: CountDownTimer? = null
    private var resendTimer: CountDownTimer? = null

    // Configurable settings fetched from Firebase
    private var emailSubject  = "Your Email Linking Code - FWE CLASH"
    private var emailMessage  = "You are linking this email to your FWE CLASH account."
    private var senderName    = "FWE CLASH"
    private var footerText    = "FWE CLASH. All rights reserved."
    private var userName      = "User"
    /**
     * Sets the exact input length that step 2 requires before it calls the verify endpoint. It is
     * also sent to the server as otp_length.
     */
    private var otpLength     = 6L
    private var templateId    = 1L

    /**
     * onSuccess receives the unmasked address, and only when the step 3 Done button is pressed.
     * With no session user id, the method shows a toast and opens nothing.
     */
    fun show(activity: Activity, onSuccess: ((String) -> Unit)? = null) {
        val account = UserSessionManager.getUserId(activity) ?: run {
            Toast.makeText(activity, "Please login first.", Toast.LENGTH_SHORT).show()
            return
        }

        val db = FirebaseFirestore.getInstance()
        db.collection("users").document(account).get()
            .addOnSuccessListener { doc ->
                val alreadyLinked = doc.getBoolean("isUserEmailLinkedApp") ?: false
                if (alreadyLinked) {
                    val email = doc.getString("linkedEmail") ?: ""
                    Toast.makeText(activity, "Email already linked: ${maskEmail(email)}", Toast.LENGTH_LONG).show()
                    return@addOnSuccessListener
                }

                // Fetch user name + OTP email settings from Firestore
                userName = doc.getString("name") ?: "User"

                // The settings are optional. Both success and failure go on to step 1, and on
                // failure the fields keep whatever values they already hold.
                db.collection("app_controls").document("otp_email_settings").get()
                    .addOnSuccessListener { settingsDoc ->
                        if (settingsDoc.exists()) {
                            emailSubject = settingsDoc.getString("emailLinkSubject") ?: emailSubject
                            emailMessage = settingsDoc.getString("emailLinkMessage") ?: emailMessage
                            senderName   = settingsDoc.getString("senderName") ?: senderName
                            footerText   = settingsDoc.getString("footerText") ?: footerText
                            // When the document exists but lacks these numeric fields, they reset
                            // to their defaults. A missing string field instead keeps its previous
                            // value.
                            otpLength    = settingsDoc.getLong("otpLength") ?: 6L
                            templateId   = settingsDoc.getLong("templateId") ?: 1L
                        }
                        showStep1(activity, account, onSuccess)
                    }
                    .addOnFailureListener {
                        // Use defaults if settings fetch fails
                        showStep1(activity, account, onSuccess)
                    }
            }
            .addOnFailureListener { e ->
                Toast.makeText(activity, "Error: ${e.message}", Toast.LENGTH_SHORT).show()
            }
    }

    // ─── Step 1: Enter Email ──────────────────────────────────────────
    private fun showStep1(activity: Activity, account: String, onSuccess: ((String) -> Unit)?) {
        val view = LayoutInflater.from(activity).inflate(R.layout.dialog_link_email, null)
        // Because the dialog is not cancelable, back presses and outside touches do not close it.
        // Only the Cancel button or a successful send does.
        val dialog = AlertDialog.Builder(activity)
            .setView(view)
            .setCancelable(false)
            .create()
        // Swaps the default window background for a transparent one, so only what the inflated
        // layout draws is visible.
        dialog.window?.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))

        val emailInput  = view.findViewById<EditText>(R.id.email_input)
        val btnSendOtp  = view.findViewById<MaterialButton>(R.id.btn_send_otp)
        val btnCancel   = view.findViewById<TextView>(R.id.btn_cancel)

        btnCancel.setOnClickListener { dialog.dismiss() }

        btnSendOtp.setOnClickListener {
            val email = emailInput.text.toString().trim()
            // Uses the platform email pattern on the trimmed input. Blank or malformed input is
            // rejected without any network call.
            if (email.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                Toast.makeText(activity, "Please enter a valid email.", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            // The button stays disabled during the check and the send so repeated taps cannot
            // start parallel requests. Every failure path below re-enables it. The query that
            // follows matches the address exactly and requires the linked flag to be true.
            btnSendOtp.isEnabled = false
            btnSendOtp.text = "Checking..."

            // Is this email already linked to any account?
            FirebaseFirestore.getInstance()
                .collection("users")
                .whereEqualTo("linkedEmail", email)
                .whereEqualTo("isUserEmailLinkedApp", true)
                .limit(1)
                .get()
                .addOnSuccessListener { snap ->
                    if (!snap.isEmpty) {
                        btnSendOtp.isEnabled = true
                        btnSendOtp.text = "Send OTP"
                        Toast.makeText(activity, "This email is already linked to another account.", Toast.LENGTH_LONG).show()
                        return@addOnSuccessListener
                    }

                    // Email is free — send OTP
                    btnSendOtp.text = "Sending..."
                    // The step 1 dialog is dismissed only once the send succeeds, so it never
                    // overlaps step 2. The account and callback are passed along so step 2 can
                    // rebuild step 1 on Go back.
                    sendOtp(
                        activity  = activity,
                        email     = email,

                        onSuccess = {
                            dialog.dismiss()
                            showStep2(activity, account, email, onSuccess)
                        },
                        onError   = { msg ->
                            btnSendOtp.isEnabled = true
                            btnSendOtp.text = "Send OTP"
                            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show()
                        }
                    )
                }
                .addOnFailureListener { e ->
                    btnSendOtp.isEnabled = true
                    btnSendOtp.text = "Send OTP"
                    Toast.makeText(activity, "Error: ${e.message}", Toast.LENGTH_SHORT).show()
                }
        }

        dialog.show()
    }

    private fun showStep2(activity: Activity, account: String, email: String, onSuccess: ((String) -> Unit)?) {
        val view = LayoutInflater.from(activity).inflate(R.layout.dialog_link_email_otp, null)
        val dialog = AlertDialog.Builder(activity)
            .setView(view)
            .setCancelable(false)
            .create()
        dialog.window?.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))

        val emailDisplay = view.findViewById<TextView>(R.id.otp_email_display)
        val otpInput     = view.findViewById<EditText>(R.id.otp_input)
        val btnVerify    = view.findViewById<MaterialButton>(R.id.btn_verify_otp)
        val btnGoBack    = view.findViewById<TextView>(R.id.btn_go_back)
        val tvCountdown  = view.findViewById<TextView>(R.id.tv_countdown)
        val btnResend    = view.findViewById<TextView>(R.id.btn_resend_otp)

        emailDisplay.text = maskEmail(email)

        // Both timers start as soon as the dialog is built. When the expiry timer ends it
        // dismisses this dialog without reopening step 1.
        startExpiryTimer(tvCountdown, dialog)
        startResendCooldown(btnResend)

        // Cancelling first stops the old timers from updating this dialog's views after it is
        // gone.
        btnGoBack.setOnClickListener {
            cancelTimers()
            dialog.dismiss()
            showStep1(activity, account, onSuccess)
        }

        btnResend.setOnClickListener {
            if (!btnResend.isEnabled) return@setOnClickListener
            // Disabled at once so a second tap while the request is in flight does nothing. A
            // successful resend restarts both the five-minute window and the thirty-second
            // cooldown.
            btnResend.isEnabled = false
            sendOtp(
                activity  = activity,
                email     = email,

                onSuccess = {
                    Toast.makeText(activity, "OTP Resent!", Toast.LENGTH_SHORT).show()
                    startExpiryTimer(tvCountdown, dialog)
                    startResendCooldown(btnResend)
                },
                onError = { msg ->
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show()
                    btnResend.isEnabled = true
                }
            )
        }

        btnVerify.setOnClickListener {
            val otp = otpInput.text.toString().trim()
            // Only the length is checked here, and the server judges the content. With otpLength
            // 6, "12345" is rejected locally and no request is sent.
            if (otp.length != otpLength.toInt()) {
                Toast.makeText(activity, "Please enter $otpLength-digit OTP.", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            btnVerify.isEnabled = false
            btnVerify.text = "Verifying..."

            // The Firestore write runs only after the server reports success. If the write fails,
            // the button is re-enabled, and a retry repeats verification. The timers are cancelled
            // only once the write succeeds.
            verifyOtp(
                activity  = activity,
                email     = email,
                otp       = otp,

                onSuccess = {
                    updateFirestore(
                        activity  = activity,
                        account   = account,
                        email     = email,

                        onSuccess = {
                            cancelTimers()
                            dialog.dismiss()
                            showStep3Success(activity, email, onSuccess)
                        },
                        onError = { msg ->
                            btnVerify.isEnabled = true
                            btnVerify.text = "Verify OTP"
                            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show()
                        }
                    )
                },
                onError = { msg ->
                    btnVerify.isEnabled = true
                    btnVerify.text = "Verify OTP"
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show()
                }
            )
        }

        dialog.show()
    }

    private fun showStep3Success(activity: Activity, email: String, onSuccess: ((String) -> Unit)?) {
        val view = LayoutInflater.from(activity).inflate(R.layout.dialog_link_email_success, null)
        val dialog = AlertDialog.Builder(activity)
            .setView(view)
            .setCancelable(false)
            .create()
        dialog.window?.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
        view.findViewById<TextView>(R.id.linked_email_text).text = maskEmail(email)
        // Done closes the last dialog and then hands the unmasked address to the caller.
        view.findViewById<MaterialButton>(R.id.btn_done).setOnClickListener {
            dialog.dismiss()
            onSuccess?.invoke(email)
        }
        dialog.show()
    }

    private fun startExpiryTimer(tvCountdown: TextView, dialog: AlertDialog) {
        expiryTimer?.cancel()
        // The timer lasts 300000 ms and ticks each second. With 125000 ms left, min is 2 and sec
        // is 5, so the text reads "Code expires in 2:05".
        expiryTimer = object : CountDownTimer(5 * 60 * 1000L, 1000) {
            override fun onTick(ms: Long) {
                val min = ms / 1000 / 60
                val sec = (ms / 1000) % 60
                tvCountdown.text = "Code expires in $min:${String.format("%02d", sec)}"
            }
            override fun onFinish() {
                tvCountdown.text = "Code expired!"
                tvCountdown.setTextColor(android.graphics.Color.RED)
                // The dialog may already be closed by Go back or by success, so the toast and
                // dismiss run only while it is still showing.
                if (dialog.isShowing) {
                    Toast.makeText(tvCountdown.context, "OTP expired. Please request a new one.", Toast.LENGTH_LONG).show()
                    dialog.dismiss()
                }
            }
        }.start()
    }

    private fun startResendCooldown(btnResend: TextView) {
        resendTimer?.cancel()
        btnResend.isEnabled = false
        btnResend.setTextColor(android.graphics.Color.parseColor("#4A4A4A"))
        // Integer division truncates, so 12400 ms left shows "Resend OTP (12s)". The button stays
        // disabled and grey until onFinish re-enables it.
        resendTimer = object : CountDownTimer(30 * 1000L, 1000) {
            override fun onTick(ms: Long) { btnResend.text = "Resend OTP (${ms / 1000}s)" }
            override fun onFinish() {
                btnResend.text = "Resend OTP"
                btnResend.isEnabled = true
                btnResend.setTextColor(android.graphics.Color.parseColor("#00E5FF"))
            }
        }.start()
    }

    /**
     * Used on the Go back path and after a successful link.
     */
    private fun cancelTimers() {
        expiryTimer?.cancel()
        resendTimer?.cancel()
    }

    private fun updateFirestore(
        activity: Activity, account: String, email: String,
        onSuccess: () -> Unit, onError: (String) -> Unit
    ) {
        // update writes only these two fields and leaves the rest of the user document unchanged.
        // Firestore fails an update on a document that does not exist, and that case reaches
        // onError.
        FirebaseFirestore.getInstance()
            .collection("users").document(account)
            .update(mapOf("isUserEmailLinkedApp" to true, "linkedEmail" to email))
            .addOnSuccessListener { onSuccess() }
            .addOnFailureListener { e -> onError("Failed to save: ${e.message}") }
    }

    private fun sendOtp(
        activity: Activity, email: String,
        onSuccess: () -> Unit, onError: (String) -> Unit
    ) {
        // The body carries the shared settings fields as they stand at call time. The account
        // number is sent as an empty string when there is no session.
        val json = JSONObject().apply {
            put("email",         email)
            put("user_name",     userName)
            put("purpose",       "link_email")
            put("subject",       emailSubject)
            put("message",       emailMessage)
            put("sender_name",   senderName)
            put("footer_text",   footerText)
            put("otp_length",    otpLength)
            put("template_id",   templateId)
            put("account_number", UserSessionManager.getUserId(activity) ?: "")
        }
        // Only a status of exactly "success" counts as success. Any other body, even with HTTP
        // 200, goes to onError with the server's message or the fallback.
        val request = JsonObjectRequest(
            Request.Method.POST, "${AppConfig.OTP_BASE_URL}/send_otp.php", json,
            { res -> if (res.optString("status") == "success") onSuccess() else onError(res.optString("message", "Failed to send OTP.")) },
            { e -> Log.e(TAG, "Send OTP error", e); onError(parseVolleyError(e, "Failed to send OTP.")) }
        )
        MainApplication.requestQueue(activity).add(request)
    }

    private fun verifyOtp(
        activity: Activity, email: String, otp: String,
        onSuccess: () -> Unit, onError: (String) -> Unit
    ) {
        // Only the address and the code are sent. Whether the code matches or has expired is
        // decided by the server.
        val json = JSONObject().apply {
            put("email", email)
            put("otp",   otp)
        }
        val request = JsonObjectRequest(
            Request.Method.POST, "${AppConfig.OTP_BASE_URL}/verify_otp.php", json,
            { res -> if (res.optString("status") == "success") onSuccess() else onError(res.optString("message", "Invalid OTP.")) },
            { e -> Log.e(TAG, "Verify error", e); onError(parseVolleyError(e, "Failed to verify OTP.")) }
        )
        MainApplication.requestQueue(activity).add(request)
    }

    private fun maskEmail(email: String): String {
        val parts = email.split("@")
        // The address must split into exactly two parts. "a@b@c" or text with no "@" gets the
        // fixed placeholder.
        if (parts.size != 2) return "***@***.***"
        val name = parts[0]; val domain = parts[1]
        val masked = if (name.length <= 2) "${name[0]}***"
        else "${name[0]}${"*".repeat(name.length - 2)}${name.last()}"
        return "$masked@$domain"
    }

    /**
     * Checks in this order: a JSON body's message, or "Server Error" when it has none; a non-JSON
     * body, giving "Server Error" plus the status code, so a 500 with body "oops" gives "Server
     * Error 500"; a response with no body, giving the code; and no response at all, giving the
     * network text. Any exception in these steps returns fallback.
     */
    private fun parseVolleyError(error: VolleyError, fallback: String): String {
        return try {
            val body = error.networkResponse?.data
            if (body != null && body.isNotEmpty()) {
                try {
                    val json = JSONObject(String(body, Charsets.UTF_8))
                    json.optString("message", "Server Error")
                } catch (e: Exception) { "Server Error ${error.networkResponse.statusCode}" }
            } else if (error.networkResponse != null) "Server Error ${error.networkResponse.statusCode}"
            else "Network error. Check connection."
        } catch (e: Exception) { fallback }
    }
}
