/*
 * Shows categories with their name and slug in RecyclerView rows. Tapping the row calls onEdit and
 * the delete button calls onDelete. update replaces the backing list and redraws all rows, because
 * notifyDataSetChanged reports no per-item changes.
 */
package com.example.aqualiteapp.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.example.aqualiteapp.databinding.ItemAdminCategoryBinding
import com.example.aqualiteapp.models.Category

class AdminCategoryAdapter(
    private var items: List<Category>,
    private val onEdit: (Category) -> Unit,
    private val onDelete: (Category) -> Unit
) : RecyclerView.Adapter<AdminCategoryAdapter.VH>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH =
        VH(ItemAdminCategoryBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    override fun getItemCount(): Int = items.size
    override fun onBindViewHolder(holder: VH, position: Int) {
        val item = items[position]
        holder.b.tvName.text = item.name
        holder.b.tvSlug.text = item.slug
        // Listeners are set on every bind because holders are reused, so each tap reaches the item
        // bound now and not an earlier one.
        holder.b.root.setOnClickListener { onEdit(item) }
        holder.b.btnDelete.setOnClickListener { onDelete(item) }
    }
    fun update(list: List<Category>) { items = list; notifyDataSetChanged() }
    class VH(val b: ItemAdminCategoryBinding) : RecyclerView.ViewHolder(b.root)
}
