/*
 * Lists promo codes in RecyclerView rows showing the code and a summary of type, value, minimum
 * order, usage and expiry. Tapping the row calls onEdit and the delete button calls onDelete.
 * update replaces the list and redraws.
 */
package com.example.aqualiteapp.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.example.aqualiteapp.databinding.ItemAdminPromoBinding
import com.example.aqualiteapp.models.PromoCode

class AdminPromoAdapter(
    private var items: List<PromoCode>,
    private val onEdit: (PromoCode) -> Unit,
    private val onDelete: (PromoCode) -> Unit
) : RecyclerView.Adapter<AdminPromoAdapter.VH>() {
    class VH(val b: ItemAdminPromoBinding) : RecyclerView.ViewHolder(b.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        VH(ItemAdminPromoBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: VH, position: Int) {
        val item = items[position]
        holder.b.tvCode.text = item.code
        // A null max_uses shows as "∞", as in "used 3/∞". The expiry part appears only when
        // expires_at is set.
        holder.b.tvInfo.text = "${item.type} ${item.value} • min KES ${item.min_order} • used ${item.used_count}/${item.max_uses ?: "∞"}" + (item.expires_at?.let { " • expires $it" } ?: "")
        holder.b.root.setOnClickListener { onEdit(item) }
        holder.b.btnDelete.setOnClickListener { onDelete(item) }
    }

    fun update(list: List<PromoCode>) {
        items = list
        notifyDataSetChanged()
    }
}
