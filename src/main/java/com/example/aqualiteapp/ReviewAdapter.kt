/*
 * Shows a fixed list of Review objects in a RecyclerView. Each view holder inflates one
 * ItemReviewBinding row, and onBindViewHolder fills that row's views from the review at the bound
 * position.
 */
package com.example.aqualiteapp

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.example.aqualiteapp.databinding.ItemReviewBinding
import com.example.aqualiteapp.models.Review

class ReviewAdapter(val data: List<Review>) :
    RecyclerView.Adapter<ReviewAdapter.VH>() {

    class VH(val v: ItemReviewBinding) : RecyclerView.ViewHolder(v.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val binding = ItemReviewBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return VH(binding)
    }

    override fun getItemCount(): Int = data.size

    override fun onBindViewHolder(holder: VH, position: Int) {
        val r = data[position]
        // Missing name, title or body fall back to fixed text, so a recycled row never keeps text
        // from an earlier review.
        holder.v.tvUser.text = r.customer_name ?: "Customer"
        holder.v.tvTitle.text = r.title ?: "Review"
        holder.v.tvBody.text = r.body ?: ""
        holder.v.rb.rating = r.rating.toFloat()
        // Keeps at most the first ten characters of the timestamp; a shorter string is shown
        // whole.
        holder.v.tvWhen.text = r.created_at.take(10)
    }
}
