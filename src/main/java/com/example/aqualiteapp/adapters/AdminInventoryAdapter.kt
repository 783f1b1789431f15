/*
 * Shows inventory entries as RecyclerView rows with the product, the seller and the stock levels.
 * Tapping a row hands the item to onAdjust, and the delete button hands it to onDelete. update
 * replaces the list and redraws all rows.
 */
package com.example.aqualiteapp.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.example.aqualiteapp.databinding.ItemAdminInventoryBinding
import com.example.aqualiteapp.models.InventoryItem

class AdminInventoryAdapter(
    private var items: List<InventoryItem>,
    private val onAdjust: (InventoryItem) -> Unit,
    private val onDelete: (InventoryItem) -> Unit
) : RecyclerView.Adapter<AdminInventoryAdapter.VH>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH =
        VH(ItemAdminInventoryBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    override fun getItemCount(): Int = items.size
    override fun onBindViewHolder(holder: VH, position: Int) {
        val item = items[position]
        // With no name, the product id is shown instead. When bottle_size is also null this gives
        // "Product #12 ", with a trailing space.
        holder.b.tvName.text = "${item.name ?: "Product #${item.product_id}"} ${item.bottle_size ?: ""}"
        // A null seller name leaves this line blank.
        holder.b.tvSeller.text = item.seller_name ?: ""
        holder.b.tvStock.text = "On hand: ${item.on_hand} • Reorder at: ${item.reorder_at}"
        holder.b.root.setOnClickListener { onAdjust(item) }
        holder.b.btnDelete.setOnClickListener { onDelete(item) }
    }
    fun update(list: List<InventoryItem>) { items = list; notifyDataSetChanged() }
    class VH(val b: ItemAdminInventoryBinding) : RecyclerView.ViewHolder(b.root)
}
