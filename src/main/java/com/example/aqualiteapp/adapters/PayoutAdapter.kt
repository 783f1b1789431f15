/*
 * Lists payouts in RecyclerView rows with the amount, status, method, phone and date. Rows have no
 * click handling. update replaces the list and redraws.
 */
package com.example.aqualiteapp.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.example.aqualiteapp.databinding.ItemPayoutBinding
import com.example.aqualiteapp.models.Payout

class PayoutAdapter(private var items: List<Payout>) : RecyclerView.Adapter<PayoutAdapter.VH>() {

    class VH(val v: ItemPayoutBinding) : RecyclerView.ViewHolder(v.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        VH(ItemPayoutBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: VH, position: Int) {
        val p = items[position]
        // toLong drops the fraction of the amount, so 1500.75 shows as "KSh 1500".
        holder.v.tvAmount.text = "KSh ${p.amount.toLong()} · ${p.status}"
        // A null phone prints as nothing, and take(10) keeps the first ten characters of
        // created_at.
        holder.v.tvMeta.text = "${p.method} ${p.phone ?: ""} · ${p.created_at.take(10)}"
    }

    fun update(list: List<Payout>) {
        items = list
        notifyDataSetChanged()
    }
}
