/*
 * Binds finished-match cards into OngoingMatchesAdapter's card holder and layout, showing the
 * start time and player count. A tap on a card passes its ResultMatch to onClick.
 */
package com.solbelio.v3.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.solbelio.v3.R
import com.solbelio.v3.models.ResultMatch
import java.text.SimpleDateFormat
import java.util.Locale

/** Cards of finished matches; a tap opens the full result. */
class ResultCardAdapter(
    private var matches: List<ResultMatch>,
    private val onClick: (ResultMatch) -> Unit
) : RecyclerView.Adapter<OngoingMatchesAdapter.MatchCardHolder>() {

    private val dateTimeFormat = SimpleDateFormat("dd-MM-yyyy hh:mm a", Locale.getDefault())

    fun updateMatches(newMatches: List<ResultMatch>) {
        matches = newMatches
        notifyDataSetChanged()
    }

    /**
     * The card holder and item_match_card layout are borrowed from OngoingMatchesAdapter, so any
     * change to either affects both lists.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = OngoingMatchesAdapter.MatchCardHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.item_match_card, parent, false))

    override fun getItemCount() = matches.size

    override fun onBindViewHolder(holder: OngoingMatchesAdapter.MatchCardHolder, position: Int) {
        val match = matches[position]
        holder.title.text = match.title
        val time = match.matchTime?.let { dateTimeFormat.format(it.toDate()) } ?: ""
        // For example, a match with 12 results shows "12 players | Tap for full result" under the
        // time. A null matchTime leaves the first line empty.
        holder.info.text = "$time\n${match.results.size} players | Tap for full result"
        Glide.with(holder.itemView).load(match.bannerUrl).placeholder(R.drawable.image_loading).error(R.drawable.placeholder).into(holder.banner)
        // The listener is set again on each bind, so a recycled card reports the match it shows
        // now.
        holder.itemView.setOnClickListener { onClick(match) }
    }
}
