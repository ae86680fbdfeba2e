/*
 * Loads the user's document once to get myReferCode, shows it, and keeps it in referCode for the
 * copy and share buttons. The referral list is fetched from the myReferrals subcollection each
 * time its button is tapped and shown in a dialog. Each row gives the referred name and mobile and
 * whether that user joined a paid match.
 */
package com.solbelio.v3

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.solbelio.v3.databinding.ActivityReferBinding
import com.solbelio.v3.utils.UserSessionManager
import com.google.firebase.firestore.FirebaseFirestore

/** Refer & Earn: the user's refer code (myReferCode) to copy or share, and the users it brought (users/{uid}/myReferrals). */
class ReferActivity : BaseActivity() {

    private lateinit var binding: ActivityReferBinding
    /**
     * Stays "" until the user document loads, so copying or sharing before then uses an empty
     * code.
     */
    private var referCode = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityReferBinding.inflate(layoutInflater)
        setContentView(binding.root)
        AdManager.loadBannerAd(this, binding.bannerAdContainer)
        // Without a stored user id, onCreate stops here. The banner ad has already loaded, but no
        // buttons are wired.
        val uid = UserSessionManager.getUserId(this) ?: return
        val userRef = FirebaseFirestore.getInstance().collection("users").document(uid)

        binding.textReferDescription.text = "Friends who sign up with your code are listed under My referrals."
        // Only success is handled; if the read fails, the code text stays as the layout set it and
        // referCode stays "".
        userRef.get().addOnSuccessListener { doc ->
            referCode = doc.getString("myReferCode") ?: ""
            binding.textReferCode.text = referCode
        }
        binding.buttonCopyCode.setOnClickListener {
            (getSystemService(CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(ClipData.newPlainText("Refer code", referCode))
            Toast.makeText(this, "Code copied", Toast.LENGTH_SHORT).show()
        }
        binding.buttonReferNow.setOnClickListener {
            // The share text puts the app name, the code and the Play Store link for this package
            // into one line.
            val text = "Join ${getString(R.string.app_name)} with my refer code $referCode: https://play.google.com/store/apps/details?id=$packageName"
            startActivity(Intent.createChooser(Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text), "Refer via"))
        }
        binding.buttonReferList.setOnClickListener {
            // The list is fetched fresh on each tap, so it reflects referrals added since the
            // screen opened.
            userRef.collection("myReferrals").get().addOnSuccessListener { docs ->
                val lines = docs.map {
                    "${it.getString("referredUserName")} (${it.getString("referredUserMobile")})\n" +
                        if (it.getBoolean("hasPaidMatchJoined") == true) "Joined a paid match" else "No paid match yet"
                }
                // The title shows the count, for example "My referrals (3)". An empty list gets a
                // message instead of items, since the dialog uses one or the other.
                AlertDialog.Builder(this).setTitle("My referrals (${lines.size})")
                    .apply { if (lines.isEmpty()) setMessage("No referrals yet.") else setItems(lines.toTypedArray(), null) }
                    .setPositiveButton("OK", null)
                    .show()
            }
        }
    }
}
