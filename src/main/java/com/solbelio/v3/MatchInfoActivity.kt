/*
 * Shows one match's details, lets the signed-in player upload a winning screenshot once the match
 * has ended, and lists the match's participants. onCreate reads the match and game card id from
 * the Intent, then builds the toolbar, banner, rules and upload button, and loads participants
 * from the REST server. It also reads an image-host key from Firestore. A screenshot goes from the
 * gallery picker through onActivityResult to uploadScreenshot, which posts it to imgbb. The
 * returned URL is then saved by saveScreenshotToFirestore under the same Firestore path that
 * setupUI queries to mark the button as already uploaded.
 */
package com.solbelio.v3

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import com.android.volley.toolbox.JsonObjectRequest
import com.bumptech.glide.Glide
import com.solbelio.v3.adapters.ParticipantsAdapter
import com.solbelio.v3.databinding.ActivityMatchInfoBinding
import com.solbelio.v3.models.Participant
import com.solbelio.v3.models.UpcomingMatch
import com.solbelio.v3.utils.UserSessionManager
import com.google.firebase.Timestamp
import com.google.firebase.firestore.FirebaseFirestore
import java.util.Locale
import java.util.TimeZone

class MatchInfoActivity : BaseActivity() {

    private lateinit var binding: ActivityMatchInfoBinding
    private lateinit var db: FirebaseFirestore
    private lateinit var participantsAdapter: ParticipantsAdapter

    /**
     * Parcelable match passed in under "MATCH_DATA". After the guard in onCreate, the other
     * methods treat it as non-null with `!!`.
     */
    private var match: UpcomingMatch? = null
    /**
     * Parent document id in the "matches" collection. Together with match.id, it forms the
     * Firestore path for screenshots.
     */
    private var gameCardId: String? = null

    /**
     * Image chosen in the gallery picker. It is set in onActivityResult just before
     * uploadScreenshot reads it.
     */
    private var selectedScreenshotUri: Uri? = null

    // Loaded from Firestore in fetchApiKeysFromFirestore()
    private var imgbbApiKey: String = ""
    /**
     * Request code that pairs the gallery intent with its result in onActivityResult.
     */
    private val PICK_SCREENSHOT_REQUEST = 1004

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMatchInfoBinding.inflate(layoutInflater)
        setContentView(binding.root)

        db = FirebaseFirestore.getInstance()
        gameCardId = intent.getStringExtra("GAME_CARD_ID")

        // API 33 added the typed getParcelableExtra overload, so older devices fall back to the
        // untyped, deprecated one.
        @Suppress("DEPRECATION")
        match = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getParcelableExtra("MATCH_DATA", UpcomingMatch::class.java)
        } else {
            intent.getParcelableExtra("MATCH_DATA")
        }

        // Every later method dereferences these two values, so the screen closes here rather than
        // crash later.
        if (match == null || gameCardId == null) {
            Log.e("MatchInfoActivity", "Error: Match data or Game Card ID missing.")
            Toast.makeText(this, "Error: Match data missing", Toast.LENGTH_SHORT).show()
            finish()
            return
        }

        // setupUI must run before fetchApiKeysFromFirestore, because the key callback may call
        // performClick on the listener that setupUI installs.
        setupToolbar()
        setupUI()
        setupRecyclerView()
        fetchParticipants()

        // Firebase se API Key mangwana shuru karein
        fetchApiKeysFromFirestore()

        AdManager.loadBannerAd(this, binding.bannerAdContainer)
    }

    // Fetches the imgbb API key from Firestore
    private fun fetchApiKeysFromFirestore() {
        // Only a successful read of an existing document sets the key. No failure listener is
        // attached, so otherwise the key stays empty and the upload button keeps showing its wait
        // message.
        db.collection("app_controls").document("api_keys").get()
            .addOnSuccessListener { doc ->
                if (doc != null && doc.exists()) {
                    imgbbApiKey = doc.getString("imgbbKey") ?: ""

                    // Jab key aa jaye, tabhi screenshot button work karega
                    if (intent.getBooleanExtra("TRIGGER_UPLOAD", false)) {
                        // Opens the picker automatically when the caller asked for an upload. It
                        // runs only after the key has arrived, so the click passes the empty-key
                        // check.
                        binding.btnUploadScreenshot.performClick()
                    }
                }
            }
    }

    private fun setupToolbar() {
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Falls back to a fixed title when the match has no title.
        supportActionBar?.title = match?.title ?: "Match Details"
        binding.toolbar.setNavigationOnClickListener { onBackPressedDispatcher.onBackPressed() }
    }

    private fun setupUI() {
        Glide.with(this)
            .load(match?.bannerUrl)
            .placeholder(R.drawable.lone_wolf_1)
            .error(R.drawable.battle_royale)
            .into(binding.ivMatchBannerDetail)

        // Rules may hold a literal backslash followed by n. Those two characters are turned into
        // real line breaks before display.
        val rules = match?.rules?.replace("\\n", "\n")
        binding.tvMatchRules.text = if (!rules.isNullOrEmpty()) rules else "No rules available."

        // A missing match time gives 0, which makes isCompleted false.
        val matchTime = match?.matchTime?.toDate()?.time ?: 0L
        val currentTime = System.currentTimeMillis()
        // The match counts as completed one minute after its start. For example, a 10:00:00 start
        // enables the upload button from 10:01:00.
        val isCompleted = matchTime > 0 && currentTime >= (matchTime + 60000)

        if (isCompleted) {
            binding.btnUploadScreenshot.visibility = View.VISIBLE
            // An empty user id skips the duplicate check below, so the button stays enabled.
            val currentUserId = UserSessionManager.getUserId(this) ?: ""

            // Looks for an earlier upload by this user under the same path that
            // saveScreenshotToFirestore writes to. Any match disables the button.
            if (gameCardId != null && match?.id != null && currentUserId.isNotEmpty()) {
                db.collection("matches")
                    .document(gameCardId!!)
                    .collection("match_info")
                    .document(match!!.id)
                    .collection("uploaded_screenshots")
                    .whereEqualTo("userId", currentUserId)
                    .get()
                    .addOnSuccessListener { result ->
                        if (!result.isEmpty) {
                            binding.btnUploadScreenshot.text = "Uploaded ✓"
                            binding.btnUploadScreenshot.isEnabled = false
                            binding.btnUploadScreenshot.alpha = 0.5f
                        }
                    }
            }
        }

        // The listener is set whether or not the match has ended. The button's visibility decides
        // whether the user can reach it.
        binding.btnUploadScreenshot.setOnClickListener {
            // Agar key abhi load ho rahi hai toh user ko wait karne bolo
            if (imgbbApiKey.isEmpty()) {
                Toast.makeText(this, "API Key loading... Please wait", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
            startActivityForResult(intent, PICK_SCREENSHOT_REQUEST)
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == PICK_SCREENSHOT_REQUEST && resultCode == Activity.RESULT_OK && data?.data != null) {
            selectedScreenshotUri = data.data
            uploadScreenshot()
        }
    }

    private fun uploadScreenshot() {
        // Nothing to upload if no image was picked.
        val uri = selectedScreenshotUri ?: return

        // Disables the button first so a second tap cannot start a parallel upload. Every failure
        // branch below re-enables it.
        binding.btnUploadScreenshot.text = "Uploading..."
        binding.btnUploadScreenshot.isEnabled = false

        try {
            // Decodes the full image, re-encodes it as JPEG at quality 70, then Base64-encodes it
            // for a form field. DEFAULT flags insert line breaks into the encoded text.
            val bitmap = MediaStore.Images.Media.getBitmap(contentResolver, uri)
            val byteArrayOutputStream = java.io.ByteArrayOutputStream()
            bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 70, byteArrayOutputStream)
            val byteArray = byteArrayOutputStream.toByteArray()
            val base64Image = android.util.Base64.encodeToString(byteArray, android.util.Base64.DEFAULT)

            // The key goes in the query string. The image goes in the POST body built by
            // getParams.
            val url = "https://api.imgbb.com/1/upload?key=$imgbbApiKey"
            val requestQueue = MainApplication.requestQueue(this)

            val stringRequest = object : com.android.volley.toolbox.StringRequest(
                Method.POST, url,
                { response ->
                    try {
                        // A successful response is expected to carry data.url. A missing field
                        // throws, and the catch restores the button.
                        val jsonResponse = org.json.JSONObject(response)
                        val dataObject = jsonResponse.getJSONObject("data")
                        val imageUrl = dataObject.getString("url")

                        saveScreenshotToFirestore(imageUrl)
                    } catch (e: Exception) {
                        Log.e("MatchInfoActivity", "JSON Parsing error", e)
                        Toast.makeText(this, "Upload failed: ${e.message}", Toast.LENGTH_SHORT).show()
                        binding.btnUploadScreenshot.text = "Upload Winning Screenshot"
                        binding.btnUploadScreenshot.isEnabled = true
                    }
                },
                { error ->
                    Log.e("MatchInfoActivity", "Volley Error", error)
                    Toast.makeText(this, "Upload failed", Toast.LENGTH_SHORT).show()
                    binding.btnUploadScreenshot.text = "Upload Winning Screenshot"
                    binding.btnUploadScreenshot.isEnabled = true
                }
            ) {
                // Volley sends these params form-encoded as the body of the POST.
                override fun getParams(): MutableMap<String, String> {
                    val params = HashMap<String, String>()
                    params["image"] = base64Image
                    return params
                }
            }
            requestQueue.add(stringRequest)

        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(this, "Failed to read image", Toast.LENGTH_SHORT).show()
            binding.btnUploadScreenshot.text = "Upload Winning Screenshot"
            binding.btnUploadScreenshot.isEnabled = true
        }
    }

    private fun saveScreenshotToFirestore(imageUrl: String) {
        // Without a session user id, the upload is not recorded.
        val currentUserId = UserSessionManager.getUserId(this) ?: return
        val currentUserName = UserSessionManager.getUserName(this) ?: "Unknown User"

        // Stores matchId and gameCardId in the document as well as in its path.
        val uploadData = hashMapOf(
            "userId" to currentUserId,
            "userName" to currentUserName,
            "imageUrl" to imageUrl,
            "timestamp" to Timestamp.now(),
            "matchId" to match!!.id,
            "gameCardId" to gameCardId!!
        )

        // Adds a new document each time. This same collection is what setupUI queries for this
        // user's userId.
        db.collection("matches")
            .document(gameCardId!!)
            .collection("match_info")
            .document(match!!.id)
            .collection("uploaded_screenshots")
            .add(uploadData)
            .addOnSuccessListener {
                Toast.makeText(this, "Screenshot Uploaded Successfully!", Toast.LENGTH_LONG).show()
                binding.btnUploadScreenshot.text = "Uploaded ✓"
                binding.btnUploadScreenshot.isEnabled = false
                binding.btnUploadScreenshot.alpha = 0.5f
            }
            .addOnFailureListener { e ->
                Toast.makeText(this, "Failed to save: ${e.message}", Toast.LENGTH_SHORT).show()
                binding.btnUploadScreenshot.text = "Upload Winning Screenshot"
                binding.btnUploadScreenshot.isEnabled = true
            }
    }

    private fun setupRecyclerView() {
        // Starts empty. fetchParticipants later fills the adapter through updateData.
        participantsAdapter = ParticipantsAdapter(emptyList())
        binding.rvParticipants.layoutManager = LinearLayoutManager(this)
        binding.rvParticipants.adapter = participantsAdapter
    }

    private fun fetchParticipants() {
        // Shows the loading state: spinner on, and both the list and the empty message hidden
        // until the response picks one.
        binding.pbLoadingParticipants.visibility = View.VISIBLE
        binding.tvNoParticipants.visibility = View.GONE
        binding.rvParticipants.visibility = View.GONE

        // An empty id would produce a malformed participants URL, so the request is skipped.
        if (match!!.id.isEmpty()) {
            binding.pbLoadingParticipants.visibility = View.GONE
            binding.tvNoParticipants.text = "Error: Invalid Match ID."
            binding.tvNoParticipants.visibility = View.VISIBLE
            Log.e("MatchInfoActivity", "Match ID is empty!")
            return
        }

        val baseUrl = getString(R.string.api_base_url)
        // Rewrites every "/api" in the configured base. A base ending in host/api becomes
        // host:3000/api/matches/participants/list/ followed by the match id.
        val urlToRequest = baseUrl.replace("/api", ":3000/api/matches/participants/list/${match!!.id}")

        val request = object : JsonObjectRequest(Method.GET, urlToRequest, null,
            { response ->
                binding.pbLoadingParticipants.visibility = View.GONE

                // A response without a true "success" field is shown as a load error, even when
                // its HTTP status is OK.
                if (response.optBoolean("success")) {
                    val jsonArray = response.optJSONArray("data")

                    if (jsonArray == null || jsonArray.length() == 0) {
                        binding.tvNoParticipants.visibility = View.VISIBLE
                        binding.tvNoParticipants.text = "No participants yet."
                    } else {
                        val participantList = ArrayList<Participant>()
                        for (i in 0 until jsonArray.length()) {
                            val pObj = jsonArray.optJSONObject(i)
                            if (pObj != null) {
                                val joinTimeStr = pObj.optString("joinTime")
                                // An empty, unparsable or null-parsed join time falls back to the
                                // current time, so one bad entry never drops a participant.
                                val joinTimeTimestamp = try {
                                    if (joinTimeStr.isNotEmpty()) {
                                        // The pattern quotes Z as a literal and then forces UTC,
                                        // so strings such as ISO instants with milliseconds are
                                        // read as UTC.
                                        val format = java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault())
                                        format.timeZone = TimeZone.getTimeZone("UTC")
                                        val date = format.parse(joinTimeStr)
                                        if (date != null) Timestamp(date) else Timestamp.now()
                                    } else {
                                        Timestamp.now()
                                    }
                                } catch (e: Exception) {
                                    Timestamp.now()
                                }

                                // Each missing field gets a default: empty strings, slot 0 and not
                                // leader.
                                participantList.add(Participant(
                                    ign = pObj.optString("ign", ""),
                                    gameUid = pObj.optString("gameUid", ""),
                                    slotNumber = pObj.optInt("slotNumber", 0),
                                    userId = pObj.optString("userId", ""),
                                    joinTime = joinTimeTimestamp,
                                    teamName = pObj.optString("teamName", ""),
                                    isLeader = pObj.optBoolean("isLeader", false),
                                    accountNumber = pObj.optString("accountNumber", "")
                                ))
                            }
                        }

                        // SOLO matches list participants flat. Any other type is grouped into
                        // teams.
                        if (match!!.matchType.equals("SOLO", ignoreCase = true)) {
                            participantsAdapter.updateData(participantList)
                        } else {
                            // A participant joins a squad only with a non-empty team name other
                            // than "SOLO". For example, two members named Alpha form one team,
                            // while blank or "solo" entries stay loose.
                            val (squadParticipants, soloParticipants) = participantList.partition { part ->
                                !part.teamName.isNullOrEmpty() && !part.teamName.equals("SOLO", ignoreCase = true)
                            }
                            // The `!!` cannot fail here, because partition kept only non-empty
                            // names. groupBy keeps teams in the order they first appear.
                            val teamsMap = squadParticipants.groupBy { it.teamName!! }
                            // Teams first, then participants without a team
                            val finalTeamList = mutableListOf<Any>()

                            teamsMap.forEach { (teamName, membersList) ->
                                finalTeamList.add(com.solbelio.v3.models.Team(teamName, membersList))
                            }
                            // The list mixes Team and Participant items, so the adapter must
                            // handle both types.
                            finalTeamList.addAll(soloParticipants)
                            participantsAdapter.updateData(finalTeamList)
                        }
                        binding.rvParticipants.visibility = View.VISIBLE
                    }
                } else {
                    binding.tvNoParticipants.visibility = View.VISIBLE
                    binding.tvNoParticipants.text = "Error loading participants."
                }
            },
            { error ->
                binding.pbLoadingParticipants.visibility = View.GONE
                binding.tvNoParticipants.text = "Error loading participants."
                binding.tvNoParticipants.visibility = View.VISIBLE
                Log.e("MatchInfoActivity", "Error fetching participants", error)
                Toast.makeText(this, "Failed to load participants", Toast.LENGTH_SHORT).show()
            }
        ) {
            override fun getHeaders(): MutableMap<String, String> {
                val headers = HashMap<String, String>()
                // Every participants request sends this fixed value in the x-api-key header.
                headers["x-api-key"] = "YOUR_API_KEY"
                return headers
            }
        }
        // Uses the shared application queue. Its callbacks update the views above.
        MainApplication.requestQueue(this).add(request)
    }
}
