/*
 * Binds a list of banners into admin rows, one per banner, and hands user actions back to the
 * caller: tapping a row calls onEdit and tapping its delete button calls onDelete with that
 * banner. The adapter never changes the list itself, so any edit or delete is left to the caller.
 */
package com.example.aqualiteapp

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.example.aqualiteapp.databinding.ItemAdminBannerBinding
import com.example.aqualiteapp.models.Banner

class AdminBannerAdapter(
    private val items: List<Banner>,
    private val onEdit: (Banner) -> Unit,
    private val onDelete: (Banner) -> Unit
) : RecyclerView.Adapter<AdminBannerAdapter.VH>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val binding = ItemAdminBannerBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return VH(binding)
    }
    override fun getItemCount(): Int = items.size
    override fun onBindViewHolder(holder: VH, position: Int) {
        val item = items[position]
        holder.b.tvBannerTitle.text = item.title
        // Null fields fall back: a banner with no subtitle and cta_text "Buy" shows " • CTA: Buy",
        // and a missing cta_text shows "Order".
        holder.b.tvBannerSubtitle.text = "${item.subtitle ?: ""} • CTA: ${item.cta_text ?: "Order"}"
        holder.b.root.setOnClickListener { onEdit(item) }
        holder.b.btnDelete.setOnClickListener { onDelete(item) }
    }
    class VH(val b: ItemAdminBannerBinding) : RecyclerView.ViewHolder(b.root)
}
