/*
 * Lists audit entries as RecyclerView rows showing the action and entity, who acted and when, and
 * reports taps through onClick. update swaps in a new list and redraws every row.
 */
package com.example.aqualiteapp.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.example.aqualiteapp.databinding.ItemAdminAuditBinding
import com.example.aqualiteapp.models.AuditEntry

class AdminAuditAdapter(
    private var items: List<AuditEntry>,
    private val onClick: (AuditEntry) -> Unit
) : RecyclerView.Adapter<AdminAuditAdapter.VH>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH =
        VH(ItemAdminAuditBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    override fun getItemCount(): Int = items.size
    override fun onBindViewHolder(holder: VH, position: Int) {
        val item = items[position]
        // A null entity shows as "unknown", so an action of delete reads "delete on unknown".
        holder.b.tvTitle.text = "${item.action} on ${item.entity ?: "unknown"}"
        // Uses the actor name first, then the actor role, and shows "system" when both are null.
        holder.b.tvActor.text = item.actor_name ?: item.actor_role ?: "system"
        holder.b.tvTime.text = item.created_at
        holder.b.root.setOnClickListener { onClick(item) }
    }
    fun update(list: List<AuditEntry>) { items = list; notifyDataSetChanged() }
    class VH(val b: ItemAdminAuditBinding) : RecyclerView.ViewHolder(b.root)
}
