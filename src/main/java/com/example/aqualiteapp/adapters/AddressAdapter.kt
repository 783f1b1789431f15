/*
 * Binds a fixed list of saved addresses into RecyclerView rows. Each row shows a label and the
 * address joined with its area, plus edit and delete buttons that pass that row's address to the
 * caller's callbacks.
 */
package com.example.aqualiteapp.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.example.aqualiteapp.databinding.ItemAddressBinding
import com.example.aqualiteapp.models.Address

class AddressAdapter(
    private val items: List<Address>,
    private val onEdit: (Address) -> Unit,
    private val onDelete: (Address) -> Unit
) : RecyclerView.Adapter<AddressAdapter.VH>() {

    class VH(val v: ItemAddressBinding) : RecyclerView.ViewHolder(v.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        VH(ItemAddressBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: VH, position: Int) {
        val a = items[position]
        // A default address gets " (default)" appended, so the label Home becomes "Home
        // (default)".
        holder.v.tvLabel.text = if (a.is_default) "${a.label} (default)" else a.label
        holder.v.tvAddress.text = "${a.address}, ${a.area}"
        holder.v.btnEdit.setOnClickListener { onEdit(a) }
        holder.v.btnDelete.setOnClickListener { onDelete(a) }
    }
}
