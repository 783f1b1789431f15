/*
 * Shows the wishlist as a scrolling list where each row can open its product, be removed, or add
 * one unit to the cart. load() asks the repository in the application's container for every item,
 * replaces the shared items list and redraws the adapter. It runs on create, on every resume and
 * on each wishlist-changed broadcast. Row buttons call remove() and addToCart(), which run in
 * lifecycleScope. The removing set keeps a product from being removed twice at once.
 */
package com.example.aqualiteapp.features.wishlist

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import coil.Coil
import coil.request.ImageRequest

import com.example.aqualiteapp.AqualiteApp
import com.example.aqualiteapp.ProductDetailActivity
import com.example.aqualiteapp.R
import com.example.aqualiteapp.core.BaseActivity
import com.example.aqualiteapp.core.Resource
import com.example.aqualiteapp.databinding.ActivityWishlistBinding
import com.example.aqualiteapp.models.WishlistItem
import com.example.aqualiteapp.network.RetrofitClient
import com.google.android.material.button.MaterialButton

import kotlinx.coroutines.launch

class WishlistActivity : BaseActivity() {
    private lateinit var binding: ActivityWishlistBinding
    /**
     * The only data the adapter reads, so every change here must be followed by a notify call.
     */
    private val items = mutableListOf<WishlistItem>()
    private val adapter = Adapter()
    /**
     * Product ids whose toggle call is still running.
     */
    private val removing = mutableSetOf<Int>()

    // Reloads the list whenever the wishlist is changed elsewhere in the app
    private val wishlistReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            load()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityWishlistBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.toolbar.setNavigationOnClickListener { finish() }
        binding.rvWishlist.layoutManager = LinearLayoutManager(this)
        binding.rvWishlist.adapter = adapter
        // Not exported, so only this app's own broadcasts reach the receiver. It is unregistered
        // in onDestroy.
        ContextCompat.registerReceiver(
            this,
            wishlistReceiver,
            IntentFilter("com.example.aqualiteapp.ACTION_WISHLIST_CHANGED"),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
        // onResume follows onCreate, so the first start runs load() twice.
        load()
    }

    override fun onResume() {
        super.onResume()
        load()
    }

    /**
     * Loading and other non-final results fall to the empty else branch and change nothing.
     */
    private fun load() {
        lifecycleScope.launch {
            when (val r = (application as AqualiteApp).appContainer.wishlistRepository.getAll()) {
                is Resource.Success -> {
                    items.clear()
                    items.addAll(r.data)
                    adapter.notifyDataSetChanged()
                    // Set only on success, so after an error the previous rows and empty-state
                    // stay on screen.
                    binding.empty.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
                }
                is Resource.Error -> Toast.makeText(this@WishlistActivity, r.message, Toast.LENGTH_SHORT).show()
                else -> {}
            }
        }
    }

    private fun remove(item: WishlistItem) {
        // Set.add returns false when the id is already there, so a second tap on the same row
        // while its toggle runs returns here.
        if (!removing.add(item.product_id)) return
        // Wrapped so an analytics failure cannot stop the removal.
        runCatching { (application as AqualiteApp).appContainer.analyticsClient.logEvent("wishlist_remove", mapOf("product_id" to item.product_id.toString())) }
        lifecycleScope.launch {
            // Removal goes through toggle. On success the row is dropped locally and the list is
            // reloaded from the repository. Errors show nothing.
            when (val r = (application as AqualiteApp).appContainer.wishlistRepository.toggle(item.product_id)) {
                is Resource.Success -> {
                    // Drops the row at once, before the reload below returns.
                    items.removeAll { it.product_id == item.product_id }
                    adapter.notifyDataSetChanged()
                    load()
                }
                else -> Unit
            }
            // Runs after success or failure, so a product whose toggle failed can be tapped again.
            removing.remove(item.product_id)
        }
    }

    private fun addToCart(item: WishlistItem) {
        lifecycleScope.launch {
            try {
                // Always asks for a quantity of 1.
                val resp = RetrofitClient.apiService.addToCart(mapOf("product_id" to item.product_id, "quantity" to 1))
                if (resp.isSuccessful) {
                    runCatching { (application as AqualiteApp).appContainer.analyticsClient.logEvent("wishlist_cart_add", mapOf("product_id" to item.product_id.toString())) }
                    Toast.makeText(this@WishlistActivity, "Added to cart", Toast.LENGTH_SHORT).show()
                } else {
                    val msg = runCatching { resp.errorBody()?.string() }.getOrNull()
                    // Only the HTTP status code reaches the user, for example "Could not add:
                    // 409".
                    Toast.makeText(this@WishlistActivity, "Could not add: ${resp.code()}", Toast.LENGTH_SHORT).show()
                }
            } catch (e: Exception) {
                Toast.makeText(this@WishlistActivity, "Network error: ${e.message}", Toast.LENGTH_SHORT).show()
            }
        }
    }

        override fun onDestroy() {
            try {
                // unregisterReceiver throws if the receiver is not registered; that exception is
                // ignored so super.onDestroy() still runs.
                unregisterReceiver(wishlistReceiver)
            } catch (_: Exception) {
            }
            super.onDestroy()
        }

    private inner class Adapter : RecyclerView.Adapter<Adapter.VH>() {
        inner class VH(v: View) : RecyclerView.ViewHolder(v) {
            val img: ImageView = v.findViewById(R.id.img)
            val title: TextView = v.findViewById(R.id.tvName)
            val sub: TextView = v.findViewById(R.id.tvSub)
            val btnRemove: MaterialButton = v.findViewById(R.id.btnRemove)
            val btnAddToCart: MaterialButton = v.findViewById(R.id.btnAddToCart)
        }

        override fun onCreateViewHolder(p: ViewGroup, v: Int): VH {
            val view = LayoutInflater.from(p.context).inflate(R.layout.item_wishlist, p, false)
            return VH(view)
        }

        /**
         * Reads items directly, so the count changes as soon as the list does.
         */
        override fun getItemCount() = items.size

        override fun onBindViewHolder(h: VH, pos: Int) {
            val item = items[pos]
            h.title.text = item.name ?: "Product #${item.product_id}"
            // A stock of 0 or below gives "Out of stock"; a stock of 5 gives "5 in stock".
            val stockInfo = if (item.stock <= 0) "Out of stock" else "${item.stock} in stock"
            // listOfNotNull drops a null bottle size. For example, no size, price 50 and stock 0
            // give "KES 50 · Out of stock".
            h.sub.text = listOfNotNull(item.bottle_size, "KES ${item.unit_price}", stockInfo).joinToString(" · ")
            // A request is made for every row, even one without a URL, so any earlier load on
            // this reused view is replaced and its old picture is cleared.
            Coil.imageLoader(h.img.context).enqueue(
                ImageRequest.Builder(h.img.context).data(item.image_url?.takeIf { it.isNotBlank() }).target(h.img).build()
            )

            // Both is_active equal to 1 and stock above 0 are needed. An active item with stock 0
            // gets a disabled, dimmed button.
            val canBuy = item.is_active == 1 && item.stock > 0
            h.btnAddToCart.isEnabled = canBuy
            h.btnAddToCart.alpha = if (canBuy) 1f else 0.45f

            // Listeners are set again on each bind, so a recycled view acts on its current item,
            // not the one it showed before.
            h.itemView.setOnClickListener {
                startActivity(Intent(this@WishlistActivity, ProductDetailActivity::class.java).putExtra("product_id", item.product_id))
            }
            h.btnRemove.setOnClickListener { remove(item) }
            h.btnAddToCart.setOnClickListener { addToCart(item) }
        }
    }
}
