/*
 * Signs a user in with an 11-digit mobile number and password checked against a Firestore user
 * document, with an optional emailed one-time code as a second step. A login tap validates the
 * input, makes sure a Firebase user exists, reads the account and settings documents, and then
 * either finishes the login directly, on a trusted device or when two-step is off, or sends a code
 * and waits in a dialog for it to be verified. All success paths end in completeLogin, which
 * writes the session fields, saves the local session and opens the main screen. The shared loading
 * dialog is started before each network step and dismissed on every branch that stops or hands
 * off.
 */
package com.solbelio.v3

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.android.volley.Request
import com.android.volley.toolbox.JsonObjectRequest
import com.solbelio.v3.databinding.ActivityLoginBinding
import com.solbelio.v3.utils.UserSessionManager
import com.google.android.material.button.MaterialButton
import com.google.firebase.Timestamp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The activity keeps no login state in fields; each step passes the account number, name, device
 * string and alert flag on to the next as arguments.
 */
class LoginActivity : AppCompatActivity() {

    private lateinit var binding: ActivityLoginBinding
    private lateinit var auth: FirebaseAuth
    private lateinit var db: FirebaseFirestore
    /**
     * One dialog instance is reused for every wait, so start and dismiss calls are paired across
     * the async callbacks rather than within one method.
     */
    private lateinit var loadingDialog: LoadingDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Content is drawn behind the system bars, which stay hidden until the user swipes them
        // back in.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        val windowInsetsController =
            WindowInsetsControllerCompat(window, window.decorView)
        windowInsetsController.hide(WindowInsetsCompat.Type.systemBars())
        windowInsetsController.systemBarsBehavior =
            WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE

        binding = ActivityLoginBinding.inflate(layoutInflater)
        setContentView(binding.root)

        auth = FirebaseAuth.getInstance()
        db = FirebaseFirestore.getInstance()
        loadingDialog = LoadingDialog(this)

        binding.loginButton.setOnClickListener { loginUser() }

        binding.createAccountButton.setOnClickListener {
            startActivity(Intent(this, RegisterActivity::class.java))
        }

        binding.forgotPasswordButton.setOnClickListener {
            ForgotPasswordDialog.show(this)
        }
    }

    /**
     * The checks run in order and the first failure shows its message and stops, so an empty field
     * is reported before a length problem.
     */
    private fun loginUser() {
        val mobile = binding.mobileNumber.text.toString().trim()
        val password = binding.password.text.toString().trim()

        if (mobile.isEmpty() || password.isEmpty()) {
            Toast.makeText(this, "Please enter mobile and password", Toast.LENGTH_SHORT).show()
            return
        }
        // Only the length and the prefix are checked, so for example "03001234567" passes both
        // checks.
        if (mobile.length != 11) {
            Toast.makeText(this, "Please enter complete 11 digit number", Toast.LENGTH_SHORT).show()
            return
        }
        if (!mobile.startsWith("03")) {
            Toast.makeText(this, "Number must start with 03", Toast.LENGTH_SHORT).show()
            return
        }

        // From here every path must dismiss this dialog, either on failure or in completeLogin.
        loadingDialog.startLoading()

        // The Firestore reads below run only after a Firebase user exists, whether it was already
        // signed in or just created anonymously.
        ensureFirebaseAuth { performMobilePasswordLogin(mobile, password) }
    }

    // Signs in anonymously when no Firebase user exists yet, then runs onSuccess
    private fun ensureFirebaseAuth(onSuccess: () -> Unit) {
        if (auth.currentUser != null) {
            onSuccess()
        } else {
            auth.signInAnonymously()
                .addOnSuccessListener { onSuccess() }
                .addOnFailureListener {
                    loadingDialog.dismissDialog()
                    Toast.makeText(this, "Connection error. Please check internet.", Toast.LENGTH_SHORT).show()
                }
        }
    }

    /**
     * The password check happens on the client: the user document is read and its fields decide
     * whether the login goes on, is refused, or needs a second step.
     */
    private fun performMobilePasswordLogin(mobileInput: String, passwordFromInput: String) {
        // Drops the leading 0 and adds the country code, so "03001234567" becomes "+923001234567",
        // which is the user document ID.
        val mobileDigits = mobileInput.substring(1)
        val formattedMobile = "+92$mobileDigits"

        db.collection("users").document(formattedMobile).get()
            .addOnSuccessListener { snapshot ->
                if (!snapshot.exists()) {
                    loadingDialog.dismissDialog()
                    Toast.makeText(this, "Mobile number not registered.", Toast.LENGTH_SHORT).show()
                    return@addOnSuccessListener
                }

                // A blocked account is stopped before its password is even compared, and the
                // dialog shows the stored reason, which may be null.
                if (snapshot.getBoolean("blocked") == true) {
                    loadingDialog.dismissDialog()
                    AccountBlockedDialog.show(this, snapshot.getString("blockReason")) {}
                    return@addOnSuccessListener
                }

                // A missing password field gives null, which never equals the non-empty input, so
                // such an account cannot log in.
                val storedPassword = snapshot.getString("password")
                if (passwordFromInput != storedPassword) {
                    loadingDialog.dismissDialog()
                    Toast.makeText(this, "Incorrect password. Please try again.", Toast.LENGTH_LONG).show()
                    return@addOnSuccessListener
                }

                val userName = snapshot.getString("name") ?: "User"
                val linkedEmail = snapshot.getString("linkedEmail")
                val isEmailLinked = snapshot.getBoolean("isUserEmailLinkedApp") ?: false
                val is2FAEnabled = snapshot.getBoolean("is2FAEnabled") ?: false

                val deviceFingerprint = getDeviceFingerprint()
                val storedDeviceId = snapshot.getString("trustedDeviceId") ?: ""
                val currentDeviceId = getUniqueDeviceId()

                // The check needs a non-empty stored ID, so an account with no trusted device, or
                // a device that reports no ID and so yields "", never counts as trusted.
                val isTrustedDevice = storedDeviceId.isNotEmpty() && storedDeviceId == currentDeviceId

                // A trusted device skips 2FA and login alerts
                if (isTrustedDevice) {
                    completeLogin(formattedMobile, formattedMobile, userName, deviceFingerprint, linkedEmail, false)
                    return@addOnSuccessListener
                }

                // Login alerts are controlled app-wide by this settings document, and a missing
                // field means alerts are off.
                db.collection("app_controls").document("otp_email_settings").get()
                    .addOnSuccessListener { settingsDoc ->
                        val isAppLoginAlertsEnabled = settingsDoc.getBoolean("loginAlertsEnabled") ?: false

                        // Two-step needs all three: the flag on, the email marked as linked, and a
                        // non-empty email; otherwise the login finishes directly.
                        if (is2FAEnabled && isEmailLinked && !linkedEmail.isNullOrEmpty()) {
                            loadingDialog.dismissDialog()
                            send2FAOtp(linkedEmail, userName, formattedMobile, deviceFingerprint, isAppLoginAlertsEnabled, settingsDoc)
                        } else {
                            completeLogin(formattedMobile, formattedMobile, userName, deviceFingerprint, linkedEmail, isAppLoginAlertsEnabled)
                        }
                    }
                    .addOnFailureListener { e ->
                        // A two-step account is not let in without its code when the settings can't be read
                        if (is2FAEnabled && isEmailLinked && !linkedEmail.isNullOrEmpty()) {
                            loadingDialog.dismissDialog()
                            Toast.makeText(this, "Error: ${e.message}", Toast.LENGTH_SHORT).show()
                        } else {
                            completeLogin(formattedMobile, formattedMobile, userName, deviceFingerprint, linkedEmail, false)
                        }
                    }
            }
            .addOnFailureListener { e ->
                loadingDialog.dismissDialog()
                Toast.makeText(this, "Error: ${e.message}", Toast.LENGTH_SHORT).show()
            }
    }

    /**
     * The OTP length, template and sender text are read from the settings document with fallbacks,
     * e.g. otpLength 6, and the same values are passed on to the dialog so that resends and the
     * length check use them too.
     */
    private fun send2FAOtp(email: String, userName: String, accountNumber: String, device: String, loginAlertsEnabled: Boolean, settingsDoc: DocumentSnapshot) {
        loadingDialog.startLoading()
        val otpLength = settingsDoc.getLong("otpLength") ?: 6L
        val templateId = settingsDoc.getLong("templateId") ?: 1L
        val senderName = settingsDoc.getString("senderName") ?: "GAME ARENA"
        val footerText = settingsDoc.getString("footerText") ?: "GAME ARENA. All rights reserved."

        val params = JSONObject().apply {
            put("email", email)
            put("user_name", userName)
            put("purpose", "login_2fa")
            put("subject", "Login Verification - GAME ARENA")
            put("message", "A login attempt was made on your account. Enter this code to proceed.")
            put("sender_name", senderName)
            put("footer_text", footerText)
            put("otp_length", otpLength)
            put("template_id", templateId)
            put("device_info", device)
            put("account_number", accountNumber)
        }

        // The dialog opens only if the server answers with status "success"; any other answer
        // shows its own message or a default, and network or HTTP errors show the default message.
        MainApplication.requestQueue(this).add(JsonObjectRequest(Request.Method.POST, "${AppConfig.OTP_BASE_URL}/send_otp.php", params,
            { response -> loadingDialog.dismissDialog(); if (response.optString("status") == "success") show2FADialog(email, userName, accountNumber, device, loginAlertsEnabled, otpLength, senderName, footerText, templateId) else Toast.makeText(this, response.optString("message", "Failed to send OTP."), Toast.LENGTH_SHORT).show() },
            { loadingDialog.dismissDialog(); Toast.makeText(this, "Failed to send OTP.", Toast.LENGTH_SHORT).show() }))
    }

    /**
     * The dialog cannot be dismissed by tapping outside or pressing back, so it closes only
     * through Cancel or a successful verify; Cancel leaves the user on the login screen.
     */
    private fun show2FADialog(email: String, userName: String, accountNumber: String, device: String, loginAlertsEnabled: Boolean, otpLength: Long, senderName: String, footerText: String, templateId: Long) {
        val dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_login_otp, null)
        val dialog = AlertDialog.Builder(this).setView(dialogView).setCancelable(false).create()
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val tvMaskedEmail = dialogView.findViewById<TextView>(R.id.tv_masked_email)
        val otpInput = dialogView.findViewById<EditText>(R.id.otp_input)
        val verifyBtn = dialogView.findViewById<MaterialButton>(R.id.btn_verify_otp)
        val cancelBtn = dialogView.findViewById<TextView>(R.id.btn_cancel)
        val tvTimer = dialogView.findViewById<TextView>(R.id.tv_countdown)
        val tvResend = dialogView.findViewById<TextView>(R.id.btn_resend_otp)

        tvMaskedEmail.text = maskEmail(email)

        // The countdown is not shown; resend is enabled from the start
        tvTimer.visibility = View.GONE
        tvResend.isEnabled = true
        tvResend.setTextColor(Color.parseColor("#00E5FF"))

        cancelBtn.setOnClickListener { dialog.dismiss() }

        // The resend link is disabled while a request is in flight and enabled again on any reply,
        // which stops repeated taps from sending overlapping requests.
        tvResend.setOnClickListener {
            tvResend.isEnabled = false
            val params = JSONObject().apply {
                put("email", email); put("user_name", userName)
                put("purpose", "login_2fa"); put("subject", "Login Verification - GAME ARENA")
                put("message", "A login attempt was made. Enter this code.")
                put("sender_name", senderName); put("footer_text", footerText); put("otp_length", otpLength); put("template_id", templateId)
                put("account_number", accountNumber)
            }
            MainApplication.requestQueue(this).add(JsonObjectRequest(Request.Method.POST, "${AppConfig.OTP_BASE_URL}/send_otp.php", params, { response ->
                Toast.makeText(this, if (response.optString("status") == "success") "OTP Resent!" else response.optString("message", "Failed."), Toast.LENGTH_SHORT).show()
                tvResend.isEnabled = true
            }, {
                Toast.makeText(this, "Failed.", Toast.LENGTH_SHORT).show()
                tvResend.isEnabled = true
            }))
        }

        // Only the email and the entered code are sent; the server's status decides the outcome,
        // and the login is completed with the account number and email this dialog was opened
        // with.
        verifyBtn.setOnClickListener {
            val enteredOtp = otpInput.text.toString().trim()
            // Only the length is compared with otpLength; with the default of 6, "12345" is
            // refused here and never reaches the server.
            if (enteredOtp.length != otpLength.toInt()) { Toast.makeText(this, "Enter $otpLength-digit OTP.", Toast.LENGTH_SHORT).show(); return@setOnClickListener }
            verifyBtn.isEnabled = false; verifyBtn.text = "Verifying..."

            val params = JSONObject().apply {
                put("email", email); put("otp", enteredOtp)
            }
            MainApplication.requestQueue(this).add(JsonObjectRequest(Request.Method.POST, "${AppConfig.OTP_BASE_URL}/verify_otp.php", params, { response ->
                if (response.optString("status") == "success") {
                    // The loading dialog is started again because completeLogin dismisses it when
                    // its write finishes.
                    dialog.dismiss(); loadingDialog.startLoading()
                    completeLogin(accountNumber, accountNumber, userName, device, email, loginAlertsEnabled)
                } else {
                    verifyBtn.isEnabled = true; verifyBtn.text = "Verify & Login"; Toast.makeText(this, response.optString("message", "Invalid OTP."), Toast.LENGTH_SHORT).show()
                }
            }, { verifyBtn.isEnabled = true; verifyBtn.text = "Verify & Login"; Toast.makeText(this, "Verification failed.", Toast.LENGTH_SHORT).show() }))
        }

        dialog.show()
    }

    /**
     * Firestore's update fails when the document is missing, so the session is saved and the main
     * screen opened only after the server write succeeds.
     */
    private fun completeLogin(accountNumber: String, formattedMobile: String, userName: String, device: String, linkedEmail: String?, loginAlertsEnabled: Boolean) {
        // Marks the user as logged in with this device and time, and deletes any forceLogoutReason
        // field so that an earlier forced-logout reason does not remain.
        val sessionUpdate = mutableMapOf<String, Any>("isUserLogin" to true, "lastDevice" to device, "lastLoginTime" to Timestamp.now()); sessionUpdate["forceLogoutReason"] = FieldValue.delete()
        db.collection("users").document(accountNumber).update(sessionUpdate).addOnSuccessListener {
            UserSessionManager.saveUserSession(this, accountNumber, formattedMobile, userName)
            loadingDialog.dismissDialog()
            Toast.makeText(this, "Login Successful!", Toast.LENGTH_SHORT).show()
            // The alert is sent without waiting for it, and its result never affects the login.
            if (loginAlertsEnabled && !linkedEmail.isNullOrEmpty()) sendLoginAlert(linkedEmail, userName, device)
            val intent = Intent(this, MainActivity::class.java)
            // Clearing the task removes this activity from the back stack, so Back from the main
            // screen does not return to the login form.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent); finish()
        }.addOnFailureListener { e -> loadingDialog.dismissDialog(); Toast.makeText(this, "Failed: ${e.message}", Toast.LENGTH_SHORT).show() }
    }

    /**
     * Called without waiting for a reply; the success callback is empty and a failure is only
     * logged.
     */
    private fun sendLoginAlert(email: String, userName: String, device: String) {
        val params = JSONObject().apply {
            put("email", email); put("user_name", userName); put("device_info", device)
            // The time is formatted on the device in its own time zone and locale, e.g.
            // "2024-01-31 14:05:09" for that moment in local time.
            put("login_time", SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date()))
        }
        MainApplication.requestQueue(this).add(JsonObjectRequest(Request.Method.POST, "${AppConfig.OTP_BASE_URL}/send_login_alert.php", params, {}, { Log.e("LoginActivity", "Login alert failed") }))
    }

    /**
     * Build the readable device label from manufacturer and model, stored as lastDevice and sent
     * in the code and alert emails.
     */
    private fun getDeviceFingerprint(): String {
        return "${Build.MANUFACTURER} ${Build.MODEL}"
    }

    /**
     * ANDROID_ID is used as the device identity that is compared with trustedDeviceId, and a null
     * from Settings becomes "", which the trust check rejects.
     */
    private fun getUniqueDeviceId(): String {
        return Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID) ?: ""
    }

    private fun maskEmail(email: String): String {
        val parts = email.split("@")
        // An address that does not split into exactly two parts at "@" gets a fixed mask, e.g.
        // "a@b@c" or "plainname".
        if (parts.size != 2) return "***@***.***"
        val local = parts[0]; val domain = parts[1]
        return "${if (local.length <= 2) "${local[0]}***" else "${local[0]}${"*".repeat(local.length - 2)}${local.last()}"}@$domain"
    }
}
