/*
 * Shows a statistics screen whose content depends on the session role. A customer sees totals
 * worked out from their own delivered orders, and any other role sees a dashboard read from one
 * admin endpoint. onCreate inflates the binding and picks exactly one of the two loaders. Both
 * loaders run as lifecycleScope coroutines and write into the same binding views. The customer
 * path reuses the dashboard's count views and labels to show money figures, empties the three list
 * sections, and then fills only the series section.
 */
package com.example.aqualiteapp

import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.example.aqualiteapp.databinding.ActivityAnalyticsBinding
import com.example.aqualiteapp.models.DailySeries
import com.example.aqualiteapp.models.Order
import com.example.aqualiteapp.models.TopProduct
import com.example.aqualiteapp.models.TopSeller
import com.example.aqualiteapp.network.JsonExt
import com.example.aqualiteapp.network.RetrofitClient
import com.example.aqualiteapp.utils.SessionManager
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

class AnalyticsActivity : AppCompatActivity() {
    /**
     * Assigned in onCreate before either loader starts; the loaders use it from lifecycleScope
     * coroutines, which resume on the main thread.
     */
    private lateinit var binding: ActivityAnalyticsBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAnalyticsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        binding.toolbar.setNavigationOnClickListener { finish() }

        val session = SessionManager(this)
        // The role must equal "customer" exactly; any other result from getRole, whatever its case
        // or value, loads the admin dashboard.
        if (session.getRole() == "customer") {
            setupCustomerView()
        } else {
            load()
        }
    }

    private fun setupCustomerView() {
        binding.toolbar.title = "My Spending & Savings"
        // Clear the generic dashboard sections for customers
        binding.layoutSeries.removeAllViews()
        binding.layoutTopProducts.removeAllViews()
        binding.layoutTopSellers.removeAllViews()

        lifecycleScope.launch {
            // Any network or parse error shows a message, though the screen can be left partly updated.
            try {
                // Customer savings tracking
                val response = RetrofitClient.apiService.getOrders()
                // An unsuccessful response leaves the views as inflated and shows no message; only
                // a thrown exception leads to the toast.
                if (response.isSuccessful) {
                    val json = response.body()
                    // A missing, null or malformed "orders" value becomes an empty list, so both
                    // totals then show KSh 0.
                    val ordersArr = if (json != null && json.has("orders") && !json.get("orders").isJsonNull) {
                        runCatching { JsonExt.gson.fromJson<List<Order>>(json.get("orders"), object : TypeToken<List<Order>>() {}.type) }.getOrNull() ?: emptyList()
                    } else emptyList()
                    
                    // The status is lowercased first, so "Delivered" and "DELIVERED" both count;
                    // orders with any other status are left out of every total.
                    val delivered = ordersArr.filter { it.status.lowercase() == "delivered" }
                    // The sum is truncated by toLong when shown, so 149.9 is displayed as KSh 149.
                    val moneySpent = delivered.sumOf { it.total_amount }
                    var litersBought = 0.0
                    delivered.forEach { order ->
                        val size = order.bottle_size.uppercase()
                        if (size.contains("L")) {
                            // Only sizes containing "L" count, with the unit stripped: "20L"
                            // gives 20.0 and "500ML" gives 0.5. A size that does not parse adds
                            // 0.0.
                            val v = if (size.contains("ML")) size.replace("ML", "").trim().toDoubleOrNull()?.div(1000.0) ?: 0.0 else size.replace("L", "").toDoubleOrNull() ?: 0.0
                            litersBought += v
                        }
                    }
                    
                    // Estimated savings of 13 KSh per liter
                    val savings = litersBought * 13.0

                    // These two views are the dashboard's customer and seller counts, reused here
                    // for money; the labels below are rewritten to match.
                    binding.tvCustomers.text = "KSh ${moneySpent.toLong()}"
                    binding.tvSellers.text = "KSh ${savings.toLong()}"
                    binding.tvLabel1.text = "Total Spent"
                    binding.tvLabel2.text = "Total Saved"
                    
                    // Summary message in the series section
                    val msg = TextView(this@AnalyticsActivity).apply {
                        // Liters are printed as a raw Double, such as 40.0, and the bottle figure
                        // is liters times two truncated to an Int: 40.0 gives 80.
                        text = "You've ordered $litersBought liters of pure water! 💧\nBy choosing BlueDrop, you've avoided approx. ${(litersBought * 2).toInt()} small plastic bottles."
                        setPadding(16, 24, 16, 24)
                        textSize = 15f
                        textAlignment = View.TEXT_ALIGNMENT_CENTER
                    }
                    binding.layoutSeries.addView(msg)
                }
            } catch (e: Exception) {
                // Cancellation is rethrown so that leaving the screen does not show an error
                // toast.
                if (e is CancellationException) throw e
                Toast.makeText(this@AnalyticsActivity, "Could not load your spending summary", Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun load() {
        lifecycleScope.launch {
            // Any exception stops the remaining sections from updating, and a message is shown.
            try {
                val res = RetrofitClient.apiService.getAdminDashboard()
                // A null body ends the coroutine without touching any view or showing a message.
                val json = res.body() ?: return@launch
                val stats = json.getAsJsonObject("stats")
                // Each count falls back to 0 only when its key is absent from "stats".
                binding.tvCustomers.text = (stats.get("customers")?.asInt ?: 0).toString()
                binding.tvSellers.text = (stats.get("sellers")?.asInt ?: 0).toString()
                binding.tvOrders.text = (stats.get("orders")?.asInt ?: 0).toString()
                binding.tvDelivered.text = (stats.get("delivered")?.asInt ?: 0).toString()
                binding.tvRevenue.text = "KSh ${stats.get("revenue")?.asLong ?: 0}"
                binding.tvRevenueToday.text = "KSh ${stats.get("revenue_today")?.asLong ?: 0}"
                binding.tvActiveSubs.text = (stats.get("active_subs")?.asInt ?: 0).toString()
                binding.tvOpenTickets.text = (stats.get("open_tickets")?.asInt ?: 0).toString()

                // Series, top products and top sellers share one pattern: an absent, null or
                // unparseable array renders as an empty section instead of failing the whole load.
                val series = if (json.has("series") && !json.get("series").isJsonNull) {
                    runCatching { JsonExt.gson.fromJson<List<DailySeries>>(json.get("series"), object : TypeToken<List<DailySeries>>() {}.type) }.getOrNull() ?: emptyList()
                } else emptyList()
                // Clearing before adding rows keeps a later load from stacking new rows under old
                // ones.
                binding.layoutSeries.removeAllViews()
                // Only the last 14 entries are kept, in the order received; a 30-entry series
                // shows entries 17 to 30, and a shorter list is shown whole.
                series.takeLast(14).forEach {
                    val tv = TextView(this@AnalyticsActivity).apply {
                        // Revenue is truncated to a whole number, so 1999.5 is shown as KSh 1999.
                        text = "${it.d}: ${it.c} orders, KSh ${it.r.toLong()}"
                        setPadding(0, 8, 0, 8)
                    }
                    binding.layoutSeries.addView(tv)
                }

                val topProducts = if (json.has("topProducts") && !json.get("topProducts").isJsonNull) {
                    runCatching { JsonExt.gson.fromJson<List<TopProduct>>(json.get("topProducts"), object : TypeToken<List<TopProduct>>() {}.type) }.getOrNull() ?: emptyList()
                } else emptyList()
                binding.layoutTopProducts.removeAllViews()
                // All top products are listed in server order, with no limit on their number.
                topProducts.forEach {
                    val tv = TextView(this@AnalyticsActivity).apply {
                        text = "• ${it.bottle_size}: ${it.c} orders, KSh ${it.r.toLong()}"
                        setPadding(0, 8, 0, 8)
                    }
                    binding.layoutTopProducts.addView(tv)
                }

                val topSellers = if (json.has("topSellers") && !json.get("topSellers").isJsonNull) {
                    runCatching { JsonExt.gson.fromJson<List<TopSeller>>(json.get("topSellers"), object : TypeToken<List<TopSeller>>() {}.type) }.getOrNull() ?: emptyList()
                } else emptyList()
                binding.layoutTopSellers.removeAllViews()
                topSellers.forEach {
                    val tv = TextView(this@AnalyticsActivity).apply {
                        text = "• ${it.full_name}: KSh ${it.r.toLong()} (${it.c} orders)"
                        setPadding(0, 8, 0, 8)
                    }
                    binding.layoutTopSellers.addView(tv)
                }
            } catch (e: Exception) {
                // Rethrowing cancellation stops a closed screen from reporting a dashboard
                // failure.
                if (e is CancellationException) throw e
                Toast.makeText(this@AnalyticsActivity, "Could not load dashboard", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
