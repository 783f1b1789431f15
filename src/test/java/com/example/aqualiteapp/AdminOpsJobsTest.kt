/*
 * Drives each admin operations screen under Robolectric against the StandIn store, which the app's
 * API requests read and write, and checks both what the screen shows and which rows changed. Each
 * test seeds or edits store rows, opens a screen through open (which signs in first), acts through
 * views and dialogs, then waits for the screen or the store to settle. The private helpers flatten
 * view trees into newline-joined text, find RecyclerView rows by that text, and drive the latest
 * AlertDialog by picking list items, filling EditTexts in layout order and pressing buttons. The
 * test body and the screens share the store's rows, so a row edited directly is what the next
 * request sees.
 */
package com.example.aqualiteapp

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface.BUTTON_NEGATIVE
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import com.example.aqualiteapp.network.RetrofitClient
import com.google.android.material.chip.Chip
import com.google.android.material.textfield.TextInputLayout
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
import stubs.obj
import stubs.s
import java.time.Duration

/** The admins' operations screens, each against the stand-in (stubs/AdminOpsRoutes.kt). */
@RunWith(RobolectricTestRunner::class)
class AdminOpsJobsTest {
    /**
     * A getter, so every use reads StandIn.store at that moment instead of a value captured when
     * the test class was built.
     */
    private val store get() = StandIn.store
    /**
     * Looks a row up by table and id. Callers use !! where the row must exist and assertNull where
     * a delete must have removed it.
     */
    private fun row(table: String, id: Int) = store.find(table, id)
    /**
     * Screens load and save through asynchronous requests, so each check that follows an action
     * passes its condition to TestSupport.waitUntil instead of testing it once.
     */
    private fun wait(done: () -> Boolean) = TestSupport.waitUntil(done = done)
    /**
     * Runs the tasks queued on the main looper, so work posted by a click, such as showing a
     * dialog or a toast, happens before the next step reads it.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Signs in before the activity is built, because setup() runs its creation and the first load
     * already goes out under that role. A customer, for instance, gets an empty payments list.
     */
    private fun <T : Activity> open(cls: Class<T>, role: String = "super_admin"): T {
        TestSupport.signInAs(role)
        return Robolectric.buildActivity(cls, Intent(TestSupport.app, cls)).setup().get()
    }

    private fun <T : View> Activity.v(id: Int): T = findViewById(id)
    /**
     * Flattens a view to text. A TextView gives its text, a ViewGroup joins its children's
     * non-empty texts depth-first with newlines, and anything else gives "". A row with a title
     * and a subtitle thus reads "title\nsubtitle", which is why searches end a part with "\n" or "
     * •".
     */
    private fun text(v: View): String = when (v) {
        is TextView -> v.text.toString()
        is ViewGroup -> (0 until v.childCount).map { text(v.getChildAt(it)) }.filter { it.isNotEmpty() }.joinToString("\n")
        else -> ""
    }
    private fun Activity.rv(id: Int): RecyclerView = v(id)
    private fun RecyclerView.count() = adapter?.itemCount ?: 0
    /**
     * Returns the item view at adapter position i. findViewHolderForAdapterPosition only finds
     * bound holders, so the list is laid out first. A position with no holder makes the !! throw.
     */
    private fun RecyclerView.row(i: Int): View {
        layOut()
        return findViewHolderForAdapterPosition(i)!!.itemView
    }
    /**
     * Returns the first position whose flattened row text contains part, or null. Each candidate
     * row is laid out and read in turn, so the cost grows with the list.
     */
    private fun RecyclerView.indexOfOrNull(part: String) = (0 until count()).firstOrNull { text(row(it)).contains(part) }
    /**
     * Fails the test, naming the part, when no row matches. Parts end with a separator such as "
     * •" or "\n" so that a short id like #2 cannot also match #20.
     */
    private fun RecyclerView.indexOf(part: String) = indexOfOrNull(part) ?: error("no row with: $part")
    /**
     * Clicks the whole row when id is null, otherwise the child view with that id, such as a row
     * button. It then idles so that the click's posted work runs.
     */
    private fun RecyclerView.click(i: Int, id: Int? = null) {
        row(i).let { if (id == null) it.performClick() else it.findViewById<View>(id).performClick() }; idle()
    }

    /**
     * Always returns the most recently shown dialog. After a pick that opens a confirmation, the
     * next dialog() call therefore reaches that new dialog, not the list it came from.
     */
    private fun dialog(): Dialog = ShadowDialog.getLatestDialog()
    /**
     * Accepts both the AppCompat and the framework AlertDialog. Any other Dialog fails the cast.
     */
    private fun Dialog.button(which: Int): Button =
        (this as? androidx.appcompat.app.AlertDialog)?.getButton(which) ?: (this as android.app.AlertDialog).getButton(which)
    private fun Dialog.press(which: Int = BUTTON_POSITIVE) { button(which).performClick(); idle() }
    /**
     * Picks entry i of the dialog's item list as a tap would, using i for both the position and
     * the id.
     */
    private fun Dialog.pick(i: Int) {
        val list: ListView = (this as? androidx.appcompat.app.AlertDialog)?.listView ?: (this as android.app.AlertDialog).listView
        list.performItemClick(null, i, i.toLong()); idle()
    }
    /**
     * Collects every view of type cls depth-first, the root included, in layout order.
     */
    private fun <T : View> all(v: View, cls: Class<T>): List<T> =
        listOfNotNull(v.takeIf { cls.isInstance(it) }?.let(cls::cast)) +
            ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { all(g.getChildAt(it), cls) } } ?: emptyList())
    /**
     * Sets EditTexts in layout order from t. zip stops at the shorter side, so with fewer strings
     * than fields the later fields keep what the dialog shows, and extra strings are dropped.
     */
    private fun Dialog.fill(vararg t: String) =
        all(window!!.decorView, EditText::class.java).zip(t).forEach { (e, s) -> e.setText(s) }
    /**
     * Returns the text of the latest toast, or null when none was shown. An older toast still
     * matches until a newer one replaces it.
     */
    private fun toast() = ShadowToast.getTextOfLatestToast()?.toString()

    @Test
    fun allOrdersSearchFilterAndOpenADetail() {
        // Adds a delivered 20L order for customer 2 with a unique name, so searching for it leaves
        // exactly one row.
        val mine = store.insert("orders", obj("customer_id" to 2, "full_name" to "Zawadi Mwangi", "area" to "Karen", "bottle_size" to "20L",
            "quantity" to 1, "total_amount" to 300.0, "status" to "delivered", "created_at" to store.stamp())).get("id").asInt
        val a = open(AdminOrdersActivity::class.java)
        val summary = a.v<TextView>(R.id.tvOrderSummary)
        // With no filter set, the summary counts every order in the store, seeded rows included.
        val all = "${store.table("orders").size} orders in your workspace"
        wait { summary.text == all }
        a.v<SearchView>(R.id.searchView).setQuery("zawadi", false)
        wait { summary.text == "1 matching orders" }
        assertTrue(text(a.rv(R.id.rvAllOrders).row(0)).startsWith("#$mine · 20L × 1 · delivered"))
        // Clearing the query brings back the full count, so the chip filter is then tested on its
        // own.
        a.v<SearchView>(R.id.searchView).setQuery("", false)
        wait { summary.text == all }
        a.v<Chip>(R.id.chipDelivered).performClick()
        val delivered = store.table("orders").count { it.s("status") == "delivered" }
        // Waits until both the summary and the adapter count equal the number of delivered rows in
        // the store.
        wait { summary.text == "$delivered matching orders" && a.rv(R.id.rvAllOrders).count() == delivered }
        val rv = a.rv(R.id.rvAllOrders)
        assertTrue((0 until delivered).all { text(rv.row(it)).contains(" · delivered") })
        rv.click(rv.indexOf("#$mine ·"))
        // The row click starts the detail screen with the order id as the "order_id" extra. The
        // default 0 would mean the extra is missing.
        val next = shadowOf(a).nextStartedActivity
        assertEquals(OrderDetailActivity::class.java.name, next.component!!.className)
        assertEquals(mine, next.getIntExtra("order_id", 0))
    }

    @Test
    fun paymentsConfirmCashRejectAndRefund() {
        // Adds a pending M-Pesa payment for order 2 next to the seeded ones. Its generated id
        // labels its row.
        val mpesa = store.insert("payments", obj("order_id" to 2, "amount" to 250.0, "method" to "mpesa", "status" to "pending")).get("id").asInt
        val a = open(AdminPaymentsActivity::class.java)
        val rv = a.rv(R.id.rvPayments)
        wait { rv.count() == store.table("payments").size }
        // Each row joins the amount and the customer's name, shown here for payment 2.
        assertTrue(text(rv.row(rv.indexOf("Payment #2 •"))).contains("KSh 250.0 • Cathy Customer"))
        rv.click(rv.indexOf("Payment #2 •")); dialog().pick(0); dialog().press()         // the cash payment: Confirm cash
        wait { toast() == "Cash payment confirmed" }
        // Confirming the cash payment marks the order itself paid, not only the payment row.
        assertEquals("paid", row("orders", 2)!!.s("payment_status"))
        // The list refreshes after the action, so it is read only once it is visible again and
        // shows the new status.
        wait { rv.visibility == View.VISIBLE && text(rv.row(rv.indexOf("Payment #2 •"))).contains("paid • cash") }
        rv.click(rv.indexOf("Payment #$mpesa •")); dialog().pick(0); dialog().press()   // the pending M-Pesa one: Reject payment
        wait { toast() == "Payment rejected" }
        assertEquals("failed", row("payments", mpesa)!!.s("status"))
        wait { rv.visibility == View.VISIBLE && text(rv.row(rv.indexOf("Payment #$mpesa •"))).contains("failed • mpesa") }
        // Recomputed at each call as the sum of the wallet_transactions deltas for customer 2.
        val balance = { store.table("wallet_transactions").filter { it.get("customer_id").asInt == 2 }.sumOf { it.get("delta").asDouble } }
        val before = balance()
        rv.click(rv.indexOf("Payment #1 •")); dialog().pick(0); dialog().press()         // the paid one: Refund to wallet
        wait { row("payments", 1)!!.s("status") == "refunded" }
        // Refunding payment 1 must add exactly 600.0 to that customer's wallet total.
        assertEquals(before + 600.0, balance(), 0.0)
        // Each of the three actions leaves an audit_log row under its action name.
        assertTrue(store.table("audit_log").map { it.s("action") }.containsAll(listOf("confirm-cash", "reject", "refund")))
    }

    @Test
    fun returnsByStatusApproveAndReject() {
        // Adds a second pending return, for order 2. Together with the seeded returns it sets how
        // many rows the default list shows.
        val other = store.insert("returns", obj("order_id" to 2, "user_id" to 2, "reason" to "Wrong size", "status" to "pending")).get("id").asInt
        // The screen opens on pending returns, so the expected count is taken from the store after
        // the insert.
        val pending = store.table("returns").count { it.s("status") == "pending" }
        val a = open(AdminReturnsActivity::class.java)
        val rv = a.rv(R.id.rvReturns)
        wait { rv.count() == pending }
        val first = rv.row(rv.indexOf("Return #1\n"))
        assertEquals("Cathy Customer • Order #1", first.findViewById<TextView>(R.id.tvCustomer).text.toString())
        // Approve is a row button, so the click targets R.id.btnApprove. The approved row then
        // leaves the pending list.
        rv.click(rv.indexOf("Return #1\n"), R.id.btnApprove)
        wait { rv.count() == pending - 1 && row("returns", 1)!!.s("status") == "approved" }
        rv.click(rv.indexOf("Return #$other\n"), R.id.btnReject)
        wait { rv.count() == pending - 2 }
        assertEquals("rejected", row("returns", other)!!.s("status"))
        // The empty state shows only when the two returns acted on were the only pending ones.
        // With pending == 2 both are gone and tvEmpty is VISIBLE; otherwise it is GONE.
        assertEquals(if (pending == 2) View.VISIBLE else View.GONE, a.v<View>(R.id.tvEmpty).visibility)
        // Under the approved chip, return 1 offers pickup and no longer offers approval.
        a.v<Chip>(R.id.chipApproved).performClick()
        wait { rv.count() == store.table("returns").count { it.s("status") == "approved" } && rv.count() > 0 }
        val approved = rv.row(rv.indexOf("Return #1\n"))
        assertEquals(View.VISIBLE, approved.findViewById<View>(R.id.btnMarkPickedUp).visibility)
        assertEquals(View.GONE, approved.findViewById<View>(R.id.btnApprove).visibility)
    }

    @Test
    fun abandonedCartsDetailRecoveryLinkAndConvert() {
        val a = open(AdminCartsActivity::class.java)
        val rv = a.rv(R.id.rvCarts)
        // The carts list loads asynchronously, so the test waits for its first rows before reading
        // them.
        wait { rv.count() > 0 }
        val i = rv.indexOf("Cathy Customer")
        assertTrue(text(rv.row(i)).contains("Cathy Customer\nKES 570\nStatus: abandoned"))   // 3 x 90 + 1 x 300
        rv.click(i)
        // Tapping a cart opens its detail dialog only after a load, so the test waits for the
        // dialog to show.
        wait { ShadowDialog.getLatestDialog()?.isShowing == true }
        val detail = text(dialog().window!!.decorView)
        // The detail lists each line with its quantity and unit price, plus the cart's event log,
        // here an ADD taking the 1.5L item from 0 to 3 units.
        assertTrue(detail, detail.contains("Aqualite 1.5L (1.5L) x 3 @ KES 90") && detail.contains("ADD: Aqualite 1.5L (0 -> 3)"))
        dialog().dismiss()
        // The recovery button starts a chooser. The share intent is the EXTRA_INTENT carried
        // inside it.
        rv.click(i, R.id.btnRecovery)
        wait { shadowOf(a).peekNextStartedActivity() != null }
        val share = shadowOf(a).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // The shared text must end with the cart/recover path on StandIn.baseUrl.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("Resume here: ${StandIn.baseUrl}api/index.php?path=cart/recover"))
        TestSupport.signInAs("customer")                                                   // the customer follows the link
        // Under the customer's session the recover call returns the cart's two lines. The admin
        // session is restored before converting.
        assertEquals(2, runBlocking { RetrofitClient.apiService.recoverAbandonedCart() }.body()!!.getAsJsonArray("items").size())
        TestSupport.signInAs("super_admin")
        rv.click(i, R.id.btnConvert)
        // The convert dialog takes the area, then the address.
        dialog().fill("Kilimani", "Rose Court, door 4"); dialog().press()
        // A converted cart leaves the abandoned list, so the test waits for the status change and
        // the row's absence together.
        wait { row("carts", 1)!!.s("status") == "converted" && rv.indexOfOrNull("Cathy Customer") == null }
        assertEquals("Successfully converted to order!", toast())
        // The cart row points to its new order. Its total equals the cart's 570 and its address is
        // the one entered.
        val order = store.find("orders", row("carts", 1)!!.get("order_id").asInt)!!
        assertEquals(570.0, order.get("total_amount").asDouble, 0.0)
        assertEquals("Rose Court, door 4", order.s("address"))
        // Converting empties cart 1's items.
        assertTrue(store.where("cart_items") { it.get("cart_id").asInt == 1 }.isEmpty())
    }

    @Test
    fun abandonedCartDetailStillOpensWhenItsProductWasDeleted() {
        val a = open(AdminCartsActivity::class.java)
        val rv = a.rv(R.id.rvCarts)
        wait { rv.count() > 0 }
        store.remove("products") { it.get("id").asInt == 4 }                           // another admin deletes the 20L refill
        // Product 4 is removed after the list has loaded and before the tap, so only the detail
        // load meets the missing product.
        rv.click(rv.indexOf("Cathy Customer"))
        wait { ShadowDialog.getLatestDialog()?.isShowing == true }
        // The missing product's line still renders, with an empty name and a zero price.
        assertTrue(text(dialog().window!!.decorView).contains("Product () x 1 @ KES 0"))
    }

    @Test
    fun dispatchCreateARunWithVehicleAndZoneThenSetItsStatus() {
        val a = open(AdminDispatchActivity::class.java)
        // No runs exist yet for this screen, so it first shows its empty state.
        wait { a.v<View>(R.id.emptyState).visibility == View.VISIBLE }
        a.v<View>(R.id.btnAdd).performClick()
        // The fields are, in order, the seller id, the vehicle id, the zone id and a
        // comma-separated list of orders; "1, 2" counts as two orders.
        dialog().fill("3", "1", "2", "1, 2"); dialog().press()
        val rv = a.rv(R.id.rvItems)
        wait { rv.count() == 1 }
        // substringBeforeLast drops the row's last " • " segment, which this test does not pin.
        assertEquals("Run #1 • planned\nSam Seller\nVehicle: KDA 123A • Zone: Westlands • Orders: 2", text(rv.row(0)).substringBeforeLast(" • "))
        // The row tap opens a status list. Entry 1 sets the run to completed, in both the store
        // and the row.
        rv.click(0); dialog().pick(1)
        wait { row("dispatch_runs", 1)!!.s("status") == "completed" && text(rv.row(0)).startsWith("Run #1 • completed") }
    }

    @Test
    fun dispatchIgnoresLettersInTheOptionalIdsAndASellerWorksOnItsOwnRows() {
        store.insert("dispatch_runs", obj("seller_id" to 99, "status" to "planned"))   // another seller's
        // Signed in as seller, which is user 3.
        val a = open(AdminDispatchActivity::class.java, "seller")
        wait { a.v<View>(R.id.emptyState).visibility == View.VISIBLE }
        a.v<View>(R.id.btnAdd).performClick()
        // The seller is left blank, and neither "abc" nor "zone 2" is stored as an id. Both come
        // back as JSON null and the row shows dashes.
        dialog().fill("", "abc", "zone 2", ""); dialog().press()
        val rv = a.rv(R.id.rvItems)
        wait { rv.count() == 1 }
        val run = store.table("dispatch_runs").last()
        // The run belongs to the signed-in seller, user 3, even though no seller was typed.
        assertEquals(3, run.get("seller_id").asInt)
        assertTrue(run.get("vehicle_id").isJsonNull && run.get("zone_id").isJsonNull)
        assertTrue(text(rv.row(0)).contains("Vehicle: - • Zone: - • Orders: 0"))
        store.insert("vehicles", obj("seller_id" to 99, "plate" to "KCC 100C", "type" to "bike"))           // from the seller drawer too:
        store.insert("inventory", obj("seller_id" to 99, "product_id" to 2, "on_hand" to 5, "reorder_at" to 1))  // its own rows only
        // Counts rows whose seller_id is set and equals 3. Null and missing values count as not
        // owned.
        fun own(t: String) = store.table(t).count { it.get("seller_id")?.takeIf { s -> !s.isJsonNull }?.asInt == 3 }
        // These screens are built without open, so they run under the seller session still in
        // place.
        val v = Robolectric.buildActivity(AdminVehiclesActivity::class.java).setup().get()
        val i = Robolectric.buildActivity(AdminInventoryActivity::class.java).setup().get()
        wait { v.rv(R.id.rvItems).count() == own("vehicles") && i.rv(R.id.rvItems).count() == own("inventory") }
        // The vehicle inserted for seller 99 must not appear.
        assertNull(v.rv(R.id.rvItems).indexOfOrNull("KCC 100C"))
    }

    @Test
    fun driversListAddSwitchOnlineAndDelete() {
        // With no drivers, the screen starts on its empty state.
        store.table("drivers").clear()
        val a = open(AdminDriversActivity::class.java)
        val list = a.v<ViewGroup>(R.id.container)
        val empty = a.v<View>(R.id.empty)
        wait { a.v<View>(R.id.progress).visibility == View.GONE && empty.visibility == View.VISIBLE }
        a.v<View>(R.id.fabAdd).performClick(); idle()
        // The add dialog takes a user id. User 4 is Dan Driver, who is added online.
        dialog().fill("4"); dialog().press()
        wait { list.childCount == 1 }
        assertEquals("Added", toast())
        assertTrue(text(list).startsWith("🚚 Dan Driver · 🟢 online"))
        assertEquals(View.GONE, empty.visibility)                                  // the empty state goes once a driver is there
        list.getChildAt(0).performLongClick(); idle(); dialog().press()           // Toggle
        wait { text(list).contains("Dan Driver · ⚪ offline") }
        // The positive button on the long-press dialog switched the only driver offline in the
        // store.
        assertFalse(store.table("drivers").single().get("is_online").asBoolean)
        list.getChildAt(0).performLongClick(); idle(); dialog().press(BUTTON_NEGATIVE)   // Delete
        // The negative button on the same dialog deletes the driver. The list empties and the
        // empty state returns.
        wait { list.childCount == 0 && empty.visibility == View.VISIBLE }
        assertTrue(store.table("drivers").isEmpty())
    }

    @Test
    fun vehiclesListAddEditAndDelete() {
        val a = open(AdminVehiclesActivity::class.java)
        val rv = a.rv(R.id.rvItems)
        val n = store.table("vehicles").size
        wait { rv.count() == n }
        a.v<View>(R.id.btnAdd).performClick()
        // The fields are plate, type, capacity and owner id. The lowercase plate is shown
        // uppercased, and owner 3 shows as Sam Seller.
        dialog().fill("kbz 999b", "van", "40", "3"); dialog().press()
        wait { rv.count() == n + 1 }
        assertTrue(text(rv.row(rv.indexOf("KBZ 999B"))).startsWith("KBZ 999B\nvan • 40 bottles • Sam Seller"))
        rv.click(rv.indexOf("KBZ 999B")); dialog().fill("KBZ 999B", "truck", "60", "3"); dialog().press()   // edit: the same vehicle
        wait { rv.indexOfOrNull("KBZ 999B\ntruck • 60 bottles") != null }
        // The table size is unchanged, so the edit updated the row instead of adding one.
        assertEquals(n + 1, store.table("vehicles").size)
        // Delete asks for confirmation before the row goes.
        rv.click(rv.indexOf("KBZ 999B"), R.id.btnDelete); dialog().press()
        wait { rv.count() == n }
        assertTrue(store.table("vehicles").none { it.s("plate") == "KBZ 999B" })
    }

    @Test
    fun zonesListAddEditAndDelete() {
        val a = open(AdminZonesActivity::class.java)
        val rv = a.rv(R.id.rvItems)
        val n = store.table("zones").size
        wait { rv.count() == n }
        a.v<View>(R.id.btnAdd).performClick()
        // The fields are name, city, fee and minutes for a new zone.
        dialog().fill("Karen", "Nairobi", "200", "90"); dialog().press()
        wait { rv.count() == n + 1 }
        // Only three of the four fields are filled, so the minutes field keeps what the dialog
        // shows and the row still reads 90 min.
        rv.click(rv.indexOf("Karen")); dialog().fill("Karen South", "Nairobi", "250"); dialog().press()
        wait { rv.indexOfOrNull("Karen South\nNairobi • KES 250.0 • 90 min") != null }
        assertEquals(250.0, store.table("zones").single { it.s("name") == "Karen South" }.get("delivery_fee").asDouble, 0.0)
        // Deleting Kilimani, which is zone 1, brings the count back to n.
        rv.click(rv.indexOf("Kilimani"), R.id.btnDelete); dialog().press()
        wait { rv.count() == n }
        assertNull(row("zones", 1))
    }

    @Test
    fun inventoryStockLevelsAndSavingALevel() {
        // Creates a second seller with a row for product 1, so two rows for one product must stay
        // apart.
        val nia = stubs.AuthRoutes.newUser(store, "Nia Seller", "nia@aqualite.local", "+254700000005", "seller", null).get("id").asInt
        val niaRow = store.insert("inventory", obj("seller_id" to nia, "product_id" to 1, "on_hand" to 7, "reorder_at" to 5)).get("id").asInt
        val a = open(AdminInventoryActivity::class.java)
        val rv = a.rv(R.id.rvItems)
        val n = store.table("inventory").size
        wait { rv.count() == n }
        // Each row shows the product with its size, then the seller, then the on-hand and reorder
        // levels.
        assertEquals("Aqualite 500ml 0.5L\nSam Seller\nOn hand: 200 • Reorder at: 20", text(rv.row(rv.indexOf("Aqualite 500ml"))))
        // The edit fields are the on-hand level, then the reorder level.
        rv.click(rv.indexOf("Aqualite 500ml")); dialog().fill("150", "30"); dialog().press()
        wait { rv.indexOfOrNull("On hand: 150 • Reorder at: 30") != null }
        assertEquals(150, row("inventory", 1)!!.get("on_hand").asInt)
        rv.click(rv.indexOf("Nia Seller")); dialog().fill("44", "5"); dialog().press() // the second seller's row of the same product
        wait { row("inventory", niaRow)!!.get("on_hand").asInt == 44 }
        // Saving Nia's row left Sam's row 1 at 150.
        assertEquals(150, row("inventory", 1)!!.get("on_hand").asInt)
        a.v<View>(R.id.btnAdd).performClick()
        // The fields are seller id, product id and on-hand for a new row, here seller 3 with 60 of
        // product 3.
        dialog().fill("3", "3", "60"); dialog().press()
        wait { rv.count() == n + 1 }
        assertEquals(60, store.table("inventory").single { it.get("product_id").asInt == 3 }.get("on_hand").asInt)
        rv.click(rv.indexOf("Nia Seller"), R.id.btnDelete)
        // Deleting Nia's row leaves the row in the store with on_hand 0, and row 1 is untouched.
        wait { row("inventory", niaRow)!!.get("on_hand").asInt == 0 }
        assertEquals(150, row("inventory", 1)!!.get("on_hand").asInt)
    }

    @Test
    fun expensesAddEditDeleteAndTheTotals() {
        // Sums the delivered order totals, truncated to Int to match the screen's whole-number
        // format.
        val revenue = store.table("orders").filter { it.s("status") == "delivered" }.sumOf { it.get("total_amount").asDouble }.toInt()
        val a = open(AdminExpensesActivity::class.java)
        val expense = a.v<TextView>(R.id.tvExpense)
        // The seeded expenses total 1500 before any change.
        wait { expense.text == "Expense: KES 1500" }
        assertEquals("Revenue: KES $revenue", a.v<TextView>(R.id.tvRevenue).text.toString())
        assertEquals("Profit:  KES ${revenue - 1500}", a.v<TextView>(R.id.tvProfit).text.toString())
        a.v<View>(R.id.fabAdd).performClick(); idle()
        // An empty category is refused with a toast, and the toast is read right after the press.
        // The later total of 4500 shows nothing was saved here.
        dialog().fill("", "3000"); dialog().press()
        assertEquals("Required", toast())
        a.v<View>(R.id.fabAdd).performClick(); idle()
        // The fields are category, amount and note: 1500 + 3000 = 4500.
        dialog().fill("salaries", "3000", "June"); dialog().press()
        wait { expense.text == "Expense: KES 4500" }
        val list = a.v<ViewGroup>(R.id.container)
        // Rows in this list are plain TextViews, found by the category their text starts with.
        fun rowOf(t: String) = (0 until list.childCount).map { list.getChildAt(it) as TextView }.single { it.text.startsWith(t) }
        rowOf("salaries").performClick(); idle()
        // Editing salaries to 2500 gives 1500 + 2500 = 4000.
        dialog().fill("salaries", "2500"); dialog().press()
        wait { expense.text == "Expense: KES 4000" }
        assertEquals(2500.0, store.table("expenses").single { it.s("category") == "salaries" }.get("amount").asDouble, 0.0)
        // A long press and confirmation delete fuel, expense 1 worth 1500. That gives 4000 - 1500
        // = 2500, so profit becomes revenue - 2500 and one row is left.
        rowOf("fuel").performLongClick(); idle(); dialog().press()
        wait { list.childCount == 1 && a.v<TextView>(R.id.tvProfit).text == "Profit:  KES ${revenue - 2500}" }
        assertNull(row("expenses", 1))
    }

    @Test
    fun fraudQueueReviewOne() {
        // Adds a second flag, risk 40, which gets id 2. The seeded risk-72 flag for order #2 is
        // row 0.
        store.insert("fraud_flags", obj("order_id" to 1, "risk_score" to 40, "flags" to listOf("velocity"), "status" to "flagged"))
        val a = open(AdminFraudActivity::class.java)
        val rv = a.rv(R.id.rvFraud)
        wait { rv.count() == 2 }
        // Only the first four lines are compared, so any later row text is not checked.
        assertEquals("Order #2\nRisk: 72\nCathy Customer • KES 250\nFlags: new delivery address; cash on a large order",
            text(rv.row(0)).lines().take(4).joinToString("\n"))
        // Confirming flag 1 removes it from the queue. Clearing the remaining flag then empties
        // the queue.
        rv.click(0, R.id.btnConfirm); dialog().press()
        wait { rv.count() == 1 }
        assertEquals("confirmed", row("fraud_flags", 1)!!.s("status"))
        rv.click(0, R.id.btnClear); dialog().press()
        wait { rv.count() == 0 && a.v<View>(R.id.tvEmpty).visibility == View.VISIBLE }
        assertEquals("cleared", row("fraud_flags", 2)!!.s("status"))
    }

    @Test
    fun auditLogShowsTheAdminsActions() {
        TestSupport.signInAs("super_admin")
        // Deleting expense 1 through the API as super_admin writes the single audit row that the
        // screen then lists.
        runBlocking { RetrofitClient.apiService.deleteExpense(1) }
        val a = open(AdminAuditActivity::class.java)
        val rv = a.rv(R.id.rvItems)
        wait { rv.count() == 1 }
        assertTrue(text(rv.row(0)).startsWith("delete on expense\nAqualite Admin"))
        rv.click(0)
        // The detail dialog shows the actor, the stored created_at and the entity id.
        assertTrue(text(dialog().window!!.decorView).contains("Actor: Aqualite Admin\nTime: ${row("audit_log", 1)!!.s("created_at")}\nEntity ID: 1"))
    }

    @Test
    fun supportDeskChangeStatusAndPriority() {
        val a = open(AdminSupportActivity::class.java)
        val rv = a.rv(R.id.rvItems)
        wait { rv.count() == store.table("support_tickets").size }
        assertTrue(text(rv.row(rv.indexOf("Late delivery"))).startsWith("Late delivery\nCathy Customer • delivery • normal • open"))
        // Entry 0 of the action list resolves the ticket and entry 2 sets urgent priority. Each
        // change shows in the row.
        rv.click(rv.indexOf("Late delivery")); dialog().pick(0)
        wait { rv.indexOfOrNull("normal • resolved") != null }
        rv.click(rv.indexOf("Late delivery")); dialog().pick(2)
        wait { rv.indexOfOrNull("urgent • resolved") != null }
        assertEquals("urgent", row("support_tickets", 1)!!.s("priority"))
    }

    @Test
    fun targetsSetAndDeleteASellersTarget() {
        // Seller 3's delivered orders in the target month give the progress figures that the row
        // shows against targets of 10 bottles and 5000.
        val sold = store.table("orders").filter { it.s("status") == "delivered" && it.get("seller_id")?.asInt == 3 && it.s("created_at").startsWith("2025-01") }
        val a = open(AdminTargetsActivity::class.java)
        wait { a.rv(R.id.rvTargets).count() == 1 }
        assertTrue(text(a.rv(R.id.rvTargets).row(0)).startsWith("Sam Seller\n2025-01 • ${sold.sumOf { it.get("quantity").asInt }}/10 bottles • " +
            "KES ${sold.sumOf { it.get("total_amount").asDouble }}/5000.0 • 5.0%"))
        a.v<View>(R.id.fabAdd).performClick(); idle()
        // A blank month is refused with a toast.
        dialog().fill("3", "", "50"); dialog().press()
        assertEquals("Seller, month and bottles required", toast())
        a.v<View>(R.id.fabAdd).performClick(); idle()
        // The fields are seller, month, bottles, amount and percentage, here for a second month.
        dialog().fill("3", "2025-02", "50", "10000", "7.5"); dialog().press()
        wait { a.rv(R.id.rvTargets).count() == 2 }
        assertEquals("Saved", toast())
        a.rv(R.id.rvTargets).click(0); dialog().fill("3", "2025-01", "20"); dialog().press()   // the same month: replaced
        wait { row("targets", 1)!!.get("target_bottles").asInt == 20 && a.rv(R.id.rvTargets).count() == 2 &&
            text(a.rv(R.id.rvTargets).row(0)).contains("/20 bottles") }   // the list reloaded
        // Deleting the second row leaves only the first month's target.
        a.rv(R.id.rvTargets).click(1, R.id.btnDelete); dialog().press()
        wait { a.rv(R.id.rvTargets).count() == 1 }
        assertEquals(listOf("2025-01"), store.table("targets").map { it.s("target_month") })
    }

    @Test
    fun sellersSwitchActiveSendAResetLinkAndCreateASeller() {
        val a = open(AdminSellersActivity::class.java)
        val rv = a.rv(R.id.rvSellers)
        // The screen lists the users whose role is seller.
        wait { rv.count() == store.table("users").count { it.s("role") == "seller" } }
        // Entry 0 switches Sam inactive. Entry 1 on the next tap sends a reset link, leaving one
        // password_resets row for user 3.
        rv.click(rv.indexOf("Sam Seller")); dialog().pick(0)
        wait { text(rv.row(rv.indexOf("Sam Seller"))).endsWith("inactive") }
        assertFalse(row("users", 3)!!.get("is_active").asBoolean)
        rv.click(rv.indexOf("Sam Seller")); dialog().pick(1)
        wait { toast() == "Reset link sent to seller@aqualite.local" }
        assertEquals(3, store.table("password_resets").single().get("user_id").asInt)
        a.v<View>(R.id.btnCreateSeller).performClick()
        // The create screen is built from the intent that the sellers screen started.
        val create = Robolectric.buildActivity(CreateSellerActivity::class.java, shadowOf(a).nextStartedActivity).setup().get()
        create.v<EditText>(R.id.etName).setText("Nia Seller")
        create.v<EditText>(R.id.etEmail).setText("nia@aqualite.local")
        create.v<EditText>(R.id.etPhone).setText("+254700000009")
        create.v<EditText>(R.id.etPassword).setText("Seller#2026")
        create.v<View>(R.id.btnCreate).performClick()
        // The screen finishes once the account is created.
        wait { create.isFinishing }
        assertEquals("Created!", toast())
        assertEquals("seller", store.userByLogin("nia@aqualite.local")!!.s("role"))
    }

    @Test
    fun createAccountRefusesShortPasswordsAndTakenEmailsAndMakesOtherRoles() {
        TestSupport.signInAs("super_admin")
        val a = Robolectric.buildActivity(CreateSellerActivity::class.java).setup().get()
        fun submit(email: String, password: String) {
            a.v<EditText>(R.id.etName).setText("Dereva"); a.v<EditText>(R.id.etEmail).setText(email)
            a.v<EditText>(R.id.etPhone).setText("+254711111111"); a.v<EditText>(R.id.etPassword).setText(password)
            a.v<View>(R.id.btnCreate).performClick(); idle()
        }
        submit("driver2@aqualite.local", "short")
        // A short password is caught before any request is sent, so the error is read at once.
        assertEquals("Password too short", a.v<TextInputLayout>(R.id.tilPassword).error)
        submit("driver@aqualite.local", "Driver#2026")
        // A taken email only shows after the server answers, so the test waits for it.
        wait { a.v<TextInputLayout>(R.id.tilEmail).error == "Email is already registered" }
        // Role entry 1 makes a driver.
        a.v<Spinner>(R.id.spinnerRole).setSelection(1)
        submit("driver2@aqualite.local", "Driver#2026")
        wait { a.isFinishing }
        assertEquals("driver", store.userByLogin("driver2@aqualite.local")!!.s("role"))
    }

    @Test
    fun usersListSearchEditSwitchActiveAndDelete() {
        val a = open(ManageUsersActivity::class.java)
        val count = a.v<TextView>(R.id.tvUserCount)
        wait { count.text == "Total users: ${store.table("users").size}" }
        a.v<SearchView>(R.id.searchView).setQuery("dan driver", false)
        // Advances the main looper's clock by 600 ms, so work posted with a delay of up to that
        // runs before the count is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        wait { count.text == "Found 1 users for \"dan driver\"" }
        a.rv(R.id.rvUsers).click(0)
        // The edit dialog has one EditText, the phone, and one role Spinner. Entry 1 makes the
        // user a seller.
        dialog().fill("+254722000004"); all(dialog().window!!.decorView, Spinner::class.java).single().setSelection(1)
        dialog().press()
        wait { row("users", 4)!!.s("role") == "seller" && text(a.rv(R.id.rvUsers).row(0)).contains("+254722000004 • seller") }
        a.rv(R.id.rvUsers).click(0, R.id.btnToggle)
        wait { text(a.rv(R.id.rvUsers).row(0)).contains("• seller • inactive") }
        // An inactive account is refused sign-in with 403.
        assertEquals(403, TestSupport.login("driver@aqualite.local", "Driver#2025").first)   // switched off: no sign-in
        a.rv(R.id.rvUsers).click(0, R.id.btnDelete); dialog().press()
        wait { toast() == "Account deleted" }
        assertNull(row("users", 4))
        // The only match is gone, so the list hides and the count reads zero.
        wait { a.v<View>(R.id.rvUsers).visibility == View.GONE && count.text == "Found 0 users for \"dan driver\"" }
    }

    @Test
    fun retentionAndAnalyticsFromTheStoresOrdersAndUsers() {
        val now = store.stamp()
        // The first seven characters of the stamp, year and month, which is how the retention
        // lists group.
        val month = now.take(7)
        // Orders are cleared so that the four below are the whole history.
        store.table("orders").clear()
        fun order(status: String, size: String, total: Double, at: String, seller: Int? = 3) = store.insert("orders", obj("customer_id" to 2,
            "seller_id" to seller, "bottle_size" to size, "quantity" to 1, "total_amount" to total, "status" to status, "created_at" to at))
        order("delivered", "20L", 600.0, "2025-01-10T09:30:00")
        order("pending", "5L", 250.0, "2025-02-03T14:00:00")       // a ghost: pending for more than two hours
        order("delivered", "20L", 300.0, now)                       // Cathy comes back this month
        // Cancelled in the current month with no seller, so it counts only in cancellations and in
        // the order totals.
        order("cancelled", "5L", 250.0, now, null)
        val r = open(RetentionActivity::class.java)
        wait { r.v<TextView>(R.id.tvGhost).text == "Ghost pending (>2h): 1" }
        val joined = store.table("users").filter { it.s("role") == "customer" }.groupingBy { it.s("created_at").take(7) }.eachCount()
        assertEquals("New customers / month\n" + joined.toSortedMap().map { "  ${it.key}: ${it.value}" }.joinToString("\n"), text(r.v(R.id.layoutNew)))
        // Customer 2 first ordered in the earliest month, so each later month with an order adds
        // one returning buyer.
        assertEquals("Returning buyers / month\n  2025-02: 1\n  $month: 1", text(r.v(R.id.layoutReturning)))
        assertEquals("Cancellations / month\n  $month: 1", text(r.v(R.id.layoutCancel)))
        val a = Robolectric.buildActivity(AnalyticsActivity::class.java).setup().get()
        // Four orders in all. Delivered revenue is 600 + 300 = 900, of which only the 300 is from
        // today. The seller and product figures cover only seller 3's two delivered 20L orders.
        wait { a.v<TextView>(R.id.tvOrders).text == "4" }
        val users = store.table("users")
        assertEquals(listOf("${users.count { it.s("role") == "customer" }}", "${users.count { it.s("role") == "seller" }}", "2", "KSh 900", "KSh 300"),
            listOf(R.id.tvCustomers, R.id.tvSellers, R.id.tvDelivered, R.id.tvRevenue, R.id.tvRevenueToday).map { a.v<TextView>(it).text.toString() })
        assertEquals("• 20L: 2 orders, KSh 900", text(a.v(R.id.layoutTopProducts)))
        assertEquals("• Sam Seller: KSh 900 (2 orders)", text(a.v(R.id.layoutTopSellers)))
        // Today has two orders, the delivered 300 and the cancelled 250, but only the 300 counts
        // as revenue.
        assertTrue(text(a.v(R.id.layoutSeries)).endsWith("${now.take(10)}: 2 orders, KSh 300"))
    }

    @Test
    fun otherRolesAndFailedRequestsChangeNothing() {
        // As a customer, the list stays empty once loading ends, and a direct confirm is refused
        // with 403, leaving payment 2 pending.
        val a = open(AdminPaymentsActivity::class.java, "customer")
        wait { a.v<View>(R.id.progressBar).visibility == View.GONE }
        assertEquals(0, a.rv(R.id.rvPayments).count())
        val resp = runBlocking { RetrofitClient.apiService.confirmCashPayment(mapOf("payment_id" to 2)) }
        assertEquals(403, resp.code())
        assertEquals("pending", row("payments", 2)!!.s("status"))
        val p = open(AdminPaymentsActivity::class.java)
        val rv = p.rv(R.id.rvPayments)
        wait { rv.count() == store.table("payments").size }
        row("payments", 2)!!.addProperty("status", "paid")   // confirmed elsewhere meanwhile
        rv.click(rv.indexOf("Payment #2 •")); dialog().pick(0); dialog().press()
        // The confirm fails because the payment is already paid, and the screen reports it.
        wait { toast() == "Could not confirm payment" }
        // Neither the refused request nor the failed one wrote an audit row.
        assertTrue(store.table("audit_log").isEmpty())
    }
}
