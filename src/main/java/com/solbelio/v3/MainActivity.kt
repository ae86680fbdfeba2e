/*
 * Builds the signed-in home screen: it hides the system bars, lays content edge to edge, and sends
 * the user to login when no stored session id exists. With a session, it fills a grid of game
 * modes fetched over HTTP and refetched whenever a socket event reports a card change. It also
 * loads a ticker text and an auto-advancing image slider from Firestore, stores the push
 * subscription id on the user's document, and flags existing notifications. Logout marks the user
 * logged out in Firestore before clearing local, Firebase and Google sign-in state, and onDestroy
 * releases the observer, socket and slider loop.
 */
package com.solbelio.v3

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.recyclerview.widget.GridLayoutManager
import com.android.volley.toolbox.JsonObjectRequest
import com.solbelio.v3.adapters.GameModeAdapter
import com.solbelio.v3.databinding.ActivityMainBinding
import com.solbelio.v3.databinding.DialogLogoutBinding
import com.solbelio.v3.models.GameMode
import com.solbelio.v3.utils.GlobalUserStatusManager
import com.solbelio.v3.utils.UserSessionManager
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.material.button.MaterialButton
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.SetOptions
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.onesignal.OneSignal
import com.onesignal.user.subscriptions.IPushSubscriptionObserver
import com.onesignal.user.subscriptions.PushSubscriptionChangedState
import io.socket.client.IO
import io.socket.client.Socket

class MainActivity : BaseActivity() {

    private lateinit var binding: ActivityMainBinding
    private lateinit var auth: FirebaseAuth
    private lateinit var db: FirebaseFirestore
    private lateinit var mGoogleSignInClient: GoogleSignInClient
    /**
     * Read from UserSessionManager in onCreate; null means no session, so onCreate leaves for
     * login before any setup, and the uid-based methods return early on null.
     */
    private var userId: String? = null
    private lateinit var gameModeAdapter: GameModeAdapter
    /**
     * Handed to GameModeAdapter by reference, so loads clear and refill this same list instead of
     * replacing it; the adapter sees new data once notifyDataSetChanged runs.
     */
    private val gameModesList = mutableListOf<GameMode>()
    private var notificationListener: ListenerRegistration? = null
    /**
     * Kept so onDestroy can pass the same observer instance to removeObserver.
     */
    private var pushSubscriptionObserver: IPushSubscriptionObserver? = null

    /**
     * Created once by setupSocketForGameCards; its null check stops repeated card loads from
     * opening another connection.
     */
    private var mSocket: Socket? = null

    /**
     * Shared with ImageSliderAdapter the same way gameModesList is shared with the grid adapter.
     */
    private val sliderItems = mutableListOf<SliderItem>()
    private lateinit var sliderAdapter: ImageSliderAdapter
    /**
     * Bound to the main looper so the slider runnable can change the pager from its delayed posts.
     */
    private val sliderHandler = Handler(Looper.getMainLooper())
    private var sliderRunnable: Runnable? = null
    /**
     * Limits the link-email prompt to once per activity instance, even though the user data
     * LiveData can emit many times.
     */
    private var emailLinkDialogShown = false

    /**
     * Registered as a property initializer because the Activity Result API needs registration
     * before the activity is started; only askNotificationPermission launches it.
     */
    private val requestPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { isGranted: Boolean ->
        if (isGranted) {
            Log.d("MainActivity", "Notification permission granted.")
        } else {
            Toast.makeText(this, "Notifications permission denied. You might miss important updates.", Toast.LENGTH_LONG).show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Edge-to-Edge Mode setup
        WindowCompat.setDecorFitsSystemWindows(window, false)
        // System bars are hidden, and a swipe from the edge shows them only temporarily.
        val insetsController = WindowCompat.getInsetsController(window, window.decorView)
        insetsController.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        insetsController.hide(WindowInsetsCompat.Type.systemBars())

        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // ── EDGE-TO-EDGE SYSTEM INSETS HANDLING ──
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { v, windowInsets ->
            val insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())

            // The bottom inset goes to the navigation bar and the top inset to the top bar, while
            // the root takes only side insets, so no edge is padded twice.
            binding.bottomNavigation.setPadding(0, 0, 0, insets.bottom)
            binding.topBar.setPadding(insets.left, insets.top, insets.right, 0)
            binding.root.setPadding(insets.left, 0, insets.right, 0)
            // The insets are returned unconsumed so child views still receive them.
            windowInsets
        }

        auth = FirebaseAuth.getInstance()
        db = FirebaseFirestore.getInstance()
        userId = UserSessionManager.getUserId(this)

        // The client is built before the session check and later used by performSignOut to sign
        // out of the same Google account.
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(getString(R.string.default_web_client_id))
            .requestEmail()
            .build()
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso)

        // Leaving here skips every listener and network call below, but binding is already
        // inflated by this point.
        if (userId == null) {
            goToLogin()
            return
        }

        // The adapters are created before the loads because the asynchronous callbacks call
        // notifyDataSetChanged on these lateinit adapters.
        setupOneSignalSubscription()
        setupRecyclerView()
        setupImageSlider()
        loadGameCardsFromVPS()
        loadAppSettings()
        listenForUnreadNotifications()

        // Observed with this activity as lifecycle owner; every emission with an existing document
        // rechecks the link flag, but emailLinkDialogShown limits the prompt to one showing.
        GlobalUserStatusManager.userDataLiveData.observe(this) { document ->
            if (document != null && document.exists()) {
                checkEmailLinked(document)
            }
        }

        askNotificationPermission()
        AdManager.loadBannerAd(this, binding.bannerAdContainer)
        AdManager.loadInterstitialAd(this)

        binding.logoutButton.setOnClickListener { showLogoutDialog() }
        binding.alertsButton.setOnClickListener {
            // The dot is hidden on opening and only listenForUnreadNotifications, which runs in
            // onCreate, can show it again.
            binding.notificationIndicator.visibility = View.GONE
            startActivity(Intent(this, NotificationsActivity::class.java))
        }

        // A TextView with marquee ellipsizing scrolls only while selected; its text is filled by
        // loadAppSettings.
        binding.notificationText.isSelected = true

        binding.bottomNavigation.setOnItemSelectedListener { item ->
            when (item.itemId) {
                // Home is already this screen, so the item is accepted without navigating.
                R.id.nav_home -> true
                R.id.nav_wallet -> {
                    val intent = Intent(this, WalletActivity::class.java)
                    // REORDER_TO_FRONT brings an existing WalletActivity forward instead of
                    // stacking another copy.
                    intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                    startActivity(intent)
                    overridePendingTransition(0, 0)
                    true
                }
                R.id.nav_leaderboard -> {
                    startActivity(Intent(this, LeaderboardActivity::class.java))
                    overridePendingTransition(0, 0)
                    // Unlike the other tabs, this one finishes MainActivity, so returning home
                    // later recreates it and reruns onCreate.
                    finish()
                    true
                }
                R.id.nav_store -> {
                    startActivity(Intent(this, StoreActivity::class.java))
                    overridePendingTransition(0, 0)
                    true
                }
                R.id.nav_profile -> {
                    startActivity(Intent(this, ProfileActivity::class.java))
                    overridePendingTransition(0, 0)
                    true
                }
                else -> false
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Keep the Home tab selected when returning to this screen
        binding.bottomNavigation.selectedItemId = R.id.nav_home
    }

    private fun checkEmailLinked(document: DocumentSnapshot) {
        if (!emailLinkDialogShown) {
            // A missing field counts as not linked, so a document without it triggers the prompt.
            val isLinked = document.getBoolean("isUserEmailLinkedApp") ?: false
            if (!isLinked && !isFinishing) {
                // The flag is set before the dialog is built, so choosing "later" still keeps the
                // prompt from coming back on the next emission.
                emailLinkDialogShown = true
                val dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_force_link_email, null)
                val dialog = AlertDialog.Builder(this)
                    .setView(dialogView)
                    .setCancelable(false)
                    .create()

                // The transparent window background lets the custom layout's own shape show
                // instead of the default dialog frame.
                dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)

                dialogView.findViewById<MaterialButton>(R.id.btn_link_now).setOnClickListener {
                    dialog.dismiss()
                    EmailLinkDialog.show(this) { Toast.makeText(this, "Email linked successfully!", Toast.LENGTH_SHORT).show() }
                }

                dialogView.findViewById<TextView>(R.id.btn_later).setOnClickListener {
                    dialog.dismiss()
                }

                dialog.show()
            }
        }
    }

    private fun setupOneSignalSubscription() {
        // The non-null uid is captured here so the observer closure never sees a changed userId.
        val uid = userId ?: return
        try {
            // An id that already exists is saved straight away, and the observer then saves each
            // later non-empty id; empty or null ids are never written.
            val currentId = OneSignal.User.pushSubscription.id
            if (!currentId.isNullOrEmpty()) {
                Log.d("MainActivity", "Current OneSignal ID found: $currentId")
                saveOneSignalIdToFirestore(uid, currentId)
            }

            OneSignal.User.pushSubscription.addObserver(object : IPushSubscriptionObserver {
                override fun onPushSubscriptionChange(state: PushSubscriptionChangedState) {
                    val newId = state.current.id
                    if (!newId.isNullOrEmpty()) {
                        Log.d("MainActivity", "New OneSignal ID detected via observer: $newId")
                        saveOneSignalIdToFirestore(uid, newId)
                    }
                }
            }.also { pushSubscriptionObserver = it })
        } catch (e: Exception) {
            // Any exception from the OneSignal calls is only logged, and the screen continues
            // without push id syncing.
            Log.e("MainActivity", "Error setting up OneSignal Observer: ${e.message}")
        }
    }

    private fun saveOneSignalIdToFirestore(uid: String, oneSignalId: String) {
        // A merge set writes only oneSignalId, keeps the user's other fields and creates the
        // document if it is absent.
        db.collection("users").document(uid)
            .set(mapOf("oneSignalId" to oneSignalId), SetOptions.merge())
            .addOnSuccessListener {
                Log.d("MainActivity", "✅ OneSignal ID saved in Firestore successfully.")
            }
            .addOnFailureListener { e ->
                Log.e("MainActivity", "❌ Failed to save OneSignal ID in Firestore: ${e.message}")
            }
    }

    private fun askNotificationPermission() {
        // POST_NOTIFICATIONS is a runtime permission only from API 33, so older versions skip the
        // request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
            } else {
                Log.d("MainActivity", "Notification permission already granted.")
            }
        }
    }

    private fun listenForUnreadNotifications() {
        val uid = userId ?: return
        val currentUserNotificationCollection = db.collection("users").document(uid).collection("notifications")
        // A one-time read of at most one document shows the dot whenever any notification exists,
        // read or not; no listener is attached, so the dot does not update live.
        currentUserNotificationCollection.limit(1).get()
            .addOnSuccessListener { documents ->
                if (documents != null && !documents.isEmpty) {
                    binding.notificationIndicator.visibility = View.VISIBLE
                } else {
                    binding.notificationIndicator.visibility = View.GONE
                }
            }
            .addOnFailureListener { error ->
                Log.w("MainActivity", "Notification fetch failed.", error)
            }
    }

    private fun showLogoutDialog() {
        val dialogBinding = DialogLogoutBinding.inflate(LayoutInflater.from(this))
        val builder = AlertDialog.Builder(this)
        builder.setView(dialogBinding.root)
        val dialog = builder.create()

        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)

        dialogBinding.yesButton.setOnClickListener {
            // The dialog is dismissed before logging out so it is not left attached when goToLogin
            // finishes the activity.
            dialog.dismiss()
            logoutUser()
        }
        dialogBinding.noButton.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    private fun setupRecyclerView() {
        gameModeAdapter = GameModeAdapter(gameModesList)
        // Game modes are laid out three per row.
        binding.gameModesRecyclerView.layoutManager = GridLayoutManager(this, 3)
        binding.gameModesRecyclerView.adapter = gameModeAdapter
    }

    private fun setupImageSlider() {
        sliderAdapter = ImageSliderAdapter(sliderItems)
        binding.imageSlider.adapter = sliderAdapter
    }

    private fun loadGameCardsFromVPS() {
        // Derives the game-cards URL from the API base by inserting the port and path. Every
        // "/api" in the base is replaced, so a base ending in "/api" yields
        // "...:3000/api/game-cards/list".
        val url = getString(R.string.api_base_url).replace("/api", ":3000/api/game-cards/list")

        val jsonObjectRequest = object : JsonObjectRequest(Method.GET, url, null,
            { response ->
                try {
                    // When success is false, nothing changes and the previous cards stay on
                    // screen.
                    if (response.getBoolean("success")) {
                        val dataArray = response.getJSONArray("data")
                        val listType = object : TypeToken<List<GameMode>>() {}.type
                        // The TypeToken keeps the generic List<GameMode> type so Gson can build
                        // GameMode objects from the JSON array.
                        val list: List<GameMode> = Gson().fromJson(dataArray.toString(), listType)

                        gameModesList.clear()
                        gameModesList.addAll(list)
                        gameModeAdapter.notifyDataSetChanged()
                    }
                } catch (e: Exception) {
                    Log.e("MainActivity", "Error parsing game cards", e)
                }
            },
            { error -> Log.e("MainActivity", "Volley Error", error) }) {
            override fun getHeaders(): MutableMap<String, String> {
                val headers = HashMap<String, String>()
                headers["x-api-key"] = "YOUR_API_KEY"
                return headers
            }
        }
        MainApplication.requestQueue(this).add(jsonObjectRequest)

        // This runs after every load, including loads started by socket events, but only the first
        // call connects.
        setupSocketForGameCards()
    }

    private fun setupSocketForGameCards() {
        if (mSocket == null) {
            try {
                // This uses the same rewrite as the list URL, so a base ending in "/api" becomes
                // the host with ":3000" and no path.
                val baseUrl = getString(R.string.api_base_url).replace("/api", ":3000")
                mSocket = IO.socket(baseUrl)

                // The socket listeners run off the main thread, so each event switches to the UI
                // thread before a full refetch that touches the adapter.
                mSocket?.on("game_card_added") { runOnUiThread { loadGameCardsFromVPS() } }
                mSocket?.on("game_card_updated") { runOnUiThread { loadGameCardsFromVPS() } }
                mSocket?.on("game_card_deleted") { runOnUiThread { loadGameCardsFromVPS() } }
                mSocket?.on("game_cards_reordered") { runOnUiThread { loadGameCardsFromVPS() } }

                mSocket?.connect()
            } catch (e: Exception) {
                Log.e("MainActivity", "Socket error", e)
            }
        }
    }

    private fun loadAppSettings() {
        // The two reads are independent, and either may complete first.
        db.collection("app_controls").document("settings").get().addOnSuccessListener { document ->
            if (document != null && document.exists()) {
                // getString returns null for a missing field, which leaves the ticker empty.
                binding.notificationText.text = document.getString("public_notification_text")
            }
        }
        db.collection("app_controls").document("image_sliders").get().addOnSuccessListener { document ->
            if (document != null && document.exists()) {
                // The list is cleared first so a reload does not duplicate slides.
                sliderItems.clear()
                val data = document.data
                // Keys are sorted as strings, so "slider1", "slider10" and "slider2" appear in
                // that order, with slider10 before slider2.
                data?.keys?.sorted()?.forEach { key ->
                    if (key.startsWith("slider")) {
                        // Entries that are not maps or lack imageUrl are skipped; clickable
                        // defaults to false and webUrl to an empty string.
                        val sliderData = data[key] as? Map<*, *>
                        val imageUrl = sliderData?.get("imageUrl") as? String
                        val clickable = sliderData?.get("clickable") as? Boolean ?: false
                        val webUrl = sliderData?.get("webUrl") as? String ?: ""
                        if (!imageUrl.isNullOrEmpty()) {
                            sliderItems.add(SliderItem(imageUrl, clickable, webUrl))
                        }
                    }
                }
                sliderAdapter.notifyDataSetChanged()
                // Auto-advance starts only when there are at least two slides.
                if (sliderItems.size > 1) setupAutoSlider()
            }
        }
    }

    private fun setupAutoSlider() {
        sliderRunnable = Runnable {
            val nextItem = binding.imageSlider.currentItem + 1
            // This wraps back to the start: with 3 slides at index 2, the next index is 3, which
            // is at least 3, so the pager goes to 0.
            binding.imageSlider.setCurrentItem(if (nextItem >= sliderItems.size) 0 else nextItem, true)
            // The runnable reposts itself, so the loop continues until onDestroy removes it.
            sliderHandler.postDelayed(sliderRunnable!!, 3500)
        }
        sliderHandler.postDelayed(sliderRunnable!!, 3500)
    }

    private fun logoutUser() {
        // This check stops a second logout once the activity is already finishing.
        if (isFinishing) return
        val uid = userId
        if (uid != null) {
            // addOnCompleteListener signs out on success or failure, so a failed write, such as a
            // missing document, still logs out locally.
            db.collection("users").document(uid)
                .update("isUserLogin", false)
                .addOnCompleteListener { performSignOut() }
        } else {
            performSignOut()
        }
    }

    private fun performSignOut() {
        // The global status listener is stopped before the session it depends on is cleared.
        GlobalUserStatusManager.stopListening()
        UserSessionManager.clearSession(this)
        auth.signOut()
        // The toast and navigation wait until Google sign-out completes.
        mGoogleSignInClient.signOut().addOnCompleteListener {
            Toast.makeText(this, "Logged out successfully", Toast.LENGTH_SHORT).show()
            goToLogin()
        }
    }

    private fun goToLogin() {
        val intent = Intent(this, LoginActivity::class.java)
        // NEW_TASK with CLEAR_TASK removes every activity in the task, so Back cannot return to
        // signed-in screens.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        notificationListener?.remove()
        // The same observer instance saved in setupOneSignalSubscription is removed here.
        pushSubscriptionObserver?.let { OneSignal.User.pushSubscription.removeObserver(it) }
        mSocket?.disconnect()
        // Removing the runnable ends the self-reposting slider loop, which would otherwise keep
        // touching views after destruction.
        sliderRunnable?.let { sliderHandler.removeCallbacks(it) }
    }
}
