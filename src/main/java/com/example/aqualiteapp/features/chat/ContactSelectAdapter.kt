/*
 * Lists contacts with checkboxes and stores each selection on the contact's own isSelected field.
 * The caller therefore reads the chosen contacts back from the list it passed in, typically when
 * onSelectionChanged fires.
 */
package com.example.aqualiteapp.features.chat

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.example.aqualiteapp.databinding.ItemContactSelectBinding
import com.example.aqualiteapp.models.UserContact

class ContactSelectAdapter(
    private val items: List<UserContact>,
    private val onSelectionChanged: () -> Unit
) : RecyclerView.Adapter<ContactSelectAdapter.VH>() {

    class VH(val b: ItemContactSelectBinding) : RecyclerView.ViewHolder(b.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val b = ItemContactSelectBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return VH(b)
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: VH, position: Int) {
        val item = items[position]
        holder.b.tvName.text = item.full_name

        var role = item.role ?: "User"
        // Only the first letter is uppercased, so "admin" becomes "Admin"; a null role is shown as
        // "User".
        if (role.isNotEmpty()) role = role[0].uppercase() + role.substring(1)
        // The phone and the role are joined directly, so a null phone with the role "admin" shows
        // just "Admin".
        holder.b.tvPhoneOrRole.text = "${item.phone ?: ""}$role"

        // The checkbox is reset from the model on every bind because recycled rows keep the state
        // of earlier items.
        holder.b.cbSelect.isChecked = item.isSelected

        holder.b.root.setOnClickListener {
            // The model is toggled first, and the checkbox is then set from it, so the two always
            // agree.
            item.isSelected = !item.isSelected
            holder.b.cbSelect.isChecked = item.isSelected
            onSelectionChanged()
        }
    }
}
