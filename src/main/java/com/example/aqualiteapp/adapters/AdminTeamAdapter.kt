/*
 * Lists team members with their name and role in RecyclerView rows. A tap on the row goes to
 * onEdit and the delete button goes to onDelete, each with the bound member. update replaces the
 * list and redraws every row, with no per-item animation.
 */
package com.example.aqualiteapp.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.example.aqualiteapp.databinding.ItemAdminTeamBinding
import com.example.aqualiteapp.models.TeamMember

class AdminTeamAdapter(
    private var items: List<TeamMember>,
    private val onEdit: (TeamMember) -> Unit,
    private val onDelete: (TeamMember) -> Unit
) : RecyclerView.Adapter<AdminTeamAdapter.VH>() {
    class VH(val b: ItemAdminTeamBinding) : RecyclerView.ViewHolder(b.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        VH(ItemAdminTeamBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: VH, position: Int) {
        val item = items[position]
        holder.b.tvName.text = item.name
        holder.b.tvRole.text = item.role
        // Both listeners are set on each bind, so a recycled holder reports the member it shows
        // now.
        holder.b.root.setOnClickListener { onEdit(item) }
        holder.b.btnDelete.setOnClickListener { onDelete(item) }
    }

    fun update(list: List<TeamMember>) {
        items = list
        notifyDataSetChanged()
    }
}
