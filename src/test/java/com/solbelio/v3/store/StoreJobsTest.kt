/*
 * Exercises the store, profile and refer screens under Robolectric. Each test starts from the
 * launcher with a saved session for user "u1", whose Firestore document holds 40 deposit and 500
 * winning balance. `tab()` opens the home screen and follows the activity that a bottom-navigation
 * click starts. `buy()` lays out the store, taps a row, fills the purchase dialog, confirms and
 * waits for a toast. Tests then read the `u1` document and the `store_requests` collection to
 * check what each action charged or recorded.
 */
package com.solbelio.v3.store

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.google.firebase.firestore.FirebaseFirestore
import androidx.appcompat.app.AlertDialog
import com.solbelio.v3.AppRun
import com.solbelio.v3.LoginActivity
import com.solbelio.v3.MainActivity
import com.solbelio.v3.ProfileActivity
import com.solbelio.v3.R
import com.solbelio.v3.ReferActivity
import com.solbelio.v3.StoreActivity
import com.solbelio.v3.WalletActivity
import com.solbelio.v3.support.SupportMainActivity
import com.solbelio.v3.utils.UserSessionManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Store, profile and refer jobs, from the launcher with a saved session, through the bottom navigation. */
@RunWith(RobolectricTestRunner::class)
class StoreJobsTest {
    /**
     * Shared Firestore instance used to seed data and to read back results; `me` is the `u1`
     * document that `setUp`, `balance()` and the tests all read and write.
     */
    private val db = FirebaseFirestore.getInstance()
    private val me = db.collection("users").document("u1")

    @Before
    fun setUp() {
        AppRun.fresh()
        // Seed values the tests count on: purchases come out of the 500 winning balance, and the
        // profile test expects 540, which is 40 + 500. The match, kill and won counts reappear as
        // the profile's "12\nMatches", "30\nKills" and "250\nWon".
        me.set(mapOf("name" to "Ali Raza", "mobile" to "+923001234567", "depositBalance" to 40L, "winningBalance" to 500L,
            "isUserLogin" to true, "isUserEmailLinkedApp" to true, "myReferCode" to "ALI123",
            "totalMatchPlayed" to 12L, "totalKills" to 30L, "totalWonCoins" to 250L))
        db.collection("app_controls").document("settings").set(mapOf("public_notification_text" to "Welcome"))
        // A saved session for the same user id lets the launcher land on `MainActivity`, which
        // `tab()` asserts.
        UserSessionManager.saveUserSession(AppRun.context, "u1", "+923001234567", "Ali Raza")
        // The user has allowed notifications, so the home screen asks nothing.
        shadowOf(AppRun.context).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // Clears earlier toasts so that `buy()`'s wait for "a toast exists" is met only by a toast
        // from the current step.
        ShadowToast.reset()
    }

    /**
     * Drains the main looper ten times with 30 ms pauses, at least about 300 ms in all, so results
     * posted back from other threads get a chance to reach the UI.
     */
    private fun idle() = repeat(10) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(30) }

    /**
     * Writes one `store_items` document; the vararg pairs are spread into its field map.
     */
    private fun item(id: String, vararg f: Pair<String, Any>) = db.collection("store_items").document(id).set(mapOf(*f))

    /** From the launcher to the screen behind a bottom-navigation tab, tapped as a user taps it. */
    private fun tab(id: Int): Activity {
        // The launcher must open `MainActivity`; if it does not, the failure message names the
        // class it actually opened.
        val home = AppRun.launch()
        assertTrue(home.javaClass.name, home is MainActivity)
        home.findViewById<View>(id)!!.performClick()
        // Starts the activity that the tab click requested and returns it.
        return AppRun.follow(home)
    }

    /**
     * Measures and lays out the window at an exact 1080×1920, so that RecyclerViews create their
     * rows and texts can be found; without this pass `findViewHolderForAdapterPosition` has
     * nothing to return.
     */
    private fun layout(a: Activity): Activity = a.also {
        val root = it.window.decorView
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 1920)
    }

    /**
     * Reads `.result` at once, so it must be called only after the writes have settled.
     */
    private fun requests() = db.collection("store_requests").get().result.documents
    private fun balance() = me.get().result.getLong("winningBalance")

    /** Taps the list's row [index], types [id] into the purchase dialog, confirms and does [then]; returns the dialog's texts. */
    private fun buy(store: Activity, list: Int, index: Int, id: String, then: () -> Unit = {}): List<String> {
        val rv = layout(store).findViewById<RecyclerView>(list)!!
        rv.findViewHolderForAdapterPosition(index)!!.itemView.performClick()
        idle()
        val dialog: Dialog = ShadowDialog.getLatestDialog()
        // The title, item, price and balance texts are read before confirming, while the dialog is
        // still filled in.
        val shown = listOf(R.id.tv_dialog_title, R.id.tv_dialog_item_name, R.id.tv_dialog_price, R.id.tv_balance_info).map { dialog.findViewById<TextView>(it)!!.text.toString() }
        dialog.findViewById<EditText>(R.id.et_ff_id)!!.setText(id)
        dialog.findViewById<View>(R.id.btn_confirm)!!.performClick()
        then()
        // Waits until any toast appears, so callers reset `ShadowToast` between purchases, as the
        // tests do before each later `buy()`.
        AppRun.settle { ShadowToast.getLatestToast() != null }
        return shown
    }

    @Test
    fun storeTabsListTheirItemsAndBuyingTakesThePriceFromWinnings() {
        item("ff1", "category" to "ffstore", "name" to "Elite Pass", "price" to 200L)
        // This item is marked temporarily not available and must not be listed; "Weekly" belongs
        // to the membership tab, not the first one.
        item("ff2", "category" to "ffstore", "name" to "Old Bundle", "price" to 50L, "status" to "temporarily_not_available")
        item("m1", "category" to "membership", "name" to "Weekly", "duration" to "7 days", "price" to 300L)
        item("t1", "category" to "topup", "name" to "Pack", "diamondAmount" to 100L, "price" to 150L)
        val store = layout(tab(R.id.nav_store))
        assertTrue(store is StoreActivity)
        val shown = AppRun.texts(store)
        // Only the free-fire item is listed at first: the unavailable bundle and the membership
        // (shown as name plus duration in brackets) are both absent.
        assertTrue(shown.toString(), shown.contains("Elite Pass") && "Old Bundle" !in shown && "Weekly (7 days)" !in shown)

        // Mistake: confirm without a game ID - refused, the dialog stays, nothing is spent.
        buy(store, R.id.rv_ffstore, 0, " ")
        assertEquals("Please enter your Free Fire ID", ShadowToast.getTextOfLatestToast())
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertEquals(500L, balance())
        ShadowDialog.getLatestDialog().dismiss()
        ShadowToast.reset()

        // The dialog shows the 500 balance before the charge; afterwards 500 − 200 leaves 300.
        assertEquals(listOf("Buy Item", "Elite Pass", "200", "Your balance: 500"), buy(store, R.id.rv_ffstore, 0, "123456789"))
        assertEquals(300L, balance())

        // Tab 1 is the membership list, tab 2 the top-up list; a fresh layout pass is needed to
        // see the new rows.
        store.findViewById<TabLayout>(R.id.store_tabs)!!.getTabAt(1)!!.view.performClick()
        idle()
        assertTrue(AppRun.texts(layout(store)).contains("Weekly (7 days)"))
        store.findViewById<TabLayout>(R.id.store_tabs)!!.getTabAt(2)!!.view.performClick()
        idle()
        // Top-up rows are labelled from `diamondAmount`, so 100 shows as "100 Diamonds".
        assertTrue(AppRun.texts(layout(store)).contains("100 Diamonds"))
        ShadowToast.reset()
        // The top-up dialog has its own title and shows the balance left after the first purchase;
        // 300 − 150 leaves 150.
        assertEquals(listOf("Buy Diamonds", "100 Diamonds", "150", "Your balance: 300"), buy(store, R.id.rv_topup, 0, "987654321"))
        assertEquals(150L, balance())

        // Sorting by price (150 before 200) gives a fixed order regardless of how Firestore
        // returns the documents.
        val made = requests().map { it.data!! }.sortedBy { it["price"] as Long }
        assertEquals(listOf("ffstore", "topup"), made.map { it["itemCategory"] as String }.sorted())
        val ff = made.first { it["itemCategory"] == "ffstore" }
        // The request carries the buyer, the item, the price, the typed ID and starts as
        // "pending".
        assertEquals(listOf("u1", "Ali Raza", "ff1", "Elite Pass", 200L, "123456789", "pending"),
            listOf(ff["userId"], ff["userName"], ff["itemId"], ff["itemName"], ff["price"], ff["freeFireId"], ff["status"]))
        assertEquals("100 Diamonds", made.first { it["itemCategory"] == "topup" }["itemName"])
    }

    @Test
    fun leavingTheTabBeforeThePurchaseRepliesChargesOnceAndStillTellsTheUser() {
        item("ff1", "category" to "ffstore", "name" to "Elite Pass", "price" to 200L)
        item("m1", "category" to "membership", "name" to "Weekly", "duration" to "7 days", "price" to 300L)
        // Both items cost 200 + 300, exactly the 500 winning balance, so the final balance must be
        // 0 if each purchase is charged once.
        val store = layout(tab(R.id.nav_store)) as StoreActivity
        // The user opens the other tab right after confirming; its switch is done before the purchase's reply, as on a slow network.
        fun leaveFor(tab: Int) = { store.findViewById<TabLayout>(R.id.store_tabs)!!.getTabAt(tab)!!.view.performClick(); store.supportFragmentManager.executePendingTransactions(); Unit }
        // `leaveFor` returns a lambda run by `buy()` after confirming. It switches tabs and
        // flushes fragment transactions, so the switch finishes before the purchase reply arrives.
        buy(store, R.id.rv_ffstore, 0, "123456789", leaveFor(1))
        assertEquals("✅ Purchase successful! Your order is being processed.", ShadowToast.getTextOfLatestToast())
        ShadowToast.reset()
        buy(store, R.id.rv_memberships, 0, "123456789", leaveFor(0))
        assertEquals("✅ Membership purchase successful!", ShadowToast.getTextOfLatestToast())
        // A zero balance here shows neither purchase was charged twice or skipped while its tab
        // was gone.
        assertEquals(0L, balance())
        assertEquals(listOf("Elite Pass", "Weekly (7 days)"), requests().map { it.getString("itemName") }.sorted())
    }

    @Test
    fun tooLowAWinningBalanceIsRefusedAndNothingIsSpent() {
        // The winning balance of 100 is below the 200 price; the 1000 deposit balance is not used
        // to make up the difference.
        me.update(mapOf("winningBalance" to 100L, "depositBalance" to 1000L))
        item("ff1", "category" to "ffstore", "name" to "Elite Pass", "price" to 200L)
        buy(tab(R.id.nav_store), R.id.rv_ffstore, 0, "123456789")
        assertEquals("❌ Not enough winning balance!", ShadowToast.getTextOfLatestToast())
        // Both balances stay unchanged and no request is written.
        assertEquals(listOf(100L, 1000L), me.get().result.let { listOf(it.getLong("winningBalance"), it.getLong("depositBalance")) })
        assertTrue(requests().isEmpty())
    }

    /**
     * Takes and removes the next started intent, so repeated calls each see a new one; fails if
     * nothing was started.
     */
    private fun started(a: Activity): Intent = shadowOf(a).nextStartedActivity!!

    /**
     * Clicks the view and drains the looper so any dialog or started activity is in place for the
     * next assertion.
     */
    private fun row(a: Activity, id: Int) = a.findViewById<View>(id)!!.performClick().also { idle() }

    @Test
    fun profileShowsTheUserAndEachRowOpensItsScreen() {
        val profile = tab(R.id.nav_profile)
        assertTrue(profile is ProfileActivity)
        val shown = AppRun.texts(profile)
        // "A" is the initial of "Ali Raza" and "540" the combined balance.
        assertTrue(shown.toString(), shown.containsAll(listOf("A", "Ali Raza", "+923001234567", "540", "12\nMatches", "30\nKills", "250\nWon")))

        // Mistake: Logout tapped, then "No" - still logged in, nothing opened.
        row(profile, R.id.layout_logout)
        // Dismissing the logout dialog with "No" must leave the session and start nothing.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.no_button)!!.performClick()
        idle()
        assertEquals("u1", UserSessionManager.getUserId(profile))
        assertEquals(null, shadowOf(profile).nextStartedActivity)

        row(profile, R.id.layout_my_wallet)
        // Each `row()` is followed by `started()`, which consumes that row's intent before the
        // next row is tapped.
        assertEquals(WalletActivity::class.java.name, started(profile).component!!.className)
        row(profile, R.id.layout_customer_support)
        assertEquals(SupportMainActivity::class.java.name, started(profile).component!!.className)
        row(profile, R.id.layout_faq)
        // FAQ opens an outside `ACTION_VIEW` intent instead of an app screen.
        assertEquals(Intent.ACTION_VIEW, started(profile).action)
    }

    @Test
    fun referScreenShowsCopiesAndSharesTheCodeAndListsReferrals() {
        // Three referrals, one stored under another user `u9`, which must not appear in `u1`'s
        // list.
        for ((owner, name, paid) in listOf(Triple("u1", "Sara", true), Triple("u1", "Bilal", false), Triple("u9", "Other", false)))
            db.collection("users").document(owner).collection("myReferrals").document(name).set(
                mapOf("referredUserId" to name, "referredUserName" to name, "referredUserMobile" to "+92300$name", "hasPaidMatchJoined" to paid))
        val profile = tab(R.id.nav_profile)
        row(profile, R.id.layout_refer_earn)
        val refer = AppRun.follow(profile)
        assertTrue(refer is ReferActivity)
        assertTrue(AppRun.texts(refer).contains("ALI123"))

        row(refer, R.id.button_copy_code)
        val clip = (refer.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals("ALI123", clip.getItemAt(0).text.toString())
        row(refer, R.id.button_refer_now)
        // The refer button starts a chooser, and the share intent sits inside it under
        // `EXTRA_INTENT`.
        val share = started(refer).getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.contains("refer code ALI123"))

        row(refer, R.id.button_refer_list)
        val list = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        // Lines are sorted before comparing, since the list's order is not fixed; each line shows
        // name, mobile and whether a paid match was joined.
        val lines = (0 until list.adapter.count).map { list.adapter.getItem(it).toString() }.sorted()
        assertEquals(listOf("Bilal (+92300Bilal)\nNo paid match yet", "Sara (+92300Sara)\nJoined a paid match"), lines)
    }

    @Test
    fun deleteAccountAfterTheConfirmRemovesTheUserAndReturnsToLogin() {
        val profile = tab(R.id.nav_profile)
        // Mistake: Delete tapped, then Cancel - the account stays.
        row(profile, R.id.layout_delete_account)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        assertTrue(me.get().result.exists())

        row(profile, R.id.layout_delete_account)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Deletion finishes on another thread, so this waits until an activity start has been
        // requested.
        AppRun.settle { shadowOf(profile).peekNextStartedActivity() != null }
        assertTrue(!me.get().result.exists())
        assertTrue(AppRun.follow(profile) is LoginActivity)
        // The session is cleared along with the document, and the app lands on login.
        assertEquals(null, UserSessionManager.getUserId(profile))
    }
}
