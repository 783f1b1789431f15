/*
 * Lists payments in RecyclerView rows with the payment and order ids, the amount and customer, and
 * the status with method and receipt. A tap passes the payment to onClick. The list is fixed at
 * construction, so new data needs a new adapter.
 */
package com.example.aqualiteapp.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.example.aqualiteapp.databinding.ItemAdminPaymentBinding
import com.example.aqualiteapp.models.Payment

class PaymentAdapter(
    private val items: List<Payment>,
    private val onClick: (Payment) -> Unit
) : RecyclerView.Adapter<PaymentAdapter.VH>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH =
        VH(ItemAdminPaymentBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    override fun getItemCount(): Int = items.size
    override fun onBindViewHolder(holder: VH, position: Int) {
        val item = items[position]
        holder.b.tvTitle.text = "Payment #${item.id} • Order #${item.order_id}"
        holder.b.tvAmount.text = "KSh ${item.amount} • ${item.customer_name ?: ""}"
        // A null method or receipt prints as empty, so the status line can end in spaces.
        holder.b.tvStatus.text = "${item.status} • ${item.method ?: ""} ${item.mpesa_receipt ?: ""}"
        holder.b.root.setOnClickListener { onClick(item) }
    }
    class VH(val b: ItemAdminPaymentBinding) : RecyclerView.ViewHolder(b.root)
}
