/*
 * Shows one row per sales target with its seller, month, bottles, revenue and commission. Tapping
 * the row calls onEdit and the delete button calls onDelete. The list is fixed when the adapter is
 * built and nothing here replaces it, so a changed list needs a new adapter.
 */
package com.example.aqualiteapp.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.example.aqualiteapp.databinding.ItemTargetBinding
import com.example.aqualiteapp.models.Target

class TargetAdapter(
    private val items: List<Target>,
    private val onEdit: (Target) -> Unit,
    private val onDelete: (Target) -> Unit
) : RecyclerView.Adapter<TargetAdapter.VH>() {
    class VH(val b: ItemTargetBinding) : RecyclerView.ViewHolder(b.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        VH(ItemTargetBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: VH, position: Int) {
        val item = items[position]
        // A null seller_name falls back to the id, so seller_id 7 shows as Seller #7.
        holder.b.tvSeller.text = item.seller_name ?: "Seller #${item.seller_id}"
        holder.b.tvInfo.text = "${item.target_month} • ${item.achieved_bottles}/${item.target_bottles} bottles • KES ${item.achieved_revenue}/${item.target_revenue} • ${item.commission_rate}%"
        holder.b.root.setOnClickListener { onEdit(item) }
        holder.b.btnDelete.setOnClickListener { onDelete(item) }
    }
}
