/*
 * Shows testimonials with the author name and body text in RecyclerView rows. Tapping a row passes
 * the testimonial to onEdit, and the delete button passes it to onDelete. update replaces the
 * backing list and calls notifyDataSetChanged, so every visible row is bound again.
 */
package com.example.aqualiteapp.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.example.aqualiteapp.databinding.ItemAdminTestimonialBinding
import com.example.aqualiteapp.models.Testimonial

class AdminTestimonialAdapter(
    private var items: List<Testimonial>,
    private val onEdit: (Testimonial) -> Unit,
    private val onDelete: (Testimonial) -> Unit
) : RecyclerView.Adapter<AdminTestimonialAdapter.VH>() {
    class VH(val b: ItemAdminTestimonialBinding) : RecyclerView.ViewHolder(b.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        VH(ItemAdminTestimonialBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: VH, position: Int) {
        val item = items[position]
        holder.b.tvName.text = item.name
        holder.b.tvBody.text = item.body
        // The row listener covers the whole item, so a tap anywhere outside the delete button
        // counts as an edit.
        holder.b.root.setOnClickListener { onEdit(item) }
        holder.b.btnDelete.setOnClickListener { onDelete(item) }
    }

    fun update(list: List<Testimonial>) {
        items = list
        notifyDataSetChanged()
    }
}
