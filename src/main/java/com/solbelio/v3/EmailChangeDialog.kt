/*
 * Runs a two-step flow that changes the email linked to a user's account, with each step confirmed
 * by a one-time code. show reads the user record and the code email settings from Firestore. Step
 * one sends a code to the current email and verifies it in a dialog. Step two takes a new address,
 * checks that no other linked account uses it, sends a code there and, once the code is verified,
 * writes the address to linkedEmail. Codes are sent and checked through two HTTP POST calls on the
 * app's Volley queue, and their callbacks drive the dialogs; the settings and both timers live on
 * the object and are shared across calls.
 */
package com.solbelio.v3

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.CountDownTimer
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.android.volley.Request
import com.android.volley.toolbox.JsonObjectRequest
import com.solbelio.v3.utils.UserSessionManager
import com.google.android.material.button.MaterialButton
import com.google.firebase.firestore.FirebaseFirestore
import org.json.JSONObject

object EmailChangeDialog {
    private const val TAG = "EmailChangeDialog"
    /**
     * Expiry countdown for the code sent most recently; startExpiryTimer cancels and replaces it,
     * and cancelTimers stops it, whichever dialog started it.
     */
    private var expiryTimer: CountDownTimer? = null
    /**
     * Cooldown that keeps a resend button disabled; it is replaced and cancelled the same way as
     * expiryTimer.
     */
    private var resendTimer: CountDownTimer? = null

    /**
     * Defaults sent with every code request; show overwrites them when the settings document
     * exists, and the new values stay on the object for later flows.
     */
    private var senderName: String = "Game Arena"
    private var footerText: String = "Game Arena. All rights reserved."
    /**
     * Required code length: both verify handlers compare the typed code's length to it, and
     * sendOtp forwards it to the server.
     */
    private var otpLength: Long = 6L
    private var templateId: Long = 1L

    /**
     * Returns without any message when the session holds no user id.
     */
    fun show(activity: Activity) {
        val userId = UserSessionManager.getUserId(activity) ?: return
        val db = FirebaseFirestore.getInstance()

        db.collection("users").document(userId).get()
            .addOnSuccessListener { doc ->
                val isLinked = doc.getBoolean("isUserEmailLinkedApp") ?: false
                val currentEmail = doc.getString("linkedEmail") ?: ""
                val userName = doc.getString("name") ?: "User"

                // The flow needs both the link flag and a non-empty linkedEmail; a missing flag
                // counts as false and a missing email as empty.
                if (!isLinked || currentEmail.isEmpty()) {
                    Toast.makeText(activity, "No email linked. Link an email first.", Toast.LENGTH_LONG).show()
                    return@addOnSuccessListener
                }

                // Load OTP email settings; fall back to defaults on failure
                db.collection("app_controls").document("otp_email_settings").get()
                    .addOnSuccessListener { settingsDoc ->
                        if (settingsDoc.exists()) {
                            senderName = settingsDoc.getString("senderName") ?: senderName
                            footerText = settingsDoc.getString("footerText") ?: footerText
                            // Unlike the two text fields, a missing number resets to 6 or 1
                            // instead of keeping the value from an earlier load.
                            otpLength = settingsDoc.getLong("otpLength") ?: 6L
                            templateId = settingsDoc.getLong("templateId") ?: 1L
                        }
                        // Step one starts whether or not the settings load; on failure the
                        // defaults or the values from the last successful load are used.
                        showStep1VerifyOldEmail(activity, userId, currentEmail, userName)
                    }
                    .addOnFailureListener {
                        showStep1VerifyOldEmail(activity, userId, currentEmail, userName)
                    }
            }
            .addOnFailureListener { e ->
                Toast.makeText(activity, "Error: ${e.message}", Toast.LENGTH_SHORT).show()
            }
    }

    // ══════════════════════════════════════════════════
    // STEP 1 — Verify OTP sent to CURRENT linkedEmail
    // ══════════════════════════════════════════════════
    private fun showStep1VerifyOldEmail(
        activity: Activity, userId: String,
        currentEmail: String, userName: String
    ) {
        // OTP request goes to currentEmail (linkedEmail) as recipient
        sendOtp(activity, currentEmail, userName, "email_change",
            "Email Change - Verify Identity") {

            // The dialog is built only in sendOtp's onDone, so if the first send fails the user
            // sees a toast and no dialog appears.
            val dialogView = LayoutInflater.from(activity)
                .inflate(R.layout.dialog_email_change_step1, null)
            val dialog = AlertDialog.Builder(activity)
                .setView(dialogView).setCancelable(false).create()
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            val tvCurrentEmail = dialogView.findViewById<TextView>(R.id.tv_current_email)
            val etOtp = dialogView.findViewById<EditText>(R.id.otp_input)
            val btnVerify = dialogView.findViewById<MaterialButton>(R.id.btn_verify)
            val btnCancel = dialogView.findViewById<TextView>(R.id.btn_cancel)
            val tvCountdown = dialogView.findViewById<TextView>(R.id.tv_countdown)
            val btnResend = dialogView.findViewById<TextView>(R.id.btn_resend_otp)

            tvCurrentEmail.text = maskEmail(currentEmail)

            startExpiryTimer(tvCountdown, dialog)
            startResendCooldown(btnResend)

            // Stopping both timers keeps their ticks from writing into the dismissed views.
            btnCancel.setOnClickListener { cancelTimers(); dialog.dismiss() }

            btnResend.setOnClickListener {
                if (!btnResend.isEnabled) return@setOnClickListener
                // Disabled before the request so repeated taps cannot send twice; onFail
                // re-enables it, and on success the restarted cooldown keeps it disabled for 30
                // seconds.
                btnResend.isEnabled = false
                // Resend OTP to currentEmail (linkedEmail)
                sendOtp(activity, currentEmail, userName, "email_change",
                    "Email Change - Verify Identity", onFail = { btnResend.isEnabled = true }) {
                    // A resend restarts the expiry countdown, so the new code gets a full five
                    // minutes.
                    startExpiryTimer(tvCountdown, dialog)
                    startResendCooldown(btnResend)
                }
            }

            btnVerify.setOnClickListener {
                val otp = etOtp.text.toString().trim()
                // Only the length is checked locally; with otpLength 6, "12345" is rejected here,
                // while "123456" is sent to the server, which decides whether it matches.
                if (otp.length != otpLength.toInt()) {
                    Toast.makeText(activity, "Enter $otpLength-digit OTP.", Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }
                btnVerify.isEnabled = false; btnVerify.text = "Verifying..."
                verifyOtp(activity, currentEmail, otp, onSuccess = {
                    cancelTimers(); dialog.dismiss()
                    showStep2EnterNewEmail(activity, userId, userName)
                }, onError = { msg ->
                    btnVerify.isEnabled = true; btnVerify.text = "Verify"
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show()
                })
            }

            dialog.show()
        }
    }

    // ══════════════════════════════════════════════════
    // STEP 2 — Enter new email + OTP → Update linkedEmail
    // ══════════════════════════════════════════════════
    private fun showStep2EnterNewEmail(
        activity: Activity, userId: String, userName: String
    ) {
        val dialogView = LayoutInflater.from(activity)
            .inflate(R.layout.dialog_email_change_step2, null)
        val dialog = AlertDialog.Builder(activity)
            .setView(dialogView).setCancelable(false).create()
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val etNewEmail = dialogView.findViewById<EditText>(R.id.new_email_input)
        val etOtp = dialogView.findViewById<EditText>(R.id.otp_input)
        val btnSendOtp = dialogView.findViewById<MaterialButton>(R.id.btn_send_otp)
        val btnVerify = dialogView.findViewById<MaterialButton>(R.id.btn_verify)
        val btnCancel = dialogView.findViewById<TextView>(R.id.btn_cancel)
        val tvCountdown = dialogView.findViewById<TextView>(R.id.tv_countdown)
        val btnResend = dialogView.findViewById<TextView>(R.id.btn_resend_otp)

        btnCancel.setOnClickListener { cancelTimers(); dialog.dismiss() }

        // Holds the address read at the last Send press; resend and verify both use it, and
        // because the field is locked after a successful send, it stays the address the code went
        // to.
        var newEmail = ""

        btnSendOtp.setOnClickListener {
            newEmail = etNewEmail.text.toString().trim()
            // An empty address or one that fails the platform email pattern is rejected before any
            // network call.
            if (newEmail.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(newEmail).matches()) {
                Toast.makeText(activity, "Enter a valid email.", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            btnSendOtp.isEnabled = false; btnSendOtp.text = "Checking..."

            // Looks for any user with this address linked and the flag set; one result is enough,
            // since only whether it exists matters.
            FirebaseFirestore.getInstance()
                .collection("users")
                .whereEqualTo("linkedEmail", newEmail)
                .whereEqualTo("isUserEmailLinkedApp", true)
                .limit(1).get()
                .addOnSuccessListener { query ->
                    if (!query.isEmpty) {
                        btnSendOtp.isEnabled = true
                        btnSendOtp.text = "Send OTP to New Email"
                        Toast.makeText(activity,
                            "This email is already linked to another account.",
                            Toast.LENGTH_LONG).show()
                        return@addOnSuccessListener
                    }

                    // The button stays disabled through the send; onFail restores its label and
                    // enables it again.
                    btnSendOtp.text = "Sending..."
                    // Send OTP to NEW email
                    sendOtp(activity, newEmail, userName, "email_change",
                        "Email Change - Verify New Email", onFail = {
                            btnSendOtp.isEnabled = true
                            btnSendOtp.text = "Send OTP to New Email"
                        }) {
                        // Once the code is sent, the address is locked and the code controls
                        // appear in place of the send button.
                        etNewEmail.isEnabled = false
                        etOtp.visibility = View.VISIBLE
                        btnVerify.visibility = View.VISIBLE
                        tvCountdown.visibility = View.VISIBLE
                        btnResend.visibility = View.VISIBLE
                        btnSendOtp.visibility = View.GONE
                        startExpiryTimer(tvCountdown, dialog)
                        startResendCooldown(btnResend)
                    }
                }
                .addOnFailureListener {
                    // If the query fails, the button is restored without any message.
                    btnSendOtp.isEnabled = true
                    btnSendOtp.text = "Send OTP to New Email"
                }
        }

        btnResend.setOnClickListener {
            if (!btnResend.isEnabled) return@setOnClickListener
            btnResend.isEnabled = false
            sendOtp(activity, newEmail, userName, "email_change",
                "Email Change - Verify New Email", onFail = { btnResend.isEnabled = true }) {
                startExpiryTimer(tvCountdown, dialog)
                startResendCooldown(btnResend)
            }
        }

        btnVerify.setOnClickListener {
            val otp = etOtp.text.toString().trim()
            if (otp.length != otpLength.toInt()) {
                Toast.makeText(activity, "Enter $otpLength-digit OTP.", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            btnVerify.isEnabled = false; btnVerify.text = "Updating..."

            // The code is checked against the new address, and linkedEmail is updated in Firestore
            // only after the server confirms it; the link flag is not written here.
            verifyOtp(activity, newEmail, otp,
                onSuccess = {
                    // Update linkedEmail in Firestore
                    FirebaseFirestore.getInstance()
                        .collection("users").document(userId)
                        .update("linkedEmail", newEmail)
                        .addOnSuccessListener {
                            // Timers are cancelled before the dismiss, as in step one, so a later
                            // tick cannot touch the closed dialog.
                            cancelTimers(); dialog.dismiss()
                            Toast.makeText(activity,
                                "Email changed to ${maskEmail(newEmail)} successfully!",
                                Toast.LENGTH_LONG).show()
                        }
                        .addOnFailureListener { e ->
                            btnVerify.isEnabled = true; btnVerify.text = "Verify & Update"
                            // On a failed write the dialog stays open with its timers running, and
                            // the button is enabled again for another attempt.
                            Toast.makeText(activity, "Error: ${e.message}", Toast.LENGTH_SHORT).show()
                        }
                },
                onError = { msg ->
                    btnVerify.isEnabled = true; btnVerify.text = "Verify & Update"
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show()
                })
        }

        dialog.show()
    }

    // ── Send OTP ──────────────────────────────────────────────────────────
    private fun sendOtp(
        activity: Activity, email: String, userName: String,
        purpose: String, subject: String, onFail: () -> Unit = {}, onDone: () -> Unit
    ) {
        // Request body for the code email; account_number comes from the session, or an empty
        // string if the session has none.
        val params = JSONObject().apply {
            put("email", email)
            put("user_name", userName)
            put("purpose", purpose)
            put("subject", subject)
            put("message", "Use this code to verify your email change.")
            put("sender_name", senderName)
            put("footer_text", footerText)
            put("otp_length", otpLength)
            put("template_id", templateId)
            put("account_number", UserSessionManager.getUserId(activity) ?: "")
        }
        // Only a status of "success" calls onDone; any other status shows the server's message (or
        // "Failed.") and calls onFail, and a network or HTTP error shows a fixed toast and also
        // calls onFail.
        MainApplication.requestQueue(activity).add(
            JsonObjectRequest(Request.Method.POST,
                "${AppConfig.OTP_BASE_URL}/send_otp.php", params,
                { response ->
                    if (response.optString("status") == "success") onDone()
                    else { Toast.makeText(activity, response.optString("message", "Failed."), Toast.LENGTH_SHORT).show(); onFail() }
                },
                { Toast.makeText(activity, "Failed to send OTP.", Toast.LENGTH_SHORT).show(); onFail() }
            )
        )
    }

    // ── Verify OTP ────────────────────────────────────────────────────────
    private fun verifyOtp(
        activity: Activity, email: String, otp: String,
        onSuccess: () -> Unit, onError: (String) -> Unit
    ) {
        // Only the address and the code are posted; matching them is left to the server, and a
        // non-success reply passes its message (or "Invalid OTP.") to onError.
        MainApplication.requestQueue(activity).add(
            JsonObjectRequest(Request.Method.POST,
                "${AppConfig.OTP_BASE_URL}/verify_otp.php",
                JSONObject().apply { put("email", email); put("otp", otp) },
                { response ->
                    if (response.optString("status") == "success") onSuccess()
                    else onError(response.optString("message", "Invalid OTP."))
                },
                { onError("Verification failed.") }
            )
        )
    }

    // ── Timers ────────────────────────────────────────────────────────────
    private fun startExpiryTimer(tv: TextView, dialog: AlertDialog) {
        expiryTimer?.cancel()
        // 5 × 60 × 1000 = 300000 ms in total, ticking once a second.
        expiryTimer = object : CountDownTimer(5 * 60 * 1000, 1000) {
            override fun onTick(ms: Long) {
                // For example, ms = 125000 gives 125 seconds, so mins = 2 and secs = 5, shown as
                // "2:05".
                val mins = ms / 1000 / 60
                val secs = ms / 1000 % 60
                tv.text = "Code expires in $mins:${String.format("%02d", secs)}"
            }
            override fun onFinish() {
                tv.text = "Code expired!"
                // When the time runs out, the dialog closes itself and the user must start again
                // from show; the isShowing check skips a dialog that is already closed.
                if (dialog.isShowing) dialog.dismiss()
            }
        }.start()
    }

    private fun startResendCooldown(btn: TextView) {
        resendTimer?.cancel()
        // Disabled at once, before the first tick, so the button cannot be pressed during the 30
        // seconds.
        btn.isEnabled = false
        btn.setTextColor(Color.parseColor("#4A4A4A"))
        resendTimer = object : CountDownTimer(30 * 1000, 1000) {
            // Integer division rounds down, so ms = 29500 shows "29s".
            override fun onTick(ms: Long) { btn.text = "Resend OTP (${ms / 1000}s)" }
            override fun onFinish() {
                btn.text = "Resend OTP"
                btn.isEnabled = true
                btn.setTextColor(Color.parseColor("#00E5FF"))
            }
        }.start()
    }

    /**
     * Called before every dismiss, except when the expiry timer itself closes the dialog.
     */
    private fun cancelTimers() {
        expiryTimer?.cancel()
        resendTimer?.cancel()
    }

    // ── Masking ───────────────────────────────────────────────────────────
    private fun maskEmail(email: String): String {
        val parts = email.split("@")
        // Any input that does not split into exactly two parts on "@" gets this fixed placeholder.
        if (parts.size != 2) return "***@***.***"
        val name = parts[0]; val domain = parts[1]
        val masked = if (name.length <= 2) name[0] + "***"
        else name[0] + "*".repeat(name.length - 2) + name.last()
        return "$masked@$domain"
    }
}
