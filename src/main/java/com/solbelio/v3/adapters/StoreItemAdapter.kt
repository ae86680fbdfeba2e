/*
 * Binds a fixed list of store items to rows of image, title and price, and passes the tapped item
 * to onClick. Subclasses change only the title through title(); image, price and click handling
 * stay shared.
 */
package com.solbelio.v3.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.solbelio.v3.R
import com.solbelio.v3.models.StoreItem

/** Store items with image, title and price; a tap buys. Membership and top-up lists change only the title. */
open class StoreItemAdapter(
    private val items: List<StoreItem>,
    private val onClick: (StoreItem) -> Unit
) : RecyclerView.Adapter<StoreItemAdapter.ItemHolder>() {

    class ItemHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.iv_item_image)
        val name: TextView = view.findViewById(R.id.tv_item_name)
        val price: TextView = view.findViewById(R.id.tv_item_price)
    }

    /**
     * Hook for subclasses; TopUpAdapter replaces the name with the diamond amount.
     */
    open fun title(item: StoreItem) = item.name

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ItemHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_store_item, parent, false))

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        val item = items[position]
        holder.name.text = title(item)
        holder.price.text = "💎${item.price}"
        // A blank URL becomes null, so Glide skips the load and shows the error drawable; into()
        // also cancels any earlier load on a recycled holder.
        Glide.with(holder.itemView).load(item.imageUrl.ifEmpty { null }).placeholder(R.drawable.image_loading).error(R.drawable.placeholder).into(holder.image)
        holder.itemView.setOnClickListener { onClick(item) }
    }
}
