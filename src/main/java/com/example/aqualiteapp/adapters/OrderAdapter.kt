/*
 * Shows a fixed list of orders in RecyclerView rows with the id, size, quantity, status, area,
 * total and date. Tapping a row opens OrderDetailActivity with the order id in the "order_id"
 * extra. There is no update method, so showing a new list needs a new adapter.
 */
package com.example.aqualiteapp.adapters

import android.content.Intent
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.example.aqualiteapp.OrderDetailActivity
import com.example.aqualiteapp.databinding.ItemOrderBinding
import com.example.aqualiteapp.models.Order

class OrderAdapter(private val items: List<Order>) : RecyclerView.Adapter<OrderAdapter.VH>() {

    class VH(val v: ItemOrderBinding) : RecyclerView.ViewHolder(v.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        VH(ItemOrderBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: VH, position: Int) {
        val o = items[position]
        holder.v.tvTitle.text = "#${o.id} · ${o.bottle_size} × ${o.quantity} · ${o.status}"
        // toLong drops any fraction of the total, so 349.99 shows as "KSh 349". take(10) keeps
        // only the leading ten characters of created_at.
        holder.v.tvMeta.text = "${o.area} · KSh ${o.total_amount.toLong()} · ${o.created_at.take(10)}"
        holder.v.root.setOnClickListener {
            it.context.startActivity(Intent(it.context, OrderDetailActivity::class.java).putExtra("order_id", o.id))
        }
    }
}
