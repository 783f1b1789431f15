/*
 * Lists past orders in RecyclerView rows with the id, bottle size, quantity, address and date, and
 * passes a tapped order to onClick. update replaces the list and redraws every row.
 */
package com.example.aqualiteapp.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.example.aqualiteapp.databinding.ItemReorderBinding
import com.example.aqualiteapp.models.Order

class ReorderAdapter(
    private var items: List<Order>,
    private val onClick: (Order) -> Unit
) : RecyclerView.Adapter<ReorderAdapter.VH>() {

    class VH(val v: ItemReorderBinding) : RecyclerView.ViewHolder(v.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        VH(ItemReorderBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: VH, position: Int) {
        val o = items[position]
        holder.v.tvTitle.text = "#${o.id} · ${o.bottle_size} × ${o.quantity}"
        // take(10) keeps the first ten characters of created_at; a shorter string is kept whole.
        holder.v.tvMeta.text = "${o.address} · ${o.created_at.take(10)}"
        holder.v.root.setOnClickListener { onClick(o) }
    }

    fun update(list: List<Order>) {
        items = list
        notifyDataSetChanged()
    }
}
