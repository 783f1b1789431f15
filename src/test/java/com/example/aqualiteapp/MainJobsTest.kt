/*
 * Drives MainActivity and its tab fragments for each role, checking the tab, title, drawer entries
 * and started activities each role gets. It also runs the app's three WorkManager workers and the
 * hydration shortcut. Tests change rows in the shared store, start the activity through main, then
 * poll with until or settle, because the app's loads come back asynchronously. Started activities
 * are taken one at a time from the shadow's queue with next, and dialogs through ShadowDialog's
 * latest dialog, so each click is checked before the next one queues another. main keeps the last
 * controller so a test can tear down and reopen with the saved session.
 */
package com.example.aqualiteapp

import android.app.Activity
import android.app.Dialog
import android.app.Notification
import android.app.NotificationManager
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.core.content.pm.ShortcutManagerCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import androidx.work.ListenableWorker
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.example.aqualiteapp.features.automation.DataSyncWorker
import com.example.aqualiteapp.features.automation.SmartRefillWorker
import com.example.aqualiteapp.features.automation.SubscriptionReminderWorker
import com.example.aqualiteapp.features.hydration.HydrationActivity
import com.example.aqualiteapp.fragments.AdminDashboardFragment
import com.example.aqualiteapp.fragments.CartFragment
import com.example.aqualiteapp.fragments.DriverDashboardFragment
import com.example.aqualiteapp.fragments.HomeFragment
import com.example.aqualiteapp.fragments.OrdersFragment
import com.example.aqualiteapp.fragments.ProfileFragment
import com.example.aqualiteapp.fragments.SellerDashboardFragment
import com.example.aqualiteapp.fragments.ServicesFragment
import com.example.aqualiteapp.utils.SessionManager
import com.google.gson.JsonObject
import kotlinx.coroutines.flow.first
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.RealtimeRoutes
import stubs.StandIn
import stubs.obj
import stubs.s
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date
import java.util.Locale

/** The main screen, its tabs and dashboards, the background work and the hydration shortcut. */
@RunWith(RobolectricTestRunner::class)
class MainJobsTest {
    /**
     * A getter, so every use reads the current StandIn.store.
     */
    private val store get() = StandIn.store
    /**
     * Deep copies taken under the store's lock, so a test can inspect or re-insert a row while the
     * app keeps writing; the filter defaults to every row.
     */
    private fun rows(t: String, test: (JsonObject) -> Boolean = { true }) = synchronized(store) { store.table(t).filter(test).map { it.deepCopy() } }
    /**
     * Takes the same lock as rows and the other synchronized store edits in these tests.
     */
    private fun insert(t: String, row: JsonObject) = synchronized(store) { store.insert(t, row) }
    private fun until(done: () -> Boolean) = TestSupport.waitUntil(done = done)
    /**
     * Runs every task queued on the main looper, so posted click work and fragment transactions
     * finish before the next assertion.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /** lets the app's requests of a screen come back when nothing visible is waited for */
    private fun settle() = runCatching { TestSupport.waitUntil(1500) { false } }

    /**
     * The last controller main built, kept so tests can pause, stop, restart or destroy that
     * activity.
     */
    private var controller: ActivityController<MainActivity>? = null
    /**
     * A null role keeps the current session, which tests use to reopen the app after a logout, an
     * account switch or a destroy and see what was kept.
     */
    private fun main(role: String?): MainActivity {
        role?.let { TestSupport.signInAs(it) }
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        return controller!!.get()
    }
    /**
     * The fragment now in the container, i.e. the tab showing; null before any tab is committed.
     */
    private val MainActivity.tab: Fragment? get() = supportFragmentManager.findFragmentById(R.id.fragmentContainer)
    /**
     * Selecting the item and idling lets the tab switch commit; the cast throws ClassCastException
     * if the item opens some other fragment type.
     */
    private inline fun <reified T : Fragment> MainActivity.open(navId: Int): T {
        binding.bottomNav.selectedItemId = navId; idle()
        return tab as T
    }
    /**
     * Takes the next started activity and asserts its class; the !! throws if nothing was started,
     * and each call consumes one intent, so a start not read here is seen by the next call.
     */
    private fun next(a: Activity, cls: Class<*>) = shadowOf(a).nextStartedActivity.also { assertEquals(cls.name, it.component!!.className) }

    /**
     * Throws if the fragment has no view yet; the cast to T is unchecked.
     */
    private fun <T : View> Fragment.v(id: Int): T = requireView().findViewById(id)
    private fun Fragment.text(id: Int) = v<TextView>(id).text.toString()
    /**
     * A list with no adapter counts as empty instead of failing.
     */
    private fun RecyclerView.count() = adapter?.itemCount ?: 0
    /**
     * layOut runs first so the holder for position i exists; the !! fails for a position that is
     * still off screen after layout.
     */
    private fun RecyclerView.row(i: Int): View {
        layOut()
        return findViewHolderForAdapterPosition(i)!!.itemView
    }

    /**
     * Throws when no dialog has been shown yet, since the latest dialog is then null.
     */
    private fun dialog(): Dialog = ShadowDialog.getLatestDialog()
    /**
     * Every text in the dialog's view tree, buttons included, which is why tests check it with
     * contains.
     */
    private fun Dialog.title() = views(window!!.decorView).filterIsInstance<TextView>().map { it.text.toString() }
    /**
     * The cast limits this to AppCompat alert dialogs; the default presses the positive button.
     */
    private fun Dialog.press(which: Int = DialogInterface.BUTTON_POSITIVE) {
        (this as androidx.appcompat.app.AlertDialog).getButton(which).performClick(); idle()
    }
    /**
     * Clicks list item i as a tap would, which fires the dialog's item listener.
     */
    private fun Dialog.pick(i: Int) {
        (this as androidx.appcompat.app.AlertDialog).listView.let { it.performItemClick(null, i, i.toLong()) }; idle()
    }
    /**
     * Item labels in adapter order, each through toString.
     */
    private fun Dialog.items(): List<String> = (this as androidx.appcompat.app.AlertDialog).listView.adapter
        .let { a -> (0 until a.count).map { a.getItem(it).toString() } }

    /** The texts a ComposeView shows, and a click on the node that shows [text]. */
    private fun semantics(cv: ComposeView): SemanticsNode = (cv.getChildAt(0) as ViewRootForTest).semanticsOwner.unmergedRootSemanticsNode
    /**
     * Depth first: this node's texts, then its children's, in tree order.
     */
    private fun SemanticsNode.texts(): List<String> =
        config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + children.flatMap { it.texts() }
    /**
     * This node if it has a click action, else the first clickable descendant found depth first,
     * or null.
     */
    private fun SemanticsNode.clickable(): SemanticsNode? =
        takeIf { config.getOrNull(SemanticsActions.OnClick) != null } ?: children.firstNotNullOfOrNull { it.clickable() }

    /**
     * Every notification posted so far, read from the NotificationManager's shadow.
     */
    private val notifications get() = shadowOf(TestSupport.app.getSystemService(NotificationManager::class.java)).allNotifications
    private fun Notification.title() = extras.getString(Notification.EXTRA_TITLE)
    /**
     * Enqueues one run of the worker, polls its WorkInfo until done accepts it, and returns a
     * fresh WorkInfo; the default accepts any finished state, succeeded, failed or cancelled.
     */
    private fun run(worker: Class<out ListenableWorker>, done: (WorkInfo) -> Boolean = { it.state.isFinished }): WorkInfo {
        val wm = WorkManager.getInstance(TestSupport.app)
        val req = OneTimeWorkRequest.from(worker)
        wm.enqueue(req)
        until { done(wm.getWorkInfoById(req.id).get()!!) }
        return wm.getWorkInfoById(req.id).get()!!
    }

    // ── the main screen

    @Test
    fun eachRoleLandsOnItsHomeTab() {
        // Each triple pairs a role with the tab class and toolbar title it should land on.
        for ((role, tab, title) in listOf(Triple("customer", HomeFragment::class.java, "Aqualite"),
            Triple("seller", SellerDashboardFragment::class.java, "Seller workspace"),
            Triple("driver", DriverDashboardFragment::class.java, "Driver mode"),
            Triple("super_admin", AdminDashboardFragment::class.java, "Aqualite Admin"))) {
            val a = main(role)
            assertEquals(tab, a.tab!!.javaClass)
            assertEquals(title, a.binding.toolbar.title)
            // The drawer header's brand text shows the signed-in user's full name.
            val header = a.binding.navigationDrawer.getHeaderView(0)
            assertEquals(SessionManager(a).getUser()!!.full_name, header.findViewById<TextView>(R.id.tvDrawerBrand).text)
            // Torn down before the next role, so each main starts from a new activity.
            controller!!.pause().stop().destroy()
        }
    }

    /** Every drawer entry and every tab of each role opens a screen, a tab or a dialog. */
    @Test
    fun eachRolesDrawerAndTabsOpenTheirScreens() {
        // Marks the admin tour seen so its dialog does not show on the super_admin pass and get
        // counted as a drawer or tab outcome.
        TestSupport.app.getSharedPreferences("AqualitePrefs", android.content.Context.MODE_PRIVATE).edit().putBoolean("admin_tour_seen", true).commit()
        val seen = mutableMapOf<String, String>()
        for (role in listOf("customer", "seller", "driver", "super_admin")) {
            val a = main(role)
            if (role == "customer") a.open<OrdersFragment>(R.id.nav_orders) // so "Home" has a tab to go back to
            // Names what one click did, checked in order: the simple name of a started activity,
            // else the new tab's class if the tab object changed, else "dialog" if another dialog
            // was shown (then dismissed), else null.
            fun outcome(click: () -> Unit): String? {
                val before = a.tab
                val dialogs = ShadowDialog.getShownDialogs().size
                click(); idle()
                shadowOf(a).nextStartedActivity?.let { return it.component!!.className.substringAfterLast('.') }
                // An identity check, so reselecting the same tab instance counts as no change.
                if (a.tab !== before) return a.tab!!.javaClass.simpleName
                return if (ShadowDialog.getShownDialogs().size > dialogs) "dialog".also { dialog().dismiss() } else null
            }
            val drawer = a.binding.navigationDrawer.menu
            for (i in 0 until drawer.size()) {
                val item = drawer.getItem(i)
                // Keys are role, place and title, so a repeated title in one menu overwrites the
                // earlier entry.
                seen["$role drawer ${item.title}"] = outcome { drawer.performIdentifierAction(item.itemId, 0) } ?: "nothing"
            }
            val tabs = a.binding.bottomNav.menu
            // Clicked last to first so the first tab is reached from another tab; in forward order
            // the already selected first tab would register nothing.
            for (i in tabs.size() - 1 downTo 0) {
                val item = tabs.getItem(i)
                seen["$role tab ${item.title}"] = outcome { a.binding.bottomNav.selectedItemId = item.itemId } ?: "nothing"
            }
            controller!!.pause().stop().destroy()
        }
        // Lists by key each entry whose click led nowhere.
        assertEquals(emptyList<String>(), seen.filterValues { it == "nothing" }.keys.toList())
        val expected = mapOf("customer drawer Home" to "HomeFragment", "customer drawer Wallet" to "WalletActivity",
            "customer drawer Log out" to "dialog", "customer tab Shop" to "ServicesFragment", "customer tab Cart" to "CartFragment",
            "customer tab Profile" to "ProfileFragment", "seller tab Profile" to "SellerDashboardFragment",
            "seller drawer Orders" to "SellerOrdersActivity", "driver tab Route" to "RoutePlanActivity",
            "driver drawer Deliveries" to "CustomerOrdersActivity", "super_admin drawer Orders" to "AdminOrdersActivity",
            "super_admin tab More" to "AdminDashboardFragment")
        // Mapping the expected keys through seen shows the actual outcome beside each expected one
        // on failure, with a missing key as null.
        assertEquals(expected, expected.mapValues { seen[it.key] })
    }

    @Test
    fun theAccountSwitcherSwitchesBetweenSignedInAccounts() {
        // Two sign-ins leave both accounts in the switcher, the seller being the active one.
        TestSupport.signInAs("customer")
        val a = main("seller")
        assertEquals(SellerDashboardFragment::class.java, a.tab!!.javaClass)
        val header = a.binding.navigationDrawer.getHeaderView(0)
        header.findViewById<View>(R.id.accountSwitcher).performClick(); idle()
        assertEquals(listOf("Cathy Customer (customer)", "Sam Seller (seller)", "+ Log in to an existing account", "+ Create a new account"),
            dialog().items())
        // Picking the first account restarts MainActivity and finishes this one.
        dialog().pick(0)
        next(a, MainActivity::class.java)
        assertTrue(a.isFinishing)
        val now = main(null)
        assertEquals("customer", SessionManager(now).getRole())
        assertEquals(HomeFragment::class.java, now.tab!!.javaClass)
        assertEquals("Aqualite", now.binding.toolbar.title)
        now.binding.navigationDrawer.getHeaderView(0).findViewById<View>(R.id.accountSwitcher).performClick(); idle()
        // Index 2 is the log-in-to-an-existing-account entry, which opens LoginActivity in
        // add-account mode.
        dialog().pick(2)
        assertTrue(next(now, LoginActivity::class.java).getBooleanExtra("add_account_mode", false))
    }

    @Test
    fun logoutFallsBackToTheOtherAccountThenEndsTheSession() {
        // The driver signs in first, so the customer's logout has another account to fall back to.
        TestSupport.signInAs("driver")
        val a = main("customer")
        a.binding.navigationDrawer.menu.performIdentifierAction(R.id.drawer_logout, 0); idle()
        assertTrue(dialog().title().contains("Log out?"))
        dialog().press()
        next(a, MainActivity::class.java)
        assertTrue(a.isFinishing)
        val now = main(null)
        assertEquals("driver", SessionManager(now).getRole())
        assertEquals(DriverDashboardFragment::class.java, now.tab!!.javaClass)
        // No account is left now, so this logout ends the session and opens LoginActivity.
        now.binding.navigationDrawer.menu.performIdentifierAction(R.id.drawer_logout, 0); idle()
        dialog().press()
        assertFalse(SessionManager(now).isLoggedIn())
        next(now, LoginActivity::class.java)
        assertTrue(now.isFinishing)
    }

    @Test
    fun aNewBroadcastPopsUpOnceForItsAudience() {
        insert("broadcasts", obj("title" to "Water cut", "body" to "No deliveries on Sunday", "audience" to "all"))
        main("customer")
        until { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertTrue(dialog().title().containsAll(listOf("Water cut", "No deliveries on Sunday")))
        dialog().press()
        controller!!.pause().stop().destroy()
        // After reopening, the answered broadcast must not show again; settle gives the load time
        // to return before checking.
        main(null)
        settle()
        assertFalse(dialog().isShowing)
        // A drivers-only broadcast does not show to a customer.
        insert("broadcasts", obj("title" to "Drivers only", "body" to "Fuel at depot B", "audience" to "drivers"))
        main(null)
        settle()
        assertFalse(dialog().isShowing)
        // A broadcast for customers still pops up after the earlier ones were answered or skipped.
        insert("broadcasts", obj("title" to "New bottles", "body" to "Glass 1L now in stock", "audience" to "customers"))
        main(null)
        until { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertTrue(dialog().title().contains("New bottles"))
    }

    @Test
    fun aWishlistChangeOnAnotherDeviceIsToldOnceAfterTheAppWasLeftAndReopened() {
        main("customer")
        // Two leave-and-return cycles before the change is published; one notice is expected all
        // the same.
        repeat(2) { controller!!.pause().stop().restart().resume() }
        // Waits up to 30 s for the subscription row for user 2 on topic user:2, so the publish
        // comes after it exists.
        TestSupport.waitUntil(30_000) { rows("realtime_subs") { it.get("user_id").asInt == 2 && it.s("topic") == "user:2" }.isNotEmpty() }
        synchronized(store) { RealtimeRoutes.publish(store, "user:2", "wishlist_changed") }
        // Counts the app's broadcasts with the wishlist-changed action so far.
        fun told() = shadowOf(TestSupport.app).broadcastIntents.count { it.action == "com.example.aqualiteapp.ACTION_WISHLIST_CHANGED" }
        TestSupport.waitUntil(30_000) { told() > 0 }
        // settle lets any second broadcast arrive before the count is checked to be exactly one.
        settle()
        assertEquals(1, told())
    }

    @Test
    fun theCartBadgeShowsTheCartsCount() {
        val a = main("customer")
        val home = a.tab as HomeFragment
        // Home's badge expects 2, as the cart tab's "2 items", while the bottom nav badge below
        // expects 4, so the two badges count differently.
        until { home.text(R.id.tvCartBadge) == "2" }
        assertEquals(View.VISIBLE, home.v<View>(R.id.tvCartBadge).visibility)
        a.open<CartFragment>(R.id.nav_cart)
        until { a.binding.bottomNav.getBadge(R.id.nav_cart)?.number == 4 }
        assertTrue(a.binding.bottomNav.getBadge(R.id.nav_cart)!!.isVisible)
    }

    // ── the Home tab

    @Test
    fun homeShowsEachSectionFromItsRoute() {
        val repo = TestSupport.app.appContainer.hydrationRepository
        // Logs 500 ml and keeps the resulting status, so the summary's expected text uses the
        // repository's own numbers.
        val water = runBlocking { repo.addIntake(500); repo.status.first() }
        val a = main("customer")
        val home = a.tab as HomeFragment
        val chips = home.v<LinearLayout>(R.id.catContainer)
        // Three chips: All plus one per category; the third sends "refills" as size_filter.
        until { chips.childCount == 3 }
        assertEquals(listOf("🚰 All", "📦 Bottled water", "📦 Refills"), (0 until 3).map { (chips.getChildAt(it) as Button).text.toString() })
        chips.getChildAt(2).performClick()
        assertEquals("refills", next(a, ProductListActivity::class.java).getStringExtra("size_filter"))
        val products = home.v<RecyclerView>(R.id.rvProducts)
        until { products.count() == 4 }
        assertTrue(views(products.row(1)).filterIsInstance<TextView>().any { it.text == "Aqualite 1.5L" })
        products.row(1).performClick()
        assertEquals(2, next(a, ProductDetailActivity::class.java).getIntExtra("id", 0))
        // Buy-again and the cart banner are each waited for, since they fill from separate loads.
        until { home.v<View>(R.id.cardBuyAgain).visibility == View.VISIBLE }
        assertEquals("Order 6 × 1.5L again →", home.text(R.id.btnBuyAgain))
        until { home.text(R.id.tvBannerSubtitle).isNotEmpty() }
        assertEquals("You left 2 item(s) worth KES 570 — tap to finish", home.text(R.id.tvBannerSubtitle))
        (home.v<View>(R.id.tvBannerSubtitle).parent.parent as View).performClick()
        next(a, CartActivity::class.java)
        val recs = home.v<RecyclerView>(R.id.rvRecommendations)
        until { recs.count() > 0 }
        assertEquals(View.VISIBLE, home.v<View>(R.id.tvRecommendations).visibility)
        recs.row(0).performClick() // the most ordered product that is not in the cart: the 5L
        assertEquals(3, next(a, ProductDetailActivity::class.java).getIntExtra("id", 0))
        // Team list and testimonials pager each wait for exactly one item.
        until { home.v<RecyclerView>(R.id.rvTeam).count() == 1 && home.v<ViewPager2>(R.id.vpTestimonials).adapter?.itemCount == 1 }
        until { home.text(R.id.tvCompanyName) == "Aqualite Water" }
        assertEquals("Pure water, delivered", home.text(R.id.tvHeroTagline))
        val hydration = home.v<ComposeView>(R.id.cvHydrationSummary)
        // Polled because the summary recomposes only once the hydration status is loaded.
        until { semantics(hydration).texts().contains("Water today: ${water.currentIntakeMl} / ${water.dailyGoalMl} ml") }
        // Invokes the node's OnClick action directly instead of dispatching a touch.
        semantics(hydration).clickable()!!.config[SemanticsActions.OnClick].action!!.invoke()
        next(a, HydrationActivity::class.java)
    }

    @Test
    fun homeHidesWhatACustomerHasNotGot() {
        // Cancels every order and empties the cart, so buy-again, the banner and the badge have
        // nothing to show.
        synchronized(store) { store.table("orders").forEach { it.addProperty("status", "cancelled") }; store.remove("cart_items") { true } }
        val home = main("customer").tab as HomeFragment
        until { home.v<RecyclerView>(R.id.rvProducts).count() == 4 }
        // Nothing visible appears to wait for, so settle lets the loads return; otherwise the GONE
        // checks could pass before any load ran.
        settle()
        assertEquals(View.GONE, home.v<View>(R.id.cardBuyAgain).visibility)
        assertEquals(View.GONE, (home.v<View>(R.id.tvBannerSubtitle).parent.parent as View).visibility)
        assertEquals(View.GONE, home.v<View>(R.id.tvCartBadge).visibility)
    }

    // ── the Services tab

    @Test
    fun servicesShopBySize() {
        val a = main("customer")
        val shop = a.open<ServicesFragment>(R.id.nav_shop)
        // Waits for the delivery area from the address load before clicking cards.
        until { shop.text(R.id.tvDeliverArea) == "Kilimani" }
        // Null means the extra must be absent, which the hasExtra check tells apart from a present
        // extra.
        for ((card, size) in listOf(R.id.cardPersonal to "2L", R.id.cardHome to "5L", R.id.cardOffice to "20L", R.id.cardOfficePkg to "20L",
            R.id.cardAccessories to null, R.id.btnBrowseAll to null)) {
            shop.v<View>(card).performClick()
            val i = next(a, ProductListActivity::class.java)
            assertEquals(size, i.getStringExtra("size_filter"))
            assertEquals(size != null, i.hasExtra("size_filter"))
        }
        shop.v<View>(R.id.cardSubscriptions).performClick()
        next(a, com.example.aqualiteapp.features.subscriptions.SubscriptionsActivity::class.java)
        shop.v<View>(R.id.btnDeliverTo).performClick()
        next(a, ManageAddressesActivity::class.java)
    }

    // ── the Orders and Cart tabs

    @Test
    fun ordersTabShowsMyOrdersAndOpensOne() {
        val a = main("customer")
        val tab = a.open<OrdersFragment>(R.id.nav_orders)
        val rv = tab.v<RecyclerView>(R.id.rvOrders)
        until { rv.count() == 3 }
        // Newest first, each row's first TextView being its summary line.
        assertEquals(listOf("#3 · 1.5L × 6 · in_transit", "#2 · 5L × 1 · pending", "#1 · 20L × 2 · delivered"),
            (0 until 3).map { views(rv.row(it)).filterIsInstance<TextView>().first().text.toString() })
        assertEquals(View.GONE, tab.v<View>(R.id.emptyState).visibility)
        rv.row(1).performClick()
        assertEquals(2, next(a, OrderDetailActivity::class.java).getIntExtra("order_id", 0))
        synchronized(store) { store.remove("sessions") { true } } // the sign-in expired: the orders it had are still listed
        a.open<CartFragment>(R.id.nav_cart)
        val cached = a.open<OrdersFragment>(R.id.nav_orders)
        // Once loading ends, the three orders are still listed though the session is gone.
        until { cached.v<View>(R.id.progress).visibility == View.GONE }
        assertEquals(3, cached.v<RecyclerView>(R.id.rvOrders).count())
        TestSupport.signInAs("customer")
        // Deletes every order of customer 2; the null check skips rows whose customer_id is JSON
        // null.
        synchronized(store) { store.remove("orders") { it.get("customer_id")?.takeIf { !it.isJsonNull }?.asInt == 2 } }
        a.open<CartFragment>(R.id.nav_cart)
        val again = a.open<OrdersFragment>(R.id.nav_orders)
        // With no orders, the empty state shows.
        until { again.v<View>(R.id.emptyState).visibility == View.VISIBLE }
        assertEquals(0, again.v<RecyclerView>(R.id.rvOrders).count())
    }

    @Test
    fun cartTabShowsTheCartChecksOutAndClears() {
        val a = main("customer")
        val cart = a.open<CartFragment>(R.id.nav_cart)
        // Waits for the cart load; the total is subtotal 570 plus delivery 150 = 720.
        until { cart.text(R.id.tvItemCount) == "2 items" }
        assertEquals(listOf("Subtotal: KSh 570", "Delivery: KSh 150", "Total: KSh 720"),
            listOf(R.id.tvSubtotal, R.id.tvDeliveryFee, R.id.tvTotal).map { cart.text(it) })
        assertTrue(views(cart.v<RecyclerView>(R.id.rvCart).row(0)).filterIsInstance<TextView>().any { it.text == "Qty 3 · KSh 270" })
        cart.v<View>(R.id.btnCheckout).performClick()
        next(a, CheckoutActivity::class.java)
        // Clear also removes the cart's rows from the store: no cart_items row of cart 1 is left.
        cart.v<View>(R.id.btnClear).performClick()
        until { cart.v<View>(R.id.emptyState).visibility == View.VISIBLE }
        assertEquals("0 items", cart.text(R.id.tvItemCount))
        assertEquals(View.GONE, cart.v<View>(R.id.summaryCard).visibility)
        assertTrue(rows("cart_items").none { it.get("cart_id").asInt == 1 })
        // The bottom nav badge hides once the cart is empty.
        until { a.binding.bottomNav.getBadge(R.id.nav_cart)?.isVisible == false }
        cart.v<View>(R.id.btnStartShopping).performClick()
        next(a, ProductListActivity::class.java)
    }

    // ── the Profile tab

    @Test
    fun profileTabLinksAndDeletesTheAccountWithItsReason() {
        val a = main("customer")
        val profile = a.open<ProfileFragment>(R.id.nav_profile)
        assertEquals("Cathy Customer", profile.text(R.id.tvProfileName))
        assertEquals("customer@aqualite.local", profile.text(R.id.tvProfileEmail))
        for ((button, screen) in listOf(R.id.btnEditProfile to ProfileActivity::class.java, R.id.btnManageAddresses to ManageAddressesActivity::class.java,
            R.id.btnOrderHistory to CustomerOrdersActivity::class.java, R.id.btnGiftCards to GiftCardsActivity::class.java,
            R.id.btnReviews to ReviewsActivity::class.java, R.id.btnVoice to VoiceOrderActivity::class.java,
            R.id.btnSettings to com.example.aqualiteapp.features.settings.SettingsActivity::class.java)) {
            profile.v<View>(button).performClick()
            next(a, screen)
        }
        // Opens the delete dialog, types the reason into its single EditText and confirms.
        fun delete(reason: String) {
            profile.v<View>(R.id.btnDeleteAccount).performClick(); idle()
            views(dialog().window!!.decorView).filterIsInstance<EditText>().single().setText(reason)
            dialog().press()
        }
        // The two-letter reason is refused with a toast and user 2 stays.
        delete("no")
        assertEquals("Please provide a short reason", ShadowToast.getTextOfLatestToast())
        assertTrue(rows("users").any { it.get("id").asInt == 2 })
        // A longer reason deletes user 2, finishes the activity and records the reason in
        // account_deletions.
        delete("Moving abroad")
        until { rows("users").none { it.get("id").asInt == 2 } }
        until { a.isFinishing }
        assertEquals("Moving abroad", rows("account_deletions").single().s("reason"))
        assertFalse(SessionManager(a).isLoggedIn())
        next(a, LoginActivity::class.java)
    }

    @Test
    fun deletingTheAccountFailsWhenTheSessionHasEnded() {
        val a = main("customer")
        val profile = a.open<ProfileFragment>(R.id.nav_profile)
        // With every session removed the delete request fails; the user row and the local sign-in
        // must both survive.
        synchronized(store) { store.remove("sessions") { true } }
        profile.v<View>(R.id.btnDeleteAccount).performClick(); idle()
        views(dialog().window!!.decorView).filterIsInstance<EditText>().single().setText("Moving abroad")
        dialog().press()
        until { ShadowToast.getTextOfLatestToast() == "Could not delete account" }
        assertTrue(rows("users").any { it.get("id").asInt == 2 })
        assertTrue(SessionManager(a).isLoggedIn())
    }

    // ── the dashboards

    @Test
    fun sellerDashboardShowsThisMonthsTargetAndOpensTheSellersScreens() {
        // Targets are keyed by month as yyyy-MM, so the row is made for the current month.
        val month = SimpleDateFormat("yyyy-MM", Locale.US).format(Date())
        insert("targets", obj("seller_id" to 3, "target_month" to month, "target_bottles" to 10, "target_revenue" to 5000.0, "commission_rate" to 5.0))
        // Re-inserts a deep copy of order 1 without its id and created_at.
        insert("orders", rows("orders") { it.get("id").asInt == 1 }.single().apply { remove("id"); remove("created_at") })
        val a = main("seller")
        val dash = a.tab as SellerDashboardFragment
        until { dash.text(R.id.tvTargetStatus) == "2 / 10 bottles · KSh 600 / 5000" }
        assertEquals(2, dash.v<android.widget.ProgressBar>(R.id.pbTarget).progress)
        for ((button, screen) in listOf(R.id.btnMyOrders to SellerOrdersActivity::class.java, R.id.btnMyProducts to SellerProductsActivity::class.java,
            R.id.btnEarnings to SellerEarningsActivity::class.java, R.id.btnStoreSettings to StoreSettingsActivity::class.java,
            R.id.btnOpenSellerPortal to com.example.aqualiteapp.features.portal.WebPortalActivity::class.java)) {
            dash.v<View>(button).performClick()
            next(a, screen)
        }
    }

    @Test
    fun driverDashboardShowsTodaysDeliveriesAndItsButtons() {
        val a = main("driver")
        val dash = a.tab as DriverDashboardFragment
        // Waits for assigned order 3 in the preview.
        until { dash.text(R.id.tvAssignedPreview) == "#3 · Kilimani · in_transit · KES 640" }
        for ((button, screen) in listOf(R.id.btnDriverDeliveries to CustomerOrdersActivity::class.java, R.id.btnDriverRoute to RoutePlanActivity::class.java,
            R.id.btnDriverEmptyBottles to EmptyBottlesActivity::class.java,
            R.id.btnDriverChats to com.example.aqualiteapp.features.chat.ChatListActivity::class.java)) {
            dash.v<View>(button).performClick()
            next(a, screen)
        }
        settle() // the loads of onViewCreated and onResume are both back
        // Marking order 3 delivered and pausing then resuming reloads the preview, which then has
        // no active delivery.
        synchronized(store) { store.find("orders", 3)!!.addProperty("status", "delivered") }
        controller!!.pause().resume()
        until { dash.text(R.id.tvAssignedPreview) == "No active deliveries assigned right now." }
    }

    @Test
    fun adminDashboardShowsTheKpisTheTourOnceAndOpensEachModule() {
        val a = main("super_admin")
        until { ShadowDialog.getLatestDialog()?.isShowing == true }
        // The tour has five dialogs: four with Next, then a last one whose press marks
        // admin_tour_seen.
        repeat(4) { assertTrue(dialog().title().contains("Next")); dialog().press() }
        assertTrue(dialog().title().contains("You are ready"))
        dialog().press()
        assertTrue(a.getSharedPreferences("AqualitePrefs", android.content.Context.MODE_PRIVATE).getBoolean("admin_tour_seen", false))
        val dash = a.tab as AdminDashboardFragment
        fun kpis() = listOf(R.id.tvTotalOrders, R.id.tvTotalRevenue, R.id.tvCustomers, R.id.tvOpenTickets).map { dash.text(it) }
        // Each poll advances the main looper's clock by one second, so delayed posts run before
        // the KPIs are read.
        until { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); kpis() == listOf("4", "KSh 600", "2", "1") }
        // A module is a view with an id whose direct child is tvModuleTitle; the parent check
        // drops ancestors holding a title deeper down.
        val modules = views(dash.requireView()).filter { it.findViewById<TextView>(R.id.tvModuleTitle) != null && it.id != View.NO_ID &&
            it.findViewById<TextView>(R.id.tvModuleTitle).parent === it }
        // Maps each module's title to the activity its click started, or null; a repeated title
        // would overwrite an entry.
        val opened = modules.associate { m ->
            m.performClick()
            m.findViewById<TextView>(R.id.tvModuleTitle).text.toString() to shadowOf(a).nextStartedActivity?.component?.className?.substringAfterLast('.')
        }
        assertEquals(33, opened.size)
        assertEquals(emptyList<String>(), opened.filterValues { it == null }.keys.toList())
        assertEquals(listOf("AdminOrdersActivity", "AdminThemeColorActivity", "AdminPageContentActivity", "AdminPreviewActivity"),
            listOf("Orders", "Theme", "Page CMS", "Store preview").map { opened[it] })
        controller!!.pause().stop().destroy()
        // Reopening after teardown must show no new dialog, as the tour is marked seen.
        val dialogs = ShadowDialog.getShownDialogs().size
        main(null)
        idle()
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size)
    }

    // ── background work

    @Test
    fun theAppSchedulesItsThreeWorkers() {
        val wm = WorkManager.getInstance(TestSupport.app)
        for ((name, worker) in listOf("data_sync" to DataSyncWorker::class.java, "smart_refill" to SmartRefillWorker::class.java,
            "subscription_reminder" to SubscriptionReminderWorker::class.java)) {
            // single fails unless exactly one work item is registered under each unique name.
            val info = wm.getWorkInfosForUniqueWork(name).get().single()
            assertTrue(info.tags.contains(worker.name))
            assertTrue(info.periodicityInfo != null)
        }
    }

    @Test
    fun dataSyncReRegistersTheDeviceToken() {
        runBlocking { TestSupport.app.appContainer.appPreferences.setFcmToken("fcm-token-1") }
        assertEquals(WorkInfo.State.SUCCEEDED, run(DataSyncWorker::class.java).state) // signed out: not registered, still done
        assertTrue(rows("devices").isEmpty())
        TestSupport.signInAs("customer")
        assertEquals(WorkInfo.State.SUCCEEDED, run(DataSyncWorker::class.java).state)
        val device = rows("devices").single()
        assertEquals(listOf("fcm-token-1", "android", "2"), listOf(device.s("fcm_token"), device.s("platform"), device.s("user_id")))
    }

    @Test
    fun smartRefillRemindsPastEightyPercentOfTheGoal() {
        val repo = TestSupport.app.appContainer.hydrationRepository
        val start = runBlocking { repo.status.first() } // what is logged so far: a goal whose 80% lies above it
        // Integer division makes the goal a multiple of 5, so goal * 4 / 5 is exact; e.g. 1000 ml
        // logged gives goal 5 × (250 + 500) = 3750, whose 80% of 3000 lies above 1000.
        val goal = 5 * (start.currentIntakeMl / 4 + 500)
        // Intake now equals 80% of the goal exactly, which must not trigger the reminder; the next
        // 100 ml goes past it.
        runBlocking { repo.setGoal(goal); repo.addIntake(goal * 4 / 5 - start.currentIntakeMl) }
        run(SmartRefillWorker::class.java)
        assertTrue(notifications.none { it.title() == "Stay Hydrated!" })
        runBlocking { repo.addIntake(100) }
        run(SmartRefillWorker::class.java)
        assertEquals("You're almost at your goal! Need to refill your bottles soon?",
            notifications.single { it.title() == "Stay Hydrated!" }.extras.getString(Notification.EXTRA_TEXT))
        // Puts the goal back to its value before the test.
        runBlocking { repo.setGoal(start.dailyGoalMl) }
    }

    @Test
    fun subscriptionReminderCountsTheActiveSubscriptions() {
        // Waits until the first attempt ends with the work queued again, the signed-out outcome.
        run(SubscriptionReminderWorker::class.java) { it.runAttemptCount == 1 && it.state == WorkInfo.State.ENQUEUED } // signed out: retried later
        TestSupport.signInAs("customer")
        insert("subscriptions", obj("customer_id" to 2, "bottle_size" to "5L", "quantity" to 1, "frequency" to "weekly", "status" to "paused",
            "next_delivery" to "2025-02-11"))
        assertEquals(WorkInfo.State.SUCCEEDED, run(SubscriptionReminderWorker::class.java).state)
        val n = notifications.single { it.title() == "Upcoming deliveries" }
        assertEquals("You have 1 scheduled Aqualite delivery(ies). Tap to manage.", n.extras.getString(Notification.EXTRA_TEXT))
    }

    // ── the hydration shortcut

    @Test
    fun theHydrationShortcutOpensHydration() {
        // single fails unless exactly one dynamic shortcut has the id log_water.
        val shortcut = ShortcutManagerCompat.getDynamicShortcuts(TestSupport.app).single { it.id == "log_water" }
        assertEquals("Log Water", shortcut.shortLabel)
        assertEquals(HydrationActivity::class.java.name, shortcut.intent.component!!.className)
        // Starting the shortcut's own intent must leave the activity open and show no toast.
        val hydration = Robolectric.buildActivity(HydrationActivity::class.java, shortcut.intent).setup().get()
        assertFalse(hydration.isFinishing)
        assertNull(ShadowToast.getTextOfLatestToast())
    }
}
