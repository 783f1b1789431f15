package com.example.aqualiteapp

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import coil.Coil
import coil.request.ImageRequest
import com.example.aqualiteapp.databinding.ItemProductBinding

class ProductAdapter(
    val data: List<Product>,
    val onClick: (Product) -> Unit
) : RecyclerView.Adapter<ProductAdapter.VH>() {
    class VH(val v: ItemProductBinding) : RecyclerView.ViewHolder(v.root)

    override fun onCreateViewHolder(p: ViewGroup, vt: Int): VH {
        val b = ItemProductBinding.inflate(LayoutInflater.from(p.context), p, false)
        return VH(b)
    }

    override fun getItemCount() = data.size

    override fun onBindViewHolder(h: VH, pos: Int) {
        val p = data[pos]
        h.v.tvName.text = p.name
        // Case-insensitive: "1.5l" gives 1.5 and "500ml" gives 0.5. A size without L, or one that
        // fails to parse after stripping ML or L, counts as 1 litre.
        val liters = if (p.size.uppercase().contains("ML")) {
            p.size.uppercase().replace("ML", "").toDoubleOrNull()?.div(1000.0) ?: 1.0
        } else if (p.size.uppercase().contains("L")) {
            p.size.uppercase().replace("L", "").toDoubleOrNull() ?: 1.0
        } else {
            1.0
        }
        // "0L" would divide by zero, so non-positive litres show the full price per litre.
        val perLiter = if (liters > 0) p.price / liters else p.price
        // toInt truncates: price 150 at "1.5L" shows "KES 150 (KES 100/L)".
        h.v.tvPrice.text = "KES ${p.price.toInt()} (KES ${perLiter.toInt()}/L)"
        h.v.tvSize.text = p.size

        // Absolute image URLs are used as they are; other paths are appended to the site root.
        val siteRoot = "https://shop.example/"
        val url = if (p.image.startsWith("http")) p.image else siteRoot + p.image
        val loader = Coil.imageLoader(h.v.ivProduct.context)
        val request = ImageRequest.Builder(h.v.ivProduct.context)
            .data(url)
            .target(h.v.ivProduct)
            .crossfade(true)
            .placeholder(R.drawable.bottle)
            .error(R.drawable.bottle)
            .build()
        loader.enqueue(request)

        // Rebound on every bind so a recycled row reports its current product.
        h.v.root.setOnClickListener { onClick(p) }
    }
}
