/*
 * Binds a list of upcoming matches to cards that show a banner, a start time with a live
 * countdown, prize and fee details, slot counts and a join button that turns into room details
 * once the user has joined. Two caches, keyed by match id, hold whether the user has joined and
 * whether they uploaded a screenshot. A participants request to the match server and a Firestore
 * query fill these caches asynchronously. Each answer calls notifyItemChanged, so onBindViewHolder
 * runs again and reads the new values. Countdown timers and delayed banner loads are tracked so
 * that recycling a row or detaching the adapter cancels them.
 */
package com.solbelio.v3.adapters

import android.app.AlertDialog
import android.content.Context
import android.os.CountDownTimer
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.Request
import com.android.volley.toolbox.JsonObjectRequest
import com.bumptech.glide.Glide
import com.solbelio.v3.MainApplication
import com.solbelio.v3.R
import com.solbelio.v3.databinding.MatchItemBinding
import com.solbelio.v3.models.UpcomingMatch
import com.solbelio.v3.utils.UserSessionManager
import com.google.firebase.firestore.FirebaseFirestore
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Clicks are passed back through the callbacks; the screenshot callback may be null, and then the
 * upload button does nothing when tapped. Without a gameCardId, no status is fetched at all.
 */
class MatchesAdapter(
    private val context: Context,
    private var matches: List<UpcomingMatch>,
    private val gameCardId: String?, // Used for fetching participant/screenshot info
    private val onJoinClicked: (UpcomingMatch) -> Unit,
    private val onCardClicked: (UpcomingMatch) -> Unit,
    private val onRoomDetailsClicked: (UpcomingMatch) -> Unit,
    private val onUploadScreenshotClicked: ((UpcomingMatch) -> Unit)? = null
) : RecyclerView.Adapter<MatchesAdapter.MatchViewHolder>() {

    /**
     * Used only for the per-match uploaded-screenshot query in fetchInitialJoinedStatus.
     */
    private val db = FirebaseFirestore.getInstance()
    /**
     * One timer per match id; a later bind for the same id replaces the entry. All entries are
     * cancelled in onDetachedFromRecyclerView.
     */
    private val timers = mutableMapOf<String, CountDownTimer>()
    /**
     * Day-month-year with a 12-hour clock and an AM/PM marker, in the device locale.
     */
    private val dateTimeFormat = SimpleDateFormat("dd-MM-yyyy hh:mm a", Locale.getDefault())

    /**
     * A missing key reads as "not joined"; values come from network responses or from
     * updateJoinedStatus.
     */
    private val userJoinedStatus = mutableMapOf<String, Boolean>()
    private val userScreenshotStatus = mutableMapOf<String, Boolean>()

    /**
     * Keyed by the banner view, so each holder has at most one pending delayed banner load.
     */
    private val delayedLoadRunnables = mutableMapOf<ImageView, Runnable>()

    /**
     * Starts the status requests at construction; their answers refresh single rows later.
     */
    init {
        fetchInitialJoinedStatus()
    }

    /**
     * The holder keeps its own timer so that rebinding or recycling can cancel the countdown that
     * belongs to its previous match.
     */
    inner class MatchViewHolder(val binding: MatchItemBinding) : RecyclerView.ViewHolder(binding.root) {
        var countDownTimer: CountDownTimer? = null
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MatchViewHolder {
        val binding = MatchItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return MatchViewHolder(binding)
    }

    override fun onBindViewHolder(holder: MatchViewHolder, position: Int) {
        // Guards against a bind request that falls outside the current list after the list was
        // swapped.
        if (position < 0 || position >= matches.size) return

        val match = matches[position]
        val binding = holder.binding

        binding.matchTitle.text = match.title

        // --- Load image with delay ---
        delayedLoadRunnables[binding.matchBanner]?.let { holder.itemView.removeCallbacks(it) }
        delayedLoadRunnables.remove(binding.matchBanner)
        Glide.with(holder.itemView.context).load(R.drawable.image_loading).into(binding.matchBanner)
        val runnable = Runnable {
            // The delayed load runs only if the holder still shows the same position; a recycled
            // holder bound to another match would otherwise get this match's banner a second
            // later. A view no longer on screen is skipped: Glide refuses a closed screen.
            if (holder.adapterPosition == position && holder.itemView.isAttachedToWindow) {
                Glide.with(holder.itemView.context).load(match.bannerUrl).placeholder(R.drawable.image_loading).error(R.drawable.placeholder).into(binding.matchBanner)
                delayedLoadRunnables.remove(binding.matchBanner)
            }
        }
        delayedLoadRunnables[binding.matchBanner] = runnable
        // The real banner loads one second after binding; if the row is rebound first, that load
        // is cancelled.
        holder.itemView.postDelayed(runnable, 1000)

        // --- Timer, Date, Status ---
        holder.countDownTimer?.cancel()
        // Captured when the row is bound; the fetch callback and the join click listener keep this
        // value until the next bind.
        var isTimeAvailable = false
        match.matchTime?.let { timestamp ->
            val matchDate = timestamp.toDate()
            binding.matchDatetime.text = dateTimeFormat.format(matchDate)

            val currentTimeMillis = System.currentTimeMillis()
            // Negative or zero once the start time has passed, which leaves isTimeAvailable false.
            val millisUntilMatch = matchDate.time - currentTimeMillis

            isTimeAvailable = millisUntilMatch > 0

            // A countdown runs only for future matches with status Upcoming, in any letter case.
            if (isTimeAvailable && match.status.equals("Upcoming", ignoreCase = true)) {
                binding.countdownTimer.visibility = View.VISIBLE
                holder.countDownTimer = object : CountDownTimer(millisUntilMatch, 1000) {
                    override fun onTick(millisUntilFinished: Long) {
                        // Skips updates while the holder is not bound to an adapter position.
                        if (holder.adapterPosition == RecyclerView.NO_POSITION) return

                        // Example: 90061000 ms is 1 day, 1 h, 1 m and 1 s, so the text reads "01 d
                        // 01 h 01 m 01 s".
                        val days = TimeUnit.MILLISECONDS.toDays(millisUntilFinished)
                        val hours = TimeUnit.MILLISECONDS.toHours(millisUntilFinished) % 24
                        val minutes = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) % 60
                        val seconds = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) % 60

                        // Format the string to "d h m s" format
                        val timeLeft = String.format(Locale.getDefault(), "%02d d %02d h %02d m %02d s", days, hours, minutes, seconds)
                        binding.countdownTimer.text = timeLeft
                    }

                    // At the start time the button locks; a joined user gets ROOM DETAILS and
                    // everyone else gets CLOSED.
                    override fun onFinish() {
                        if (holder.adapterPosition == RecyclerView.NO_POSITION) return
                        binding.countdownTimer.text = "Registration Closed"
                        val isJoined = userJoinedStatus[match.id] == true
                        updateJoinButtonState(holder.binding, false, isJoined, if (isJoined) "ROOM DETAILS" else "CLOSED")
                        if (isJoined) {
                            // One minute after the start, the row is rebound, which is when the
                            // screenshot check below (start plus 60 s) begins to pass.
                            holder.itemView.postDelayed({
                                if (holder.adapterPosition != RecyclerView.NO_POSITION) notifyItemChanged(holder.adapterPosition)
                            }, 60000)
                        }
                    }
                }.start()
                timers[match.id] = holder.countDownTimer!!
            } else {
                // Shown for matches that have already started, or whose status is not Upcoming.
                binding.countdownTimer.text = when {
                    match.status.equals("Ongoing", ignoreCase = true) -> "Match is Live!"
                    match.status.equals("Completed", ignoreCase = true) -> "Match Ended"
                    else -> "Registration Closed"
                }
                binding.countdownTimer.visibility = View.VISIBLE
            }
        } ?: run {
            binding.matchDatetime.text = "Date not set"
            binding.countdownTimer.visibility = View.GONE
        }

        // --- Other Details ---
        binding.prizePoolText.text = match.prizePool.toString()
        binding.perKillText.text = match.perKill.toString()
        binding.entryFeeText.text = match.entryFee.toString()
        binding.typeText.text = match.matchType
        binding.mapText.text = match.map

        // Initial state for slots
        binding.slotsLeftText.text = "Loading..."
        binding.slotsProgress.progress = 0
        // Keeps the bar's max at 1 or more when totalPlayers is zero or negative.
        binding.slotsProgress.max = match.totalPlayers.coerceAtLeast(1)
        binding.slotsText.text = ""
        // The button stays disabled and reads "Loading..." until the participants answer arrives
        // or the fallback below sets it.
        updateJoinButtonState(holder.binding, false, false, "Loading...")

        // --- Fetch Participant Status ---
        if (gameCardId.isNullOrEmpty() || match.id.isEmpty() || match.totalPlayers <= 0) {
            val hasJoined = userJoinedStatus[match.id] ?: false
            updateJoinButtonState(holder.binding, false, hasJoined, when {
                hasJoined -> "ROOM DETAILS"
                match.status.equals("Ongoing", ignoreCase = true) -> "LIVE"
                match.status.equals("Completed", ignoreCase = true) -> "ENDED"
                else -> "CLOSED"
            })
            if(hasJoined) {
                // User has joined, show spot info
                binding.slotsLeftText.text = if (match.totalPlayers <= 0) "Total Spots: N" else "Error loading spots"
            } else {
                // User has NOT joined, show "Few slots left"
                binding.slotsLeftText.text = "\uD83D\uDD25 FEW SLOTS LEFT"
            }
            binding.slotsProgress.progress = 0
            // A progress of 0 out of 1 draws an empty bar.
            binding.slotsProgress.max = 1
            binding.slotsText.text = if (hasJoined) "-/-" else "? / ?"
        } else {
            fetchParticipantsInfo(match.id) { joinedCount, joinedByCurrentUser ->
                if (holder.adapterPosition != position) return@fetchParticipantsInfo
                // Can go below zero if the server lists more participants than totalPlayers; the
                // display clamps it to 0.
                val spotsLeft = match.totalPlayers - joinedCount
                // Cached so that the click listener and later binds see the result without a new
                // request.
                userJoinedStatus[match.id] = joinedByCurrentUser
                if (joinedByCurrentUser) {
                    // User HAS joined, show joined count
                    binding.slotsProgress.progress = joinedCount
                    binding.slotsText.text = "$joinedCount/${match.totalPlayers}"
                    binding.slotsLeftText.text = "Only ${spotsLeft.coerceAtLeast(0)} spots left"
                } else {
                    // User has NOT joined, show "Few slots left"
                    binding.slotsProgress.progress = 0
                    binding.slotsText.text = "? / ?"
                    binding.slotsLeftText.text = "\uD83D\uDD25 FEW SLOTS LEFT"
                }
                // Example: with totalPlayers 50 and 50 joined, canJoin is false and the label
                // reads SLOTS FULL.
                val canJoin = isTimeAvailable && joinedCount < match.totalPlayers && !joinedByCurrentUser
                // Order matters: a joined user always sees ROOM DETAILS, and closed registration
                // is reported before full slots.
                val buttonText = when {
                    joinedByCurrentUser -> "ROOM DETAILS"
                    !isTimeAvailable -> "CLOSED"
                    joinedCount >= match.totalPlayers -> "SLOTS FULL"
                    else -> "JOIN"
                }
                updateJoinButtonState(holder.binding, canJoin, joinedByCurrentUser, buttonText)
            }
        }

        // --- Click Listeners ---
        binding.matchBanner.setOnClickListener { if (holder.adapterPosition != RecyclerView.NO_POSITION) onCardClicked(matches[holder.adapterPosition]) }
        binding.joinButton.setOnClickListener {
            if (holder.adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
            val currentMatch = matches[holder.adapterPosition]
            // Checked first, because updateJoinButtonState also enables the button for joined
            // users.
            if (userJoinedStatus[currentMatch.id] == true) {
                onRoomDetailsClicked(currentMatch)
            } else if (binding.joinButton.isEnabled) {
                onJoinClicked(currentMatch)
            } else {
                // The reason uses the bind-time isTimeAvailable and the bar's progress and max as
                // last set for this row.
                val reason = when { !isTimeAvailable -> "Registration is closed."; binding.slotsProgress.progress >= binding.slotsProgress.max -> "Slots are full."; else -> "Cannot join at the moment." }
                Toast.makeText(holder.itemView.context, reason, Toast.LENGTH_SHORT).show()
            }
        }
        binding.prizePoolLayout.setOnClickListener {
            if (holder.adapterPosition != RecyclerView.NO_POSITION) {
                val context = holder.itemView.context
                showPrizeDetailsDialog(context, matches[holder.adapterPosition].prizes)
            }
        }

        // Screenshot button logic
        val hasJoined = userJoinedStatus[match.id] ?: false
        val isUploaded = userScreenshotStatus[match.id] ?: false
        if (match.matchTime != null && hasJoined) {
            // The upload button appears one minute after the scheduled start.
            val endTimeMillis = match.matchTime.toDate().time + (60 * 1000)
            if (System.currentTimeMillis() >= endTimeMillis) {
                binding.btnUploadScreenshotCard.visibility = View.VISIBLE
                if (isUploaded) {
                    binding.btnUploadScreenshotCard.text = "Uploaded \u2713"
                    binding.btnUploadScreenshotCard.isEnabled = false
                    binding.btnUploadScreenshotCard.alpha = 0.6f
                } else {
                    binding.btnUploadScreenshotCard.text = "Upload Screenshot"
                    binding.btnUploadScreenshotCard.isEnabled = true
                    binding.btnUploadScreenshotCard.alpha = 1.0f
                    // A listener is attached only while the upload is still pending; once
                    // uploaded, the button is disabled.
                    binding.btnUploadScreenshotCard.setOnClickListener {
                        if (holder.adapterPosition != RecyclerView.NO_POSITION) {
                            onUploadScreenshotClicked?.invoke(matches[holder.adapterPosition])
                        }
                    }
                }
            } else {
                binding.btnUploadScreenshotCard.visibility = View.GONE
            }
        } else {
            binding.btnUploadScreenshotCard.visibility = View.GONE
        }
    }

    /**
     * The button is clickable when joining is possible or the user has already joined. The colour
     * goes by priority: joined, then enabled, then disabled. If the colour lookup throws, it falls
     * back to light_black and logs the resource id.
     */
    private fun updateJoinButtonState(binding: MatchItemBinding, enabled: Boolean, joined: Boolean, text: String) {
        val context = binding.root.context
        binding.joinButton.isEnabled = enabled || joined
        binding.joinButton.text = text
        binding.joinButton.alpha = if (binding.joinButton.isEnabled) 1.0f else 0.5f
        val colorResId = when { joined -> R.color.room_details_button; enabled -> R.color.join_button_enabled; else -> R.color.join_button_disabled }
        try { binding.joinButton.setBackgroundColor(context.getColor(colorResId)) } catch (e: Exception) { binding.joinButton.setBackgroundColor(context.getColor(R.color.light_black)); Log.e("AdapterColor", "Color resource not found: $colorResId") }
    }

    /**
     * Fetches the participant list for one match and reports the number of entries and whether any
     * entry's userId equals the session user id. A failed request, or a response without success
     * true, reports (0, false). Without a session user, the id compared against is an empty
     * string.
     */
    private fun fetchParticipantsInfo(matchId: String, callback: (Int, Boolean) -> Unit) {
        val currentUserId = UserSessionManager.getUserId(context) ?: ""
        // Inserts port 3000 and the participants path: a base ending in "/api" becomes
        // ":3000/api/matches/participants/list/<matchId>" after the host. Every "/api" occurrence
        // in the base is replaced.
        val url = context.getString(R.string.api_base_url).replace("/api", ":3000/api/matches/participants/list/$matchId") // Ensure port 3000
        val request = object : JsonObjectRequest(Request.Method.GET, url, null,
            { response ->
                if (response.optBoolean("success")) {
                    val dataArray = response.optJSONArray("data")
                    var currentUserFound = false
                    var count = 0
                    if (dataArray != null) {
                        // The count is the length of the whole data array, even though the loop
                        // below may stop early once it finds the user.
                        count = dataArray.length()
                        for (i in 0 until count) {
                            val participantObject = dataArray.optJSONObject(i)
                            if (participantObject != null && participantObject.optString("userId") == currentUserId) {
                                currentUserFound = true; break
                            }
                        }
                    }
                    callback(count, currentUserFound)
                } else { callback(0, false) }
            },
            { callback(0, false) }) {
            override fun getHeaders(): MutableMap<String, String> { return hashMapOf("x-api-key" to "YOUR_API_KEY") }
        }
        MainApplication.requestQueue(context).add(request)
    }

    /**
     * Clears both caches, then sends one participants request and one screenshot query per match
     * with a non-empty id. This happens only when gameCardId is set. Until the answers arrive,
     * rows read the cleared caches as "not joined" and "not uploaded".
     */
    private fun fetchInitialJoinedStatus() {
        userJoinedStatus.clear(); userScreenshotStatus.clear()
        val currentUserId = UserSessionManager.getUserId(context) ?: ""
        matches.forEach { match ->
            if (match.id.isNotEmpty()) {
                if (!gameCardId.isNullOrEmpty()) {
                    fetchParticipantsInfo(match.id) { _, joinedByCurrentUser ->
                        userJoinedStatus[match.id] = joinedByCurrentUser
                        // The index is looked up when the answer arrives, since updateMatches may
                        // have replaced or reordered the list in the meantime.
                        val index = matches.indexOfFirst { it.id == match.id }
                        if (index != -1) notifyItemChanged(index)
                    }
                    // Queries matches/{gameCardId}/match_info/{matchId}/uploaded_screenshots for
                    // documents with this user's id. Only a non-empty result sets the flag; an
                    // empty result or a failure leaves it missing, which reads as false.
                    db.collection("matches").document(gameCardId).collection("match_info").document(match.id).collection("uploaded_screenshots").whereEqualTo("userId", currentUserId).get()
                        .addOnSuccessListener { documents ->
                            if (!documents.isEmpty) {
                                userScreenshotStatus[match.id] = true
                                val index = matches.indexOfFirst { it.id == match.id }
                                if (index != -1) notifyItemChanged(index)
                            }
                        }
                }
            }
        }
    }

    override fun getItemCount(): Int = matches.size

    /**
     * Clears and refetches both caches; rows refresh one by one as the answers arrive.
     */
    fun refreshStatuses() { fetchInitialJoinedStatus() }

    /**
     * Swaps the list, starts fresh status requests and rebinds every row; statuses fill in later.
     */
    fun updateMatches(newMatches: List<UpcomingMatch>) {
        this.matches = newMatches
        fetchInitialJoinedStatus()
        notifyDataSetChanged()
    }

    /**
     * Returns -1 when no match has that id.
     */
    fun getMatchPosition(matchId: String): Int { return matches.indexOfFirst { it.id == matchId } }

    /**
     * Updates one row's joined state locally, without waiting for the server.
     */
    fun updateJoinedStatus(matchId: String, joined: Boolean) {
        userJoinedStatus[matchId] = joined
        val index = getMatchPosition(matchId)
        if (index != -1) notifyItemChanged(index)
    }

    /**
     * Stops every tracked countdown and pending banner load so that none of them fires into views
     * after the adapter leaves the list.
     */
    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        timers.values.forEach { it.cancel() }
        timers.clear()
        Log.d("MatchesAdapter", "Timers cleared on detach.")
        delayedLoadRunnables.forEach { (imageView, delayedRunnable) -> imageView.removeCallbacks(delayedRunnable) }
        delayedLoadRunnables.clear()
    }

    /**
     * Cancels this holder's countdown and pending banner load and clears Glide's request, so the
     * reused view starts blank.
     */
    override fun onViewRecycled(holder: MatchViewHolder) {
        super.onViewRecycled(holder)
        holder.countDownTimer?.cancel()
        delayedLoadRunnables[holder.binding.matchBanner]?.let { holder.itemView.removeCallbacks(it) }
        delayedLoadRunnables.remove(holder.binding.matchBanner)
        Glide.with(holder.binding.matchBanner.context).clear(holder.binding.matchBanner)
    }

    /**
     * Shows the prize entries in a dialog, ordered by the first number found in each key. Entries
     * whose amount is not a positive integer are left out. If nothing is shown, a centred "No
     * prize details available." line appears instead.
     */
    private fun showPrizeDetailsDialog(context: Context, prizes: Map<String, String>) {
        val dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_prize_details, null)
        val dialog = AlertDialog.Builder(context).setView(dialogView).create()
        // A transparent window lets the inflated layout's own background and shape show instead of
        // the default dialog frame.
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        val detailsContainer = dialogView.findViewById<LinearLayout>(R.id.prize_details_container)
        val titleTextView = dialogView.findViewById<TextView>(R.id.dialog_prize_title)
        titleTextView.text = "PRIZE POOL"
        if (prizes.isEmpty()) {
            val tv = TextView(context); val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT); params.setMargins(0, 8, 0, 8); tv.layoutParams = params; tv.text = "No prize details available."; tv.textSize = 16f; tv.setTextColor(context.resources.getColor(R.color.black, null)); tv.gravity = Gravity.CENTER_HORIZONTAL; detailsContainer.addView(tv)
        } else {
            val numberRegex = "\\d+".toRegex()
            val inflater = LayoutInflater.from(context)
            var positionCount = 0
            // Sorts by number, not by text: keys "rank10", "rank2" and "rank1" come out as 1, 2,
            // 10. Keys without digits count as 0 and come first.
            prizes.entries.sortedWith { e1, e2 -> val n1 = numberRegex.find(e1.key)?.value?.toIntOrNull() ?: 0; val n2 = numberRegex.find(e2.key)?.value?.toIntOrNull() ?: 0; n1.compareTo(n2) }
                .forEach { (position, amount) -> val amountValue = amount.toIntOrNull() ?: 0; if (amountValue > 0) { val entryView = inflater.inflate(R.layout.item_prize_entry, detailsContainer, false) as LinearLayout; val positionTextView = entryView.findViewById<TextView>(R.id.prize_position); val amountTextView = entryView.findViewById<TextView>(R.id.prize_amount); positionTextView.text = "${position.uppercase()}:"; amountTextView.text = amount; detailsContainer.addView(entryView); positionCount++ } }
            // Covers a non-empty map in which every amount was zero, negative or not a number.
            if (positionCount == 0) {
                val tv = TextView(context); val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT); params.setMargins(0, 8, 0, 8); tv.layoutParams = params; tv.text = "No prize details available."; tv.textSize = 16f; tv.setTextColor(context.resources.getColor(R.color.black, null)); tv.gravity = Gravity.CENTER_HORIZONTAL; detailsContainer.addView(tv)
            }
        }
        dialog.show()
    }
}
