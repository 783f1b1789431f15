/*
 * Shows seller accounts (User items) in RecyclerView rows, with the full name and a line of email,
 * phone and active state. A tapped seller is passed to onClick, and update replaces the list and
 * redraws.
 */
package com.example.aqualiteapp.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.example.aqualiteapp.databinding.ItemAdminSellerBinding
import com.example.aqualiteapp.models.User

class AdminSellerAdapter(
    private var items: List<User>,
    private val onClick: (User) -> Unit
) : RecyclerView.Adapter<AdminSellerAdapter.VH>() {
    class VH(val b: ItemAdminSellerBinding) : RecyclerView.ViewHolder(b.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        VH(ItemAdminSellerBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: VH, position: Int) {
        val item = items[position]
        holder.b.tvName.text = item.full_name
        // The active flag appears as the word "active" or "inactive" after the email and phone.
        holder.b.tvInfo.text = "${item.email} • ${item.phone} • " + if (item.is_active) "active" else "inactive"
        holder.b.root.setOnClickListener { onClick(item) }
    }

    fun update(list: List<User>) {
        items = list
        notifyDataSetChanged()
    }
}
