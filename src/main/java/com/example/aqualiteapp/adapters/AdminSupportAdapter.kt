/*
 * Lists support tickets in RecyclerView rows with the subject and a line of requester, category,
 * priority, status and creation time. A tap passes the ticket to onClick, and update replaces the
 * list and redraws.
 */
package com.example.aqualiteapp.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.example.aqualiteapp.databinding.ItemAdminSupportBinding
import com.example.aqualiteapp.models.SupportTicket

class AdminSupportAdapter(
    private var items: List<SupportTicket>,
    private val onClick: (SupportTicket) -> Unit
) : RecyclerView.Adapter<AdminSupportAdapter.VH>() {
    class VH(val b: ItemAdminSupportBinding) : RecyclerView.ViewHolder(b.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        VH(ItemAdminSupportBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: VH, position: Int) {
        val item = items[position]
        holder.b.tvSubject.text = item.subject
        // Without a user name the requester shows as its id, for example "User #42". The other
        // fields are printed as they come.
        holder.b.tvInfo.text = "${item.user_name ?: "User #${item.user_id}"} • ${item.category} • ${item.priority} • ${item.status} • ${item.created_at}"
        holder.b.root.setOnClickListener { onClick(item) }
    }

    fun update(list: List<SupportTicket>) {
        items = list
        notifyDataSetChanged()
    }
}
