/*
 * Runs the signed-in user's main screen. It sends the user to login when there is no session,
 * picks a starting fragment from launch extras or the stored role, and builds a bottom navigation,
 * drawer menu, title and drawer header for that role. Bottom-nav and drawer selections either swap
 * the fragment in the container through loadFragment or start separate screens. Each onStart
 * checks the server maintenance flag for non-admins, shows the PIN lock when it is enabled, pops
 * up the newest unseen broadcast and subscribes to the user's realtime topic; onStop cancels that
 * subscription. SessionManager supplies the role, user and account data read throughout.
 */
package com.example.aqualiteapp

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.view.GravityCompat
import androidx.core.view.children
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import coil.Coil
import coil.request.ImageRequest
import coil.transform.CircleCropTransformation
import com.example.aqualiteapp.core.BaseActivity
import com.example.aqualiteapp.databinding.ActivityMainBinding
import com.example.aqualiteapp.features.chat.ChatListActivity
import com.example.aqualiteapp.features.expenses.ExpenseActivity
import com.example.aqualiteapp.features.hydration.HydrationActivity
import com.example.aqualiteapp.features.lock.LockActivity
import com.example.aqualiteapp.features.loyalty.LoyaltyActivity
import com.example.aqualiteapp.features.payment.PaymentMethodsActivity
import com.example.aqualiteapp.features.portal.WebPortalActivity
import com.example.aqualiteapp.features.search.SearchActivity
import com.example.aqualiteapp.features.settings.SettingsActivity
import com.example.aqualiteapp.features.subscriptions.SubscriptionsActivity
import com.example.aqualiteapp.features.wishlist.WishlistActivity
import com.example.aqualiteapp.fragments.AdminDashboardFragment
import com.example.aqualiteapp.fragments.CartFragment
import com.example.aqualiteapp.fragments.DriverDashboardFragment
import com.example.aqualiteapp.fragments.HomeFragment
import com.example.aqualiteapp.fragments.OrderFragment
import com.example.aqualiteapp.fragments.OrdersFragment
import com.example.aqualiteapp.fragments.ProfileFragment
import com.example.aqualiteapp.fragments.SellerDashboardFragment
import com.example.aqualiteapp.fragments.ServicesFragment
import com.example.aqualiteapp.models.Broadcast
import com.example.aqualiteapp.network.JsonExt
import com.example.aqualiteapp.network.RetrofitClient
import com.example.aqualiteapp.utils.NavTransitions
import com.example.aqualiteapp.utils.SessionManager
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.first

class MainActivity : BaseActivity() {

    /**
     * Assigned only after the login check passes. Reading it on the redirect path would throw,
     * because onCreate returns before inflation.
     */
    lateinit var binding: ActivityMainBinding
    private lateinit var sessionManager: SessionManager
    /**
     * Holds the coroutine that collects realtime events, started in onStart, so that onStop can
     * cancel it.
     */
    private var realtimeJob: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Security Check
        sessionManager = SessionManager(this)
        // The return after finish() is required, because everything below touches binding, which
        // is never inflated on this path.
        if (!sessionManager.isLoggedIn()) {
            startActivity(Intent(this, LoginActivity::class.java))
            finish()
            return
        }

        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setSupportActionBar(binding.toolbar)
        binding.toolbar.setNavigationIcon(R.drawable.ic_menu)
        binding.toolbar.setNavigationOnClickListener {
            binding.root.openDrawer(GravityCompat.START)
        }

        // Runs only on a fresh launch. On recreation the fragment manager restores the previous
        // fragment, and loading one here would replace it.
        if (savedInstanceState == null) {
            val shortcutAction = intent?.getStringExtra("shortcut_action")
            val openTab = intent?.getStringExtra("open_tab")
            // Branches are tried in order: checkout action or cart tab, then the other open_tab
            // values, then shortcut actions, then the role's landing fragment. For example,
            // open_tab "orders" together with shortcut "new_order" opens OrdersFragment, because
            // open_tab is checked first.
            when {
                intent?.action == "aqualite.action.CHECKOUT" ||
                    openTab == "cart" -> loadFragment(CartFragment())
                openTab == "orders" -> loadFragment(OrdersFragment())
                openTab == "shop"   -> loadFragment(ServicesFragment())
                shortcutAction == "new_order" -> {
                    loadFragment(OrderFragment())
                }
                shortcutAction == "track_latest" -> {
                    loadFragment(OrdersFragment())
                }
                else -> loadFragment(landingFragmentFor(sessionManager.getRole()))
            }
            // This is separate from the when above. For a customer, "track_latest" loads the
            // orders tab and also opens the full orders screen on top of it.
            if (shortcutAction == "track_latest" && sessionManager.getRole() == "customer") {
                startActivity(Intent(this, CustomerOrdersActivity::class.java))
            }
        }

        // setupRoleChrome clears and inflates the role's menus and header, and the listeners
        // attached next receive selections from those menus.
        setupRoleChrome()
        setupNavigation()
        setupDrawer()
        setupEliteDrawer()
        observeCartUpdates()
    }

    /** Keeps the Cart tab badge in sync with the local cart. */
    private fun observeCartUpdates() {
        // The cast assumes the application class is AqualiteApp; the cart repository comes from
        // its container.
        val repo = (application as AqualiteApp).appContainer.cartRepository
        // Collection is tied to lifecycleScope, not a started state, so the badge keeps updating
        // until the activity is destroyed.
        lifecycleScope.launch {
            repo.observeCart().collect { items ->
                val total = items?.sumOf { it.quantity } ?: 0
                val badge = binding.bottomNav.getOrCreateBadge(R.id.nav_cart)
                badge.isVisible = total > 0
                badge.number = total
            }
        }
    }

    private fun setupEliteDrawer() {
        // Uses the first header view of the drawer; setupEliteDrawer and bindDrawerHeader both
        // expect the same header layout.
        val headerView = binding.navigationDrawer.getHeaderView(0)
        val accountSwitcher = headerView.findViewById<View>(R.id.accountSwitcher)
        val ivBg = headerView.findViewById<ImageView>(R.id.ivDrawerBg)
        
        accountSwitcher.setOnClickListener {
            showAccountSwitcher()
        }

        binding.root.addDrawerListener(object : DrawerLayout.SimpleDrawerListener() {
            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
                // Shrink and shift the main content as the drawer opens
                val scale = 1f - (slideOffset * 0.08f)
                binding.fragmentContainer.scaleX = scale
                binding.fragmentContainer.scaleY = scale
                binding.fragmentContainer.translationX = slideOffset * 100f
                
                // Parallax effect on drawer background
                ivBg.translationX = (slideOffset - 1f) * 200f
                ivBg.scaleX = 1f + slideOffset * 0.1f
                ivBg.scaleY = 1f + slideOffset * 0.1f
            }

            override fun onDrawerOpened(drawerView: View) {
                // Stagger items one after another for "Elite" feel
                staggerMenuItems()
            }
        })
    }

    private fun staggerMenuItems() {
        // The menu is expected as the drawer's first child. If that child is not a ViewGroup, the
        // items are left as they are.
        val menuView = binding.navigationDrawer.getChildAt(0) as? ViewGroup ?: return
        // Each item is hidden, then fades in over 300 ms after 100 + 40 × index ms, so item 0
        // starts at 100 ms and item 5 at 300 ms.
        menuView.children.forEachIndexed { index, view ->
            view.alpha = 0f
            view.animate()
                .alpha(1f)
                .setStartDelay(100L + (index * 40L))
                .setDuration(300)
                .start()
        }
    }

    private fun showAccountSwitcher() {
        val accounts = sessionManager.getAccounts()
        // Rows are the stored accounts in order, then two fixed action rows. With 2 accounts,
        // indexes 0 and 1 are accounts, 2 is log in and 3 is create, which is how the when below
        // maps which.
        val items = accounts.map { "${it.full_name} (${it.role})" }.toMutableList()
        items.add("+ Log in to an existing account")
        items.add("+ Create a new account")

        MaterialAlertDialogBuilder(this)
            .setTitle("Switch Account")
            .setItems(items.toTypedArray()) { _, which ->
                when (which) {
                    accounts.size -> {
                        val intent = Intent(this, LoginActivity::class.java)
                        intent.putExtra("add_account_mode", true)
                        startActivity(intent)
                    }
                    accounts.size + 1 -> {
                        val intent = Intent(this, RegisterActivity::class.java)
                        intent.putExtra("add_account_mode", true)
                        startActivity(intent)
                    }
                    else -> {
                        val selected = accounts[which]
                        // Picking the account that is already active does nothing beyond closing
                        // the dialog.
                        if (selected.id != sessionManager.getUserId()) {
                            sessionManager.switchAccount(selected.id)
                            // a fresh start, not recreate(): that would restore the previous account's tab
                            startActivity(Intent(this, MainActivity::class.java)); finish()
                        }
                    }
                }
            }
            .show()
    }

    /**
     * Swap bottom nav, drawer menu, and title based on the signed-in role.
     * Called on activity create, also when the account switcher starts the screen afresh.
     */
    private fun setupRoleChrome() {
        // Any role other than the three named ones, including customer, falls to the else branch.
        val role = sessionManager.getRole()
        // Both menus are cleared first, because inflateMenu adds items to the existing menu rather
        // than replacing it.
        binding.bottomNav.menu.clear()
        binding.navigationDrawer.menu.clear()

        when (role) {
            "super_admin" -> {
                binding.bottomNav.inflateMenu(R.menu.bottom_nav_admin)
                binding.navigationDrawer.inflateMenu(R.menu.drawer_menu_admin)
                title = "Aqualite Admin"
                bindDrawerHeader(roleLabel = "Super Admin", subtitle = "Control centre")
            }
            "driver" -> {
                binding.bottomNav.inflateMenu(R.menu.bottom_nav_driver)
                binding.navigationDrawer.inflateMenu(R.menu.drawer_menu_driver)
                title = "Driver mode"
                bindDrawerHeader(roleLabel = "Driver", subtitle = "Deliveries & routes")
            }
            "seller" -> {
                // Sellers get the customer tab set; setupNavigation routes its profile tab to the
                // seller dashboard.
                binding.bottomNav.inflateMenu(R.menu.bottom_nav_menu)
                binding.navigationDrawer.inflateMenu(R.menu.drawer_menu_seller)
                title = "Seller workspace"
                bindDrawerHeader(roleLabel = "Seller", subtitle = "Store tools")
            }
            else -> {
                binding.bottomNav.inflateMenu(R.menu.bottom_nav_menu)
                binding.navigationDrawer.inflateMenu(R.menu.drawer_menu)
                title = "Aqualite"
                bindDrawerHeader(roleLabel = "Customer", subtitle = "Pure water. Delivered.")
            }
        }
    }

    private fun bindDrawerHeader(roleLabel: String, subtitle: String) {
        val header = binding.navigationDrawer.getHeaderView(0) ?: return
        val user = sessionManager.getUser()
        // Without a stored user, the name shows "Aqualite" and the email line shows the role
        // subtitle.
        val displayName = user?.full_name ?: "Aqualite"
        val email = user?.email ?: subtitle
        // Initials take the first character of each space-separated word, uppercased, and keep
        // two: "jane van doe" gives "JV". Empty pieces from repeated spaces yield no character and
        // are dropped by mapNotNull.
        val initials = displayName.split(" ")
            .mapNotNull { it.firstOrNull()?.uppercaseChar()?.toString() }
            .take(2)
            .joinToString("")
            .ifBlank { "" }

        header.findViewById<TextView>(R.id.tvDrawerBrand)?.text = displayName
        header.findViewById<TextView>(R.id.tvDrawerEmail)?.text = email
        header.findViewById<TextView>(R.id.tvDrawerSubtitle)?.text = subtitle
        header.findViewById<TextView>(R.id.tvDrawerRole)?.text = roleLabel
        header.findViewById<TextView>(R.id.tvDrawerInitials)?.text = initials

        val avatarImage = header.findViewById<ImageView>(R.id.ivDrawerAvatar)
        val avatarFrame = header.findViewById<View>(R.id.ivAvatarFrame)
        val photo = user?.profile_photo
        // A photo value starting with "http" is used as is. Any other value is treated as a
        // relative path and joined to the base host with exactly one slash, so both
        // "uploads/a.jpg" and "/uploads/a.jpg" resolve to the same address.
        val photoUrl = if (photo != null) {
            if (photo.startsWith("http")) photo
            else "https://app.example/".trimEnd('/') + "/" + photo.trimStart('/')
        } else null

        // Either the loaded photo or the initials frame is shown, never both.
        if (photoUrl != null) {
            avatarImage.visibility = View.VISIBLE
            avatarFrame.visibility = View.GONE
            
            // Coil loads the image asynchronously, crops it to a circle and crossfades it into the
            // ImageView.
            val imageLoader = Coil.imageLoader(avatarImage.context)
            val request = ImageRequest.Builder(avatarImage.context)
                .data(photoUrl)
                .target(avatarImage)
                .crossfade(true)
                .transformations(CircleCropTransformation())
                .build()
            imageLoader.enqueue(request)
        } else {
            avatarImage.visibility = View.GONE
            avatarFrame.visibility = View.VISIBLE
        }
    }

    override fun onStart() {
        super.onStart()

        // Non-admins are sent to the maintenance screen while maintenance is enabled.
        if (sessionManager.getRole() != "super_admin") {
            lifecycleScope.launch {
                // The request runs on the IO dispatcher. A failed call, a missing or null settings
                // object, or JSON that does not parse all evaluate to false, so the screen stays
                // usable when the server is unreachable.
                val maintOn = withContext(Dispatchers.IO) {
                    try {
                        val settings = RetrofitClient.apiService.getSettings().body()?.let {
                            if (it.has("settings") && !it.get("settings").isJsonNull)
                                runCatching {
                                    JsonExt.gson.fromJson<Map<String, Map<String, String>>>(
                                        it.get("settings"),
                                        object : TypeToken<Map<String, Map<String, String>>>() {}.type
                                    )
                                }.getOrNull()
                            else null
                        }
                        // Maintenance counts as on only when settings.global.maintenance_enabled
                        // is exactly the string "1"; "true" or 1.0 would not match.
                        settings?.get("global")?.get("maintenance_enabled") == "1"
                    } catch (e: Exception) {
                        false
                    }
                }
                if (maintOn) {
                    // Same flags as BaseActivity's gate, which also runs here: one maintenance screen, not two.
                    startActivity(Intent(this@MainActivity, MaintenanceActivity::class.java)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
                    finish()
                }
            }
        }

        lifecycleScope.launch {
            val prefs = (application as AqualiteApp).appContainer.appPreferences
            // first() reads the current PIN setting once. The lock screen opens on each start
            // until LockActivity.unlocked becomes true.
            if (prefs.pinEnabled.first() && !LockActivity.unlocked) {
                startActivity(Intent(this@MainActivity, LockActivity::class.java))
            }
        }

        showLatestBroadcast()

        // Subscribe to the user's realtime channel and note wishlist changes
        // made on another device.
        val uid = sessionManager.getUserId()
        // A user id of 0 or less means there is no channel to join, so realtime is skipped.
        if (uid > 0) {
            val rt = (application as AqualiteApp).appContainer.realtimeClient
            // connect() runs before subscribe, and each onStart repeats both, pairing with the
            // cancel in onStop.
            rt.connect()
            realtimeJob = lifecycleScope.launch {
                try {
                    rt.subscribe("user:$uid")
                    // The events stream is filtered by topic and event name, so events for other
                    // topics or of other kinds are ignored.
                    rt.events.collect { evt ->
                        if (evt.topic == "user:$uid" && evt.event == "wishlist_changed") {
                            // runOnUiThread posts the toast to the main thread whichever thread
                            // the collector runs on.
                            runOnUiThread {
                                Toast.makeText(this@MainActivity, "Wishlist updated on another device", Toast.LENGTH_SHORT).show()
                            }
                            // Sends an app-defined broadcast action so other screens listening for
                            // wishlist changes can refresh.
                            sendBroadcast(Intent("com.example.aqualiteapp.ACTION_WISHLIST_CHANGED"))
                        }
                    }
                } catch (_: Exception) { /* realtime is best-effort */ }
            }
        }
    }

    override fun onStop() {
        realtimeJob?.cancel() // the next onStart collects again
        super.onStop()
    }

    private fun showLatestBroadcast() {
        // Admins never get the broadcast popup.
        if (sessionManager.getRole() == "super_admin") return
        lifecycleScope.launch {
            val broadcasts = withContext(Dispatchers.IO) {
                try {
                    // Fetches broadcasts with no query parameters. A missing, null or unparsable
                    // list becomes empty.
                    val body = RetrofitClient.apiService.getBroadcasts(emptyMap()).body()
                    if (body != null && body.has("broadcasts") && !body.get("broadcasts").isJsonNull) {
                        runCatching {
                            JsonExt.gson.fromJson<List<Broadcast>>(
                                body.get("broadcasts"),
                                object : TypeToken<List<Broadcast>>() {}.type
                            )
                        }.getOrNull() ?: emptyList()
                    } else emptyList()
                } catch (e: Exception) {
                    emptyList()
                }
            }
            // The first entry in the server's list is treated as the latest. An empty list ends
            // the coroutine without a dialog.
            val latest = broadcasts.firstOrNull() ?: return@launch
            val prefs = getSharedPreferences("AqualitePrefs", MODE_PRIVATE)
            // A popup appears only when the latest id is greater than the last one shown, and the
            // default of 0 lets any positive id through the first time. With 7 stored, id 7 is
            // skipped and id 8 shows. The check also skips a finishing or destroyed activity,
            // whose window can no longer host a dialog.
            if (prefs.getInt("last_broadcast_popup", 0) >= latest.id || isFinishing || isDestroyed) return@launch
            MaterialAlertDialogBuilder(this@MainActivity)
                .setTitle(latest.title)
                .setMessage(latest.body)
                .setPositiveButton("Got it", null)
                .show()
            // The id is saved as soon as the dialog shows, so the same broadcast does not pop up
            // again whether or not it was acknowledged.
            prefs.edit().putInt("last_broadcast_popup", latest.id).apply()
        }
    }

    private fun setupDrawer() {
        // One listener covers the ids of every role's drawer, but only ids in the currently
        // inflated menu can arrive. The drawer closes after any choice, and returning true marks
        // the item as selected.
        binding.navigationDrawer.setNavigationItemSelectedListener { item ->
            when (item.itemId) {
                // ── Admin drawer ────────────────────────────────────────
                R.id.drawer_admin_home -> {
                    // Setting selectedItemId also fires the bottom-nav listener for that tab.
                    binding.bottomNav.selectedItemId = R.id.nav_admin_home
                    loadFragment(AdminDashboardFragment())
                }
                R.id.drawer_admin_analytics -> openAdmin(AnalyticsActivity::class.java)
                R.id.drawer_admin_retention -> openAdmin(RetentionActivity::class.java)
                R.id.drawer_admin_orders -> openAdmin(AdminOrdersActivity::class.java)
                R.id.drawer_admin_payments -> openAdmin(AdminPaymentsActivity::class.java)
                R.id.drawer_admin_users -> openAdmin(ManageUsersActivity::class.java)
                R.id.drawer_admin_sellers -> openAdmin(AdminSellersActivity::class.java)
                R.id.drawer_admin_drivers -> openAdmin(AdminDriversActivity::class.java)
                R.id.drawer_admin_branches -> openAdmin(BranchesActivity::class.java)
                R.id.drawer_admin_dispatch -> openAdmin(AdminDispatchActivity::class.java)
                R.id.drawer_admin_products -> openAdmin(AdminProductsActivity::class.java)
                R.id.drawer_admin_inventory -> openAdmin(AdminInventoryActivity::class.java)
                R.id.drawer_admin_bottles -> openAdmin(BottlesActivity::class.java)
                R.id.drawer_admin_support -> openAdmin(AdminSupportActivity::class.java)
                R.id.drawer_admin_broadcast -> openAdmin(AdminBroadcastActivity::class.java)
                R.id.drawer_admin_maintenance -> openAdmin(AdminMaintenanceActivity::class.java)
                R.id.drawer_admin_settings -> openAdmin(AdminSettingsActivity::class.java)
                R.id.drawer_admin_portal -> openPortal("Admin/dashboard.php", "Admin Workspace")

                // ── Seller drawer ───────────────────────────────────────
                R.id.drawer_seller_home -> {
                    // For sellers the profile tab is the dashboard tab, so selecting it keeps the
                    // bottom bar in step with the loaded fragment.
                    binding.bottomNav.selectedItemId = R.id.nav_profile
                    loadFragment(SellerDashboardFragment())
                }
                R.id.drawer_seller_orders -> openAdmin(SellerOrdersActivity::class.java)
                R.id.drawer_seller_products -> openAdmin(SellerProductsActivity::class.java)
                R.id.drawer_seller_inventory -> openAdmin(AdminInventoryActivity::class.java)
                R.id.drawer_seller_bottles -> openAdmin(BottlesActivity::class.java)
                R.id.drawer_seller_promos -> openAdmin(SellerPromosActivity::class.java)
                R.id.drawer_seller_dispatch -> openAdmin(AdminDispatchActivity::class.java)
                R.id.drawer_seller_vehicles -> openAdmin(AdminVehiclesActivity::class.java)
                R.id.drawer_seller_route -> openAdmin(RoutePlanActivity::class.java)
                R.id.drawer_seller_payouts -> openAdmin(PayoutsActivity::class.java)
                R.id.drawer_seller_earnings -> openAdmin(SellerEarningsActivity::class.java)
                R.id.drawer_seller_expense -> openAdmin(ExpenseActivity::class.java)
                R.id.drawer_seller_reviews -> openAdmin(SellerReviewsActivity::class.java)
                R.id.drawer_seller_settings -> openAdmin(StoreSettingsActivity::class.java)
                R.id.drawer_seller_portal -> openPortal("Seller/dashboard.php", "Seller Dashboard")

                // ── Driver drawer ───────────────────────────────────────
                R.id.drawer_driver_home -> loadFragment(DriverDashboardFragment())
                // Drivers reuse the customer orders screen for their order list.
                R.id.drawer_driver_orders -> startActivity(Intent(this, CustomerOrdersActivity::class.java))

                // ── Customer drawer ─────────────────────────────────────
                R.id.drawer_home -> binding.bottomNav.selectedItemId = R.id.nav_home
                R.id.drawer_search -> startActivity(Intent(this, SearchActivity::class.java))
                R.id.drawer_wishlist -> startActivity(Intent(this, WishlistActivity::class.java))
                R.id.drawer_payment_methods -> startActivity(Intent(this, PaymentMethodsActivity::class.java))
                R.id.drawer_products -> startActivity(Intent(this, ProductListActivity::class.java))
                R.id.drawer_cart -> startActivity(Intent(this, CartActivity::class.java))
                R.id.drawer_reservations -> startActivity(Intent(this, ReservationActivity::class.java))
                R.id.drawer_voice -> startActivity(Intent(this, VoiceOrderActivity::class.java))
                R.id.drawer_orders -> startActivity(Intent(this, CustomerOrdersActivity::class.java))
                R.id.drawer_reorder -> startActivity(Intent(this, ReorderActivity::class.java))
                R.id.drawer_hydration -> startActivity(Intent(this, HydrationActivity::class.java))
                R.id.drawer_wallet -> startActivity(Intent(this, WalletActivity::class.java))
                R.id.drawer_giftcards -> startActivity(Intent(this, GiftCardsActivity::class.java))
                R.id.drawer_addresses -> startActivity(Intent(this, ManageAddressesActivity::class.java))
                R.id.drawer_support -> startActivity(Intent(this, SupportActivity::class.java))
                R.id.drawer_subscriptions -> startActivity(Intent(this, SubscriptionsActivity::class.java))
                R.id.drawer_rewards -> startActivity(Intent(this, LoyaltyActivity::class.java))
                R.id.drawer_promos -> startActivity(Intent(this, PromosActivity::class.java))
                R.id.drawer_water -> startActivity(Intent(this, WaterReportsActivity::class.java))
                R.id.drawer_drivers -> startActivity(Intent(this, DriversListActivity::class.java))
                R.id.drawer_chats -> startActivity(Intent(this, ChatListActivity::class.java))
                R.id.drawer_empty_bottles -> startActivity(Intent(this, EmptyBottlesActivity::class.java))
                R.id.drawer_route_plan -> startActivity(Intent(this, RoutePlanActivity::class.java))
                R.id.drawer_calls -> startActivity(Intent(this, CallsActivity::class.java))
                R.id.drawer_reviews -> startActivity(Intent(this, ReviewsActivity::class.java))
                R.id.drawer_faq -> startActivity(Intent(this, FaqActivity::class.java))
                R.id.drawer_about -> startActivity(Intent(this, AboutActivity::class.java))
                R.id.drawer_terms -> startActivity(Intent(this, TermsActivity::class.java))
                R.id.drawer_privacy -> startActivity(Intent(this, PrivacyActivity::class.java))
                R.id.drawer_contact -> startActivity(Intent(this, ContactActivity::class.java))
                R.id.drawer_rate -> startActivity(Intent(this, RateShareActivity::class.java))

                // ── Shared ──────────────────────────────────────────────
                R.id.drawer_notifications -> startActivity(Intent(this, NotificationsActivity::class.java))
                R.id.drawer_settings -> startActivity(Intent(this, SettingsActivity::class.java))
                R.id.drawer_logout -> confirmLogout()
            }
            binding.root.closeDrawer(GravityCompat.START)
            true
        }
    }

    /**
     * Starts the screen through NavTransitions. Seller entries use it too, not only admin ones.
     */
    private fun openAdmin(cls: Class<*>) {
        NavTransitions.start(this, Intent(this, cls))
    }

    /**
     * The portal screen receives the path and the toolbar title as extras.
     */
    private fun openPortal(path: String, title: String) {
        val intent = Intent(this, WebPortalActivity::class.java)
        intent.putExtra("portal_path", path)
        intent.putExtra("portal_title", title)
        NavTransitions.start(this, intent)
    }

    private fun setupNavigation() {
        // The role is read once when the listener is attached. This stays correct because
        // switching accounts or logging out starts a new MainActivity rather than reusing this
        // one.
        val role = sessionManager.getRole()
        binding.bottomNav.setOnItemSelectedListener { item ->
            when (item.itemId) {
                // Admin bottom-nav
                R.id.nav_admin_home -> loadFragment(AdminDashboardFragment())
                R.id.nav_admin_orders -> openAdmin(AdminOrdersActivity::class.java)
                R.id.nav_admin_users -> openAdmin(ManageUsersActivity::class.java)
                R.id.nav_admin_support -> openAdmin(AdminSupportActivity::class.java)
                R.id.nav_admin_more -> loadFragment(AdminDashboardFragment())

                // Driver bottom-nav
                R.id.nav_driver_home -> loadFragment(DriverDashboardFragment())
                R.id.nav_driver_orders -> startActivity(Intent(this, CustomerOrdersActivity::class.java))
                R.id.nav_driver_route -> startActivity(Intent(this, RoutePlanActivity::class.java))

                // Customer bottom-nav
                R.id.nav_home -> loadFragment(HomeFragment())
                R.id.nav_shop -> loadFragment(ServicesFragment())
                R.id.nav_cart -> loadFragment(CartFragment())
                R.id.nav_orders -> loadFragment(OrdersFragment())
                // The profile tab opens each role's own dashboard, the same mapping
                // landingFragmentFor uses, and falls back to the customer profile.
                R.id.nav_profile -> when (role) {
                    "super_admin" -> loadFragment(AdminDashboardFragment())
                    "driver" -> loadFragment(DriverDashboardFragment())
                    "seller" -> loadFragment(SellerDashboardFragment())
                    else -> loadFragment(ProfileFragment())
                }

                // Seller returns on nav_profile via the customer tab set.
            }
            // Returning true shows the tab as selected, even for items that open a separate
            // activity.
            true
        }
    }

    /**
     * Used only for a fresh launch without a cart, tab or shortcut request.
     */
    private fun landingFragmentFor(role: String): Fragment = when (role) {
        "super_admin" -> AdminDashboardFragment()
        "driver" -> DriverDashboardFragment()
        "seller" -> SellerDashboardFragment()
        else -> HomeFragment()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Returning true after inflating main_menu makes the toolbar show its items.
        menuInflater.inflate(R.menu.main_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Search, wishlist and logout are handled here; any other id goes to the superclass.
        return when (item.itemId) {
            R.id.action_search -> {
                startActivity(Intent(this, SearchActivity::class.java))
                true
            }
            R.id.action_wishlist -> {
                startActivity(Intent(this, WishlistActivity::class.java))
                true
            }
            R.id.action_logout -> {
                confirmLogout()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // loadFragment adds no back-stack entries, so with only its transactions this count stays
        // 0 and back falls through to the dialogs below.
        if (supportFragmentManager.backStackEntryCount > 0) {
            super.onBackPressed()
            return
        }

        // Admins get three choices. Minimize keeps the task alive in the background without
        // finishing the activity.
        if (sessionManager.getRole() == "super_admin") {
            MaterialAlertDialogBuilder(this)
                .setTitle("Exit Admin Workspace?")
                .setMessage("Log out to secure the admin session.")
                .setNeutralButton("Cancel", null)
                .setNegativeButton("Minimize") { _, _ -> moveTaskToBack(true) }
                .setPositiveButton("Log out") { _, _ -> confirmLogout() }
                .show()
            return
        }

        MaterialAlertDialogBuilder(this)
            .setTitle("Exit Aqualite?")
            .setMessage("Your saved drafts will still be here when you return.")
            .setNegativeButton("Stay", null)
            .setPositiveButton("Exit") { _, _ -> finish() }
            .show()
    }

    /**
     * After logout, isLoggedIn is checked again. If another stored account remains, the screen
     * restarts for it; otherwise the user goes to login.
     */
    private fun confirmLogout() {
        MaterialAlertDialogBuilder(this)
            .setTitle("Log out?")
            .setMessage("Your other accounts will remain logged in.")
            .setNegativeButton("Cancel", null)
            .setPositiveButton("Log out") { _, _ ->
                sessionManager.logout()
                if (sessionManager.isLoggedIn()) {
                    // Fallback account available, start afresh for it instead of going to login
                    startActivity(Intent(this, MainActivity::class.java)); finish()
                } else {
                    // No accounts left, go to login
                    startActivity(Intent(this, LoginActivity::class.java))
                    finish()
                }
            }
            .show()
    }

    /** Swaps the visible fragment with slide/fade animations. */
    private fun loadFragment(fragment: Fragment) {
        // replace removes whatever fragment is in the container. The four animations are enter,
        // exit, pop enter and pop exit. commit() is asynchronous and throws if it is called after
        // the activity has saved its state.
        supportFragmentManager.beginTransaction()
            .setCustomAnimations(
                R.anim.slide_in_right, R.anim.fade_out,
                R.anim.fade_in, R.anim.slide_out_left
            )
            .replace(R.id.fragmentContainer, fragment)
            .commit()
    }
}
