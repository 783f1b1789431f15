/*
 * Shows the buy-again card only when the reorder prediction has a non-null suggestion that Gson
 * can read as a map, then labels the button from its bottle size and quantity.
 */
package com.example.aqualiteapp.fragments

import android.view.View
import com.example.aqualiteapp.GlassView
import com.example.aqualiteapp.network.JsonExt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun HomeFragment.loadBuyAgain(card: GlassView) {
    val resp = withContext(Dispatchers.IO) { buyAgainFetch() }
    val obj = resp?.body()
    val s = obj?.takeIf { it.has("suggestion") && !it["suggestion"].isJsonNull }?.get("suggestion")?.let {
        runCatching { JsonExt.gson.fromJson<Map<String, Any?>>(it, BuyAgainSuggestionType().type) }.getOrNull()
    }
    if (s != null) {
        card.visibility = View.VISIBLE
        val size = s["bottle_size"]?.toString() ?: "20L"
        // Gson reads untyped numbers as Double, hence the Number cast: 2.0 becomes 2. A missing or
        // non-numeric quantity falls back to 1.
        val qty = (s["quantity"] as? Number)?.toInt() ?: 1
        binding.btnBuyAgain.text = "Order $qty × $size again →"
    } else card.visibility = View.GONE
}
