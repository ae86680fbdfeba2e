/*
 * Lists support departments as rows of support_item_manager, one row per entry in the list it was
 * given, and passes the tapped Department to onClick.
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
import com.solbelio.v3.support.models.Department

class ManagersAdapter(
    private val departments: MutableList<Department>,
    private val onClick: (Department) -> Unit
) : RecyclerView.Adapter<ManagersAdapter.ViewHolder>() {

    class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val imgAvatar: ImageView = v.findViewById(R.id.support_imgManagerAvatar)
        val tvName: TextView = v.findViewById(R.id.support_tvManagerName)
        val tvDesc: TextView = v.findViewById(R.id.support_tvManagerDesc)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.support_item_manager, parent, false))

    override fun getItemCount() = departments.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val d = departments[position]
        holder.tvName.text = d.name
        holder.tvDesc.text = d.description
        // The Glide request is tied to the row's view, and the placeholder shows until the
        // image_url load completes.
        Glide.with(holder.itemView).load(d.image_url).placeholder(R.drawable.support_ic_person).into(holder.imgAvatar)
        // The listener captures d from this bind, and each rebind of a recycled row replaces it.
        holder.itemView.setOnClickListener { onClick(d) }
    }
}
