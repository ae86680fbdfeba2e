/*
 * Lists Firestore store items whose category is "ffstore" and lets the signed-in user buy one with
 * their winning balance. onViewCreated loads the matching documents into the items list and
 * refreshes the adapter. Tapping a row opens showPurchaseDialog, which asks for a Free Fire ID and
 * hands off to processPurchase. processPurchase runs one Firestore transaction that deducts the
 * price from the user's "winningBalance" and creates a "pending" document in "store_requests" in
 * the same commit. The user id read in onViewCreated is shared by the dialog and the purchase:
 * when it is null, no balance is shown and processPurchase returns without doing anything.
 */
package com.solbelio.v3.fragments

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.solbelio.v3.R
import com.solbelio.v3.adapters.StoreItemAdapter
import com.solbelio.v3.models.StoreItem
import com.solbelio.v3.utils.UserSessionManager
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.firebase.firestore.FirebaseFirestore
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class FFStoreFragment : Fragment() {

    private val db = FirebaseFirestore.getInstance()
    /**
     * Backing data for the adapter; only the load in onViewCreated clears and refills it.
     */
    private val items = mutableListOf<StoreItem>()
    private lateinit var adapter: StoreItemAdapter
    /**
     * Set in onViewCreated from UserSessionManager; null there makes processPurchase return at
     * once.
     */
    private var userId: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_ffstore, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val context = requireContext()
        userId = UserSessionManager.getUserId(context)

        val rvItems = view.findViewById<RecyclerView>(R.id.rv_ffstore)
        val tvEmpty = view.findViewById<TextView>(R.id.tv_empty)
        val progressBar = view.findViewById<ProgressBar>(R.id.progress_bar)

        // Each row click opens the purchase dialog for that row's item.
        adapter = StoreItemAdapter(items) { item ->
            showPurchaseDialog(item)
        }

        rvItems.layoutManager = LinearLayoutManager(requireContext())
        rvItems.adapter = adapter

        progressBar.visibility = View.VISIBLE
        // A one-time get rather than a snapshot listener, so the list does not change while the
        // screen stays open.
        db.collection("store_items")
            .whereEqualTo("category", "ffstore")
            .get()
            .addOnSuccessListener { documents ->
                progressBar.visibility = View.GONE
                // Clearing first keeps a repeated load from duplicating entries.
                items.clear()
                for (doc in documents) {
                    val item = doc.toObject(StoreItem::class.java)
                    // The document id is copied onto the item so the purchase request can record
                    // which item was bought.
                    item.id = doc.id
                    // Only items marked "temporarily_not_available" are hidden; every other status
                    // value is listed.
                    if (item.status != "temporarily_not_available") {
                        items.add(item)
                    }
                }
                adapter.notifyDataSetChanged()
                // Example: three documents with one marked unavailable leave two items, so the
                // empty label hides; if all three are unavailable it shows.
                tvEmpty.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
            }
            .addOnFailureListener { e ->
                progressBar.visibility = View.GONE
                Log.e("FFStoreFragment", "Error loading items", e)
                // A failed load shows the same empty label as an empty result; the error goes only
                // to the log.
                tvEmpty.visibility = View.VISIBLE
            }
    }

    private fun showPurchaseDialog(item: StoreItem) {
        val context = requireContext()
        // Inflated with no parent because the dialog takes the view through setView.
        val dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_purchase_store, null)
        val dialog = AlertDialog.Builder(context)
            .setView(dialogView)
            .create()

        // A transparent window lets the layout's own background be what shows.
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)

        // Set dialog title
        dialogView.findViewById<TextView>(R.id.tv_dialog_title).text = "Buy Item"

        dialogView.findViewById<TextView>(R.id.tv_dialog_item_name).text = item.name
        dialogView.findViewById<TextView>(R.id.tv_dialog_price).text = item.price.toString()

        val ivDialogImage = dialogView.findViewById<ImageView>(R.id.iv_dialog_image)
        if (item.imageUrl.isNotEmpty()) {
            Glide.with(context).load(item.imageUrl).into(ivDialogImage)
        }

        val etFFId = dialogView.findViewById<TextInputEditText>(R.id.et_ff_id)
        val tvBalanceInfo = dialogView.findViewById<TextView>(R.id.tv_balance_info)

        // Show user balance
        userId?.let { uid ->
            db.collection("users").document(uid).get().addOnSuccessListener { doc ->
                val balance = doc.getLong("winningBalance") ?: 0L
                tvBalanceInfo.text = "Your balance: $balance"
            }
        }

        dialogView.findViewById<MaterialButton>(R.id.btn_cancel).setOnClickListener {
            dialog.dismiss()
        }

        dialogView.findViewById<MaterialButton>(R.id.btn_confirm).setOnClickListener {
            // Trimming means an ID of only spaces counts as empty, which shows a toast and leaves
            // the dialog open.
            val ffId = etFFId.text.toString().trim()
            if (ffId.isEmpty()) {
                Toast.makeText(context, "Please enter your Free Fire ID", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // The dialog closes before the purchase runs, so the outcome is reported only by
            // toast.
            dialog.dismiss()
            processPurchase(item, ffId)
        }

        dialog.show()
    }

    private fun processPurchase(item: StoreItem, ffId: String) {
        val uid = userId ?: return
        // The reply can come after the user has left the screen, when the fragment has no context
        val context = requireContext().applicationContext

        val userRef = db.collection("users").document(uid)

        // Use transaction for atomic operation
        db.runTransaction { transaction ->
            val userDoc = transaction.get(userRef)
            // Firestore may rerun this block if the user document changes meanwhile, so the
            // balance is read fresh each time and all reads come before the writes. A missing
            // field counts as zero, so any positive price then fails the check below.
            val currentBalance = userDoc.getLong("winningBalance") ?: 0L

            // Throwing aborts the transaction, so neither write happens. Example: balance 50 and
            // price 80 fails; balance 100 and price 80 leaves 20.
            if (currentBalance < item.price) {
                throw Exception("Insufficient balance")
            }

            // Deduct balance
            transaction.update(userRef, "winningBalance", currentBalance - item.price)

            // Create store request
            val userName = userDoc.getString("name") ?: ""
            val userMobile = userDoc.getString("mobile") ?: ""
            // Device time in the default locale, stored as a string rather than a server
            // timestamp.
            val timestamp = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date())

            // "garenaCode", "completedAt" and "notes" start empty and status starts as "pending".
            val request = hashMapOf(
                "userId" to uid,
                "userName" to userName,
                "userMobile" to userMobile,
                "itemId" to item.id,
                "itemName" to item.name,
                "itemCategory" to "ffstore",
                "price" to item.price,
                "freeFireId" to ffId,
                "garenaCode" to "",
                "status" to "pending",
                "createdAt" to timestamp,
                "completedAt" to "",
                "notes" to ""
            )

            val requestRef = db.collection("store_requests").document()
            transaction.set(requestRef, request)

        }.addOnSuccessListener {
            Toast.makeText(context, "✅ Purchase successful! Your order is being processed.", Toast.LENGTH_LONG).show()
        }.addOnFailureListener { e ->
            if (e.message?.contains("Insufficient balance") == true) {
                // Matches the message thrown inside the transaction when the balance is too low.
                Toast.makeText(context, "❌ Not enough winning balance!", Toast.LENGTH_SHORT).show()
            } else {
                // Any other error, such as a failed network call, shows its own message.
                Toast.makeText(context, "❌ Purchase failed: ${e.message}", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
