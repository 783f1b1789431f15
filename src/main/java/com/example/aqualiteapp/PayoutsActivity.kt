/*
 * Shows the user's payouts and an optional earnings summary fetched from the API, and lets a
 * seller request a new payout. onCreate sets up the toolbar, shows the request button only for the
 * "seller" role, attaches the adapter to the shared items list and calls load. Swipe-to-refresh
 * also calls load. load fetches one JSON object, parses its "payouts" array and optional
 * "earnings" object, refills items, and updates the earnings card and empty state. After a
 * successful request from the dialog, load runs again.
 */
package com.example.aqualiteapp

import android.app.AlertDialog
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.example.aqualiteapp.adapters.PayoutAdapter
import com.example.aqualiteapp.databinding.ActivityPayoutsBinding
import com.example.aqualiteapp.models.Payout
import com.example.aqualiteapp.models.SellerEarnings
import com.example.aqualiteapp.network.JsonExt
import com.example.aqualiteapp.network.RetrofitClient
import com.example.aqualiteapp.utils.SessionManager
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.launch

class PayoutsActivity : AppCompatActivity() {
    private lateinit var binding: ActivityPayoutsBinding
    private lateinit var adapter: PayoutAdapter
    /**
     * The same list instance is handed to PayoutAdapter, and load clears and refills it in place
     * rather than replacing it, so the activity and adapter share its contents.
     */
    private val items = mutableListOf<Payout>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPayoutsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        binding.toolbar.setNavigationOnClickListener { finish() }

        val role = SessionManager(this).getRole()
        // Any role other than exactly "seller", including null, hides the request button.
        binding.btnRequest.visibility = if (role == "seller") android.view.View.VISIBLE else android.view.View.GONE

        binding.btnRequest.setOnClickListener { requestPayout() }

        adapter = PayoutAdapter(items)
        binding.rvItems.layoutManager = LinearLayoutManager(this)
        binding.rvItems.adapter = adapter

        binding.swipeRefresh.setOnRefreshListener { load() }

        load()
    }

    /**
     * Runs in lifecycleScope, so the request is tied to the activity's lifecycle. A non-successful
     * response leaves the list, card and empty state as they were. The finally block stops the
     * refresh spinner after success, failure or an exception.
     */
    fun load() {
        lifecycleScope.launch {
            try {
                val resp = RetrofitClient.apiService.getPayouts()
                if (resp.isSuccessful) {
                    val root = resp.body()
                    // A missing body, a missing or JSON-null "payouts" key, or a parse failure
                    // caught by runCatching all give an empty list, so a malformed payload shows
                    // the empty state rather than an error toast.
                    val list = root?.let { json ->
                        if (json.has("payouts") && !json.get("payouts").isJsonNull) {
                            runCatching {
                                // The anonymous TypeToken subclass keeps the generic List<Payout>
                                // type available to Gson at runtime.
                                JsonExt.gson.fromJson<List<Payout>>(json.get("payouts"), object : TypeToken<List<Payout>>() {}.type)
                            }.getOrNull() ?: emptyList()
                        } else emptyList()
                    } ?: emptyList()
                    items.clear(); items.addAll(list)
                    // Earnings are optional. When the key is absent, JSON-null or unparsable, this
                    // is null and the card is hidden.
                    val earnings: SellerEarnings? = resp.body()?.let { json ->
                        if (json.has("earnings") && !json.get("earnings").isJsonNull) {
                            runCatching {
                                JsonExt.gson.fromJson<SellerEarnings>(json.get("earnings"), object : TypeToken<SellerEarnings>() {}.type)
                            }.getOrNull()
                        } else null
                    }
                    // Bind earnings
                    if (earnings != null) {
                        binding.cardEarnings.visibility = android.view.View.VISIBLE
                        // toLong drops the fraction toward zero, so a gross of 1234.99 shows as
                        // KSh 1234.
                        binding.tvGross.text = "Gross: KSh ${earnings.gross.toLong()}"
                        binding.tvCommission.text = "Commission: KSh ${earnings.commission.toLong()}"
                        binding.tvNet.text = "Net earned: KSh ${earnings.net.toLong()}"
                        binding.tvPaidOut.text = "Paid out: KSh ${earnings.paid_out.toLong()}"
                        binding.tvAvailable.text = "Available: KSh ${earnings.available.toLong()}"
                    } else {
                        binding.cardEarnings.visibility = android.view.View.GONE
                    }
                    // Passes items itself, the same list the adapter was constructed with.
                    adapter.update(items)
                    binding.emptyState.visibility = if (items.isEmpty()) android.view.View.VISIBLE else android.view.View.GONE
                }
            } catch (e: Exception) {
                Toast.makeText(this@PayoutsActivity, "Error: ${e.message}", Toast.LENGTH_SHORT).show()
            } finally {
                binding.swipeRefresh.isRefreshing = false
            }
        }
    }

    private fun requestPayout() {
        // Accepts decimal numbers, and the typed amount is sent to the API as entered.
        val amountInput = android.widget.EditText(this).apply { hint = "Amount (min 100)"; inputType = android.text.InputType.TYPE_CLASS_NUMBER or android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL }
        val phoneInput = android.widget.EditText(this).apply { hint = "M-Pesa phone" }
        val container = android.widget.LinearLayout(this).apply {
            orientation = android.widget.LinearLayout.VERTICAL
            // Converts 16dp to pixels. At density 2.0 this gives 32px padding on the sides and
            // 16px on top.
            val pad = (16 * resources.displayMetrics.density).toInt()
            setPadding(pad, pad / 2, pad, 0)
            addView(amountInput)
            addView(phoneInput)
        }
        AlertDialog.Builder(this)
            .setTitle("Request instant payout")
            .setView(container)
            .setNegativeButton("Cancel", null)
            .setPositiveButton("Request") { _, _ ->
                val amt = amountInput.text.toString().toDoubleOrNull() ?: 0.0
                // A blank phone becomes null, so the "phone" key is left out of the payload.
                val phone = phoneInput.text.toString().ifBlank { null }
                lifecycleScope.launch {
                    try {
                        // The method is always "mpesa". A mutable map is used so that "phone" can
                        // be added only when it was given.
                        val payload = mutableMapOf<String, Any>( "amount" to amt, "method" to "mpesa")
                        if (phone != null) payload["phone"] = phone
                        val r = RetrofitClient.apiService.requestPayout(payload)
                        if (r.isSuccessful) {
                            Toast.makeText(this@PayoutsActivity, "Requested", Toast.LENGTH_SHORT).show()
                            // Reloads so the new payout and the updated earnings appear.
                            load()
                        } else {
                            Toast.makeText(this@PayoutsActivity, "Failed", Toast.LENGTH_SHORT).show()
                        }
                    } catch (e: Exception) {
                        Toast.makeText(this@PayoutsActivity, "Error: ${e.message}", Toast.LENGTH_SHORT).show()
                    }
                }
            }.show()
    }
}
