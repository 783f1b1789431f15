/*
 * Renders dispatch runs as RecyclerView rows with the run number and status, the seller, and a
 * one-line summary of vehicle, zone, order count and schedule. A tap passes the run to onClick,
 * and update swaps the list and redraws.
 */
package com.example.aqualiteapp.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.example.aqualiteapp.databinding.ItemAdminDispatchBinding
import com.example.aqualiteapp.models.DispatchRun

class AdminDispatchAdapter(
    private var items: List<DispatchRun>,
    private val onClick: (DispatchRun) -> Unit
) : RecyclerView.Adapter<AdminDispatchAdapter.VH>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH =
        VH(ItemAdminDispatchBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    override fun getItemCount(): Int = items.size
    override fun onBindViewHolder(holder: VH, position: Int) {
        val item = items[position]
        holder.b.tvTitle.text = "Run #${item.id} • ${item.status}"
        // Without a seller name the id is shown instead, for example "Seller #7".
        holder.b.tvSeller.text = item.seller_name ?: "Seller #${item.seller_id}"
        // A missing plate or zone prints "-", a null items list counts as 0 orders, and a null
        // schedule leaves the end of the line empty.
        holder.b.tvDetails.text = "Vehicle: ${item.plate ?: "-"} • Zone: ${item.zone_name ?: "-"} • " +
            "Orders: ${item.items?.size ?: 0} • ${item.scheduled_for ?: ""}"
        holder.b.root.setOnClickListener { onClick(item) }
    }
    fun update(list: List<DispatchRun>) { items = list; notifyDataSetChanged() }
    class VH(val b: ItemAdminDispatchBinding) : RecyclerView.ViewHolder(b.root)
}
