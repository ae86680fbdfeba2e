/*
 * Lets the user toggle free slots, numbered from 1, up to a limit. Each bind colours a TextView
 * row, disables taken ones and installs a listener. The listener edits the shared selected set,
 * rebinds that row and reports the selection.
 */
package com.solbelio.v3.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.solbelio.v3.R

/** Slots 1..totalSlots: taken ones can't be picked, at most maxSelectable are selected; the selection goes to the callback. */
class SlotAdapter(
    private val totalSlots: Int,
    private val takenSlots: Set<Int>,
    private val maxSelectable: Int,
    private val onSelectionChanged: (Collection<Int>) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Keeps insertion order, so picking 5 then 3 reports [5, 3] to the callback.
     */
    private val selected = linkedSetOf<Int>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object :
        RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_slot, parent, false)) {}

    override fun getItemCount() = totalSlots

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Position 0 is slot 1; takenSlots holds slot numbers, not positions.
        val slot = position + 1
        val view = holder.itemView as TextView
        val taken = slot in takenSlots
        view.text = slot.toString()
        view.isEnabled = !taken
        val color = when {
            taken -> R.color.slot_taken
            slot in selected -> R.color.slot_selected
            else -> R.color.slot_free
        }
        view.setBackgroundColor(ContextCompat.getColor(view.context, color))
        view.setOnClickListener {
            when {
                // A tap on a selected slot removes it; otherwise the slot is added only while
                // below the limit. With maxSelectable 2 and {3, 5} chosen, tapping 7 just shows
                // the toast, with no rebind or callback.
                selected.remove(slot) -> {}
                selected.size < maxSelectable -> selected.add(slot)
                else -> {
                    Toast.makeText(view.context, "You can select only $maxSelectable slot(s).", Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }
            }
            notifyItemChanged(position)
            onSelectionChanged(selected.toList())
        }
    }
}
