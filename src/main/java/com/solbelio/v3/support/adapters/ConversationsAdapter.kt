/*
 * Shows support conversations as rows of support_item_chat_list. It reads directly from the list
 * passed in, so changes the caller makes to that list appear only after the adapter is notified.
 * Each bind fills one row from one Conversation and sets a click listener that hands that
 * conversation to onClick.
 */
package com.solbelio.v3.support.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.solbelio.v3.R
import com.solbelio.v3.support.models.Conversation

class ConversationsAdapter(
    private val conversations: MutableList<Conversation>,
    private val onClick: (Conversation) -> Unit
) : RecyclerView.Adapter<ConversationsAdapter.ViewHolder>() {

    class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val imgAvatar: ImageView = v.findViewById(R.id.support_imgAvatar)
        val tvName: TextView = v.findViewById(R.id.support_tvManagerName)
        val tvLastMessage: TextView = v.findViewById(R.id.support_tvLastMessage)
        val tvTime: TextView = v.findViewById(R.id.support_tvTime)
        val tvUnread: TextView = v.findViewById(R.id.support_tvUnread)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.support_item_chat_list, parent, false))

    override fun getItemCount() = conversations.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val c = conversations[position]
        // An empty department_name falls back to the subject, so the row still carries a title.
        holder.tvName.text = c.department_name.ifEmpty { c.subject }
        holder.tvLastMessage.text = c.last_message ?: ""
        holder.tvTime.text = c.last_message_at ?: ""
        holder.tvUnread.text = c.unread_user.toString()
        // The badge is shown only for a count above zero. Setting visibility on every bind also
        // hides it again on recycled rows that showed a count earlier.
        holder.tvUnread.visibility = if (c.unread_user > 0) View.VISIBLE else View.GONE
        Glide.with(holder.itemView).load(c.department_image).placeholder(R.drawable.support_ic_person).into(holder.imgAvatar)
        // The listener captures c from this bind; rebinding a recycled row replaces it with the
        // new item's listener.
        holder.itemView.setOnClickListener { onClick(c) }
    }
}
