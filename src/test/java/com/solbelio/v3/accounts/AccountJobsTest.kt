/*
 * Drives account flows end to end under Robolectric. Each test resets the shared Firestore and
 * StubServer through AppRun.fresh, seeds user documents, and launches from the launcher, then
 * follows each screen that gets started, typing into fields and clicking views as a user would.
 * After each click AppRun.settle gets a condition, so network and listener replies land before the
 * next assertion. Results are checked on the screens reached, on toasts and dialogs, on user
 * documents read back from Firestore, and on what StubServer recorded: sent codes, the outbox and
 * login alerts.
 */
package com.solbelio.v3.accounts

import android.app.Activity
import android.app.Dialog
import android.content.ContextWrapper
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.onesignal.OneSignal
import com.solbelio.v3.AppRun
import com.solbelio.v3.EditProfileActivity
import com.solbelio.v3.LoginActivity
import com.solbelio.v3.MainActivity
import com.solbelio.v3.MainApplication
import com.solbelio.v3.ProfileActivity
import com.solbelio.v3.R
import com.solbelio.v3.RegisterActivity
import com.solbelio.v3.utils.UserSessionManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.ProxySelector
import java.net.SocketAddress
import java.net.URI
import java.time.Duration

/** Account jobs run from the app's launcher, as a new user goes, on the Firestore and OTP stand-ins. */
@RunWith(RobolectricTestRunner::class)
class AccountJobsTest {
    /**
     * A getter, not a stored value, so it always returns the instance created after
     * FirebaseFirestore.reset in setUp.
     */
    private val db get() = FirebaseFirestore.getInstance()
    private val users get() = db.collection("users")
    /**
     * The seeded user's document id, account number and mobile in international form. logIn types
     * the same number in its leading-zero local form, so a login only succeeds if the app maps one
     * form to the other.
     */
    private val sara = "+923002222222"

    @Before
    fun setUp() {
        // Tests share one sandbox, so every test starts from empty data, no saved session and no
        // Firebase Auth user.
        AppRun.fresh()
        UserSessionManager.clearSession(AppRun.context)
        FirebaseAuth.getInstance().signOut()
        // Fixes this device's id to device-A, the value seed writes as deviceId, so the seeded
        // user counts as registered on this device.
        Settings.Secure.putString(AppRun.context.contentResolver, Settings.Secure.ANDROID_ID, "device-A")
    }

    /**
     * Reads Task.result directly, which throws IllegalStateException if the get has not completed
     * when called.
     */
    private fun user(id: String = sara) = users.document(id).get().result
    private fun toast(): String? = ShadowToast.getTextOfLatestToast()
    private fun type(a: Activity, id: Int, s: String) = a.findViewById<EditText>(id)!!.setText(s)
    /** The showing dialog that holds view [id]. */
    private fun dialog(id: Int): Dialog? = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.findViewById<View>(id) != null }
    /** The showing dialogs of [screen] that hold view [id] (screens of earlier tests are not destroyed, and may show their own). */
    private fun dialogsOf(screen: Activity, id: Int): List<Dialog> = ShadowDialog.getShownDialogs().filter { d ->
        d.isShowing && d.findViewById<View>(id) != null && generateSequence(d.context) { (it as? ContextWrapper)?.baseContext }.any { it === screen } }
    /** Home's link-email prompt, if [home] shows it. */
    private fun prompt(home: Activity): Dialog? = dialogsOf(home, R.id.btn_link_now).lastOrNull()
    /**
     * Finds the showing dialog that holds the field, then the field inside it.
     */
    private fun dtype(id: Int, s: String) = dialog(id)!!.findViewById<EditText>(id)!!.setText(s)
    private fun dtap(id: Int, until: () -> Boolean) { dialog(id)!!.findViewById<View>(id)!!.performClick(); AppRun.settle(until) }
    /**
     * Clicks, then runs the looper and waits until the condition holds or settle's time limit
     * passes.
     */
    private fun tap(a: Activity, id: Int, until: () -> Boolean) { a.findViewById<View>(id)!!.performClick(); AppRun.settle(until) }
    /**
     * Clears earlier toasts first so only this click's toast is read. The wait ends as soon as any
     * toast appears, and the result is null if none came in time.
     */
    private fun toastOf(click: (() -> Boolean) -> Unit): String? { ShadowToast.reset(); click { toast() != null }; return toast() }
    /**
     * Shifts each digit up by one, wrapping 9 to 0, so the result differs from the code in every
     * position: 4709 becomes 5810.
     */
    private fun wrong(code: String) = code.map { '0' + (it - '0' + 1) % 10 }.joinToString("")
    /**
     * The code StubServer reports as sent to that address; !! fails the test at once if none was
     * sent.
     */
    private fun code(email: String) = StubServer.otpSentTo(email)!!

    /** Runs [steps] with the device off the network: every connection the app opens is refused. */
    private fun offline(steps: () -> Unit) {
        val online = ProxySelector.getDefault()
        // Every URI selects an HTTP proxy on a loopback port, so each connection fails, and
        // connectFailed ignores the failure.
        ProxySelector.setDefault(object : ProxySelector() {
            override fun select(uri: URI) = listOf(Proxy(Proxy.Type.HTTP, InetSocketAddress("127.0.0.1", 9)))
            override fun connectFailed(uri: URI, sa: SocketAddress, e: IOException) {}
        })
        // The previous selector is restored even if a step throws, so later steps and tests are
        // online again.
        try { steps() } finally { ProxySelector.setDefault(online) }
    }

    /**
     * Writes a complete user: password pass12, deviceId device-A, logged out, zero balances, no
     * linked email. The extra pairs come last in the map sum and so override these keys; linked()
     * replaces isUserEmailLinkedApp and linkedEmail this way.
     */
    private fun seed(id: String = sara, vararg extra: Pair<String, Any>) = users.document(id).set(mapOf("accountNumber" to id, "name" to "Sara",
        "inGameName" to "Sara-gg", "inGameUid" to "51234", "mobile" to id, "password" to "pass12", "blocked" to false, "isUserLogin" to false,
        "depositBalance" to 0L, "winningBalance" to 0L, "isUserEmailLinkedApp" to false, "linkedEmail" to "", "deviceId" to "device-A") + extra)
    private fun linked(email: String = "sara@mail.test") = arrayOf("isUserEmailLinkedApp" to true, "linkedEmail" to email)

    /** From the launcher: the login screen, mobile and password, the login button. */
    private fun logIn(password: String = "pass12", mobile: String = "03002222222", until: (Activity) -> Boolean = { it.isFinishing }): Activity {
        // The default wait is for the login screen to finish, which is how a successful login
        // hands over to home. Tests expecting a refusal pass a dialog condition instead, because
        // the login screen then stays open.
        val a = AppRun.launch()
        assertTrue(a is LoginActivity)
        type(a, R.id.mobile_number, mobile); type(a, R.id.password, password)
        tap(a, R.id.login_button) { until(a) }
        // Returns the last screen started, or the login screen itself if nothing new was started.
        return AppRun.follow(a)
    }

    private fun profile(main: Activity): Activity {
        assertTrue(main is MainActivity)
        // Selecting the profile tab is what starts ProfileActivity, which follow then opens.
        main.findViewById<BottomNavigationView>(R.id.bottom_navigation)!!.selectedItemId = R.id.nav_profile
        // Waits until the user name text is filled before returning.
        return AppRun.follow(main).also { p -> assertTrue(p is ProfileActivity); AppRun.settle { (p as ProfileActivity).findViewById<TextView>(R.id.text_user_name)!!.text.isNotEmpty() } }
    }

    /**
     * After a logout, the next user to log in on this device is the one the app follows: home asks them to link an
     * email only if their own email is not linked, and the admin's block of them shows (a block wins over a forced
     * logout set with it; without a reason, the default one).
     */
    private fun nextUserIsFollowed(askedToLink: Boolean) {
        val omar = "+923003333333"
        // Whether this second user has a linked email decides whether home should prompt them. The
        // device still carries the state the calling test left behind.
        if (askedToLink) seed(omar) else seed(omar, *linked("omar@mail.test"))
        val home = logIn(mobile = "03003333333")
        assertTrue(home is MainActivity)
        // Sets both flags in one update with no blockReason, so the expected dialog shows the
        // default text rather than a forced-logout toast.
        users.document(omar).update(mapOf("blocked" to true, "forceLogout" to true))
        AppRun.settle { dialog(R.id.reason_text) != null }
        assertEquals("Your account has been suspended by Admin.", dialog(R.id.reason_text)!!.findViewById<TextView>(R.id.reason_text)!!.text)
        // prompt only counts dialogs of this home screen, so a prompt left over from the previous
        // user's home screen cannot match.
        assertEquals(askedToLink, prompt(home) != null)
    }

    @Test
    fun registerThenLogIn() {
        db.collection("app_controls").document("settings").set(mapOf("signup_bonus_amount" to 50L, "one_device_one_account" to true))
        // The referrer, whose myReferCode is the code entered at registration.
        users.document("+923001111111").set(mapOf("name" to "Ali", "accountNumber" to "+923001111111", "mobile" to "+923001111111", "myReferCode" to "777001"))
        val start = AppRun.launch()
        assertTrue(start is LoginActivity)
        start.findViewById<View>(R.id.create_account_button)!!.performClick()
        val reg = AppRun.follow(start)
        assertTrue(reg is RegisterActivity)
        type(reg, R.id.full_name, "Sara"); type(reg, R.id.in_game_name, "Sara-gg"); type(reg, R.id.in_game_uid, "51234")
        // confirm_password differs on purpose, so the first tap stops at the mismatch toast and
        // nothing is written.
        type(reg, R.id.mobile_number, "03002222222"); type(reg, R.id.password, "pass12"); type(reg, R.id.confirm_password, "pass13")
        type(reg, R.id.refer_code, "777001"); reg.findViewById<CheckBox>(R.id.privacy_policy_checkbox)!!.isChecked = true
        assertEquals("Passwords do not match.", toastOf { tap(reg, R.id.sign_up_button, it) })
        type(reg, R.id.confirm_password, "pass12")
        tap(reg, R.id.sign_up_button) { reg.isFinishing }
        assertEquals("Registration Successful! 50 bonus added.", toast())
        val u = user()
        // The stored fields are checked together: the bonus lands in depositBalance, the referral
        // code is kept as referredBy, deviceId is the id fixed in setUp, and oneSignalId equals
        // this device's push subscription id.
        assertEquals(listOf("Sara", "Sara-gg", "51234", "pass12", 50L, false, "device-A", "777001", OneSignal.User.pushSubscription.id),
            listOf(u.getString("name"), u.getString("inGameName"), u.getString("inGameUid"), u.getString("password"),
                u.getLong("depositBalance"), u.getBoolean("blocked"), u.getString("deviceId"), u.getString("referredBy"), u.getString("oneSignalId")))
        // The referrer gets a myReferrals entry keyed by the new user's id.
        assertEquals("Sara", users.document("+923001111111").collection("myReferrals").document(sara).get().result.getString("referredUserName"))

        // After registering, the register screen has started the login screen.
        val login = AppRun.follow(reg)
        assertTrue(login is LoginActivity)
        type(login, R.id.mobile_number, "03002222222"); type(login, R.id.password, "pass99")
        assertEquals("Incorrect password. Please try again.", toastOf { tap(login, R.id.login_button, it) })
        type(login, R.id.password, "pass12")
        tap(login, R.id.login_button) { login.isFinishing }
        assertTrue(AppRun.follow(login) is MainActivity)
        assertEquals(sara, UserSessionManager.getUserId(AppRun.context))
        // A successful login sets isUserLogin on the document as well as saving the local session.
        assertEquals(true, user().getBoolean("isUserLogin"))
    }

    @Test
    fun registrationRefusesATakenMobileAndASecondAccountOnTheDevice() {
        db.collection("app_controls").document("settings").set(mapOf("one_device_one_account" to true))
        seed()
        val start = AppRun.launch()
        start.findViewById<View>(R.id.create_account_button)!!.performClick()
        val reg = AppRun.follow(start)
        type(reg, R.id.full_name, "Omar"); type(reg, R.id.in_game_name, "Omar-gg"); type(reg, R.id.in_game_uid, "61234")
        // The first attempt reuses the seeded user's mobile to get the taken-number toast; the
        // next attempt changes only the number.
        type(reg, R.id.mobile_number, "03002222222"); type(reg, R.id.password, "pw"); type(reg, R.id.confirm_password, "pw")
        reg.findViewById<CheckBox>(R.id.privacy_policy_checkbox)!!.isChecked = true
        assertEquals("This mobile number is already registered.", toastOf { tap(reg, R.id.sign_up_button, it) })
        type(reg, R.id.mobile_number, "03003333333")
        // The new number passes the taken-number check but is refused by the one-device rule,
        // because the seeded user's deviceId equals this device's.
        tap(reg, R.id.sign_up_button) { dialog(R.id.dialog_button_ok) != null }
        assertEquals("You already have an account on this device!", dialog(R.id.dialog_message)!!.findViewById<TextView>(R.id.dialog_message)!!.text)
        // The refused registration leaves no document for the new number.
        assertTrue(!user("+923003333333").exists())
    }

    @Test
    fun loginRefusesABlockedAccount() {
        seed(extra = arrayOf("blocked" to true, "blockReason" to "Cheating in match 12"))
        // Waits for the block dialog instead of a finish, because a blocked login stays on the
        // login screen.
        val login = logIn { dialog(R.id.reason_text) != null }
        assertTrue(login is LoginActivity)
        assertEquals("Cheating in match 12", dialog(R.id.reason_text)!!.findViewById<TextView>(R.id.reason_text)!!.text)
        // No session is saved for a blocked account.
        assertNull(UserSessionManager.getUserId(AppRun.context))
    }

    @Test
    fun twoStepLoginAsksForTheEmailedCodeAndSendsALoginAlert() {
        db.collection("app_controls").document("otp_email_settings").set(mapOf("loginAlertsEnabled" to true))
        // The trusted device is device-B, not this device-A, so a correct password alone does not
        // log in and a code is emailed.
        seed(extra = arrayOf("is2FAEnabled" to true, "trustedDeviceId" to "device-B", *linked()))
        val login = logIn { dialog(R.id.btn_verify_otp) != null }
        assertTrue(login is LoginActivity)
        val code = code("sara@mail.test")
        // The last outbox message is this login's code, with purpose login_2fa.
        assertEquals("login_2fa", StubServer.OUTBOX.last().getString("purpose"))
        dtype(R.id.otp_input, wrong(code))
        assertEquals("Invalid OTP.", toastOf { dtap(R.id.btn_verify_otp, it) })
        dtype(R.id.otp_input, code)
        // Waits for both the finish and the alert, since only a correct code leads to the alert
        // that loginAlertsEnabled turns on.
        dtap(R.id.btn_verify_otp) { login.isFinishing && StubServer.ALERTS.isNotEmpty() }
        assertTrue(AppRun.follow(login) is MainActivity)
        assertEquals("sara@mail.test", StubServer.ALERTS.single().getString("email"))
    }

    @Test
    fun forgotPasswordByEmailedCodeThenLogInWithTheNewOne() {
        seed(extra = linked())
        val login = AppRun.launch()
        tap(login, R.id.forgot_password_button) { dialog(R.id.btn_send_otp) != null }
        // An address with no domain suffix is rejected before any code is sent.
        dtype(R.id.email_input, "sara@mail")
        assertEquals("Please enter a valid email.", toastOf { dtap(R.id.btn_send_otp, it) })
        dtype(R.id.email_input, "sara@mail.test")
        dtap(R.id.btn_send_otp) { dialog(R.id.btn_reset_password) != null }
        // The reset dialog takes the emailed code and the new password twice.
        dtype(R.id.otp_input, code("sara@mail.test")); dtype(R.id.new_password_input, "fresh9"); dtype(R.id.confirm_password_input, "fresh9")
        assertEquals("Password reset successfully!", toastOf { dtap(R.id.btn_reset_password, it) })
        // The new password is stored on the user document as typed.
        assertEquals("fresh9", user().getString("password"))
        type(login, R.id.mobile_number, "03002222222"); type(login, R.id.password, "fresh9")
        tap(login, R.id.login_button) { login.isFinishing }
        assertTrue(AppRun.follow(login) is MainActivity)
    }

    @Test
    fun linkAnEmailFromTheHomePrompt() {
        // A second user already owns the first address tried, so the link is refused before any
        // code is sent.
        seed(); seed("+923001111111", *linked("taken@mail.test"))
        val main = logIn()
        // Home shows the link prompt on its own because the seeded user has no linked email.
        AppRun.settle { dialog(R.id.btn_link_now) != null }
        dtap(R.id.btn_link_now) { dialog(R.id.email_input) != null }
        dtype(R.id.email_input, "taken@mail.test")
        assertEquals("This email is already linked to another account.", toastOf { dtap(R.id.btn_send_otp, it) })
        dtype(R.id.email_input, "sara@mail.test")
        dtap(R.id.btn_send_otp) { dialog(R.id.otp_email_display) != null }
        dtype(R.id.otp_input, code("sara@mail.test"))
        dtap(R.id.btn_verify_otp) { dialog(R.id.btn_done) != null }
        // The document is already updated before Done is tapped; the success toast comes only on
        // Done.
        assertEquals(listOf(true, "sara@mail.test"), listOf(user().getBoolean("isUserEmailLinkedApp"), user().getString("linkedEmail")))
        assertEquals("Email linked successfully!", toastOf { dtap(R.id.btn_done, it) })
        assertTrue(main is MainActivity)
    }

    @Test
    fun changeTheLinkedEmailFromProfile() {
        seed(extra = linked("old@mail.test"))
        val p = profile(logIn())
        // Opening this on a linked account sends a code to the old address right away, before any
        // button is tapped.
        tap(p, R.id.layout_link_email) { dialog(R.id.tv_current_email) != null }
        assertEquals("email_change", StubServer.OUTBOX.last().getString("purpose"))
        dtype(R.id.otp_input, code("old@mail.test"))
        dtap(R.id.btn_verify) { dialog(R.id.new_email_input) != null }
        dtype(R.id.new_email_input, "new@mail.test")
        // Sending to the new address reveals the verify button in the new-email dialog, and that
        // is what the wait is for.
        dtap(R.id.btn_send_otp) { dialog(R.id.new_email_input)?.findViewById<View>(R.id.btn_verify)?.visibility == View.VISIBLE }
        dtype(R.id.otp_input, wrong(code("new@mail.test")))
        assertEquals("Invalid OTP.", toastOf { dtap(R.id.btn_verify, it) })
        dtype(R.id.otp_input, code("new@mail.test"))
        // The toast shows the new address masked; here the middle letter of the local part is
        // starred.
        assertEquals("Email changed to n*w@mail.test successfully!", toastOf { dtap(R.id.btn_verify, it) })
        assertEquals("new@mail.test", user().getString("linkedEmail"))
    }

    /** A resend or a send of an email-change code fails while the network is down; once it is back, each can be tapped again. */
    @Test
    fun emailChangeCodesCanBeSentAgainAfterTheNetworkDrops() {
        seed(extra = linked("old@mail.test"))
        val p = profile(logIn())
        tap(p, R.id.layout_link_email) { dialog(R.id.tv_current_email) != null }
        // Advancing the looper clock runs the posted cooldown at once instead of sleeping.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30)) // the resend cooldown
        offline { assertEquals("Failed to send OTP.", toastOf { dtap(R.id.btn_resend_otp, it) }) }
        // The failed resend leaves the button enabled for another try.
        assertTrue(dialog(R.id.btn_resend_otp)!!.findViewById<View>(R.id.btn_resend_otp)!!.isEnabled)
        // The outbox holds two codes: the one sent on opening, and this resend. The offline
        // attempt never reached the server.
        dtap(R.id.btn_resend_otp) { StubServer.OUTBOX.size == 2 }
        dtype(R.id.otp_input, code("old@mail.test"))
        dtap(R.id.btn_verify) { dialog(R.id.new_email_input) != null }
        dtype(R.id.new_email_input, "new@mail.test")
        offline { assertEquals("Failed to send OTP.", toastOf { dtap(R.id.btn_send_otp, it) }) }
        val send = dialog(R.id.new_email_input)!!.findViewById<TextView>(R.id.btn_send_otp)!!
        // After the failed send, the button is enabled again and shows its original label.
        assertEquals(listOf(true, "Send OTP to New Email"), listOf(send.isEnabled, send.text.toString()))
        dtap(R.id.btn_send_otp) { StubServer.otpSentTo("new@mail.test") != null }
        assertTrue(StubServer.otpSentTo("new@mail.test") != null)
    }

    @Test
    fun editProfileThenChangePasswordByCode() {
        seed(extra = linked())
        val p = profile(logIn())
        p.findViewById<View>(R.id.layout_edit_profile)!!.performClick()
        val edit = AppRun.follow(p)
        assertTrue(edit is EditProfileActivity)
        AppRun.settle { edit.findViewById<EditText>(R.id.et_full_name)!!.text.isNotEmpty() }
        // Clearing the full name trips the required-fields check; the in-game name edit is kept
        // for the next save.
        type(edit, R.id.et_full_name, ""); type(edit, R.id.et_in_game_name, "Sara-pro")
        assertEquals("All fields required.", toastOf { tap(edit, R.id.btn_save_changes, it) })
        type(edit, R.id.et_full_name, "Sara K")
        assertEquals("Profile updated!", toastOf { tap(edit, R.id.btn_save_changes, it) })
        // Finishing and reopening the screen makes it reload the fields from the stored document
        // rather than keep typed text.
        edit.finish()
        val again = AppRun.open(android.content.Intent(p, EditProfileActivity::class.java))
        AppRun.settle { again.findViewById<EditText>(R.id.et_full_name)!!.text.isNotEmpty() }
        // The two edited fields were saved, and the UID is unchanged.
        assertEquals(listOf("Sara K", "Sara-pro", "51234"), listOf(R.id.et_full_name, R.id.et_in_game_name, R.id.et_in_game_uid).map { again.findViewById<EditText>(it)!!.text.toString() })

        type(again, R.id.et_password, "newpw7")
        // A password change first opens a dialog that shows the linked email masked and waits for
        // its code.
        tap(again, R.id.btn_update_password) { dialog(R.id.tv_masked_email) != null }
        dtype(R.id.otp_input, code("sara@mail.test"))
        dtap(R.id.btn_verify_otp) { again.isFinishing }
        // The new password is saved and isUserLogin goes false, so the change also ends the
        // session.
        assertEquals(listOf("newpw7", false), listOf(user().getString("password"), user().getBoolean("isUserLogin")))
        assertTrue(AppRun.follow(again) is LoginActivity)
        assertNull(UserSessionManager.getUserId(AppRun.context))
        // The same device now serves a second user; this path expects that user to be prompted to
        // link.
        nextUserIsFollowed(askedToLink = true)
    }

    @Test
    fun securitySettingsTwoStepTrustedDeviceAndLogOutEverywhere() {
        seed(extra = linked())
        val p = profile(logIn())
        // Finds a switch inside whichever showing dialog holds it.
        val switch = { id: Int -> dialog(id)!!.findViewById<CompoundButton>(id)!! }
        tap(p, R.id.layout_security_settings) { dialog(R.id.switch_2fa) != null }
        assertEquals("Linked email: sara@mail.test", dialog(R.id.tv_linked_email)!!.findViewById<TextView>(R.id.tv_linked_email)!!.text)
        // Turns two-step login on and marks this device as trusted.
        switch(R.id.switch_2fa).performClick(); switch(R.id.switch_trusted_device).performClick()
        // The trusted id written is device-A, the id fixed in setUp.
        AppRun.settle { user().getString("trustedDeviceId") == "device-A" }
        assertEquals(true, user().getBoolean("is2FAEnabled"))
        assertEquals("This device is trusted", dialog(R.id.tv_trusted_status)!!.findViewById<TextView>(R.id.tv_trusted_status)!!.text)
        dtap(R.id.btn_logout_all_devices) { user().getBoolean("forceLogout") == true && user().getBoolean("isUserLogin") == true }
        assertTrue(!p.isFinishing)

        tap(p, R.id.layout_security_settings) { dialog(R.id.switch_2fa) != null }
        // Untrusting the device changes the next logout-all, which also ends this session.
        switch(R.id.switch_trusted_device).performClick()
        assertEquals("This device is not trusted", dialog(R.id.tv_trusted_status)!!.findViewById<TextView>(R.id.tv_trusted_status)!!.text)
        // The wait needs both the profile screen finishing and the toast, which toastOf's
        // condition supplies.
        assertEquals("Logged out from all devices", toastOf { dtap(R.id.btn_logout_all_devices) { p.isFinishing && it() } })
        assertTrue(AppRun.follow(p) is LoginActivity)
        assertNull(UserSessionManager.getUserId(AppRun.context))
    }

    @Test
    fun adminBlockForcedLogoutAndDeletionReturnToLogin() {
        seed(extra = linked())
        var main = logIn()
        // A block with a reason shows that reason in the dialog, and OK returns to login.
        users.document(sara).update(mapOf("blocked" to true, "blockReason" to "Refund abuse"))
        AppRun.settle { dialog(R.id.reason_text) != null }
        assertEquals("Refund abuse", dialog(R.id.reason_text)!!.findViewById<TextView>(R.id.reason_text)!!.text)
        dtap(R.id.ok_button) { main.isFinishing }
        assertTrue(AppRun.follow(main) is LoginActivity)

        // The block is lifted so the next login can succeed.
        users.document(sara).update(mapOf("blocked" to false))
        main = logIn()
        // A forced logout shows its reason as a toast rather than a dialog.
        users.document(sara).update(mapOf("forceLogout" to true, "isUserLogin" to false, "forceLogoutReason" to "Session ended by admin"))
        AppRun.settle { main.isFinishing }
        assertEquals("Session ended by admin", toast())
        assertTrue(AppRun.follow(main) is LoginActivity)

        main = logIn()
        // Deleting the document also ends the session, with its own toast.
        users.document(sara).delete()
        AppRun.settle { main.isFinishing }
        assertEquals("Your account no longer exists.", toast())
        assertTrue(AppRun.follow(main) is LoginActivity)
        assertNull(UserSessionManager.getUserId(AppRun.context))
    }

    /** Home left and returned to (stopped, restarted) still follows the account, with one block dialog as before. */
    @Test
    fun homeLeftAndReturnedToShowsOneBlockDialog() {
        seed(extra = linked())
        logIn()
        // A second home instance, built directly with the launch intent, so its stop and restart
        // can be driven step by step.
        val home = Robolectric.buildActivity(MainActivity::class.java, AppRun.context.packageManager.getLaunchIntentForPackage(AppRun.context.packageName)).setup()
        AppRun.settle()
        // Pauses, stops, restarts and resumes it, then settles before the block arrives.
        home.pause().stop(); home.restart().resume(); AppRun.settle()
        users.document(sara).update(mapOf("blocked" to true, "blockReason" to "Refund abuse"))
        AppRun.settle { dialogsOf(home.get(), R.id.reason_text).isNotEmpty() }
        // Exactly one block dialog belongs to this instance despite the restart; dialogsOf ignores
        // dialogs of the home screen opened by logIn.
        assertEquals(1, dialogsOf(home.get(), R.id.reason_text).size)
    }

    @Test
    fun logOutFromTheHomeScreen() {
        seed()
        val main = logIn()
        // Home prompts because the seeded user has no linked email; Later dismisses it so the
        // logout button can be used.
        AppRun.settle { prompt(main) != null }
        prompt(main)!!.findViewById<View>(R.id.btn_later)!!.performClick()
        tap(main, R.id.logout_button) { dialog(R.id.no_button) != null }
        // No closes the confirmation without logging out.
        dtap(R.id.no_button) { dialog(R.id.no_button) == null }
        tap(main, R.id.logout_button) { dialog(R.id.yes_button) != null }
        dtap(R.id.yes_button) { main.isFinishing }
        assertEquals("Logged out successfully", toast())
        assertEquals(false, user().getBoolean("isUserLogin"))
        assertNull(UserSessionManager.getUserId(AppRun.context))
        assertTrue(AppRun.follow(main) is LoginActivity)
        // This path expects the next user, whose email is linked, not to be prompted.
        nextUserIsFollowed(askedToLink = false)
    }

    @Test
    fun theAppStartStoresThePushSubscriptionIdOnTheUser() {
        seed()
        // The session is saved before the application start runs, so the start finds a logged-in
        // user.
        UserSessionManager.saveUserSession(AppRun.context, sara, sara, "Sara")
        (AppRun.context as MainApplication).onCreate() // the app starts with the session in place
        // Waits for the start to write oneSignalId onto the user document.
        AppRun.settle { !user().getString("oneSignalId").isNullOrEmpty() }
        assertTrue(OneSignal.User.pushSubscription.id.isNotEmpty())
        assertEquals(OneSignal.User.pushSubscription.id, user().getString("oneSignalId"))
    }
}
