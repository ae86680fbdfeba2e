/*
 * Shows transactions as rows and refills them in place when updateData is called. The
 * constructor's ArrayList is the backing store itself, so updateData clears and refills the
 * caller's list and then rebinds every row.
 */
package com.solbelio.v3.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.solbelio.v3.R
import com.solbelio.v3.models.Transaction
import java.text.SimpleDateFormat
import java.util.Locale

/** The wallet's history rows: what, when, amount and status. */
class TransactionHistoryAdapter(private val transactions: ArrayList<Transaction>) :
    RecyclerView.Adapter<TransactionHistoryAdapter.TransactionHolder>() {

    class TransactionHolder(view: View) : RecyclerView.ViewHolder(view) {
        val method: TextView = view.findViewById(R.id.tv_tx_method)
        val date: TextView = view.findViewById(R.id.tv_tx_date)
        val amount: TextView = view.findViewById(R.id.tv_tx_amount)
        val status: TextView = view.findViewById(R.id.tv_tx_status)
    }

    /**
     * Day-month-year with a 12-hour clock and AM/PM marker, in the device locale; created once and
     * reused for each row.
     */
    private val dateTimeFormat = SimpleDateFormat("dd-MM-yyyy hh:mm a", Locale.getDefault())

    fun updateData(newList: List<Transaction>) {
        transactions.clear()
        transactions.addAll(newList)
        // Rebinds every row, since the new list may differ at any position.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        TransactionHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_transaction, parent, false))

    override fun getItemCount() = transactions.size

    override fun onBindViewHolder(holder: TransactionHolder, position: Int) {
        val tx = transactions[position]
        // An empty method falls back to the transaction type.
        holder.method.text = tx.method.ifEmpty { tx.type }
        // A missing timestamp leaves the date blank instead of failing.
        holder.date.text = tx.timestamp?.let { dateTimeFormat.format(it.toDate()) } ?: ""
        holder.amount.text = "💎${tx.amount}"
        holder.status.text = tx.status
    }
}
