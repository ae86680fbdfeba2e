/*
 * Runs the wallet screen for a signed-in user: it shows the deposit and winning balances, and it
 * lets the user deposit, withdraw, convert winnings into deposit balance, share winnings with
 * another user and browse the history. onCreate builds the views, click handlers and adapters,
 * then loadFirebaseData attaches Firestore reads and snapshot listeners. Their callbacks fill
 * fields such as the balances, limits, user name and method lists, which the action handlers read
 * later. Balance changes go through Firestore transactions or batches under the user id from
 * UserSessionManager. Deposit screenshots go to ImgBB first, and the returned URL is stored with
 * the request. A Socket.IO event and PaymentApiService calls switch the Payment ID option on or
 * off.
 */
package com.solbelio.v3

import android.Manifest
import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.text.Editable
import android.text.TextWatcher
import android.util.Base64
import android.util.DisplayMetrics
import android.util.Log
import android.view.HapticFeedbackConstants
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.StringRequest
import com.bumptech.glide.Glide
import com.solbelio.v3.adapters.DepositMethodAdapter
import com.solbelio.v3.adapters.TransactionHistoryAdapter
import com.solbelio.v3.helpers.NotificationHelper
import com.solbelio.v3.models.DepositMethod
import com.solbelio.v3.models.Transaction
import com.solbelio.v3.models.User
import com.solbelio.v3.utils.PaymentApiService
import com.solbelio.v3.utils.UserSessionManager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.google.firebase.Timestamp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.ktx.auth
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.Query
import com.google.firebase.firestore.ktx.firestore
import com.google.firebase.ktx.Firebase

import de.hdodenhof.circleimageview.CircleImageView

import io.socket.client.IO
import io.socket.client.Socket

import java.io.ByteArrayOutputStream
import java.net.URLEncoder
import java.util.Date

import kotlin.math.min

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.json.JSONArray
import org.json.JSONObject

/**
 * Every lateinit view field is assigned in initViews, so any method that touches them must run
 * after onCreate has called it; the four stored snapshot listeners and the socket are released in
 * onDestroy.
 */
class WalletActivity : BaseActivity() {

    private lateinit var bottomNavigationView: BottomNavigationView
    private lateinit var depositButton: MaterialButton
    private lateinit var withdrawButton: MaterialButton
    private lateinit var historyButton: MaterialButton
    private lateinit var convertButton: MaterialButton
    private lateinit var depositSection: View
    private lateinit var withdrawSection: View
    private lateinit var historySection: View
    private lateinit var convertSection: View
    private lateinit var shareSection: View
    private lateinit var contentContainer: View
    private lateinit var depositBalanceText: TextView
    private lateinit var winningBalanceText: TextView
    private lateinit var exchangeRateTextView: TextView
    private lateinit var cardDepositBalance: MaterialCardView
    private lateinit var cardWinningBalance: MaterialCardView
    private lateinit var cardExchangeRate: MaterialCardView
    private lateinit var buttonRow1: LinearLayout
    private lateinit var buttonRow2: LinearLayout
    private lateinit var shareButton: MaterialButton
    private lateinit var depositOptionsGroup: RadioGroup
    private lateinit var paymentIdRadioButton: RadioButton
    private lateinit var addDiamondRadioButton: RadioButton
    private lateinit var paymentIdLayout: LinearLayout
    private lateinit var addDiamondLayout: LinearLayout
    private lateinit var noMethodsLayout: LinearLayout
    private lateinit var submitPaymentIdButton: MaterialButton
    private lateinit var contactAdminButton: MaterialButton
    private lateinit var paymentIdInput: EditText
    private lateinit var depositMethodsRecyclerView: RecyclerView
    private lateinit var selectedMethodDetailsCard: View
    private lateinit var selectedMethodLogo: ImageView
    private lateinit var accountNumberText: TextView
    private lateinit var depositNoteText: TextView
    private lateinit var copyButton: ImageView
    private lateinit var transactionAmountInput: EditText
    private lateinit var transactionRefInput: EditText
    private lateinit var sendDepositRequestButton: MaterialButton
    /**
     * Nullable and used only through safe calls, so a layout without this id leaves the QR payment
     * option inert instead of failing.
     */
    private var qrPaymentButton: MaterialButton? = null
    /**
     * Set only by updateSelectedMethodDetails, either from an adapter tap or from the
     * auto-selection in fetchDepositMethods; while it is null a deposit request is rejected with a
     * toast.
     */
    private var selectedDepositMethod: DepositMethod? = null
    private lateinit var withdrawalMethodsGroup: RadioGroup
    private lateinit var selectedWithdrawalMethodImage: ImageView
    private lateinit var withdrawalAccountNumberInput: EditText
    private lateinit var withdrawalAccountNameInput: EditText
    private lateinit var withdrawalAmountInput: EditText
    private lateinit var sendWithdrawalRequestButton: MaterialButton
    private lateinit var layoutWithdrawalForm: View
    private lateinit var layoutNoWithdrawalMethods: View
    private lateinit var tvWithdrawLimit: TextView
    private lateinit var historyRecyclerView: RecyclerView
    private lateinit var emptyHistoryLayout: View
    private lateinit var emptyHistoryText: TextView
    private lateinit var historyDepositTab: MaterialButton
    private lateinit var historyWithdrawTab: MaterialButton
    private lateinit var convertAmountInput: EditText
    private lateinit var convertButtonAction: MaterialButton
    private lateinit var shareMobileInput: EditText
    private lateinit var shareAmountInput: EditText
    private lateinit var shareNowButton: MaterialButton
    
    // Screenshot deposit feature UI
    private lateinit var btnSelectScreenshotDeposit: MaterialButton
    /**
     * These three screenshot views are assigned inside a try block in initViews, and a failure
     * there is only logged.
     */
    private lateinit var tvUploadStatusDeposit: TextView
    private lateinit var ivScreenshotPreviewDeposit: ImageView
    /**
     * Filled by onActivityResult when the user picks a gallery image; reset to null after a
     * deposit request is committed, so each request needs a fresh pick.
     */
    private var selectedDepositImageUri: Uri? = null
    /**
     * Passed to DepositMethodAdapter when it is built; fetchDepositMethods clears and refills this
     * same list and then calls notifyDataSetChanged, so the reference must not be replaced.
     */
    private val depositMethodsList = ArrayList<DepositMethod>()
    /**
     * Request code matched in onActivityResult to tell the screenshot pick apart from other
     * results.
     */
    private val PICK_DEPOSIT_IMAGE_REQUEST = 1003

    /**
     * Holds the label text of the checked withdrawal radio button; the same string becomes the
     * request's "method" and the drawable name looked up for its logo.
     */
    private var selectedWithdrawalMethod: String? = null
    /**
     * Handed to TransactionHistoryAdapter at construction; later history results reach the adapter
     * through updateData rather than through this list.
     */
    private val transactionList = ArrayList<Transaction>()
    private val db = Firebase.firestore
    private lateinit var depositMethodAdapter: DepositMethodAdapter
    private lateinit var transactionAdapter: TransactionHistoryAdapter
    private lateinit var auth: FirebaseAuth
    /**
     * Replaced every time fetchTransactions runs, after the previous registration is removed, so
     * only one history query listens at a time.
     */
    private var historyListener: ListenerRegistration? = null
    private var userBalanceListener: ListenerRegistration? = null
    private var settingsListener: ListenerRegistration? = null
    private var depositMethodsListener: ListenerRegistration? = null
    private lateinit var notificationHelper: NotificationHelper
    /**
     * Local copy of the winning balance from the user snapshot; it drives the quick checks in the
     * convert, share and withdraw handlers, while each transaction re-reads the stored value
     * before writing.
     */
    private var currentWinningBalance: Long = 0L
    /**
     * Both flags feed updateDepositSectionsVisibility: this one comes from the payment system
     * status (socket event or PaymentApiService), the next one from whether any enabled deposit
     * method exists.
     */
    private var isPaymentIdSectionEnabled = true
    private var isAddDiamondSectionEnabled = true
    /**
     * These limits and the admin contact keep their defaults until the settings snapshot arrives,
     * and they are overwritten on every later settings change.
     */
    private var minDepositLimit: Long = 500L
    /**
     * Filled from the user's Firestore document by listenForUserBalance and copied into the
     * transaction and request records; they stay empty if that snapshot has not arrived yet.
     */
    private var userName: String = ""
    private var userMobile: String = ""
    private var minCoinsSharingLimit: Long = 100L
    private var adminWhatsappNumber: String = ""
    private var minWithdrawalLimit: Long = 500L

    // API Keys from Firestore
    private var imgbbApiKey: String = ""
    /**
     * The three keys stay empty until fetchApiKeysFromFirestore succeeds; the screenshot upload
     * and the OneSignal push each check for an empty key and stop before any network call.
     */
    private var oneSignalAppId: String = ""
    var oneSignalRestApiKey: String = ""

    /**
     * Created in onCreate only if IO.socket succeeds; otherwise it stays null, and every use goes
     * through a safe call.
     */
    private var mSocket: Socket? = null

    /**
     * Rewrites the display metrics so that the shorter screen side counts as 400 dp. For a
     * 1080×2400 px screen the density becomes 1080/400 = 2.7 and densityDpi becomes 160×2.7 = 432.
     * Views inflated after this call use the new scale, which is why onCreate calls it before
     * setContentView.
     */
    private fun adaptScreenDensity() {
        val metrics = resources.displayMetrics
        val designWidth = 400f

        // Keeps the user's font scale as a ratio before density is overwritten; with scaledDensity
        // 3.3 and density 3.0 the ratio is 1.1, so the new scaledDensity is 2.7×1.1 = 2.97.
        val scaledDensity = metrics.scaledDensity / metrics.density
        val density = min(metrics.widthPixels, metrics.heightPixels) / designWidth
        metrics.density = density
        metrics.scaledDensity = density * scaledDensity
        metrics.densityDpi = (DisplayMetrics.DENSITY_DEFAULT * density).toInt()

        val config = resources.configuration
        config.densityDpi = metrics.densityDpi
        resources.updateConfiguration(config, metrics)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must come before setContentView, or the layout would inflate with the device's own
        // density.
        adaptScreenDensity()

        // Draws the activity edge to edge and hides the navigation bar; a swipe brings the bars
        // back for a moment and they hide again.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        val windowInsetsController = WindowCompat.getInsetsController(window, window.decorView)
        windowInsetsController.hide(WindowInsetsCompat.Type.navigationBars())
        windowInsetsController.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE

        setContentView(R.layout.activity_wallet)

        auth = Firebase.auth
        notificationHelper = NotificationHelper(this)
        notificationHelper.createNotificationChannel()

        // Order matters: the views must exist before setupListeners attaches handlers to them, and
        // the adapters must exist before any Firestore callback from loadFirebaseData calls
        // notifyDataSetChanged or updateData.
        initViews()
        setupListeners()
        setupRecyclerViews()
        requestNotificationPermission()
        loadFirebaseData()

        // Marks deposit as the active top button at start; updateDepositSectionsVisibility later
        // makes the deposit section visible when no other section is open.
        selectTopActionButton(depositButton)
        startEntryAnimations()

        
        // The same AdManager call loads one banner into the deposit area and one into the withdraw
        // area.
        val bannerContainer = findViewById<FrameLayout>(R.id.banner_ad_container)
        AdManager.loadBannerAd(this, bannerContainer)

        val withdrawBannerContainer = findViewById<FrameLayout>(R.id.withdraw_banner_ad_container)
        AdManager.loadBannerAd(this, withdrawBannerContainer)

        try {
            val baseUrl = getString(R.string.api_base_url).replace("/api", ":3000")
            mSocket = IO.socket(baseUrl)
            // Socket.IO calls this handler off the main thread, so the view changes are posted
            // with runOnUiThread. The first argument must be a JSONObject; a missing "enabled"
            // field counts as false. A bad cast or an empty args array lands in the catch, which
            // asks PaymentApiService for the status instead.
            mSocket?.on("system_status_changed") { args ->
                runOnUiThread {
                    try {
                        val data = args[0] as JSONObject
                        isPaymentIdSectionEnabled = data.optBoolean("enabled", false)
                        updateDepositSectionsVisibility()
                    } catch (e: Exception) {
                        Log.e("WalletActivity", "Socket parse error", e)
                        fetchPaymentSystemSettings() // Fallback
                    }
                }
            }
            // connect starts in the background; if it fails, the socket handler simply never runs,
            // and the Payment ID flag keeps the value from fetchPaymentSystemSettings.
            mSocket?.connect()
        } catch (e: Exception) {
            Log.e("WalletActivity", "Socket error", e)
        }
    }

    /**
     * Coming back to this screen re-highlights the wallet tab, whose item-listener branch does
     * nothing else. It also puts back the "+92" prefix if the share number field lost it while the
     * screen was away.
     */
    override fun onResume() {
        super.onResume()
        bottomNavigationView.selectedItemId = R.id.nav_wallet
        if (!shareMobileInput.text.startsWith("+92")) {
            shareMobileInput.setText("+92")
            shareMobileInput.setSelection(shareMobileInput.text.length)
        }
    }

    /**
     * Removing the snapshot listeners stops Firestore callbacks from writing into views of a
     * destroyed activity; the socket is disconnected for the same reason.
     */
    override fun onDestroy() {
        super.onDestroy()
        historyListener?.remove()
        userBalanceListener?.remove()
        settingsListener?.remove()
        depositMethodsListener?.remove()
        mSocket?.disconnect()
    }

    private fun initViews() {
        bottomNavigationView = findViewById(R.id.bottom_navigation)
        depositButton = findViewById(R.id.deposit_button)
        withdrawButton = findViewById(R.id.withdraw_button)
        historyButton = findViewById(R.id.history_button)
        convertButton = findViewById(R.id.convert_button)
        depositSection = findViewById(R.id.deposit_section)
        withdrawSection = findViewById(R.id.withdraw_section)
        historySection = findViewById(R.id.history_section)
        convertSection = findViewById(R.id.convert_section)
        shareSection = findViewById(R.id.share_section)
        contentContainer = findViewById(R.id.content_container)
        depositBalanceText = findViewById(R.id.deposit_balance_text)
        winningBalanceText = findViewById(R.id.winning_balance_text)
        exchangeRateTextView = findViewById(R.id.exchange_rate_text)
        cardDepositBalance = findViewById(R.id.card_deposit_balance)
        cardWinningBalance = findViewById(R.id.card_winning_balance)
        cardExchangeRate = findViewById(R.id.card_exchange_rate)
        buttonRow1 = findViewById(R.id.button_row_1)
        buttonRow2 = findViewById(R.id.button_row_2)
        shareButton = findViewById(R.id.share_button)
        depositOptionsGroup = findViewById(R.id.deposit_options_group)
        paymentIdRadioButton = findViewById(R.id.radio_payment_id)
        addDiamondRadioButton = findViewById(R.id.radio_add_diamond)
        paymentIdLayout = findViewById(R.id.layout_payment_id)
        addDiamondLayout = findViewById(R.id.layout_add_diamond)
        noMethodsLayout = findViewById(R.id.layout_no_methods_available)
        submitPaymentIdButton = findViewById(R.id.submit_payment_id_button)
        contactAdminButton = findViewById(R.id.contact_admin_button)
        paymentIdInput = findViewById(R.id.payment_id_input)
        depositMethodsRecyclerView = findViewById(R.id.rv_deposit_methods)
        selectedMethodDetailsCard = findViewById(R.id.card_method_details)
        selectedMethodLogo = findViewById(R.id.iv_selected_method_logo)
        accountNumberText = findViewById(R.id.tv_account_number)
        depositNoteText = findViewById(R.id.tv_deposit_note)
        copyButton = findViewById(R.id.copy_button)
        transactionAmountInput = findViewById(R.id.transaction_amount_input)
        transactionRefInput = findViewById(R.id.transaction_ref_input)
        sendDepositRequestButton = findViewById(R.id.send_deposit_request_button)
        qrPaymentButton = findViewById(R.id.qr_payment_button)
        withdrawalMethodsGroup = findViewById(R.id.rg_withdrawal_methods)
        selectedWithdrawalMethodImage = findViewById(R.id.iv_selected_withdrawal_method)
        withdrawalAccountNumberInput = findViewById(R.id.et_withdrawal_account_number)
        withdrawalAccountNameInput = findViewById(R.id.et_withdrawal_account_name)
        withdrawalAmountInput = findViewById(R.id.et_withdrawal_amount)
        sendWithdrawalRequestButton = findViewById(R.id.btn_send_withdrawal_request)
        layoutWithdrawalForm = findViewById(R.id.layout_withdrawal_form)
        layoutNoWithdrawalMethods = findViewById(R.id.layout_no_withdrawal_methods)
        tvWithdrawLimit = findViewById(R.id.tv_withdraw_limit)
        historyRecyclerView = findViewById(R.id.history_recycler_view)
        emptyHistoryLayout = findViewById(R.id.empty_history_layout)
        emptyHistoryText = findViewById(R.id.empty_history_text)
        historyDepositTab = findViewById(R.id.history_deposit_tab)
        historyWithdrawTab = findViewById(R.id.history_withdraw_tab)
        convertAmountInput = findViewById(R.id.convert_amount_input)
        convertButtonAction = findViewById(R.id.convert_button_action)
        shareMobileInput = findViewById(R.id.share_mobile_input)
        shareAmountInput = findViewById(R.id.share_amount_input)
        shareNowButton = findViewById(R.id.share_now_button)
        layoutWithdrawalForm = findViewById(R.id.layout_withdrawal_form)
        layoutNoWithdrawalMethods = findViewById(R.id.layout_no_withdrawal_methods)
        
        // Initialize screenshot upload UI elements from layout
        try {
            btnSelectScreenshotDeposit = findViewById(R.id.btn_select_screenshot_deposit)
            tvUploadStatusDeposit = findViewById(R.id.tv_upload_status_deposit)
            ivScreenshotPreviewDeposit = findViewById(R.id.iv_screenshot_preview_deposit)
            // Set default status
            tvUploadStatusDeposit.text = "Upload Payment Screenshot (Required)"
        } catch (e: Exception) {
            Log.e("WalletActivity", "Screenshot UI elements not found: ${e.message}")
        }

        // Seeds the share number with the "+92" prefix that findUserAndShowConfirmation requires.
        shareMobileInput.setText("+92")
        // Keeps the "+92" prefix in place. If an edit leaves text that does not start with it (for
        // example deleting one character gives "+9"), the whole field is reset to "+92" and the
        // cursor moves to the end. Calling setText here runs this watcher again, but the second
        // pass sees "+92" and stops.
        shareMobileInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                s?.let {
                    val text = it.toString()
                    if (!text.startsWith("+92")) {
                        shareMobileInput.setText("+92")
                        shareMobileInput.setSelection(shareMobileInput.text.length)
                    }
                }
            }
        })
    }

    /**
     * Each top button hides all five sections, shows its own section, moves the highlight and
     * replays the slide-in animation on the content container.
     */
    private fun setupListeners() {
        depositButton.setOnClickListener {
            hideAllSections()
            depositSection.visibility = View.VISIBLE
            selectTopActionButton(depositButton)
            animateContentContainerIn()
        }

        withdrawButton.setOnClickListener {
            hideAllSections()
            withdrawSection.visibility = View.VISIBLE
            selectTopActionButton(withdrawButton)
            animateContentContainerIn()
        }

        // Opening history always starts on the Deposit tab and re-queries it, whichever tab was
        // active before.
        historyButton.setOnClickListener {
            hideAllSections()
            historySection.visibility = View.VISIBLE
            selectTopActionButton(historyButton)
            selectHistoryTab(historyDepositTab)
            fetchTransactions("Deposit")
            animateContentContainerIn()
        }

        convertButton.setOnClickListener {
            hideAllSections()
            convertSection.visibility = View.VISIBLE
            selectTopActionButton(convertButton)
            animateContentContainerIn()
        }

        // Checks the prefix again on open, because onResume only runs when the activity comes back
        // to the foreground.
        shareButton.setOnClickListener {
            hideAllSections()
            shareSection.visibility = View.VISIBLE
            selectTopActionButton(shareButton)
            if (!shareMobileInput.text.startsWith("+92")) {
                shareMobileInput.setText("+92")
                shareMobileInput.setSelection(shareMobileInput.text.length)
            }
            animateContentContainerIn()
        }

        convertButtonAction.setOnClickListener {
            val amountStr = convertAmountInput.text.toString()
            performConversion(amountStr)
        }

        shareNowButton.setOnClickListener {
            findUserAndShowConfirmation()
        }

        // The Payment ID is trimmed, so an input of only spaces is rejected here rather than sent
        // to the payment service.
        submitPaymentIdButton.setOnClickListener {
            val paymentId = paymentIdInput.text.toString().trim()
            if (paymentId.isNotEmpty()) {
                performPaymentIdTransaction(paymentId)
            } else {
                Toast.makeText(this, "Please enter a Payment ID", Toast.LENGTH_SHORT).show()
            }
        }

        // All deposit checks, the screenshot upload and the Firestore write start from this one
        // handler.
        sendDepositRequestButton.setOnClickListener {
            handleDepositRequestWithScreenshot()
        }

        contactAdminButton.setOnClickListener {
            openWhatsAppChatWithAdmin()
        }

        sendWithdrawalRequestButton.setOnClickListener {
            handleWithdrawalRequest()
        }

        historyDepositTab.setOnClickListener {
            selectHistoryTab(it as MaterialButton)
            fetchTransactions("Deposit")
        }

        historyWithdrawTab.setOnClickListener {
            selectHistoryTab(it as MaterialButton)
            fetchTransactions("Withdrawal")
        }

        // Only the layout that matches the checked option is shown;
        // updateDepositSectionsVisibility can check an option in code, which also runs this
        // listener.
        depositOptionsGroup.setOnCheckedChangeListener { _, checkedId ->
            paymentIdLayout.visibility = if (checkedId == R.id.radio_payment_id) View.VISIBLE else View.GONE
            addDiamondLayout.visibility = if (checkedId == R.id.radio_add_diamond) View.VISIBLE else View.GONE
        }

        // The checked button's label becomes the withdrawal method name. This also runs when
        // fetchWithdrawalMethods checks the first generated button, so a default method is set
        // without any tap.
        withdrawalMethodsGroup.setOnCheckedChangeListener { _, checkedId ->
            selectedWithdrawalMethod = findViewById<RadioButton>(checkedId).text.toString()
            updateWithdrawalMethodImage(selectedWithdrawalMethod)
        }

        // Every destination other than the wallet starts its activity with no transition and
        // finishes this one. Home uses REORDER_TO_FRONT, so a MainActivity already in the task is
        // brought forward instead of a new one being created.
        bottomNavigationView.setOnItemSelectedListener { item ->
            when (item.itemId) {
                R.id.nav_home -> {
                    val intent = Intent(this, MainActivity::class.java).apply {
                        flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                    }
                    startActivity(intent)
                    overridePendingTransition(0, 0)
                    finish()
                    true
                }
                R.id.nav_wallet -> true
                R.id.nav_leaderboard -> {
                    startActivity(Intent(this, LeaderboardActivity::class.java))
                    overridePendingTransition(0, 0)
                    finish()
                    true
                }
                R.id.nav_store -> {
                    startActivity(Intent(this, StoreActivity::class.java))
                    overridePendingTransition(0, 0)
                    finish()
                    true
                }
                R.id.nav_profile -> {
                    startActivity(Intent(this, ProfileActivity::class.java))
                    overridePendingTransition(0, 0)
                    finish()
                    true
                }
                else -> false
            }
        }

        // Nothing is copied while the account number is empty, which is the case before any
        // deposit method has been selected.
        copyButton.setOnClickListener {
            val accountNumber = accountNumberText.text.toString()
            if (accountNumber.isNotEmpty()) {
                val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val clip = ClipData.newPlainText("Account Number", accountNumber)
                clipboard.setPrimaryClip(clip)
                Toast.makeText(this, "Account number copied!", Toast.LENGTH_SHORT).show()
            }
        }

        // The QR sheet is shown through the fragment manager with a fixed tag; a failure to show
        // it is only logged.
        qrPaymentButton?.setOnClickListener {
            try {
                val bottomSheet = QrPaymentBottomSheet()
                bottomSheet.show(supportFragmentManager, "QrPaymentBottomSheetTag")
            } catch (e: Exception) {
                Log.e("WalletActivity", "Error showing QrPaymentBottomSheet", e)
            }
        }

        // Setup screenshot deposit listener
        try {
            // Wrapped in a try block because the button is assigned inside a try block in
            // initViews; if that lookup failed, the failure here is logged instead of crashing.
            btnSelectScreenshotDeposit.setOnClickListener {
                openImageChooserForDeposit()
            }
        } catch (e: Exception) {
            Log.e("WalletActivity", "Failed to set listener on btnSelectScreenshotDeposit: ${e.message}")
        }

        // All four amount fields use the in-app numeric keypad instead of the system keyboard.
        setupCustomKeypad(transactionAmountInput)
        setupCustomKeypad(withdrawalAmountInput)
        setupCustomKeypad(convertAmountInput)
        setupCustomKeypad(shareAmountInput)
    }

    /**
     * Turns off the system keyboard for this field and opens the custom keypad both on a click and
     * when the field gains focus.
     */
    private fun setupCustomKeypad(editText: EditText) {
        editText.showSoftInputOnFocus = false

        editText.setOnClickListener { openCustomKeypad(editText) }

        editText.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                openCustomKeypad(editText)
            }
        }
    }

    /**
     * Builds a new bottom sheet keypad on every call that edits targetEditText directly. The keys
     * allow a dot, but every amount is parsed with toLongOrNull, so an input like "12.5" becomes
     * null and the handler answers with "Please enter a valid amount."
     */
    private fun openCustomKeypad(targetEditText: EditText) {
        val bottomSheetDialog = BottomSheetDialog(this)

        // The sheet hides the system bars like the activity does and drops the dim, so the form
        // behind it stays fully visible.
        bottomSheetDialog.window?.let { window ->
            WindowCompat.setDecorFitsSystemWindows(window, false)
            val insetsController = WindowCompat.getInsetsController(window, window.decorView)
            insetsController.hide(WindowInsetsCompat.Type.systemBars())
            insetsController.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE

            window.setDimAmount(0f)
        }

        val view = layoutInflater.inflate(R.layout.layout_bottom_sheet_keypad, null)
        bottomSheetDialog.setContentView(view)

        // Clears the container's background so that only the inflated keypad layout's own
        // background shows.
        val parent = view.parent as? View
        parent?.setBackgroundColor(Color.TRANSPARENT)

        // Measures after the next layout pass, through view.post, so that the sheet height is real
        // rather than 0.
        bottomSheetDialog.setOnShowListener {
            view.post {
                try {
                    // If the field's bottom edge falls under the keypad top, the content is
                    // shifted up to leave a 20 dp gap. Example: screen 2400 px, sheet 900 px, so
                    // the keypad top is at 1500; with the field bottom at 1600 and density 2.7,
                    // the gap is 54 and the shift is 1500−1600−54 = −154 px.
                    val sheetHeight = view.height
                    val inputViewLocation = IntArray(2)
                    targetEditText.getLocationOnScreen(inputViewLocation)
                    val inputViewBottom = inputViewLocation[1] + targetEditText.height
                    val keypadTopEdge = resources.displayMetrics.heightPixels - sheetHeight

                    if (inputViewBottom > keypadTopEdge) {
                        val desiredGap = (20 * resources.displayMetrics.density).toInt()
                        val amountToMove = keypadTopEdge - inputViewBottom - desiredGap
                        contentContainer.animate().translationY(amountToMove.toFloat()).setDuration(250).start()
                    }
                } catch (e: Exception) {
                    Log.e("WalletActivity", "Error calculating translation", e)
                }
            }
        }

        // Any way of closing the sheet (Done, back or tapping outside) slides the content back to
        // its resting position.
        bottomSheetDialog.setOnDismissListener {
            contentContainer.animate().translationY(0f).setDuration(200).start()
        }

        // Maps each key view id to the character it appends; a key missing from the inflated
        // layout is skipped by the safe call below.
        val keys = mapOf(
            R.id.key0 to "0", R.id.key1 to "1", R.id.key2 to "2",
            R.id.key3 to "3", R.id.key4 to "4", R.id.key5 to "5",
            R.id.key6 to "6", R.id.key7 to "7", R.id.key8 to "8",
            R.id.key9 to "9", R.id.keyDot to "."
        )

        keys.forEach { (keyId, value) ->
            view.findViewById<View>(keyId)?.setOnClickListener {
                it.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP)
                targetEditText.append(value)
            }
        }

        // A tap deletes the last character and puts the cursor back at the end; a long press
        // clears the whole field.
        view.findViewById<View>(R.id.keyBackspace)?.apply {
            setOnClickListener {
                it.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP)
                val currentText = targetEditText.text.toString()
                if (currentText.isNotEmpty()) {
                    targetEditText.setText(currentText.dropLast(1))
                    targetEditText.setSelection(targetEditText.text?.length ?: 0)
                }
            }
            setOnLongClickListener {
                it.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
                targetEditText.text?.clear()
                true
            }
        }

        // Done only closes the sheet; the typed value stays in the field until the matching action
        // button reads it.
        view.findViewById<View>(R.id.btnDone)?.setOnClickListener {
            it.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
            bottomSheetDialog.dismiss()
        }

        bottomSheetDialog.show()
    }

    /**
     * Deposit methods scroll horizontally, and a tap on one goes straight to
     * updateSelectedMethodDetails; the history list is vertical.
     */
    private fun setupRecyclerViews() {
        depositMethodAdapter = DepositMethodAdapter(this, depositMethodsList) { selectedMethod ->
            updateSelectedMethodDetails(selectedMethod)
        }
        depositMethodsRecyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        depositMethodsRecyclerView.adapter = depositMethodAdapter

        transactionAdapter = TransactionHistoryAdapter(transactionList)
        historyRecyclerView.layoutManager = LinearLayoutManager(this)
        historyRecyclerView.adapter = transactionAdapter
    }

    /**
     * Each call below starts its own asynchronous read or listener, and their callbacks can arrive
     * in any order, so each one updates only its own fields and views.
     */
    private fun loadFirebaseData() {
        listenForUserBalance()
        fetchAppSettings()
        fetchPaymentSystemSettings()
        fetchDepositMethods()
        fetchWithdrawalMethods()
        fetchApiKeysFromFirestore()
    }

    /**
     * A one-time read, not a listener, so a key changed in Firestore takes effect only the next
     * time this activity is created. If the read fails, the keys stay empty.
     */
    private fun fetchApiKeysFromFirestore() {
        db.collection("app_controls").document("api_keys")
            .get()
            .addOnSuccessListener { document ->
                if (document != null && document.exists()) {
                    imgbbApiKey = document.getString("imgbbKey") ?: ""
                    oneSignalAppId = document.getString("oneSignalAppId") ?: ""
                    oneSignalRestApiKey = document.getString("oneSignalRestKey") ?: ""
                    Log.d("WalletActivity", "API keys loaded successfully.")
                } else {
                    Log.e("WalletActivity", "API keys document not found.")
                }
            }
            .addOnFailureListener { exception ->
                Log.e("WalletActivity", "Failed to fetch API keys", exception)
            }
    }

    /**
     * The notification permission is requested at runtime only on Android 13 and later, with
     * request code 101.
     */
    private fun requestNotificationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.POST_NOTIFICATIONS), 101)
            }
        }
    }

    /**
     * Returns quietly when no user id is stored. Otherwise every change to the user document
     * refreshes both balances and the cached name and mobile, which the later records copy.
     */
    private fun listenForUserBalance() {
        val uid = UserSessionManager.getUserId(this) ?: return
        userBalanceListener = db.collection("users").document(uid).addSnapshotListener { snapshot, e ->
            if (e != null || snapshot == null || !snapshot.exists()) {
                Log.w("WalletActivity", "User data listen failed.")
                return@addSnapshotListener
            }
            // A missing balance field is shown as 0 rather than hiding the value.
            depositBalanceText.text = (snapshot.getLong("depositBalance") ?: 0L).toString()
            currentWinningBalance = snapshot.getLong("winningBalance") ?: 0L
            winningBalanceText.text = currentWinningBalance.toString()
            userName = snapshot.getString("name") ?: ""
            userMobile = snapshot.getString("mobile") ?: ""
        }
    }

    /**
     * A live listener, so admin changes to sharing, the rate text, the limits and the contact
     * apply while the screen is open. A missing settings document hides sharing and keeps the
     * previous limits.
     */
    private fun fetchAppSettings() {
        settingsListener = db.collection("app_controls").document("settings")
            .addSnapshotListener { snapshot, e ->
                if (e != null) {
                    Log.w("WalletActivity", "Listen failed.", e)
                    return@addSnapshotListener
                }
                if (snapshot != null && snapshot.exists()) {
                    val isShareEnabled = snapshot.getBoolean("coins_share") ?: false
                    shareButton.visibility = if (isShareEnabled) View.VISIBLE else View.GONE

                    // get followed by toString accepts a number or a string; with 2.5 and "PKR"
                    // stored, the card reads "1 = 2.5 PKR", and with both fields missing it reads
                    // "1 = 1.0 PKR".
                    val rateAmount = snapshot.get("exchange_rate_amount")?.toString() ?: "1.0"
                    val rateCurrency = snapshot.getString("exchange_rate_currency") ?: "PKR"
                    exchangeRateTextView.text = "1 = $rateAmount $rateCurrency"

                    minDepositLimit = snapshot.getLong("min_deposit_limit") ?: 500L
                    minWithdrawalLimit = snapshot.getLong("min_withdrawal_limit") ?: 500L
                    minCoinsSharingLimit = snapshot.getLong("min_coins_sharing_limit") ?: 100L
                    adminWhatsappNumber = snapshot.getString("admin_whatsapp_contact") ?: ""
                    // The daily limit is display only here: it is shown when greater than 0 and
                    // hidden for 0 or a missing field.
                    val dailyLimit = snapshot.getLong("daily_withdraw_limit") ?: 0L
                    if(dailyLimit > 0) {
                        tvWithdrawLimit.text = "Daily Limit: $dailyLimit 💎"
                        tvWithdrawLimit.visibility = View.VISIBLE
                    } else {
                        tvWithdrawLimit.visibility = View.GONE
                    }

                } else {
                    shareButton.visibility = View.GONE
                }
            }
    }

    /**
     * Called by every section switch before one section is shown again, so at most one of the five
     * sections is visible after a tap.
     */
    private fun hideAllSections() {
        depositSection.visibility = View.GONE
        withdrawSection.visibility = View.GONE
        historySection.visibility = View.GONE
        convertSection.visibility = View.GONE
        shareSection.visibility = View.GONE
    }

    /**
     * All five top buttons get the gray tint first, so exactly one ends up orange.
     */
    private fun selectTopActionButton(selectedButton: MaterialButton) {
        val activeColor = ContextCompat.getColorStateList(this, R.color.button_orange_active)
        val inactiveColor = ContextCompat.getColorStateList(this, R.color.button_gray_inactive)
        listOf(depositButton, withdrawButton, historyButton, convertButton, shareButton).forEach {
            it.backgroundTintList = inactiveColor
        }
        selectedButton.backgroundTintList = activeColor
    }

    /**
     * Reuses the deposit-success layout for every success message, filling its title and text; the
     * transparent window lets the layout's own rounded background show.
     */
    private fun showInfoDialog(title: String, message: String) {
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_deposit_success, null)
        val dialog = AlertDialog.Builder(this).setView(view).create()
        val titleView = view.findViewById<TextView>(R.id.tv_success_title)
        val messageView = view.findViewById<TextView>(R.id.tv_success_message)
        val okButton = view.findViewById<MaterialButton>(R.id.ok_button)
        titleView.text = title
        messageView.text = message
        okButton.setOnClickListener {
            dialog.dismiss()
        }
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.show()
    }

    /**
     * Each call makes a new player that releases itself on completion. If MediaPlayer.create
     * returns null, the call on it throws and the catch logs the error.
     */
    private fun playSound() {
        try {
            val mediaPlayer = MediaPlayer.create(this, R.raw.money_notification_sound)
            mediaPlayer.setOnCompletionListener { mp -> mp.release() }
            mediaPlayer.start()
        } catch (e: Exception) {
            Log.e("WalletActivity", "Error playing sound", e)
        }
    }

    /**
     * Removes the previous history listener before attaching a new one, so switching tabs never
     * leaves two queries updating the same adapter. The query filters by type and sorts newest
     * first.
     */
    private fun fetchTransactions(type: String) {
        val uid = UserSessionManager.getUserId(this) ?: return

        historyListener?.remove()
        historyListener = db.collection("users").document(uid).collection("user_transactions")
            .whereEqualTo("type", type)
            .orderBy("timestamp", Query.Direction.DESCENDING)
            .addSnapshotListener { snapshots, error ->
                if (error != null) {
                    Log.e("History", "Listen failed.", error)
                    return@addSnapshotListener
                }

                // Documents whose mapping gives null are skipped. The empty-state text names the
                // active type, such as "Empty Withdrawal History".
                val fetchedTransactions = mutableListOf<Transaction>()
                if (snapshots != null) {
                    for (document in snapshots.documents) {
                        document.toObject(Transaction::class.java)?.let { fetchedTransactions.add(it) }
                    }
                }

                transactionAdapter.updateData(fetchedTransactions)
                historyRecyclerView.visibility = if (fetchedTransactions.isEmpty()) View.GONE else View.VISIBLE
                emptyHistoryLayout.visibility = if (fetchedTransactions.isEmpty()) View.VISIBLE else View.GONE
                emptyHistoryText.text = "Empty $type History"
            }
    }

    private fun selectHistoryTab(selectedTab: MaterialButton) {
        historyDepositTab.backgroundTintList = ContextCompat.getColorStateList(this, R.color.button_gray_inactive)
        historyWithdrawTab.backgroundTintList = ContextCompat.getColorStateList(this, R.color.button_gray_inactive)
        selectedTab.backgroundTintList = ContextCompat.getColorStateList(this, R.color.button_orange_active)
    }

    /**
     * Checks the cached balance for quick feedback, then the transaction re-reads winningBalance
     * and throws if it is too low. It writes the new winning value, increments the deposit balance
     * and records the conversion in one atomic step. Example: winning 800 and amount 300 give
     * winning 500 and deposit +300.
     */
    private fun performConversion(amountStr: String) {
        val uid = UserSessionManager.getUserId(this) ?: return
        val amount = amountStr.toLongOrNull()
        if (amount == null || amount <= 0) {
            Toast.makeText(this, "Please enter a valid amount.", Toast.LENGTH_SHORT).show()
            return
        }
        if (amount > currentWinningBalance) {
            Toast.makeText(this, "Insufficient winning balance.", Toast.LENGTH_SHORT).show()
            return
        }

        val userRef = db.collection("users").document(uid)
        // Firestore may run this block more than once under contention, so it only reads and
        // writes through the transaction object. The exception message thrown here is the one the
        // failure toast shows.
        db.runTransaction { transaction ->
            val currentWinnings = transaction.get(userRef).getLong("winningBalance") ?: 0L
            if (amount > currentWinnings) throw Exception("Not enough balance.")

            transaction.update(userRef, "winningBalance", currentWinnings - amount)
            transaction.update(userRef, "depositBalance", FieldValue.increment(amount))

            val txRef = userRef.collection("user_transactions").document()
            // The positional arguments must follow the order of the Transaction constructor; the
            // record shares the same atomic commit as the two balance updates.
            val newTx = Transaction(txRef.id, uid, userName, userMobile, amount, "CONVERSION", "Winning to Deposit", "PAID", Timestamp(Date()), "Convert")
            transaction.set(txRef, newTx)

        }.addOnSuccessListener {
            showInfoDialog("Conversion Successful!", "$amount coins converted.")
            convertAmountInput.text.clear()
            playSound()
        }.addOnFailureListener { e ->
            Toast.makeText(this, "Error: ${e.message}", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Each check stops with its own toast. The number must be exactly 13 characters, "+92" plus
     * ten digits. The amount must be positive, at least minCoinsSharingLimit and no more than the
     * cached winning balance. Only then is the receiver looked up by an exact match on the stored
     * mobile string.
     */
    private fun findUserAndShowConfirmation() {
        val mobileNumber = shareMobileInput.text.toString().trim()
        val amount = shareAmountInput.text.toString().toLongOrNull()

        if (!mobileNumber.startsWith("+92")) {
            Toast.makeText(this, "Number must start with +92 country code", Toast.LENGTH_SHORT).show()
            return
        }

        if (mobileNumber.length != 13) {
            Toast.makeText(this, "Please enter a valid 10-digit mobile number after +92", Toast.LENGTH_LONG).show()
            return
        }

        if (amount == null || amount <= 0) {
            Toast.makeText(this, "Enter a valid amount", Toast.LENGTH_SHORT).show()
            return
        }

        if (amount < minCoinsSharingLimit) {
            Toast.makeText(this, "Min sharing limit is $minCoinsSharingLimit", Toast.LENGTH_LONG).show()
            return
        }
        if (amount > currentWinningBalance) {
            Toast.makeText(this, "Insufficient winning balance", Toast.LENGTH_LONG).show()
            return
        }

        db.collection("users").whereEqualTo("mobile", mobileNumber).limit(1).get()
            .addOnSuccessListener { snapshot ->
                if (snapshot.isEmpty) {
                    Toast.makeText(this, "User not found", Toast.LENGTH_SHORT).show()
                } else {
                    // The receiver's uid is taken from the matched document's id, because
                    // performShareTransaction and the history records use it as the receiver's
                    // document path.
                    val receiver = snapshot.documents[0].toObject(User::class.java)?.copy(uid = snapshot.documents[0].id)
                    receiver?.let {
                        // Comparing against the signed-in id stops a transfer to the same
                        // document, which would subtract and add the same amount.
                        if (it.uid == UserSessionManager.getUserId(this)) {
                            Toast.makeText(this, "You cannot share with yourself.", Toast.LENGTH_SHORT).show()
                        } else {
                            showShareConfirmationDialog(it, amount)
                        }
                    }
                }
            }
            .addOnFailureListener {
                Toast.makeText(this, "Error finding user", Toast.LENGTH_SHORT).show()
            }
    }


    /**
     * The confirm dialog shows the receiver's name and image, or the default profile icon when the
     * URL is empty. Yes starts the transfer and closes at once; the result appears later as a
     * separate dialog or toast.
     */
    private fun showShareConfirmationDialog(receiver: User, amount: Long) {
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_confirm_share, null)
        val builder = AlertDialog.Builder(this).setView(view)
        val dialog = builder.create()


        val receiverImage = view.findViewById<CircleImageView>(R.id.receiver_profile_image)
        val receiverName = view.findViewById<TextView>(R.id.receiver_name_text)
        val confirmMessage = view.findViewById<TextView>(R.id.share_confirm_message)
        val yesButton = view.findViewById<MaterialButton>(R.id.yes_button)
        val cancelButton = view.findViewById<MaterialButton>(R.id.cancel_button)


        receiverName.text = receiver.name
        confirmMessage.text = "Are you sure you want to share 💎$amount with ${receiver.name}"

        if (receiver.profileImageUrl.isNotEmpty()) {
            Glide.with(this).load(receiver.profileImageUrl).into(receiverImage)
        } else {
            receiverImage.setImageResource(R.drawable.ic_profile)
        }

        yesButton.setOnClickListener {
            performShareTransaction(receiver, amount)
            dialog.dismiss()
        }

        cancelButton.setOnClickListener {
            dialog.dismiss()
        }

        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.show()
    }

    /**
     * Only the sender's balance is read inside the transaction. The receiver's balance is raised
     * with FieldValue.increment, so no read of it is needed, and an update to a missing receiver
     * document makes the whole transaction fail. History, the sound and both notifications start
     * only after the commit succeeds.
     */
    private fun performShareTransaction(receiver: User, amount: Long) {
        val senderId = UserSessionManager.getUserId(this) ?: return
        val senderRef = db.collection("users").document(senderId)
        val receiverRef = db.collection("users").document(receiver.uid)

        db.runTransaction { transaction ->
            val currentWinning = transaction.get(senderRef).getLong("winningBalance") ?: 0L
            if (amount > currentWinning) throw Exception("Insufficient balance.")

            transaction.update(senderRef, "winningBalance", currentWinning - amount)
            transaction.update(receiverRef, "winningBalance", FieldValue.increment(amount))

        }.addOnSuccessListener {
            createShareHistoryRecords(senderId, receiver, amount)
            showInfoDialog("Sharing Successful!", "$amount coins shared with ${receiver.name}")
            shareAmountInput.text.clear()
            // Clearing the field also makes the prefix watcher restore "+92"; the setText that
            // follows leaves the same text.
            shareMobileInput.text.clear()
            shareMobileInput.setText("+92")
            playSound()
            // Two notices go out: a local notification on this device through NotificationHelper,
            // and a push to the receiver through their stored OneSignal id.
            notificationHelper.showShareSuccessNotification(receiver, amount)
            sendTargetedNotification(receiver.uid, "💎 Coins Received! ✅", "You have received 💎$amount from $userName.")
        }.addOnFailureListener { e ->
            Toast.makeText(this, "Failed: ${e.message}", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Runs only after the transfer transaction has committed. The three writes are the sender's
     * record, the receiver's record and the receiver's in-app notification, and they commit
     * together in one batch. The sender's record uses type "Withdrawal" and the receiver's uses
     * "Share".
     */
    private fun createShareHistoryRecords(senderId: String, receiver: User, amount: Long) {
        val senderName = userName
        val batch = db.batch()

        val senderTxRef = db.collection("users").document(senderId).collection("user_transactions").document()
        val senderTx = Transaction(senderTxRef.id, senderId, userName, userMobile, amount, "SHARE_SENT", "Sent to ${receiver.name} (${receiver.mobile})", "PAID", Timestamp(Date()), "Withdrawal")
        batch.set(senderTxRef, senderTx)

        val receiverTxRef = db.collection("users").document(receiver.uid).collection("user_transactions").document()
        val receiverTx = Transaction(receiverTxRef.id, receiver.uid, receiver.name, receiver.mobile, amount, "SHARE_RECEIVED", "Received from $senderName", "PAID", Timestamp(Date()), "Share")
        batch.set(receiverTxRef, receiverTx)

        val notifRef = db.collection("users").document(receiver.uid).collection("notifications").document()
        val notifData = hashMapOf(
            "title" to "💎 Coins Received! ✅",
            "message" to "You have received 💎$amount from $senderName.",
            "timestamp" to Timestamp.now()
        )
        batch.set(notifRef, notifData)

        batch.commit()
    }

    /**
     * Each missing or invalid input stops with its own toast. The checks are the session, a
     * selected method, a positive amount of at least minDepositLimit, a non-empty TID and a picked
     * screenshot. Only when all pass does the upload start.
     */
    private fun handleDepositRequestWithScreenshot() {
        val amountStr = transactionAmountInput.text.toString()
        val tid = transactionRefInput.text.toString().trim()
        val uid = UserSessionManager.getUserId(this)
        val method = selectedDepositMethod

        if (uid == null) {
            Toast.makeText(this, "User not logged in.", Toast.LENGTH_SHORT).show()
            return
        }
        if (method == null) {
            Toast.makeText(this, "Please select a deposit method.", Toast.LENGTH_SHORT).show()
            return
        }
        val amount = amountStr.toLongOrNull()
        if (amount == null || amount <= 0) {
            Toast.makeText(this, "Please enter a valid amount.", Toast.LENGTH_SHORT).show()
            return
        }
        if (amount < minDepositLimit) {
            Toast.makeText(this, "Minimum deposit amount is $minDepositLimit", Toast.LENGTH_LONG).show()
            return
        }

        if (tid.isEmpty()) {
            Toast.makeText(this, "Please enter the Transaction Ref ID (TID).", Toast.LENGTH_SHORT).show()
            return
        }

        if (selectedDepositImageUri == null) {
            Toast.makeText(this, "Please upload a payment screenshot.", Toast.LENGTH_SHORT).show()
            return
        }

        // The URI was checked for null just above, and everything here runs on the main thread.
        uploadImageAndSubmitRequest(amount, tid, method, selectedDepositImageUri!!)
    }

    /**
     * Disables the submit button until the upload or the Firestore write finishes, so a second tap
     * cannot start another request meanwhile. The picked image is decoded on the main thread and
     * re-encoded as 80% JPEG, then sent Base64-encoded as the "image" form field.
     */
    private fun uploadImageAndSubmitRequest(amount: Long, userTid: String, method: DepositMethod, imageUri: Uri) {
        if (imgbbApiKey.isEmpty()) {
            Toast.makeText(this, "Error: Image API Key not loaded. Please try again later.", Toast.LENGTH_LONG).show()
            return
        }

        tvUploadStatusDeposit.text = "Uploading image... Please wait."
        sendDepositRequestButton.isEnabled = false

        val bitmap = try {
            MediaStore.Images.Media.getBitmap(contentResolver, imageUri)
        } catch (e: Exception) {
            tvUploadStatusDeposit.text = "❌ Failed to read image. Try again."
            sendDepositRequestButton.isEnabled = true
            return
        }

        val byteArrayOutputStream = ByteArrayOutputStream()
        bitmap.compress(
            Bitmap.CompressFormat.JPEG,
            80,
            byteArrayOutputStream
        )
        val imageBytes = byteArrayOutputStream.toByteArray()
        // Base64.DEFAULT inserts line breaks into the output; the whole string is sent as the form
        // value.
        val base64Image = Base64.encodeToString(imageBytes, Base64.DEFAULT)

        // The API key travels as a query parameter; the field was checked as non-empty at the top
        // of this method.
        val url = "https://api.imgbb.com/1/upload?key=$imgbbApiKey"
        val queue = MainApplication.requestQueue(this)

        val imgRequest = object : StringRequest(
            Request.Method.POST,
            url,
            { response ->
                try {
                    // Only data.url from the response is used. A missing field throws, and the
                    // user sees the response-error status with the button enabled again.
                    val json = JSONObject(response)
                    val imageUrl = json.getJSONObject("data").getString("url")
                    tvUploadStatusDeposit.text = "✅ Uploaded! Submitting request..."
                    submitDepositRequestToFirestore(amount, userTid, method, imageUrl)
                } catch (e: Exception) {
                    Log.e("WalletActivity", "ImageBB JSON Parse Failed: ${e.message}")
                    tvUploadStatusDeposit.text = "❌ Upload Failed (Response Error). Try Again."
                    sendDepositRequestButton.isEnabled = true
                }
            },
            { error ->
                Log.e("WalletActivity", "ImageBB Upload Failed: ${error.networkResponse?.statusCode}")
                // When the server returned a body, it is shown as text after "Upload Failed:"; a
                // timeout or no connection has no body, so the generic message is used.
                val errorMessage = error.networkResponse?.data?.let {
                    try { "Upload Failed: ${String(it)}" } catch (e: Exception) { "Upload Failed. Try Again." }
                } ?: "Upload Failed. Try Again."
                tvUploadStatusDeposit.text = "❌ $errorMessage"
                sendDepositRequestButton.isEnabled = true
            }
        ) {
            override fun getParams(): MutableMap<String, String>? {
                val params = HashMap<String, String>()
                params["image"] = base64Image
                return params
            }
        }

        // 30-second timeout and zero retries, so a slow upload fails once instead of being sent
        // again.
        imgRequest.retryPolicy = DefaultRetryPolicy(30000, 0, 1f)
        queue.add(imgRequest)
    }

    /**
     * One generated id is used for the deposit_requests document and for the user's own history
     * copy, so both point to the same request. The image URL goes in "transactionRefId" and the
     * typed TID in "userTid". The status starts as "Pending", and no balance changes here.
     */
    private fun submitDepositRequestToFirestore(amount: Long, userTid: String, method: DepositMethod, imageUrl: String) {
        val uid = UserSessionManager.getUserId(this) ?: return
        val docId = db.collection("deposit_requests").document().id

        val requestData = hashMapOf(
            "docId" to docId,
            "userId" to uid,
            "userName" to userName,
            "userMobile" to userMobile,
            "amount" to amount,
            "transactionRefId" to imageUrl,
            "userTid" to userTid,
            "method" to method.name,
            "status" to "Pending",
            "timestamp" to Timestamp(Date())
        )

        val batch = db.batch()
        val depositRequestRef = db.collection("deposit_requests").document(docId)
        batch.set(depositRequestRef, requestData)

        val userTransactionRef = db.collection("users").document(uid).collection("user_transactions").document(docId)
        // Adding the pair builds a new map, so "type" appears only in the user's copy and not in
        // the deposit_requests document.
        val transactionData = requestData + ("type" to "Deposit")
        batch.set(userTransactionRef, transactionData)

        // The form and screenshot state reset only when the batch commits; on failure the inputs
        // stay so the user can retry, though a retry uploads the image again.
        batch.commit().addOnSuccessListener {
            showInfoDialog("Request Submitted!", "Your request has been sent for verification.")
            transactionAmountInput.text.clear()
            transactionRefInput.text.clear()
            ivScreenshotPreviewDeposit.visibility = View.GONE
            tvUploadStatusDeposit.text = "Upload Payment Screenshot (Required)"
            selectedDepositImageUri = null
            sendDepositRequestButton.isEnabled = true
        }.addOnFailureListener { e ->
            Toast.makeText(this, "Failed to submit request: ${e.message}", Toast.LENGTH_SHORT).show()
            sendDepositRequestButton.isEnabled = true
        }
    }

    /**
     * The coroutine scope is created on the spot and not tied to the activity's lifecycle. The
     * server redeems the id first, and only a "success" response leads to crediting: for
     * {"success":true,"amount":250} the deposit balance goes up by 250. The history record is
     * written only after that increment succeeds.
     */
    private fun performPaymentIdTransaction(paymentId: String) {
        val uid = UserSessionManager.getUserId(this) ?: return
        
        CoroutineScope(Dispatchers.Main).launch {
            try {
                // This local userName comes from UserSessionManager and hides the field of the
                // same name inside this coroutine.
                val userName = UserSessionManager.getUserName(this@WalletActivity) ?: "Unknown"
                val response = PaymentApiService.redeemPaymentId(this@WalletActivity, paymentId, uid, userName)
                
                if (response.optBoolean("success", false)) {
                    val amount = response.optLong("amount", 0)
                    
                    // Credit the redeemed amount and record it in the user's history
                    val userRef = db.collection("users").document(uid)
                    val txId = userRef.collection("user_transactions").document().id
                    val newTx = HashMap<String, Any>()
                    newTx["docId"] = txId
                    newTx["userId"] = uid
                    newTx["amount"] = amount
                    newTx["type"] = "Deposit"
                    newTx["method"] = "Payment ID"
                    newTx["status"] = "PAID"
                    newTx["timestamp"] = Timestamp(Date())
                    // The credit and the record are two separate writes, and the record's set is
                    // not observed. If the increment fails, the toast says the id was redeemed but
                    // the coins were not added.
                    userRef.update("depositBalance", FieldValue.increment(amount)).addOnSuccessListener {
                        userRef.collection("user_transactions").document(txId).set(newTx)
                        showInfoDialog("Deposit Successful!", "$amount Coins have been added.")
                        paymentIdInput.text.clear()
                        playSound()
                    }.addOnFailureListener { e ->
                        Toast.makeText(this@WalletActivity, "Payment ID $paymentId was redeemed, but $amount Coins could not be added: ${e.message}", Toast.LENGTH_LONG).show()
                    }
                } else {
                    // The server's "code" selects a fixed message for INVALID_ID and ALREADY_USED;
                    // any other code shows the server's "error" text.
                    val code = response.optString("code", "")
                    val error = response.optString("error", "Unknown error")
                    if (code == "INVALID_ID") {
                        Toast.makeText(this@WalletActivity, "Invalid Payment ID.", Toast.LENGTH_LONG).show()
                    } else if (code == "ALREADY_USED") {
                        Toast.makeText(this@WalletActivity, "This Payment ID has already been used.", Toast.LENGTH_LONG).show()
                    } else {
                        Toast.makeText(this@WalletActivity, error, Toast.LENGTH_LONG).show()
                    }
                }
            } catch (e: Exception) {
                Log.e("WalletActivity", "Payment ID redeem failed", e)
                Toast.makeText(this@WalletActivity, "Transaction failed: ${e.message}", Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Any exception from the status call counts as disabled, and the visibility is recomputed in
     * both cases.
     */
    private fun fetchPaymentSystemSettings() {
        CoroutineScope(Dispatchers.Main).launch {
            try {
                isPaymentIdSectionEnabled = PaymentApiService.isPaymentSystemEnabled(this@WalletActivity)
            } catch (e: Exception) {
                Log.e("WalletActivity", "Error fetching payment system status", e)
                isPaymentIdSectionEnabled = false
            }
            updateDepositSectionsVisibility()
        }
    }

    /**
     * Listens only to methods with enabled set to true. A listen error or an empty result switches
     * the add-diamond option off. The list is refilled only when results exist, with each document
     * id copied into the model. The first method is selected automatically only if none was chosen
     * before.
     */
    private fun fetchDepositMethods() {
        depositMethodsListener = db.collection("deposit_methods").whereEqualTo("enabled", true).addSnapshotListener { snapshots, e ->
            if (e != null) {
                isAddDiamondSectionEnabled = false
                updateDepositSectionsVisibility()
                return@addSnapshotListener
            }
            isAddDiamondSectionEnabled = snapshots != null && !snapshots.isEmpty

            if (isAddDiamondSectionEnabled) {
                depositMethodsList.clear()
                snapshots?.documents?.forEach { document ->
                    document.toObject(DepositMethod::class.java)?.copy(id = document.id)?.let {
                        depositMethodsList.add(it)
                    }
                }
                depositMethodAdapter.notifyDataSetChanged()
                if (depositMethodsList.isNotEmpty() && selectedDepositMethod == null) {
                    depositMethodAdapter.selectFirstItem()
                    updateSelectedMethodDetails(depositMethodsList[0])
                }
            }
            updateDepositSectionsVisibility()
        }
    }

    /**
     * Shows the method's account number and note. The logo is a drawable whose name is the
     * lowercased document id, so an id "Bank" loads drawable "bank"; when none exists
     * (getIdentifier returns 0) the app logo is used.
     */
    private fun updateSelectedMethodDetails(method: DepositMethod) {
        selectedDepositMethod = method
        selectedMethodDetailsCard.visibility = View.VISIBLE
        accountNumberText.text = method.accountNumber
        depositNoteText.text = method.note

        val imageName = method.id.lowercase()
        val resourceId = resources.getIdentifier(imageName, "drawable", packageName)
        if (resourceId != 0) {
            selectedMethodLogo.setImageResource(resourceId)
        } else {
            selectedMethodLogo.setImageResource(R.drawable.applogo)
        }
    }

    /**
     * Shows the deposit section whenever the other four are all hidden. With both options off it
     * shows only the no-methods layout. With one option off it checks the remaining one, so a
     * callback from the socket or Firestore keeps a usable choice. Example: Payment ID off and
     * add-diamond on checks add-diamond and shows its layout.
     */
    private fun updateDepositSectionsVisibility() {
        val showPayId = isPaymentIdSectionEnabled
        val showAddDiamond = isAddDiamondSectionEnabled

        if (listOf(withdrawSection, historySection, convertSection, shareSection).all { it.visibility == View.GONE }) {
            depositSection.visibility = View.VISIBLE
        }

        if (!showPayId && !showAddDiamond) {
            noMethodsLayout.visibility = View.VISIBLE
            depositOptionsGroup.visibility = View.GONE
            paymentIdLayout.visibility = View.GONE
            addDiamondLayout.visibility = View.GONE
            selectedMethodDetailsCard.visibility = View.GONE
        } else {
            noMethodsLayout.visibility = View.GONE
            depositOptionsGroup.visibility = View.VISIBLE

            paymentIdRadioButton.visibility = if (showPayId) View.VISIBLE else View.GONE
            addDiamondRadioButton.visibility = if (showAddDiamond) View.VISIBLE else View.GONE

            if (!showPayId) {
                // Checking a radio button in code also fires the group's change listener; the two
                // lines after this block then recompute both layouts from the final checked id and
                // the flags.
                if (depositOptionsGroup.checkedRadioButtonId != R.id.radio_add_diamond) addDiamondRadioButton.isChecked = true
            } else if (!showAddDiamond) {
                if (depositOptionsGroup.checkedRadioButtonId != R.id.radio_payment_id) paymentIdRadioButton.isChecked = true
            }

            paymentIdLayout.visibility = if (depositOptionsGroup.checkedRadioButtonId == R.id.radio_payment_id && showPayId) View.VISIBLE else View.GONE
            addDiamondLayout.visibility = if (depositOptionsGroup.checkedRadioButtonId == R.id.radio_add_diamond && showAddDiamond) View.VISIBLE else View.GONE

            // Brings back the method card that the no-methods branch may have hidden, but only
            // once a method is selected.
            if (addDiamondLayout.visibility == View.VISIBLE && selectedDepositMethod != null) {
                selectedMethodDetailsCard.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Spaces and "+" are removed from the stored number, so "+12 34" becomes "1234" in the link.
     * Any exception from starting the link, such as no app able to open it, gives the "not
     * installed" toast.
     */
    private fun openWhatsAppChatWithAdmin() {
        if (adminWhatsappNumber.isEmpty()) {
            Toast.makeText(this, "Admin contact not available. Please try again later.", Toast.LENGTH_SHORT).show()
            return
        }
        try {
            val message = "Hello Admin, I am from FWE CLASH. I would like to deposit Diamonds. Please provide the details."
            val encodedMessage = URLEncoder.encode(message, "UTF-8")
            val cleanedNumber = adminWhatsappNumber.replace(" ", "").replace("+", "")
            val url = "https://api.whatsapp.com/send?phone=$cleanedNumber&text=$encodedMessage"

            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(url)
            startActivity(intent)
        } catch (e: Exception) {
            Toast.makeText(this, "WhatsApp is not installed on your device.", Toast.LENGTH_SHORT).show()
            e.printStackTrace()
        }
    }

    /**
     * Each field of the settings document maps a method name to a boolean, and every field set to
     * true becomes a radio button. Checking the first one fires the group listener and so sets
     * selectedWithdrawalMethod. No document, no enabled field, or a failed read shows the
     * no-methods layout instead of the form.
     */
    private fun fetchWithdrawalMethods() {
        db.collection("withdrawal_methods").document("settings")
            .get()
            .addOnSuccessListener { document ->
                if (document != null && document.exists()) {
                    withdrawalMethodsGroup.removeAllViews()
                    var isFirst = true
                    var enabledMethodFound = false

                    document.data?.forEach { (methodName, isEnabled) ->
                        if (isEnabled as Boolean) {
                            val radioButton = RadioButton(this)
                            radioButton.text = methodName
                            radioButton.setTextColor(ContextCompat.getColor(this, R.color.black))
                            withdrawalMethodsGroup.addView(radioButton)

                            if (isFirst) {
                                radioButton.isChecked = true
                                isFirst = false
                            }
                            enabledMethodFound = true
                        }
                    }
                    updateWithdrawalUIVisibility(enabledMethodFound)
                } else {
                    updateWithdrawalUIVisibility(false)
                }
            }
            .addOnFailureListener {
                updateWithdrawalUIVisibility(false)
            }
    }

    private fun updateWithdrawalUIVisibility(hasMethods: Boolean) {
        if (hasMethods) {
            layoutWithdrawalForm.visibility = View.VISIBLE
            layoutNoWithdrawalMethods.visibility = View.GONE
        } else {
            layoutWithdrawalForm.visibility = View.GONE
            layoutNoWithdrawalMethods.visibility = View.VISIBLE
        }
    }

    /**
     * Uses the same drawable-by-lowercased-name lookup as the deposit logo, but hides the image
     * when there is no match instead of using a fallback.
     */
    private fun updateWithdrawalMethodImage(methodName: String?) {
        if (methodName == null) {
            selectedWithdrawalMethodImage.visibility = View.GONE
            return
        }
        val imageName = methodName.lowercase()
        val resourceId = resources.getIdentifier(imageName, "drawable", packageName)
        if (resourceId != 0) {
            selectedWithdrawalMethodImage.setImageResource(resourceId)
            selectedWithdrawalMethodImage.visibility = View.VISIBLE
        } else {
            selectedWithdrawalMethodImage.visibility = View.GONE
        }
    }

    /**
     * Checks that a method is chosen, that all fields are filled, that the amount is positive and
     * at least minWithdrawalLimit, and that it does not exceed the cached balance. The transaction
     * then re-reads the balance and deducts it as soon as the request is made. Example: winning
     * 1200 and amount 700 leave 500 with a Pending request for 700; an amount of 400 is rejected
     * when the minimum is 500.
     */
    private fun handleWithdrawalRequest() {
        val accountNumber = withdrawalAccountNumberInput.text.toString().trim()
        val accountName = withdrawalAccountNameInput.text.toString().trim()
        val amountStr = withdrawalAmountInput.text.toString()
        val amount = amountStr.toLongOrNull()

        if (selectedWithdrawalMethod == null) {
            Toast.makeText(this, "Please select a payment method.", Toast.LENGTH_SHORT).show()
            return
        }
        if (accountNumber.isEmpty() || accountName.isEmpty() || amountStr.isEmpty()) {
            Toast.makeText(this, "Please fill all fields.", Toast.LENGTH_SHORT).show()
            return
        }
        if (amount == null || amount <= 0) {
            Toast.makeText(this, "Please enter a valid amount.", Toast.LENGTH_SHORT).show()
            return
        }
        if (amount < minWithdrawalLimit) {
            Toast.makeText(this, "Minimum withdrawal amount is $minWithdrawalLimit", Toast.LENGTH_LONG).show()
            return
        }
        if (amount > currentWinningBalance) {
            Toast.makeText(this, "Insufficient winning balance.", Toast.LENGTH_LONG).show()
            return
        }

        val uid = UserSessionManager.getUserId(this) ?: return
        val userRef = db.collection("users").document(uid)

        db.runTransaction { transaction ->
            val currentBalance = transaction.get(userRef).getLong("winningBalance") ?: 0L
            if (amount > currentBalance) {
                throw Exception("You don't have enough winning balance.")
            }
            transaction.update(userRef, "winningBalance", currentBalance - amount)

            // document().id only creates an id on the device; the same id names the request and
            // the user's history copy written below in the same transaction.
            val requestId = db.collection("withdrawal_requests").document().id
            val requestData = hashMapOf(
                "docId" to requestId,
                "userId" to uid,
                "userName" to userName,
                "userMobile" to userMobile,
                "amount" to amount,
                "method" to selectedWithdrawalMethod,
                "accountNumber" to accountNumber,
                "accountName" to accountName,
                "status" to "Pending",
                "timestamp" to Timestamp(Date())
            )
            val requestRef = db.collection("withdrawal_requests").document(requestId)
            transaction.set(requestRef, requestData)

            val userTransactionRef = userRef.collection("user_transactions").document(requestId)
            val transactionData = requestData + ("type" to "Withdrawal")
            transaction.set(userTransactionRef, transactionData)

        }.addOnSuccessListener {
            showInfoDialog("Request Sent!", "Your withdrawal request has been sent for processing.")
            withdrawalAccountNumberInput.text.clear()
            withdrawalAccountNameInput.text.clear()
            withdrawalAmountInput.text.clear()
        }.addOnFailureListener { e ->
            Toast.makeText(this, "Failed: ${e.message}", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Reads the receiver's "oneSignalId" and pushes only when it is present; a missing id or
     * document is only logged, so the transfer itself is never affected.
     */
    private fun sendTargetedNotification(targetUserId: String, title: String, message: String) {
        db.collection("users").document(targetUserId).get()
            .addOnSuccessListener { document ->
                if (document != null && document.exists()) {
                    val targetPlayerId = document.getString("oneSignalId")
                    if (targetPlayerId.isNullOrEmpty()) {
                        Log.e("WalletActivity", "Receiver's OneSignal ID not found.")
                    } else {
                        callOneSignalApi(targetPlayerId, title, message)
                    }
                } else {
                    Log.e("WalletActivity", "Receiver's user document not found.")
                }
            }
            .addOnFailureListener { e ->
                Log.e("WalletActivity", "Error fetching receiver's user data", e)
            }
    }

    /**
     * Builds a push aimed at one subscription id, with English heading and content, and posts it
     * with the REST key in a Basic Authorization header. Both OneSignal keys must have loaded, or
     * nothing is sent, and the response is only logged.
     */
    private fun callOneSignalApi(targetSubscriptionId: String, title: String, message: String) {
        if (oneSignalAppId.isEmpty() || oneSignalRestApiKey.isEmpty()) {
            Log.e("WalletActivity", "OneSignal keys are missing. Push failed.")
            return
        }

        val notificationContent = JSONObject()
        try {
            notificationContent.put("app_id", oneSignalAppId)
            val subscriptionIds = JSONArray()
            subscriptionIds.put(targetSubscriptionId)
            notificationContent.put("include_subscription_ids", subscriptionIds)
            val headings = JSONObject().put("en", title)
            notificationContent.put("headings", headings)
            val contents = JSONObject().put("en", message)
            notificationContent.put("contents", contents)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val oneSignalApiUrl = "https://onesignal.com/api/v1/notifications"
        val queue = MainApplication.requestQueue(this)

        val jsonObjectRequest = object : JsonObjectRequest(
            Request.Method.POST,
            oneSignalApiUrl,
            notificationContent,
            Response.Listener { response ->
                Log.i("WalletActivity", "Push notification sent to receiver.")
            },
            Response.ErrorListener { error ->
                Log.e("WalletActivity", "Failed to send push notification: ${error.networkResponse?.statusCode} ${error.message}")
            }
        ) {
            override fun getHeaders(): MutableMap<String, String> {
                val headers = HashMap<String, String>()
                headers["Authorization"] = "Basic $oneSignalRestApiKey"
                headers["Content-Type"] = "application/json; charset=utf-8"
                return headers
            }
        }

        queue.add(jsonObjectRequest)
    }

    /**
     * Opens the gallery picker; the chosen image comes back through onActivityResult under
     * PICK_DEPOSIT_IMAGE_REQUEST.
     */
    private fun openImageChooserForDeposit() {
        val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        startActivityForResult(intent, PICK_DEPOSIT_IMAGE_REQUEST)
    }

    /**
     * Only a successful result for the screenshot request code with a non-null URI is used; it is
     * stored for the upload, previewed, and the status asks the user to submit.
     */
    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == PICK_DEPOSIT_IMAGE_REQUEST && resultCode == Activity.RESULT_OK && data != null && data.data != null) {
            selectedDepositImageUri = data.data
            ivScreenshotPreviewDeposit.setImageURI(selectedDepositImageUri)
            ivScreenshotPreviewDeposit.visibility = View.VISIBLE
            tvUploadStatusDeposit.text = "Screenshot Selected. Click Submit."
        }
    }

    /**
     * Replays the slide-in from the bottom on the shared content container each time a section is
     * switched; a failed load is only logged.
     */
    private fun animateContentContainerIn() {
        try {
            val slideIn = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_bottom)
            contentContainer.startAnimation(slideIn)
        } catch (e: Exception) {
            Log.e("WalletActivity", "Error starting content container animation", e)
        }
    }

    /**
     * Staggers the entry: the balance cards start at 0, 150 and 300 ms, the deposit and withdraw
     * buttons at 300 ms, and the second row at 450 ms. Each view gets its own Animation object,
     * because startOffset belongs to the instance and one shared instance would give every view
     * the same delay.
     */
    private fun startEntryAnimations() {
        try {
            val slideInLeft = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_left)
            val slideInRight = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_right)
            val slideInTop = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_top)

            slideInTop.startOffset = 150
            slideInRight.startOffset = 300
            cardDepositBalance.startAnimation(slideInLeft)
            cardWinningBalance.startAnimation(slideInTop)
            cardExchangeRate.startAnimation(slideInRight)

            val slideUpLeft = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_left)
            val slideUpRight = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_right)
            slideUpLeft.startOffset = 300
            slideUpRight.startOffset = 300
            depositButton.startAnimation(slideUpLeft)
            withdrawButton.startAnimation(slideUpRight)

            val slideDownLeft = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_left)
            val slideDownRight = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_right)
            val slideDownTop = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_top)
            slideDownLeft.startOffset = 450
            slideDownTop.startOffset = 450
            slideDownRight.startOffset = 450
            historyButton.startAnimation(slideDownLeft)
            convertButton.startAnimation(slideDownTop)
            shareButton.startAnimation(slideDownRight)
        } catch (e: Exception) {
            Log.e("WalletActivity", "Error starting entry animations", e)
        }
    }
}
