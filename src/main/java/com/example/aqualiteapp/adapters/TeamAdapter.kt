/*
 * Lists team members by name and role from a list fixed when the adapter is built. Rows take no
 * taps, and no method replaces the list, so a changed team needs a new adapter instance.
 */
package com.example.aqualiteapp.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.example.aqualiteapp.databinding.ItemTeamBinding
import com.example.aqualiteapp.models.TeamMember

class TeamAdapter(private val items: List<TeamMember>) : RecyclerView.Adapter<TeamAdapter.VH>() {

    class VH(val v: ItemTeamBinding) : RecyclerView.ViewHolder(v.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        VH(ItemTeamBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: VH, position: Int) {
        holder.v.tvName.text = items[position].name
        holder.v.tvRole.text = items[position].role
    }
}
