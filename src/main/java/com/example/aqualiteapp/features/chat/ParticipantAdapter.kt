/*
 * Lists group participants with their name, capitalized system role and an admin badge. Tapping a
 * row hands that participant to onItemClick, which decides what happens next.
 */
package com.example.aqualiteapp.features.chat

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.example.aqualiteapp.databinding.ItemGroupParticipantBinding
import com.example.aqualiteapp.models.GroupParticipant

class ParticipantAdapter(
    private val items: List<GroupParticipant>,
    private val onItemClick: (GroupParticipant) -> Unit
) : RecyclerView.Adapter<ParticipantAdapter.VH>() {

    class VH(val b: ItemGroupParticipantBinding) : RecyclerView.ViewHolder(b.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val b = ItemGroupParticipantBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return VH(b)
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: VH, position: Int) {
        val item = items[position]
        // A participant with a null name is shown as "Member".
        holder.b.tvName.text = item.full_name ?: "Member"
        var role = item.system_role ?: "User"
        // For example, "moderator" becomes "Moderator" and a null role becomes "User"; an empty
        // role is left unchanged.
        if (role.isNotEmpty()) role = role[0].uppercase() + role.substring(1)
        holder.b.tvRole.text = role

        // GONE, unlike INVISIBLE, means rows for non-admins reserve no space for the badge.
        holder.b.tvAdminBadge.visibility = if (item.is_admin) View.VISIBLE else View.GONE

        holder.b.root.setOnClickListener { onItemClick(item) }
    }
}
