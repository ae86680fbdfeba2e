/*
 * Builds the profile screen from a live snapshot listener on the user's document, which redraws
 * the header each time the document changes and keeps the latest snapshot in user. The menu rows
 * get their labels and actions in onCreate. Security settings and the email row read that cached
 * snapshot, while the security switches, logout and delete write straight to userRef. Logout first
 * clears isUserLogin, then signs out of the session, Firebase and Google before restarting at
 * LoginActivity. The listener is removed in onDestroy.
 */
package com.solbelio.v3

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.solbelio.v3.databinding.ActivityProfileBinding
import com.solbelio.v3.databinding.DialogLogoutBinding
import com.solbelio.v3.databinding.DialogSecuritySettingsBinding
import com.solbelio.v3.databinding.ProfileMenuItemBinding
import com.solbelio.v3.support.SupportMainActivity
import com.solbelio.v3.utils.GlobalUserStatusManager
import com.solbelio.v3.utils.UserSessionManager
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration

/** The user's profile: name, phone, coins and totals, and the menu of account actions and links. */
class ProfileActivity : BaseActivity() {

    private lateinit var binding: ActivityProfileBinding
    private lateinit var userRef: DocumentReference
    /**
     * Null until the first snapshot arrives, so actions that read it fall back or return early
     * until then.
     */
    private var user: DocumentSnapshot? = null
    private var userListener: ListenerRegistration? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityProfileBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupBottomNav(binding.bottomNavigation, R.id.nav_profile)
        // With no stored user id, onCreate stops here, before userRef, the menu rows and the
        // banner ad are set up. No row handler can then reach the uninitialized userRef.
        val uid = UserSessionManager.getUserId(this) ?: return
        userRef = FirebaseFirestore.getInstance().collection("users").document(uid)

        userListener = userRef.addSnapshotListener { doc, _ ->
            if (doc == null || !doc.exists()) return@addSnapshotListener
            user = doc
            val name = doc.getString("name") ?: ""
            // An empty name gives an empty initial, since take(1) of "" is "".
            binding.textUserInitial.text = name.take(1).uppercase()
            binding.textUserName.text = name
            binding.textUserPhone.text = doc.getString("mobile")
            // Coins shown are both balances added, for example depositBalance 150 plus
            // winningBalance 75 shows 225.
            binding.textUserCoins.text = ((doc.getLong("depositBalance") ?: 0L) + (doc.getLong("winningBalance") ?: 0L)).toString()
            binding.textMatchesCount.text = "${doc.getLong("totalMatchPlayed") ?: 0}\nMatches"
            binding.textKillsCount.text = "${doc.getLong("totalKills") ?: 0}\nKills"
            binding.textWinningsCount.text = "${doc.getLong("totalWonCoins") ?: 0}\nWon"
        }

        // One Play Store link built from the package name serves both Rate App and Share App.
        val storeLink = "https://play.google.com/store/apps/details?id=$packageName"
        row(binding.layoutMyWallet, "My Wallet") { open(WalletActivity::class.java) }
        row(binding.layoutEditProfile, "Edit Profile") { open(EditProfileActivity::class.java) }
        row(binding.layoutLinkEmail, "Link Email") {
            // Before the first snapshot, user is null, so the check is false and the link dialog
            // opens.
            if (user?.getBoolean("isUserEmailLinkedApp") == true) EmailChangeDialog.show(this) else EmailLinkDialog.show(this)
        }
        row(binding.layoutSecuritySettings, "Security Settings") { showSecuritySettings() }
        row(binding.layoutNotifications, "Notifications") { open(NotificationsActivity::class.java) }
        row(binding.layoutReferEarn, "Refer & Earn") { open(ReferActivity::class.java) }
        row(binding.layoutEarn, "Earn") { open(DiamondWithdrawActivity::class.java) }
        row(binding.layoutCustomerSupport, "Customer Support") { open(SupportMainActivity::class.java) }
        row(binding.layoutFaq, "FAQ") { browse(getString(R.string.url_faq)) }
        row(binding.layoutAboutUs, "About Us") { browse(getString(R.string.url_about)) }
        row(binding.layoutPrivacyPolicy, "Privacy Policy") { browse(getString(R.string.url_privacy)) }
        row(binding.layoutTerms, "Terms & Conditions") { browse(getString(R.string.url_terms)) }
        row(binding.layoutWebsite, "Website") { browse(getString(R.string.url_website)) }
        row(binding.layoutYoutube, "YouTube") { browse(getString(R.string.url_youtube)) }
        row(binding.layoutRateApp, "Rate App") { browse(storeLink) }
        row(binding.layoutShareApp, "Share App") {
            startActivity(Intent.createChooser(Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, storeLink), "Share app"))
        }
        row(binding.layoutDeleteAccount, "Delete Account") { confirmDeleteAccount() }
        row(binding.layoutLogout, "Logout") { showLogoutDialog() }

        AdManager.loadBannerAd(this, binding.bannerAdContainer)
    }

    /**
     * Puts the label on the row's root view and runs the action on tap.
     */
    private fun row(item: ProfileMenuItemBinding, label: String, action: () -> Unit) {
        item.root.text = label
        item.root.setOnClickListener { action() }
    }

    private fun open(screen: Class<*>) = startActivity(Intent(this, screen))

    private fun browse(url: String) = startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))

    private fun showSecuritySettings() {
        // Does nothing until a snapshot has arrived, since every switch below starts from it.
        val doc = user ?: return
        val dialogBinding = DialogSecuritySettingsBinding.inflate(layoutInflater)
        val dialog = AlertDialog.Builder(this).setView(dialogBinding.root).create()
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)

        val email = doc.getString("linkedEmail") ?: ""
        // An email counts as linked only when the flag is true and linkedEmail is not empty.
        val linked = doc.getBoolean("isUserEmailLinkedApp") == true && email.isNotEmpty()
        dialogBinding.tvLinkedEmail.text = if (linked) "Linked email: $email" else "No email linked"
        // LoginActivity asks for the email code only when an email is linked.
        dialogBinding.switch2fa.isEnabled = linked
        // The starting state is set before the listener is attached, so showing the dialog writes
        // nothing to Firestore; only a user toggle calls update.
        dialogBinding.switch2fa.isChecked = doc.getBoolean("is2FAEnabled") == true
        dialogBinding.switch2fa.setOnCheckedChangeListener { _, on -> userRef.update("is2FAEnabled", on) }

        // A null ANDROID_ID becomes "", and the non-empty check below keeps "" from matching an
        // empty stored trustedDeviceId.
        val deviceId = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID) ?: ""
        val showTrusted = { on: Boolean -> dialogBinding.tvTrustedStatus.text = if (on) "This device is trusted" else "This device is not trusted" }
        // The switch is on only when this device's id equals the stored trustedDeviceId. Turning
        // it off writes "", which no device id matches.
        dialogBinding.switchTrustedDevice.isChecked = deviceId.isNotEmpty() && doc.getString("trustedDeviceId") == deviceId
        showTrusted(dialogBinding.switchTrustedDevice.isChecked)
        dialogBinding.switchTrustedDevice.setOnCheckedChangeListener { _, on ->
            userRef.update("trustedDeviceId", if (on) deviceId else "")
            showTrusted(on)
        }

        // Every session sees forceLogout with isUserLogin false and leaves (BaseActivity); a trusted device stays.
        dialogBinding.btnLogoutAllDevices.setOnClickListener {
            // All three fields are written in one update, so other sessions see the flags and the
            // reason together.
            userRef.update(mapOf("isUserLogin" to false, "forceLogout" to true, "forceLogoutReason" to "Logged out from all devices"))
            dialog.dismiss()
        }
        dialogBinding.btnClose.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    private fun confirmDeleteAccount() {
        // Once the document is gone, BaseActivity sees NOT_FOUND and logs out.
        AlertDialog.Builder(this)
            .setTitle("Delete Account")
            .setMessage("Your account and its balances will be deleted. This cannot be undone.")
            .setPositiveButton("Delete") { _, _ ->
                userRef.delete().addOnFailureListener { Toast.makeText(this, "Failed: ${it.message}", Toast.LENGTH_SHORT).show() }
            }
            .setNegativeButton("Cancel", null)
            .show()
    }

    /** MainActivity's logout dialog and sign-out (private there), with BaseActivity's stopListening. */
    private fun showLogoutDialog() {
        val dialogBinding = DialogLogoutBinding.inflate(layoutInflater)
        val dialog = AlertDialog.Builder(this).setView(dialogBinding.root).create()
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialogBinding.yesButton.setOnClickListener {
            dialog.dismiss()
            // signOut runs when the update completes, whether it succeeded or failed, so logging
            // out never waits on a successful write.
            userRef.update("isUserLogin", false).addOnCompleteListener { signOut() }
        }
        dialogBinding.noButton.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    private fun signOut() {
        // Skips the sign-out if the activity is already finishing, since it ends by starting an
        // activity and showing a toast from this one.
        if (isFinishing) return
        // Local state goes first: the status listener stops, the stored session is cleared, then
        // Firebase signs out.
        GlobalUserStatusManager.stopListening()
        UserSessionManager.clearSession(this)
        FirebaseAuth.getInstance().signOut()
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(getString(R.string.default_web_client_id))
            .requestEmail()
            .build()
        // The login screen opens only after Google sign-out completes. The flags clear the task,
        // so Back cannot return to a signed-in screen.
        GoogleSignIn.getClient(this, gso).signOut().addOnCompleteListener {
            Toast.makeText(this, "Logged out successfully", Toast.LENGTH_SHORT).show()
            startActivity(Intent(this, LoginActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches the snapshot listener so it no longer updates this activity's views after
        // destroy.
        userListener?.remove()
    }
}
