/*
 * A RecyclerView adapter that shows deposit methods as chips. It tracks one selected position,
 * paints that chip with the highlight color, and reports taps through onSelected. Any selection
 * change redraws the whole list, which clears the old highlight.
 */
package com.solbelio.v3.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.solbelio.v3.R
import com.solbelio.v3.models.DepositMethod

/** Deposit methods as logo chips; the tapped one is highlighted and passed to onSelected. */
class DepositMethodAdapter(
    private val context: Context,
    private val methods: List<DepositMethod>,
    private val onSelected: (DepositMethod) -> Unit
) : RecyclerView.Adapter<DepositMethodAdapter.MethodHolder>() {

    /**
     * NO_POSITION means no chip is highlighted until a tap or selectFirstItem.
     */
    private var selectedPosition = RecyclerView.NO_POSITION

    class MethodHolder(view: View) : RecyclerView.ViewHolder(view) {
        val logo: ImageView = view.findViewById(R.id.iv_method_logo)
        val name: TextView = view.findViewById(R.id.tv_method_name)
    }

    /**
     * Highlights the first chip without calling onSelected, so the caller must handle that method
     * itself.
     */
    fun selectFirstItem() {
        selectedPosition = 0
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        MethodHolder(LayoutInflater.from(context).inflate(R.layout.item_deposit_method, parent, false))

    override fun getItemCount() = methods.size

    override fun onBindViewHolder(holder: MethodHolder, position: Int) {
        val method = methods[position]
        holder.name.text = method.name
        // Logos are drawables named after the method id, as WalletActivity shows them.
        val logoId = context.resources.getIdentifier(method.id.lowercase(), "drawable", context.packageName)
        holder.logo.setImageResource(if (logoId != 0) logoId else R.drawable.applogo)
        val color = if (position == selectedPosition) R.color.deposit_method_selected else android.R.color.transparent
        holder.itemView.setBackgroundColor(ContextCompat.getColor(context, color))
        holder.itemView.setOnClickListener {
            // adapterPosition gives the holder's current place, which may differ from the position
            // captured at bind time.
            selectedPosition = holder.adapterPosition
            // Every row is rebound so the old chip loses its highlight and the new one gains it.
            notifyDataSetChanged()
            onSelected(method)
        }
    }
}
