/*
 * Shows a seller's earnings screen: after the toolbar is set up, a coroutine fetches orders,
 * derives delivery counts and money totals from the delivered ones, then fetches targets and lists
 * each as a text row. Both responses are JSON objects whose list field is parsed with Gson, and a
 * missing, null or unparseable list becomes empty. An exception from either request is shown as a
 * toast, and any figures already written stay on screen.
 */
package com.example.aqualiteapp

import android.os.Bundle
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.example.aqualiteapp.databinding.ActivitySellerEarningsBinding
import com.example.aqualiteapp.models.Order
import com.example.aqualiteapp.models.Target
import com.example.aqualiteapp.network.JsonExt
import com.example.aqualiteapp.network.RetrofitClient
import com.google.gson.reflect.TypeToken
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.launch

class SellerEarningsActivity : AppCompatActivity() {
    private lateinit var binding: ActivitySellerEarningsBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySellerEarningsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        binding.toolbar.setNavigationOnClickListener { finish() }

        load()
    }

    private fun load() {
        // lifecycleScope runs on the main thread and is cancelled with the activity, so the
        // binding can be updated directly after each suspending call.
        lifecycleScope.launch {
            try {
                // Retrofit's body() is null for a non-success response, which also ends in an
                // empty list.
                val ordersResp = RetrofitClient.apiService.getOrders()
                // A list that fails to parse is treated as empty
                val orders: List<Order> = ordersResp.body()
                    ?.let { b ->
                        if (b.has("orders") && !b.get("orders").isJsonNull)
                            runCatching { JsonExt.gson.fromJson<List<Order>>(b.get("orders"), object : TypeToken<List<Order>>() {}.type) }.getOrNull() ?: emptyList()
                        else emptyList()
                    } ?: emptyList()

                // The match ignores case, so "Delivered" counts too.
                val delivered = orders.filter { it.status.equals("delivered", true) }
                val revenue = delivered.sumOf { it.total_amount }
                // Commission is a flat 5% of gross: revenue 1250.0 gives 62.5 commission and
                // 1187.5 net.
                val commission = revenue * 0.05
                // The date uses the device's time zone, and an order counts only when created_at
                // begins with this exact yyyy-MM-dd text.
                val today = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
                val todayOrders = delivered.filter { it.created_at.startsWith(today) }

                binding.tvDelivered.text = "Deliveries: ${delivered.size}"
                binding.tvToday.text = "Today: ${todayOrders.size}"
                // toLong() truncates, so the example above shows 1250, 62 and 1187.
                binding.tvGross.text = "Gross: KSh ${revenue.toLong()}"
                binding.tvCommission.text = "Commission (5%): KSh ${commission.toLong()}"
                binding.tvNet.text = "Net: KSh ${(revenue - commission).toLong()}"

                val tResp = RetrofitClient.apiService.getAdminTargets()
                val targets: List<Target> = tResp.body()
                    ?.let { b -> if (b.has("targets") && !b.get("targets").isJsonNull)
                        runCatching { JsonExt.gson.fromJson<List<Target>>(b.get("targets"), object : TypeToken<List<Target>>() {}.type) }.getOrNull() ?: emptyList()
                    else emptyList() } ?: emptyList()

                // Clearing first keeps only this response's rows in the container.
                binding.layoutTargets.removeAllViews()
                for (t in targets) {
                    val tv = TextView(this@SellerEarningsActivity).apply {
                        text = "${t.target_month}: ${t.target_bottles} bottles, KSh ${t.target_revenue.toLong()} @ ${t.commission_rate}%"
                    }
                    binding.layoutTargets.addView(tv)
                }
            } catch (e: Exception) {
                Toast.makeText(this@SellerEarningsActivity, "Error: ${e.message}", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
