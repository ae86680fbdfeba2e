/*
 * Slider pages that each fill the pager with one image loaded by Glide, showing a placeholder
 * until it arrives. Tapping a page opens its webUrl in a viewer app, but only when the item is
 * clickable and the URL is not empty.
 */
package com.solbelio.v3

import android.content.Intent
import android.net.Uri
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide

/** Pages of the home slider; a clickable slide opens its webUrl. */
class ImageSliderAdapter(private val items: MutableList<SliderItem>) : RecyclerView.Adapter<ImageSliderAdapter.Holder>() {

    class Holder(val image: ImageView) : RecyclerView.ViewHolder(image)

    /**
     * Each page is a bare ImageView sized to the whole page and cropped to fill it, so the holder
     * needs no layout file.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(ImageView(parent.context).apply {
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        scaleType = ImageView.ScaleType.CENTER_CROP
    })

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        Glide.with(holder.image).load(item.imageUrl).placeholder(R.drawable.image_loading).into(holder.image)
        // The listener is set again on every bind, so a recycled view always opens the URL of the
        // item it shows now.
        holder.image.setOnClickListener {
            if (item.clickable && item.webUrl.isNotEmpty()) it.context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(item.webUrl)))
        }
    }

    override fun getItemCount() = items.size
}
