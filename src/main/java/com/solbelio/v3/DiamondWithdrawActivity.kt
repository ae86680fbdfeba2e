/*
 * Lets the user turn their whole diamond balance into a pending withdrawal request for a game
 * account. onCreate hides the system bars, wires the buttons, then calls loadData, which fills the
 * fields userDiamondBalance, minDiamondsWithdraw and userName from two separate Firestore reads.
 * submitWithdrawal checks the input and the cached balance, then runs a Firestore transaction that
 * rereads the balance, writes the request and sets the balance to zero in one atomic step. The
 * submit button stays disabled while the transaction runs and is enabled again on success or
 * failure.
 */
package com.solbelio.v3

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.solbelio.v3.databinding.ActivityDiamondWithdrawBinding
import com.solbelio.v3.utils.UserSessionManager
import com.google.firebase.Timestamp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreException

class DiamondWithdrawActivity : BaseActivity() {

    private lateinit var binding: ActivityDiamondWithdrawBinding
    private val db = FirebaseFirestore.getInstance()
    private val auth = FirebaseAuth.getInstance()
    private val TAG = "DiamondWithdraw"

    private var userDiamondBalance: Long = 0
    /**
     * The default of 70 applies until the settings document loads, and also when that document
     * lacks the field.
     */
    private var minDiamondsWithdraw: Long = 70L
    private var userName: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val insetsController = WindowInsetsControllerCompat(window, window.decorView)
        insetsController.hide(WindowInsetsCompat.Type.systemBars())
        insetsController.systemBarsBehavior =
            WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE

        binding = ActivityDiamondWithdrawBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.btnBack.setOnClickListener { finish() }
        binding.btnSubmitRequest.setOnClickListener { submitWithdrawal() }
        binding.btnMyRequests.setOnClickListener {
            startActivity(Intent(this, WithdrawRequestsActivity::class.java))
        }

        loadData()
        AdManager.loadBannerAd(this, binding.bannerAdContainer)
    }

    private fun loadData() {
        val userId = UserSessionManager.getUserId(this) ?: return

        // The two reads run at the same time with no set order, and each fills its own field and
        // view when it arrives. A failed read leaves that field at its default.
        db.collection("app_controls").document("earn_settings").get()
            .addOnSuccessListener { doc ->
                minDiamondsWithdraw = doc.getLong("minDiamondsWithdraw") ?: 70L
                binding.tvMinWithdraw.text =
                    "Minimum $minDiamondsWithdraw diamonds required to withdraw"
            }

        db.collection("users").document(userId).get()
            .addOnSuccessListener { doc ->
                userDiamondBalance = doc.getLong("diamondBalance") ?: 0L
                userName = doc.getString("name") ?: "Unknown"
                binding.tvDiamondBalance.text = userDiamondBalance.toString()
            }
    }

    private fun submitWithdrawal() {
        val userId = UserSessionManager.getUserId(this) ?: return
        val gameUid = binding.etGameUid.text.toString().trim()

        if (gameUid.isEmpty()) {
            Toast.makeText(this, "Please enter your Game UID", Toast.LENGTH_SHORT).show()
            return
        }

        // This check uses the cached balance and saves a network round trip: a balance of 50
        // against a minimum of 70 stops here. The transaction checks the balance again with fresh
        // data.
        if (userDiamondBalance < minDiamondsWithdraw) {
            Toast.makeText(
                this,
                "You need at least $minDiamondsWithdraw diamonds to withdraw. You have $userDiamondBalance.",
                Toast.LENGTH_LONG
            ).show()
            return
        }

        // Blocks a second tap from starting another transaction while one is still running.
        binding.btnSubmitRequest.isEnabled = false

        val userRef = db.collection("users").document(userId)
        // document() with no argument creates a new auto-ID reference before any write, so every
        // retry of the transaction writes to the same request.
        val requestRef = db.collection("diamond_withdraw_requests").document()
        // Copies the threshold so the transaction body uses one fixed value even if the settings
        // read finishes partway through.
        val minRequired = minDiamondsWithdraw

        db.runTransaction { transaction ->
            val userSnapshot = transaction.get(userRef)
            val currentBalance = userSnapshot.getLong("diamondBalance") ?: 0L
            if (currentBalance < minRequired) {
                // Throwing inside the transaction cancels it with nothing written. The failure
                // listener then shows this message.
                throw FirebaseFirestoreException(
                    "You need at least $minRequired diamonds to withdraw. You have $currentBalance.",
                    FirebaseFirestoreException.Code.ABORTED
                )
            }

            val request = hashMapOf(
                "userId" to userId,
                "userName" to userName,
                "gameUid" to gameUid,
                "diamondsAmount" to currentBalance,
                "status" to "pending",
                "timestamp" to Timestamp.now(),
                "processedAt" to null
            )

            transaction.set(requestRef, request)
            // The request and the deduction are written in the same transaction, so either both
            // are saved or neither is.
            transaction.update(userRef, "diamondBalance", 0L)
            // This value becomes the result that the success listener receives as withdrawnAmount.
            currentBalance
        }
            .addOnSuccessListener { withdrawnAmount ->
                Toast.makeText(
                    this,
                    "✅ Withdrawal request submitted! $withdrawnAmount diamonds will be sent to $gameUid",
                    Toast.LENGTH_LONG
                ).show()
                // Sets the local balance to match the zero just written, without reading it again.
                userDiamondBalance = 0L
                binding.tvDiamondBalance.text = "0"
                binding.btnSubmitRequest.isEnabled = true
            }
            .addOnFailureListener { e ->
                Log.e(TAG, "Failed to submit request", e)
                Toast.makeText(this, "Failed to submit: ${e.message}", Toast.LENGTH_SHORT).show()
                binding.btnSubmitRequest.isEnabled = true
            }
    }
}
