/*
 * Shows notifications in RecyclerView rows with a title, body and time, and passes a tapped
 * notification to onClick. update replaces the list and redraws, which also refreshes the bold or
 * normal title after the read state changes.
 */
package com.example.aqualiteapp.adapters

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.example.aqualiteapp.databinding.ItemNotificationBinding
import com.example.aqualiteapp.models.Notification

class NotificationAdapter(
    private var items: List<Notification>,
    private val onClick: (Notification) -> Unit
) : RecyclerView.Adapter<NotificationAdapter.VH>() {

    class VH(val v: ItemNotificationBinding) : RecyclerView.ViewHolder(v.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        VH(ItemNotificationBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: VH, position: Int) {
        val n = items[position]
        holder.v.tvTitle.text = n.title
        // Unread notifications are shown in bold.
        holder.v.tvTitle.setTypeface(null, if (n.is_read) Typeface.NORMAL else Typeface.BOLD)
        holder.v.tvBody.text = n.body
        // Keeps the first 16 characters of created_at, which for an ISO-style timestamp is the
        // date plus hours and minutes, and replaces "T" with a space. A shorter string is kept
        // whole.
        holder.v.tvTime.text = n.created_at.take(16).replace("T", " ")
        holder.v.root.setOnClickListener { onClick(n) }
    }

    fun update(list: List<Notification>) {
        items = list
        notifyDataSetChanged()
    }
}
