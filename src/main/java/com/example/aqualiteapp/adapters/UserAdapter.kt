/*
 * Lists users by name with a contact line and routes three actions per row: a tap on the row calls
 * onEdit, the toggle button calls onToggle and the delete button calls onDelete. The list is fixed
 * when the adapter is built, so after a change the caller must build a new adapter.
 */
package com.example.aqualiteapp.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.example.aqualiteapp.databinding.ItemUserBinding
import com.example.aqualiteapp.models.User

class UserAdapter(
    private val items: List<User>,
    private val onToggle: (User) -> Unit,
    private val onDelete: (User) -> Unit,
    private val onEdit: (User) -> Unit
) : RecyclerView.Adapter<UserAdapter.VH>() {
    class VH(val b: ItemUserBinding) : RecyclerView.ViewHolder(b.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        VH(ItemUserBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: VH, position: Int) {
        val item = items[position]
        holder.b.tvName.text = item.full_name
        // The whole if expression is the right operand of +, so is_active adds active or inactive
        // at the end, giving for example a line ending in • admin • inactive.
        holder.b.tvInfo.text = "${item.email} • ${item.phone} • ${item.role} • " + if (item.is_active) "active" else "inactive"
        holder.b.root.setOnClickListener { onEdit(item) }
        holder.b.btnToggle.setOnClickListener { onToggle(item) }
        holder.b.btnDelete.setOnClickListener { onDelete(item) }
    }
}
