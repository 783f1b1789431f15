/*
 * Robolectric tests that cover each shopping job through its screen: browsing, product detail,
 * reviews, search, wishlist, cart, checkout, quick and voice orders, reorder, reservations,
 * payments, saved methods, promos, gift cards and the wallet. `open` signs in, builds a screen
 * with typed extras and runs it to resumed. `next` and `started` take the Intent a screen
 * launched, and `follow` opens that Intent, so a flow is chained screen by screen. Results are
 * checked on the views and on deep copies of backend table rows, taken under the store's lock.
 * Waits poll through `until`, and `toastIs` turns a timed-out wait into a plain assertion failure.
 */
package com.example.aqualiteapp

import android.app.Activity
import android.app.Dialog
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.provider.Settings
import android.speech.RecognizerIntent
import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.ListView
import android.widget.RatingBar
import android.widget.TextView
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.recyclerview.widget.RecyclerView
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.example.aqualiteapp.core.Resource
import com.example.aqualiteapp.features.automation.DataSyncWorker
import com.example.aqualiteapp.features.payment.PaymentActivity
import com.example.aqualiteapp.features.payment.PaymentMethodsActivity
import com.example.aqualiteapp.features.payment.PaymentStatusActivity
import com.example.aqualiteapp.features.search.SearchActivity
import com.example.aqualiteapp.features.tracking.TrackingActivity
import com.example.aqualiteapp.features.wishlist.WishlistActivity
import com.example.aqualiteapp.fragments.OrderFragment
import com.example.aqualiteapp.network.OrderLineItem
import com.example.aqualiteapp.network.OrderRequest
import com.example.aqualiteapp.network.RetrofitClient
import com.example.aqualiteapp.utils.OutboxDbHelper
import com.google.android.material.navigation.NavigationView
import com.google.gson.JsonObject
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowToast
import stubs.PaymentRoutes
import stubs.StandIn
import stubs.obj
import stubs.s
import java.time.Duration

/** Shopping, cart, checkout and payment, each job through its screen against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class ShoppingJobsTest {
    /**
     * The shared backend store; it is locked whenever the test reads or changes it, so the test
     * never races request handling.
     */
    private val store = StandIn.store

    /**
     * Signs in as `role` unless it is null, which lets a test keep its current session. The screen
     * is run to resumed.
     */
    private fun <T : Activity> open(cls: Class<T>, vararg extras: Pair<String, Any>, role: String? = "customer"): T {
        role?.let { TestSupport.signInAs(it) }
        val i = Intent(TestSupport.app, cls)
        // Int and Double values keep their types, for example `"id" to 4` becomes an int extra and
        // `600.0` a double. Any other value is passed as its string form.
        extras.forEach { (k, v) -> if (v is Int) i.putExtra(k, v) else if (v is Double) i.putExtra(k, v) else i.putExtra(k, v.toString()) }
        return Robolectric.buildActivity(cls, i).setup().get()
    }
    /** the screen [a] started, checked to be [cls], opened with its intent */
    private fun <T : Activity> follow(a: Activity, cls: Class<T>): T =
        Robolectric.buildActivity(cls, started(a, cls)).setup().get()
    /**
     * Takes the next started activity at once and fails if it is of another class or if there is
     * none.
     */
    private fun next(a: Activity, cls: Class<*>): Intent = shadowOf(a).nextStartedActivity.also { assertEquals(cls.name, it.component!!.className) }
    /** waits for [a] to start [cls] (after a request) */
    private fun started(a: Activity, cls: Class<*>): Intent {
        var i: Intent? = null
        // Each poll removes the next started Intent from the queue, so any other screens started
        // before `cls` are dropped.
        until { i = shadowOf(a).nextStartedActivity?.takeIf { it.component?.className == cls.name }; i != null }
        return i!!
    }

    private fun until(done: () -> Boolean) = TestSupport.waitUntil(done = done)
    /**
     * When the wait times out, the IllegalStateException is caught and replaced by an equality
     * assertion, which reports the toast actually shown.
     */
    private fun toastIs(t: String) = try { until { ShadowToast.getTextOfLatestToast() == t } } catch (e: IllegalStateException) {
        assertEquals(t, ShadowToast.getTextOfLatestToast())
    }
    /**
     * Deep copies, so later store changes cannot alter what the test holds.
     */
    private fun rows(t: String, test: (JsonObject) -> Boolean = { true }) = synchronized(store) { store.table(t).filter(test).map { it.deepCopy() } }
    private fun JsonObject.n(k: String) = get(k).asDouble

    private fun <T : View> Activity.v(id: Int): T = findViewById(id)
    private fun Activity.text(id: Int) = v<TextView>(id).text.toString()
    private fun Activity.click(id: Int) = v<View>(id).performClick()
    /**
     * Counts zero while no adapter is attached yet.
     */
    private fun RecyclerView.count() = adapter?.itemCount ?: 0
    private fun RecyclerView.row(i: Int): View {
        // The list is laid out with 8000 first, since a holder for a position that has not been
        // laid out would be null.
        layOut(8000)
        return findViewHolderForAdapterPosition(i)!!.itemView
    }
    private fun dialog(): Dialog = ShadowDialog.getLatestDialog()
    /**
     * Pairs the dialog's EditTexts, in view-tree order, with the given texts. Surplus texts or
     * fields are left alone.
     */
    private fun Dialog.fill(vararg t: String) = views(window!!.decorView).filterIsInstance<EditText>().zip(t).forEach { (e, s) -> e.setText(s) }
    /**
     * Covers both the platform and the AppCompat AlertDialog, then idles the main looper so the
     * button's handler has run.
     */
    private fun Dialog.press(which: Int = DialogInterface.BUTTON_POSITIVE) = when (this) {
        is android.app.AlertDialog -> getButton(which)
        is androidx.appcompat.app.AlertDialog -> getButton(which)
        else -> error("not an alert dialog")
    }.performClick().also { shadowOf(Looper.getMainLooper()).idle() }
    /** the action button of the snackbar [a] shows with [text] */
    private fun snackbar(a: Activity, text: String): View {
        until { texts(a.window.decorView).contains(text) }
        // The first visible snackbar action button in the window.
        return views(a.window.decorView).first { it.id == com.google.android.material.R.id.snackbar_action && it.visibility == View.VISIBLE }
    }
    /**
     * Places an order straight through the API rather than a screen; a missing body fails the
     * test.
     */
    private fun place(req: OrderRequest) = runBlocking { RetrofitClient.apiService.placeCustomerOrder(req).body()!! }
    /**
     * A base order request that tests copy with their own items or size.
     */
    private val order = OrderRequest(full_name = "Cathy Customer", phone = "+254700000002", email = "", area = "Kilimani", address = "Rose Court")

    // Browse products

    @Test
    fun browseProductsPagedAndFilteredBySizeAndCategory() {
        val list = open(ProductListActivity::class.java)
        val rv = list.v<RecyclerView>(R.id.rv)
        // Four products are on the first page.
        until { rv.count() == 4 }
        assertEquals(listOf("Aqualite 500ml", "0.5L", "KES 50"), texts(rv.row(0)))
        // The second product shows its sale price, not its list price.
        assertEquals("KES 90", texts(rv.row(1))[2]) // the sale price
        rv.row(3).performClick()
        assertEquals(4, next(list, ProductDetailActivity::class.java).getIntExtra("id", 0))
        // by size (Services tab) and by a category's slug (Home's chips): "2L" no longer matches "20L", nor "5L" "0.5L"
        for ((filter, want) in listOf("20L" to listOf("20L refill"), "2L" to emptyList(), "5L" to listOf("Aqualite 5L"), "refill" to listOf("20L refill"))) {
            val a = open(ProductListActivity::class.java, "size_filter" to filter, role = null)
            val r = a.v<RecyclerView>(R.id.rv)
            until { r.adapter != null && a.v<View>(R.id.progress).visibility == View.GONE }
            // The filter is the assertion message, so a failure names the case that broke.
            assertEquals(filter, want, (0 until r.count()).map { texts(r.row(it))[0] })
        }
        // the paging meta that ProductsPagingSource reads
        val page = runBlocking { RetrofitClient.apiService.getProductsWithMeta(2, 3).body()!! }
        assertEquals("20L refill", page.getAsJsonArray("products").single().asJsonObject.s("name"))
        assertEquals(2, page.getAsJsonObject("meta").get("pages").asInt)
        // more products than a page: every one comes once, in pages of 20
        synchronized(store) { repeat(66) { store.insert("products", obj("name" to "Spring $it", "bottle_size" to "1L", "unit_price" to 20.0, "sort_order" to 10 + it, "is_active" to true)) } }
        val paged = open(ProductListActivity::class.java, role = null).v<RecyclerView>(R.id.rv)
        // Keeps scrolling to the last row so that each next page loads, until all 70 are present.
        until { paged.layOut(); paged.scrollToPosition(paged.count() - 1); paged.count() >= 70 }
        assertEquals(70, paged.count())
        // a size in millilitres: 500ml is half a litre, so its price per litre is twice its price
        synchronized(store) { store.find("products", 1)!!.addProperty("bottle_size", "500ml") }
        val ml = open(ProductListActivity::class.java, "size_filter" to "500ml", role = null).v<RecyclerView>(R.id.rv)
        until { ml.count() == 1 }
        // 50 for 0.5 L comes to 100 per litre.
        assertEquals(listOf("Aqualite 500ml", "500ml", "KES 50 (KES 100/L)"), texts(ml.row(0)))
    }

    // Product detail

    @Test
    fun productDetailCartBuyNowWishlistReviewsAndBoughtTogether() {
        TestSupport.signInAs("customer")
        // An order holding products 4 and 2 gives product 4 its bought-together entry.
        place(order.copy(items = listOf(OrderLineItem(product_id = 4), OrderLineItem(product_id = 2))))
        val a = open(ProductDetailActivity::class.java, "id" to 4, role = null)
        until { a.text(R.id.tvName) == "20L refill" }
        assertEquals("Refill • 20L", a.text(R.id.tvSize))
        until { a.v<ViewGroup>(R.id.containerReviews).childCount == 1 && a.v<RecyclerView>(R.id.rvFbt).count() == 1 }
        assertTrue(texts(a.v(R.id.containerReviews)).contains("The refill came the same morning."))
        // Opening the detail screen records one view of product 4.
        assertEquals(1, rows("product_views") { it.get("product_id").asInt == 4 }.size)
        a.click(R.id.btnViewAllReviews)
        assertEquals(4, next(a, ReviewsActivity::class.java).getIntExtra("product_id", 0))
        a.click(R.id.btnWishlist)
        toastIs("Saved to wishlist")
        assertEquals(listOf(4), rows("wishlist").map { it.get("product_id").asInt })
        // The plus button raises the chosen quantity to 2. Adding then reserves 2 and raises the
        // cart's existing single 20L line to 3.
        a.click(R.id.btnQtyPlus)
        a.click(R.id.btnAdd)
        started(a, CartActivity::class.java)
        assertEquals(2, rows("reservations").single { it.s("status") == "active" }.get("quantity").asInt)
        assertEquals(3, rows("cart_items") { it.get("cart_id").asInt == 1 && it.get("product_id").asInt == 4 }.single().get("quantity").asInt)
        a.click(R.id.btnBuyNow)
        started(a, CheckoutActivity::class.java)
        // more than the stock can hold: refused
        repeat(40) { a.click(R.id.btnQtyPlus) }
        a.click(R.id.btnAdd)
        toastIs("Could not update cart")
    }

    // Reviews

    @Test
    fun reviewsOfTheProductAndWritingOne() {
        val a = open(ReviewsActivity::class.java, "product_id" to 3)
        until { a.v<View>(R.id.empty).visibility == View.VISIBLE }
        a.click(R.id.btnWrite)
        // Confirming without a star rating is rejected.
        dialog().press() // no star
        toastIs("Tap a star")
        a.click(R.id.btnWrite)
        dialog().apply {
            views(window!!.decorView).filterIsInstance<RatingBar>().single().rating = 4f
            fill("Good jerrican", "Handy for the kitchen")
            press()
        }
        toastIs("Posted")
        val rv = a.v<RecyclerView>(R.id.rv)
        until { rv.count() == 1 }
        assertEquals(listOf("Cathy Customer", "Good jerrican", "Handy for the kitchen"), texts(rv.row(0)).take(3))
        val r = rows("reviews").last()
        // Product 3, rating 4 and the signed-in customer's name are stored with the review.
        assertEquals(listOf("3", "4", "Cathy Customer"), listOf(r.s("product_id"), r.s("rating"), r.s("customer_name")))
        // from the drawer: every product's reviews
        val all = open(ReviewsActivity::class.java, role = null)
        // Without a product id the screen lists the reviews of every product, two in all.
        until { all.v<RecyclerView>(R.id.rv).count() == 2 }
    }

    // Search

    @Test
    fun searchSuggestsHistoryAndOpensAHit() {
        val a = open(SearchActivity::class.java)
        val rv = a.v<RecyclerView>(R.id.rvResults)
        a.v<EditText>(R.id.etQuery).setText("aqualite 1")
        // Each poll advances the main looper's clock by 400 ms so the delayed search can run.
        until { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400)); rv.count() == 1 }
        assertEquals(listOf("Aqualite 1.5L", "1.5L · KES 90.0"), texts(rv.row(0)))
        rv.row(0).performClick()
        assertEquals(2, next(a, ProductDetailActivity::class.java).getIntExtra("product_id", 0))
        a.v<EditText>(R.id.etQuery).setText("")
        // With an empty query the screen shows the search history and a clear action instead of
        // results.
        assertEquals(listOf("🔍 aqualite 1", "Clear history"), texts(a.v(R.id.empty)))
        // Tapping the history entry runs that query again.
        a.v<ViewGroup>(R.id.empty).getChildAt(0).performClick()
        until { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400)); rv.count() == 1 }
        // nothing found: the query does not enter the history
        a.v<EditText>(R.id.etQuery).setText("sparkling")
        until { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400)); rv.count() == 0 }
        a.v<EditText>(R.id.etQuery).setText("")
        assertEquals(listOf("🔍 aqualite 1", "Clear history"), texts(a.v(R.id.empty)))
    }

    // Wishlist

    @Test
    fun wishlistListsAddsToCartAndRemoves() {
        synchronized(store) { store.insert("wishlist", obj("customer_id" to 2, "product_id" to 3)) }
        val a = open(WishlistActivity::class.java)
        val rv = a.v<RecyclerView>(R.id.rvWishlist)
        until { rv.count() == 1 }
        // The row shows the 5L product with its price and its stock.
        assertEquals(listOf("Aqualite 5L", "5L · KES 250.0 · 60 in stock"), texts(rv.row(0)).take(2))
        rv.row(0).findViewById<View>(R.id.btnAddToCart).performClick()
        toastIs("Added to cart")
        assertEquals(1, rows("cart_items") { it.get("product_id").asInt == 3 }.single().get("quantity").asInt)
        rv.row(0).findViewById<View>(R.id.btnRemove).apply { performClick(); performClick() } // a double tap removes it once
        until { rv.count() == 0 && a.v<View>(R.id.empty).visibility == View.VISIBLE }
        assertTrue(rows("wishlist").isEmpty())
    }

    // Cart

    @Test
    fun cartQuantitiesRemoveWithUndoAndRecommendations() {
        val a = open(CartActivity::class.java)
        val rv = a.v<RecyclerView>(R.id.rvCart)
        until { rv.count() == 2 && a.v<RecyclerView>(R.id.rvFbt).count() > 0 }
        // Subtotal 570 is three 1.5L at 90 plus one 20L at 300. Adding the 150 delivery fee gives
        // 720.
        assertEquals(listOf("KSh 570", "KSh 150", "KSh 720"), listOf(R.id.tvSubtotal, R.id.tvDeliveryFee, R.id.tvTotal).map { a.text(it) })
        // Recommendations leave out products already in the cart.
        assertFalse(texts(a.v<RecyclerView>(R.id.rvFbt).row(0)).any { it.startsWith("Aqualite 1.5L") || it.startsWith("20L") })
        rv.row(0).findViewById<View>(R.id.btnPlus).performClick()
        // One more 1.5L adds 90, so the subtotal goes from 570 to 660.
        until { a.text(R.id.tvSubtotal) == "KSh 660" }
        assertEquals(4, rows("cart_items") { it.get("product_id").asInt == 2 }.single().get("quantity").asInt)
        rv.row(1).findViewById<View>(R.id.btnRemove).performClick()
        // Removes the 20L line, then taps the snackbar's undo, which must put it back.
        snackbar(a, "Removed 20L refill").performClick()
        until { rv.count() == 2 && a.text(R.id.tvSubtotal) == "KSh 660" }
        assertEquals(listOf(2, 4), rows("cart_items").map { it.get("product_id").asInt })
        a.click(R.id.btnCheckout)
        next(a, CheckoutActivity::class.java)
    }

    @Test
    fun clearingTheCartThenRestoringThePreviousGuestCart() {
        // The guest cart is keyed by `guest_` followed by the device's ANDROID_ID.
        val guest = "guest_" + Settings.Secure.getString(TestSupport.app.contentResolver, Settings.Secure.ANDROID_ID)
        synchronized(store) {
            // A guest cart with no user, holding six of product 1, and an active reservation of
            // the customer.
            val c = store.insert("carts", obj("user_id" to null, "session_id" to guest, "status" to "active"))
            store.insert("cart_items", obj("cart_id" to c.get("id").asInt, "product_id" to 1, "quantity" to 6))
            store.insert("reservations", obj("customer_id" to 2, "product_id" to 4, "quantity" to 1, "status" to "active"))
        }
        val a = open(CartActivity::class.java)
        val rv = a.v<RecyclerView>(R.id.rvCart)
        until { rv.count() == 2 }
        // Clearing releases the reservation. The earlier guest cart with its one line is then
        // offered back through a snackbar.
        a.click(R.id.btnClear)
        val restore = snackbar(a, "You left 1 items in your previous cart.")
        assertEquals(View.VISIBLE, a.v<View>(R.id.emptyState).visibility)
        assertEquals("released", rows("reservations").single().s("status"))
        restore.performClick()
        until { rv.count() == 1 && a.v<View>(R.id.emptyState).visibility == View.GONE }
        assertEquals("Aqualite 500ml • Water • 0.5L", texts(rv.row(0))[0])
        // Restoring brings back the guest line unchanged, and that cart is marked `recovered`.
        assertEquals(listOf(1 to 6), rows("cart_items").map { it.get("product_id").asInt to it.get("quantity").asInt })
        assertEquals("recovered", rows("carts").last().s("status"))
    }

    // Checkout

    @Test
    fun checkoutPlacesTheCartWithPromoAndClearsIt() {
        val cart = open(CartActivity::class.java)
        until { cart.v<RecyclerView>(R.id.rvCart).count() == 2 }
        cart.click(R.id.btnCheckout)
        val a = follow(cart, CheckoutActivity::class.java)
        // One line per product as size ×quantity; the delivery window spinner is filled
        // separately.
        until { a.text(R.id.tvCartSummary) == "1.5L ×3\n20L ×1" && a.text(R.id.spinnerWindows).isNotEmpty() }
        assertEquals("Home • Rose Court, door 4, Kilimani", a.text(R.id.spinnerAddresses))
        assertEquals("08:00 - 10:00 (10 slots)", a.text(R.id.spinnerWindows))
        a.v<EditText>(R.id.etPromoCode).setText("NOPE")
        a.click(R.id.btnNext)
        // An unknown code stops checkout with a toast.
        toastIs("Promo code NOPE is not valid")
        // The lowercase code is accepted.
        a.v<EditText>(R.id.etPromoCode).setText("welcome10")
        a.click(R.id.btnNext)
        val done = follow(a, OrderConfirmedActivity::class.java)
        val o = rows("orders").last()
        // 10% of 570 is 57, so the total is 570 − 57 + 100 delivery = 613.
        assertEquals(listOf(570.0, 57.0, 100.0, 613.0), listOf("subtotal", "discount", "delivery_fee", "total_amount").map { o.n(it) })
        assertEquals(listOf(2, 4), o.getAsJsonArray("items").map { it.asJsonObject.get("product_id").asInt })
        assertEquals("Order #${o.get("id").asInt}", done.text(R.id.tvOrderNumber))
        assertEquals("Total: KSh 613", done.text(R.id.tvTotal))
        assertEquals("08:00 - 10:00 (10 slots)", done.text(R.id.tvEta))
        until { rows("cart_items").isEmpty() }
        // Product 2's stock is 117 after the order takes three.
        assertEquals(117, rows("products").first { it.get("id").asInt == 2 }.get("stock").asInt)
        // The single promo code records one use.
        assertEquals(1, rows("promo_codes").single().get("used_count").asInt)
        // now empty: nothing to place
        val again = open(CheckoutActivity::class.java, role = null)
        until { again.text(R.id.tvCartSummary) == "Cart is empty" && again.text(R.id.spinnerAddresses).isNotEmpty() }
        again.click(R.id.btnNext)
        toastIs("Your cart is empty")
    }

    // Quick order (the Order form of the Home tab)

    private fun orderForm(): Pair<ActivityController<MainActivity>, OrderFragment> {
        TestSupport.signInAs("customer")
        val c = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = c.get()
        // Waits until the Home tab with its order button has been inflated.
        until { main.findViewById<View>(R.id.btnOrderNow) != null }
        main.click(R.id.btnOrderNow)
        until { main.supportFragmentManager.findFragmentById(R.id.fragmentContainer) is OrderFragment }
        return c to main.supportFragmentManager.findFragmentById(R.id.fragmentContainer) as OrderFragment
    }

    @Test
    fun quickOrderPrefilledFromTheSessionPlacesTheOrder() {
        val (c, f) = orderForm()
        val main = c.get()
        val v = f.requireView()
        fun <T : View> find(id: Int): T = v.findViewById(id)
        assertEquals("Cathy Customer", find<EditText>(R.id.etFullName).text.toString())
        // Waits for both dropdowns, the saved-address button and a delivery window to load.
        until { find<AutoCompleteTextView>(R.id.spinnerArea).adapter?.count == 2 && find<AutoCompleteTextView>(R.id.spinnerSize).adapter?.count == 4 &&
            find<View>(R.id.btnUseSavedAddress).visibility == View.VISIBLE && find<TextView>(R.id.spinnerWindow).text.isNotEmpty() }
        find<View>(R.id.btnUseSavedAddress).performClick()
        // Picks the first saved address from the dialog's list.
        views(dialog().window!!.decorView).filterIsInstance<ListView>().first().performItemClick(null, 0, 0)
        assertEquals("Rose Court, door 4", find<EditText>(R.id.etAddress).text.toString())
        find<AutoCompleteTextView>(R.id.spinnerSize).setText("20L", false)
        find<View>(R.id.btnPlus).performClick()
        find<EditText>(R.id.etPromo).setText("WELCOME10")
        find<View>(R.id.btnSubmitOrder).performClick()
        val sheet = dialog()
        // The plus tap raised the quantity to 2, and no delivery window was picked, so the summary
        // shows "Any time".
        assertEquals(listOf("20L", "2", "Kilimani", "Any time"), listOf(R.id.tvSummarySize, R.id.tvSummaryQty, R.id.tvSummaryArea,
            R.id.tvSummaryTime).map { sheet.findViewById<TextView>(it).text.toString() })
        sheet.findViewById<View>(R.id.btnConfirmOrder).performClick()
        val confirmed = started(main, OrderConfirmedActivity::class.java)
        val o = rows("orders").last()
        assertEquals(o.get("id").asInt, confirmed.getIntExtra("order_id", 0))
        // Two 20L at 300 are 600; the 10% promo takes 60 and delivery adds 100, giving 640.
        assertEquals(listOf(600.0, 60.0, 100.0, 640.0), listOf("subtotal", "discount", "delivery_fee", "total_amount").map { o.n(it) })
        assertEquals(listOf("20L", "2", "Rose Court, door 4"), listOf(o.s("bottle_size"), o.s("quantity"), o.s("address")))
        // The address field is cleared after a placed order.
        assertEquals("", find<EditText>(R.id.etAddress).text.toString())
        // a second order, the tab left before its answer comes (the stand-in holds it): placed all the same, no error
        find<EditText>(R.id.etAddress).setText("Gate 7")
        find<AutoCompleteTextView>(R.id.spinnerSize).setText("5L", false)
        find<View>(R.id.btnSubmitOrder).performClick()
        // Holding the store's lock keeps the backend from answering until the confirm, the tab
        // change and its animation have all run.
        synchronized(store) {
            dialog().findViewById<View>(R.id.btnConfirmOrder).performClick()
            main.binding.bottomNav.selectedItemId = R.id.nav_cart
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) // the tab's change and its animation done
        }
        // The saved address draft is cleared once the answer has been handled, which marks the end
        // of the request.
        until { TestSupport.app.getSharedPreferences("AqualiteDrafts", Context.MODE_PRIVATE).getString("order_address", null) == null } // the answer handled
        assertEquals("Gate 7", rows("orders").last().s("address"))
        assertEquals(null, ShadowToast.getTextOfLatestToast()?.takeIf { it.startsWith("Error") })
    }

    @Test
    fun quickOrderDraftIsKeptOnPauseAndTheFormChecksItsFields() {
        // `var` so that `f` can be replaced by the fragment of a new main screen later on.
        var (c, f) = orderForm()
        f.requireView().findViewById<EditText>(R.id.etAddress).setText("Gate 7")
        f.requireView().findViewById<EditText>(R.id.etFullName).setText("")
        f.requireView().findViewById<View>(R.id.btnSubmitOrder).performClick()
        // With no size chosen, submitting shows a toast and marks the empty name field.
        toastIs("Please select a bottle size")
        assertEquals("Full Name is required", f.requireView().findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.tilFullName).error)
        // Pausing and stopping saves the typed address as a draft.
        c.pause().stop()
        assertEquals("Gate 7", TestSupport.app.getSharedPreferences("AqualiteDrafts", Context.MODE_PRIVATE).getString("order_address", null))
        f = orderForm().second
        // A new form fills the address from that draft.
        assertEquals("Gate 7", f.requireView().findViewById<EditText>(R.id.etAddress).text.toString())
        assertTrue(rows("orders").size == 4)
    }

    // Voice order: the recognizer's answer is handed back as the device's speech service would

    @Test
    fun voiceOrderParsesTheRecognizerResultIntoTheCart() {
        val a = open(VoiceOrderActivity::class.java)
        a.click(R.id.btnMic)
        // The mic button starts speech recognition for a result.
        val asked = shadowOf(a).nextStartedActivityForResult
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.intent.action)
        // Returns the recognised phrase to the screen as a speech recognizer's result.
        shadowOf(a).receiveResult(asked.intent, Activity.RESULT_OK,
            Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, arrayListOf("order 3 bottles of 5l")))
        // "order 3 bottles of 5l" is read as 3 of the 5L size.
        assertEquals("Heard: 3 × 5L", a.text(R.id.tvResult))
        a.click(R.id.btnConfirm)
        started(a, CartActivity::class.java)
        // Confirming puts three of product 3 into the cart.
        assertEquals(3, rows("cart_items") { it.get("product_id").asInt == 3 }.single().get("quantity").asInt)
        // typed text without a size
        a.v<EditText>(R.id.etQuery).setText("two bottles please")
        a.click(R.id.btnAdd)
        assertEquals("Couldn't detect size. Try: 'order 2 of 20L'", a.text(R.id.tvResult))
        assertEquals(View.GONE, a.v<View>(R.id.btnConfirm).visibility)
        // that size out of stock: the cart refuses it, which is said, and the cart does not open
        synchronized(store) { store.find("products", 3)!!.addProperty("stock", 0) }
        a.v<EditText>(R.id.etQuery).setText("order 2 of 5L")
        a.click(R.id.btnAdd)
        a.click(R.id.btnConfirm)
        toastIs("Couldn't add to cart")
        // Drains every started activity; the cart screen must not be among them.
        assertFalse(generateSequence { shadowOf(a).nextStartedActivity }.any { it.component?.className == CartActivity::class.java.name })
    }

    // Reorder

    @Test
    fun reorderRepeatsAPastOrderAndTracksIt() {
        val a = open(ReorderActivity::class.java)
        val rv = a.v<RecyclerView>(R.id.rvOrders)
        // Three past orders are listed.
        until { rv.count() == 3 }
        rv.row(0).performClick()
        // Confirms the reorder; the dialog then shows the new order's number.
        dialog().press()
        until { texts(dialog().window!!.decorView).any { it.startsWith("Reordered as order #") } }
        val o = rows("orders").last()
        assertEquals(listOf("Cathy Customer", "pending"), listOf(o.s("full_name"), o.s("status")))
        // Closing that dialog opens tracking for the new order.
        dialog().press()
        assertEquals(o.get("id").asInt, next(a, TrackingActivity::class.java).getIntExtra("order_id", 0))
    }

    // Reservation (joined to the customer's drawer)

    @Test
    fun reservationFromTheDrawerQueuedWhenRefusedSentOnSyncAndItsDeposit() {
        val main = open(MainActivity::class.java)
        // The reservation item in the customer's drawer starts the reservation screen.
        main.v<NavigationView>(R.id.navigationDrawer).menu.performIdentifierAction(R.id.drawer_reservations, 0)
        var a = follow(main, ReservationActivity::class.java)
        a.v<EditText>(R.id.etProduct).setText("Aqualite 5L")
        a.click(R.id.btnReserve)
        // The quantity and time are still empty, so the request is refused before it is sent.
        toastIs("Please provide product and reservation time")
        a.v<EditText>(R.id.etQuantity).setText("2")
        a.v<EditText>(R.id.etReserveUntil).setText("2030-01-01 10:00")
        a.click(R.id.btnReserve)
        toastIs("Reservation placed")
        // A placed reservation closes the screen.
        assertTrue(a.isFinishing)
        val r = rows("reservations").single()
        assertEquals(listOf("3", "2", "2030-01-01 10:00", "active"), listOf("product_id", "quantity", "reserved_until", "status").map { r.s(it) })
        // more than is left: the request fails and waits in the outbox
        a = open(ReservationActivity::class.java, role = null)
        a.v<EditText>(R.id.etProduct).setText("Aqualite 5L")
        a.v<EditText>(R.id.etQuantity).setText("0") // a quantity the backend refuses: said so, not queued
        a.v<EditText>(R.id.etReserveUntil).setText("2030-01-01 10:00")
        a.click(R.id.btnReserve)
        toastIs("Reservation rejected (422)")
        // A rejected request is not added to the outbox.
        assertTrue(OutboxDbHelper(TestSupport.app).fetchAll().isEmpty())
        a.v<EditText>(R.id.etQuantity).setText("100")
        a.v<EditText>(R.id.etReserveUntil).setText("2030-01-01 10:00")
        a.click(R.id.btnReserve)
        // A request for 100 fails and is kept in the outbox with its body.
        toastIs("Reservation queued (offline)")
        assertTrue(OutboxDbHelper(TestSupport.app).fetchAll().single().body.contains("\"quantity\":100"))
        // once the backend would take it, the app's sync sends it as the signed-in customer and empties the outbox
        synchronized(store) { store.find("products", 3)!!.addProperty("stock", 500) }
        val cm = TestSupport.app.getSystemService(ConnectivityManager::class.java) // and the device is online
        // Marks the active network as having internet capability, which the sync needs.
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) })
        val sync = OneTimeWorkRequest.from(DataSyncWorker::class.java)
        WorkManager.getInstance(TestSupport.app).enqueue(sync)
        // Enqueues one run of the sync worker and waits until it has finished.
        until { WorkManager.getInstance(TestSupport.app).getWorkInfoById(sync.id).get()!!.state.isFinished }
        // The queued reservation is now placed for customer 2, and the outbox is empty.
        assertEquals(listOf("2", "100"), rows("reservations").last().let { listOf(it.s("customer_id"), it.s("quantity")) })
        assertTrue(OutboxDbHelper(TestSupport.app).fetchAll().isEmpty())
        a = open(ReservationActivity::class.java, role = null)
        a.v<EditText>(R.id.etProduct).setText("Aqualite 5L")
        a.click(R.id.btnPayDeposit)
        val pay = next(a, PaymentActivity::class.java)
        // The deposit uses order id 999999 and amount 500.
        assertEquals(999_999 to 500.0, pay.getIntExtra("order_id", 0) to pay.getDoubleExtra("amount", 0.0))
    }

    // Pay an order: M-Pesa stays pending until the payment service (the test) settles it

    private fun Activity.screenTexts() = views(window.decorView).filterIsInstance<RootForTest>().first().semanticsOwner
        .getAllSemanticsNodes(mergingEnabled = true).mapNotNull { n -> n.config.getOrNull(SemanticsProperties.Text)?.joinToString { it.text } }

    @Test
    fun payAnOrderByMpesaAndPollItsStatusUntilPaid() {
        TestSupport.signInAs("customer")
        // A 5L order of two bottles, whose total is passed to the confirmation screen.
        val placed = place(order.copy(bottle_size = "5L", quantity = 2))
        val confirmed = open(OrderConfirmedActivity::class.java, "order_id" to placed.get("order_id").asInt, "total" to placed.n("total"), role = null)
        confirmed.click(R.id.btnPay)
        val a = follow(confirmed, PaymentActivity::class.java)
        assertEquals("KES 600.00", a.text(R.id.tvAmount))
        a.click(R.id.btnPay)
        // Paying without a phone number is stopped with a toast.
        toastIs("Enter your M-Pesa phone number")
        a.v<EditText>(R.id.etPhone).setText("0712345678")
        a.click(R.id.btnPay)
        val next = started(a, PaymentStatusActivity::class.java)
        val p = rows("payments").last()
        // The payment row starts as pending, with the entered phone and the order amount.
        assertEquals(listOf("pending", "0712345678", "600.0"), listOf(p.s("status"), p.s("customer_phone"), p.s("amount")))
        // what the status screen polls: pending until the payment service answers. (Under Robolectric the screen's
        // endless spinner moves the clock through all its polls while it opens, so the answer comes first.)
        val repo = TestSupport.app.appContainer.paymentRepository
        // Polled through the repository, the status stays pending until the payment is settled.
        assertEquals("pending", (runBlocking { repo.getPaymentStatus(next.getIntExtra("order_id", 0)) } as Resource.Success).data.status)
        // Settling marks the payment paid, so the status screen opened next finds it already
        // settled.
        PaymentRoutes.settle(store, p.get("id").asInt)
        val status = Robolectric.buildActivity(PaymentStatusActivity::class.java, next).setup().get()
        until { "Payment Successful!" in status.screenTexts() }
        // The screen shows the receipt from the stored payment, and the order is marked paid.
        assertTrue("Receipt: ${rows("payments").last().s("mpesa_receipt")}" in status.screenTexts())
        assertEquals("paid", rows("orders").last().s("payment_status"))
        // paid once: a second payment is refused
        open(PaymentActivity::class.java, "order_id" to placed.get("order_id").asInt, "amount" to 600.0, role = null).apply {
            v<EditText>(R.id.etPhone).setText("0712345678"); click(R.id.btnPay)
        }
        // A second payment for a paid order is refused.
        toastIs("Order #${placed.get("order_id").asInt} is already paid")
        // the reservation's deposit (no order has its id), declined on the phone
        val dep = open(PaymentActivity::class.java, "order_id" to 999_999, "amount" to 500.0, role = null)
        dep.v<EditText>(R.id.etPhone).setText("0712345678")
        dep.click(R.id.btnPay)
        val toStatus = started(dep, PaymentStatusActivity::class.java)
        val d = rows("payments").last()
        // No order has id 999999, so the payment is stored with purpose `deposit`.
        assertEquals("deposit" to 500.0, d.s("purpose") to d.n("amount"))
        // `paid = false` settles it as declined, and the status screen shows the cancellation.
        PaymentRoutes.settle(store, d.get("id").asInt, paid = false)
        val declined = Robolectric.buildActivity(PaymentStatusActivity::class.java, toStatus).setup().get()
        until { "Cancelled by the customer" in declined.screenTexts() }
    }

    // Saved payment methods

    @Test
    fun paymentMethodsAddSetDefaultAndDelete() {
        val a = open(PaymentMethodsActivity::class.java)
        val rv = a.v<RecyclerView>(R.id.rvMethods)
        until { a.v<View>(R.id.empty).visibility == View.VISIBLE }
        a.click(R.id.btnAddMpesa)
        dialog().apply { fill("0712"); press() }
        // A 4-digit number is not a valid phone.
        toastIs("Invalid phone")
        a.click(R.id.btnAddMpesa)
        dialog().apply { fill("0712345678"); press() }
        until { rv.count() == 1 }
        a.click(R.id.btnAddCard)
        dialog().apply { fill("4111 1111 1111 1111", "08/27"); press() }
        until { rv.count() == 2 }
        // The card shows its brand and last four digits; the expiry 08/27 is shown as 8/2027.
        assertEquals(listOf("Visa •••• 1111", "Visa · exp 8/2027"), texts(rv.row(1)).take(2))
        // The first method is the default, so its default button is hidden.
        assertEquals(View.GONE, rv.row(0).findViewById<View>(R.id.btnDefault).visibility)
        rv.row(1).findViewById<View>(R.id.btnDefault).performClick()
        // Making the card the default shows the button again on the M-Pesa row.
        until { rv.row(0).findViewById<View>(R.id.btnDefault).visibility == View.VISIBLE }
        assertEquals(listOf("mpesa" to false, "card" to true), rows("payment_methods").map { it.s("method") to it.get("is_default").asBoolean })
        rv.row(0).findViewById<View>(R.id.btnDelete).performClick()
        until { rv.count() == 1 }
        // Deleting the first row leaves only the card.
        assertEquals(listOf("card"), rows("payment_methods").map { it.s("method") })
    }

    // Promo codes

    @Test
    fun promosListedAndCopied() {
        val a = open(PromosActivity::class.java)
        val rv = a.v<RecyclerView>(R.id.rvPromos)
        until { rv.count() == 1 }
        // The row shows the code, the 10% off and a minimum spend of 0.
        assertEquals(listOf("WELCOME10", "10% off · min KSh 0"), texts(rv.row(0)))
        rv.row(0).performClick()
        toastIs("Copied WELCOME10")
        // Tapping a promo copies its code to the clipboard.
        val clip = (a.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals("WELCOME10", clip.getItemAt(0).text.toString())
    }

    // Gift cards

    @Test
    fun giftCardRedeemMovesItsBalanceToTheWallet() {
        // Removes gift card row 1 so the list starts empty.
        synchronized(store) { store.remove("gift_cards") { it.get("id").asInt == 1 } } // a customer with no card yet
        val a = open(GiftCardsActivity::class.java)
        until { a.v<View>(R.id.empty).visibility == View.VISIBLE }
        a.click(R.id.btnRedeem)
        dialog().apply { fill("AQUA-WELCOME-50", "80"); press() }
        // 80 is more than the card's balance of 50, so the redeem fails.
        toastIs("Redeem failed")
        a.click(R.id.btnRedeem)
        // A lowercase code is accepted. Redeeming 30 leaves 20 of 50 on the card.
        dialog().apply { fill("aqua-welcome-50", "30"); press() }
        toastIs("Credited to your wallet")
        until { texts(a.v(R.id.container)) == listOf("🎁 AQUA-WELCOME-50 — KES 20 / KES 50") }
        assertEquals(View.GONE, a.v<View>(R.id.empty).visibility)
        a.click(R.id.btnRedeem)
        dialog().apply { fill("AQUA-WELCOME-50", "20"); press() }
        until { texts(a.v(R.id.container)) == listOf("🎁 AQUA-WELCOME-50 — KES 0 / KES 50") }
        // The wallet entries are the 200 welcome bonus, then 30 and 20 from the card.
        assertEquals(listOf(200.0, 30.0, 20.0), rows("wallet_transactions").map { it.n("delta") })
    }

    // Wallet

    @Test
    fun walletBalanceTransactionsAndAnMpesaTopUp() {
        val a = open(WalletActivity::class.java)
        val rv = a.v<RecyclerView>(R.id.rvItems)
        // The balance is 200, from one welcome-bonus entry.
        until { a.text(R.id.tvBalance) == "KSh 200" && rv.count() == 1 }
        assertEquals(listOf("+KSh 200", "Welcome bonus · 2025-01-05"), texts(rv.row(0)))
        a.click(R.id.btnTopup)
        dialog().press()
        // Confirming with no amount chosen leaves the dialog open with a toast, so the same dialog
        // is used next.
        toastIs("Enter a valid amount")
        dialog().findViewById<View>(R.id.chip1000).performClick()
        a.v<TextView>(R.id.tvBalance).text = "" // shown again by the reload that follows the top-up
        dialog().press()
        toastIs("Top-up initiated via M-Pesa")
        val p = rows("payments").last()
        assertEquals(listOf("wallet_topup", "pending", "1000.0"), listOf(p.s("purpose"), p.s("status"), p.s("amount")))
        // The top-up is still pending, so the reload shows the same 200.
        until { a.text(R.id.tvBalance) == "KSh 200" }
        PaymentRoutes.settle(store, p.get("id").asInt)
        // A reload after settling shows 200 + 1000 = 1200, with the top-up as the first row.
        a.load()
        until { a.text(R.id.tvBalance) == "KSh 1200" && rv.count() == 2 }
        assertEquals("+KSh 1000", texts(rv.row(0))[0])
    }
}
