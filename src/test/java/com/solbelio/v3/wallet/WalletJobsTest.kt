/*
 * Drives the wallet screens end to end under Robolectric, checking both the text each screen shows
 * and the Firestore documents each action leaves behind. setUp calls AppRun.fresh, grants the
 * notification permission, seeds two users, saves a session for the first user and writes the app
 * settings. All of this happens before any test launches the app. Path helpers read and write
 * documents by a "collection/document" string. View helpers click, type and read views by id, and
 * a tap idles the main looper so that posted work runs before the next check. Several tests change
 * stored documents or StubServer while a screen is open, to check that the screen follows those
 * changes.
 */
package com.solbelio.v3.wallet

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.Manifest
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.Timestamp
import com.google.firebase.firestore.FirebaseFirestore
import com.solbelio.v3.AppRun
import com.solbelio.v3.DiamondWithdrawActivity
import com.solbelio.v3.MainActivity
import com.solbelio.v3.R
import com.solbelio.v3.WalletActivity
import com.solbelio.v3.WithdrawRequestsActivity
import com.solbelio.v3.models.Transaction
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
import stubserver.StubServer
import java.io.File
import java.util.Date

/** The wallet jobs, each from the launcher with a saved session, opened through the bottom navigation. */
@RunWith(RobolectricTestRunner::class)
class WalletJobsTest {
    /**
     * Both values serve as the users' document ids and as their mobile fields. The session is
     * saved for me, so every wallet action in these tests acts on that user.
     */
    private val me = "+923001112233"
    private val friend = "+923009998877"
    /**
     * This is a getter, so each use calls getInstance again instead of keeping an instance from
     * before setUp ran.
     */
    private val db get() = FirebaseFirestore.getInstance()

    @Before
    fun setUp() {
        AppRun.fresh()
        shadowOf(AppRun.context).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // The starting balances are picked so that tests can trace their results. For example, me
        // shares 100 and 200 from a winning balance of 1200 and is left with 900, while friend
        // goes from 50 to 350.
        user(me, "Ali", 300, 1200, "sub-ali")
        user(friend, "Bilal", 0, 50, "sub-bilal")
        // The name passed here is the one the tests later expect in userName on requests and in
        // the share confirmation and notification texts.
        UserSessionManager.saveUserSession(AppRun.context, me, me, "Ali")
        // The tests read these values back. The rate appears as "1 = 1.5 PKR". The minimums of
        // 100, 200 and 50 produce the minimum-amount toasts. The WhatsApp contact becomes a
        // digits-only phone query parameter.
        put("app_controls/settings", "coins_share" to true, "exchange_rate_amount" to 1.5, "exchange_rate_currency" to "PKR",
            "min_deposit_limit" to 100L, "min_withdrawal_limit" to 200L, "min_coins_sharing_limit" to 50L,
            "admin_whatsapp_contact" to "+92 300 7654321", "daily_withdraw_limit" to 5000L)
        // The push test expects oneSignalAppId as app_id and oneSignalRestKey inside the "Basic"
        // authorization value.
        put("app_controls/api_keys", "imgbbKey" to "imgbb-key", "oneSignalAppId" to "os-app", "oneSignalRestKey" to "os-rest")
        // Only entries set to true are expected to become withdrawal radio buttons, which is why
        // Bank is missing from that test's set.
        put("withdrawal_methods/settings", "EasyPaisa" to true, "JazzCash" to true, "Bank" to false)
    }

    /**
     * The path is split at its first slash. A deeper path such as
     * "users/<id>/user_transactions/d1" still names a document, because document accepts a
     * slash-separated relative path.
     */
    private fun ref(path: String) = db.collection(path.substringBefore('/')).document(path.substringAfter('/'))
    /**
     * set replaces the whole document. Calling put again on the same path therefore overwrites
     * every field rather than merging.
     */
    private fun put(path: String, vararg fields: Pair<String, Any>) = ref(path).set(mapOf(*fields))
    /**
     * Every seeded user starts with diamondBalance 0 and status "active". The push argument is the
     * subscription id that the share test expects in include_subscription_ids.
     */
    private fun user(id: String, name: String, deposit: Long, winning: Long, push: String) =
        put("users/$id", "name" to name, "mobile" to id, "depositBalance" to deposit, "winningBalance" to winning,
            "oneSignalId" to push, "diamondBalance" to 0L, "status" to "active")
    /**
     * qrLink is filled only for QR methods. Passing enabled false lets a test check that a
     * disabled method stays out of the lists.
     */
    private fun method(id: String, name: String, account: String, qr: Boolean = false, enabled: Boolean = true) =
        put("deposit_methods/$id", "name" to name, "accountNumber" to account, "note" to "Send to $name", "enabled" to enabled,
            "isQrMethod" to qr, "qrLink" to if (qr) "https://api.imgbb.com/i/$id.png" else "")
    /**
     * Task.getResult throws when the task has not completed, so a read that has not finished fails
     * the test instead of yielding stale data.
     */
    private fun doc(path: String) = ref(path).get().result!!
    private fun docs(path: String) = db.collection(path).get().result!!.documents
    /**
     * This returns null when the field is missing. A settle condition comparing it with a number
     * therefore stays false.
     */
    private fun long(path: String, field: String) = doc(path).getLong(field)
    /**
     * This returns null while no toast has been shown.
     */
    private fun toast() = ShadowToast.getTextOfLatestToast()

    /**
     * The !! makes a lookup of an id that is not in the activity's view tree fail at that point.
     */
    private fun <T : View> Activity.v(id: Int): T = findViewById<T>(id)!!
    /**
     * With Robolectric's paused looper, work posted to the main thread runs only when a test idles
     * the looper.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /**
     * The looper is idled after the click so that any work the click handler posts has run before
     * the test checks the result.
     */
    private fun Activity.tap(id: Int) { v<View>(id).performClick(); idle() }
    /**
     * setText runs any text watchers at once, but this helper does not idle the looper, unlike
     * tap.
     */
    private fun Activity.type(id: Int, text: String) = v<EditText>(id).setText(text)
    private fun Activity.text(id: Int) = v<TextView>(id).text.toString()
    /**
     * isShown is true only when the view and all its ancestors are visible and it is attached.
     * Checks on a single view's own state compare visibility instead.
     */
    private fun Activity.shown(id: Int) = v<View>(id).isShown

    /** From the launcher to MainActivity, then the wallet tab, as the user taps it. */
    private fun openWallet(): WalletActivity {
        // The cast on the followed screen fails the test if tapping nav_wallet opens anything
        // other than WalletActivity.
        val main = AppRun.launch()
        assertTrue(main is MainActivity)
        main.v<View>(R.id.nav_wallet).performClick()
        val wallet = AppRun.follow(main) as WalletActivity
        // The wallet counts as ready once the deposit balance label is filled and the rate label
        // starts with "1 =". That means both the user document and the settings have reached the
        // screen, which lets the tests assert right after openWallet returns.
        AppRun.settle { wallet.text(R.id.deposit_balance_text) != "" && wallet.text(R.id.exchange_rate_text).startsWith("1 =") }
        return wallet
    }

    /**
     * This gathers the text of every TextView in the latest dialog, depth first, including button
     * labels. The texts are joined with " | ", so checks use contains rather than exact equality.
     */
    private fun lastDialogTexts(): String {
        val d = ShadowDialog.getLatestDialog()
        val out = mutableListOf<String>()
        fun walk(v: View) {
            if (v is TextView) out += v.text.toString()
            if (v is android.view.ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(d.window!!.decorView)
        return out.joinToString(" | ")
    }

    /**
     * The decor view is measured and laid out at an exact 1080 by 4000. Without this, the
     * RecyclerView creates no view holders, so findViewHolderForAdapterPosition returns null and
     * list rows are missing from the screen texts.
     */
    private fun layout(a: Activity) {
        val root = a.window.decorView
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 4000)
    }

    @Test
    fun balancesAndLimitsShowLiveAndTheKeypadFillsTheAmount() {
        val w = openWallet()
        assertEquals("300", w.text(R.id.deposit_balance_text))
        assertEquals("1200", w.text(R.id.winning_balance_text))
        assertEquals("1 = 1.5 PKR", w.text(R.id.exchange_rate_text))
        assertEquals("Daily Limit: 5000 💎", w.text(R.id.tv_withdraw_limit))
        assertTrue(w.shown(R.id.share_button))

        // Both documents change here, but the settle condition waits only on the balance. The
        // share_button check after it therefore also needs the settings change to have been
        // applied by then.
        ref("users/$me").update("winningBalance", 1500L)
        ref("app_controls/settings").update("coins_share", false)
        AppRun.settle { w.text(R.id.winning_balance_text) == "1500" }
        assertEquals("1500", w.text(R.id.winning_balance_text))
        assertEquals(View.GONE, w.v<View>(R.id.share_button).visibility)

        w.tap(R.id.withdraw_button)
        w.tap(R.id.et_withdrawal_amount)
        val pad = ShadowDialog.getLatestDialog()
        // Keypad trace: 2 and 5 and 9 give "259", backspace drops the 9, and 0 gives "250".
        listOf(R.id.key2, R.id.key5, R.id.key9, R.id.keyBackspace, R.id.key0).forEach { pad.findViewById<View>(it)!!.performClick() }
        // Done writes the keypad value into the amount field and closes the pad, as the two
        // assertions below check.
        pad.findViewById<View>(R.id.btnDone)!!.performClick()
        idle()
        assertEquals("250", w.text(R.id.et_withdrawal_amount))
        assertTrue(!pad.isShowing)
    }

    @Test
    fun depositByPaymentIdCreditsEachIdOnce() {
        method("easypaisa", "EasyPaisa", "03111111111")
        // PAYMENT_IDS maps each id to the amount it credits. Starting from a deposit balance of
        // 300, redeeming 250 gives 550 and then 100 gives 650.
        StubServer.PAYMENT_IDS["PAY-250"] = 250L
        StubServer.PAYMENT_IDS["PAY-100"] = 100L
        val w = openWallet()
        // The Payment ID option stays hidden until StubServer switches payment on.
        assertEquals(View.GONE, w.v<View>(R.id.radio_payment_id).visibility)

        StubServer.setPaymentEnabled(true)
        AppRun.settle { w.shown(R.id.radio_payment_id) }
        assertTrue(w.shown(R.id.radio_payment_id))
        w.v<RadioButton>(R.id.radio_payment_id).performClick()
        assertTrue(w.shown(R.id.payment_id_input))

        for ((id, expected) in listOf("PAY-250" to 550L, "PAY-100" to 650L)) {
            // The id is typed with surrounding spaces and is still accepted, so the entry is
            // trimmed before it is looked up.
            w.type(R.id.payment_id_input, " $id ")
            w.tap(R.id.submit_payment_id_button)
            // The condition requires both the stored balance and the label, so the assertion
            // checks the screen only after the write has reached it.
            AppRun.settle { long("users/$me", "depositBalance") == expected && w.text(R.id.deposit_balance_text) == "$expected" }
            assertEquals("$expected", w.text(R.id.deposit_balance_text))
            assertTrue(lastDialogTexts().contains("Deposit Successful!"))
        }
        // REDEEMED holds each used id with the uid of the user who redeemed it.
        assertEquals(me, StubServer.REDEEMED["PAY-250"]!!.getString("user_uid"))
        val history = docs("users/$me/user_transactions").map { it.getString("method") to it.getLong("amount") }
        // A set is used because the test does not fix the order of transaction documents.
        assertEquals(setOf("Payment ID" to 250L, "Payment ID" to 100L), history.toSet())

        // Reusing an id that has already been redeemed and entering an unknown id each give their
        // own toast. Neither one changes the balance of 650.
        w.type(R.id.payment_id_input, "PAY-250")
        w.tap(R.id.submit_payment_id_button)
        AppRun.settle { toast() == "This Payment ID has already been used." }
        assertEquals("This Payment ID has already been used.", toast())
        w.type(R.id.payment_id_input, "PAY-999")
        w.tap(R.id.submit_payment_id_button)
        AppRun.settle { toast() == "Invalid Payment ID." }
        assertEquals("Invalid Payment ID.", toast())
        assertEquals(650L, long("users/$me", "depositBalance"))

        // Switching payment off hides the option again on the open screen.
        StubServer.setPaymentEnabled(false)
        AppRun.settle { !w.shown(R.id.radio_payment_id) }
        assertEquals(View.GONE, w.v<View>(R.id.radio_payment_id).visibility)
    }

    /** A screenshot the user picks: an image file handed back to the activity's picker request. */
    private fun pickScreenshot(w: Activity, color: Int) {
        w.tap(R.id.btn_select_screenshot_deposit)
        // The tap must have started an ACTION_PICK request for a result. receiveResult answers
        // that same intent.
        val request = shadowOf(w).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, request.intent.action)
        // The colour is part of the file name, so the two picks write separate files.
        val file = File(AppRun.context.cacheDir, "shot$color.png")
        file.outputStream().use { Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // RESULT_OK with a file Uri is delivered to the activity's result handler for that
        // request. Idling afterwards lets the status label update.
        shadowOf(w).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        idle()
    }

    @Test
    fun manualDepositSendsAPendingRequestWithItsScreenshot() {
        method("easypaisa", "EasyPaisa", "03111111111")
        method("jazzcash", "JazzCash", "03222222222")
        val w = openWallet()
        // The add-diamond option is checked by default, so the deposit methods list is visible
        // without a tap.
        assertTrue(w.v<RadioButton>(R.id.radio_add_diamond).isChecked)
        // Without this layout, the list would have no view holders to click.
        layout(w)
        val list = w.v<RecyclerView>(R.id.rv_deposit_methods)
        assertEquals(2, list.adapter!!.itemCount)

        // Row 0 and an amount of 150 go with the first method, and row 1 and 400 with the second.
        // Clicking a row shows that method's account number.
        for ((i, amount) in listOf(0 to 150L, 1 to 400L)) {
            list.findViewHolderForAdapterPosition(i)!!.itemView.performClick()
            val account = if (i == 0) "03111111111" else "03222222222"
            assertEquals(account, w.text(R.id.tv_account_number))
            w.tap(R.id.copy_button)
            val clip = AppRun.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            assertEquals(account, clip.primaryClip!!.getItemAt(0).text.toString())
            w.type(R.id.transaction_amount_input, "$amount")
            w.type(R.id.transaction_ref_input, "TID$i")
            if (i == 0) { // mistakes first: under the minimum, then no screenshot
                // An amount of 50 is below the minimum of 100. The second attempt has a valid
                // amount but no screenshot, so each toast appears once, in that order.
                w.type(R.id.transaction_amount_input, "50")
                w.tap(R.id.send_deposit_request_button)
                assertEquals("Minimum deposit amount is 100", toast())
                w.type(R.id.transaction_amount_input, "$amount")
                w.tap(R.id.send_deposit_request_button)
                assertEquals("Please upload a payment screenshot.", toast())
            }
            pickScreenshot(w, if (i == 0) Color.RED else Color.BLUE)
            assertEquals("Screenshot Selected. Click Submit.", w.text(R.id.tv_upload_status_deposit))
            w.tap(R.id.send_deposit_request_button)
            // The status label returning to its "Upload Payment" prompt, together with one more
            // request document, shows that the submission finished and the form was reset.
            AppRun.settle { docs("deposit_requests").size == i + 1 && w.text(R.id.tv_upload_status_deposit).startsWith("Upload Payment") }
        }
        // Sorting by amount lines each request up with its method and TID.
        val requests = docs("deposit_requests").sortedBy { it.getLong("amount") }
        assertEquals(listOf(150L, 400L), requests.map { it.getLong("amount") })
        assertEquals(listOf("EasyPaisa", "JazzCash"), requests.map { it.getString("method") })
        assertEquals(listOf("TID0", "TID1"), requests.map { it.getString("userTid") })
        assertTrue(requests.all { it.getString("status") == "Pending" && it.getString("userName") == "Ali" })
        assertEquals(2, StubServer.FILES.size)
        // Each screenshot upload is stored in FILES under the request's transactionRefId.
        assertTrue(requests.all { StubServer.FILES.containsKey(it.getString("transactionRefId")) })
        // Each deposit request has a user transaction with the same document id.
        assertEquals(requests.map { it.id }.toSet(), docs("users/$me/user_transactions").filter { it.getString("type") == "Deposit" }.map { it.id }.toSet())
        // Pending manual requests do not change the balance, so it stays at the seeded 300.
        assertEquals(300L, long("users/$me", "depositBalance"))
        assertTrue(lastDialogTexts().contains("Request Submitted!"))
    }

    @Test
    fun aClosedWalletScreenNoLongerFollowsTheBalanceSettingsOrMethods() {
        val old = openWallet()
        // recreate destroys this activity instance. The changes below must then leave the old
        // screen's views as they were.
        old.recreate() // the phone is turned: this screen is destroyed and a new one opens
        idle()
        assertTrue(old.isDestroyed)
        ref("users/$me").update("winningBalance", 1500L)
        ref("app_controls/settings").update("coins_share", false)
        method("easypaisa", "EasyPaisa", "03111111111")
        idle()
        // The stored balance is now 1500, but the destroyed screen still shows 1200. It also still
        // shows the share button and an empty methods list.
        assertEquals("1200", old.text(R.id.winning_balance_text))
        assertEquals(View.VISIBLE, old.v<View>(R.id.share_button).visibility)
        assertEquals(0, old.v<RecyclerView>(R.id.rv_deposit_methods).adapter!!.itemCount)
    }

    @Test
    fun qrPaymentSheetShowsTheQrMethods() {
        method("easypaisa", "EasyPaisa", "03111111111", qr = true)
        method("jazzcash", "JazzCash", "03222222222", qr = true)
        method("bank", "Bank", "PK00BANK", qr = false)
        // This method is QR but disabled. Like the non-QR Bank method, it must not appear in the
        // sheet.
        method("sadapay", "SadaPay", "03333333333", qr = true, enabled = false)
        val w = openWallet()
        w.tap(R.id.qr_payment_button)
        AppRun.settle { lastDialogTexts().contains("Scan a QR code to pay") }
        val shown = lastDialogTexts()
        assertTrue(shown, shown.contains("EasyPaisa") && shown.contains("03111111111") && shown.contains("JazzCash") && shown.contains("03222222222"))
        assertTrue(shown, !shown.contains("Bank") && !shown.contains("SadaPay"))
    }

    @Test
    fun withdrawTakesWinningBalanceAndWritesTheRequest() {
        val w = openWallet()
        // The withdraw tab is opened before the changes below. The deposit section must stay
        // hidden even though new deposit data arrives.
        w.tap(R.id.withdraw_button)
        // Payment ID switched on and a deposit method added while the withdraw tab is open: the deposit section stays hidden.
        StubServer.setPaymentEnabled(true)
        method("easypaisa", "EasyPaisa", "03111111111")
        AppRun.settle { w.v<View>(R.id.radio_payment_id).visibility == View.VISIBLE && w.v<RecyclerView>(R.id.rv_deposit_methods).adapter!!.itemCount == 1 }
        assertEquals(View.GONE, w.v<View>(R.id.deposit_section).visibility)
        val group = w.v<RadioGroup>(R.id.rg_withdrawal_methods)
        val names = (0 until group.childCount).map { (group.getChildAt(it) as RadioButton).text.toString() }
        assertEquals(setOf("EasyPaisa", "JazzCash"), names.toSet())

        for ((name, amount) in listOf("JazzCash" to 300L, "EasyPaisa" to 400L)) {
            (0 until group.childCount).map { group.getChildAt(it) as RadioButton }.first { it.text == name }.performClick()
            w.type(R.id.et_withdrawal_account_number, "0300$amount")
            w.type(R.id.et_withdrawal_account_name, "Ali Khan")
            w.type(R.id.et_withdrawal_amount, "$amount")
            w.tap(R.id.btn_send_withdrawal_request)
            // A cleared amount field marks the end of each submission. The winning balance goes
            // from 1200 to 900 and then to 500.
            AppRun.settle { w.text(R.id.et_withdrawal_amount).isEmpty() }
        }
        AppRun.settle { w.text(R.id.winning_balance_text) == "500" }
        assertEquals("500", w.text(R.id.winning_balance_text))
        assertEquals(500L, long("users/$me", "winningBalance"))
        val requests = docs("withdrawal_requests").sortedBy { it.getLong("amount") }
        assertEquals(listOf("JazzCash" to 300L, "EasyPaisa" to 400L), requests.map { it.getString("method") to it.getLong("amount") })
        assertTrue(requests.all { it.getString("status") == "Pending" && it.getString("accountName") == "Ali Khan" })
        // In this test me has only withdrawals, so its transaction ids must equal the request ids
        // exactly.
        assertEquals(requests.map { it.id }.toSet(), docs("users/$me/user_transactions").map { it.id }.toSet())

        w.type(R.id.et_withdrawal_account_number, "03001")
        w.type(R.id.et_withdrawal_account_name, "Ali Khan")
        // 600 is more than the remaining 500, and 150 is below the minimum of 200. Both toasts are
        // asserted without settle, so they appear right after the tap, and neither attempt writes
        // a request.
        w.type(R.id.et_withdrawal_amount, "600")
        w.tap(R.id.btn_send_withdrawal_request)
        assertEquals("Insufficient winning balance.", toast())
        w.type(R.id.et_withdrawal_amount, "150")
        w.tap(R.id.btn_send_withdrawal_request)
        assertEquals("Minimum withdrawal amount is 200", toast())
        assertEquals(500L, long("users/$me", "winningBalance"))
        assertEquals(2, docs("withdrawal_requests").size)
    }

    @Test
    fun historyTabsListTheUsersTransactions() {
        fun tx(owner: String, id: String, amount: Long, method: String, type: String) =
            ref("users/$owner/user_transactions/$id").set(Transaction(id, owner, "", "", amount, "", method, "Pending", Timestamp(Date(1_700_000_000_000 + amount)), type))
        tx(me, "d1", 150, "EasyPaisa", "Deposit")
        tx(me, "d2", 400, "Payment ID", "Deposit")
        tx(me, "w1", 300, "JazzCash", "Withdrawal")
        // This transaction belongs to friend and must not appear in me's history.
        tx(friend, "x1", 999, "Bank", "Deposit")
        val w = openWallet()
        w.tap(R.id.history_button)
        layout(w)
        var screen = AppRun.texts(w)
        assertTrue(screen.toString(), screen.containsAll(listOf("Payment ID", "💎400", "EasyPaisa", "💎150")))
        assertTrue(screen.indexOf("💎400") < screen.indexOf("💎150"))
        // The deposit tab shows neither the withdrawal of 300 nor the other user's 999.
        assertTrue(!screen.contains("💎999") && !screen.contains("💎300"))

        w.tap(R.id.history_withdraw_tab)
        layout(w)
        screen = AppRun.texts(w)
        assertTrue(screen.toString(), screen.containsAll(listOf("JazzCash", "💎300", "Pending")) && !screen.contains("💎150"))
    }

    @Test
    fun convertMovesWinningToDepositBalance() {
        val w = openWallet()
        w.tap(R.id.convert_button)
        // Converting 200 and then 300 takes winning from 1200 to 1000 and then 700, and raises
        // deposit from 300 to 800.
        for ((amount, winning) in listOf(200L to "1000", 300L to "700")) {
            w.type(R.id.convert_amount_input, "$amount")
            w.tap(R.id.convert_button_action)
            AppRun.settle { w.text(R.id.winning_balance_text) == winning }
        }
        assertEquals("800", w.text(R.id.deposit_balance_text))
        assertEquals(700L, long("users/$me", "winningBalance"))
        assertEquals(800L, long("users/$me", "depositBalance"))
        assertEquals(listOf(200L, 300L), docs("users/$me/user_transactions").map { it.getLong("amount") }.sortedBy { it })

        // 701 is one more than the winning balance of 700.
        w.type(R.id.convert_amount_input, "701")
        w.tap(R.id.convert_button_action)
        assertEquals("Insufficient winning balance.", toast())
        // Keypad 1, 2, ".", 5: the field keeps the dot, and the amount check refuses 12.5.
        w.type(R.id.convert_amount_input, "")
        w.tap(R.id.convert_amount_input)
        val pad = ShadowDialog.getLatestDialog()
        listOf(R.id.key1, R.id.key2, R.id.keyDot, R.id.key5, R.id.btnDone).forEach { pad.findViewById<View>(it)!!.performClick() }
        idle()
        assertEquals("12.5", w.text(R.id.convert_amount_input))
        w.tap(R.id.convert_button_action)
        assertEquals("Please enter a valid amount.", toast())
        assertEquals(700L, long("users/$me", "winningBalance"))
    }

    @Test
    fun shareSendsCoinsToAnotherUsersMobile() {
        val w = openWallet()
        w.tap(R.id.share_button)
        // The mobile field opens prefilled with "+92".
        assertEquals("+92", w.text(R.id.share_mobile_input))
        for (amount in listOf(100L, 200L)) {
            w.type(R.id.share_mobile_input, friend)
            w.type(R.id.share_amount_input, "$amount")
            w.tap(R.id.share_now_button)
            val dialog = ShadowDialog.getLatestDialog()
            // The confirmation names the receiver, which means the typed mobile was resolved to
            // friend's user document.
            assertTrue(lastDialogTexts().contains("Are you sure you want to share 💎$amount with Bilal"))
            dialog.findViewById<View>(R.id.yes_button)!!.performClick()
            // The settle waits until one push has been sent per share so far.
            AppRun.settle { StubServer.PUSHES.size == (if (amount == 100L) 1 else 2) }
        }
        AppRun.settle { w.text(R.id.winning_balance_text) == "900" }
        assertEquals("900", w.text(R.id.winning_balance_text))
        assertEquals(350L, long("users/$friend", "winningBalance"))
        // All of me's transactions carry SHARE_SENT and type Withdrawal. Friend's transactions
        // hold the two amounts.
        assertEquals(listOf("SHARE_SENT" to "Withdrawal"), docs("users/$me/user_transactions").map { it.getString("transactionRefId") to it.getString("type") }.distinct())
        assertEquals(listOf(100L, 200L), docs("users/$friend/user_transactions").map { it.getLong("amount") }.sortedBy { it })
        assertEquals(setOf("You have received 💎100 from Ali.", "You have received 💎200 from Ali."), docs("users/$friend/notifications").map { it.getString("message") }.toSet())
        val push = StubServer.PUSHES.first()
        assertEquals("os-app", push.getString("app_id"))
        assertEquals("Basic os-rest", push.getString("authorization"))
        assertEquals("sub-bilal", push.getJSONArray("include_subscription_ids").getString(0))

        // Sharing with one's own mobile and sharing 49, below the minimum of 50, are each refused,
        // and the balance stays at 900.
        w.type(R.id.share_mobile_input, me)
        w.type(R.id.share_amount_input, "100")
        w.tap(R.id.share_now_button)
        assertEquals("You cannot share with yourself.", toast())
        w.type(R.id.share_mobile_input, friend)
        w.type(R.id.share_amount_input, "49")
        w.tap(R.id.share_now_button)
        assertEquals("Min sharing limit is 50", toast())
        assertEquals(900L, long("users/$me", "winningBalance"))
    }

    @Test
    fun contactAdminOnWhatsAppWhenNoDepositMethod() {
        val w = openWallet()
        // No deposit method is seeded here, so the no-methods layout is shown.
        assertTrue(w.shown(R.id.layout_no_methods_available))
        w.tap(R.id.contact_admin_button)
        val intent = shadowOf(w).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("api.whatsapp.com", intent.data!!.host)
        // The admin contact from settings reaches WhatsApp as the phone parameter with its plus
        // sign and spaces removed.
        assertEquals("923007654321", intent.data!!.getQueryParameter("phone"))
    }

    @Test
    fun diamondWithdrawSendsTheWholeBalanceToAGameUid() {
        // Sets 70 as the minimum diamonds that the withdraw screen checks against.
        put("app_controls/earn_settings", "minDiamondsWithdraw" to 70L)
        val main = AppRun.launch()
        // This reaches the earn screen through the profile tab each time. The screen is ready once
        // its minimum label is filled.
        fun openEarn(): DiamondWithdrawActivity {
            main.v<View>(R.id.nav_profile).performClick()
            val profile = AppRun.follow(main)
            profile.v<View>(R.id.layout_earn).performClick()
            return (AppRun.follow(profile) as DiamondWithdrawActivity).also { AppRun.settle { it.text(R.id.tv_min_withdraw).isNotEmpty() } }
        }
        // Both balances, 150 and 80, are at least 70. Each submission sends the whole balance and
        // leaves it at 0.
        for ((balance, uid) in listOf(150L to "5550001", 80L to "5550002")) {
            ref("users/$me").update("diamondBalance", balance)
            val d = openEarn()
            assertEquals("$balance", d.text(R.id.tv_diamond_balance))
            // Only the first round checks that an empty Game UID is refused.
            if (balance == 150L) {
                d.tap(R.id.btn_submit_request)
                assertEquals("Please enter your Game UID", toast())
            }
            d.type(R.id.et_game_uid, uid)
            d.tap(R.id.btn_submit_request)
            AppRun.settle { d.text(R.id.tv_diamond_balance) == "0" }
            assertEquals("✅ Withdrawal request submitted! $balance diamonds will be sent to $uid", toast())
            assertEquals(0L, long("users/$me", "diamondBalance"))
            if (balance == 80L) {
                // With the balance now 0, which is below 70, the message reports both the minimum
                // and the current balance.
                d.tap(R.id.btn_submit_request)
                assertEquals("You need at least 70 diamonds to withdraw. You have 0.", toast())
                d.tap(R.id.btn_my_requests)
                val list = AppRun.follow(d) as WithdrawRequestsActivity
                AppRun.settle { AppRun.texts(list).any { it.startsWith("💎 80") } }
                val screen = AppRun.texts(list)
                // The requests list shows both submissions. The 80 one is followed by its pending
                // status on the next line.
                assertTrue(screen.toString(), screen.any { it.startsWith("💎 80 to UID 5550002\npending") } && screen.any { it.startsWith("💎 150 to UID 5550001") })
            }
            // Finishing the screen makes the next round open a fresh one that shows the updated
            // balance.
            d.finish()
        }
        assertEquals(2, docs("diamond_withdraw_requests").size)
    }
}
