/*
 * Runs a two-dialog password reset. It makes sure a Firebase user exists, loads email settings
 * from Firestore into the object's fields, and shows an email dialog. That dialog finds a user
 * document by linked email and asks the OTP endpoint to send a code. The second dialog takes the
 * code and a new password, checks the code through a second endpoint, and then writes the password
 * field on the user document found earlier. Two object-level CountDownTimers drive code expiry and
 * the resend cooldown. Because the object is a singleton, the loaded settings and the timers carry
 * over between calls to show.
 */
package com.solbelio.v3

import android.app.Activity
import android.os.CountDownTimer
import android.util.Patterns
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.android.volley.Request
import com.android.volley.toolbox.JsonObjectRequest
import com.google.android.material.button.MaterialButton
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import org.json.JSONObject

/**
 * Holds no per-dialog state except the two timers, so only one reset flow's timers can run at a
 * time.
 */
object ForgotPasswordDialog {

    private const val TAG = "ForgotPasswordDialog"

    /**
     * Each start function cancels the timer held here before replacing it, so a restart never
     * leaves an older countdown still updating the views.
     */
    private var expiryTimer: CountDownTimer? = null
    private var resendTimer: CountDownTimer? = null

    // Admin-configurable email variables — loaded from Firestore
    private var emailSubject = "Password Reset Code - FWE CLASH"
    private var emailMessage = "A password reset was requested for your account."
    private var senderName = "FWE CLASH"
    private var footerText = "FWE CLASH. All rights reserved."
    /**
     * Serves two purposes: it goes to the server as otp_length and, in step 2, it is the exact
     * length the typed code must have. With 6, "12345" is rejected before any request is made.
     */
    private var otpLength = 6L
    private var templateId = 1L

    // ─── MAIN ENTRY POINT ─────────────────────────────────────────────────────
    fun show(activity: Activity) {
        // The Firestore reads below run only once a user exists, either one already signed in or
        // one created anonymously by ensureAuth.
        ensureAuth(activity) {
            // Load email settings from otp_email_settings doc
            FirebaseFirestore.getInstance()
                .collection("app_controls")
                .document("otp_email_settings")
                .get()
                .addOnSuccessListener { doc ->
                    if (doc.exists()) {
                        // Each string setting keeps its current value when the document lacks that
                        // field. The two Long settings below fall back to 6 and 1 instead.
                        emailSubject = doc.getString("forgotPasswordSubject") ?: emailSubject
                        emailMessage = doc.getString("forgotPasswordMessage") ?: emailMessage
                        senderName = doc.getString("senderName") ?: senderName
                        footerText = doc.getString("footerText") ?: footerText
                        otpLength = doc.getLong("otpLength") ?: 6L
                        templateId = doc.getLong("templateId") ?: 1L
                    }
                    // Step 1 opens whether or not the settings loaded. On failure the defaults, or
                    // values from an earlier successful load, are used.
                    showStep1(activity)
                }
                .addOnFailureListener { showStep1(activity) }
        }
    }

    // ─── STEP 1: ENTER EMAIL ──────────────────────────────────────────────────
    private fun showStep1(activity: Activity) {
        val view = LayoutInflater.from(activity).inflate(R.layout.dialog_forgot_password, null)
        // Not cancelable, so back presses and outside taps do nothing. The dialog closes only
        // through Cancel or a successful send.
        val dialog = AlertDialog.Builder(activity).setView(view).setCancelable(false).create()
        dialog.window?.setBackgroundDrawable(android.graphics.drawable.ColorDrawable(android.graphics.Color.TRANSPARENT))

        val emailInput = view.findViewById<EditText>(R.id.email_input)
        val btnSend    = view.findViewById<MaterialButton>(R.id.btn_send_otp)
        val btnCancel  = view.findViewById<TextView>(R.id.btn_cancel)

        btnCancel.setOnClickListener { dialog.dismiss() }

        btnSend.setOnClickListener {
            val email = emailInput.text.toString().trim()
            if (email.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                Toast.makeText(activity, "Please enter a valid email.", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            // Disabled while the lookup and send run, so repeated taps cannot start parallel
            // requests. Every failure path below re-enables it and restores the label. Success
            // dismisses the dialog instead.
            btnSend.isEnabled = false
            btnSend.text = "Checking..."

            // Chains two async calls: the Firestore lookup yields the document ID and name, the
            // send uses them, and the ID is carried into step 2 as the document to update.
            checkLinkedEmail(activity, email,
                onFound = { accountNumber, userName ->
                    btnSend.text = "Sending OTP..."
                    sendOtp(activity, email, userName, accountNumber,
                        onSuccess = {
                            dialog.dismiss()
                            showStep2(activity, email, accountNumber)
                        },
                        onError = { msg ->
                            btnSend.isEnabled = true
                            btnSend.text = "Send Verification Code"
                            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show()
                        }
                    )
                },
                onNotFound = {
                    btnSend.isEnabled = true
                    btnSend.text = "Send Verification Code"
                    Toast.makeText(activity,
                        "This email is not linked to any FWE CLASH account.",
                        Toast.LENGTH_LONG).show()
                },
                onError = { msg ->
                    btnSend.isEnabled = true
                    btnSend.text = "Send Verification Code"
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show()
                }
            )
        }
        dialog.show()
    }

    // ─── STEP 2: ENTER OTP + NEW PASSWORD ────────────────────────────────────
    private fun showStep2(activity: Activity, email: String, accountNumber: String) {
        val view = LayoutInflater.from(activity).inflate(R.layout.dialog_reset_password, null)
        val dialog = AlertDialog.Builder(activity).setView(view).setCancelable(false).create()
        dialog.window?.setBackgroundDrawable(android.graphics.drawable.ColorDrawable(android.graphics.Color.TRANSPARENT))

        val tvEmail     = view.findViewById<TextView>(R.id.reset_email_display)
        val otpInput    = view.findViewById<EditText>(R.id.otp_input)
        val newPass     = view.findViewById<EditText>(R.id.new_password_input)
        val confirmPass = view.findViewById<EditText>(R.id.confirm_password_input)
        val btnReset    = view.findViewById<MaterialButton>(R.id.btn_reset_password)
        val btnCancel   = view.findViewById<TextView>(R.id.btn_cancel)
        val tvCountdown = view.findViewById<TextView>(R.id.tv_countdown)
        val btnResend   = view.findViewById<TextView>(R.id.btn_resend_otp)

        tvEmail.text = maskEmail(email)

        // Start 5 min expiry countdown
        startExpiryTimer(tvCountdown, dialog)

        // Start 30 sec resend cooldown
        startResendCooldown(btnResend)

        // Stops both timers before dismissing. Otherwise they keep ticking and rewriting views of
        // the closed dialog.
        btnCancel.setOnClickListener {
            cancelTimers()
            dialog.dismiss()
        }

        // Ignores taps while the cooldown holds the button disabled. Disabling it at once blocks a
        // second resend while this one runs. Each failure branch re-enables it.
        btnResend.setOnClickListener {
            if (!btnResend.isEnabled) return@setOnClickListener
            btnResend.isEnabled = false
            checkLinkedEmail(activity, email,
                onFound = { account, name ->
                    sendOtp(activity, email, name, account,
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
                },
                onNotFound = { btnResend.isEnabled = true },
                onError = { btnResend.isEnabled = true }
            )
        }

        // Checks run in order (code length, password length, match), and the first failure shows a
        // toast and stops. The password must have at least 4 characters after trimming.
        btnReset.setOnClickListener {
            val otp      = otpInput.text.toString().trim()
            val password = newPass.text.toString().trim()
            val confirm  = confirmPass.text.toString().trim()

            // Validate OTP
            if (otp.length != otpLength.toInt()) {
                Toast.makeText(activity, "Please enter ${otpLength}-digit OTP.", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            // Validate passwords
            if (password.isEmpty() || password.length < 4) {
                Toast.makeText(activity, "Password must be at least 4 characters.", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            if (password != confirm) {
                Toast.makeText(activity, "Passwords do not match.", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            btnReset.isEnabled = false
            btnReset.text = "Verifying..."

            // Verify OTP with backend
            verifyOtp(activity, email, otp,
                onSuccess = {
                    // OTP verified — update password in Firestore
                    btnReset.text = "Updating..."
                    FirebaseFirestore.getInstance()
                        .collection("users")
                        .document(accountNumber)
                        .update("password", password)
                        .addOnSuccessListener {
                            // Timers are cancelled on success too, so the expiry timer cannot
                            // later dismiss or toast for a finished reset.
                            cancelTimers()
                            dialog.dismiss()
                            Toast.makeText(activity, "Password reset successfully!", Toast.LENGTH_LONG).show()
                        }
                        .addOnFailureListener { e ->
                            btnReset.isEnabled = true
                            btnReset.text = "Reset Password"
                            // Re-enables the button so the user can retry the write without asking
                            // for a new code.
                            Toast.makeText(activity, "Failed: ${e.message}", Toast.LENGTH_SHORT).show()
                        }
                },
                onError = { msg ->
                    btnReset.isEnabled = true
                    btnReset.text = "Reset Password"
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show()
                }
            )
        }

        dialog.show()
    }

    // ─── OTP EXPIRY TIMER (5 min) ─────────────────────────────────────────────
    private fun startExpiryTimer(tv: TextView, dialog: AlertDialog) {
        expiryTimer?.cancel()
        // 5 * 60 * 1000 = 300000 ms, ticking each second. For example, ms = 125000 gives 125 s, so
        // min 2 and sec 5, shown as "2:05".
        expiryTimer = object : CountDownTimer(5 * 60 * 1000L, 1000L) {
            override fun onTick(ms: Long) {
                val min = ms / 1000 / 60
                val sec = (ms / 1000) % 60
                tv.text = "Code expires in $min:${String.format("%02d", sec)}"
            }
            override fun onFinish() {
                tv.text = "Code expired!"
                // The isShowing check means a dialog already closed by Cancel or success gets no
                // toast and no second dismiss.
                if (dialog.isShowing) {
                    Toast.makeText(tv.context, "OTP expired.", Toast.LENGTH_LONG).show()
                    dialog.dismiss()
                }
            }
        }.start()
    }

    // ─── RESEND COOLDOWN (30 sec) ─────────────────────────────────────────────
    private fun startResendCooldown(btn: TextView) {
        resendTimer?.cancel()
        // Disabled and greyed before the first tick, so there is no moment where the button is
        // clickable while the cooldown starts.
        btn.isEnabled = false
        btn.setTextColor(android.graphics.Color.parseColor("#4A4A4A"))
        // Counts 30000 ms. The integer division floors, so 29400 ms shows "29s". onFinish restores
        // the label, enables the button and sets the active color.
        resendTimer = object : CountDownTimer(30_000L, 1000L) {
            override fun onTick(ms: Long) {
                btn.text = "Resend OTP (${ms / 1000}s)"
            }
            override fun onFinish() {
                btn.text = "Resend OTP"
                btn.isEnabled = true
                btn.setTextColor(android.graphics.Color.parseColor("#00E5FF"))
            }
        }.start()
    }

    /**
     * Called from Cancel and from a successful reset. The expiry timer's own finish does not call
     * it, so the resend timer runs out on its own.
     */
    private fun cancelTimers() {
        expiryTimer?.cancel()
        resendTimer?.cancel()
    }

    // ─── HELPERS ──────────────────────────────────────────────────────────────
    private fun ensureAuth(activity: Activity, onReady: () -> Unit) {
        val auth = FirebaseAuth.getInstance()
        if (auth.currentUser != null) { onReady(); return }
        auth.signInAnonymously()
            .addOnSuccessListener { onReady() }
            .addOnFailureListener { Toast.makeText(activity, "Connection error. Please check internet.", Toast.LENGTH_SHORT).show() }
    }

    // Check if email exists in users collection with linkedEmail field
    private fun checkLinkedEmail(
        context: Activity, email: String,
        onFound: (String, String) -> Unit,
        onNotFound: () -> Unit,
        onError: (String) -> Unit
    ) {
        // Matches only documents that have this exact linkedEmail and the link flag set to true.
        // With limit(1), if several match, only the first returned is used. The document ID
        // becomes the account number, and a missing name becomes "User".
        FirebaseFirestore.getInstance()
            .collection("users")
            .whereEqualTo("linkedEmail", email)
            .whereEqualTo("isUserEmailLinkedApp", true)
            .limit(1)
            .get()
            .addOnSuccessListener { snap ->
                if (!snap.isEmpty) {
                    val doc         = snap.documents.first()
                    val accountNo   = doc.id           // Document ID = account number
                    val userName    = doc.getString("name") ?: "User"
                    onFound(accountNo, userName)
                } else {
                    onNotFound()
                }
            }
            .addOnFailureListener { onError("Failed to check email.") }
    }

    // Call send_otp.php
    private fun sendOtp(
        context: Activity, email: String, userName: String, accountNumber: String,
        onSuccess: () -> Unit, onError: (String) -> Unit
    ) {
        // Builds the payload from the object's current settings fields, so the subject, message
        // and lengths are those loaded by the latest show call or the defaults.
        val json = JSONObject().apply {
            put("email",          email)
            put("user_name",      userName)
            put("purpose",        "forgot_password")
            put("subject",        emailSubject)
            put("message",        emailMessage)
            put("sender_name",    senderName)
            put("footer_text",    footerText)
            put("otp_length",     otpLength)
            put("template_id",    templateId)
            put("account_number", accountNumber)
        }
        // Success needs a body whose status is exactly "success". A missing status yields "" and
        // goes to onError with the server's message or "Failed.". HTTP and network errors are
        // mapped by parseVolleyError.
        MainApplication.requestQueue(context).add(JsonObjectRequest(Request.Method.POST,
            "${AppConfig.OTP_BASE_URL}/send_otp.php",
            json,
            { response ->
                if (response.optString("status") == "success") onSuccess()
                else onError(response.optString("message", "Failed."))
            },
            { error -> onError(parseVolleyError(error, "Failed to send OTP.")) }
        ))
    }

    // Call verify_otp.php — invokes onSuccess if the OTP is correct
    private fun verifyOtp(
        context: Activity, email: String, otp: String,
        onSuccess: () -> Unit, onError: (String) -> Unit
    ) {
        // Sends only the email and code, so the server must tie the code to the email it was sent
        // to.
        val json = JSONObject().apply {
            put("email", email)
            put("otp",   otp)
        }
        // Same status rule as sendOtp. The fallback message here is "Invalid OTP." when the server
        // gives none.
        MainApplication.requestQueue(context).add(JsonObjectRequest(Request.Method.POST,
            "${AppConfig.OTP_BASE_URL}/verify_otp.php",
            json,
            { response ->
                if (response.optString("status") == "success") onSuccess()
                else onError(response.optString("message", "Invalid OTP."))
            },
            { error -> onError(parseVolleyError(error, "Failed to verify.")) }
        ))
    }

    /**
     * Keeps the first and last characters of the local part and stars the rest: "alice" becomes
     * "a***e". Local parts of one or two characters become first character plus "***", so "ab"
     * becomes "a***". An address without exactly one "@" gets a fixed placeholder.
     */
    private fun maskEmail(email: String): String {
        val parts = email.split("@")
        if (parts.size != 2) return "***@***.***"
        val local  = parts[0]
        val domain = parts[1]
        val masked = if (local.length <= 2) "${local[0]}***"
        else "${local[0]}${"*".repeat(local.length - 2)}${local.last()}"
        return "$masked@$domain"
    }

    /**
     * Prefers the "message" from a JSON error body, else "Server Error". With a response but no
     * body it appends the status code, for example "Server Error 500". With no response at all it
     * reports a network problem. The fallback is returned only if this inspection itself throws.
     */
    private fun parseVolleyError(error: com.android.volley.VolleyError, fallback: String): String {
        return try {
            val body = error.networkResponse?.data
            if (body != null && body.isNotEmpty()) {
                try { JSONObject(String(body, Charsets.UTF_8)).optString("message", "Server Error") }
                catch (e: Exception) { "Server Error" }
            } else if (error.networkResponse != null)
                "Server Error ${error.networkResponse.statusCode}"
            else "Network error. Check connection."
        } catch (e: Exception) { fallback }
    }
}
