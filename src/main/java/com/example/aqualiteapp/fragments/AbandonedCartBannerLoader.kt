/*
 * Shows or hides the abandoned-cart banner. The fetch runs on the IO dispatcher and the views are
 * updated back on the caller's context. The banner appears only when the response holds a
 * non-empty items array; a null response, missing array or empty array hides it.
 */
package com.example.aqualiteapp.fragments

import android.content.Intent
import android.view.View
import com.example.aqualiteapp.CartActivity
import com.example.aqualiteapp.databinding.BannerAbandonedCartBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun HomeFragment.loadAbandonedCartBanner(banner: BannerAbandonedCartBinding) {
    val resp = withContext(Dispatchers.IO) { abandonedCartFetch() }
    val body = resp?.body()
    val items = body?.getAsJsonArray("items")
    if (items != null && items.size() > 0) {
        // A missing or JSON-null subtotal shows as 0, and toInt truncates, so 1249.9 shows as KES
        // 1249.
        val subtotal = body?.get("subtotal")?.takeIf { !it.isJsonNull }?.asDouble ?: 0.0
        banner.root.visibility = View.VISIBLE
        banner.tvBannerSubtitle.text =
            "You left ${items.size()} item(s) worth KES ${subtotal.toInt()} — tap to finish"
        banner.root.setOnClickListener {
            startActivity(Intent(requireContext(), CartActivity::class.java))
        }
    } else {
        banner.root.visibility = View.GONE
    }
}
