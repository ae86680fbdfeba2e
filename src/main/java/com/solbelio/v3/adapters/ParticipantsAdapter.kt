/*
 * Shows a mixed list of Team headers and Participant rows, using view type 0 for headers and 1 for
 * participants. updateData flattens each Team into its header followed by its members. Rows passed
 * to the constructor are shown as given.
 */
package com.solbelio.v3.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.solbelio.v3.R
import com.solbelio.v3.models.Participant
import com.solbelio.v3.models.Team

/** Participants of a match: Team headers, each followed by its members, and Participant rows. */
class ParticipantsAdapter(private var rows: List<Any>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    fun updateData(newItems: List<Any>) {
        // For example, [Team A with members p1 and p2, solo player p3] becomes [Team A, p1, p2,
        // p3].
        rows = newItems.flatMap { if (it is Team) listOf(it) + it.members else listOf(it) }
        notifyDataSetChanged()
    }

    /**
     * Anything that is not a Team gets the participant layout.
     */
    override fun getItemViewType(position: Int) = if (rows[position] is Team) 0 else 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layout = if (viewType == 0) R.layout.item_team_header else R.layout.item_participant
        // The holder is an empty subclass, so onBindViewHolder looks up each view by id on every
        // bind.
        return object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(layout, parent, false)) {}
    }

    override fun getItemCount() = rows.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val view: View = holder.itemView
        when (val row = rows[position]) {
            is Team -> view.findViewById<TextView>(R.id.tv_team_name).text = "${row.teamName} (${row.members.size})"
            is Participant -> {
                view.findViewById<TextView>(R.id.tv_slot).text = "#${row.slotNumber}"
                // The leader tag is added only when the participant's team name is not "SOLO".
                view.findViewById<TextView>(R.id.tv_ign).text = if (row.isLeader && row.teamName != "SOLO") "${row.ign} (Leader)" else row.ign
                view.findViewById<TextView>(R.id.tv_game_uid).text = row.gameUid
            }
        }
    }
}
