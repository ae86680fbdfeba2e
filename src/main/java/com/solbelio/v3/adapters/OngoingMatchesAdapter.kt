/*
 * Binds live match cards: title, a one-line summary with the start time, and a banner image. The
 * list is replaced wholesale through updateMatches. The card holder is also used by
 * ResultCardAdapter.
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
import com.solbelio.v3.models.OngoingMatch
import java.text.SimpleDateFormat
import java.util.Locale

/** Cards of the matches being played; display only. */
class OngoingMatchesAdapter(private var matches: List<OngoingMatch>) :
    RecyclerView.Adapter<OngoingMatchesAdapter.MatchCardHolder>() {

    /**
     * Public and nested so other adapters can bind the same item_match_card layout.
     */
    class MatchCardHolder(view: View) : RecyclerView.ViewHolder(view) {
        val banner: ImageView = view.findViewById(R.id.iv_banner)
        val title: TextView = view.findViewById(R.id.tv_title)
        val info: TextView = view.findViewById(R.id.tv_info)
    }

    /**
     * One formatter per adapter, reused for every bind.
     */
    private val dateTimeFormat = SimpleDateFormat("dd-MM-yyyy hh:mm a", Locale.getDefault())

    fun updateMatches(newMatches: List<OngoingMatch>) {
        matches = newMatches
        // The whole list is redrawn, since no item-level diff is computed.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        MatchCardHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_match_card, parent, false))

    override fun getItemCount() = matches.size

    override fun onBindViewHolder(holder: MatchCardHolder, position: Int) {
        val match = matches[position]
        holder.title.text = match.title
        // A null matchTime leaves the second line empty.
        val time = match.matchTime?.let { dateTimeFormat.format(it.toDate()) } ?: ""
        // For example, type Squad, no map and prize 500 gives "LIVE | Squad | - | Prize: 500".
        holder.info.text = "LIVE | ${match.matchType} | ${match.map ?: "-"} | Prize: ${match.prizePool}\n$time"
        // The placeholder shows while the banner loads, and the placeholder drawable replaces it
        // if the load fails.
        Glide.with(holder.itemView).load(match.bannerUrl).placeholder(R.drawable.image_loading).error(R.drawable.placeholder).into(holder.banner)
    }
}
