/*
 * Shows the top-up store items from Firestore in a list and lets the signed-in user buy one with
 * their winning balance. onViewCreated reads the session user id, loads items of category topup,
 * drops the ones marked temporarily_not_available and fills the items list that TopUpAdapter
 * reads. Tapping a row opens showPurchaseDialog, which shows the current balance and asks for an
 * ffId. Confirming passes both to processPurchase, which runs one Firestore transaction that
 * lowers winningBalance by the price and creates a pending store_requests document, so both writes
 * happen together or not at all.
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
import com.solbelio.v3.adapters.TopUpAdapter
import com.solbelio.v3.models.StoreItem
import com.solbelio.v3.utils.UserSessionManager
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.firebase.firestore.FirebaseFirestore

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class TopUpFragment : Fragment() {

    private val db = FirebaseFirestore.getInstance()
    /**
     * Stays null until onViewCreated reads the session. While it is null the dialog shows no
     * balance and processPurchase returns without doing anything.
     */
    private var userId: String? = null
    /**
     * The fragment owns this list and the adapter holds the same reference, so it is refilled in
     * place and the adapter is told to redraw, rather than being given a new list.
     */
    private val items = mutableListOf<StoreItem>()
    private lateinit var adapter: TopUpAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_topup, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        userId = UserSessionManager.getUserId(requireContext())

        val rv = view.findViewById<RecyclerView>(R.id.rv_topup)
        val emptyTv = view.findViewById<TextView>(R.id.tv_empty)
        val progress = view.findViewById<ProgressBar>(R.id.progress_bar)

        // Each row tap calls back with that row's StoreItem to open the purchase dialog.
        adapter = TopUpAdapter(items) { item -> showPurchaseDialog(item) }
        rv.layoutManager = LinearLayoutManager(requireContext())
        rv.adapter = adapter

        progress.visibility = View.VISIBLE
        db.collection("store_items")
            .whereEqualTo("category", "topup")
            .get()
            .addOnSuccessListener { docs ->
                progress.visibility = View.GONE
                // The list is a fragment field that outlives the view, so it is cleared first to
                // keep a repeated load from duplicating rows.
                items.clear()
                for (doc in docs) {
                    val item = doc.toObject(StoreItem::class.java)
                    // The document id is not part of the stored fields, so it is copied in here,
                    // and processPurchase later records it as itemId.
                    item.id = doc.id
                    // Any other status value, including a blank one, keeps the item in the list.
                    if (item.status != "temporarily_not_available") items.add(item)
                }
                adapter.notifyDataSetChanged()
                // The same empty message is shown when the query returns nothing and, below, when
                // the load fails.
                emptyTv.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
            }
            .addOnFailureListener { e ->
                progress.visibility = View.GONE
                Log.e("TopUpFragment", "Error loading items", e)
                emptyTv.visibility = View.VISIBLE
            }
    }

    private fun showPurchaseDialog(item: StoreItem) {
        val ctx = requireContext()
        val dialogView = LayoutInflater.from(ctx).inflate(R.layout.dialog_purchase_store, null)

        val dialog = AlertDialog.Builder(ctx).setView(dialogView).create()
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)

        dialogView.findViewById<TextView>(R.id.tv_dialog_title).text = "Buy Diamonds"
        dialogView.findViewById<TextView>(R.id.tv_dialog_item_name).text = "${item.diamondAmount} Diamonds"
        dialogView.findViewById<TextView>(R.id.tv_dialog_price).text = item.price.toString()
        val iv = dialogView.findViewById<ImageView>(R.id.iv_dialog_image)
        if (item.imageUrl.isNotEmpty()) Glide.with(ctx).load(item.imageUrl).into(iv)

        val etFfId = dialogView.findViewById<TextInputEditText>(R.id.et_ff_id)
        val tvBalanceInfo = dialogView.findViewById<TextView>(R.id.tv_balance_info)
        // The field is copied to a local val so the null check still holds inside the listener.
        val uid = userId
        if (uid != null) {
            // The balance is read once, for display only, and a failed read leaves the text as
            // laid out. The transaction reads it again, so a change made in the meantime is still
            // checked there.
            db.collection("users").document(uid).get().addOnSuccessListener { doc ->
                tvBalanceInfo.text = "Your balance: ${doc.getLong("winningBalance") ?: 0L}"
            }
        }

        dialogView.findViewById<MaterialButton>(R.id.btn_cancel).setOnClickListener { dialog.dismiss() }
        dialogView.findViewById<MaterialButton>(R.id.btn_confirm).setOnClickListener {
            val ffId = etFfId.text.toString().trim()
            if (ffId.isEmpty()) {
                Toast.makeText(ctx, "Please enter your Free Fire ID", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // The dialog closes before the purchase starts, and the result is reported only by
            // toast.
            dialog.dismiss()
            processPurchase(item, ffId)
        }

        dialog.show()
    }

    private fun processPurchase(item: StoreItem, ffId: String) {
        // With no user id the purchase stops silently.
        val uid = userId ?: return
        // The reply can come after the user has left the screen, when the fragment has no context
        val ctx = requireContext().applicationContext
        val userRef = db.collection("users").document(uid)

        db.runTransaction { transaction ->
            val snapshot = transaction.get(userRef)
            // A missing balance counts as 0, so any item with a positive price fails the check
            // below.
            val currentWB = snapshot.getLong("winningBalance") ?: 0L
            // Throwing aborts the transaction with no writes. The failure listener recognises this
            // case by the message text, so the two strings must match. Example: a balance of 80
            // against a price of 100 throws, while 150 leaves 50.
            if (currentWB < item.price) throw Exception("Insufficient balance")

            val purchasePrice = item.price

            // Deduct Balance
            transaction.update(userRef, "winningBalance", currentWB - purchasePrice)

            // Add store request
            val requestRef = db.collection("store_requests").document()
            // The request starts as pending, with empty code, completion time and notes for later
            // steps to fill. createdAt is the device's local time, stored as a string.
            transaction.set(requestRef, hashMapOf(
                "userId" to uid,
                "userName" to (snapshot.getString("name") ?: ""),
                "userMobile" to (snapshot.getString("mobile") ?: ""),
                "itemId" to item.id,
                "itemName" to "${item.diamondAmount} Diamonds",
                "itemCategory" to "topup",
                "price" to item.price,
                "freeFireId" to ffId,
                "garenaCode" to "",
                "status" to "pending",
                "createdAt" to SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date()),
                "completedAt" to "",
                "notes" to ""
            ))
        }.addOnSuccessListener {
            Toast.makeText(ctx, "✅ Purchase successful! Your order is being processed.", Toast.LENGTH_LONG).show()
        }.addOnFailureListener { e ->
            if (e.message?.contains("Insufficient balance") == true) {
                Toast.makeText(ctx, "❌ Not enough winning balance!", Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(ctx, "❌ Purchase failed: ${e.message}", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
