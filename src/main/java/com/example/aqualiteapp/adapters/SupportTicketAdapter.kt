/*
 * Shows support tickets as rows and passes a tapped ticket to onClick. The list can only be
 * replaced whole through update, which redraws every row. items is read only when a row is bound,
 * so a new list appears only after update is called.
 */
package com.example.aqualiteapp.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.example.aqualiteapp.databinding.ItemSupportTicketBinding
import com.example.aqualiteapp.models.SupportTicket

class SupportTicketAdapter(
    private var items: List<SupportTicket>,
    private val onClick: (SupportTicket) -> Unit
) : RecyclerView.Adapter<SupportTicketAdapter.VH>() {

    class VH(val v: ItemSupportTicketBinding) : RecyclerView.ViewHolder(v.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        VH(ItemSupportTicketBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: VH, position: Int) {
        val t = items[position]
        holder.v.tvSubject.text = "#${t.id} · ${t.subject}"
        // take(10) keeps at most the first ten characters of created_at, so a shorter value is
        // shown whole instead of failing.
        holder.v.tvMeta.text = "${t.category} · ${t.priority} · ${t.status} · ${t.created_at.take(10)}"
        holder.v.root.setOnClickListener { onClick(t) }
    }

    fun update(list: List<SupportTicket>) {
        items = list
        notifyDataSetChanged()
    }
}
