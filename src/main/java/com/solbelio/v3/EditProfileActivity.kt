/*
 * Lets a signed-in user edit their profile fields and change their password, reading and writing
 * the "users" Firestore document for the session's user id. onCreate resolves that id, binds the
 * views and loads the document, which fills the form and caches the stored password and email-link
 * state. Only a profile that is found triggers the OTP email settings fetch. A password change
 * either writes Firestore directly or, with a linked email, goes through a Volley send-OTP
 * request, a verification dialog and a verify request; both paths write a forced-logout flag, then
 * log out locally.
 */
package com.solbelio.v3

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

import com.android.volley.Request
import com.android.volley.toolbox.JsonObjectRequest
import com.solbelio.v3.utils.GlobalUserStatusManager
import com.solbelio.v3.utils.UserSessionManager
import com.google.android.material.button.MaterialButton
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore

import org.json.JSONObject

/**
 * The click handlers read state that loadCurrentProfileData fills in, so the password and template
 * fields keep their defaults until those Firestore reads return.
 */
class EditProfileActivity : BaseActivity() {

    private lateinit var auth: FirebaseAuth
    private lateinit var db: FirebaseFirestore
    private lateinit var loadingDialog: LoadingDialog

    private lateinit var userId: String

    private lateinit var btnBack: ImageView
    private lateinit var etFullName: EditText
    private lateinit var etInGameName: EditText
    private lateinit var etInGameUid: EditText
    private lateinit var btnSaveChanges: Button

    // ── Change Password Section ──
    private lateinit var etPassword: EditText
    private lateinit var btnUpdatePassword: Button
    /**
     * Password read from the profile document. It stays empty until the load succeeds, and it is
     * compared with the edited text so an unchanged password is rejected before any write.
     */
    private var originalPasswordDb = ""
    /**
     * Works with linkedEmail to pick the password path: the OTP route needs both a true flag and a
     * non-empty address.
     */
    private var isEmailLinked = false
    private var linkedEmail: String? = null
    /**
     * Sent as user_name in OTP requests, and reset to "User" when the stored name is empty.
     */
    private var userName: String = "User"

    // ── Email Template Settings ──
    private var emailSubject = "Password Change Verification - FWE CLASH"
    /**
     * These template values are defaults that the app_controls/otp_email_settings document may
     * override; each one is replaced only when its field is present there.
     */
    private var emailMessage = "A password change was requested for your account."
    private var senderName = "FWE CLASH"
    private var footerText = "FWE CLASH. All rights reserved."
    /**
     * Sets both the code length requested from the server and the exact length the verify button
     * demands. With a value of 4, the dialog accepts "1234" and rejects "123456".
     */
    private var otpLength: Long = 6
    private var templateId: Long = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Draws edge to edge and hides the status and navigation bars; a swipe shows them briefly.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        val windowInsetsController = WindowCompat.getInsetsController(window, window.decorView)
        windowInsetsController.hide(WindowInsetsCompat.Type.systemBars())
        windowInsetsController.systemBarsBehavior =
            WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE

        setContentView(R.layout.activity_edit_profile)

        auth = FirebaseAuth.getInstance()
        db = FirebaseFirestore.getInstance()
        loadingDialog = LoadingDialog(this)

        val currentUserId = UserSessionManager.getUserId(this)
        // Without a session id the screen closes before any view or Firestore work, so userId
        // stays unset and none of the later methods run.
        if (currentUserId == null) {
            Toast.makeText(this, "You are not logged in.", Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        userId = currentUserId

        initViews()
        loadCurrentProfileData()

        val bannerContainer: FrameLayout = findViewById(R.id.banner_ad_container)
        AdManager.loadBannerAd(this, bannerContainer)
    }

    private fun initViews() {
        btnBack = findViewById(R.id.btn_back)
        etFullName = findViewById(R.id.et_full_name)
        etInGameName = findViewById(R.id.et_in_game_name)
        etInGameUid = findViewById(R.id.et_in_game_uid)
        btnSaveChanges = findViewById(R.id.btn_save_changes)

        etPassword = findViewById(R.id.et_password)
        btnUpdatePassword = findViewById(R.id.btn_update_password)

        // The save button reads only the three profile fields, and the password button reads only
        // the password field.
        btnBack.setOnClickListener { finish() }
        btnSaveChanges.setOnClickListener { saveProfileChanges() }
        btnUpdatePassword.setOnClickListener { checkAndUpdatePassword() }
    }

    private fun loadCurrentProfileData() {
        // The dialog closes on both success and failure. A missing document also closes it but
        // leaves the form empty.
        loadingDialog.startLoading()
        db.collection("users").document(userId).get()
            .addOnSuccessListener { document ->
                loadingDialog.dismissDialog()
                if (document.exists()) {
                    val name = document.getString("name") ?: ""
                    // Cached for the unchanged-password check and also shown in the password
                    // field, so the user edits the current value.
                    originalPasswordDb = document.getString("password") ?: ""
                    linkedEmail = document.getString("linkedEmail")
                    isEmailLinked = document.getBoolean("isUserEmailLinkedApp") ?: false
                    userName = name.ifEmpty { "User" }

                    etFullName.setText(name)
                    etInGameName.setText(document.getString("inGameName") ?: "")
                    etInGameUid.setText(document.getString("inGameUid") ?: "")
                    etPassword.setText(originalPasswordDb)

                    // Load email template settings
                    db.collection("app_controls").document("otp_email_settings").get()
                        .addOnSuccessListener { settingsDoc ->
                            if (settingsDoc.exists()) {
                                emailSubject = settingsDoc.getString("forgotPasswordSubject") ?: emailSubject
                                emailMessage = settingsDoc.getString("forgotPasswordMessage") ?: emailMessage
                                senderName = settingsDoc.getString("senderName") ?: senderName
                                footerText = settingsDoc.getString("footerText") ?: footerText
                                // Missing numeric fields fall back to 6 and 1, the same values as
                                // the field defaults.
                                otpLength = settingsDoc.getLong("otpLength") ?: 6
                                templateId = settingsDoc.getLong("templateId") ?: 1
                            }
                        }
                }
            }
            .addOnFailureListener {
                loadingDialog.dismissDialog()
            }
    }

    private fun saveProfileChanges() {
        val newName = etFullName.text.toString().trim()
        val newInGameName = etInGameName.text.toString().trim()
        val newInGameUid = etInGameUid.text.toString().trim()

        // All three fields must be non-blank after trimming; for example, an in-game UID of "  "
        // is rejected.
        if (newName.isEmpty() || newInGameName.isEmpty() || newInGameUid.isEmpty()) {
            Toast.makeText(this, "All fields required.", Toast.LENGTH_SHORT).show()
            return
        }

        loadingDialog.startLoading()
        // A Firestore update touches only these three keys and leaves password and other fields as
        // they are. It fails if the document does not exist.
        val updates = mapOf("name" to newName, "inGameName" to newInGameName, "inGameUid" to newInGameUid)
        db.collection("users").document(userId).update(updates)
            .addOnSuccessListener {
                loadingDialog.dismissDialog()
                Toast.makeText(this, "Profile updated!", Toast.LENGTH_SHORT).show()
            }
            .addOnFailureListener {
                loadingDialog.dismissDialog()
                Toast.makeText(this, "Failed: ${it.message}", Toast.LENGTH_SHORT).show()
            }
    }

    private fun checkAndUpdatePassword() {
        // The checks run in this order: empty, unchanged, too short. So re-entering a stored
        // 4-character password reports "No changes made." rather than the length error.
        val newPassword = etPassword.text.toString().trim()
        if (newPassword.isEmpty()) {
            Toast.makeText(this, "Password cannot be empty.", Toast.LENGTH_SHORT).show()
            return
        }
        if (newPassword == originalPasswordDb) {
            Toast.makeText(this, "No changes made.", Toast.LENGTH_SHORT).show()
            return
        }
        if (newPassword.length < 6) {
            Toast.makeText(this, "Password must be at least 6 characters.", Toast.LENGTH_SHORT).show()
            return
        }

        // The null-or-empty check just above makes linkedEmail!! non-null here.
        if (isEmailLinked && !linkedEmail.isNullOrEmpty()) {
            sendOtpForPasswordChange(linkedEmail!!, newPassword)
        } else {
            // No email linked — allow direct update
            directPasswordUpdate(newPassword)
        }
    }

    private fun sendOtpForPasswordChange(email: String, newPassword: String) {
        // The loading dialog covers only the send and closes before the OTP dialog opens.
        loadingDialog.startLoading()
        val jsonObject = JSONObject().apply {
            put("email", email)
            put("user_name", userName)
            put("purpose", "forgot_password")
            put("subject", emailSubject)
            // This first send uses a fixed message text, while sendOtpForResend sends the
            // emailMessage setting.
            put("message", "Password change requested from Edit Profile.")
            put("sender_name", senderName)
            put("footer_text", footerText)
            put("otp_length", otpLength)
            put("template_id", templateId)
            put("account_number", userId)
        }

        val request = JsonObjectRequest(
            Request.Method.POST,
            "${AppConfig.OTP_BASE_URL}/send_otp.php",
            jsonObject,
            { response ->
                loadingDialog.dismissDialog()
                // Only a "success" status opens the dialog. Any other status shows the server's
                // message, or "Failed." when it has none.
                if (response.optString("status") == "success") {
                    showOtpDialog(email, newPassword)
                } else {
                    Toast.makeText(this, response.optString("message", "Failed."), Toast.LENGTH_SHORT).show()
                }
            },
            {
                loadingDialog.dismissDialog()
                Toast.makeText(this, "Failed to send OTP.", Toast.LENGTH_SHORT).show()
            }
        )
        MainApplication.requestQueue(this).add(request)
    }

    private fun showOtpDialog(email: String, newPassword: String) {
        // The dialog cannot be cancelled, so only Cancel or a successful change closes it. The
        // pending new password travels in the closures rather than in a field.
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_password_change_otp, null)
        val dialog = AlertDialog.Builder(this).setView(view).setCancelable(false).create()
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val tvMaskedEmail = view.findViewById<TextView>(R.id.tv_masked_email)
        val otpInput = view.findViewById<EditText>(R.id.otp_input)
        val btnVerify = view.findViewById<MaterialButton>(R.id.btn_verify_otp)
        val btnCancel = view.findViewById<TextView>(R.id.btn_cancel)
        val tvCountdown = view.findViewById<TextView>(R.id.tv_countdown)
        val btnResend = view.findViewById<TextView>(R.id.btn_resend_otp)

        tvMaskedEmail.text = maskEmail(email)
        // The countdown is hidden and resend is enabled from the start, so nothing limits resends
        // except the disabled state while a request is in flight.
        tvCountdown.visibility = View.GONE
        btnResend.isEnabled = true
        btnResend.setTextColor(Color.parseColor("#00E5FF"))

        btnCancel.setOnClickListener { dialog.dismiss() }

        btnResend.setOnClickListener {
            // Stays disabled until the resend request answers either way, which blocks a second
            // send while one is pending.
            btnResend.isEnabled = false
            sendOtpForResend(email) {
                btnResend.isEnabled = true
            }
        }

        btnVerify.setOnClickListener {
            val otp = otpInput.text.toString().trim()
            // Checks only the trimmed length, not whether the characters are digits.
            if (otp.length != otpLength.toInt()) {
                Toast.makeText(this, "Enter ${otpLength}-digit OTP.", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // Stays disabled until onError re-enables it; on success the dialog closes and the
            // user is logged out.
            btnVerify.isEnabled = false
            btnVerify.text = "Verifying..."
            verifyOtpAndChange(email, otp, newPassword,
                onSuccess = {
                    dialog.dismiss()
                    Toast.makeText(this, "Password Changed. Logging out...", Toast.LENGTH_SHORT).show()
                    performLogout()
                },
                onError = { msg ->
                    btnVerify.isEnabled = true
                    btnVerify.text = "Verify & Change Password"
                    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
                }
            )
        }

        dialog.show()
    }

    /**
     * Sends the same payload as sendOtpForPasswordChange except the message, and shows no loading
     * dialog. onDone runs after both a server reply and a network error, so the caller can always
     * re-enable resend.
     */
    private fun sendOtpForResend(email: String, onDone: () -> Unit) {
        val jsonObject = JSONObject().apply {
            put("email", email)
            put("user_name", userName)
            put("purpose", "forgot_password")
            put("subject", emailSubject)
            put("message", emailMessage)
            put("sender_name", senderName)
            put("footer_text", footerText)
            put("otp_length", otpLength)
            put("template_id", templateId)
            put("account_number", userId)
        }
        val request = JsonObjectRequest(
            Request.Method.POST,
            "${AppConfig.OTP_BASE_URL}/send_otp.php",
            jsonObject,
            { response ->
                if (response.optString("status") == "success") Toast.makeText(this, "OTP Resent!", Toast.LENGTH_SHORT).show()
                else Toast.makeText(this, response.optString("message", "Failed to resend."), Toast.LENGTH_SHORT).show()
                onDone()
            },
            {
                Toast.makeText(this, "Failed to resend.", Toast.LENGTH_SHORT).show()
                onDone()
            }
        )
        MainApplication.requestQueue(this).add(request)
    }

    /**
     * Posts only email and otp. On success it writes the new password to Firestore, and onSuccess
     * fires only after that write, so a verified code whose write fails is reported through
     * onError.
     */
    private fun verifyOtpAndChange(email: String, otp: String, newPw: String, onSuccess: () -> Unit, onError: (String) -> Unit) {
        val jsonObject = JSONObject().apply {
            put("email", email)
            put("otp", otp)
        }
        val request = JsonObjectRequest(
            Request.Method.POST,
            "${AppConfig.OTP_BASE_URL}/verify_otp.php",
            jsonObject,
            { response ->
                if (response.optString("status") == "success") {
                    db.collection("users").document(userId).update(
                        mapOf(
                            "password" to newPw,
                            "isUserLogin" to false,
                            "forceLogoutReason" to "Password was changed from another device"
                        )
                    ).addOnSuccessListener { onSuccess() }
                        .addOnFailureListener { onError("Failed: ${it.message}") }
                } else {
                    onError(response.optString("message", "Invalid OTP."))
                }
            },
            { onError("Verification failed.") }
        )
        MainApplication.requestQueue(this).add(request)
    }

    /**
     * Used when no email is linked. It writes the same three fields without a verification step,
     * then logs out.
     */
    private fun directPasswordUpdate(newPassword: String) {
        loadingDialog.startLoading()
        db.collection("users").document(userId).update(
            mapOf(
                "password" to newPassword,
                "isUserLogin" to false,
                "forceLogoutReason" to "Password was changed from another device"
            )
        ).addOnSuccessListener {
            loadingDialog.dismissDialog()
            Toast.makeText(this, "Password Changed. Logging out...", Toast.LENGTH_SHORT).show()
            performLogout()
        }.addOnFailureListener {
            loadingDialog.dismissDialog()
            Toast.makeText(this, "Failed: ${it.message}", Toast.LENGTH_SHORT).show()
        }
    }

    fun maskEmail(email: String): String {
        val parts = email.split("@")
        if (parts.size != 2) return "***@***.***"
        val local = parts[0]
        val domain = parts[1]
        val maskedLocal = when {
            local.length <= 2 -> local[0].toString() + "***"
            else -> local[0].toString() + "*".repeat(local.length - 2) + local.last()
        }
        return "$maskedLocal@$domain"
    }

    /**
     * Stops the global status listener, clears the stored session and signs out of Firebase. It
     * then opens LoginActivity with CLEAR_TASK and NEW_TASK, which drops the back stack so Back
     * cannot return here.
     */
    private fun performLogout() {
        GlobalUserStatusManager.stopListening()
        UserSessionManager.clearSession(this)
        auth.signOut()
        val intent = Intent(this, LoginActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
        finish()
    }
}
