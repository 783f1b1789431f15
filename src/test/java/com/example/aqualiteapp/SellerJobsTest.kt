/*
 * Drives the seller screens under Robolectric and checks them against the rows held in
 * StandIn.store, which the app's requests and these tests both read and write. Each test signs in
 * through TestSupport, opens an activity, waits on the main looper until the screen reflects the
 * store, then acts through views and dialogs and asserts both the visible text and the stored
 * rows. Store access is wrapped in synchronized blocks because the app's requests may touch the
 * store from other threads while a test reads it. The dialog and started-activity helpers poll, so
 * a caller expecting a second dialog must pass the previous one.
 */
package com.example.aqualiteapp

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebView
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.aqualiteapp.features.expenses.ExpenseActivity
import com.example.aqualiteapp.features.portal.WebPortalActivity
import com.example.aqualiteapp.network.RetrofitClient
import com.google.android.material.navigation.NavigationView
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.JsonObject
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import stubs.StandIn
import stubs.obj
import stubs.s

/** The seller's screens (and the web portal), against the stand-in (stubs/SellerRoutes and the shared areas). */
@RunWith(RobolectricTestRunner::class)
class SellerJobsTest {
    /**
     * A getter rather than a stored field, so every access reads StandIn.store as it is at that
     * moment.
     */
    private val store get() = StandIn.store

    /**
     * Filtered snapshot of a table taken under the store's lock; the default predicate keeps every
     * row.
     */
    private fun rows(table: String, test: (JsonObject) -> Boolean = { true }) = synchronized(store) { store.where(table, test) }
    private fun insert(table: String, row: JsonObject) = synchronized(store) { store.insert(table, row) }
    /**
     * Missing or JSON-null fields read as 0 (0.0 in d), so an absent id or amount compares as zero
     * instead of throwing.
     */
    private fun JsonObject.i(k: String) = get(k)?.takeIf { !it.isJsonNull }?.asInt ?: 0
    private fun JsonObject.d(k: String) = get(k)?.takeIf { !it.isJsonNull }?.asDouble ?: 0.0

    /**
     * Calls layOut before reading texts so that rows bound since the last layout pass are included
     * in the result.
     */
    private fun shown(rv: RecyclerView): List<String> {
        rv.layOut()
        return texts(rv)
    }

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()
    private fun <T : Activity> open(cls: Class<T>): T = Robolectric.buildActivity(cls).setup().get()
    /**
     * Idles the main looper ten times with 50 ms pauses, about half a second, for cases with no
     * visible change to wait on, such as a request expected to be refused.
     */
    private fun settle() = repeat(10) { shadowOf(android.os.Looper.getMainLooper()).idle(); Thread.sleep(50) }

    /**
     * Polls until the latest AlertDialog is showing and is not [after]; passing the previous
     * dialog keeps a repeated click from returning the one already handled.
     */
    private fun dialog(after: AlertDialog? = null): AlertDialog {
        var d: AlertDialog? = null
        TestSupport.waitUntil { d = ShadowAlertDialog.getLatestAlertDialog(); d != null && d !== after && d!!.isShowing }
        return d!!
    }

    /** types into the dialog's fields (its LinearLayout of EditTexts) and presses [button] */
    private fun fill(d: AlertDialog, vararg values: String, button: Int = DialogInterface.BUTTON_POSITIVE) {
        // Child i of the dialog's layout receives values[i], so the order of values must match the
        // field order the screen builds; fields past the given values keep their contents.
        val box = shadowOf(d).view as LinearLayout
        values.forEachIndexed { i, v -> (box.getChildAt(i) as EditText).setText(v) }
        d.getButton(button).performClick()
    }

    private fun started(a: Activity): Intent {
        var i: Intent? = null
        // Each read of nextStartedActivity consumes that intent, so consecutive calls return
        // consecutive launches.
        TestSupport.waitUntil { i = shadowOf(a).nextStartedActivity; i != null }
        return i!!
    }

    /** an order of another seller (99) */
    private fun othersOrder() = insert("orders", rows("orders") { it.i("id") == 1 }.single().deepCopy().apply {
        remove("id"); addProperty("seller_id", 99); addProperty("total_amount", 5000.0); addProperty("full_name", "Not Sam's")
    })

    @Test
    fun theSellerDrawerOpensTheSellerScreens() {
        TestSupport.signInAs("seller")
        val main = open(MainActivity::class.java)
        val menu = main.findViewById<NavigationView>(R.id.navigationDrawer).menu
        // Drains any intents MainActivity started during setup, so the first started() below sees
        // the drawer's launch and not an earlier one.
        while (shadowOf(main).nextStartedActivity != null) Unit
        // Each drawer item is clicked in turn and must start the mapped activity; started()
        // consumes that intent, so the next item is checked against a fresh queue.
        mapOf(R.id.drawer_seller_orders to SellerOrdersActivity::class.java, R.id.drawer_seller_products to SellerProductsActivity::class.java,
            R.id.drawer_seller_promos to SellerPromosActivity::class.java, R.id.drawer_seller_payouts to PayoutsActivity::class.java,
            R.id.drawer_seller_earnings to SellerEarningsActivity::class.java, R.id.drawer_seller_reviews to SellerReviewsActivity::class.java,
            R.id.drawer_seller_settings to StoreSettingsActivity::class.java, R.id.drawer_seller_expense to ExpenseActivity::class.java,
        ).forEach { (item, cls) ->
            menu.performIdentifierAction(item, 0)
            assertEquals(cls.name, started(main).component!!.className)
        }
        // The portal item starts WebPortalActivity with the dashboard path passed as an extra.
        menu.performIdentifierAction(R.id.drawer_seller_portal, 0)
        val portal = started(main)
        assertEquals(WebPortalActivity::class.java.name, portal.component!!.className)
        assertEquals("Seller/dashboard.php", portal.getStringExtra("portal_path"))
    }

    // ── products

    @Test
    fun sellerProductsListAddEditDelete() {
        // This product belongs to seller 99, so it must stay off the list, showing the screen
        // filters by the signed-in seller.
        insert("products", obj("name" to "Other water", "unit_price" to 80.0, "seller_id" to 99, "is_active" to true))
        TestSupport.signInAs("seller")
        val a = open(SellerProductsActivity::class.java)
        val list = a.findViewById<LinearLayout>(R.id.container)
        TestSupport.waitUntil { "Aqualite 500ml — KES 50" in texts(list) }
        assertFalse(texts(list).any { it.startsWith("Other water") }) // another seller's
        a.findViewById<View>(R.id.fabAdd).performClick()
        // Field order is name, bottle size, price, description; the stored row below shows the
        // price parsed to 180.0 and seller_id taken from the session (3).
        fill(dialog(), "Spring 10L", "10L", "180", "Spring water")
        TestSupport.waitUntil { "Spring 10L — KES 180" in texts(list) }
        val p = rows("products") { it.s("name") == "Spring 10L" }.single()
        assertEquals(listOf("3", "10L", "180.0", "Spring water"), listOf("seller_id", "bottle_size", "unit_price", "description").map { p.s(it) })
        val count = rows("products").size

        // Relies on each child of the container yielding one text, so the index of a row's text is
        // also the index of the view to click.
        list.getChildAt(texts(list).indexOf("Spring 10L — KES 180")).performClick()
        val edit = dialog()
        assertEquals("Edit product #${p.i("id")}", shadowOf(edit).title.toString())
        val fields = shadowOf(edit).view as LinearLayout // the product's current values, ready to change
        // The edit dialog is prefilled from the stored row, the price shown as the double 180.0.
        assertEquals(listOf("Spring 10L", "10L", "180.0", "Spring water"), (0 until 4).map { (fields.getChildAt(it) as EditText).text.toString() })
        fill(edit, "Spring 12L", "12L", "200", "")
        TestSupport.waitUntil { "Spring 12L — KES 200" in texts(list) }
        assertEquals(count, rows("products").size) // changed in place, not copied
        // p was fetched before the edit, so this requires the store to update that same JsonObject
        // in place.
        assertEquals(200.0, p.d("unit_price"), 0.0)

        list.getChildAt(texts(list).indexOf("Spring 12L — KES 200")).performClick()
        // dialog(edit) skips the earlier edit dialog; the neutral button deletes the product.
        dialog(edit).getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        TestSupport.waitUntil { texts(list).none { it.startsWith("Spring") } }
        assertTrue(rows("products") { it.i("id") == p.i("id") }.isEmpty())
    }

    @Test
    fun aProductNeedsANameAndAPriceAndAGoneOneFailsToSave() {
        TestSupport.signInAs("seller")
        val a = open(SellerProductsActivity::class.java)
        val list = a.findViewById<LinearLayout>(R.id.container)
        TestSupport.waitUntil { "Aqualite 5L — KES 250" in texts(list) }
        val count = rows("products").size
        a.findViewById<View>(R.id.fabAdd).performClick()
        // An empty price fails the name-and-price check, reported only as a toast.
        fill(dialog(), "Spring", "", "", "")
        TestSupport.waitUntil { ShadowToast.getTextOfLatestToast() == "Name + price required" }
        list.getChildAt(texts(list).indexOf("Aqualite 5L — KES 250")).performClick()
        // Removing product 3 after its dialog is open but before saving makes the update target a
        // missing row, so saving must fail.
        synchronized(store) { store.remove("products") { it.i("id") == 3 } } // deleted meanwhile
        fill(dialog(), "Aqualite 5L", "5L", "260", "")
        TestSupport.waitUntil { ShadowToast.getTextOfLatestToast() == "Save failed" }
        // Exactly one row fewer: the failed save did not re-create the deleted product.
        assertEquals(count - 1, rows("products").size)
    }

    // ── promos

    @Test
    fun sellerPromosListAndCreate() {
        TestSupport.signInAs("seller")
        val a = open(SellerPromosActivity::class.java)
        val list = a.findViewById<LinearLayout>(R.id.container)
        val empty = a.findViewById<View>(R.id.empty)
        // The row text joins code, type and value, the value shown with one decimal.
        TestSupport.waitUntil { "WELCOME10 · percent 10.0% off" in texts(list) }
        assertEquals(View.GONE, empty.visibility)
        a.findViewById<View>(R.id.fabAdd).performClick()
        // Fields are code, value, type, minimum order; the stored row below shows an empty type
        // saved as percent and the minimum parsed to 500.0.
        fill(dialog(), "CLEAN15", "15", "", "500")
        TestSupport.waitUntil { "CLEAN15 · percent 15.0% off" in texts(list) }
        val p = rows("promo_codes") { it.s("code") == "CLEAN15" }.single()
        assertEquals(listOf("percent", "15.0", "500.0", "3"), listOf("type", "value", "min_order", "seller_id").map { p.s(it) })
        // the same code again, and a percentage over 100: refused, the list stays
        val before = ShadowAlertDialog.getLatestAlertDialog()
        a.findViewById<View>(R.id.fabAdd).performClick()
        // Reusing the code CLEAN15 is refused even with a valid type.
        fill(dialog(before), "CLEAN15", "5", "fixed", "")
        TestSupport.waitUntil { ShadowToast.getTextOfLatestToast() == "Could not save promo" }
        val second = ShadowAlertDialog.getLatestAlertDialog()
        a.findViewById<View>(R.id.fabAdd).performClick()
        // A 150 percent promo gives no toast to wait on, so settle() runs the looper and the
        // counts show nothing was added.
        fill(dialog(second), "HALF", "150", "percent", "")
        settle()
        // Two codes: the seeded WELCOME10 plus CLEAN15.
        assertEquals(2, rows("promo_codes").size)
        assertEquals(2, list.childCount)
    }

    // ── reviews, earnings

    @Test
    fun sellerReviewsShowTheStoresReviews() {
        // A review of seller 99's store, which must not appear on this seller's list.
        insert("reviews", obj("customer_id" to 2, "customer_name" to "Cathy Customer", "seller_id" to 99, "rating" to 1, "title" to "Not Sam's", "is_hidden" to false))
        TestSupport.signInAs("seller")
        val a = open(SellerReviewsActivity::class.java)
        val rv = a.findViewById<RecyclerView>(R.id.rv)
        TestSupport.waitUntil { "Fresh and on time" in shown(rv) }
        assertFalse("Not Sam's" in shown(rv))
        assertEquals(View.GONE, a.findViewById<View>(R.id.empty).visibility)
        // The write-a-review button is hidden for the seller role.
        assertEquals(View.GONE, a.findViewById<View>(R.id.btnWrite).visibility)
    }

    @Test
    fun sellerEarningsAreTotalledFromDeliveredOrdersWithTheTargets() {
        // A copy of order 1 with total 400 and no created_at; with the seeded 600 it makes gross
        // 1000 over 2 deliveries.
        insert("orders", rows("orders") { it.i("id") == 1 }.single().deepCopy().apply { remove("id"); remove("created_at"); addProperty("total_amount", 400.0) })
        othersOrder()
        insert("targets", obj("seller_id" to 99, "target_month" to "2025-01", "target_bottles" to 50, "target_revenue" to 1.0, "commission_rate" to 9.0))
        TestSupport.signInAs("seller")
        val a = open(SellerEarningsActivity::class.java)
        val targets = a.findViewById<LinearLayout>(R.id.layoutTargets)
        TestSupport.waitUntil { targets.childCount > 0 }
        // Commission is 5% of 1000, giving 50, and net is 1000 − 50 = 950; seller 99's 5000 order
        // adds nothing.
        assertEquals(listOf("Deliveries: 2", "Today: 1", "Gross: KSh 1000", "Commission (5%): KSh 50", "Net: KSh 950"),
            listOf(R.id.tvDelivered, R.id.tvToday, R.id.tvGross, R.id.tvCommission, R.id.tvNet).map { text(a, it) })
        // Only this seller's target is listed; seller 99's target of 50 bottles at 9% is left out.
        assertEquals(listOf("2025-01: 10 bottles, KSh 5000 @ 5.0%"), texts(targets))
    }

    // ── payouts

    @Test
    fun payoutsShowTheEarningsAndASellerRequestsOne() {
        TestSupport.signInAs("seller")
        val a = open(PayoutsActivity::class.java)
        // Seeded gross 600 at 5% gives commission 30 and net 570; with nothing paid out all 570 is
        // available.
        TestSupport.waitUntil { text(a, R.id.tvGross) == "Gross: KSh 600" }
        assertEquals(listOf("Commission: KSh 30", "Net earned: KSh 570", "Paid out: KSh 0", "Available: KSh 570"),
            listOf(R.id.tvCommission, R.id.tvNet, R.id.tvPaidOut, R.id.tvAvailable).map { text(a, it) })
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.emptyState).visibility)
        // Each request clicks the button, waits for a dialog newer than the last one, and submits
        // the amount with the phone field empty.
        fun request(amount: String) {
            val before = ShadowAlertDialog.getLatestAlertDialog()
            a.findViewById<View>(R.id.btnRequest).performClick()
            fill(dialog(before), amount, "")
        }
        request("200")
        // A pending request counts against the available amount at once: 570 − 200 = 370.
        TestSupport.waitUntil { text(a, R.id.tvAvailable) == "Available: KSh 370" }
        assertTrue(shown(a.findViewById(R.id.rvItems)).contains("KSh 200 · pending"))
        assertEquals(View.GONE, a.findViewById<View>(R.id.emptyState).visibility)
        // With the phone field left empty, the payout row takes the signed-in account's phone.
        assertEquals("+254700000003", rows("payouts").single().s("phone"))
        request("50") // under the least
        TestSupport.waitUntil { ShadowToast.getTextOfLatestToast() == "Failed" }
        // Reset so the next "Failed" must come from the over-the-limit request and not linger from
        // the one before.
        ShadowToast.reset()
        request("400") // over what is available
        TestSupport.waitUntil { ShadowToast.getTextOfLatestToast() == "Failed" }
        // Only the 200 request was stored; both refused ones left no row.
        assertEquals(1, rows("payouts").size)
    }

    @Test
    fun onlyASellerMayRequestAPayout() {
        TestSupport.signInAs("customer")
        val a = open(PayoutsActivity::class.java)
        // The button is already hidden right after setup; the earnings card is checked after
        // settle(), giving any load time to finish.
        assertEquals(View.GONE, a.findViewById<View>(R.id.btnRequest).visibility)
        settle()
        assertEquals(View.GONE, a.findViewById<View>(R.id.cardEarnings).visibility)
    }

    // ── store settings, orders, expense

    @Test
    fun storeSettingsSaveTheNameAndTheSchedule() {
        TestSupport.signInAs("seller")
        val a = open(StoreSettingsActivity::class.java)
        a.findViewById<EditText>(R.id.etName).setText("Sam's Springs")
        a.findViewById<View>(R.id.btnSave).performClick()
        TestSupport.waitUntil { ShadowToast.getTextOfLatestToast() == "Saved" }
        // The new store name is written to the seller's own user row (id 3).
        assertEquals("Sam's Springs", store.user(3)!!.s("full_name"))
        listOf(R.id.etOpen to "8", R.id.etClose to "18", R.id.etSlots to "30").forEach { (id, v) -> a.findViewById<EditText>(id).setText(v) }
        a.findViewById<View>(R.id.btnSchedule).performClick()
        TestSupport.waitUntil { ShadowToast.getTextOfLatestToast() == "Schedule saved" }
        val hours = synchronized(store) { store.doc("settings").getAsJsonObject("store") }
        // The schedule lands under settings.store and is compared as strings.
        assertEquals(listOf("8", "18", "30"), listOf("open_hour", "close_hour", "slot_minutes").map { hours.s(it) })
        TestSupport.signInAs("customer") // not a store's
        // The same activity now sends the customer's session, and the schedule save is refused.
        a.findViewById<View>(R.id.btnSchedule).performClick()
        TestSupport.waitUntil { ShadowToast.getTextOfLatestToast() == "Save failed" }
    }

    @Test
    fun sellerOrdersListTheirOrdersAndOpenOne() {
        othersOrder()
        TestSupport.signInAs("seller")
        val a = open(SellerOrdersActivity::class.java)
        val rv = a.findViewById<RecyclerView>(R.id.rvOrders)
        TestSupport.waitUntil { shown(rv).any { it.startsWith("#1 ·") } }
        // Counts this seller's orders in the store, leaving out seller 99's copy; the list must
        // show one "#" row per order.
        val mine = rows("orders") { it.i("seller_id") == 3 }.size
        assertEquals(mine, shown(rv).count { it.startsWith("#") })
        rv.getChildAt(shown(rv).filter { it.startsWith("#") }.indexOfFirst { it.startsWith("#1 ·") }).performClick()
        val detail = started(a)
        assertEquals(OrderDetailActivity::class.java.name, detail.component!!.className)
        // Clicking the row for order 1 must open OrderDetailActivity with that order's id.
        assertEquals(1, detail.getIntExtra("order_id", 0))
    }

    @Test
    fun reportAnExpense() {
        TestSupport.signInAs("seller")
        val a = open(ExpenseActivity::class.java)
        val submit = a.findViewById<View>(R.id.btnSubmit)
        // Validation runs in order, amount first and then category, each error shown on its
        // TextInputLayout.
        submit.performClick()
        assertEquals("Enter valid amount", a.findViewById<TextInputLayout>(R.id.tilAmount).error.toString())
        a.findViewById<EditText>(R.id.etAmount).setText("1500")
        submit.performClick()
        assertEquals("Select category", a.findViewById<TextInputLayout>(R.id.tilCategory).error.toString())
        a.findViewById<EditText>(R.id.spinnerCategory).setText("Fuel")
        a.findViewById<EditText>(R.id.etDesc).setText("Van diesel")
        submit.performClick()
        // A successful report finishes the activity, so waiting on isFinishing ensures the toast
        // and the row exist before checking them.
        TestSupport.waitUntil { a.isFinishing }
        assertEquals("Expense reported successfully", ShadowToast.getTextOfLatestToast())
        val e = rows("expenses") { it.s("note") == "Van diesel" }.single()
        // The description is stored as note and user_id comes from the session.
        assertEquals(listOf("Fuel", "1500.0", "3"), listOf("category", "amount", "user_id").map { e.s(it) })
    }

    // ── web portal

    /** Under Robolectric each test has its own application and preferences, while the app's one OkHttp client (and its
     *  cookie jar) lives as long as the JVM: the jar keeps the web session in this test's preferences, as in one process. */
    @Test
    fun theWebPortalOpensTheRolesPageInTheWebSession() {
        TestSupport.signInAs("seller")
        val (email, password) = StandIn.seedAccount("seller")
        // Signs in over the API so that the portal can load with a web session cookie already set.
        runBlocking { RetrofitClient.apiService.establishWebSession(email, password) }
        val a = Robolectric.buildActivity(WebPortalActivity::class.java, Intent(TestSupport.app, WebPortalActivity::class.java)
            .putExtra("portal_path", "Seller/dashboard.php").putExtra("portal_title", "Seller Dashboard")).setup().get()
        assertEquals("https://waterportal.example/Seller/dashboard.php", shadowOf(a.findViewById<WebView>(R.id.webPortal)).lastLoadedUrl)
        assertEquals("Seller Dashboard", a.supportActionBar!!.title)
        val cookie = CookieManager.getInstance().getCookie("https://waterportal.example/")
        // The PHPSESSID in the WebView's cookie store must map to user 3, tying the WebView
        // session to the signed-in seller.
        val token = Regex("PHPSESSID=(\\w+)").find(cookie)!!.groupValues[1]
        assertEquals(3, synchronized(store) { store.userForToken(token) }!!.i("id"))
        // a wrong password opens no session
        assertTrue(runCatching { runBlocking { RetrofitClient.apiService.establishWebSession(email, "wrong") } }.isFailure)
        // The saved session token is still the seller's after the failed sign-in.
        assertEquals(token, TestSupport.app.getSharedPreferences("AqualiteWebSession", android.content.Context.MODE_PRIVATE).getString("PHPSESSID", null))
        // the admin's page, in the admin's session
        val (admin, adminPassword) = StandIn.seedAccount("super_admin")
        // A second sign-in replaces the cookie, so the token read below must map to the admin,
        // user 1.
        runBlocking { RetrofitClient.apiService.establishWebSession(admin, adminPassword) }
        val b = Robolectric.buildActivity(WebPortalActivity::class.java, Intent(TestSupport.app, WebPortalActivity::class.java)
            .putExtra("portal_path", "Admin/dashboard.php")).setup().get()
        assertEquals("https://waterportal.example/Admin/dashboard.php", shadowOf(b.findViewById<WebView>(R.id.webPortal)).lastLoadedUrl)
        val adminToken = Regex("PHPSESSID=(\\w+)").find(CookieManager.getInstance().getCookie("https://waterportal.example/"))!!.groupValues[1]
        assertEquals(1, synchronized(store) { store.userForToken(adminToken) }!!.i("id"))
    }
}
