/*
 * Shows the detail screen for one product whose id arrives in the launching intent, and lets the
 * user pick a quantity, share, toggle the wishlist and add the product to the cart. onCreate reads
 * the id, logs a view and wires the listeners, then starts three separate coroutines. loadProduct
 * finds the product in the full product list, loadFbt fills the fbt list behind FbtAdapter, and
 * loadReviews shows up to three reviews. The fields productName, unitPrice and quantity are shared
 * with the share and cart actions. The add and buy buttons get their listeners only after
 * loadProduct has found the product, so by then its name and price are set.
 */
package com.example.aqualiteapp

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RatingBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import coil.load
import com.example.aqualiteapp.core.Resource
import com.example.aqualiteapp.databinding.ActivityProductDetailBinding
import com.example.aqualiteapp.models.Review
import com.example.aqualiteapp.models.SearchHit
import com.example.aqualiteapp.network.JsonExt
import com.example.aqualiteapp.network.ReservationRequest
import com.example.aqualiteapp.network.RetrofitClient
import com.example.aqualiteapp.utils.HapticHelper
import com.google.gson.JsonArray
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ProductDetailActivity : AppCompatActivity() {

    private lateinit var binding: ActivityProductDetailBinding
    /**
     * Zero means no id was supplied, and onCreate closes the screen in that case.
     */
    private var productId: Int = 0
    private var productName: String = ""
    private var unitPrice = 0.0
    /**
     * The stepper buttons keep this between 1 and 99, and addToCart sends it unchanged for both
     * the reservation and the cart call.
     */
    private var quantity = 1
    /**
     * This is the backing list FbtAdapter reads directly; loadFbt replaces its contents wholesale.
     */
    private val fbt = mutableListOf<SearchHit>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityProductDetailBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.btnBack.setOnClickListener { finish() }
        binding.toolbar.setNavigationOnClickListener { finish() }

        // "product_id" is checked first, and "id" is the extra that FbtAdapter's item clicks send.
        productId = intent.getIntExtra("product_id", 0)
        if (productId == 0) productId = intent.getIntExtra("id", 0)
        // The return after finish stops any listeners or loads from starting for an invalid id.
        if (productId == 0) {
            finish()
            return
        }
        // This runs fire-and-forget, and its result is ignored.
        lifecycleScope.launch {
            (application as AqualiteApp).appContainer.searchRepository.logView(productId)
        }

        binding.rvFbt.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        binding.rvFbt.adapter = FbtAdapter()
        binding.btnWishlist.setOnClickListener { toggleWishlist() }

        binding.btnQtyMinus.setOnClickListener {
            if (quantity > 1) {
                quantity--
                binding.tvQty.text = quantity.toString()
            }
        }
        binding.btnQtyPlus.setOnClickListener {
            if (quantity < 99) {
                quantity++
                binding.tvQty.text = quantity.toString()
            }
        }

        binding.btnShare.setOnClickListener {
            val share = Intent(Intent.ACTION_SEND)
            share.type = "text/plain"
            // productName stays empty until loadProduct sets it, so sharing before the load
            // finishes gives a message with a blank name.
            share.putExtra(Intent.EXTRA_TEXT, "Check out $productName on Clearbrook — pure water, delivered.")
            startActivity(Intent.createChooser(share, "Share product"))
        }

        loadProduct()
        loadFbt()
        loadReviews()
    }

    /**
     * A non-success response returns without touching any views, and any exception is swallowed. A
     * missing, null or unparsable "reviews" field becomes an empty list, which shows the
     * no-reviews text.
     */
    private fun loadReviews() {
        lifecycleScope.launch {
            try {
                val resp = withContext(Dispatchers.IO) {
                    RetrofitClient.apiService.getReviews(mapOf("product_id" to productId.toString()))
                }
                if (!resp.isSuccessful) return@launch
                val list = resp.body()?.let { body ->
                    if (body.has("reviews") && !body["reviews"].isJsonNull)
                        runCatching {
                            JsonExt.gson.fromJson<List<Review>>(
                                body["reviews"],
                                object : TypeToken<List<Review>>() {}.type
                            )
                        }.getOrNull() ?: emptyList()
                    else emptyList()
                } ?: emptyList()
                if (list.isEmpty()) {
                    binding.tvNoReviews.visibility = View.VISIBLE
                    binding.containerReviews.visibility = View.GONE
                } else {
                    binding.tvNoReviews.visibility = View.GONE
                    binding.containerReviews.visibility = View.VISIBLE
                    // Clearing first keeps a repeated load from stacking duplicate review rows.
                    binding.containerReviews.removeAllViews()
                    // Only the first three reviews appear here, and the button below opens
                    // ReviewsActivity for the rest.
                    list.take(3).forEach { r ->
                        val v = LayoutInflater.from(this@ProductDetailActivity)
                            .inflate(R.layout.item_review, binding.containerReviews, false)
                        v.findViewById<TextView>(R.id.tvUser).text = r.customer_name ?: "Customer"
                        v.findViewById<TextView>(R.id.tvBody).text = r.body ?: ""
                        v.findViewById<RatingBar>(R.id.rb).rating = r.rating.toFloat()
                        binding.containerReviews.addView(v)
                    }
                }
            } catch (_: Exception) {
            }
        }
        // This listener is set on every call, whatever the outcome of the request.
        binding.btnViewAllReviews.setOnClickListener {
            startActivity(Intent(this, ReviewsActivity::class.java).putExtra("product_id", productId))
        }
    }

    private fun toggleWishlist() {
        // runCatching keeps an analytics failure from stopping the toggle below.
        runCatching {
            (application as AqualiteApp).appContainer.analyticsClient
                .logEvent("wishlist_toggle_attempt", mapOf("product_id" to productId.toString()))
        }
        lifecycleScope.launch {
            val wishlistRepository = (application as AqualiteApp).appContainer.wishlistRepository
            when (val r = wishlistRepository.toggle(productId)) {
                is Resource.Success -> {
                    // A true value means the product is now in the wishlist, and both the icon and
                    // the toast follow it; any state other than Success or Error is ignored.
                    val saved = r.data
                    binding.btnWishlist.setIconResource(
                        if (saved) android.R.drawable.btn_star_big_on
                        else android.R.drawable.btn_star_big_off
                    )
                    Toast.makeText(
                        this@ProductDetailActivity,
                        if (saved) "Saved to wishlist" else "Removed",
                        Toast.LENGTH_SHORT
                    ).show()
                }
                is Resource.Error -> {
                    Toast.makeText(this@ProductDetailActivity, r.message, Toast.LENGTH_SHORT).show()
                }
                else -> {}
            }
        }
    }

    /**
     * The reservation is made first, and the cart add runs only if it succeeded. A non-success
     * response or an exception from either call yields false.
     */
    private fun addToCart(goCheckout: Boolean) {
        lifecycleScope.launch {
            val ok = withContext(Dispatchers.IO) {
                try {
                    val r = RetrofitClient.apiService.createReservation(
                        ReservationRequest(productId, null, quantity, "")
                    )
                    if (!r.isSuccessful) return@withContext false
                    val body = mapOf("product_id" to productId, "quantity" to quantity)
                    RetrofitClient.apiService.addToCart(body).isSuccessful
                } catch (_: Exception) {
                    false
                }
            }
            // On failure the user gets an error haptic and a toast, and no screen is opened.
            if (!ok) {
                HapticHelper.error(binding.root)
                Toast.makeText(this@ProductDetailActivity, "Could not update cart", Toast.LENGTH_SHORT).show()
                return@launch
            }
            HapticHelper.lightTap(binding.root)
            Toast.makeText(this@ProductDetailActivity, "Added to cart", Toast.LENGTH_SHORT).show()
            // The buy-now button passes true and goes to CheckoutActivity, while the add button
            // goes to CartActivity.
            startActivity(
                Intent(
                    this@ProductDetailActivity,
                    if (goCheckout) CheckoutActivity::class.java else CartActivity::class.java
                )
            )
        }
    }

    /**
     * Every product is fetched and the one matching productId is picked. A network exception
     * becomes null, then an empty array, so the screen closes just as it does for an unknown id.
     */
    private fun loadProduct() {
        lifecycleScope.launch {
            val res = withContext(Dispatchers.IO) {
                try {
                    RetrofitClient.apiService.getProducts()
                } catch (_: Exception) {
                    null
                }
            }
            val arr = res?.body()?.getAsJsonArray("products") ?: JsonArray()
            val p = arr.firstOrNull { it.asJsonObject.get("id").asInt == productId }?.asJsonObject
                ?: run {
                    finish()
                    return@launch
                }
            productName = p.get("name").asString
            // The price is read from "price", then from "unit_price", and is 0.0 if neither is
            // present.
            unitPrice = JsonExt.optDouble(p, "price", JsonExt.optDouble(p, "unit_price", 0.0))
            val productType = JsonExt.optString(p, "product_type", "water")
            val size = JsonExt.optString(p, "size", JsonExt.optString(p, "bottle_size", ""))
            binding.tvName.text = productName
            // toInt truncates the price, so a price of 149.9 displays as "KES 149".
            binding.tvPrice.text = "KES ${unitPrice.toInt()}"
            // Litres are read from sizes such as "20L" or "500ML"; anything unparsable counts as one litre
            val liters = if (size.uppercase().contains("ML")) {
                // "ML" is tested before "L" because every "ML" size also contains "L"; for example
                // "500ML" gives 500 / 1000 = 0.5 litres.
                size.uppercase().replace("ML", "").trim().toDoubleOrNull()?.div(1000.0) ?: 1.0
            } else if (size.uppercase().contains("L")) {
                // "20L" gives 20.0 litres, while a value such as "1.5 L" fails to parse and falls
                // back to 1.0.
                size.uppercase().replace("L", "").toDoubleOrNull() ?: 1.0
            } else 1.0
            // A unit price of 200 with size "500ML" gives 200 / 0.5 = 400 per litre.
            val pricePerL = unitPrice / liters
            binding.tvRating.text = "★ 4.8 · KES ${pricePerL.toInt()}/L best value"
            // Product type "water" with size "20L" gives "Water • 20L"; a blank size is filtered
            // out, leaving "Water".
            binding.tvSize.text = listOf(productType.replaceFirstChar { it.uppercase() }, size)
                .filter { it.isNotBlank() }
                .joinToString(" • ")
            binding.tvDesc.text = JsonExt.optString(p, "description", "").ifBlank {
                "Enjoy purified water delivered fresh. Compact, reliable, and perfect for home or office."
            }

            // The image comes from "image_url", then from "image"; a blank value leaves the image
            // view as the layout defines it.
            val image = JsonExt.optString(p, "image_url", JsonExt.optString(p, "image", ""))
            if (image.isNotBlank()) {
                binding.ivProduct.load(image) {
                    crossfade(true)
                    placeholder(R.drawable.q_bottle)
                    error(R.drawable.q_bottle)
                }
            }

            // These listeners are attached only here, so the buttons do nothing until a matching
            // product has loaded.
            binding.btnAdd.setOnClickListener { addToCart(false) }
            binding.btnBuyNow.setOnClickListener { addToCart(true) }
        }
    }

    private fun loadFbt() {
        lifecycleScope.launch {
            val r = (application as AqualiteApp).appContainer.searchRepository.recommendations(productId)
            // An error result or an empty recommendation list leaves the title and the list with
            // their current visibility.
            if (r is Resource.Success && r.data.items.isNotEmpty()) {
                fbt.clear()
                fbt.addAll(r.data.items)
                // The whole list is replaced, so the full dataset is redrawn rather than single
                // items.
                binding.rvFbt.adapter?.notifyDataSetChanged()
                binding.tvFbtTitle.visibility = android.view.View.VISIBLE
                binding.rvFbt.visibility = android.view.View.VISIBLE
            }
        }
    }

    /**
     * FbtAdapter uses the platform two-line list item, with the name in text1 and the truncated
     * price in text2.
     */
    private inner class FbtAdapter : RecyclerView.Adapter<FbtAdapter.VH>() {
        inner class VH(v: android.view.View) : RecyclerView.ViewHolder(v) {
            val t1: TextView = v.findViewById(android.R.id.text1)
            val t2: TextView = v.findViewById(android.R.id.text2)
        }
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
            val v = LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_2, parent, false)
            return VH(v)
        }
        override fun getItemCount() = fbt.size
        override fun onBindViewHolder(holder: VH, position: Int) {
            val item = fbt[position]
            holder.t1.text = item.name
            holder.t2.text = "KES ${item.unit_price.toInt()}"
            // Tapping an item opens another instance of this screen and passes the "id" extra,
            // which onCreate falls back to.
            holder.itemView.setOnClickListener {
                startActivity(
                    Intent(this@ProductDetailActivity, ProductDetailActivity::class.java)
                        .putExtra("id", item.id)
                )
            }
        }
    }
}
