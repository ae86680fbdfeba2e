/*
 * Shows one list of matches for a game card (upcoming, ongoing or results, chosen by the
 * collection-path argument). It loads the list as JSON from an HTTP API and loads it again when a
 * Socket.IO event concerns that list. For upcoming matches it also runs the join flow: a Firestore
 * profile check, a balance check, slot picking from the taken slots the API reports, and then
 * either a solo join or a team-details dialog. Both join paths first take the entry fee from the
 * user's Firestore `depositBalance` in a transaction. They then POST to the join API and return
 * the fee with an atomic increment if the API refuses, or if no reply comes and no participant
 * record is found. The binding, the socket and the two dialog fields are shared across these steps
 * and released in onDestroyView.
 */
package com.solbelio.v3

import android.app.AlertDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.solbelio.v3.adapters.FullResultAdapter
import com.solbelio.v3.adapters.MatchesAdapter
import com.solbelio.v3.adapters.OngoingMatchesAdapter
import com.solbelio.v3.adapters.ResultCardAdapter
import com.solbelio.v3.adapters.SlotAdapter
import com.solbelio.v3.databinding.DialogSlotSelectionBinding
import com.solbelio.v3.databinding.DialogTeamJoiningBinding
import com.solbelio.v3.databinding.FragmentMatchesBinding
import com.solbelio.v3.models.OngoingMatch
import com.solbelio.v3.models.RankedPlayerResult
import com.solbelio.v3.models.ResultMatch
import com.solbelio.v3.models.UpcomingMatch
import com.solbelio.v3.utils.UserSessionManager
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.firebase.Timestamp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.CollectionReference
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.QueryDocumentSnapshot
import com.google.firebase.firestore.ktx.firestore
import com.google.firebase.ktx.Firebase
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializer
import io.socket.client.IO
import io.socket.client.Socket
import org.json.JSONArray
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/**
 * Build it through newInstance so both arguments exist. Without them, startListeningForMatches
 * returns before fetching or connecting, and setupRecyclerView attaches no adapter.
 */
class MatchesFragment : Fragment() {

    private var _binding: FragmentMatchesBinding? = null
    /**
     * Valid only from onCreateView to onDestroyView; reading it outside that window throws.
     * showLoading and updateUI test `_binding` themselves because network callbacks can arrive
     * after the view is gone.
     */
    private val binding get() = _binding!!

    private lateinit var db: FirebaseFirestore
    private lateinit var auth: FirebaseAuth

    /**
     * Only one of these three adapters is created, the one matching matchCollectionPath. The other
     * two stay null, so `?.` calls made for other lists do nothing.
     */
    private var matchesAdapter: MatchesAdapter? = null
    private var ongoingMatchesAdapter: OngoingMatchesAdapter? = null
    private var resultCardAdapter: ResultCardAdapter? = null

    /**
     * Both are read from the arguments in onCreate. The path must be exactly "match_results",
     * "upcoming_matches" or "ongoing_matches" to get an adapter, an endpoint and a socket filter.
     */
    private var gameCardId: String? = null
    private var matchCollectionPath: String? = null

    /**
     * Kept as fields so the join callbacks can find the submit button and error text by view id
     * after the dialog is built, and so onDestroyView can dismiss whichever dialog is still open.
     */
    private var slotSelectionDialog: AlertDialog? = null
    private var teamInfoDialog: AlertDialog? = null
    
    /**
     * Set at the start of each fetch and compared when the response arrives. This keeps the
     * spinner up for at least MIN_LOAD_DELAY ms, even when the API answers quickly.
     */
    private var loadStartTime: Long = 0
    private val MIN_LOAD_DELAY = 2000L

    /**
     * Created at most once per view in startListeningForMatches, then disconnected and cleared in
     * onDestroyView, so a recreated view opens a new connection.
     */
    private var mSocket: Socket? = null

    companion object {
        private const val ARG_GAME_CARD_ID = "GAME_CARD_ID"
        private const val ARG_MATCH_COLLECTION_PATH = "MATCH_COLLECTION_PATH"

        @JvmStatic
        fun newInstance(gameCardId: String, matchCollectionPath: String): MatchesFragment {
            return MatchesFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_GAME_CARD_ID, gameCardId)
                    putString(ARG_MATCH_COLLECTION_PATH, matchCollectionPath)
                }
            }
        }
    }

    private val dateTimeFormat = SimpleDateFormat("dd-MM-yyyy hh:mm a", Locale.getDefault())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If arguments are missing, both fields stay null, which turns off loading and joining
        // further on.
        arguments?.let {
            gameCardId = it.getString(ARG_GAME_CARD_ID)
            matchCollectionPath = it.getString(ARG_MATCH_COLLECTION_PATH)
        }
        db = FirebaseFirestore.getInstance()
        auth = FirebaseAuth.getInstance()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentMatchesBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The adapter must be attached before listening starts: the first fetch response hands its
        // data to the adapter field, and a null adapter would drop that data.
        setupRecyclerView()
        
        startListeningForMatches()
        
        // Load Banner Ad
        val adContainer = view.findViewById<FrameLayout>(R.id.banner_ad_container)
        // Checks `activity` first because requireActivity would throw if the fragment were
        // detached.
        if (adContainer != null && activity != null) {
            AdManager.loadBannerAd(requireActivity(), adContainer)
        }
    }

    override fun onResume() {
        super.onResume()
        // Only the upcoming list's adapter gets this call on each return to the screen; for the
        // other list types the field is null and nothing happens.
        matchesAdapter?.refreshStatuses()
    }

    private fun setupRecyclerView() {
        binding.matchesRecyclerView.layoutManager = LinearLayoutManager(requireContext())
        // Any other path value leaves the RecyclerView with a layout manager but no adapter.
        when (matchCollectionPath) {
            "match_results" -> setupResultAdapter()
            "upcoming_matches" -> setupUpcomingAdapter()
            "ongoing_matches" -> setupOngoingAdapter()
        }
    }

    private fun startListeningForMatches() {
        // Without both arguments there is no endpoint and no socket filter, so nothing is fetched
        // or connected.
        if (gameCardId == null || matchCollectionPath == null) return
        
        // Initial fetch
        fetchMatchesFromVPS()

        // Setup real-time socket listener
        if (mSocket == null) {
            try {
                // The socket address comes from the API base string by replacing "/api" with
                // ":3000". A base ending in "/api" therefore becomes the same host on port 3000,
                // with no path.
                mSocket = IO.socket(getString(R.string.api_base_url).replace("/api", ":3000"))
                
                // Maps the argument to the collection names the socket payloads use, for example
                // "match_results" to "results". Any other path gives "", which no specific payload
                // test below matches.
                val targetSubCollection = when(matchCollectionPath) {
                    "match_results" -> "results"
                    "upcoming_matches" -> "upcoming"
                    "ongoing_matches" -> "ongoing"
                    else -> ""
                }

                // Socket.IO calls these handlers on its own thread, so each refetch is moved to
                // the UI thread because fetchMatchesFromVPS touches views. `activity?.` drops the
                // event if the fragment has been detached. args[0] is expected to be the event's
                // JSON payload.
                mSocket?.on("match_added") { args ->
                    val data = args[0] as JSONObject
                    // The upcoming list reloads on every added match whatever its collection. The
                    // other lists reload only when the payload's "collection" names their own
                    // sub-collection. No gameCardId filter is applied for this event.
                    if (data.optString("collection") == targetSubCollection || targetSubCollection == "upcoming") {
                        activity?.runOnUiThread {
                            fetchMatchesFromVPS()
                        }
                    }
                }

                mSocket?.on("match_updated") { args ->
                    val data = args[0] as JSONObject
                    // Same rule as match_added: the upcoming list always reloads, and the others
                    // only for their own collection. The payload's gameCardId is not consulted.
                    if (data.optString("collection") == targetSubCollection || targetSubCollection == "upcoming") {
                        activity?.runOnUiThread {
                            fetchMatchesFromVPS()
                        }
                    }
                }

                mSocket?.on("match_deleted") { args ->
                    val data = args[0] as JSONObject
                    // Unlike added and updated, a deletion also has to belong to this fragment's
                    // game card. For the upcoming list this means any deletion for this card, and
                    // for the others a deletion in their collection for this card.
                    if ((data.optString("collection") == targetSubCollection || targetSubCollection == "upcoming") && data.optString("gameCardId") == gameCardId) {
                        activity?.runOnUiThread {
                            fetchMatchesFromVPS()
                        }
                    }
                }

                // Handle movement events
                // Upcoming and ongoing lists refresh when a match moves to 'ongoing'
                mSocket?.on("match_moved_to_ongoing") { 
                    // The payload is ignored; a move touches both the list it leaves and the list
                    // it enters, so both lists reload.
                    if (targetSubCollection == "upcoming" || targetSubCollection == "ongoing") {
                        activity?.runOnUiThread { fetchMatchesFromVPS() }
                    }
                }

                // Ongoing and results lists refresh when a match moves to 'results'
                mSocket?.on("match_moved_to_results") {
                    // A move into results changes the ongoing list and the results list, so either
                    // of those reloads. The upcoming list ignores this event.
                    if (targetSubCollection == "ongoing" || targetSubCollection == "results") {
                        activity?.runOnUiThread { fetchMatchesFromVPS() }
                    }
                }

                // Handlers are attached before connect, so events that arrive as soon as the
                // connection opens are already handled.
                mSocket?.connect()
            } catch (e: Exception) {
                // If the socket cannot be built, the list still shows the first fetch but gets no
                // live updates.
                Log.e("MatchesFragment", "Socket error", e)
            }
        }
    }

    /**
     * Each call starts a new request and restarts the minimum-spinner timer. If socket events
     * arrive close together, several requests can be in flight, and each response calls
     * finalizeContentDisplay in turn.
     */
    private fun fetchMatchesFromVPS() {
        if (gameCardId == null || matchCollectionPath == null) {
            updateUI(true, "Error: Invalid match data")
            return
        }

        loadStartTime = System.currentTimeMillis()
        showLoading(true)
        // Hiding both the list and the empty view while loading means only the spinner shows until
        // finalizeContentDisplay or an error path picks one of them.
        binding.matchesRecyclerView.visibility = View.GONE
        binding.emptyView.visibility = View.GONE

        val endpoint = when (matchCollectionPath) {
            "match_results" -> "/results/list/$gameCardId"
            "upcoming_matches" -> "/upcoming/list/$gameCardId"
            "ongoing_matches" -> "/ongoing/list/$gameCardId"
            else -> ""
        }

        // For example, a base ending in "/api" with the upcoming path becomes
        // ":3000/api/matches/upcoming/list/<gameCardId>" on the same host.
        val url = getString(R.string.api_base_url).replace("/api", ":3000/api/matches$endpoint")

        val listener = Response.Listener<JSONObject> { response ->
            if (!isAdded) return@Listener
            try {
                if (response.optBoolean("success")) {
                    val dataArray: JSONArray? = response.optJSONArray("data")
                    // Use Gson with a custom Adapter for Firebase Timestamps
                    val gson = GsonBuilder()
                        .registerTypeAdapter(Timestamp::class.java, JsonDeserializer<Timestamp> { json, _, _ ->
                            try {
                                // Timestamps arrive as strings and are read as UTC in the form
                                // with milliseconds and a literal Z. A string without
                                // milliseconds, or with a numeric offset, fails to parse and
                                // becomes the current time instead of stopping the whole list.
                                val dateStr = json.asString
                                val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault())
                                sdf.timeZone = TimeZone.getTimeZone("UTC")
                                sdf.parse(dateStr)?.let { Timestamp(it) } ?: Timestamp.now()
                            } catch (e: Exception) { Timestamp.now() }
                        })
                        .create()

                    // isEmpty decides which of the list or the empty view finalizeContentDisplay
                    // shows; it is false only when the array has at least one element.
                    var isEmpty = true
                    if (dataArray != null && dataArray.length() > 0) {
                        isEmpty = false
                        when (matchCollectionPath) {
                            "match_results" -> {
                                // Gson gets the element type through `.type`, because the plain
                                // List class cannot carry the element type.
                                val type = FetchMatchesResultType().type
                                val matches: List<ResultMatch> = gson.fromJson(dataArray.toString(), type)
                                resultCardAdapter?.updateMatches(matches)
                            }
                            "upcoming_matches" -> {
                                val type = FetchMatchesUpcomingType().type
                                val matches: List<UpcomingMatch> = gson.fromJson(dataArray.toString(), type)
                                matchesAdapter?.updateMatches(matches)
                            }
                            "ongoing_matches" -> {
                                val type = FetchMatchesOngoingType().type
                                val matches: List<OngoingMatch> = gson.fromJson(dataArray.toString(), type)
                                ongoingMatchesAdapter?.updateMatches(matches)
                            }
                        }
                    } else {
                        // A missing or empty array still clears the adapter, so rows from an
                        // earlier fetch do not stay under the empty message.
                        when (matchCollectionPath) {
                            "match_results" -> resultCardAdapter?.updateMatches(emptyList())
                            "upcoming_matches" -> matchesAdapter?.updateMatches(emptyList())
                            "ongoing_matches" -> ongoingMatchesAdapter?.updateMatches(emptyList())
                        }
                    }

                    // Keep the loader visible for at least MIN_LOAD_DELAY
                    val elapsedTime = System.currentTimeMillis() - loadStartTime
                    // Example: if the response comes 600 ms after the fetch started, remainingTime
                    // is 1400, so the display update waits 1400 ms. After 2500 ms the value is
                    // negative and the update runs at once.
                    val remainingTime = MIN_LOAD_DELAY - elapsedTime
                    if (remainingTime > 0) {
                        // The delayed call can run after the fragment is gone, which is why
                        // finalizeContentDisplay checks isAdded itself.
                        Handler(Looper.getMainLooper()).postDelayed({ finalizeContentDisplay(isEmpty) }, remainingTime)
                    } else {
                        finalizeContentDisplay(isEmpty)
                    }
                } else {
                    // A reply with success false skips the minimum-delay wait and shows the
                    // message at once.
                    showLoading(false)
                    updateUI(true, "Failed to load matches.")
                }
            } catch (e: Exception) {
                // Any exception while parsing, including a Gson mismatch, ends in the same empty
                // state with a parse message.
                showLoading(false)
                updateUI(true, "Error parsing matches.")
            }
        }
        val errorListener = Response.ErrorListener {
            if (!isAdded) return@ErrorListener
            // Volley failures such as timeouts or non-2xx responses land here and show the empty
            // view with a network message.
            showLoading(false)
            updateUI(true, "Network Error.")
        }
        val request = JsonObjectRequest(Request.Method.GET, url, null, listener, errorListener)
        MainApplication.requestQueue(requireContext()).add(request)
    }

    private fun finalizeContentDisplay(isEmpty: Boolean) {
        if (!isAdded) return
        showLoading(false)
        if (isEmpty) {
            // Builds the empty message from the path: "upcoming_matches" becomes "No upcoming
            // matches found 👀".
            val typePart = matchCollectionPath?.replace('_', ' ')
            var msg = "No $typePart found 👀"
            if (msg.isNotEmpty()) msg = msg.replaceFirstChar { it.uppercase() }
            updateUI(true, msg)
        } else {
            updateUI(false)
        }
    }

    private fun setupUpcomingAdapter() {
        // MatchesAdapter takes the context, an empty first list, the game card id and four
        // callbacks in positional order. The order must match its constructor. The first starts
        // the join flow. The second opens MatchInfoActivity. The third shows room details. The
        // fourth opens MatchInfoActivity with TRIGGER_UPLOAD set.
        matchesAdapter = MatchesAdapter(
            requireContext(),
            emptyList(),
            gameCardId,
            { checkBalanceAndShowSlotDialog(it) },
            { match ->
                val intent = Intent(requireContext(), MatchInfoActivity::class.java).apply {
                    putExtra("MATCH_DATA", match)
                    putExtra("GAME_CARD_ID", gameCardId)
                }
                startActivity(intent)
            },
            { match ->
                showRoomDetailsBottomSheet(match)
            },
            { match ->
                val intent = Intent(requireContext(), MatchInfoActivity::class.java).apply {
                    putExtra("MATCH_DATA", match)
                    putExtra("GAME_CARD_ID", gameCardId)
                    putExtra("TRIGGER_UPLOAD", true)
                }
                startActivity(intent)
            }
        )
        binding.matchesRecyclerView.adapter = matchesAdapter
    }

    private fun setupOngoingAdapter() {
        // The ongoing list takes no callbacks, so its rows start no action here.
        ongoingMatchesAdapter = OngoingMatchesAdapter(emptyList())
        binding.matchesRecyclerView.adapter = ongoingMatchesAdapter
    }

    private fun setupResultAdapter() {
        // Tapping a result card opens the ranked full-result sheet for that match.
        resultCardAdapter = ResultCardAdapter(emptyList()) { match ->
            showFullResultBottomSheet(match)
        }
        binding.matchesRecyclerView.adapter = resultCardAdapter
    }

    /**
     * Entries are ranked in two passes. First the result values are sorted with
     * ResultKillsComparator, which wraps ResultWinningsComparator, and each gets a 1-based rank
     * from its position; three entries get ranks 1, 2 and 3. The ranked list is then sorted again
     * with ResultRankComparator for display. A match with no results shows an empty sheet.
     */
    private fun showFullResultBottomSheet(match: ResultMatch) {
        if (!isAdded) return

        val bottomSheetView = LayoutInflater.from(requireContext()).inflate(R.layout.bottom_sheet_full_result, null)
        val bottomSheetDialog = BottomSheetDialog(requireContext())
        bottomSheetDialog.setContentView(bottomSheetView)

        val rvFullResult = bottomSheetView.findViewById<RecyclerView>(R.id.rv_full_result_list)

        // Rank the entries and assign 1-based positions
        val rankedList = mutableListOf<RankedPlayerResult>()
        if (match.results.isNotEmpty()) {
            val sortedResults = match.results.values.sortedWith(ResultKillsComparator(ResultWinningsComparator()))
            sortedResults.forEachIndexed { index, entry ->
                rankedList.add(RankedPlayerResult(rank = index + 1, data = entry))
            }
        }

        val sortedResults = rankedList.sortedWith(ResultRankComparator())

        if (rvFullResult != null) {
            rvFullResult.layoutManager = LinearLayoutManager(requireContext())
            rvFullResult.adapter = FullResultAdapter(sortedResults)
        } else {
            // If the layout lacks the list view, the sheet still opens, just without rows.
            Log.e("MatchesFragment", "rv_full_result_list not found in layout!")
        }

        bottomSheetDialog.show()
    }

    /**
     * This starts the join flow, and the user id comes from UserSessionManager, not FirebaseAuth.
     * The order is: read the profile, then complete it if inGameName or inGameUid is missing or
     * empty, then the balance gate, then slot selection.
     */
    private fun checkBalanceAndShowSlotDialog(match: UpcomingMatch) {
        val uid = UserSessionManager.getUserId(requireContext())
        if (uid == null) {
            showToast("Please login first.")
            return
        }

        // Check Profile Completeness
        showLoading(true)
        db.collection("users").document(uid).get()
            .addOnSuccessListener { userDoc ->
                if (!isAdded) return@addOnSuccessListener
                showLoading(false)
                
                if (!userDoc.exists()) {
                    showToast("Error: Could not find user profile.")
                    return@addOnSuccessListener
                }

                val ign = userDoc.getString("inGameName")
                val uniqueId = userDoc.getString("inGameUid")

                // A blank or missing value in either field counts as missing, so the user must
                // complete both before the balance is checked.
                if (ign.isNullOrEmpty() || uniqueId.isNullOrEmpty()) {
                    // Missing Profile Data -> Show Complete Profile Dialog
                    showCompleteProfileDialog(uid, ign, uniqueId, match)
                } else {
                    // Profile Data Present -> Proceed to Balance Check
                    proceedToBalanceCheck(uid, match, userDoc)
                }
            }
            .addOnFailureListener { e ->
                if (!isAdded) return@addOnFailureListener
                showLoading(false)
                showToast("Error checking profile: ${e.message}")
                Log.e("ProfileCheck", "Error fetching user document", e)
            }
    }

    /**
     * Pre-fills any values already there, checks that both trimmed fields are non-empty, and
     * writes them with update. The button is disabled during the save so repeated taps cannot send
     * several writes. After saving, the profile is read again so the balance check sees fresh
     * data.
     */
    private fun showCompleteProfileDialog(uid: String, existingIgn: String?, existingGameUid: String?, match: UpcomingMatch) {
        if (!isAdded) return

        val dialogView = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_complete_profile, null)
        val dialog = AlertDialog.Builder(requireContext())
            .setView(dialogView)
            .create()
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)

        val etIgn = dialogView.findViewById<TextInputEditText>(R.id.et_ign)
        val etUid = dialogView.findViewById<TextInputEditText>(R.id.et_game_uid)
        val btnSave = dialogView.findViewById<MaterialButton>(R.id.btn_save_profile)
        val tvError = dialogView.findViewById<TextView>(R.id.tv_profile_error)

        // Pre-fill if data is partially there
        if (existingIgn != null) etIgn.setText(existingIgn)
        if (existingGameUid != null) etUid.setText(existingGameUid)

        btnSave.setOnClickListener {
            val newIgn = etIgn.text.toString().trim()
            val newUid = etUid.text.toString().trim()

            if (newIgn.isEmpty()) {
                tvError.text = "Please enter your In-Game Name"
                tvError.visibility = View.VISIBLE
                return@setOnClickListener
            }
            if (newUid.isEmpty()) {
                tvError.text = "Please enter your In-Game UID"
                tvError.visibility = View.VISIBLE
                return@setOnClickListener
            }

            // Save and Continue
            btnSave.isEnabled = false
            btnSave.text = "Saving..."
            tvError.visibility = View.GONE

            val updates = hashMapOf<String, Any>(
                "inGameName" to newIgn,
                "inGameUid" to newUid
            )

            // Firestore update requires the document to exist; checkBalanceAndShowSlotDialog has
            // already confirmed that before this dialog opens.
            db.collection("users").document(uid)
                .update(updates)
                .addOnSuccessListener {
                    if (!isAdded) return@addOnSuccessListener
                    dialog.dismiss()
                    showToast("Profile updated! ✅")
                    
                    // Re-fetch and proceed to balance check
                    showLoading(true)
                    db.collection("users").document(uid).get()
                        .addOnSuccessListener { updatedDoc ->
                            if (!isAdded) return@addOnSuccessListener
                            showLoading(false)
                            // If the re-read finds no document, the spinner stops and the flow
                            // ends with no message.
                            if (updatedDoc.exists()) {
                                proceedToBalanceCheck(uid, match, updatedDoc)
                            }
                        }
                        .addOnFailureListener { e ->
                            if (!isAdded) return@addOnFailureListener
                            showLoading(false)
                            showToast("Error: ${e.message}")
                        }
                }
                .addOnFailureListener { e ->
                    if (!isAdded) return@addOnFailureListener
                    // Restores the button so the user can try again, with the error shown inside
                    // the dialog.
                    btnSave.isEnabled = true
                    btnSave.text = "SAVE & CONTINUE"
                    tvError.text = "Failed to save: ${e.message}"
                    tvError.visibility = View.VISIBLE
                }
        }

        dialog.show()
    }

    /**
     * Works out how many slots to pick and the fee to check. SQUAD means 4, DUO 2 and anything
     * else 1. PER_TEAM brings team types down to 1 slot. A positive entryFeeMultiplier replaces
     * the slot count in the fee. Example: a SQUAD match with fee 10 and multiplier 0 needs 4 slots
     * and 40; with PER_TEAM it needs 1 slot and 10. A balance of 25 against 40 opens the
     * low-balance dialog asking for 15.
     */
    private fun proceedToBalanceCheck(uid: String, match: UpcomingMatch, userDoc: DocumentSnapshot) {
        val numSlots = when (match.matchType.uppercase()) {
            "SQUAD" -> 4
            "DUO" -> 2
            else -> 1
        }
        val finalSlotsToSelect = if (match.slotMode == "PER_TEAM" && numSlots > 1) 1 else numSlots
        val multiplier = if (match.entryFeeMultiplier > 0) match.entryFeeMultiplier else finalSlotsToSelect
        val totalEntryFee = match.entryFee.toLong() * multiplier
        // A missing depositBalance counts as 0. This gate does not reserve anything; the
        // transactions re-check the balance when the fee is actually taken.
        val currentBalance = userDoc.getLong("depositBalance") ?: 0L

        if (currentBalance >= totalEntryFee) {
            showSlotSelectionDialog(match, finalSlotsToSelect)
        } else {
            showLowBalanceDialog(totalEntryFee - currentBalance)
        }
    }

    private fun showLowBalanceDialog(amountNeeded: Long) {
        val dialogView = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_low_balance, null)
        val dialog = AlertDialog.Builder(requireContext()).setView(dialogView).create()
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        
        val tvMsg = dialogView.findViewById<TextView>(R.id.tv_low_balance_message)
        val btnAdd = dialogView.findViewById<MaterialButton>(R.id.btn_add_now)
        
        // amountNeeded is the shortfall, not the full fee, and is always positive because this
        // dialog opens only when the balance is below the fee.
        tvMsg.text = "You need $amountNeeded more Diamonds 💎\nto join this match. Deposit now!"
        
        btnAdd.setOnClickListener { 
            // FROM_MATCH_JOIN tells WalletActivity where the user came from; the dialog is closed
            // after the wallet starts.
            val intent = Intent(requireContext(), WalletActivity::class.java)
            intent.putExtra("FROM_MATCH_JOIN", true)
            startActivity(intent)
            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     * Builds the slot dialog, loads taken slots from the participants API, and lets SlotAdapter
     * report the current selection into selectedSlots. Submit stays disabled until exactly
     * requiredSlots are picked. Each call replaces slotSelectionDialog, and the join callbacks
     * later look up views through that field.
     */
    private fun showSlotSelectionDialog(match: UpcomingMatch, requiredSlots: Int) {
        if (gameCardId == null) { showToast("Error: Game ID missing"); return }

        val selectedSlots = mutableSetOf<Int>()
        val dialogBinding = DialogSlotSelectionBinding.inflate(LayoutInflater.from(requireContext()))
        val dialogBuilder = AlertDialog.Builder(requireContext()).setView(dialogBinding.root)
        slotSelectionDialog = dialogBuilder.create()
        slotSelectionDialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
        slotSelectionDialog?.setCancelable(true)
        slotSelectionDialog?.setCanceledOnTouchOutside(true)

        // When the dialog closes while a join is still "Processing...", the match's row is redrawn
        // so its state reflects the outcome when it arrives.
        slotSelectionDialog?.setOnDismissListener {
            val dialog = slotSelectionDialog
            val btnSubmit = dialog?.findViewById<Button>(R.id.btn_submit_joining)
            if (btnSubmit?.text == "Processing...") {
                matchesAdapter?.notifyItemChanged(matchesAdapter!!.getMatchPosition(match.id))
            }
        }

        dialogBinding.tvSlotDialogTitle.text = "Select $requiredSlots Slot(s) for ${match.title}"
        dialogBinding.tvAvailableSlotsInfo.text = "Loading available slots..."
        dialogBinding.pbLoadingSlots.visibility = View.VISIBLE
        dialogBinding.rvSlots.visibility = View.GONE
        // The button text signals the path: more than one slot means team details follow, one slot
        // means a solo join.
        if (requiredSlots > 1) dialogBinding.btnSubmitJoining.text = "Submit Team Slots"
        else dialogBinding.btnSubmitJoining.text = "Submit Solo Joining"
        dialogBinding.btnSubmitJoining.isEnabled = false
        dialogBinding.tvSlotErrorMessage.visibility = View.VISIBLE
        dialogBinding.tvSlotErrorMessage.text = "Selected 0/$requiredSlots slots"

        val url = getString(R.string.api_base_url).replace("/api", ":3000/api/matches/participants/list/${match.id}")

        val listener = Response.Listener<JSONObject> { response ->
            if (!isAdded) return@Listener
            // Taken slots come from each participant's slotNumber, and entries without one (read
            // as -1) are skipped. A reply with success false leaves the set empty, so all slots
            // appear free.
            val takenSlots = mutableSetOf<Int>()
            if (response.optBoolean("success")) {
                val dataArray = response.optJSONArray("data")
                if (dataArray != null) {
                    for (i in 0 until dataArray.length()) {
                        val obj = dataArray.optJSONObject(i)
                        if (obj != null) {
                            val slot = obj.optInt("slotNumber", -1)
                            if (slot != -1) takenSlots.add(slot)
                        }
                    }
                }
            }
            
            // Example: 48 players with 45 taken leaves 3. If 4 are required, the error shows and
            // no grid is built. The label never shows below 0.
            val availableSlotsCount = match.totalPlayers - takenSlots.size
            dialogBinding.tvAvailableSlotsInfo.text = "(${maxOf(availableSlotsCount, 0)} slots available)"
            dialogBinding.pbLoadingSlots.visibility = View.GONE

            // The first check applies only when capacity is positive; a capacity of 0 or less
            // falls to the next block, which reports it as not set.
            if (availableSlotsCount < requiredSlots && match.totalPlayers > 0) {
                dialogBinding.tvSlotErrorMessage.text = "Sorry, only $availableSlotsCount slots left. (Need $requiredSlots)"
                dialogBinding.tvSlotErrorMessage.visibility = View.VISIBLE
                dialogBinding.btnSubmitJoining.isEnabled = false
                return@Listener
            }

            if (match.totalPlayers <= 0) {
                dialogBinding.tvSlotErrorMessage.text = "Match capacity not set."
                dialogBinding.tvSlotErrorMessage.visibility = View.VISIBLE
                dialogBinding.btnSubmitJoining.isEnabled = false
                return@Listener
            }

            // Each selection change from SlotAdapter replaces the whole set, then enables submit
            // only at exactly requiredSlots and updates the counter.
            val adapter = SlotAdapter(match.totalPlayers, takenSlots, requiredSlots) { currentSelectedSlotNumbers ->
                selectedSlots.clear(); selectedSlots.addAll(currentSelectedSlotNumbers)
                dialogBinding.btnSubmitJoining.isEnabled = selectedSlots.size == requiredSlots
                dialogBinding.tvSlotErrorMessage.text = "Selected ${selectedSlots.size}/$requiredSlots slots"
            }
            // The slot grid has five columns.
            dialogBinding.rvSlots.layoutManager = GridLayoutManager(requireContext(), 5)
            dialogBinding.rvSlots.adapter = adapter
            dialogBinding.rvSlots.visibility = View.VISIBLE
            dialogBinding.btnSubmitJoining.isEnabled = false
        }
        val errorListener = Response.ErrorListener { error ->
            if (!isAdded) return@ErrorListener
            Log.e("SlotDialog", "Error fetching participants from API", error)
            dialogBinding.pbLoadingSlots.visibility = View.GONE
            dialogBinding.tvAvailableSlotsInfo.text = "Error loading slots."
            dialogBinding.tvSlotErrorMessage.text = "Could not load slot information."
            dialogBinding.tvSlotErrorMessage.visibility = View.VISIBLE
            dialogBinding.btnSubmitJoining.isEnabled = false
        }
        val request = JsonObjectRequest(Request.Method.GET, url, null, listener, errorListener)
        MainApplication.requestQueue(requireContext()).add(request)

        // The count is checked again on click as a second guard, then the button shows
        // "Processing..." and is disabled so it cannot send a second join. The dismiss listener
        // tests this exact text.
        dialogBinding.btnSubmitJoining.setOnClickListener {
            if (selectedSlots.size != requiredSlots) {
                dialogBinding.tvSlotErrorMessage.text = "Please select exactly $requiredSlots slots."
                dialogBinding.tvSlotErrorMessage.visibility = View.VISIBLE
                return@setOnClickListener
            }
            it.isEnabled = false
            (it as Button).text = "Processing..."
            dialogBinding.tvSlotErrorMessage.visibility = View.GONE
            // Only SOLO joins straight from this dialog. Every other type, including a PER_TEAM
            // squad where one slot was picked, closes this dialog and opens the team dialog with
            // the slots sorted ascending.
            if (match.matchType.uppercase() == "SOLO") fetchUserDetailsAndJoin(match, selectedSlots.first())
            else { slotSelectionDialog?.dismiss(); showTeamInfoDialog(match, selectedSlots.toList().sorted()) }
        }
        slotSelectionDialog?.show()
    }

    /**
     * Reads the profile again because joining needs the mobile number, which is sent as
     * accountNumber; a missing inGameName, inGameUid or mobile stops the join. The submit button
     * and error text are looked up through slotSelectionDialog so onFailureJoin can reset them.
     */
    private fun fetchUserDetailsAndJoin(match: UpcomingMatch, slot: Int) {
        val uid = UserSessionManager.getUserId(requireContext())
        if (uid == null) { onFailureJoin(null, null, "User not logged in.", null, match); return }
        val btnSubmit = slotSelectionDialog?.findViewById<Button>(R.id.btn_submit_joining)
        val tvSlotErrorMessage = slotSelectionDialog?.findViewById<TextView>(R.id.tv_slot_error_message)
        tvSlotErrorMessage?.text = "Fetching your details..."; tvSlotErrorMessage?.visibility = View.VISIBLE
        db.collection("users").document(uid).get()
            .addOnSuccessListener { doc ->
                if (!isAdded) return@addOnSuccessListener
                if (doc.exists()) {
                    val ign = doc.getString("inGameName"); val gameUid = doc.getString("inGameUid")
                    val accountNumber = doc.getString("mobile") // Fetch mobile as accountNumber
                    if (ign.isNullOrEmpty() || gameUid.isNullOrEmpty() || accountNumber.isNullOrEmpty()) {
                        showToast("Profile incomplete (IGN, Game UID, Mobile missing). Update profile."); onFailureJoin(btnSubmit, tvSlotErrorMessage, "Profile incomplete.", null, match); return@addOnSuccessListener
                    }
                    // The solo entry is marked as its own leader with team name "SOLO", and its
                    // slot is the one picked. The same map is later wrapped as participantData in
                    // the join request.
                    val joinData = hashMapOf<String, Any?>(
                        "ign" to ign, 
                        "gameUid" to gameUid,
                        "accountNumber" to accountNumber,
                        "slotNumber" to slot, 
                        "joinTime" to FieldValue.serverTimestamp(),
                        "userId" to uid, 
                        "teamName" to "SOLO", 
                        "isLeader" to true
                    )
                    joinMatchWithDetails(match, slot, joinData)
                } else {
                    showToast("Error fetching profile data."); onFailureJoin(btnSubmit, tvSlotErrorMessage, "Profile not found.", null, match)
                }
            }
            .addOnFailureListener { e -> if (!isAdded) return@addOnFailureListener; Log.e("FetchUserDetails", "Error fetching user", e); showToast("Error fetching details: ${e.message}"); onFailureJoin(btnSubmit, tvSlotErrorMessage, "Failed to fetch details.", e, match) }
    }

    private fun joinMatchWithDetails(match: UpcomingMatch, slotNumber: Int, data: HashMap<String, Any?>) {
        if (gameCardId == null) { onFailureJoin(null, null, "Error: Game ID missing", null, match); return }

        val btnSubmit = slotSelectionDialog?.findViewById<Button>(R.id.btn_submit_joining)
        val tvSlotErrorMessage = slotSelectionDialog?.findViewById<TextView>(R.id.tv_slot_error_message)
        // The user id is read back from the map built by fetchUserDetailsAndJoin; a missing or
        // non-string value stops the join.
        val uid = data["userId"] as? String ?: run { onFailureJoin(btnSubmit, tvSlotErrorMessage, "User ID Error", null, match); return }

        // The solo path deducts the base entryFee, without entryFeeMultiplier.
        val entryFee = match.entryFee.toLong()

        // Firestore refs for the duplicate-entry check and the balance deduction
        val participantCollectionRef = db.collection("game_cards")
            .document(gameCardId!!)
            .collection("upcoming_matches")
            .document(match.id)
            .collection("participants")
        val userRef = db.collection("users").document(uid)

        // Any existing participant document with this userId in the match's Firestore participants
        // collection blocks the join before any money is taken.
        participantCollectionRef.whereEqualTo("userId", uid).limit(1).get()
            .addOnSuccessListener { existingSnap ->
                if (!isAdded) return@addOnSuccessListener
                if (!existingSnap.isEmpty) {
                    onFailureJoin(btnSubmit, tvSlotErrorMessage, "Failed: You have already joined this match.", null, match)
                    return@addOnSuccessListener
                }
                // Proceed with the Firestore balance transaction, then call the join API
                runJoinTransaction(
                    participantsRef = participantCollectionRef,
                    userRef = userRef,
                    slotNumber = slotNumber,
                    entryFee = entryFee,
                    data = data,
                    submitButton = btnSubmit,
                    errorView = tvSlotErrorMessage,
                    match = match
                )
            }
            .addOnFailureListener { e ->
                if (!isAdded) return@addOnFailureListener
                onFailureJoin(btnSubmit, tvSlotErrorMessage, "Failed to verify previous entry.", e, match)
            }
    }

    /**
     * Takes the fee first, then asks the API to register the player, and returns the fee if the
     * API refuses or cannot be reached. The transaction reads the balance and throws if it is
     * short; otherwise it writes the balance minus the fee, so 50 with a fee of 20 becomes 30.
     * Firestore may run this function more than once if the document changes during the
     * transaction.
     */
    private fun runJoinTransaction(
        participantsRef: CollectionReference,
        userRef: DocumentReference,
        slotNumber: Int,
        entryFee: Long,
        data: HashMap<String, Any?>,
        submitButton: Button?,
        errorView: TextView?,
        match: UpcomingMatch
    ) {
        // Deduct entry fee from wallet in a Firestore transaction (pre-deduct, refund on API failure)
        Firebase.firestore.runTransaction { transaction ->
            val userSnapshot = transaction.get(userRef)
            val currentBalance = userSnapshot.getLong("depositBalance") ?: 0L
            if (currentBalance < entryFee) throw Exception("Insufficient balance. Need $entryFee, have $currentBalance.")
            transaction.update(userRef, "depositBalance", currentBalance - entryFee)
        }.addOnSuccessListener {
            if (!isAdded) return@addOnSuccessListener

            // Balance deducted — now call the VPS join API to register the player
            val url = getString(R.string.api_base_url).replace("/api", ":3000/api/matches/participants/join")
            val body = JSONObject()
            body.put("matchId", match.id)
            body.put("gameCardId", gameCardId)
            body.put("slotNumber", slotNumber)
            body.put("participantData", JSONObject(data))

            val listener = Response.Listener<JSONObject> { response ->
                if (!isAdded) return@Listener
                // On success, the slot dialog closes and the row is marked joined. A paid match
                // (fee above 0) also shows an interstitial and runs the first-paid-match referral
                // step.
                if (response.optBoolean("success")) {
                    showSuccessDialog("Joined slot $slotNumber! Entry fee deducted.")
                    slotSelectionDialog?.dismiss()
                    matchesAdapter?.updateJoinedStatus(match.id, true)
                    if (entryFee > 0 && isAdded) {
                        AdManager.showInterstitialAd(requireActivity())
                        triggerReferralOnPaidMatchJoin()
                    }
                } else {
                    // API rejected join — refund the deducted amount
                    userRef.update("depositBalance", FieldValue.increment(entryFee))
                    onFailureJoin(submitButton, errorView, "Failed: ${response.optString("error")}", null, match)
                }
            }
            val errorListener = Response.ErrorListener {
                if (!isAdded) return@ErrorListener
                // No reply (e.g. a timeout) may come after the server registered the player: refund only if not listed
                participantsRef.whereEqualTo("userId", data["userId"]).limit(1).get().addOnCompleteListener { joined ->
                    if (!isAdded) return@addOnCompleteListener
                    // If the participant is found, the join succeeded on the server, so the
                    // success path runs with a made-up `{"success": true}` reply and no refund. If
                    // the lookup fails or finds nothing, the fee is returned.
                    if (joined.isSuccessful && !joined.result.isEmpty) { listener.onResponse(JSONObject().put("success", true)); return@addOnCompleteListener }
                    // Network error — refund the deducted amount
                    userRef.update("depositBalance", FieldValue.increment(entryFee))
                    onFailureJoin(submitButton, errorView, "Network Error. Amount refunded.", null, match)
                }
            }
            val request = JsonObjectRequest(Request.Method.POST, url, body, listener, errorListener)
            // Sent once: a retry after a timeout would join again, and its refusal would refund a joined player
            request.setRetryPolicy(DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT))
            MainApplication.requestQueue(requireContext()).add(request)

        }.addOnFailureListener { e ->
            if (!isAdded) return@addOnFailureListener
            Log.e("JoinMatch", "Transaction failed", e)
            // The transaction's own exception text starts with "Insufficient balance", which is
            // how the short-balance case gets its own message.
            val userMessage = if (e.message?.startsWith("Insufficient balance") == true) {
                "Failed: Not enough balance."
            } else {
                "Failed to deduct balance: ${e.message ?: "Unknown error"}"
            }
            onFailureJoin(submitButton, errorView, userMessage, null, match)
        }
    }

    /**
     * Resets the solo join UI after any failure: it shows the toast, restores and re-enables the
     * submit button with the label for the match type, shows the message in the dialog, and
     * redraws the match's row.
     */
    private fun onFailureJoin(button: Button?, errorView: TextView?, message: String, e: Exception?, match: UpcomingMatch?) {
        if (!isAdded) return
        // The exception text is added only if it differs from the message and the message lacks
        // "Failed:". For example, "Failed to fetch details." with an exception toasts "Failed to
        // fetch details.: <exception message>", but "Failed: Not enough balance." is shown as it
        // is.
        showToast(message + if (e != null && e.message != message && !message.contains("Failed:")) ": ${e.message}" else "")
        button?.isEnabled = true
        button?.text = if (match?.matchType?.uppercase() == "DUO" || match?.matchType?.uppercase() == "SQUAD") "Submit Team Slots" else "Submit Solo Joining"
        errorView?.text = message; errorView?.visibility = View.VISIBLE
        if (e != null) Log.e("JoinMatch", message, e)
        match?.let {
            matchesAdapter?.notifyItemChanged(matchesAdapter!!.getMatchPosition(it.id))
        }
    }

    /**
     * The team dialog cannot be cancelled by the user, so only the success path and onDestroyView
     * close it. It loads the leader's profile, requiring inGameName, inGameUid and mobile, and
     * fills the leader fields. Then it adds one input row per extra slot, labelled from Player 2.
     */
    private fun showTeamInfoDialog(match: UpcomingMatch, slots: List<Int>) {
        if (!isAdded) return
        val uid = UserSessionManager.getUserId(requireContext())
        if (uid == null) { showToast("User not logged in."); return }
        val dialogBinding = DialogTeamJoiningBinding.inflate(LayoutInflater.from(requireContext()))
        val dialogBuilder = AlertDialog.Builder(requireContext()).setView(dialogBinding.root)
        teamInfoDialog = dialogBuilder.create()
        teamInfoDialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
        teamInfoDialog?.setCancelable(false)

        teamInfoDialog?.setOnDismissListener {
            val dialog = teamInfoDialog
            val btnSubmitTeam = dialog?.findViewById<Button>(R.id.btn_submit_team)
            if (btnSubmitTeam?.text == "Processing...") {
                matchesAdapter?.notifyItemChanged(matchesAdapter!!.getMatchPosition(match.id))
            }
        }

        val requiredTeammates = slots.size
        dialogBinding.tvTeamDialogTitle.text = "Enter Your ${match.matchType.uppercase()} Team Details (Slots: ${slots.joinToString(", ")})"
        dialogBinding.layoutTeammates.removeAllViews()
        dialogBinding.pbTeamLoading.visibility = View.VISIBLE
        dialogBinding.layoutTeamDetails.visibility = View.GONE
        dialogBinding.btnSubmitTeam.isEnabled = false
        dialogBinding.tvTeamError.visibility = View.GONE

        db.collection("users").document(uid).get()
            .addOnSuccessListener { userDoc ->
                if (!isAdded) return@addOnSuccessListener
                if (userDoc.exists()) {
                    val leaderIgn = userDoc.getString("inGameName"); val leaderGameUid = userDoc.getString("inGameUid")
                    val leaderMobile = userDoc.getString("mobile") // Fetch mobile for accountNumber
                    if (leaderIgn.isNullOrEmpty() || leaderGameUid.isNullOrEmpty()) {
                        onFailureTeamJoin(dialogBinding, "Error: Your profile is incomplete. Please update your In-Game Name and UID first.", false)
                    } else if (leaderMobile.isNullOrEmpty()) {
                        onFailureTeamJoin(dialogBinding, "Error: Your mobile number is missing. Please update your profile.", false)
                    } else {
                        dialogBinding.etLeaderIgn.setText(leaderIgn); dialogBinding.etLeaderUid.setText(leaderGameUid)
                        dialogBinding.pbTeamLoading.visibility = View.GONE; dialogBinding.layoutTeamDetails.visibility = View.VISIBLE; dialogBinding.btnSubmitTeam.isEnabled = true
                        val inflater = LayoutInflater.from(requireContext())
                        // One row per slot after the leader's. Four slots give rows for Players 2
                        // to 4; a single slot gives no rows, and only a team name is asked for.
                        for (i in 1 until requiredTeammates) {
                            val teammateView = inflater.inflate(R.layout.item_teammate_input, dialogBinding.layoutTeammates, false) as ViewGroup
                            teammateView.findViewById<TextView>(R.id.tv_player_label)?.text = "Player ${i + 1}"
                            dialogBinding.layoutTeammates.addView(teammateView)
                        }
                    }
                } else { onFailureTeamJoin(dialogBinding, "Error: Your profile not found.", false) }
            }
            .addOnFailureListener { e -> if (!isAdded) return@addOnFailureListener; onFailureTeamJoin(dialogBinding, "Error fetching your profile: ${e.message}", false) }

        // Validation stops at the first empty field. Row index i is Player i + 2, because Player 1
        // is the leader. Only when every row is valid is the join started, with the loading state
        // shown.
        dialogBinding.btnSubmitTeam.setOnClickListener { btn ->
            val teamName = dialogBinding.etTeamName.text.toString().trim(); if (teamName.isEmpty()) { onFailureTeamJoin(dialogBinding, "Please enter a Team Name.", false); return@setOnClickListener }
            val teammateDetailsList = mutableListOf<Map<String, String>>(); var isValid = true
            for (i in 0 until dialogBinding.layoutTeammates.childCount) {
                val playerView = dialogBinding.layoutTeammates.getChildAt(i) as ViewGroup; val etIgn = playerView.findViewById<TextInputEditText>(R.id.et_teammate_ign); val etUid = playerView.findViewById<TextInputEditText>(R.id.et_teammate_uid)
                val ign = etIgn?.text?.toString()?.trim() ?: ""; val uid = etUid?.text?.toString()?.trim() ?: ""
                if (ign.isEmpty()) { onFailureTeamJoin(dialogBinding, "Please enter In-Game Name for Player ${i + 2}.", false); isValid = false; break }
                if (uid.isEmpty()) { onFailureTeamJoin(dialogBinding, "Please enter Game UID for Player ${i + 2}.", false); isValid = false; break }
                teammateDetailsList.add(mapOf("ign" to ign, "gameUid" to uid))
            }
            if (isValid) { onLoadingTeamJoin(dialogBinding, "Joining team..."); joinTeamMatchDirectly(match, slots, teamName, teammateDetailsList, dialogBinding) }
        }
        teamInfoDialog?.show()
    }

    /**
     * The fee is the base entryFee times entryFeeMultiplier if that is positive, or else times the
     * number of slots. For example, DUO with two slots, fee 15 and multiplier 0 gives 30. Only the
     * leader's userId is checked for an earlier entry.
     */
    private fun joinTeamMatchDirectly(match: UpcomingMatch, slots: List<Int>, teamName: String, teammateDetailsList: List<Map<String, String>>, dialogBinding: DialogTeamJoiningBinding) {
        if (gameCardId == null) { onFailureTeamJoin(dialogBinding, "Error: Game ID missing.", false); return }
        val leaderUserId = UserSessionManager.getUserId(requireContext())
        if (leaderUserId == null) { onFailureTeamJoin(dialogBinding, "User not logged in.", false); return }

        val leaderRef = db.collection("users").document(leaderUserId)
        val numSlots = slots.size
        val multiplier = if (match.entryFeeMultiplier > 0) match.entryFeeMultiplier else numSlots
        val totalEntryFee = match.entryFee.toLong() * multiplier
        val participantsRef = db.collection("game_cards").document(gameCardId!!).collection("upcoming_matches").document(match.id).collection("participants")

        participantsRef.whereEqualTo("userId", leaderUserId).limit(1).get().addOnSuccessListener { existingSnap ->
            if (!isAdded) return@addOnSuccessListener
            if (!existingSnap.isEmpty) {
                onFailureTeamJoin(dialogBinding, "Failed: You have already joined this match.", false); return@addOnSuccessListener
            }
            runTeamJoinTransaction(participantsRef, leaderRef, leaderUserId, slots, totalEntryFee, teamName, teammateDetailsList, dialogBinding, match)
        }.addOnFailureListener { e ->
            if (!isAdded) return@addOnFailureListener
            onFailureTeamJoin(dialogBinding, "Error checking existing players: ${e.message}", false)
        }
    }

    /**
     * Charges the whole team fee to the leader in one transaction, which also reads the leader's
     * profile from the same snapshot. It then POSTs every slot to the team join API. Refunds and
     * the no-reply check follow the solo path, keyed on the leader's userId.
     */
    private fun runTeamJoinTransaction(
        participantsRef: CollectionReference,
        leaderRef: DocumentReference,
        leaderUserId: String,
        slots: List<Int>,
        totalEntryFee: Long,
        teamName: String,
        teammateDetailsList: List<Map<String, String>>,
        dialogBinding: DialogTeamJoiningBinding,
        match: UpcomingMatch
    ) {
        Firebase.firestore.runTransaction { transaction ->
            val leaderSnapshot = transaction.get(leaderRef)
            val currentBalance = leaderSnapshot.getLong("depositBalance") ?: 0L

            // Fetch leader profile fields in the same read pass
            val leaderIgn = leaderSnapshot.getString("inGameName") ?: ""
            val leaderGameUid = leaderSnapshot.getString("inGameUid") ?: ""
            val leaderMobile = leaderSnapshot.getString("mobile") ?: ""

            if (currentBalance < totalEntryFee) throw Exception("Insufficient balance. Need $totalEntryFee, have $currentBalance.")
            transaction.update(leaderRef, "depositBalance", currentBalance - totalEntryFee)

            // The transaction's return value becomes `profileData` in the success listener, so the
            // profile is taken from the same read as the balance.
            hashMapOf(
                "leaderIgn" to leaderIgn,
                "leaderGameUid" to leaderGameUid,
                "leaderMobile" to leaderMobile
            )
        }.addOnSuccessListener { profileData ->
            if (!isAdded) return@addOnSuccessListener

            val leaderIgn = profileData["leaderIgn"] as String
            val leaderGameUid = profileData["leaderGameUid"] as String
            val leaderMobile = profileData["leaderMobile"] as String

            // Build participantsData array for the join_team API
            val participantsArray = JSONArray()
            // Slots are sorted ascending, so the leader takes the lowest slot. For slots [7, 8, 9,
            // 10], the leader gets 7 and teammate rows 0 to 2 get 8 to 10. There are slots.size −
            // 1 teammate rows, so index − 1 always finds a row.
            slots.forEachIndexed { index, slotNumber ->
                val participant = if (index == 0) {
                    // Leader participant
                    JSONObject().apply {
                        put("ign", leaderIgn)
                        put("gameUid", leaderGameUid)
                        put("accountNumber", leaderMobile)
                        put("slotNumber", slotNumber)
                        put("userId", leaderUserId)
                        put("teamName", teamName)
                        put("isLeader", true)
                    }
                } else {
                    // Teammate — map the teammateDetailsList (index-1 because leader is index 0)
                    val teammate = teammateDetailsList[index - 1]
                    JSONObject().apply {
                        put("ign", teammate["ign"] ?: "")
                        put("gameUid", teammate["gameUid"] ?: "")
                        // Teammates are sent with empty accountNumber and userId, so only the
                        // leader is linked to an account.
                        put("accountNumber", "")
                        put("slotNumber", slotNumber)
                        put("userId", "")
                        put("teamName", teamName)
                        put("isLeader", false)
                    }
                }
                participantsArray.put(participant)
            }

            val url = getString(R.string.api_base_url).replace("/api", ":3000/api/matches/participants/join_team")
            val body = JSONObject().apply {
                put("matchId", match.id)
                put("gameCardId", gameCardId)
                put("participantsData", participantsArray)
            }

            val listener = Response.Listener<JSONObject> { response ->
                if (!isAdded) return@Listener
                if (response.optBoolean("success")) {
                    showSuccessDialog("Team '$teamName' Joined successfully!")
                    // Both dialogs close on success. The slot dialog was already dismissed before
                    // the team dialog opened, so this second dismiss has no further effect.
                    teamInfoDialog?.dismiss(); slotSelectionDialog?.dismiss()
                    matchesAdapter?.updateJoinedStatus(match.id, true)
                    if (totalEntryFee > 0 && isAdded) {
                        AdManager.showInterstitialAd(requireActivity())
                        triggerReferralOnPaidMatchJoin()
                    }
                } else {
                    // API rejected join — refund leader
                    leaderRef.update("depositBalance", FieldValue.increment(totalEntryFee))
                    onFailureTeamJoin(dialogBinding, "Failed: ${response.optString("error")}", false)
                }
            }
            val errorListener = Response.ErrorListener {
                if (!isAdded) return@ErrorListener
                // No reply (e.g. a timeout) may come after the server registered the team: refund only if not listed
                participantsRef.whereEqualTo("userId", leaderUserId).limit(1).get().addOnCompleteListener { joined ->
                    if (!isAdded) return@addOnCompleteListener
                    // Same recovery as the solo path: if the leader is listed, the team counts as
                    // joined and there is no refund; otherwise the full team fee is returned.
                    if (joined.isSuccessful && !joined.result.isEmpty) { listener.onResponse(JSONObject().put("success", true)); return@addOnCompleteListener }
                    // Network error — refund leader
                    leaderRef.update("depositBalance", FieldValue.increment(totalEntryFee))
                    onFailureTeamJoin(dialogBinding, "Network Error. Amount refunded.", false)
                }
            }
            val request = JsonObjectRequest(Request.Method.POST, url, body, listener, errorListener)
            // Sent once: a retry after a timeout would join again, and its refusal would refund a joined team
            request.setRetryPolicy(DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT))
            MainApplication.requestQueue(requireContext()).add(request)

        }.addOnFailureListener { e -> if (!isAdded) return@addOnFailureListener; val userMessage = if (e.message?.startsWith("Insufficient balance") == true) "Failed: Not enough balance." else "Failed to deduct balance: ${e.message ?: "Unknown error"}"; onFailureTeamJoin(dialogBinding, userMessage, false) }
    }

    /**
     * Hides the team form and shows the spinner and a status message in black, with submit
     * disabled, until a failure or success handler takes over.
     */
    private fun onLoadingTeamJoin(dialogBinding: DialogTeamJoiningBinding, message: String) { if (!isAdded) return; dialogBinding.pbTeamLoading.visibility = View.VISIBLE; dialogBinding.tvTeamError.text = message; dialogBinding.tvTeamError.setTextColor(ContextCompat.getColor(requireContext(), R.color.black)); dialogBinding.tvTeamError.visibility = View.VISIBLE; dialogBinding.btnSubmitTeam.isEnabled = false; dialogBinding.layoutTeamDetails.visibility = View.GONE }
    /**
     * In every call shown, keepLoading is false, so the form comes back, submit is enabled again,
     * and the message shows in the error color for the user to correct and resubmit.
     */
    private fun onFailureTeamJoin(dialogBinding: DialogTeamJoiningBinding, message: String, keepLoading: Boolean = false) { if (!isAdded) return; dialogBinding.pbTeamLoading.visibility = if (keepLoading) View.VISIBLE else View.GONE; dialogBinding.tvTeamError.text = message; dialogBinding.tvTeamError.setTextColor(ContextCompat.getColor(requireContext(), R.color.design_default_color_error)); dialogBinding.tvTeamError.visibility = View.VISIBLE; dialogBinding.btnSubmitTeam.isEnabled = !keepLoading; dialogBinding.layoutTeamDetails.visibility = if (!keepLoading) View.VISIBLE else View.GONE }
    /**
     * Does nothing once the view is gone, so late network callbacks can call it.
     */
    private fun showLoading(isLoading: Boolean) { if (_binding == null) return; binding.progressBar.visibility = if (isLoading) View.VISIBLE else View.GONE }
    /**
     * Shows either the list or the empty view, never both, and sets the empty text; the text
     * defaults to "" when the list is shown.
     */
    private fun updateUI(isEmpty: Boolean, emptyText: String = "") { if (_binding == null) return; binding.matchesRecyclerView.visibility = if (isEmpty) View.GONE else View.VISIBLE; binding.emptyView.visibility = if (isEmpty) View.VISIBLE else View.GONE; binding.emptyText.text = emptyText }
    private fun showToast(message: String) { context?.let { Toast.makeText(it, message, Toast.LENGTH_SHORT).show() } }
    /**
     * The dialog uses the transparent background of the custom layout and closes only from its OK
     * button or an outside cancel.
     */
    private fun showSuccessDialog(message: String) {
        if (!isAdded) return

        val context = requireContext()
        val builder = AlertDialog.Builder(context)
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_success_lottie, null)

        builder.setView(view)
        val dialog = builder.create()
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)

        val tvMessage = view.findViewById<TextView>(R.id.tv_success_message)
        val btnOk = view.findViewById<MaterialButton>(R.id.btn_success_ok)

        tvMessage?.text = message
        btnOk?.setOnClickListener { dialog.dismiss() }

        dialog.show()
    }
    /**
     * Runs after a paid join and acts only on the user's first paid match. It needs
     * firstPaidMatchDone to be unset or false and referredBy to be non-empty and not "none". It
     * then sets the flag, finds the referrer by myReferCode, and marks this user's myReferrals
     * entry under that referrer. It touches no views, so it has no isAdded checks.
     */
    private fun triggerReferralOnPaidMatchJoin() {
        val uid = UserSessionManager.getUserId(requireContext()) ?: return
        db.collection("users").document(uid).get()
            .addOnSuccessListener { userDoc ->
                if (!userDoc.exists()) return@addOnSuccessListener
                val firstPaidMatchDone = userDoc.getBoolean("firstPaidMatchDone") ?: false
                if (firstPaidMatchDone) return@addOnSuccessListener 
                
                val referredBy = userDoc.getString("referredBy") ?: "none"
                if (referredBy == "none" || referredBy.isEmpty()) return@addOnSuccessListener 
                
                // The flag write is not awaited, so the referrer lookup goes ahead whether or not
                // it succeeds.
                db.collection("users").document(uid)
                    .update("firstPaidMatchDone", true)
                
                db.collection("users")
                    .whereEqualTo("myReferCode", referredBy)
                    .limit(1).get()
                    .addOnSuccessListener { referrerSnap ->
                        if (referrerSnap.isEmpty) return@addOnSuccessListener
                        val referrerDoc: QueryDocumentSnapshot = referrerSnap.first()
                        // The referrer's document id is taken from its accountNumber field, with
                        // the found document's own id used if that field is absent.
                        val referrerUid = referrerDoc.getString("accountNumber") ?: referrerDoc.id
                        
                        // update requires the referral entry to exist already; otherwise the
                        // failure is only logged.
                        db.collection("users").document(referrerUid)
                            .collection("myReferrals").document(uid)
                            .update("hasPaidMatchJoined", true)
                            .addOnSuccessListener {
                                Log.d("Referral", "Referral trigger: hasPaidMatchJoined set for $uid")
                            }
                            .addOnFailureListener { e ->
                                Log.e("Referral", "Failed to update referral entry", e)
                            }
                    }
            }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The socket is closed and cleared with the view, so a recreated view reconnects in
        // startListeningForMatches. The binding is cleared last, after both dialogs are dismissed.
        mSocket?.disconnect()
        mSocket = null
        slotSelectionDialog?.dismiss(); slotSelectionDialog = null
        teamInfoDialog?.dismiss(); teamInfoDialog = null
        _binding = null
    }

    /**
     * Opens the sheet at once with placeholder text and dimmed, disabled copy buttons, then fills
     * in room ID and password from the details API. Copying works only once both values have
     * arrived.
     */
    private fun showRoomDetailsBottomSheet(match: UpcomingMatch) {
        val currentGameCardId = gameCardId
        if (currentGameCardId.isNullOrEmpty()) {
            showToast("Error: Game ID not found")
            return
        }

        val sheetView = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_room_details, null)
        val dialog = BottomSheetDialog(requireContext()).apply {
            setContentView(sheetView)
        }

        val tvMatchTitle = sheetView.findViewById<TextView>(R.id.tvMatchTitle)
        val tvRoomId = sheetView.findViewById<TextView>(R.id.tvRoomId)
        val tvRoomPass = sheetView.findViewById<TextView>(R.id.tvRoomPass)
        val btnCopyRoomId = sheetView.findViewById<ImageView>(R.id.btnCopyRoomId)
        val btnCopyRoomPass = sheetView.findViewById<ImageView>(R.id.btnCopyRoomPass)

        tvMatchTitle.text = match.title
        tvRoomId.text = "Room ID: Fetching..."
        tvRoomPass.text = "Room Pass: Fetching..."
        btnCopyRoomId.isEnabled = false
        btnCopyRoomPass.isEnabled = false
        btnCopyRoomId.alpha = 0.5f
        btnCopyRoomPass.alpha = 0.5f

        val url = getString(R.string.api_base_url).replace("/api", ":3000/api/matches/upcoming/details/${match.id}")

        val listener = Response.Listener<JSONObject> { response ->
            if (!isAdded) return@Listener
            if (response.optBoolean("success")) {
                val data = response.optJSONObject("data")
                val roomId = data?.optString("roomId")
                val roomPass = data?.optString("roomPass")

                // org.json's optString turns a JSON null into the text "null", so that value
                // counts as missing and shows "Coming soon", as an empty value would.
                if (!roomId.isNullOrEmpty() && !roomPass.isNullOrEmpty() && roomId != "null") {
                    tvRoomId.text = "Room ID: $roomId"
                    tvRoomPass.text = "Room Pass: $roomPass"
                    btnCopyRoomId.isEnabled = true
                    btnCopyRoomPass.isEnabled = true
                    btnCopyRoomId.alpha = 1.0f
                    btnCopyRoomPass.alpha = 1.0f

                    btnCopyRoomId.setOnClickListener {
                        // The copy listeners capture the values from this response, so they always
                        // copy what is shown.
                        copyToClipboard("RoomID", roomId)
                        showToast("Room ID Copied!")
                    }

                    btnCopyRoomPass.setOnClickListener {
                        copyToClipboard("RoomPass", roomPass)
                        showToast("Password Copied!")
                    }
                } else {
                    tvRoomId.text = "Room ID: Coming soon"
                    tvRoomPass.text = "Room Pass: Coming soon"
                }
            } else {
                tvRoomId.text = "Room ID: Error"
                tvRoomPass.text = "Room Pass: Error"
                showToast("Error: Could not find match details.")
            }
        }
        val errorListener = Response.ErrorListener {
            if (!isAdded) return@ErrorListener
            tvRoomId.text = "Room ID: Error"
            tvRoomPass.text = "Room Pass: Error"
            showToast("Error fetching details")
        }
        val request = JsonObjectRequest(Request.Method.GET, url, null, listener, errorListener)
        MainApplication.requestQueue(requireContext()).add(request)

        dialog.show()
    }

    private fun copyToClipboard(label: String, text: String) {
        // Without an attached context the clipboard is null and nothing is copied, although the
        // caller still shows its "Copied" toast.
        val clipboard = context?.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
        val clip = ClipData.newPlainText(label, text)
        clipboard?.setPrimaryClip(clip)
    }
}
