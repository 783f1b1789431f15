/*
 * Runs the order, invoice, tracking, proof-of-delivery, subscription, route-plan, empty-bottle and
 * bottle screens under Robolectric, signing in as each role through TestSupport. Each test then
 * checks both what the activities show and the rows left in the shared store. Helpers at the top
 * start activities with an optional order_id extra, walk view trees, find the latest dialog and
 * press its buttons. Most tests start an activity, wait for its loaded text, act through clicks or
 * dialogs, then assert toasts, the next started intents and store fields. Tests wrapped in
 * runBlocking call the Retrofit api directly to check HTTP status codes for the wrong role, state
 * or input.
 */
package com.example.aqualiteapp

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.location.Location
import android.location.LocationManager
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.AdapterView
import android.widget.EditText
import android.widget.RatingBar
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import com.example.aqualiteapp.features.automation.InvoiceActivity
import com.example.aqualiteapp.features.chat.ChatActivity
import com.example.aqualiteapp.features.payment.PaymentActivity
import com.example.aqualiteapp.features.subscriptions.SubscriptionsActivity
import com.example.aqualiteapp.features.tracking.TrackingActivity
import com.example.aqualiteapp.network.RetrofitClient
import com.google.android.material.chip.Chip
import com.google.android.material.navigation.NavigationView
import com.google.gson.JsonObject
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.StandIn
import stubs.s

/** Orders, order detail, invoice, tracking, proof of delivery, subscriptions, route plans, bottles. */
@RunWith(RobolectricTestRunner::class)
class OrdersJobsTest {
    /**
     * A getter, not a stored value, so every use reads StandIn.store again and sees whatever store
     * is current at that moment.
     */
    private val store get() = StandIn.store
    /**
     * Also a getter, so each call goes through RetrofitClient's current apiService.
     */
    private val api get() = RetrofitClient.apiService
    /**
     * The !! turns a missing row into a NullPointerException, which fails the test at the lookup
     * rather than later at a field read.
     */
    private fun order(id: Int) = store.find("orders", id)!!
    /**
     * Puts order_id only when an id is given; setup() takes the activity through create, start and
     * resume before it is returned.
     */
    private fun <A : Activity> start(cls: Class<A>, orderId: Int? = null): A =
        Robolectric.buildActivity(cls, Intent(TestSupport.app, cls).apply { orderId?.let { putExtra("order_id", it) } }).setup().get()
    /**
     * Builds the activity named by an intent a screen already fired; this fails if the intent has
     * no component or names a class that is not an Activity.
     */
    private fun start(i: Intent): Activity =
        Robolectric.buildActivity(Class.forName(i.component!!.className).asSubclass(Activity::class.java), i).setup().get()
    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()
    /**
     * Only VISIBLE counts, so INVISIBLE and GONE both read as hidden.
     */
    private fun shown(a: Activity, id: Int) = a.findViewById<View>(id).visibility == View.VISIBLE
    private fun click(a: Activity, id: Int) = a.findViewById<View>(id).performClick()
    /**
     * Compares only the latest toast, so a later toast replaces an earlier one before it can be
     * matched.
     */
    private fun toastIs(t: String) = TestSupport.waitUntil { ShadowToast.getTextOfLatestToast() == t }
    /**
     * Pops the next started intent and checks its target class; because it consumes the intent,
     * the following call sees the one after it.
     */
    private fun next(a: Activity, cls: Class<*>): Intent = shadowOf(a).nextStartedActivity.also { assertEquals(cls.name, it.component!!.className) }
    /**
     * Walks the tree depth first and includes the root itself. For a layout holding a TextView and
     * an EditText, asking for TextView returns both, because EditText extends TextView.
     */
    private fun <T : View> all(v: View, cls: Class<T>): List<T> =
        (if (cls.isInstance(v)) listOf(cls.cast(v)!!) else emptyList()) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { all(g.getChildAt(it), cls) } } ?: emptyList())
    private fun dialog() = ShadowDialog.getLatestDialog()
    /**
     * Searches the whole decor view of the latest dialog, so buttons and inputs that the dialog
     * adds itself are found too.
     */
    private fun <T : View> inDialog(cls: Class<T>) = all(dialog().window!!.decorView, cls)
    /**
     * Handles both the AppCompat and the framework AlertDialog because they have no shared button
     * API; it presses the positive button unless another is given, then calls waitUntil with a
     * condition that already holds.
     */
    private fun press(which: Int = DialogInterface.BUTTON_POSITIVE) = when (val d = dialog()) {
        is androidx.appcompat.app.AlertDialog -> d.getButton(which)
        else -> (d as android.app.AlertDialog).getButton(which)
    }.performClick().also { TestSupport.waitUntil { true } }
    /**
     * Clicks an item on the first list-like view in the dialog, passing no view and using the
     * position as the item id.
     */
    private fun pick(item: Int) = inDialog(AdapterView::class.java).first().let { it.performItemClick(null, item, item.toLong()) }
    /**
     * Keeps only positions that have a bound view holder, so rows that were never laid out are
     * silently left out of the list.
     */
    private fun rows(a: Activity, id: Int) = a.findViewById<RecyclerView>(id).let { rv ->
        (0 until (rv.adapter?.itemCount ?: 0)).mapNotNull { rv.findViewHolderForAdapterPosition(it)?.itemView }
    }
    /** clicks a chat button: ChatActivity opens on a room (made by the chat area's stand-in) */
    private fun openedChatRoom(a: Activity, button: Int): JsonObject {
        click(a, button)
        // The chat screen is started after an async step, so this waits for it. Peeking does not
        // consume the intent, which leaves it for next() below.
        TestSupport.waitUntil { shadowOf(a).peekNextStartedActivity() != null }
        // A missing room_id extra defaults to 0, finds no row and fails on the !!.
        return store.find("chat_rooms", next(a, ChatActivity::class.java).getIntExtra("room_id", 0))!!
    }

    // ── my orders

    @Test
    fun myOrdersListsTheUsersOwnFiltersThemAndOpensOne() {
        TestSupport.signInAs("customer")
        val a = start(CustomerOrdersActivity::class.java)
        // The customer's three orders load asynchronously; the next line shows they are listed
        // newest id first.
        TestSupport.waitUntil { rows(a, R.id.rvOrders).size == 3 }
        // The first space-separated token of each title is the "#id" prefix.
        assertEquals(listOf("#3", "#2", "#1"), rows(a, R.id.rvOrders).map { it.findViewById<TextView>(R.id.tvTitle).text.split(" ")[0] })
        // Passing false filters as the text changes without submitting; the lower-case query still
        // matches exactly one order.
        a.findViewById<SearchView>(R.id.searchView).setQuery("westlands", false)
        TestSupport.waitUntil { rows(a, R.id.rvOrders).size == 1 }
        assertTrue(rows(a, R.id.rvOrders)[0].findViewById<TextView>(R.id.tvTitle).text.startsWith("#2 · 5L × 1 · pending"))
        // Clears the search first so that only the Delivered chip filters the list that follows.
        a.findViewById<SearchView>(R.id.searchView).setQuery("", false)
        a.findViewById<Chip>(R.id.chipDelivered).isChecked = true
        TestSupport.waitUntil { rows(a, R.id.rvOrders).size == 1 }
        // Clicking the single remaining row must open the detail screen for order 1.
        rows(a, R.id.rvOrders)[0].performClick()
        assertEquals(1, next(a, OrderDetailActivity::class.java).getIntExtra("order_id", 0))
    }

    /**
     * runBlocking is needed because the api methods are suspend functions.
     */
    @Test
    fun eachRoleSeesItsOwnOrdersOnly() = runBlocking {
        // Collects the ids from the orders array of a successful response; body()!! fails if the
        // call was refused.
        val ids: suspend () -> List<Int> = { api.getOrders().body()!!.getAsJsonArray("orders").map { it.asJsonObject.get("id").asInt } }
        // This call is made before any signInAs in this test and must be refused with 401.
        assertEquals(401, api.getOrders().code())
        // Expected ids are newest first: the seller and super_admin see all four orders, the
        // driver only 3 and 1. The role is passed as the assertion message so a failure names it.
        mapOf("customer" to listOf(3, 2, 1), "driver" to listOf(3, 1), "seller" to listOf(4, 3, 2, 1), "super_admin" to listOf(4, 3, 2, 1))
            .forEach { (role, want) -> TestSupport.signInAs(role); assertEquals(role, want, ids()) }
        // a customer cannot open another's order
        TestSupport.signInAs("customer")
        // Another customer's order answers 404, not 403.
        assertEquals(404, api.getOrderDetail(4).code())
        // The detail screen must handle that refusal with a toast instead of showing data.
        start(OrderDetailActivity::class.java, 4)
        toastIs("Could not load order")
    }

    // ── order detail

    @Test
    fun theCustomerSeesItsPendingOrderPaysOrCancelsIt() {
        TestSupport.signInAs("customer")
        val a = start(OrderDetailActivity::class.java, 2)
        // Waiting on the status text makes sure the detail call has finished before the labels and
        // buttons are read.
        TestSupport.waitUntil { text(a, R.id.tvStatus) == "pending" }
        assertEquals("Cathy Customer", text(a, R.id.tvRecipientName))
        assertEquals("Sarit Centre, gate B, Westlands", text(a, R.id.tvDeliveryAddress))
        assertEquals("5L × 1", text(a, R.id.tvProductDesc))
        assertEquals("Total: KSh 250", text(a, R.id.tvTotalAmount))
        assertTrue(shown(a, R.id.cardPaymentTimeline))
        // single() requires exactly one TextView in the payment events layout, meaning exactly one
        // event for this order.
        assertTrue(all(a.findViewById(R.id.layoutPaymentEvents), TextView::class.java).single().text.contains("cash · pending · KSh 250"))
        // A pending order seen by its customer shows cancel, pay, track, chat and invoice, and
        // none of the seller or post-delivery actions.
        assertEquals(listOf(true, true, true, true, true), listOf(R.id.btnCancelOrder, R.id.btnPayOrder, R.id.btnTrackOrder, R.id.btnChat, R.id.btnInvoice).map { shown(a, it) })
        assertEquals(listOf(false, false, false, false, false, false), listOf(R.id.btnManageOrder, R.id.btnRateOrder, R.id.btnReorder,
            R.id.btnReturnOrder, R.id.btnDeliveryProof, R.id.btnNavigate).map { shown(a, it) })
        click(a, R.id.btnPayOrder)
        // The payment screen gets the order id and the order total, 250.0, as a double extra.
        next(a, PaymentActivity::class.java).let { assertEquals(2, it.getIntExtra("order_id", 0)); assertEquals(250.0, it.getDoubleExtra("amount", 0.0), 0.0) }
        click(a, R.id.btnTrackOrder)
        assertEquals(2, next(a, TrackingActivity::class.java).getIntExtra("order_id", 0))
        // The room the chat button opened must belong to this order.
        assertEquals(2, openedChatRoom(a, R.id.btnChat).get("order_id").asInt)
        click(a, R.id.btnCancelOrder)
        toastIs("Order cancelled")
        // The store row changes as soon as the toast shows, while the status label is only
        // refreshed afterwards, so the test waits on it separately.
        assertEquals("cancelled", order(2).s("status"))
        TestSupport.waitUntil { text(a, R.id.tvStatus) == "cancelled" }
        // After cancelling, cancel and pay are hidden and reorder appears.
        assertFalse(shown(a, R.id.btnCancelOrder) || shown(a, R.id.btnPayOrder))
        assertTrue(shown(a, R.id.btnReorder))
    }

    @Test
    fun aDeliveredOrderIsRatedSurveyedReturnedAndReordered() {
        TestSupport.signInAs("customer")
        val a = start(OrderDetailActivity::class.java, 1)
        TestSupport.waitUntil { text(a, R.id.tvStatus) == "delivered" }
        click(a, R.id.btnRateOrder)
        // The rating dialog must hold exactly one RatingBar and one EditText, or single() fails.
        inDialog(RatingBar::class.java).single().rating = 4f
        inDialog(EditText::class.java).single().setText("Cold and on time")
        press()
        toastIs("Thanks for rating")
        assertEquals(4, order(1).get("rating").asInt)
        // Once the order has a rating, the rate button is hidden.
        TestSupport.waitUntil { !shown(a, R.id.btnRateOrder) }

        click(a, R.id.btnSubmitSurvey)
        // Sets 5, 4 and 3 on the dialog's rating bars in order, which the store check below reads
        // back as csat, delivery and product scores.
        inDialog(RatingBar::class.java).forEachIndexed { i, b -> b.rating = 5f - i }
        press()
        toastIs("Thanks for the feedback")
        assertFalse(shown(a, R.id.btnSubmitSurvey))
        // single() also proves that exactly one survey row exists after the submission.
        assertEquals(listOf(5, 4, 3), store.table("surveys").single().let { s -> listOf("csat_score", "delivery_rating", "product_rating").map { s.get(it).asInt } })

        // the seed's return of this order is still open: another is refused until it is closed
        click(a, R.id.btnReturnOrder)
        inDialog(EditText::class.java)[0].setText("Cracked cap")
        press()
        toastIs("Failed to request return")
        // Closes the open return by editing the store directly, which lets the second request go
        // through.
        store.find("returns", 1)!!.addProperty("status", "completed")
        click(a, R.id.btnReturnOrder)
        inDialog(EditText::class.java)[0].setText("Cracked cap")
        press()
        toastIs("Return requested")
        // The new return is the last row in the table.
        assertEquals("Cracked cap", store.table("returns").last().s("reason"))

        click(a, R.id.btnReorder)
        // The copy gets the next free order id, 5.
        toastIs("Reordered as order #5")
        // Fields are read through s() as strings, so the total reads "600.0" and the customer id
        // reads "2".
        assertEquals(listOf("pending", "pending", "600.0", "2"), order(5).let { o -> listOf("status", "payment_status", "total_amount", "customer_id").map { o.s(it) } })
        assertEquals(38, store.find("products", 4)!!.get("stock").asInt)
    }

    @Test
    fun theSellerManagesTheOrderAndAssignsADriver() {
        TestSupport.signInAs("seller")
        val a = start(OrderDetailActivity::class.java, 2)
        TestSupport.waitUntil { text(a, R.id.tvStatus) == "pending" }
        // The seller sees manage, proof and navigate, while the customer-only cancel and pay stay
        // hidden.
        assertEquals(listOf(true, true, true, false, false), listOf(R.id.btnManageOrder, R.id.btnDeliveryProof, R.id.btnNavigate,
            R.id.btnCancelOrder, R.id.btnPayOrder).map { shown(a, it) })
        click(a, R.id.btnManageOrder)
        // The first manage action leads to a driver list that loads asynchronously; the wait below
        // holds until a driver name appears in a dialog.
        pick(0)
        TestSupport.waitUntil { inDialog(TextView::class.java).any { it.text == "Dan Driver" } }
        // Picking the first driver both sets driver_id and moves the order to assigned.
        pick(0)
        toastIs("Assigned Dan Driver")
        assertEquals(listOf("4", "assigned"), listOf(order(2).s("driver_id"), order(2).s("status")))
        TestSupport.waitUntil { text(a, R.id.tvStatus) == "assigned" }
        click(a, R.id.btnManageOrder)
        // Item 3 of the manage list moves the order to in_transit.
        pick(3)
        toastIs("Order updated")
        assertEquals("in_transit", order(2).s("status"))
        click(a, R.id.btnNavigate)
        // This is an implicit navigation intent with no component, so it is read raw instead of
        // through next(). The address is URI-encoded (spaces become %20, commas %2C) and the
        // intent is pinned to one package.
        shadowOf(a).nextStartedActivity.let {
            assertEquals("google.navigation:q=Sarit%20Centre%2C%20gate%20B%2C%20Westlands", it.dataString)
            assertEquals("com.google.android.apps.maps", it.`package`)
        }
        click(a, R.id.btnDeliveryProof)
        // The proof button opens DeliveryProofActivity for the same order.
        assertEquals(2, next(a, DeliveryProofActivity::class.java).getIntExtra("order_id", 0))
    }

    @Test
    fun orderActionsRefuseTheWrongStateOrRole() = runBlocking {
        TestSupport.signInAs("customer")
        // The codes follow a pattern: 409 for the wrong order state (cancelling delivered order 1,
        // rating pending order 2), 422 for invalid values (rating 0, csat 0), and 403 when the
        // caller's role may not act.
        assertEquals(409, api.cancelOrder(1).code())
        assertEquals(409, api.rateOrder(2, com.example.aqualiteapp.network.RateOrderRequest(5)).code())
        assertEquals(422, api.rateOrder(1, com.example.aqualiteapp.network.RateOrderRequest(0)).code())
        assertEquals(422, api.submitSurvey(1, mapOf("csat_score" to 0)).code())
        assertEquals(403, api.submitProof(3, com.example.aqualiteapp.network.ProofRequest(bottles_scanned = listOf("AQT-000001"))).code())
        TestSupport.signInAs("driver")
        assertEquals(403, api.cancelOrder(3).code())
        assertEquals(403, api.updateOrder(3, mapOf("status" to "delivered")).code())
        // A proof with no scanned bottles is refused with 422.
        assertEquals(422, api.submitProof(3, com.example.aqualiteapp.network.ProofRequest()).code())
        // Order 2 is not assigned to this driver, so its detail answers 404.
        assertEquals(404, api.getOrderDetail(2).code())
        TestSupport.signInAs("seller")
        assertEquals(422, api.updateOrder(2, mapOf("status" to "lost")).code())
        // An unknown driver id answers 404, while an unknown status answers 422.
        assertEquals(404, api.updateOrder(2, mapOf("driver_id" to 99)).code())
        // None of the refused calls may have changed the two orders.
        assertEquals(listOf("pending", "in_transit"), listOf(order(2).s("status"), order(3).s("status")))
    }

    // ── invoice

    @Test
    fun theInvoiceOpensFromTheOrderAndPrintsItsTotals() {
        TestSupport.signInAs("customer")
        val a = start(OrderDetailActivity::class.java, 1)
        TestSupport.waitUntil { text(a, R.id.tvStatus) == "delivered" }
        click(a, R.id.btnInvoice)
        // Robolectric does not launch the invoice activity by itself, so the test starts it from
        // the captured intent.
        val inv = start(next(a, InvoiceActivity::class.java))
        val web = shadowOf(inv.findViewById<WebView>(R.id.webView))
        // The invoice HTML is loaded asynchronously through loadDataWithBaseURL; the test waits
        // until a load has been recorded.
        TestSupport.waitUntil { web.lastLoadDataWithBaseURL != null }
        // Each string must appear in the HTML; the two smaller amounts add up to the total, since
        // 517.24 + 82.76 = 600.00.
        listOf("OFFICIAL INVOICE # 1", "Cathy Customer", "Rose Court, door 4, Kilimani", "20L x 2", "KES 517.24", "KES 82.76", "KES 600.00")
            .forEach { assertTrue(it, web.lastLoadDataWithBaseURL.data.contains(it)) }
    }

    // ── live tracking

    @Test
    fun theSellerSendsItsPositionAndTheTrackingShowsIt() {
        TestSupport.signInAs("seller")
        // The permission is granted and a last-known GPS fix is set so the screen can read a
        // position when the seller sends it.
        shadowOf(TestSupport.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val lm = TestSupport.app.getSystemService(LocationManager::class.java)
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply { latitude = -1.2921; longitude = 36.7840 })
        val t = start(TrackingActivity::class.java, 3)
        TestSupport.waitUntil { text(t, R.id.tvArea) == "To: Rose Court, door 4, Kilimani" }
        assertEquals("Driver: Sam Seller", text(t, R.id.tvDriver))
        // Order 3's tracking timeline has five entries.
        assertEquals(5, t.findViewById<ViewGroup>(R.id.timeline).childCount)
        assertTrue(listOf(R.id.btnUpdateLocation, R.id.btnMarkDelivered, R.id.btnCallCustomer).all { shown(t, it) })
        click(t, R.id.btnUpdateLocation)
        toastIs("Location sent")
        // The latitude saved in the store must match the fix set above.
        assertEquals(-1.2921, order(3).get("seller_lat").asDouble, 0.0)
        // After the position is sent, the screen shows an ETA and the arriving banner.
        TestSupport.waitUntil { text(t, R.id.tvEta) == "1 min away" }
        assertTrue(shown(t, R.id.bannerArriving))
        click(t, R.id.btnCallCustomer)
        toastIs("Privacy line: **** *** 0002")
        // Mark delivered opens the proof screen rather than changing the status directly.
        click(t, R.id.btnMarkDelivered)
        assertEquals(3, next(t, DeliveryProofActivity::class.java).getIntExtra("order_id", 0))
    }

    @Test
    fun trackingAnswersEveryReaderAndFlagsAStalePosition() = runBlocking {
        TestSupport.signInAs("customer")
        val repo = TestSupport.app.appContainer.trackingRepository
        // The cast fails the test if the repository returns anything but Success.
        val before = repo.getTracking(3) as com.example.aqualiteapp.core.Resource.Success
        // Before any driver position is sent, the ETA is null.
        assertEquals("in_transit" to null, before.data.status to before.data.eta_minutes)
        val t = start(TrackingActivity::class.java, 3)
        // A customer sees none of the seller controls, but can still open the order's chat.
        assertFalse(shown(t, R.id.btnUpdateLocation) || shown(t, R.id.btnMarkDelivered) || shown(t, R.id.btnCallCustomer))
        assertEquals(3, openedChatRoom(t, R.id.btnChatDriver).get("order_id").asInt)
        // A customer may not post a position; below, a driver's post without lng answers 422 and a
        // complete one answers 200.
        assertEquals(403, api.updateSellerLocation(3, mapOf("lat" to 1.0, "lng" to 2.0)).code())
        TestSupport.signInAs("driver")
        assertEquals(422, api.updateSellerLocation(3, mapOf("lat" to 1.0)).code())
        assertEquals(200, api.updateSellerLocation(3, mapOf("lat" to -1.30, "lng" to 36.80, "status" to "in_transit")).code())
        val info = (TestSupport.app.appContainer.orderRepository.getTracking(3) as com.example.aqualiteapp.core.Resource.Success).data
        // The position read back through orderRepository is the one the driver just sent.
        assertEquals(listOf(-1.30, 36.80), listOf(info.driver_lat, info.driver_lng))
        assertEquals(6, info.eta_minutes) // 2.1 km at 25 km/h
        val now = System.currentTimeMillis()
        // Moves the store clock 11 minutes (11 × 60 000 ms) ahead, so the stored position looks
        // that much older. A freshly started tracking screen then shows the stale banner.
        store.now = { now + 11 * 60_000 }
        val t2 = start(TrackingActivity::class.java, 3)
        TestSupport.waitUntil { shown(t2, R.id.bannerStale) }
    }

    // ── proof of delivery

    @Test
    fun theDriverProvesTheDeliveryAndTheOrderShowsDelivered() {
        TestSupport.signInAs("driver")
        val p = start(DeliveryProofActivity::class.java, 3)
        // Submitting before scanning is refused with a toast.
        click(p, R.id.btnSubmit)
        toastIs("Scan at least one bottle")
        click(p, R.id.btnScanQr)
        // The lower-case code with a trailing space is shown below as "AQT-000001", so the input
        // is trimmed and upper-cased.
        inDialog(EditText::class.java).single().setText("aqt-000001 ")
        press()
        assertEquals("Scanned: AQT-000001", text(p, R.id.tvScanned))
        click(p, R.id.btnPhoto)
        // The camera request is captured, and a 4×4 bitmap is handed back as the "data" extra of
        // an OK result.
        val camera = shadowOf(p).nextStartedActivityForResult
        shadowOf(p).receiveResult(camera.intent, Activity.RESULT_OK, Intent().putExtra("data", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)))
        click(p, R.id.btnSignature)
        TestSupport.waitUntil { true }
        // The signature pad is found by class simple name within the dialog's views.
        val pad = all(dialog().window!!.decorView, View::class.java).first { it.javaClass.simpleName == "SignaturePadView" }
        val t0 = SystemClock.uptimeMillis()
        // Three events share the time t0 and use equal x and y, drawing one diagonal stroke from
        // 10 to 80.
        listOf(MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_MOVE to 60f, MotionEvent.ACTION_UP to 80f)
            .forEach { (act, xy) -> pad.dispatchTouchEvent(MotionEvent.obtain(t0, t0, act, xy, xy, 0)) }
        press()
        assertTrue(text(p, R.id.tvSignature).startsWith("Signature captured"))
        click(p, R.id.btnSubmit)
        // The activity finishes after a successful submit, so the toast is read directly rather
        // than waited for.
        TestSupport.waitUntil { p.isFinishing }
        assertEquals("Proof recorded. Order delivered.", ShadowToast.getTextOfLatestToast())
        order(3).let { o ->
            assertEquals(listOf("delivered", "AQT-000001"), listOf(o.s("status"), o.s("bottles_scanned")))
            // The photo is stored as a PNG data URL, and a non-empty signature is stored with it.
            assertTrue(o.s("photo_url").startsWith("data:image/png;base64,") && o.s("signature_b64").isNotEmpty())
        }
        // The scanned bottle moves to with_customer.
        assertEquals("with_customer", store.find("bottles", 1)!!.s("status"))
        val d = start(OrderDetailActivity::class.java, 3)
        TestSupport.waitUntil { text(d, R.id.tvStatus) == "delivered" }
        // A delivered order no longer offers the proof button.
        assertFalse(shown(d, R.id.btnDeliveryProof))
    }

    // ── subscriptions

    private fun subs(a: Activity) = rows(a, R.id.rvSubscriptions).map { it.findViewById<TextView>(R.id.tvSubMeta).text.toString() }

    @Test
    fun aCustomerCreatesASubscription() {
        TestSupport.signInAs("customer")
        val a = start(SubscriptionsActivity::class.java)
        // The customer starts with one active seeded subscription.
        TestSupport.waitUntil { subs(a) == listOf("Next: 2025-02-10 · active") }
        click(a, R.id.fabAdd)
        // The destructuring takes the dialog's first three EditTexts, in order, as size, quantity
        // and frequency.
        inDialog(EditText::class.java).let { (size, qty, freq) -> size.setText("5L"); qty.setText("3"); freq.setText("fortnightly") }
        press()
        // "fortnightly" is refused, and the same input with "monthly" is accepted next.
        toastIs("Could not create")
        click(a, R.id.fabAdd)
        inDialog(EditText::class.java).let { (size, qty, freq) -> size.setText("5L"); qty.setText("3"); freq.setText("monthly") }
        press()
        TestSupport.waitUntil { subs(a).size == 2 }
        val s = store.table("subscriptions").last()
        assertEquals(listOf("2", "5L", "3", "monthly", "active"), listOf("customer_id", "bottle_size", "quantity", "frequency", "status").map { s.s(it) })
        // For a monthly plan the next delivery is 30 days (30 × 86 400 000 ms) after the store
        // clock, compared by its first ten characters.
        assertEquals(store.stamp(store.now() + 30 * 86_400_000L).take(10), s.s("next_delivery"))
    }

    @Test
    fun aCustomerPausesResumesSkipsSwapsAndCancelsASubscription() {
        TestSupport.signInAs("customer")
        val a = start(SubscriptionsActivity::class.java)
        TestSupport.waitUntil { subs(a).size == 1 }
        val sub = store.find("subscriptions", 1)!!
        // Clicks the row to open its manage dialog, then clicks a button inside that dialog by id.
        fun manage(button: Int) { rows(a, R.id.rvSubscriptions)[0].performClick(); TestSupport.waitUntil { true }; dialog().findViewById<View>(button).performClick() }
        manage(R.id.btnPause)
        toastIs("Done")
        TestSupport.waitUntil { subs(a) == listOf("Next: 2025-02-10 · paused") }
        // Pausing an already paused subscription answers 409.
        assertEquals(409, runBlocking { api.pauseSubscription(1) }.code())
        // The row's quick action resumes the paused subscription.
        rows(a, R.id.rvSubscriptions)[0].findViewById<View>(R.id.btnQuickAction).performClick() // Resume
        TestSupport.waitUntil { sub.s("status") == "active" }
        val next = sub.s("next_delivery")
        manage(R.id.btnSkip)
        // Skipping pushes the next delivery exactly one week later than the date read before it.
        TestSupport.waitUntil { sub.s("next_delivery") == java.time.LocalDate.parse(next).plusWeeks(1).toString() }
        manage(R.id.btnSwap)
        // The second EditText of the swap dialog holds the quantity.
        inDialog(EditText::class.java)[1].setText("4")
        press()
        TestSupport.waitUntil { sub.s("quantity") == "4" }
        manage(R.id.btnHistory)
        TestSupport.waitUntil { dialog().findViewById<TextView>(android.R.id.message)?.text?.contains("swapped") == true }
        // Each history line is reduced to the text after " · ", which leaves the five events in
        // the order they happened.
        assertEquals(listOf("created", "paused", "resumed", "skipped", "swapped"), dialog().findViewById<TextView>(android.R.id.message).text.lines().map { it.substringAfter(" · ") })
        // Closes the history dialog before the cancel action opens a new one.
        dialog().dismiss()
        manage(R.id.btnCancel)
        TestSupport.waitUntil { sub.s("status") == "cancelled" }
        TestSupport.signInAs("seller")
        // The seller cannot reach the customer's subscription and gets 404.
        assertEquals(404, runBlocking { api.pauseSubscription(1) }.code())
    }

    // ── route plans

    @Test
    fun theSellerPlansTodaysRoute() {
        TestSupport.signInAs("seller")
        val a = start(RoutePlanActivity::class.java)
        // With no plan for today, the empty view is shown.
        TestSupport.waitUntil { shown(a, R.id.empty) }
        click(a, R.id.btnGenerate)
        toastIs("Plan created: 3 stops")
        val lines = { all(a.findViewById(R.id.container), TextView::class.java).map { it.text.toString() } }
        // Four lines means one header plus three stops.
        TestSupport.waitUntil { lines().size == 4 }
        assertTrue(lines()[0].contains("AI-optimized plan · 3 stops"))
        // The text after "  ·" is dropped, leaving the stop number and order id; the stops are
        // ordered 3, 4, 2.
        assertEquals(listOf("  1. Order #3", "  2. Order #4", "  3. Order #2"), lines().drop(1).map { it.substringBefore("  ·") })
        assertEquals(1, store.table("route_plans").size)
        // Clicking the first stop line starts navigation to that stop's coordinates.
        all(a.findViewById(R.id.container), TextView::class.java)[1].performClick()
        assertEquals("google.navigation:q=-1.29,36.784", shadowOf(a).nextStartedActivity.dataString)
        TestSupport.signInAs("customer")
        // A customer's attempt fails and adds no plan row.
        click(a, R.id.btnGenerate)
        toastIs("Failed")
        assertEquals(1, store.table("route_plans").size)
    }

    // ── empty-bottle returns

    @Test
    fun emptyBottlePickupsAreLoggedAndListed() {
        TestSupport.signInAs("driver")
        val a = start(EmptyBottlesActivity::class.java)
        // Waits for loading to end, not just for the empty view, so the list is known to be empty.
        TestSupport.waitUntil { shown(a, R.id.empty) && !shown(a, R.id.progress) }
        fun log(size: String, qty: String) {
            click(a, R.id.fabAdd)
            inDialog(EditText::class.java).let { (s, q, n) -> s.setText(size); q.setText(qty); n.setText("Gate 2") }
            press()
        }
        // An empty quantity is refused with "Required".
        log("20l", "")
        toastIs("Required")
        log("20l", "3")
        toastIs("Logged. Thank you! 🌱")
        // Three logged empties show a total of 3 and 330 g saved.
        TestSupport.waitUntil { text(a, R.id.tvTotal) == "Total empties: 3 · CO₂ saved: 330 g" }
        assertFalse(shown(a, R.id.empty))
        // The size entered as "20l" is stored as "20L".
        assertEquals(listOf("20L", "3", "4"), store.table("empty_returns").last().let { r -> listOf("size", "quantity", "collected_by").map { r.s(it) } })
        TestSupport.signInAs("customer")
        // The customer receives only return 1 from the api.
        assertEquals(listOf(1), runBlocking { api.getEmptyBottles() }.body()!!.getAsJsonArray("returns").map { it.asJsonObject.get("id").asInt })
    }

    // ── bottle tracking

    @Test
    fun theAdminOpensBottlesFromTheDrawerAddsAndScansOne() {
        TestSupport.signInAs("super_admin")
        val main = start(MainActivity::class.java)
        // Fires the drawer item directly through the menu instead of opening the drawer.
        main.findViewById<NavigationView>(R.id.navigationDrawer).menu.performIdentifierAction(R.id.drawer_admin_bottles, 0)
        val a = start(next(main, BottlesActivity::class.java))
        // Two seeded bottles are listed first.
        TestSupport.waitUntil { rows(a, R.id.rvItems).size == 2 }
        click(a, R.id.btnAdd)
        // Only the second field, product id 1, is filled; the stored row gets the next QR code and
        // the seller id 3.
        inDialog(EditText::class.java)[1].setText("1")
        press()
        toastIs("Added")
        TestSupport.waitUntil { rows(a, R.id.rvItems).size == 3 }
        assertEquals(listOf("AQT-000003", "1", "3", "in_stock"), store.find("bottles", 3)!!.let { b -> listOf("qr_code", "product_id", "seller_id", "status").map { b.s(it) } })
        click(a, R.id.btnScan)
        // The lower-case QR code still finds bottle 3.
        inDialog(EditText::class.java).let { (qr, st) -> qr.setText("aqt-000003"); st.setText("lost") }
        press()
        toastIs("Updated")
        assertEquals("lost", store.find("bottles", 3)!!.s("status"))
        // The list reloads and shows the new status on the row.
        TestSupport.waitUntil { rows(a, R.id.rvItems).any { it.findViewById<TextView>(R.id.tvInfo).text == "Aqualite 500ml • lost • Sam Seller" } }
    }

    @Test
    fun bottlesAreTheSellersOwnAndScansAreChecked() = runBlocking {
        TestSupport.signInAs("seller")
        // Adds a bottle owned by seller 9 so the filters and checks can be seen at work.
        store.insert("bottles", com.google.gson.JsonParser.parseString("""{"qr_code":"AQT-900001","product_id":1,"seller_id":9,"status":"in_stock"}""").asJsonObject)
        // Asking for seller_id "0" still returns only the signed-in seller's two bottles.
        assertEquals(listOf("AQT-000001", "AQT-000002"), api.getBottles(mapOf("seller_id" to "0")).body()!!.getAsJsonArray("bottles").map { it.asJsonObject.s("qr_code") })
        // Scanning another seller's bottle answers 403; an unknown status answers 422 and an
        // unknown code 404.
        assertEquals(403, api.scanBottle(mapOf("qr_code" to "AQT-900001", "status" to "lost")).code())
        assertEquals(422, api.scanBottle(mapOf("qr_code" to "AQT-000001", "status" to "stolen")).code())
        assertEquals(404, api.scanBottle(mapOf("qr_code" to "AQT-404", "status" to "lost")).code())
        assertEquals(422, api.addBottle(mapOf("product_id" to 0)).code())
        // Product id 0 answers 422, and a QR code already in use answers 409.
        assertEquals(409, api.addBottle(mapOf("product_id" to 1, "qr_code" to "AQT-000001")).code())
        // None of the refused scans changed rows 1 or 3.
        assertEquals(listOf("in_stock", "in_stock"), listOf(1, 3).map { store.find("bottles", it)!!.s("status") })
        TestSupport.signInAs("customer")
        // Customers may not list bottles at all.
        assertEquals(403, api.getBottles(emptyMap()).code())
    }
}
