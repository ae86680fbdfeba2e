/*
 * Runs the sign-up screen: it collects profile, phone and password fields, checks them locally,
 * then runs a chain of asynchronous Firebase steps that ends with a new user document in
 * Firestore. Control moves from the sign-up button through validateAndStartChecks,
 * ensureFirebaseAuth, checkMobileNumberExists, checkDevicePolicy and registerUser, and each step
 * starts the next only from its success listener. Failure branches in that chain dismiss the
 * shared loading dialog and show a toast or the blocked-device dialog. After the user document is
 * saved, a referral entry may be written under the referrer, and the push subscription ID is
 * merged into the new document before LoginActivity opens. One remote settings document decides
 * whether the country spinner is unlocked, whether one account per device is enforced and how
 * large the signup bonus is.
 */
package com.solbelio.v3

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.solbelio.v3.databinding.ActivityRegisterBinding
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions
import com.onesignal.OneSignal
import com.onesignal.user.subscriptions.IPushSubscriptionObserver
import com.onesignal.user.subscriptions.PushSubscriptionChangedState

class RegisterActivity : AppCompatActivity() {

    private lateinit var binding: ActivityRegisterBinding
    private lateinit var auth: FirebaseAuth
    private lateinit var db: FirebaseFirestore
    private lateinit var loadingDialog: LoadingDialog
    /**
     * Points at one settings document that is read twice: once in onCreate for the spinner lock,
     * and again on every submission for the device policy and the bonus. Values from the first
     * read are not reused by the second.
     */
    private lateinit var settingsRef: DocumentReference
    /**
     * Stays false unless the settings read succeeds and holds a true otp_country_code_changer
     * field; setupCountryCodeSpinner reads it only after that read has finished.
     */
    private var countryCodeChangerEnabled = false
    private var pendingRegisterAfterAuth = false

    /**
     * code is the two-letter key compared against "PK" for the phone rules, and dialCode is the
     * prefix stored with the number. flag with dialCode labels the closed spinner, and flag, name
     * and dialCode label each dropdown row.
     */
    data class CountryCode(val flag: String, val name: String, val code: String, val dialCode: String)

    /**
     * Spinner positions map directly to indexes in this list, so the order matters: index 0 is the
     * default and the only usable entry while the spinner is locked. Two entries share "+1" and
     * differ only by position.
     */
    private val countryCodes = listOf(
        CountryCode("\ud83c\uddf5\ud83c\uddf0", "Pakistan", "PK", "+92"),
        CountryCode("\ud83c\uddee\ud83c\uddf3", "India", "IN", "+91"),
        CountryCode("\ud83c\udde7\ud83c\udde9", "Bangladesh", "BD", "+880"),
        CountryCode("\ud83c\udde6\ud83c\uddeb", "Afghanistan", "AF", "+93"),
        CountryCode("\ud83c\uddf8\ud83c\udde6", "Saudi Arabia", "SA", "+966"),
        CountryCode("\ud83c\udde6\ud83c\uddea", "UAE", "AE", "+971"),
        CountryCode("\ud83c\uddf6\ud83c\udde6", "Qatar", "QA", "+974"),
        CountryCode("\ud83c\uddf0\ud83c\uddfc", "Kuwait", "KW", "+965"),
        CountryCode("\ud83c\uddf4\ud83c\uddf2", "Oman", "OM", "+968"),
        CountryCode("\ud83c\udde7\ud83c\udded", "Bahrain", "BH", "+973"),
        CountryCode("\ud83c\uddee\ud83c\uddf6", "Iraq", "IQ", "+964"),
        CountryCode("\ud83c\uddee\ud83c\uddf7", "Iran", "IR", "+98"),
        CountryCode("\ud83c\uddf9\ud83c\uddf7", "Turkey", "TR", "+90"),
        CountryCode("\ud83c\uddea\ud83c\uddec", "Egypt", "EG", "+20"),
        CountryCode("\ud83c\uddf2\ud83c\uddfe", "Malaysia", "MY", "+60"),
        CountryCode("\ud83c\uddee\ud83c\udde9", "Indonesia", "ID", "+62"),
        CountryCode("\ud83c\uddf5\ud83c\udded", "Philippines", "PH", "+63"),
        CountryCode("\ud83c\uddec\ud83c\udde7", "UK", "GB", "+44"),
        CountryCode("\ud83c\uddfa\ud83c\uddf8", "USA", "US", "+1"),
        CountryCode("\ud83c\udde8\ud83c\udde6", "Canada", "CA", "+1")
    )

    /**
     * Used by validation even before the spinner is set up, so a tap on sign-up before the
     * settings read finishes still gets the PK rules.
     */
    private var selectedCountryCode: CountryCode = countryCodes[0] // Default PK

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Enable Edge-to-Edge
        WindowCompat.setDecorFitsSystemWindows(window, false)

        // Hide System Bars
        val windowInsetsController = WindowInsetsControllerCompat(window, window.decorView)
        windowInsetsController.hide(WindowInsetsCompat.Type.systemBars())
        // Bars show only temporarily when swiped
        windowInsetsController.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE

        binding = ActivityRegisterBinding.inflate(layoutInflater)
        setContentView(binding.root)

        auth = FirebaseAuth.getInstance()
        db = FirebaseFirestore.getInstance()
        loadingDialog = LoadingDialog(this)

        // Must be assigned before loadCountryCodeSetting and before any button tap, because both
        // paths read this lateinit property, and reading it earlier would throw.
        settingsRef = db.collection("app_controls").document("settings")
        loadCountryCodeSetting()

        binding.signUpButton.setOnClickListener { validateAndStartChecks() }

        binding.alreadyHaveAccountButton.setOnClickListener {
            startActivity(Intent(this, LoginActivity::class.java))
        }
    }

    /**
     * Both listeners call setupCountryCodeSpinner, so the spinner is filled even when the read
     * fails. A failed read, a missing document or a missing field leaves the changer false, and
     * the spinner stays locked.
     */
    private fun loadCountryCodeSetting() {
        settingsRef.get()
            .addOnSuccessListener { doc ->
                if (doc.exists()) {
                    countryCodeChangerEnabled = doc.getBoolean("otp_country_code_changer") ?: false
                }
                setupCountryCodeSpinner()
            }
            .addOnFailureListener {
                setupCountryCodeSpinner()
            }
    }

    private fun setupCountryCodeSpinner() {
        // Labels for the closed spinner, e.g. the Pakistan entry shows its flag followed by "+92".
        // Dropdown rows replace this text with a longer label in getDropDownView.
        val countryCodeDisplayList = countryCodes.map { "${it.flag} ${it.dialCode}" }

        val adapter = object : ArrayAdapter<String>(
            this,
            android.R.layout.simple_spinner_item,
            countryCodeDisplayList
        ) {
            // Styles only the closed view of the current selection; the text itself comes from
            // countryCodeDisplayList through the base adapter.
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val view = super.getView(position, convertView, parent)
                val textView = view.findViewById<TextView>(android.R.id.text1)
                textView.setTextColor(Color.WHITE) // Selected item (Closed)
                textView.textSize = 14f
                return view
            }

            override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
                val view = super.getDropDownView(position, convertView, parent)
                val textView = view.findViewById<TextView>(android.R.id.text1)

                // Popup items white text and dark background
                textView.setTextColor(Color.WHITE)
                textView.setBackgroundColor(Color.parseColor("#1E1E1E"))
                // setPadding takes raw pixels, so the padding does not scale with screen density.
                textView.setPadding(24, 20, 24, 20)
                textView.textSize = 15f

                // Replaces the text set by the base adapter. Indexing countryCodes by position
                // works because the display list was built from it in the same order; position 2
                // shows Bangladesh with "(+880)".
                textView.text = "${countryCodes[position].flag} ${countryCodes[position].name} (${countryCodes[position].dialCode})"
                return view
            }
        }

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        binding.spinnerCountryCode.adapter = adapter
        binding.spinnerCountryCode.setSelection(0)

        binding.spinnerCountryCode.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Maps the chosen position back to its entry, which then drives the hint,
                // validation and the prefix added to the number.
                selectedCountryCode = countryCodes[position]

                // Update hint based on country
                if (selectedCountryCode.code == "PK") {
                    binding.mobileNumber.hint = "03xxxxxxxxx"
                } else {
                    binding.mobileNumber.hint = "Phone Number"
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

        // Lock the spinner to the default country unless the changer is enabled remotely
        if (!countryCodeChangerEnabled) {
            // Locked, the spinner stays at index 0, so every number is checked and prefixed with
            // the PK rules.
            binding.spinnerCountryCode.isEnabled = false
            binding.spinnerCountryCode.isClickable = false
            binding.spinnerCountryCode.alpha = 0.8f
        }
    }

    /**
     * Reads and trims every field, then runs the checks in order. The first failing check shows a
     * toast and returns before the loading dialog starts. The confirm field is left out of the
     * empty check, but it must equal a non-empty password, so it is required in practice.
     */
    private fun validateAndStartChecks() {
        val name = binding.fullName.text.toString().trim()
        val inGameName = binding.inGameName.text.toString().trim()
        val inGameUid = binding.inGameUid.text.toString().trim()
        val mobile = binding.mobileNumber.text.toString().trim()
        val password = binding.password.text.toString().trim()
        val confirmPassword = binding.confirmPassword.text.toString().trim()

        if (name.isEmpty() || inGameName.isEmpty() || inGameUid.isEmpty() || mobile.isEmpty() || password.isEmpty()) {
            Toast.makeText(this, "Please fill all required fields.", Toast.LENGTH_SHORT).show()
            return
        }

        // Mobile Number Logic
        if (selectedCountryCode.code == "PK") {
            // The PK rule needs exactly 11 characters starting with "03", e.g. "03001234567".
            // Other countries need only five or more characters.
            if (mobile.length != 11) {
                Toast.makeText(this, "Please enter valid 11 digit number.", Toast.LENGTH_SHORT).show()
                return
            }
            if (!mobile.startsWith("03")) {
                Toast.makeText(this, "Mobile number must start with 03", Toast.LENGTH_SHORT).show()
                return
            }
        } else {
            // Generic check for other countries
            if (mobile.length < 5) {
                Toast.makeText(this, "Please enter a valid phone number.", Toast.LENGTH_SHORT).show()
                return
            }
        }

        if (password != confirmPassword) {
            Toast.makeText(this, "Passwords do not match.", Toast.LENGTH_SHORT).show()
            return
        }

        if (!binding.privacyPolicyCheckbox.isChecked) {
            Toast.makeText(this, "Please agree to the privacy policy.", Toast.LENGTH_SHORT).show()
            return
        }

        // Start processing
        loadingDialog.startLoading()

        // Format mobile number with country code (Remove leading 0 if PK)
        val formattedMobile = if (selectedCountryCode.code == "PK") {
            // For PK the leading 0 is dropped: "03001234567" becomes "+92" + "3001234567" =
            // "+923001234567". Other countries take the input as typed, so a UK entry of
            // "7700900123" becomes "+447700900123".
            selectedCountryCode.dialCode + mobile.substring(1)
        } else {
            selectedCountryCode.dialCode + mobile
        }

        // Make sure a Firebase user exists, then check if mobile number already exists
        ensureFirebaseAuth { checkMobileNumberExists(formattedMobile) }
    }

    /**
     * Reuses any user already signed in. Otherwise it signs in anonymously, and the queries that
     * follow run under that user. On failure the callback never runs, so the chain stops here.
     */
    private fun ensureFirebaseAuth(onSuccess: () -> Unit) {
        if (auth.currentUser != null) {
            onSuccess()
            return
        }

        auth.signInAnonymously()
            .addOnSuccessListener { onSuccess() }
            .addOnFailureListener { e ->
                loadingDialog.dismissDialog()
                Log.e("RegisterActivity", "Anonymous auth failed", e)
                Toast.makeText(this, "Connection error. Please check internet.", Toast.LENGTH_SHORT).show()
            }
    }

    /**
     * Matches the exact formatted string, so duplicate detection relies on the formatting in
     * validateAndStartChecks giving the same value for the same number. limit(1) is enough, since
     * only existence matters.
     */
    private fun checkMobileNumberExists(formattedMobile: String) {
        db.collection("users")
            .whereEqualTo("mobile", formattedMobile)
            .limit(1).get()
            .addOnSuccessListener { documents ->
                if (!documents.isEmpty) {
                    loadingDialog.dismissDialog()
                    Toast.makeText(this, "This mobile number is already registered.", Toast.LENGTH_SHORT).show()
                } else {
                    checkDevicePolicy(formattedMobile) // Check device policy
                }
            }
            .addOnFailureListener { e ->
                loadingDialog.dismissDialog()
                Toast.makeText(this, "Error checking mobile number: ${e.message}", Toast.LENGTH_SHORT).show()
            }
    }

    private fun checkDevicePolicy(formattedMobile: String) {
        // Reads the settings again on each submission, so the policy and the bonus reflect their
        // current values. A missing document turns the policy off and gives a bonus of 0, and the
        // == true test treats a missing field as false.
        settingsRef.get().addOnSuccessListener { doc ->
            val isOneDevicePolicy = if (doc.exists()) (doc.getBoolean("one_device_one_account") == true) else false
            val signupBonus = if (doc.exists()) (doc.getLong("signup_bonus_amount") ?: 0L) else 0L

            // Get the hardware device ID
            val hardwareDeviceId = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)

            // The device ID is passed to registerUser on both branches and stored on every new
            // user, so later policy checks can match it even if the policy was off at sign-up.
            if (isOneDevicePolicy) {
                db.collection("users").whereEqualTo("deviceId", hardwareDeviceId).limit(1).get()
                    .addOnSuccessListener { snapshot ->
                        if (!snapshot.isEmpty) {
                            loadingDialog.dismissDialog()
                            // The loading dialog is dismissed first, so the blocked dialog is the
                            // only one on screen.
                            showDeviceBlockedDialog("You already have an account on this device!")
                        } else {
                            registerUser(hardwareDeviceId, signupBonus, formattedMobile)
                        }
                    }
                    .addOnFailureListener { e ->
                        loadingDialog.dismissDialog()
                        Toast.makeText(this, "Error checking device: ${e.message}", Toast.LENGTH_SHORT).show()
                    }
            } else {
                registerUser(hardwareDeviceId, signupBonus, formattedMobile)
            }
        }.addOnFailureListener { e ->
            loadingDialog.dismissDialog()
            Toast.makeText(this, "Failed to read app settings: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Reads the text fields again at this point instead of taking them as parameters; only the
     * mobile number arrives already formatted.
     */
    private fun registerUser(hardwareDeviceId: String, signupBonus: Long, formattedMobile: String) {
        // Obtain all input values
        val name = binding.fullName.text.toString().trim()
        val inGameName = binding.inGameName.text.toString().trim()
        val inGameUid = binding.inGameUid.text.toString().trim()
        val password = binding.password.text.toString().trim()
        val referralCode = binding.referCode.text.toString().trim()

        // --- Get the current anonymous FirebaseUser ---
        val firebaseUser = auth.currentUser
        // Guards against the user being signed out after ensureFirebaseAuth ran, since currentUser
        // is read again here.
        if (firebaseUser == null) {
            loadingDialog.dismissDialog()
            Toast.makeText(this, "Authentication failed. Please try again.", Toast.LENGTH_SHORT).show()
            return
        }

        // An anonymous user has no email, so this is then an empty string.
        val email = firebaseUser.email ?: ""

        // The formatted mobile number (with dial code) serves as the account number
        val accountNumber = formattedMobile

        // Generate a 6-digit referral code
        val generatedRefCode = (100000..999999).random().toString()

        // accountNumber and mobile hold the same formatted number, and the document ID below is
        // that number too. depositBalance starts at the signup bonus, and createdAt is filled in
        // by the server. set() without merge options replaces any document with that ID, so the
        // earlier mobile query is what keeps this away from an existing account.
        val user = hashMapOf(
            "accountNumber" to accountNumber,
            "name" to name,
            "inGameName" to inGameName,
            "inGameUid" to inGameUid,
            "email" to email,
            "mobile" to formattedMobile, // Use the full formatted number
            "password" to password,
            "myReferCode" to generatedRefCode,
            "referredBy" to (if (referralCode.isNotEmpty()) referralCode else "none"),
            "blocked" to false,
            "isUserLogin" to false,
            "firstPaidMatchDone" to false,
            "totalKills" to 0,
            "totalMatchPlayed" to 0,
            "totalWonCoins" to 0L,
            "depositBalance" to signupBonus,
            "winningBalance" to 0L,
            "isUserEmailLinkedApp" to false,
            "linkedEmail" to "",
            "createdAt" to FieldValue.serverTimestamp(),
            "deviceId" to hardwareDeviceId
        )

        // Save user document using accountNumber as the document ID
        db.collection("users")
            .document(accountNumber)
            .set(user)
            .addOnSuccessListener {
                // Show success Toast
                if (signupBonus > 0) {
                    // With a bonus of 50 this shows "Registration Successful! 50 bonus added." The
                    // loading dialog stays up on success and is dismissed in updateOneSignalId.
                    Toast.makeText(this, "Registration Successful! $signupBonus bonus added.", Toast.LENGTH_LONG).show()
                } else {
                    Toast.makeText(this, "Registration Successful!", Toast.LENGTH_LONG).show()
                }

                // Optional step: Create a referral entry if a referral code was used
                if (referralCode.isNotEmpty()) {
                    // Runs without waiting, and its result does not affect navigation; its
                    // failures are only logged.
                    createReferralEntry(referralCode, accountNumber, name, formattedMobile)
                }

                // Link OneSignal ID
                saveOneSignalId(accountNumber)
            }
            .addOnFailureListener { e ->
                loadingDialog.dismissDialog()
                Toast.makeText(this, "Registration failed: ${e.message}", Toast.LENGTH_SHORT).show()
                Log.e("RegisterActivity", "Error adding document", e)
            }
    }

    /**
     * Finds the referrer by their myReferCode, then writes an entry in the referrer's myReferrals
     * subcollection, keyed by the new user's account number, so a repeated write replaces the
     * entry instead of adding another. An unknown code only logs a warning; the new user's
     * referredBy still keeps the typed code.
     */
    private fun createReferralEntry(referCode: String, newUserAccountNumber: String, newUserName: String, newUserMobile: String) {
        db.collection("users")
            .whereEqualTo("myReferCode", referCode)
            .limit(1)
            .get()
            .addOnSuccessListener { referrerQuerySnapshot ->
                if (!referrerQuerySnapshot.isEmpty) {
                    val referrerDoc = referrerQuerySnapshot.first()
                    // Get the account number of the referrer, or use the doc ID as fallback
                    val referrerAccountNumber = referrerDoc.getString("accountNumber") ?: referrerDoc.id

                    // Every entry starts with no reward and both flags false.
                    val referralData = hashMapOf(
                        "referredUserId" to newUserAccountNumber,
                        "referredUserName" to newUserName,
                        "referredUserMobile" to newUserMobile,
                        "rewardCoins" to 0L,
                        "isClaimed" to false,
                        "hasPaidMatchJoined" to false
                    )

                    // Write the referral entry to the referrer's 'myReferrals' subcollection
                    db.collection("users")
                        .document(referrerAccountNumber)
                        .collection("myReferrals")
                        .document(newUserAccountNumber)
                        .set(referralData)
                        .addOnSuccessListener {
                            Log.d("RegisterActivity", "Referral entry created for referrer: $referrerAccountNumber")
                        }
                        .addOnFailureListener { e ->
                            Log.e("RegisterActivity", "Failed to create referral entry", e)
                        }
                } else {
                    Log.w("RegisterActivity", "Invalid referral code: $referCode \u2014 no matching user found")
                }
            }
            .addOnFailureListener { e ->
                Log.e("RegisterActivity", "Error looking up referral code", e)
            }
    }

    /**
     * Has three paths to the subscription ID: it reads it at once, else it waits on a subscription
     * observer, and it also sets a 3-second timer. Both callbacks capture the linked flag, so
     * whichever reaches updateOneSignalId first marks it and the other skips.
     */
    private fun saveOneSignalId(userId: String) {
        // Try immediately
        val currentId = OneSignal.User.pushSubscription.id
        // An empty string counts the same as no subscription yet.
        if (!currentId.isNullOrEmpty()) {
            updateOneSignalId(userId, currentId)
            return
        }

        // Ensures the ID is linked only once, by whichever path gets it first
        var linked = false

        // If null or empty (no subscription yet), add observer to wait for change
        val observer = object : IPushSubscriptionObserver {
            override fun onPushSubscriptionChange(state: PushSubscriptionChangedState) {
                val newId = state.current.id
                if (!newId.isNullOrEmpty()) {
                    // Unregisters before linking, so later subscription changes do not call this
                    // again.
                    OneSignal.User.pushSubscription.removeObserver(this)
                    if (!linked) {
                        linked = true
                        updateOneSignalId(userId, newId)
                    }
                }
            }
        }
        OneSignal.User.pushSubscription.addObserver(observer)

        // Fallback timeout in case SDK is slow
        Handler(Looper.getMainLooper()).postDelayed({
            val finalId = OneSignal.User.pushSubscription.id
            // The timer accepts any non-null ID and also removes the observer, so it cannot fire
            // afterwards.
            if (finalId != null && !linked) {
                linked = true
                OneSignal.User.pushSubscription.removeObserver(observer)
                updateOneSignalId(userId, finalId)
            }
        }, 3000)
    }

    /**
     * Merge writes only oneSignalId and keeps every field already saved. Both outcomes dismiss the
     * loading dialog, open LoginActivity and finish this screen, since the user document is
     * already saved either way; on the success path this is the only place the screen leaves.
     */
    private fun updateOneSignalId(userId: String, oneSignalId: String) {
        val updates = mapOf("oneSignalId" to oneSignalId)

        db.collection("users")
            .document(userId)
            .set(updates, SetOptions.merge())
            .addOnSuccessListener {
                loadingDialog.dismissDialog()
                Log.d("RegisterActivity", "Notifications enabled successfully.")
                startActivity(Intent(this, LoginActivity::class.java))
                finish()
            }
            .addOnFailureListener {
                loadingDialog.dismissDialog()
                Toast.makeText(this, "Registered but failed to link notifications.", Toast.LENGTH_SHORT).show()
                startActivity(Intent(this, LoginActivity::class.java))
                finish()
            }
    }

    /**
     * Cannot be cancelled, so back presses and taps outside do not close it; only the OK button
     * does. The transparent window background lets the layout's own background show.
     * setContentView must run before findViewById, or the two lookups find no views.
     */
    private fun showDeviceBlockedDialog(message: String) {
        val dialog = Dialog(this)

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_block_device)
        dialog.setCancelable(false)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val tvMessage = dialog.findViewById<TextView>(R.id.dialog_message)
        val btnOk = dialog.findViewById<Button>(R.id.dialog_button_ok)

        tvMessage.text = message

        btnOk.setOnClickListener { dialog.dismiss() }

        dialog.show()
    }
}
