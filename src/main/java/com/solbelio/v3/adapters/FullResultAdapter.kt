/*
 * Binds one row per ranked player of a finished match, reading rank from the RankedPlayerResult
 * and the UID, kills and winnings from its data.
 */
package com.solbelio.v3.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.solbelio.v3.R
import com.solbelio.v3.models.RankedPlayerResult

/** Rows of a match's full result: place, in-game UID, kills and winnings. */
class FullResultAdapter(private val results: List<RankedPlayerResult>) :
    RecyclerView.Adapter<FullResultAdapter.ResultHolder>() {

    class ResultHolder(view: View) : RecyclerView.ViewHolder(view) {
        val rank: TextView = view.findViewById(R.id.tv_rank)
        val uid: TextView = view.findViewById(R.id.tv_uid)
        val kills: TextView = view.findViewById(R.id.tv_kills)
        val winnings: TextView = view.findViewById(R.id.tv_winnings)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ResultHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_full_result, parent, false))

    override fun getItemCount() = results.size

    override fun onBindViewHolder(holder: ResultHolder, position: Int) {
        val result = results[position]
        // Rank 1 shows as "#1".
        holder.rank.text = "#${result.rank}"
        holder.uid.text = result.data.inGameUid
        // Kills show with a suffix, for example 4 shows as "4 kills".
        holder.kills.text = "${result.data.playerKills} kills"
        // Winnings get the diamond prefix, so 50 shows as "💎50".
        holder.winnings.text = "💎${result.data.playerWinnings}"
    }
}
