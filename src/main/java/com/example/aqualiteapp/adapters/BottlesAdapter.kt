/*
 * Lists bottles by QR code in RecyclerView rows, with a line naming the product, its status and
 * its seller. A tap passes the bottle to onClick, and update replaces the list and redraws.
 */
package com.example.aqualiteapp.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.example.aqualiteapp.databinding.ItemBottleBinding
import com.example.aqualiteapp.models.Bottle

class BottlesAdapter(
    private var items: List<Bottle>,
    private val onClick: (Bottle) -> Unit
) : RecyclerView.Adapter<BottlesAdapter.VH>() {
    class VH(val b: ItemBottleBinding) : RecyclerView.ViewHolder(b.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        VH(ItemBottleBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: VH, position: Int) {
        val item = items[position]
        holder.b.tvQr.text = item.qr_code
        // The product label falls back from product_name to bottle_size to the product id, giving
        // "Product #5" when both are null. The seller part appears only when seller_name is set.
        holder.b.tvInfo.text = "${item.product_name ?: item.bottle_size ?: "Product #${item.product_id}"} • ${item.status}" + (item.seller_name?.let { " • $it" } ?: "")
        holder.b.root.setOnClickListener { onClick(item) }
    }

    fun update(list: List<Bottle>) {
        items = list
        notifyDataSetChanged()
    }
}
