/*
 * Reads ad settings once from a Firestore document and then drives AdMob banner, interstitial and
 * rewarded ads from them. Requests can arrive before the settings or the SDK are ready. Banners
 * are queued by activity and container, while interstitial and rewarded loads keep only the latest
 * context. After the settings arrive, initialize either starts the SDK and replays that queue in
 * processPendingAdLoads, or hides and drops it. Loaded full-screen ads wait in shared fields, and
 * each show uses one up. On dismissal the show time is stamped for a cooldown and a replacement is
 * requested.
 */
package com.solbelio.v3

import android.app.Activity
import android.content.Context
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.google.firebase.firestore.FirebaseFirestore

object AdManager {

    private const val TAG = "AdManager"

    /**
     * Minimum gap between interstitials, measured from the last dismissal. Because
     * lastInterstitialShownTime starts at 0, the first check passes.
     */
    private const val INTERSTITIAL_COOLDOWN_MS = 60_000L
    /**
     * Bounds for the rewarded gap. randomizeRewardedCooldown draws a whole-millisecond value from
     * 45,000 to 90,000 inclusive.
     */
    private const val REWARDED_MIN_COOLDOWN_MS = 45_000L
    private const val REWARDED_MAX_COOLDOWN_MS = 90_000L

    /**
     * Values from the ad_settings document, written only by initialize. They stay false or empty
     * until a successful read, and a missing nested map leaves its fields unchanged.
     */
    var monetizationEnabled = false
        private set
    var admobEnabled = false
        private set
    var admobBannerId = ""
        private set
    var admobInterstitialId = ""
        private set
    var admobVideoId = ""
        private set
    var startappEnabled = false
        private set
    var startappAppId = ""
        private set

    /**
     * isInitialized becomes true once the settings load. isSdkReady becomes true only after
     * MobileAds reports completion, so requests made between the two are queued as well.
     */
    private var isInitialized = false
    private var isSdkReady = false

    /**
     * Null means no full-screen ad of that type is loaded and unshown; the isReady checks below
     * read these fields.
     */
    internal var interstitialAd: InterstitialAd? = null
    internal var rewardedAd: RewardedAd? = null

    private var lastInterstitialShownTime = 0L
    private var lastRewardedAdShownTime = 0L
    /**
     * Only used once a rewarded ad has been dismissed. Before that, lastRewardedAdShownTime is 0,
     * so the check passes anyway.
     */
    private var currentRewardedCooldown = REWARDED_MIN_COOLDOWN_MS

    // Load requests made before the settings or the AdMob SDK were ready; replayed in processPendingAdLoads
    private val pendingBannerLoads = mutableListOf<Pair<Activity, FrameLayout>>()
    /**
     * One slot per ad type: a later queued request overwrites an earlier one.
     */
    private var pendingInterstitialContext: Context? = null
    private var pendingRewardedContext: Context? = null

    /**
     * Example: last shown at 1,000,000 ms and now 1,050,000 ms gives a gap of 50,000, which is
     * below 60,000, so the check is false.
     */
    private fun isInterstitialCooldownMet(): Boolean {
        return System.currentTimeMillis() - lastInterstitialShownTime >= INTERSTITIAL_COOLDOWN_MS
    }

    private fun isRewardedCooldownMet(): Boolean {
        return System.currentTimeMillis() - lastRewardedAdShownTime >= currentRewardedCooldown
    }

    private fun randomizeRewardedCooldown() {
        currentRewardedCooldown = (REWARDED_MIN_COOLDOWN_MS..REWARDED_MAX_COOLDOWN_MS).random()
    }

    fun initialize(context: Context, onComplete: ((Boolean) -> Unit)? = null) {
        // After a successful read, later calls report true without reading again. A failed read
        // leaves the flag false, so a later call tries again.
        if (isInitialized) {
            onComplete?.invoke(true)
            return
        }

        val firestore = FirebaseFirestore.getInstance()

        firestore.collection("app_controls")
            .document("ad_settings")
            .get()
            .addOnSuccessListener { snapshot ->
                if (!snapshot.exists()) {
                    // The flag stays false here, so queued requests stay queued until a later
                    // successful initialize.
                    Log.w(TAG, "Ad settings document not found")
                    onComplete?.invoke(false)
                    return@addOnSuccessListener
                }

                monetizationEnabled = snapshot.getBoolean("monetizationEnabled") ?: false

                // A missing or wrongly typed entry inside the map falls back to false or an empty
                // string.
                val admob = snapshot.get("admob") as? Map<*, *>
                if (admob != null) {
                    admobEnabled = admob["enabled"] as? Boolean ?: false
                    admobBannerId = admob["bannerId"] as? String ?: ""
                    admobInterstitialId = admob["interstitialId"] as? String ?: ""
                    admobVideoId = admob["videoId"] as? String ?: ""
                }

                val startapp = snapshot.get("startapp") as? Map<*, *>
                if (startapp != null) {
                    startappEnabled = startapp["enabled"] as? Boolean ?: false
                    startappAppId = startapp["appId"] as? String ?: ""
                }

                Log.d(TAG, "Ad settings loaded: monetization=$monetizationEnabled, admob=$admobEnabled")
                Log.d(TAG, "Banner ID: $admobBannerId")
                Log.d(TAG, "Interstitial ID: $admobInterstitialId")
                Log.d(TAG, "Video ID: $admobVideoId")
                // Set before the SDK branch, so from here on load calls pass the settings and SDK
                // checks instead of the not-initialized queue.
                isInitialized = true

                // The SDK is started only when both flags are on; otherwise isSdkReady stays false,
                // so the queued banners are hidden and every queued load is dropped.
                if (monetizationEnabled && admobEnabled) {
                    initializeAdmob(context)
                } else {
                    pendingBannerLoads.forEach { it.second.visibility = View.GONE }
                    pendingBannerLoads.clear(); pendingInterstitialContext = null; pendingRewardedContext = null
                }

                // Reports true even when ads are turned off; the Boolean only says whether the
                // settings were read.
                onComplete?.invoke(true)
            }
            .addOnFailureListener { e ->
                Log.e(TAG, "Failed to load ad settings", e)
                onComplete?.invoke(false)
            }
    }

    private fun initializeAdmob(context: Context) {
        Log.d(TAG, "Starting AdMob SDK initialization...")
        // The completion callback marks the SDK ready and replays the queue, using the context
        // given to initialize.
        MobileAds.initialize(context) { initializationStatus ->
            Log.d(TAG, "AdMob SDK initialized successfully: $initializationStatus")
            isSdkReady = true

            processPendingAdLoads(context)
        }
    }

    private fun processPendingAdLoads(context: Context) {
        Log.d(TAG, "Processing pending ad loads: ${pendingBannerLoads.size} banners, interstitial=${pendingInterstitialContext != null}, rewarded=${pendingRewardedContext != null}")

        // Takes a copy and then empties the shared list before any banner is built.
        val banners = pendingBannerLoads.toList()
        pendingBannerLoads.clear()
        for ((activity, container) in banners) {
            // Queued activities that finished or were destroyed meanwhile are skipped, and their
            // containers are left unchanged.
            if (!activity.isFinishing && !activity.isDestroyed) {
                loadBannerAdInternal(activity, container)
            }
        }

        pendingInterstitialContext?.let {
            // The slot is emptied before loading, so the queued request runs only once.
            pendingInterstitialContext = null
            loadInterstitialAdInternal(it)
        }

        pendingRewardedContext?.let {
            pendingRewardedContext = null
            loadRewardedAdInternal(it)
        }

        // Preloads each full-screen ad type that has a unit ID and is not already held, using the
        // initialize context.
        if (interstitialAd == null && admobInterstitialId.isNotEmpty()) {
            loadInterstitialAdInternal(context)
        }
        if (rewardedAd == null && admobVideoId.isNotEmpty()) {
            loadRewardedAdInternal(context)
        }
    }

    fun loadBannerAd(activity: Activity, container: FrameLayout) {
        // Before initialization the banner is queued. After initialization, with ads off or no
        // banner ID, the container is hidden instead.
        if (!isInitialized || !monetizationEnabled || !admobEnabled || admobBannerId.isEmpty()) {
            if (!isInitialized) {
                Log.d(TAG, "Banner ad queued — AdManager not initialized yet")
                pendingBannerLoads.add(Pair(activity, container))
            } else {
                container.visibility = View.GONE
            }
            return
        }

        // Ads are enabled but the SDK is still starting, so the banner waits in the queue.
        if (!isSdkReady) {
            Log.d(TAG, "Banner ad queued — AdMob SDK not ready yet")
            pendingBannerLoads.add(Pair(activity, container))
            return
        }

        loadBannerAdInternal(activity, container)
    }

    private fun loadBannerAdInternal(activity: Activity, container: FrameLayout) {
        Log.d(TAG, "Loading banner ad with ID: $admobBannerId")

        val adView = AdView(activity)
        adView.setAdSize(AdSize.BANNER)
        adView.adUnitId = admobBannerId

        // Removes any earlier banner, so a reload replaces it instead of stacking a second one.
        container.removeAllViews()
        container.addView(adView)
        // The container shows at once, before the ad arrives, and the listener hides it if loading
        // fails.
        container.visibility = View.VISIBLE

        val adRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)

        adView.adListener = object : AdListener() {
            override fun onAdLoaded() {
                Log.d(TAG, "Banner ad loaded successfully")
                container.visibility = View.VISIBLE
            }

            override fun onAdFailedToLoad(error: LoadAdError) {
                Log.e(TAG, "Banner ad failed to load: ${error.code} - ${error.message}")
                container.visibility = View.GONE
            }
        }
    }

    fun loadInterstitialAd(context: Context) {
        // Unlike banners, nothing is hidden when settings disable ads; the request is simply
        // ignored.
        if (!isInitialized || !monetizationEnabled || !admobEnabled || admobInterstitialId.isEmpty()) {
            if (!isInitialized) {
                Log.d(TAG, "Interstitial ad queued — AdManager not initialized yet")
                pendingInterstitialContext = context
            }
            return
        }

        if (!isSdkReady) {
            Log.d(TAG, "Interstitial ad queued — AdMob SDK not ready yet")
            pendingInterstitialContext = context
            return
        }

        loadInterstitialAdInternal(context)
    }

    private fun loadInterstitialAdInternal(context: Context) {
        Log.d(TAG, "Loading interstitial ad with ID: $admobInterstitialId")

        val adRequest = AdRequest.Builder().build()
        InterstitialAd.load(
            context,
            admobInterstitialId,
            adRequest,
            object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(ad: InterstitialAd) {
                    // Kept for showInterstitialAd; a later successful load overwrites it.
                    interstitialAd = ad
                    Log.d(TAG, "Interstitial ad loaded successfully")
                }

                override fun onAdFailedToLoad(error: LoadAdError) {
                    interstitialAd = null
                    Log.e(TAG, "Interstitial ad failed to load: ${error.code} - ${error.message}")
                }
            })
    }

    fun showInterstitialAd(activity: Activity, onDismissed: (() -> Unit)? = null) {
        // The cooldown is checked before availability. If it is active, or no ad is held,
        // onDismissed runs at once so the caller's flow goes on.
        if (!isInterstitialCooldownMet()) {
            Log.d(TAG, "Interstitial cooldown active, skipping ad")
            onDismissed?.invoke()
            return
        }

        val ad = interstitialAd
        if (ad == null) {
            onDismissed?.invoke()
            return
        }

        ad.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                // The ad is used only once. It is cleared, the cooldown is stamped at dismissal
                // rather than at show, and a replacement load goes through the public gated path
                // before the caller's callback runs.
                interstitialAd = null
                lastInterstitialShownTime = System.currentTimeMillis()
                loadInterstitialAd(activity)
                onDismissed?.invoke()
            }

            // A failed show neither stamps the cooldown nor requests a new ad.
            override fun onAdFailedToShowFullScreenContent(error: AdError) {
                interstitialAd = null
                onDismissed?.invoke()
            }
        }

        ad.show(activity)
    }

    fun loadRewardedAd(context: Context) {
        // Same gating as for interstitials: ignored when disabled, queued before initialization or
        // while the SDK is starting.
        if (!isInitialized || !monetizationEnabled || !admobEnabled || admobVideoId.isEmpty()) {
            if (!isInitialized) {
                Log.d(TAG, "Rewarded ad queued — AdManager not initialized yet")
                pendingRewardedContext = context
            }
            return
        }

        if (!isSdkReady) {
            Log.d(TAG, "Rewarded ad queued — AdMob SDK not ready yet")
            pendingRewardedContext = context
            return
        }

        loadRewardedAdInternal(context)
    }

    private fun loadRewardedAdInternal(context: Context) {
        Log.d(TAG, "Loading rewarded ad with ID: $admobVideoId")

        val adRequest = AdRequest.Builder().build()
        RewardedAd.load(
            context,
            admobVideoId,
            adRequest,
            object : RewardedAdLoadCallback() {
                override fun onAdLoaded(ad: RewardedAd) {
                    rewardedAd = ad
                    Log.d(TAG, "Rewarded ad loaded successfully")
                }

                override fun onAdFailedToLoad(error: LoadAdError) {
                    rewardedAd = null
                    Log.e(TAG, "Rewarded ad failed to load: ${error.code} - ${error.message}")
                }
            })
    }

    fun showRewardedAd(activity: Activity, onRewarded: (() -> Unit)?, onDismissed: (() -> Unit)? = null) {
        if (!isRewardedCooldownMet()) {
            // Example: a cooldown of 60,000, last shown at 1,000,000 and now 1,020,500 gives
            // 39,500 ms left, which integer division logs as 39 s.
            val remainingSec = (currentRewardedCooldown - (System.currentTimeMillis() - lastRewardedAdShownTime)) / 1000
            Log.d(TAG, "Rewarded ad cooldown active, ${remainingSec}s remaining")
            onDismissed?.invoke()
            return
        }

        val ad = rewardedAd
        if (ad == null) {
            onDismissed?.invoke()
            return
        }

        ad.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                rewardedAd = null
                lastRewardedAdShownTime = System.currentTimeMillis()
                // A new random gap is drawn after each dismissal and applies to the next show.
                randomizeRewardedCooldown()
                loadRewardedAd(activity)
                onDismissed?.invoke()
            }

            override fun onAdFailedToShowFullScreenContent(error: AdError) {
                // As for the interstitial: the failed ad is dropped and the caller goes on.
                rewardedAd = null
                onDismissed?.invoke()
            }
        }

        // The SDK calls this only when the reward is earned, apart from dismissal, so a user who
        // does not earn it gets only onDismissed.
        ad.show(activity) { reward ->
            Log.d(TAG, "User earned reward: ${reward.amount} ${reward.type}")
            onRewarded?.invoke()
        }
    }

    /**
     * True only while a loaded ad is held and has not been shown.
     */
    fun isInterstitialReady(): Boolean = interstitialAd != null

    fun isRewardedAdReady(): Boolean = rewardedAd != null
}
