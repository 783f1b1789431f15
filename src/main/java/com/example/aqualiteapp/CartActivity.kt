/*
 * Shows the shopper's cart and lets them change quantities, remove lines with undo, clear the cart
 * and go to checkout. onCreate wires up the list, the buttons and the swipe gesture. load then
 * fetches the cart from AuthApi.service and fills the shared items list, which CartAdapter reads
 * directly. Network calls run on Dispatchers.IO inside lifecycleScope, and the list, rows and
 * summary change only on the main thread after a successful response. When the cart ends up empty,
 * the empty state appears and checkRestoration may offer an earlier cart; a recommendations row is
 * filled separately.
 */
package com.example.aqualiteapp

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.aqualiteapp.core.Resource
import com.example.aqualiteapp.databinding.ActivityCartBinding
import com.example.aqualiteapp.databinding.ItemCartBinding
import com.example.aqualiteapp.features.search.HomeRecommendationAdapter
import com.example.aqualiteapp.models.CartItem
import com.example.aqualiteapp.network.JsonExt
import com.example.aqualiteapp.utils.HapticHelper
import com.example.aqualiteapp.utils.SessionManager
import com.google.android.material.snackbar.Snackbar
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Suppress("DEPRECATION")
class CartActivity : AppCompatActivity() {
    /**
     * Assigned first thing in onCreate; every method here that touches views depends on that
     * having happened.
     */
    internal lateinit var viewBinding: ActivityCartBinding
    private var session: SessionManager? = null
    /**
     * The same list object is handed to CartAdapter, so any change to it must be followed by a
     * notify call before the rows reflect it.
     */
    private val items = mutableListOf<CartItem>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewBinding = ActivityCartBinding.inflate(layoutInflater)
        setContentView(viewBinding.root)
        session = SessionManager(this)

        viewBinding.toolbar.setNavigationOnClickListener { finish() }

        viewBinding.rvCart.layoutManager = LinearLayoutManager(this)
        // Each row callback starts its own coroutine, because updateQty and removeItem suspend on
        // network calls. A successful removal from the row button offers the same UNDO as a swipe.
        viewBinding.rvCart.adapter = CartAdapter(items,
            { item -> lifecycleScope.launch { updateQty(item, +1) } },
            { item -> lifecycleScope.launch { updateQty(item, -1) } },
            { item -> lifecycleScope.launch { val ok=removeItem(item); if(ok){ Snackbar.make(viewBinding.root, "Removed ${item.name}", Snackbar.LENGTH_LONG).setAction("UNDO"){ lifecycleScope.launch { undoRemove(item) } }.show() } } })

        loadFbt()
        setupSwipeToDelete()
        viewBinding.btnCheckout.setOnClickListener {
            // An empty cart never opens checkout; otherwise CheckoutActivity starts with no
            // extras, so it must obtain the cart itself.
            if(items.isEmpty()){
                Toast.makeText(this,"Cart is empty",Toast.LENGTH_SHORT).show();return@setOnClickListener
            }
            val i=Intent(this,CheckoutActivity::class.java);startActivity(i)}
        viewBinding.btnClear.setOnClickListener {
            // Nothing happens on an empty cart, so the progress indicator is not shown for a
            // no-op.
            if(items.isEmpty()) return@setOnClickListener
            lifecycleScope.launch {
                viewBinding.progress.visibility = android.view.View.VISIBLE
                // Releases the held stock, clears the cart and reloads; a failed clear leaves the
                // cart as shown and says so.
                clearCartAndReload()
                viewBinding.progress.visibility = android.view.View.GONE
            }
        }
        viewBinding.btnStartShopping.setOnClickListener { finish() }

        load()
    }

    internal fun load() {
        // The spinner is hidden as soon as the response returns, before any parsing, and is hidden
        // on failure too.
        viewBinding.progress.visibility = android.view.View.VISIBLE
        lifecycleScope.launch {
            // runCatching turns a thrown network error into null, so it takes the same "Could not
            // load cart" path as a non-2xx response. In that case items and the rows keep their
            // previous contents.
            val res = withContext(Dispatchers.IO) { runCatching { AuthApi.service.getCart() }.getOrNull() }
            viewBinding.progress.visibility = android.view.View.GONE
            if (res?.isSuccessful != true) { Toast.makeText(this@CartActivity, "Could not load cart", Toast.LENGTH_SHORT).show(); return@launch }
            // A missing body, a missing or null "items", or a parse failure all become an empty
            // list and show the empty state.
            val newItems = res?.body()?.let { json ->
                if (json.has("items") && !json.get("items").isJsonNull) {
                    val listType = object : TypeToken<List<CartItem>>() {}.type
                    runCatching { JsonExt.gson.fromJson<List<CartItem>>(json.get("items"), listType) }.getOrNull()
                } else null
            } ?: emptyList()
            // The list is replaced in place rather than reassigned, so the adapter keeps seeing
            // the same object.
            items.clear(); items.addAll(newItems)
            viewBinding.tvItemCount.text = "${items.size} items"
            (viewBinding.rvCart.adapter as CartAdapter).notifyDataSetChanged()
            updateSummary()
            if (items.isEmpty()) {
                viewBinding.emptyState.visibility = android.view.View.VISIBLE
                viewBinding.rvCart.visibility = android.view.View.GONE
                viewBinding.summaryCard.visibility = android.view.View.GONE
                checkRestoration()
            } else {
                viewBinding.emptyState.visibility = android.view.View.GONE
                viewBinding.rvCart.visibility = android.view.View.VISIBLE
                viewBinding.summaryCard.visibility = android.view.View.VISIBLE
            }
        }
    }

    /**
     * The guest id here is built from the device's Android ID, independent of the id
     * SessionManager supplies to the other calls. Any exception, including a network failure or an
     * "items" member that is not an array, is swallowed and no prompt appears.
     */
    private fun checkRestoration() {
        lifecycleScope.launch {
            try {
                val res = withContext(Dispatchers.IO) { 
                    val sessionId = "guest_" + android.provider.Settings.Secure.getString(
                        contentResolver, android.provider.Settings.Secure.ANDROID_ID
                    )
                    AuthApi.service.fetchPreviousCart(sessionId) 
                }
                // The prompt shows only when the earlier cart has at least one item. It stays
                // until dismissed or until Restore is tapped.
                if (res.isSuccessful && (res.body()?.getAsJsonArray("items")?.size() ?: 0) > 0) {
                     val count = res.body()?.getAsJsonArray("items")?.size() ?: 0
                     Snackbar.make(viewBinding.root, "You left $count items in your previous cart.", Snackbar.LENGTH_INDEFINITE)
                         .setAction("Restore") { restoreCart() }
                         .show()
                }
            } catch (e: Exception) {}
        }
    }

    /**
     * Restore shows the spinner and reloads the current cart through load, which hides the spinner
     * again when it finishes.
     */
    private fun restoreCart() {
        lifecycleScope.launch {
            viewBinding.progress.visibility = android.view.View.VISIBLE
            load()
        }
    }

    private fun loadFbt(){
        lifecycleScope.launch{
            // Any missing link returns without touching the row: the application not being
            // AqualiteApp, a null container or a null repository. A non-Success result or an empty
            // list also leaves the row unset.
            val app = application as? AqualiteApp ?: return@launch
            val container = app.appContainer
            val r = container?.searchRepository?.recommendations()
            if(r is Resource.Success){ val items = r.data.items; if(items.isNotEmpty()){ viewBinding.rvFbt.layoutManager = LinearLayoutManager(this@CartActivity, LinearLayoutManager.HORIZONTAL, false); viewBinding.rvFbt.adapter = HomeRecommendationAdapter(items){ startActivity(Intent(this@CartActivity, ProductDetailActivity::class.java).putExtra("id", it.id)) } } }
        }
    }

    private fun setupSwipeToDelete() {
        val callback = object: ItemTouchHelper.SimpleCallback(0,
            ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT) {
                // Dragging is off (drag flags 0), so only the horizontal swipe acts.
                override fun onMove(rv: RecyclerView, vh: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean = false
                override fun onSwiped(vh: RecyclerView.ViewHolder, dir: Int) {
                        // The row is read before the network call, so the removed item is known
                        // even if the list changes meanwhile.
                        val pos = vh.bindingAdapterPosition
                        if(pos == RecyclerView.NO_POSITION) return
                        val removed = items[pos]
                        
                        lifecycleScope.launch {
                            val ok = removeItem(removed)
                            if(ok){
                                Snackbar.make(viewBinding.root, "Removed ${removed.name}", Snackbar.LENGTH_LONG).setAction("UNDO"){ lifecycleScope.launch { undoRemove(removed) } }.show()
                            } else {
                                // Restore view if failed
                                (viewBinding.rvCart.adapter as CartAdapter).notifyItemChanged(pos)
                            }
                        }
                }
        }
        ItemTouchHelper(callback).attachToRecyclerView(viewBinding.rvCart)
    }

    /**
     * The subtotal adds unit price times quantity, counting a missing price as 0. A flat delivery
     * of 150 applies whenever the cart has items. Example: lines of 100×2 and 50×1 give subtotal
     * 250 and total 400. toLong truncates, so 249.9 shows as 249.
     */
    private fun updateSummary() {
        val subtotal = items.sumOf { (it.unit_price ?: 0.0) * it.quantity }
        val delivery = if (items.isNotEmpty()) 150.0 else 0.0
        val total = subtotal + delivery
        viewBinding.tvSubtotal.text = "KSh ${subtotal.toLong()}"
        viewBinding.tvDeliveryFee.text = "KSh ${delivery.toLong()}"
        viewBinding.tvTotal.text = "KSh ${total.toLong()}"
    }

    internal suspend fun updateQty(item: CartItem, delta: Int): Boolean {
        // The quantity is clamped to 1..99. If it does not change, as with +1 at 99 or −1 at 1,
        // the method returns true without any network call or haptic tap.
        val newQty = (item.quantity + delta).coerceAtLeast(1).coerceAtMost(99)
        if (newQty == item.quantity) return true
        HapticHelper.lightTap(viewBinding.root)
        val r = withContext(Dispatchers.IO) {
            // Using SessionManager to get sessionId
            val sessionId = session?.getOrCreateSessionId() ?: ""
            val req = JsonObject().apply { addProperty("cartItemId", item.id); addProperty("quantity", newQty); addProperty("sessionId", sessionId) }
            runCatching { AuthApi.service.updateCartItemQty(item.id, req) }.getOrNull()
        }
        // The local quantity changes only after the server accepts it, so a failed update leaves
        // the row and totals as they were.
        if (r?.isSuccessful == true) {
            item.quantity = newQty
            val pos = items.indexOf(item)
            if (pos >= 0) (viewBinding.rvCart.adapter as CartAdapter).notifyItemChanged(pos)
            updateSummary()
            return true
        }
        return false
    }

    /**
     * Returns true only on a successful response. The item is then dropped and the whole list
     * redrawn; the swipe and button callers use the result to decide between the UNDO Snackbar and
     * restoring the row.
     */
    internal suspend fun removeItem(item: CartItem): Boolean {
        val r = withContext(Dispatchers.IO) {
            val sessionId = session?.getOrCreateSessionId() ?: ""
            val req = JsonObject().apply { addProperty("cartItemId", item.id); addProperty("sessionId", sessionId) }
            runCatching { AuthApi.service.removeCartItem(item.id, req) }.getOrNull()
        }
        if (r?.isSuccessful==true) {
            items.remove(item); (viewBinding.rvCart.adapter as CartAdapter).notifyDataSetChanged(); updateSummary()
            if(items.isEmpty()){
                viewBinding.emptyState.visibility = android.view.View.VISIBLE
                viewBinding.rvCart.visibility = android.view.View.GONE
                viewBinding.summaryCard.visibility = android.view.View.GONE
                checkRestoration()
            }
            return true
        }
        return false
    }

    /**
     * The line is re-added by product and quantity with forceAdd set, then the cart is reloaded so
     * the list matches the server. A failed re-add does nothing and shows no message.
     */
    internal suspend fun undoRemove(item: CartItem) {
        val r = withContext(Dispatchers.IO) {
            val sessionId = session?.getOrCreateSessionId() ?: ""
            val req = JsonObject().apply { 
                addProperty("product_id", item.product_id)
                addProperty("quantity", item.quantity)
                addProperty("sessionId", sessionId)
                addProperty("forceAdd", true) 
            }
            runCatching { AuthApi.service.addToCart(req) }.getOrNull()
        }
        if(r?.isSuccessful==true){
            items.add(item)
            load()
        }
    }

    /**
     * The adapter reads the activity's own items list, so it never copies data; the activity
     * decides when to notify it.
     */
    inner class CartAdapter(private val data: List<CartItem>,
                            private val onPlus: (CartItem)->Unit,
                            private val onMinus: (CartItem)->Unit,
                            private val onRemove: (CartItem)->Unit) : RecyclerView.Adapter<CartAdapter.VH>() {
        inner class VH(val bind: ItemCartBinding) : RecyclerView.ViewHolder(bind.root) {}
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
            val bind = ItemCartBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return VH(bind)
        }
        override fun onBindViewHolder(h: VH, pos: Int) {
            val item = data[pos]
            // A missing product_type shows as "Water", and the first letter is capitalised. For
            // example, name "Aqua", type "refill" and size "20L" give "Aqua • Refill • 20L". A
            // null name or size is left out of the joined title.
            val kind = item.product_type?.replaceFirstChar { c -> c.uppercase() } ?: "Water"
            val title = listOfNotNull(item.name, kind, item.bottle_size).joinToString(" • ")
            h.bind.tvTitle.text = if (title.isBlank()) "Product" else title
            // The row shows the line total (unit price × quantity, truncated), while the meta line
            // shows the unit price per litre.
            val lineTotal = (item.unit_price ?: 0.0) * item.quantity
            h.bind.tvPrice.text = "KSh ${lineTotal.toLong()}"
            
            val size = item.bottle_size
            // The "L" is stripped and the rest parsed, so "1.5L" gives 1.5 and 120.0 shows as
            // 80/L; millilitre sizes such as "500ML" give 0.5, and text that does not parse falls
            // back to 1.0.
            val liters = if (size != null && size.uppercase().contains("ML")) {
                size.uppercase().replace("ML", "").trim().toDoubleOrNull()?.div(1000.0) ?: 1.0
            } else if (size != null && size.uppercase().contains("L")) {
                size.uppercase().replace("L", "").toDoubleOrNull() ?: 1.0
            } else 1.0
            val perLiter = (item.unit_price ?: 0.0) / liters
            
            h.bind.tvMeta.text = "${size ?: "—"} • Qty ${item.quantity} • KSh ${perLiter.toInt()}/L" 
            
            h.bind.tvQty.text = item.quantity.toString()
            // Listeners are reset on every bind, so a recycled view always acts on the item it
            // currently shows.
            h.bind.btnPlus.setOnClickListener { onPlus(item) }
            h.bind.btnMinus.setOnClickListener { onMinus(item) }
            h.bind.btnRemove.setOnClickListener { onRemove(item) }
            // Visually disable +/- if quantity limits are reached
            h.bind.btnPlus.isEnabled = item.quantity < 99
            h.bind.btnMinus.isEnabled = item.quantity > 1
        }
        override fun getItemCount(): Int = data.size
    }
}
