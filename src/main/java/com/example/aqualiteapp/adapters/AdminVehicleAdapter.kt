/*
 * Lists vehicles in RecyclerView rows with the plate and a line of type, capacity and owning
 * seller. Tapping the row calls onEdit and the delete button calls onDelete. update replaces the
 * list and redraws.
 */
package com.example.aqualiteapp.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.example.aqualiteapp.databinding.ItemAdminVehicleBinding
import com.example.aqualiteapp.models.Vehicle

class AdminVehicleAdapter(
    private var items: List<Vehicle>,
    private val onEdit: (Vehicle) -> Unit,
    private val onDelete: (Vehicle) -> Unit
) : RecyclerView.Adapter<AdminVehicleAdapter.VH>() {
    class VH(val b: ItemAdminVehicleBinding) : RecyclerView.ViewHolder(b.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        VH(ItemAdminVehicleBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: VH, position: Int) {
        val item = items[position]
        holder.b.tvPlate.text = item.plate
        // The seller part is added only when seller_name is set, so a vehicle without one reads
        // "truck • 120 bottles".
        holder.b.tvInfo.text = "${item.type} • ${item.capacity_bottles} bottles" + (item.seller_name?.let { " • $it" } ?: "")
        holder.b.root.setOnClickListener { onEdit(item) }
        holder.b.btnDelete.setOnClickListener { onDelete(item) }
    }

    fun update(list: List<Vehicle>) {
        items = list
        notifyDataSetChanged()
    }
}
