/*
 * Shows a product list in one of two modes, chosen by the "size_filter" extra. With a non-blank
 * filter, load fetches every product once, filters and optionally sorts them locally, and binds a
 * plain ProductAdapter. Without one, pages from ProductsPagingSource stream into a
 * ProductsPagingAdapter. The toolbar's sort items always go through load, so sorting in paged mode
 * replaces the paged adapter with a fully loaded list. Both adapters open ProductDetailActivity
 * with the tapped product's id.
 */
package com.example.aqualiteapp

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.cachedIn
import androidx.recyclerview.widget.LinearLayoutManager
import com.example.aqualiteapp.data.paging.ProductsPagingSource
import com.example.aqualiteapp.databinding.ActivityProductListBinding
import com.example.aqualiteapp.network.JsonExt
import com.example.aqualiteapp.network.RetrofitClient
import com.example.aqualiteapp.ui.ProductsPagingAdapter
import com.google.gson.JsonArray
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ProductListActivity : AppCompatActivity() {
    private lateinit var binding: ActivityProductListBinding

    override fun onCreate(s: Bundle?) {
        super.onCreate(s)
        binding = ActivityProductListBinding.inflate(layoutInflater)
        setContentView(binding.root)
        val sizeFilter = intent.getStringExtra("size_filter")
        binding.toolbar.title = if (sizeFilter.isNullOrBlank()) "Water & Dispensers" else "Shop · $sizeFilter"
        binding.toolbar.setNavigationOnClickListener { finish() }
        binding.rv.layoutManager = LinearLayoutManager(this)
        binding.toolbar.inflateMenu(R.menu.menu_product_list)
        binding.toolbar.setOnMenuItemClickListener {
            when (it.itemId) {
                // sizeFilter may be null here, and load then keeps every product and only sorts
                // them.
                R.id.sort_price_low -> { load(sizeFilter, "price_asc"); true }
                R.id.sort_price_high -> { load(sizeFilter, "price_desc"); true }
                else -> false
            }
        }

        if (!sizeFilter.isNullOrBlank()) {
            load(sizeFilter)
        } else {
            val adapter = ProductsPagingAdapter { product ->
                startActivity(Intent(this, ProductDetailActivity::class.java).putExtra("id", product.id))
            }
            binding.rv.adapter = adapter
            val pager = Pager(
                config = PagingConfig(pageSize = 20, initialLoadSize = 20, enablePlaceholders = false),
                pagingSourceFactory = { ProductsPagingSource() }
            )
            lifecycleScope.launch {
                // cachedIn keeps loaded pages for the activity's lifecycle, and collectLatest
                // drops an older PagingData once a newer one arrives.
                pager.flow.cachedIn(lifecycleScope).collectLatest { adapter.submitData(it) }
            }
        }
    }

    private fun load(sizeFilter: String?, sort: String? = null) {
        // The spinner is hidden once the fetch returns, before parsing and filtering.
        binding.progress.visibility = View.VISIBLE
        lifecycleScope.launch {
            val res = withContext(Dispatchers.IO) {
                // Any exception becomes null, so a failed request shows an empty list with no
                // error message.
                try { RetrofitClient.apiService.getProducts() } catch (_: Exception) { null }
            }
            binding.progress.visibility = View.GONE
            val arr = res?.body()?.getAsJsonArray("products") ?: JsonArray()
            val products = productsOf(arr)
            // A size filter ("2L") matches a size whose number is 2 ("2 Litre" too), not "20L",
            // "12L" or "1.2L"; any other filter (a category's slug) matches a size or name that
            // contains it; a blank filter keeps every product.
            val bySize = sizeFilter?.removeSuffix("L")?.toDoubleOrNull() != null
            // && binds tighter than ||, so the name and size substring test applies only when
            // bySize is false.
            val filtered = products.filter { p ->
                sizeFilter.isNullOrBlank() || p.size.takeWhile { it.isDigit() || it == '.' } == sizeFilter.removeSuffix("L") ||
                        !bySize && (p.size.contains(sizeFilter, true) || p.name.contains(sizeFilter, true))
            }
            // Any other sort value, including null, keeps the server's order. The sorts are
            // stable, so equal prices keep that order too.
            val sorted = when (sort) {
                "price_asc" -> filtered.sortedBy { it.price }
                "price_desc" -> filtered.sortedByDescending { it.price }
                else -> filtered
            }
            binding.rv.adapter = ProductAdapter(sorted) { product ->
                startActivity(Intent(this@ProductListActivity, ProductDetailActivity::class.java)
                    .putExtra("id", product.id))
            }
        }
    }
}

/** The products of a "products" answer, as this screen and HomeFragment list them. */
internal fun productsOf(arr: JsonArray): List<Product> = arr.map { el ->
    val o = el.asJsonObject
    Product(
        id = o["id"].asInt,
        name = o["name"].asString,
        size = JsonExt.optString(o, "size", JsonExt.optString(o, "bottle_size", "")),
        price = JsonExt.optDouble(o, "price", JsonExt.optDouble(o, "unit_price", 0.0)),
        image = JsonExt.optString(o, "image_url", ""),
        desc = JsonExt.optString(o, "description", "")
    )
}
