/*
 * Lists delivery zones in RecyclerView rows with the name and a line of city, delivery fee and
 * ETA. Tapping the row calls onEdit and the delete button calls onDelete. update replaces the list
 * and redraws.
 */
package com.example.aqualiteapp.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.example.aqualiteapp.databinding.ItemAdminZoneBinding
import com.example.aqualiteapp.models.Zone

class AdminZoneAdapter(
    private var items: List<Zone>,
    private val onEdit: (Zone) -> Unit,
    private val onDelete: (Zone) -> Unit
) : RecyclerView.Adapter<AdminZoneAdapter.VH>() {
    class VH(val b: ItemAdminZoneBinding) : RecyclerView.ViewHolder(b.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        VH(ItemAdminZoneBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: VH, position: Int) {
        val item = items[position]
        holder.b.tvName.text = item.name
        // The "KES" label and the "min" unit are fixed text; the fee and the minutes are printed
        // as the zone stores them.
        holder.b.tvInfo.text = "${item.city} • KES ${item.delivery_fee} • ${item.eta_minutes} min"
        holder.b.root.setOnClickListener { onEdit(item) }
        holder.b.btnDelete.setOnClickListener { onDelete(item) }
    }

    fun update(list: List<Zone>) {
        items = list
        notifyDataSetChanged()
    }
}
