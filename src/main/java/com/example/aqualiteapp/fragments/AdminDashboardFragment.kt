/*
 * Builds the admin home screen from a view binding that exists only between onCreateView and
 * onDestroyView. onViewCreated sets a greeting, gives 33 module tiles and four chips click
 * handlers that open activities through styleAndWire and wire, starts the entrance animations,
 * then calls loadStats. Pull-to-refresh and each onResume while a binding exists call loadStats
 * again. loadStats fetches the admin dashboard JSON in the view lifecycle scope, parses "stats"
 * and "series" with fallbacks, counts the KPI figures up and hands the series to
 * updatePerformanceChart, which sizes seven bars and shows a week-over-week percentage. A chain of
 * tour dialogs appears on first view until a shared-preferences flag is stored.
 */
package com.example.aqualiteapp.fragments

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.example.aqualiteapp.AdminAuditActivity
import com.example.aqualiteapp.AdminBannersActivity
import com.example.aqualiteapp.AdminBroadcastActivity
import com.example.aqualiteapp.AdminCartsActivity
import com.example.aqualiteapp.AdminCategoriesActivity
import com.example.aqualiteapp.AdminDispatchActivity
import com.example.aqualiteapp.AdminDriversActivity
import com.example.aqualiteapp.AdminExpensesActivity
import com.example.aqualiteapp.AdminFaqsActivity
import com.example.aqualiteapp.AdminFraudActivity
import com.example.aqualiteapp.AdminInventoryActivity
import com.example.aqualiteapp.AdminMaintenanceActivity
import com.example.aqualiteapp.AdminOrdersActivity
import com.example.aqualiteapp.AdminPageContentActivity
import com.example.aqualiteapp.AdminPaymentsActivity
import com.example.aqualiteapp.AdminPreviewActivity
import com.example.aqualiteapp.AdminProductsActivity
import com.example.aqualiteapp.AdminPromosActivity
import com.example.aqualiteapp.AdminReturnsActivity
import com.example.aqualiteapp.AdminSellersActivity
import com.example.aqualiteapp.AdminSettingsActivity
import com.example.aqualiteapp.AdminSupportActivity
import com.example.aqualiteapp.AdminTargetsActivity
import com.example.aqualiteapp.AdminTeamActivity
import com.example.aqualiteapp.AdminTestimonialsActivity
import com.example.aqualiteapp.AdminThemeColorActivity
import com.example.aqualiteapp.AdminVehiclesActivity
import com.example.aqualiteapp.AdminWaterReportsActivity
import com.example.aqualiteapp.AdminZonesActivity
import com.example.aqualiteapp.AnalyticsActivity
import com.example.aqualiteapp.EmptyBottlesActivity
import com.example.aqualiteapp.ManageUsersActivity
import com.example.aqualiteapp.R
import com.example.aqualiteapp.RoutePlanActivity
import com.example.aqualiteapp.databinding.FragmentAdminDashboardBinding
import com.example.aqualiteapp.features.portal.WebPortalActivity
import com.example.aqualiteapp.models.DailySeries
import com.example.aqualiteapp.models.DashboardStats
import com.example.aqualiteapp.network.JsonExt
import com.example.aqualiteapp.network.RetrofitClient
import com.example.aqualiteapp.utils.Motion
import com.example.aqualiteapp.utils.NavTransitions
import com.example.aqualiteapp.utils.SessionManager
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.launch
import java.util.Locale

/**
 * Admin home dashboard: greeting, module tiles, live KPIs and a weekly performance chart.
 */
class AdminDashboardFragment : Fragment() {

    /**
     * Holds the binding only while the view exists; it is null before onCreateView and after
     * onDestroyView.
     */
    private var _binding: FragmentAdminDashboardBinding? = null
    /**
     * Throws if read while _binding is null, so code that can run after the view is gone, such as
     * the finally block in loadStats, reads _binding with safe calls instead.
     */
    private val binding get() = _binding!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The view is not attached here because the fragment manager adds the returned root to the
        // container itself.
        _binding = FragmentAdminDashboardBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val ctx = requireContext()

        // Personalised greeting from the first word of the user's name.
        val first = SessionManager(ctx).getUserName().trim().split(" ").firstOrNull()?.takeIf { it.isNotBlank() }
        // For a stored name "  alpha beta", trimming and splitting on spaces gives "Hi, alpha". A
        // blank name splits to a single empty string, which takeIf rejects, so the fallback title
        // is shown.
        binding.tvAdminGreeting.text = if (first != null) "Hi, $first" else "Control Centre"

        // Pull-to-refresh re-pulls the stats and the chart.
        binding.swipeRefresh.setColorSchemeResources(R.color.primary)
        // The spinner started by this gesture is turned off in the finally block of loadStats.
        binding.swipeRefresh.setOnRefreshListener { loadStats() }

        // Header actions: web portal, guided tour and store preview.
        binding.btnOpenAdminPortal.setOnClickListener { openPortal("Admin/dashboard.php", "Admin Workspace") }
        // The header button starts the tour from its first step whether or not the seen flag is
        // already set.
        binding.btnAdminTour.setOnClickListener { showAdminTour(0) }
        // Opens the same activity as the "Store preview" tile further down.
        binding.btnAdminPreview.setOnClickListener {
            NavTransitions.start(requireActivity(), Intent(requireContext(), AdminPreviewActivity::class.java))
        }

        // ── Paint every module tile in the brand colour ──────────────────────
        styleAndWire(module(R.id.btnAnalytics), "Analytics", "Live KPIs", R.drawable.ic_star,
            AnalyticsActivity::class.java)
        styleAndWire(module(R.id.btnManageUsers), "System Users", "View all accounts", R.drawable.ic_profile,
            ManageUsersActivity::class.java)
        styleAndWire(module(R.id.btnManageSellers), "Sellers", "Partner stores", R.drawable.ic_profile,
            AdminSellersActivity::class.java)
        styleAndWire(module(R.id.btnAdminOrders), "Orders", "All deliveries", R.drawable.ic_order,
            AdminOrdersActivity::class.java)
        styleAndWire(module(R.id.btnAdminPayments), "Payments", "Cash & M-Pesa", R.drawable.ic_lock,
            AdminPaymentsActivity::class.java)
        styleAndWire(module(R.id.btnAdminTargets), "Targets", "Sales goals", R.drawable.ic_check_circle,
            AdminTargetsActivity::class.java)
        styleAndWire(module(R.id.btnAdminCarts), "Carts", "Live monitoring", R.drawable.ic_order,
            AdminCartsActivity::class.java)
        styleAndWire(module(R.id.btnAdminFraud), "Fraud queue", "Risk review", R.drawable.ic_lock,
            AdminFraudActivity::class.java)
        styleAndWire(module(R.id.btnAdminReturns), "Returns", "Customer requests", R.drawable.ic_star,
            AdminReturnsActivity::class.java)
        styleAndWire(module(R.id.btnAdminProducts), "Products", "Catalog", R.drawable.ic_water,
            AdminProductsActivity::class.java)
        styleAndWire(module(R.id.btnAdminPromos), "Promos", "Coupons", R.drawable.ic_star,
            AdminPromosActivity::class.java)
        styleAndWire(module(R.id.btnAdminTestimonials), "Testimonials", "Customer praise", R.drawable.ic_star,
            AdminTestimonialsActivity::class.java)
        styleAndWire(module(R.id.btnAdminTeam), "Team", "About page", R.drawable.ic_profile,
            AdminTeamActivity::class.java)
        styleAndWire(module(R.id.btnAdminZones), "Zones", "Delivery areas", R.drawable.ic_step_location,
            AdminZonesActivity::class.java)
        styleAndWire(module(R.id.btnAdminVehicles), "Vehicles", "Fleet assets", R.drawable.ic_delivery,
            AdminVehiclesActivity::class.java)
        styleAndWire(module(R.id.btnAdminBanners), "Banners", "Home promos", R.drawable.ic_star,
            AdminBannersActivity::class.java)
        styleAndWire(module(R.id.btnAdminWaterReports), "Water reports", "Quality", R.drawable.ic_check_circle,
            AdminWaterReportsActivity::class.java)
        styleAndWire(module(R.id.btnAdminSupport), "Support", "Tickets", R.drawable.ic_contact,
            AdminSupportActivity::class.java)
        styleAndWire(module(R.id.btnAdminDispatch), "Dispatch", "Runs", R.drawable.ic_delivery,
            AdminDispatchActivity::class.java)
        styleAndWire(module(R.id.btnAdminInventory), "Inventory", "Stock levels", R.drawable.ic_empty_box,
            AdminInventoryActivity::class.java)
        styleAndWire(module(R.id.btnAdminAudit), "Audit log", "Trace actions", R.drawable.ic_about,
            AdminAuditActivity::class.java)
        // Whatever the id suggests, this tile is titled "Store preview" and opens
        // AdminPreviewActivity.
        styleAndWire(module(R.id.btnCreateSeller), "Store preview", "View-only demo", R.drawable.ic_profile,
            AdminPreviewActivity::class.java)
        styleAndWire(module(R.id.btnAdminDrivers), "Drivers", "Fleet crew", R.drawable.ic_delivery,
            AdminDriversActivity::class.java)
        styleAndWire(module(R.id.btnAdminCategories), "Categories", "Groups", R.drawable.ic_empty_box,
            AdminCategoriesActivity::class.java)
        styleAndWire(module(R.id.btnAdminBroadcast), "Broadcast", "Push alerts", R.drawable.ic_email,
            AdminBroadcastActivity::class.java)
        styleAndWire(module(R.id.btnAdminSettings), "Settings", "System config", R.drawable.ic_about,
            AdminSettingsActivity::class.java)
        styleAndWire(module(R.id.btnAdminExpenses), "Expenses", "Finance", R.drawable.ic_order,
            AdminExpensesActivity::class.java)
        styleAndWire(module(R.id.btnAdminFaqs), "FAQs", "Help content", R.drawable.ic_contact,
            AdminFaqsActivity::class.java)
        styleAndWire(module(R.id.btnAdminRoutePlan), "Route plan", "AI routes", R.drawable.ic_step_location,
            RoutePlanActivity::class.java)
        styleAndWire(module(R.id.btnAdminEmptyBottles), "Empty bottles", "Returns", R.drawable.ic_water,
            EmptyBottlesActivity::class.java)
        styleAndWire(module(R.id.btnAdminMaintenance), "Maintenance", "Pause app", R.drawable.ic_lock,
            AdminMaintenanceActivity::class.java)
        styleAndWire(module(R.id.btnAdminThemeColor), "Theme", "Brand colors", R.drawable.ic_star,
            AdminThemeColorActivity::class.java)
        styleAndWire(module(R.id.btnAdminPageContent), "Page CMS", "Copy & media", R.drawable.ic_about,
            AdminPageContentActivity::class.java)

        // The chips only get a click handler, with no title or icon changes, and open the same
        // activities as the matching tiles.
        wire(binding.chipOrders, AdminOrdersActivity::class.java)
        wire(binding.chipPayments, AdminPaymentsActivity::class.java)
        wire(binding.chipSupport, AdminSupportActivity::class.java)
        wire(binding.chipDispatch, AdminDispatchActivity::class.java)

        // Motion pass — staggered reveals + count-up of the headline stats.
        animateEntrance()
        // onResume runs after this, so on first display the stats are requested again there.
        loadStats()
        // The flag is written only by markTourSeen, reached from the Skip, Close and Finish
        // buttons. A dialog dismissed any other way leaves it unset, so the tour shows again the
        // next time the view is created.
        if (!requireContext().getSharedPreferences("AqualitePrefs", Context.MODE_PRIVATE)
                .getBoolean("admin_tour_seen", false)) {
            // Posting defers the first dialog until after the current message, once onViewCreated
            // has returned and the view is attached.
            binding.root.post { showAdminTour(0) }
        }
    }

    /** Find a module tile by its id. */
    private fun module(id: Int): View = binding.root.findViewById(id)

    /** Bind one admin module tile: retitle it, tint its icon green, and wire its click. */
    private fun styleAndWire(root: View, title: String, subtitle: String, iconRes: Int, cls: Class<*>) {
        // Each lookup uses a safe call, so a tile without one of these child views keeps working
        // and simply skips that part of the styling.
        root.findViewById<TextView>(R.id.tvModuleTitle)?.text = title
        root.findViewById<TextView>(R.id.tvModuleSubtitle)?.text = subtitle
        val icon = root.findViewById<ImageView>(R.id.ivModuleIcon)
        icon?.setImageResource(iconRes)
        // Tint the icon in the primary brand colour.
        icon?.imageTintList = ContextCompat.getColorStateList(requireContext(), R.color.primary)
        // The whole tile root is made clickable, not just its icon or text.
        wire(root, cls)
    }

    /**
     * Each click builds a fresh Intent for the given activity class and routes it through
     * NavTransitions.start for the shared transition.
     */
    private fun wire(view: View, cls: Class<*>) {
        view.setOnClickListener {
            NavTransitions.start(requireActivity(), Intent(requireContext(), cls))
        }
    }

    private fun animateEntrance() {
        // loadAnimation returns a new Animation on each call, so each animated view gets its own
        // instance rather than sharing one timeline.
        val up = android.view.animation.AnimationUtils.loadAnimation(requireContext(), R.anim.fade_in_up)
        binding.kpiRow1.startAnimation(up)
        binding.kpiRow2.startAnimation(
            android.view.animation.AnimationUtils.loadAnimation(requireContext(), R.anim.fade_in_up)
        )
        binding.gridOps.startAnimation(
            android.view.animation.AnimationUtils.loadAnimation(requireContext(), R.anim.slide_in_right)
        )
        // Cascade the module tiles in one-by-one.
        binding.root.post { Motion.staggerIn(binding.gridOps) }
    }

    private fun showAdminTour(step: Int) {
        // Each entry pairs a dialog title with its message, and the list index is the step number.
        val steps = listOf(
            "Welcome, administrator" to "This dashboard is your control centre. Pull to refresh live KPIs anytime.",
            "Daily operations" to "Use Orders, Payments, Customers and Sellers to run deliveries. Confirm cash in Payments.",
            "Control the public app" to "Maintenance pauses the customer app. Page CMS and Theme change public copy and colors.",
            "Keep the service healthy" to "Dispatch, Inventory, Drivers and Support keep ops moving. Audit Log traces admin actions.",
            "You are ready" to "Use the admin sidebar for quick jumps, or open the Web Admin Portal for deep tools."
        )
        // step must be in 0..lastIndex. The callers pass only 0 or step + 1 from a non-last step,
        // which keeps it in range.
        val (title, message) = steps[step]
        // On the last step the buttons read "Close" and "Finish", and both only store the flag.
        val last = step == steps.lastIndex
        // Each step is a separate dialog. "Next" opens the next one from the button callback after
        // this dialog closes.
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(title)
            .setMessage(message)
            .setNegativeButton(if (last) "Close" else "Skip") { _, _ -> markTourSeen() }
            .setPositiveButton(if (last) "Finish" else "Next") { _, _ ->
                if (last) markTourSeen() else showAdminTour(step + 1)
            }
            .show()
    }

    /**
     * apply writes the flag asynchronously. The in-memory preferences see the new value
     * immediately.
     */
    private fun markTourSeen() {
        requireContext().getSharedPreferences("AqualitePrefs", Context.MODE_PRIVATE)
            .edit().putBoolean("admin_tour_seen", true).apply()
    }

    /**
     * The portal path is relative, for example "Admin/dashboard.php" with the title "Admin
     * Workspace" from the header button.
     */
    private fun openPortal(path: String, title: String) {
        NavTransitions.start(requireActivity(), Intent(requireContext(), WebPortalActivity::class.java).apply {
            putExtra("portal_path", path)
            putExtra("portal_title", title)
        })
    }

    private fun loadStats() {
        // The scope belongs to the view lifecycle, so the request is cancelled when the view is
        // destroyed. The resulting CancellationException is caught by the catch below, and the
        // finally block still runs.
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                // A suspending call. For a non-success response, body() is null and nothing on
                // screen changes.
                val response = RetrofitClient.apiService.getAdminDashboard()

                val body = response.body()
                if (body != null) {
                    // Defensive parsing — a missing, null or malformed field falls back to defaults.
                    val stats: DashboardStats = if (body.has("stats") && !body["stats"].isJsonNull) {
                        runCatching {
                            JsonExt.gson.fromJson<DashboardStats>(body["stats"], object : TypeToken<DashboardStats>() {}.type)
                        }.getOrNull() ?: DashboardStats()
                    } else DashboardStats()

                    // Animate the headline stats counting up.
                    Motion.countUp(binding.tvTotalOrders, stats.orders.toLong())
                    // Revenue is truncated to a whole number and shown with a "KSh " prefix.
                    Motion.countUp(binding.tvTotalRevenue, stats.revenue.toLong(), "KSh ")
                    // The Customers card counts customers plus sellers.
                    Motion.countUp(binding.tvCustomers, (stats.customers + stats.sellers).toLong())
                    Motion.countUp(binding.tvOpenTickets, stats.open_tickets.toLong())

                    // Pull the rolling series into the performance trend card.
                    val series: List<DailySeries> = if (body.has("series") && !body["series"].isJsonNull) {
                        runCatching {
                            // Parsed with the same fallbacks as the stats. A missing, null or
                            // malformed series becomes an empty list.
                            JsonExt.gson.fromJson<List<DailySeries>>(body["series"], object : TypeToken<List<DailySeries>>() {}.type)
                        }.getOrNull().orEmpty()
                    } else emptyList()

                    // An empty series still reaches the chart, which then hides the trend label.
                    updatePerformanceChart(series)
                }
            } catch (e: Exception) {
                // Preserve layout defaults silently on network failure
            } finally {
                // Always clear the pull-to-refresh spinner, success or failure.
                _binding?.swipeRefresh?.isRefreshing = false
            }
        }
    }

    /**
     * Mini performance trend from series data (last 7 days), heights
     * are weighted relative to peak. Also calculates a week-over-week trend delta.
     */
    private fun updatePerformanceChart(series: List<DailySeries>) {
        // With only 3 entries, just the first three bars are resized, and bars four to seven keep
        // their previous heights.
        val last7 = series.takeLast(7)
        if (last7.isEmpty()) {
            binding.tvPerformanceTrend.visibility = View.GONE
            return
        }

        // Raised to 1 so the ratio below never divides by zero when every day's count is 0.
        val maxCount = last7.maxOf { it.c }.coerceAtLeast(1)
        val barViews = listOf(
            binding.bar1, binding.bar2, binding.bar3, binding.bar4,
            binding.bar5, binding.bar6, binding.bar7
        )

        // Map counts to bar heights (at least 4px, at most 86dp)
        val density = resources.displayMetrics.density
        // At a density of 2.0 the tallest bar is 172 px.
        val maxBarHeightPx = (86 * density).toInt()

        last7.forEachIndexed { index, daily ->
            if (index < barViews.size) {
                val bar = barViews[index]
                val ratio = daily.c.toFloat() / maxCount
                // With a peak of 20 and a count of 5, the ratio is 0.25, giving 43 px at density
                // 2.0. A count of 0 still gets the 4 px floor so the bar stays visible.
                val targetHeight = (ratio * maxBarHeightPx).toInt().coerceAtLeast(4)
                val params = bar.layoutParams
                params.height = targetHeight
                // Reassigning the layout params is what requests a new layout with the changed
                // height.
                bar.layoutParams = params
            }
        }

        // Week-over-week trend (current week vs. prior week)
        if (series.size >= 14) {
            val currWeek = last7.sumOf { it.c }
            // The prior week is the seven entries just before the last seven. With 20 entries,
            // dropLast(7) leaves 13, and takeLast(7) picks indices 6 to 12.
            val prevWeek = series.dropLast(7).takeLast(7).sumOf { it.c }
            if (prevWeek > 0) {
                // A current week of 30 against a prior week of 24 gives 25.0, shown as "+25.0%". A
                // current week of 18 gives -25.0, whose minus sign comes from the format itself.
                val trend = ((currWeek - prevWeek).toFloat() / prevWeek) * 100f
                val sign = if (trend >= 0) "+" else ""
                // Locale.US keeps a dot as the decimal separator whatever the device locale.
                binding.tvPerformanceTrend.text = "$sign${String.format(Locale.US, "%.1f", trend)}%"
                binding.tvPerformanceTrend.visibility = View.VISIBLE
            } else {
                // A prior week of zero would mean dividing by zero, so the label is hidden
                // instead.
                binding.tvPerformanceTrend.visibility = View.GONE
            }
        } else {
            binding.tvPerformanceTrend.visibility = View.GONE
        }
    }

    override fun onResume() {
        super.onResume()
        // The binding check keeps loadStats from touching the view when no view currently exists.
        if (_binding != null) {
            loadStats()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the reference lets the destroyed view hierarchy be released while the fragment
        // instance itself may still be kept, for example on the back stack.
        _binding = null
    }
}
