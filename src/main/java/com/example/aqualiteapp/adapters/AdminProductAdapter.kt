/*
 * Lists products in RecyclerView rows with a name, a summary line and a thumbnail loaded by Coil.
 * Tapping the row calls onEdit, the delete button calls onDelete, and tapping the image passes its
 * URL to onImageClick. update swaps the list and redraws.
 */
package com.example.aqualiteapp.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import coil.load
import com.example.aqualiteapp.databinding.ItemAdminProductBinding
import com.example.aqualiteapp.models.Product

class AdminProductAdapter(
    private var items: List<Product>,
    private val onEdit: (Product) -> Unit,
    private val onDelete: (Product) -> Unit,
    private val onImageClick: (String) -> Unit
) : RecyclerView.Adapter<AdminProductAdapter.VH>() {
    class VH(val b: ItemAdminProductBinding) : RecyclerView.ViewHolder(b.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        VH(ItemAdminProductBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: VH, position: Int) {
        val item = items[position]
        holder.b.tvName.text = item.name
        // The " • inactive" suffix is added only when is_active is false, so the line ends "... •
        // stock 0 • inactive".
        holder.b.tvInfo.text = "${item.product_type} • ${item.bottle_size} • KES ${item.unit_price} • stock ${item.stock}" + if (item.is_active) "" else " • inactive"
        // Coil loads the image asynchronously. Binding a recycled holder starts a new request for
        // that view, which replaces the earlier one.
        holder.b.ivImage.load(item.image_url)
        holder.b.ivImage.setOnClickListener { onImageClick(item.image_url) }
        holder.b.root.setOnClickListener { onEdit(item) }
        holder.b.btnDelete.setOnClickListener { onDelete(item) }
    }

    fun update(list: List<Product>) {
        items = list
        notifyDataSetChanged()
    }
}
