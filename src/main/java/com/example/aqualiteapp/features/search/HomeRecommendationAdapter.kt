/*
 * Binds search hits into product rows with name, size, price and an image loaded by Coil, from a
 * list fixed when the adapter is built.
 */
package com.example.aqualiteapp.features.search

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import coil.load
import com.example.aqualiteapp.databinding.ItemSearchResultBinding
import com.example.aqualiteapp.models.SearchHit

/**
 * A row of recommended products (home screen and cart); tapping one hands the hit to the caller.
 */
class HomeRecommendationAdapter(
    private val items: List<SearchHit>,
    private val onClick: (SearchHit) -> Unit
) : RecyclerView.Adapter<HomeRecommendationAdapter.VH>() {

    class VH(val v: ItemSearchResultBinding) : RecyclerView.ViewHolder(v.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        VH(ItemSearchResultBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: VH, position: Int) {
        val h = items[position]
        holder.v.tvTitle.text = h.name ?: "Product #${h.id}"
        // listOfNotNull drops a missing bottle_size, and toInt cuts the price to a whole number. A
        // hit with size 500ml and price 80.9 shows 500ml · KES 80, and one without a size shows
        // KES 80 alone.
        holder.v.tvSub.text = listOfNotNull(h.bottle_size, "KES ${h.unit_price.toInt()}").joinToString(" · ")
        // A null or blank image_url is passed to load as null, not as blank text to fetch.
        holder.v.img.load(h.image_url?.takeIf { it.isNotBlank() })
        holder.v.root.setOnClickListener { onClick(h) }
    }
}
