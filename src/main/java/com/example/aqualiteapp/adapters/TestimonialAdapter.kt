/*
 * Shows each testimonial as a quoted body above a dash and the author's name. The list is fixed
 * when the adapter is built, and rows do not react to taps.
 */
package com.example.aqualiteapp.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.example.aqualiteapp.databinding.ItemTestimonialBinding
import com.example.aqualiteapp.models.Testimonial

class TestimonialAdapter(private val items: List<Testimonial>) : RecyclerView.Adapter<TestimonialAdapter.VH>() {

    class VH(val v: ItemTestimonialBinding) : RecyclerView.ViewHolder(v.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        VH(ItemTestimonialBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: VH, position: Int) {
        // The body is wrapped in curly quotes, so a body of Great water shows as “Great water”.
        holder.v.tvBody.text = "“${items[position].body}”"
        holder.v.tvName.text = "— ${items[position].name}"
    }
}
