/*
 * Binds game cards from a GameMode list: title, image via Glide with a loading placeholder, and a
 * tap that opens MatchDetailsActivity for that card.
 */
package com.solbelio.v3.adapters

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.solbelio.v3.MatchDetailsActivity
import com.solbelio.v3.R
import com.solbelio.v3.models.GameMode

/** The home grid of game cards; a tap opens the card's matches. */
class GameModeAdapter(private val items: MutableList<GameMode>) : RecyclerView.Adapter<GameModeAdapter.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.iv_game_mode)
        val title: TextView = view.findViewById(R.id.tv_game_mode_title)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_game_mode, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val mode = items[position]
        holder.title.text = mode.title
        // The placeholder shows while the image loads and stays there if the load fails, because
        // no error image is set.
        Glide.with(holder.image).load(mode.imageUrl).placeholder(R.drawable.image_loading).into(holder.image)
        holder.itemView.setOnClickListener {
            // MatchDetailsActivity receives the card's id under GAME_CARD_ID and its title under
            // GAME_CARD_TITLE.
            it.context.startActivity(Intent(it.context, MatchDetailsActivity::class.java)
                .putExtra("GAME_CARD_ID", mode.id).putExtra("GAME_CARD_TITLE", mode.title))
        }
    }

    override fun getItemCount() = items.size
}
