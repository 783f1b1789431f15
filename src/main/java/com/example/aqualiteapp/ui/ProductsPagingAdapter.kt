/*
 * Binds pages of products into rows showing name, size and a whole-number price. PagingDataAdapter
 * compares old and new items with DIFF, so only changed rows are redrawn.
 */
package com.example.aqualiteapp.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.example.aqualiteapp.Product
import com.example.aqualiteapp.databinding.ItemProductBinding

/**
 * The paged product list (ProductsPagingSource); tapping a row hands its product to the caller.
 */
class ProductsPagingAdapter(
    private val onClick: (Product) -> Unit
) : PagingDataAdapter<Product, ProductsPagingAdapter.VH>(DIFF) {

    class VH(val v: ItemProductBinding) : RecyclerView.ViewHolder(v.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        VH(ItemProductBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: VH, position: Int) {
        /**
         * getItem returns null for a placeholder that has not loaded yet. Such a row is left
         * unbound and keeps whatever a recycled view last showed.
         */
        val p = getItem(position) ?: return
        holder.v.tvName.text = p.name
        holder.v.tvSize.text = p.size
        holder.v.tvPrice.text = "KES ${p.price.toInt()}"
        holder.v.root.setOnClickListener { onClick(p) }
    }

    private companion object {
        val DIFF = object : DiffUtil.ItemCallback<Product>() {
            // Rows match by id and are redrawn only when data class equality finds a difference in
            // any property.
            override fun areItemsTheSame(a: Product, b: Product) = a.id == b.id
            override fun areContentsTheSame(a: Product, b: Product) = a == b
        }
    }
}
