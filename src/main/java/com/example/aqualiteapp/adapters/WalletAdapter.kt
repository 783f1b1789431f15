/*
 * Lists wallet transactions as a signed amount above the reason and date. update replaces the
 * whole list and redraws every row.
 */
package com.example.aqualiteapp.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.example.aqualiteapp.databinding.ItemWalletBinding
import com.example.aqualiteapp.models.WalletTransaction

class WalletAdapter(private var items: List<WalletTransaction>) : RecyclerView.Adapter<WalletAdapter.VH>() {

    class VH(val v: ItemWalletBinding) : RecyclerView.ViewHolder(v.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        VH(ItemWalletBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: VH, position: Int) {
        val t = items[position]
        // The sign comes from delta and the figure from its absolute value cut to whole shillings.
        // A delta of -120.75 shows as −KSh 120, and zero shows as +KSh 0.
        holder.v.tvAmount.text = (if (t.delta >= 0) "+" else "−") + "KSh ${kotlin.math.abs(t.delta).toLong()}"
        holder.v.tvMeta.text = "${t.reason} · ${t.created_at.take(10)}"
    }

    fun update(list: List<WalletTransaction>) {
        items = list
        notifyDataSetChanged()
    }
}
