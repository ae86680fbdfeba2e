/*
 * Drives the home screen, the game-card match screens, joining, results, notifications,
 * leaderboard, interstitial ads and screenshot upload under Robolectric. Each test seeds
 * Firestore, works the screens by clicks, and then checks both the views and the documents written
 * back. setUp resets the app and writes user u1 with a balance of 100 and two game cards; the
 * match and other helpers add matches and participants on top of that. Screens are reached by
 * launching, clicking and following the started activity, and the rows and texts helpers flatten
 * laid-out views into strings for the assertions. Each asynchronous step is waited on by passing
 * AppRun.settle a condition.
 */
package com.solbelio.v3.matches

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.firebase.Timestamp
import com.google.firebase.firestore.FirebaseFirestore
import com.solbelio.v3.AdManager
import com.solbelio.v3.AppRun
import com.solbelio.v3.MainActivity
import com.solbelio.v3.MatchDetailsActivity
import com.solbelio.v3.R
import com.solbelio.v3.utils.UserSessionManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import android.app.Dialog
import android.content.ClipboardManager
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import com.google.firebase.firestore.FieldValue
import stubserver.StubServer
import java.io.File
import java.time.Duration
import java.util.Date

/** The home and match jobs, each from the launcher as a logged-in user, against the stand-in game API. */
@RunWith(RobolectricTestRunner::class)
class MatchJobsTest {
    /**
     * A getter, so every use calls FirebaseFirestore.getInstance() again rather than holding one
     * reference.
     */
    private val db get() = FirebaseFirestore.getInstance()

    @Before
    fun setUp() {
        // Runs before any Firestore write here, so the seeding below follows whatever reset it
        // performs.
        AppRun.fresh()
        // The balance of 100 is the base for every charge the tests check: one solo fee of 10
        // leaves 90, and two duo slots at 10 each leave 80. `.result` is Task.getResult, which
        // throws if the task is not complete, so the write has to be finished when set returns.
        db.collection("users").document("u1").set(mapOf("name" to "Ali", "mobile" to "03001234567", "inGameName" to "AliX",
            "inGameUid" to "5551", "depositBalance" to 100L, "isUserEmailLinkedApp" to true)).result
        // The session's id and mobile match the document written above, so the launched app finds
        // this user.
        UserSessionManager.saveUserSession(AppRun.context, "u1", "03001234567", "Ali")
        // The notification permission is held before any screen launches.
        shadowOf(AppRun.context).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS)
        // The order values put Lone Wolf (gc1) at grid index 0 and Battle Royale (gc2) at index 1,
        // which openCard and tapJoin rely on.
        card("gc1", "Lone Wolf", 1); card("gc2", "Battle Royale", 2)
    }

    private fun card(id: String, title: String, order: Int) =
        db.collection("game_cards").document(id).set(mapOf("title" to title, "imageUrl" to "", "order" to order)).result

    /**
     * matchTime is now plus inMin minutes: the default of 60 puts a match an hour ahead, and inMin
     * = -5 puts it 300 000 ms in the past. The title comes out as, e.g., "SOLO #m1" with room
     * "R-m1" / "P-m1". `extra` is added last, so any key it repeats replaces the default.
     */
    private fun match(card: String, id: String, type: String, fee: Int, total: Int, inMin: Long = 60, extra: Map<String, Any> = emptyMap()) =
        db.collection("game_cards").document(card).collection("upcoming_matches").document(id).set(mapOf(
            "title" to "$type #$id", "matchTime" to Timestamp(Date(System.currentTimeMillis() + inMin * 60_000)), "status" to "Upcoming",
            "prizePool" to 500, "perKill" to 10, "entryFee" to fee, "matchType" to type, "map" to "Bermuda", "totalPlayers" to total,
            "prizes" to mapOf("1st" to "300", "2nd" to "200"), "roomId" to "R-$id", "roomPass" to "P-$id") + extra).result

    private fun rows(rv: ViewGroup): List<View> {
        // The RecyclerView only creates child views once it is measured and laid out; the 1080 ×
        // 4000 px exact size lets a whole short list attach.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 4000)
        // Only attached children are returned, in layout order, so rows beyond the 4000 px height
        // would be missing.
        return (0 until rv.childCount).map { rv.getChildAt(it) }
    }

    /**
     * Walks the tree depth first. A view that is not VISIBLE hides its whole subtree, so text
     * inside a GONE container is not listed.
     */
    private fun texts(v: View): List<String> = when {
        v.visibility != View.VISIBLE -> emptyList()
        // Checked before ViewGroup; buttons and edit fields are TextViews, so labels such as
        // "JOIN" appear in the list.
        v is TextView -> listOf(v.text.toString())
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * The `!!` turns a missing id into an immediate NullPointerException at the lookup.
     */
    private fun <T : View> Activity.v(id: Int): T = findViewById<T>(id)!!

    /** Lets the list's minimum loader time (2 s) pass once its answer is in. */
    private fun shown(a: Activity) {
        // Waits first for the loader to appear, so a loader not yet shown is not taken as already
        // finished.
        AppRun.settle { a.findViewById<View>(R.id.progress_bar)?.visibility == View.VISIBLE }
        // Then advances the main looper one second per round until the loader is hidden.
        AppRun.settle { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); a.findViewById<View>(R.id.progress_bar)?.visibility != View.VISIBLE }
    }

    /**
     * The cast fails with ClassCastException if the launched activity is not MainActivity.
     */
    private fun home(): MainActivity = AppRun.launch() as MainActivity

    private fun openCard(home: Activity, index: Int): MatchDetailsActivity {
        val grid = home.v<RecyclerView>(R.id.game_modes_recycler_view)
        // Waits until both seeded cards are laid out, so the index below exists.
        AppRun.settle { rows(grid).size == 2 }
        rows(grid)[index].performClick()
        // Follows the activity the card click started.
        return AppRun.follow(home) as MatchDetailsActivity
    }

    private fun list(a: Activity): RecyclerView = a.v(R.id.matches_recycler_view)

    @Test
    fun homeShowsCardsSliderNoticeDotAndNavigates() {
        // The notice text is read from app_controls/settings and checked on the home screen below.
        db.collection("app_controls").document("settings").set(mapOf("public_notification_text" to "Season 5 starts")).result
        // sliderX has no imageUrl, and the slider is asserted to hold two items, so only the two
        // entries with images are counted.
        db.collection("app_controls").document("image_sliders").set(mapOf(
            "slider1" to mapOf("imageUrl" to "http://localhost:3000/a.png"), "slider2" to mapOf("imageUrl" to "http://localhost:3000/b.png"),
            "sliderX" to mapOf("clickable" to true))).result
        // A notification in u1's inbox is what the visible indicator is checked against.
        db.collection("users").document("u1").collection("notifications").add(mapOf("title" to "Hi")).result
        db.collection("app_controls").document("ad_settings").set(mapOf("monetizationEnabled" to true,
            "admob" to mapOf("enabled" to true, "bannerId" to "ca-app-pub-3940256099942544/6300978111", "interstitialId" to "ca-app-pub-3940256099942544/1033173712"))).result
        (AppRun.context as com.solbelio.v3.MainApplication).onCreate() // the app starts with the admin's ad settings in place
        val home = home()
        // Waits until the banner container shows the text "Ad".
        AppRun.settle { texts(home.v(R.id.banner_ad_container)).contains("Ad") }
        assertEquals(listOf("Ad"), texts(home.v(R.id.banner_ad_container)))
        val grid = home.v<RecyclerView>(R.id.game_modes_recycler_view)
        AppRun.settle { rows(grid).size == 2 }
        assertEquals(listOf("Lone Wolf", "Battle Royale"), rows(grid).flatMap { texts(it) })
        assertTrue(AppRun.texts(home).contains("Season 5 starts"))
        assertEquals(2, home.v<androidx.viewpager2.widget.ViewPager2>(R.id.image_slider).adapter!!.itemCount)
        assertEquals(View.VISIBLE, home.v<View>(R.id.notification_indicator).visibility)
        // Selecting the Store tab starts StoreActivity; nextStartedActivity takes that intent from
        // the shadow.
        home.v<com.google.android.material.bottomnavigation.BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.nav_store
        assertEquals("com.solbelio.v3.StoreActivity", shadowOf(home).nextStartedActivity.component!!.className)
    }

    @Test
    fun gameCardOpensTabsWithListsAndEmptyStates() {
        // gc2 gets a paid SOLO with 4 places and a free DUO with 8.
        match("gc2", "m1", "SOLO", 10, 4); match("gc2", "m2", "DUO", 0, 8)
        // Index 1 is Battle Royale, i.e. gc2.
        val details = openCard(home(), 1)
        assertTrue(AppRun.texts(details).contains("Battle Royale"))
        AppRun.settle { rows(list(details)).size == 2 }
        val shown = rows(list(details)).flatMap { texts(it) }
        assertTrue(shown.containsAll(listOf("SOLO #m1", "DUO #m2")))
        // The prize pool area of the SOLO row opens a dialog built from the match's prizes map,
        // shown with uppercased keys.
        rows(list(details)).first { "SOLO #m1" in texts(it) }.findViewById<View>(R.id.prize_pool_layout)!!.performClick()
        assertEquals(listOf("PRIZE POOL", "1ST:", "300", "2ND:", "200"), dialogTexts())
        // Switches to the Ongoing tab, which loads a different subcollection.
        details.v<com.google.android.material.bottomnavigation.BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.nav_ongoing
        shown(details)
        assertTrue(AppRun.texts(details).contains("No ongoing matches found 👀"))
        // The tab's socket may still be connecting: a later change (another prize) is announced again.
        for (prize in 300..302) if (rows(list(details)).none { "Live Solo" in texts(it) }) {
            db.collection("game_cards").document("gc2").collection("ongoing_matches").document("o1")
                .set(mapOf("title" to "Live Solo", "matchType" to "SOLO", "prizePool" to prize)).result
            AppRun.settle { rows(list(details)).any { "Live Solo" in texts(it) } }
        }
        assertTrue(rows(list(details)).any { "Live Solo" in texts(it) })
    }

    private fun dialog(): Dialog = ShadowDialog.getLatestDialog()
    private fun dialogTexts() = texts(dialog().window!!.decorView)
    /**
     * Reads u1's stored balance; getLong yields null if the field is absent.
     */
    private fun balance() = db.collection("users").document("u1").get().result.getLong("depositBalance")
    private fun players(card: String, m: String) =
        db.collection("game_cards").document(card).collection("upcoming_matches").document(m).collection("participants").get().result.documents

    /**
     * Adds a participant for another user in the given slot, so that slot is taken.
     */
    private fun other(card: String, m: String, slot: Int) = db.collection("game_cards").document(card).collection("upcoming_matches")
        .document(m).collection("participants").add(mapOf("userId" to "u9", "slotNumber" to slot, "ign" to "Other", "teamName" to "SOLO")).result

    /** Opens the card's upcoming tab and taps JOIN on the match's row; returns the screen. */
    private fun tapJoin(card: Int, title: String): MatchDetailsActivity {
        val details = openCard(home(), card)
        // Waits for the row to offer JOIN before tapping it.
        AppRun.settle { rows(list(details)).any { title in texts(it) && "JOIN" in texts(it) } }
        rows(list(details)).first { title in texts(it) }.findViewById<View>(R.id.join_button)!!.performClick()
        // Three outcomes end the wait: the slot list, the add-money prompt when the balance is
        // short, or the profile form when the game name or UID is missing.
        AppRun.settle { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.rv_slots)?.visibility == View.VISIBLE || listOf(R.id.btn_add_now, R.id.btn_save_profile).any { ShadowDialog.getLatestDialog()?.findViewById<View>(it) != null } }
        return details
    }

    /**
     * Row i is slot i + 1: index 1 is slot 2.
     */
    private fun slots(): List<View> = rows(dialog().findViewById(R.id.rv_slots)!!)

    @Test
    fun soloJoinTakesFeeOncePostsJoinAndShowsRoomDetails() {
        // m1 has slot 1 taken by another user; m2 is free and is used only to check that its row
        // still says JOIN.
        match("gc1", "m1", "SOLO", 10, 4); match("gc1", "m2", "SOLO", 0, 4); other("gc1", "m1", 1)
        val details = tapJoin(0, "SOLO #m1")
        // Four slots for total 4, with the first disabled because it is taken.
        assertEquals(listOf(false, true, true, true), slots().map { it.isEnabled })
        // Slot 2 is chosen; choosing slot 3 as well is refused with a toast, since solo allows one
        // slot.
        slots()[1].performClick(); slots()[2].performClick()
        assertEquals("You can select only 1 slot(s).", ShadowToast.getTextOfLatestToast())
        dialog().findViewById<View>(R.id.btn_submit_joining)!!.performClick()
        AppRun.settle { dialogTexts().contains("Joined slot 2! Entry fee deducted.") }
        assertTrue(dialogTexts().contains("Joined slot 2! Entry fee deducted."))
        // 100 − 10 = 90: the fee is taken once.
        assertEquals(90L, balance())
        // The other user's slot 1 plus u1's slot 2.
        assertEquals(listOf(1L, 2L), players("gc1", "m1").map { it.getLong("slotNumber") }.sortedBy { it })
        // The participant's ign comes from the profile's inGameName.
        assertEquals("AliX", players("gc1", "m1").first { it.getString("userId") == "u1" }.getString("ign"))
        dialog().findViewById<View>(R.id.btn_success_ok)!!.performClick()
        // After the success dialog is dismissed, the joined row offers room details instead of
        // JOIN.
        val row = rows(list(details)).first { "SOLO #m1" in texts(it) }
        assertTrue(texts(row).contains("ROOM DETAILS"))
        row.findViewById<View>(R.id.join_button)!!.performClick()
        AppRun.settle { dialogTexts().contains("Room ID: R-m1") }
        assertTrue(dialogTexts().containsAll(listOf("Room ID: R-m1", "Room Pass: P-m1")))
        dialog().findViewById<View>(R.id.btnCopyRoomPass)!!.performClick()
        // Copy puts the room password on the system clipboard.
        assertEquals("P-m1", AppRun.context.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text)
        // Joined state is per match: the free m2 row still offers JOIN.
        assertTrue(texts(rows(list(details)).first { "SOLO #m2" in texts(it) }).contains("JOIN"))
    }

    @Test
    fun takenSlotIsRefusedAndRefundedLowBalanceGoesToWallet() {
        match("gc1", "m1", "SOLO", 10, 2)
        tapJoin(0, "SOLO #m1")
        // Slot 1 is chosen while it is still free, and then another user takes it before submit.
        slots()[0].performClick()
        other("gc1", "m1", 1)
        dialog().findViewById<View>(R.id.btn_submit_joining)!!.performClick()
        AppRun.settle { dialogTexts().contains("Failed: Slot 1 is already taken.") }
        assertTrue(dialogTexts().contains("Failed: Slot 1 is already taken."))
        // The refusal leaves the balance at 100 and only the other user's participant entry.
        assertEquals(100L, balance())
        assertEquals(1, players("gc1", "m1").size)
        db.collection("users").document("u1").update("depositBalance", 15L).result
        // 15 is below what a duo join costs here: two slots at 10 make 20, hence "You need 5 more"
        // (20 − 15).
        match("gc1", "m3", "DUO", 10, 8)
        val details = tapJoin(0, "DUO #m3")
        assertTrue(dialogTexts().any { it.startsWith("You need 5 more") })
        // Add Now leads to WalletActivity.
        dialog().findViewById<View>(R.id.btn_add_now)!!.performClick()
        assertEquals("com.solbelio.v3.WalletActivity", shadowOf(details).nextStartedActivity.component!!.className)
    }

    @Test
    fun duoJoinTakesBothSlotsWithTeammateAndChargesTwice() {
        match("gc1", "m4", "DUO", 10, 8)
        tapJoin(0, "DUO #m4")
        // Indexes 2 and 3 are slots 3 and 4.
        slots()[2].performClick(); slots()[3].performClick()
        dialog().findViewById<View>(R.id.btn_submit_joining)!!.performClick()
        // Submitting the two slots opens the team details section, which must be visible before
        // the team form is used.
        AppRun.settle { dialog().findViewById<View>(R.id.layout_team_details)?.visibility == View.VISIBLE }
        val team = dialog()
        // An empty team name is refused with a message before anything is charged.
        team.findViewById<View>(R.id.btn_submit_team)!!.performClick()
        assertTrue(dialogTexts().contains("Please enter a Team Name."))
        team.findViewById<TextView>(R.id.et_team_name)!!.text = "Wolves"
        team.findViewById<TextView>(R.id.et_teammate_ign)!!.text = "Buddy"
        team.findViewById<TextView>(R.id.et_teammate_uid)!!.text = "7772"
        team.findViewById<View>(R.id.btn_submit_team)!!.performClick()
        AppRun.settle { dialogTexts().contains("Team 'Wolves' Joined successfully!") }
        // 100 − 2 × 10 = 80: one fee per slot.
        assertEquals(80L, balance())
        // u1 leads in slot 3 with its profile name; the teammate fills slot 4 with the typed IGN,
        // and both carry the team name.
        assertEquals(listOf("AliX@3 Wolves true", "Buddy@4 Wolves false"), players("gc1", "m4")
            .map { "${it.getString("ign")}@${it.getLong("slotNumber")} ${it.getString("teamName")} ${it.getBoolean("isLeader")}" }.sorted())
    }

    @Test
    fun perTeamDuoAsksForAndTakesTheOneFeeItCharges() {
        db.collection("users").document("u1").update("depositBalance", 15L).result
        // With slotMode PER_TEAM, the title asks for one slot and the 10 fee is taken once, so the
        // balance of 15 is enough.
        match("gc1", "m8", "DUO", 10, 8, extra = mapOf("slotMode" to "PER_TEAM"))
        tapJoin(0, "DUO #m8")
        assertEquals("Select 1 Slot(s) for DUO #m8", dialog().findViewById<TextView>(R.id.tv_slot_dialog_title)?.text.toString())
        // Index 4 is slot 5.
        slots()[4].performClick()
        dialog().findViewById<View>(R.id.btn_submit_joining)!!.performClick()
        AppRun.settle { dialog().findViewById<View>(R.id.layout_team_details)?.visibility == View.VISIBLE }
        // Only the team name is filled; the teammate fields stay empty, and the join still goes
        // through.
        dialog().findViewById<TextView>(R.id.et_team_name)!!.text = "Wolves"
        dialog().findViewById<View>(R.id.btn_submit_team)!!.performClick()
        AppRun.settle { dialogTexts().contains("Team 'Wolves' Joined successfully!") }
        // 15 − 10 = 5.
        assertEquals(5L, balance())
        // A single participant entry, for u1 alone.
        assertEquals(listOf("AliX@5 Wolves"), players("gc1", "m8").map { "${it.getString("ign")}@${it.getLong("slotNumber")} ${it.getString("teamName")}" })
    }

    @Test
    fun matchListIsShownAgainAfterTheScreenIsRecreated() {
        match("gc1", "m1", "SOLO", 10, 4)
        val home = home()
        val grid = home.v<RecyclerView>(R.id.game_modes_recycler_view)
        AppRun.settle { rows(grid).size == 2 }
        rows(grid)[0].performClick()
        // Opened as AppRun.open does, keeping the controller to recreate the screen (as a rotation does).
        val screen = Robolectric.buildActivity(MatchDetailsActivity::class.java, shadowOf(home).nextStartedActivity).setup()
        // Waits for the first screen's list before recreating, so the list is loaded once before
        // the rebuild.
        AppRun.settle { rows(list(screen.get())).isNotEmpty() }
        val again = screen.recreate().get()
        // The rebuilt screen shows its loader again; shown waits it out.
        shown(again)
        // The first visible text of each row is taken as its title.
        assertEquals(listOf("SOLO #m1"), rows(list(again)).map { texts(it).first() })
    }

    @Test
    fun resultsTabListsCardsAndTheFullSheetRanksByWinningsThenKills() {
        // Writes a result card under gc1's match_results, with results keyed by entry.
        fun result(id: String, entries: Map<String, Any>) = db.collection("game_cards").document("gc1").collection("match_results").document(id)
            .set(mapOf("title" to "Final $id", "matchTime" to Timestamp(Date()), "results" to entries)).result
        // a and c tie on 50 winnings; c's 7 kills beat a's 2, so c places second and a third. b
        // (200) is first and d (0) is last.
        result("r1", mapOf("a" to mapOf("inGameUid" to "100", "playerKills" to 2, "playerWinnings" to 50),
            "b" to mapOf("inGameUid" to "99", "playerKills" to 5, "playerWinnings" to 200), "c" to mapOf("inGameUid" to "300", "playerKills" to 7, "playerWinnings" to 50),
            "d" to mapOf("inGameUid" to "50", "playerKills" to 1, "playerWinnings" to 0)))
        // A result with no entries still gets its own card: two cards in total.
        result("r2", emptyMap())
        val details = openCard(home(), 0)
        details.v<com.google.android.material.bottomnavigation.BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.nav_results
        shown(details)
        val cards = rows(list(details))
        assertEquals(2, cards.size)
        cards.first { "Final r1" in texts(it) }.performClick()
        // Tapping a card opens a dialog holding the full result list.
        AppRun.settle { dialog().findViewById<View>(R.id.rv_full_result_list) != null }
        val sheet = rows(dialog().findViewById(R.id.rv_full_result_list)!!).map { texts(it) }
        // Places by winnings, then kills; the rows in place order.
        assertEquals(listOf(listOf("#1", "99", "5 kills", "💎200"), listOf("#2", "300", "7 kills", "💎50"), listOf("#3", "100", "2 kills", "💎50"),
            listOf("#4", "50", "1 kills", "💎0")), sheet)
    }

    @Test
    fun matchInfoShowsRulesAndTeamsAndNoUploadBeforeTheMatch() {
        // The stored rules hold a backslash followed by n, and the screen is asserted to show a
        // real line break in its place.
        match("gc1", "m5", "DUO", 10, 8, extra = mapOf("rules" to "Rule A\\nRule B"))
        val ps = db.collection("game_cards").document("gc1").collection("upcoming_matches").document("m5").collection("participants")
        ps.add(mapOf("userId" to "u9", "slotNumber" to 1, "ign" to "Lead", "gameUid" to "11", "teamName" to "Wolves", "isLeader" to true)).result
        // The teammate entry shares the team name and is not the leader.
        ps.add(mapOf("userId" to "", "slotNumber" to 2, "ign" to "Mate", "gameUid" to "12", "teamName" to "Wolves", "isLeader" to false)).result
        val details = openCard(home(), 0)
        AppRun.settle { rows(list(details)).isNotEmpty() }
        // The banner, not the JOIN button, opens the match info screen.
        rows(list(details))[0].findViewById<View>(R.id.match_banner)!!.performClick()
        val info = AppRun.follow(details)
        assertEquals("com.solbelio.v3.MatchInfoActivity", info.javaClass.name)
        assertEquals("Rule A\nRule B", info.v<TextView>(R.id.tv_match_rules).text.toString())
        val rv = info.v<RecyclerView>(R.id.rv_participants)
        // Waits for at least a team header and its two members.
        AppRun.settle { rows(rv).size >= 3 }
        val shown = rows(rv).flatMap { texts(it) }
        assertTrue(shown.toString(), shown.containsAll(listOf("Wolves (2)", "Lead (Leader)", "Mate", "#1", "#2")))
        // The match is an hour ahead, so there is no upload button.
        assertEquals(View.GONE, info.v<View>(R.id.btn_upload_screenshot).visibility)
    }

    @Test
    fun bellShowsNotificationsNewestFirstAndLeaderboardRanksByWinnings() {
        val inbox = db.collection("users").document("u1").collection("notifications")
        // Prize is stamped 86 400 000 ms (one day) after Welcome, so newest-first lists Prize
        // first.
        inbox.add(mapOf("title" to "Welcome", "message" to "Glad you came", "timestamp" to Timestamp(Date(1_700_000_000_000)))).result
        inbox.add(mapOf("title" to "Prize", "message" to "You won 50", "timestamp" to Timestamp(Date(1_700_086_400_000)))).result
        // u1 has less won than u2 (120 against 300), so Bilal ranks first.
        db.collection("users").document("u1").update(mapOf("totalWonCoins" to 120L, "totalKills" to 4L, "totalMatchPlayed" to 3L)).result
        db.collection("users").document("u2").set(mapOf("name" to "Bilal", "totalWonCoins" to 300L, "totalKills" to 12L, "totalMatchPlayed" to 5L)).result
        val home = home()
        AppRun.settle { home.v<View>(R.id.notification_indicator).visibility == View.VISIBLE }
        // Opening the inbox hides the unread indicator on the home screen at once.
        home.v<View>(R.id.alerts_button).performClick()
        assertEquals(View.GONE, home.v<View>(R.id.notification_indicator).visibility)
        val inboxScreen = AppRun.follow(home)
        AppRun.settle { rows(inboxScreen.v(R.id.list_view)).size == 2 }
        assertEquals(listOf("Prize\nYou won 50", "Welcome\nGlad you came"),
            rows(inboxScreen.v(R.id.list_view)).map { texts(it).single().substringBeforeLast("\n") })
        home.v<com.google.android.material.bottomnavigation.BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.nav_leaderboard
        val board = AppRun.follow(home)
        // Moving to the leaderboard finishes the home screen.
        assertTrue(home.isFinishing)
        AppRun.settle { rows(board.v(R.id.list_view)).size == 2 }
        assertEquals(listOf("#1  Bilal\nWon 300 · Kills 12 · Matches 5", "#2  Ali\nWon 120 · Kills 4 · Matches 3"),
            rows(board.v(R.id.list_view)).flatMap { texts(it) })
    }

    @Test
    fun paidSoloJoinShowsTheInterstitialAFreeOneDoesNot() {
        db.collection("app_controls").document("ad_settings").set(mapOf("monetizationEnabled" to true,
            "admob" to mapOf("enabled" to true, "interstitialId" to "ca-app-pub-3940256099942544/1033173712"))).result
        (AppRun.context as com.solbelio.v3.MainApplication).onCreate()
        // AdManager outlives each test here (one process for all): an earlier paid join may still hold the 60 s cooldown.
        AdManager::class.java.getDeclaredField("lastInterstitialShownTime").apply { isAccessible = true }.setLong(null, 0L)
        match("gc1", "m1", "SOLO", 10, 4); match("gc1", "m2", "SOLO", 0, 4)
        // The show count before any join; only the paid join may raise it.
        val shows = InterstitialAd.shows
        fun joinFirstSlot() {
            slots()[0].performClick()
            dialog().findViewById<View>(R.id.btn_submit_joining)!!.performClick()
            AppRun.settle { dialogTexts().contains("Joined slot 1! Entry fee deducted.") }
        }
        // The free match is joined first: an interstitial is ready, yet none is shown.
        val details = tapJoin(0, "SOLO #m2")
        assertTrue(AdManager.isInterstitialReady())
        joinFirstSlot()
        assertEquals(shows, InterstitialAd.shows)
        dialog().findViewById<View>(R.id.btn_success_ok)!!.performClick()
        // Then the paid m1 is joined from the same screen.
        rows(list(details)).first { "SOLO #m1" in texts(it) }.findViewById<View>(R.id.join_button)!!.performClick()
        AppRun.settle { dialog().findViewById<View>(R.id.rv_slots)?.visibility == View.VISIBLE }
        joinFirstSlot()
        assertEquals(shows + 1, InterstitialAd.shows)
        // Only the paid join was charged: 100 − 10 = 90.
        assertEquals(90L, balance())
    }

    @Test
    fun joinAsksForAMissingGameNameAndUidSavesThemAndGoesOn() {
        // With both profile fields removed, JOIN leads to the profile form instead of the slot
        // list.
        db.collection("users").document("u1").update(mapOf("inGameName" to FieldValue.delete(), "inGameUid" to FieldValue.delete())).result
        match("gc1", "m7", "SOLO", 10, 4)
        tapJoin(0, "SOLO #m7")
        val form = dialog()
        // Validation checks the game name first, then the UID, one message at a time.
        form.findViewById<View>(R.id.btn_save_profile)!!.performClick()
        assertTrue(dialogTexts().contains("Please enter your In-Game Name"))
        form.findViewById<TextView>(R.id.et_ign)!!.text = "AliNew"
        form.findViewById<View>(R.id.btn_save_profile)!!.performClick()
        assertTrue(dialogTexts().contains("Please enter your In-Game UID"))
        form.findViewById<TextView>(R.id.et_game_uid)!!.text = "8881"
        form.findViewById<View>(R.id.btn_save_profile)!!.performClick()
        // Saving a complete form moves straight on to the slot list.
        AppRun.settle { dialog().findViewById<View>(R.id.rv_slots) != null }
        val user = db.collection("users").document("u1").get().result
        assertEquals(listOf("AliNew", "8881"), listOf(user.getString("inGameName"), user.getString("inGameUid")))
        slots()[0].performClick()
        dialog().findViewById<View>(R.id.btn_submit_joining)!!.performClick()
        AppRun.settle { dialogTexts().contains("Joined slot 1! Entry fee deducted.") }
        // The join uses the name just saved.
        assertEquals("AliNew", players("gc1", "m7").single().getString("ign"))
    }

    @Test
    fun winningScreenshotUploadsOnceAfterTheMatch() {
        // An upload key is stored under app_controls/api_keys for the screenshot upload.
        db.collection("app_controls").document("api_keys").set(mapOf("imgbbKey" to "imgbb-key")).result
        // The match time is five minutes past, so the info screen offers the upload.
        match("gc1", "m6", "SOLO", 10, 4, inMin = -5)
        val details = openCard(home(), 0)
        AppRun.settle { rows(list(details)).isNotEmpty() }
        // Opens the match info screen from the banner each time it is called.
        fun info(): Activity { rows(list(details))[0].findViewById<View>(R.id.match_banner)!!.performClick(); return AppRun.follow(details) }
        val info = info()
        val button = info.v<TextView>(R.id.btn_upload_screenshot)
        assertEquals("Upload Winning Screenshot", button.text.toString())
        button.performClick()
        // Upload starts an image picker for a result; that request is answered below.
        val pick = shadowOf(info).nextStartedActivityForResult
        val file = File(AppRun.context.cacheDir, "win.png")
        // A 40 × 60 PNG is written to the cache directory to act as the picked image.
        file.outputStream().use { Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // Returns the file's URI to the screen as a successful pick.
        shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        AppRun.settle { button.text.toString() == "Uploaded ✓" }
        val shots = db.collection("matches").document("gc1").collection("match_info").document("m6").collection("uploaded_screenshots").get().result.documents
        // Exactly one screenshot record, whose imageUrl is the single key StubServer.FILES holds,
        // so exactly one file was stored.
        assertEquals(listOf("u1 Ali m6 gc1 ${StubServer.FILES.keys.single()}"), shots.map { d -> listOf("userId", "userName", "matchId", "gameCardId", "imageUrl").joinToString(" ") { d.getString(it)!! } })
        assertFalse(button.isEnabled)
        // The screen is finished and a new one opened, so the uploaded state below has to come
        // back from what was stored, not from the finished screen.
        info.finish()
        val again = info().v<TextView>(R.id.btn_upload_screenshot)
        assertEquals("Uploaded ✓" to false, again.text.toString() to again.isEnabled)
    }
}
