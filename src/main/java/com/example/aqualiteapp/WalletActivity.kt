/*
 * Shows the wallet balance and transaction history from the wallet endpoint, and lets the user
 * request a top-up through a dialog. `load` fetches the wallet JSON, fills the shared `txs` list
 * that the adapter was built with, and updates the balance and empty-state views. `topup` checks
 * the entered amount, then calls `topupWallet`. A successful top-up closes the dialog and runs
 * `load` again, so the screen shows fresh server data.
 */
package com.example.aqualiteapp

import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager

import com.example.aqualiteapp.adapters.WalletAdapter
import com.example.aqualiteapp.databinding.ActivityWalletBinding
import com.example.aqualiteapp.models.WalletTransaction
import com.example.aqualiteapp.network.JsonExt
import com.example.aqualiteapp.network.RetrofitClient
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken

import kotlinx.coroutines.launch

class WalletActivity : AppCompatActivity() {

    private lateinit var binding: ActivityWalletBinding
    /**
     * Owned by the activity and handed to the adapter. `load` clears and refills this same
     * instance rather than replacing it.
     */
    private val txs = mutableListOf<WalletTransaction>()
    private lateinit var adapter: WalletAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityWalletBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        binding.toolbar.setNavigationOnClickListener { finish() }

        binding.btnTopup.setOnClickListener { topup() }

        adapter = WalletAdapter(txs)
        binding.rvItems.layoutManager = LinearLayoutManager(this)
        binding.rvItems.adapter = adapter

        binding.swipeRefresh.setOnRefreshListener { load() }
        // The first fetch runs here. Later fetches come from swipe-to-refresh or a successful
        // top-up.
        load()
    }

    fun load() {
        // A failed HTTP response or a null body leaves the balance and list as they were, with no
        // message. The `finally` block still stops the refresh spinner.
        lifecycleScope.launch {
            try {
                val resp = RetrofitClient.apiService.getWallet()
                if (resp.isSuccessful) {
                    resp.body()?.let { json: JsonObject ->
                        val txList = if (json.has("transactions") && !json.get("transactions").isJsonNull) {
                            val type = object : TypeToken<List<WalletTransaction>>() {}.type
                            runCatching {
                                JsonExt.gson.fromJson<List<WalletTransaction>>(json.get("transactions"), type)
                            }.getOrNull() ?: emptyList()
                        } else emptyList()
                        // A missing `balance` falls back to 0.0. A JSON-null balance makes
                        // `asDouble` throw, which is caught below. `toLong` drops the fraction, so
                        // 1234.99 shows as "KSh 1234".
                        val bal = json.get("balance")?.asDouble ?: 0.0
                        binding.tvBalance.text = "KSh ${bal.toLong()}"
                        txs.clear()
                        txs.addAll(txList)
                        adapter.update(txs)
                        binding.emptyState.visibility = if (txs.isEmpty()) android.view.View.VISIBLE else android.view.View.GONE
                    }
                }
            } catch (e: Exception) {
                Toast.makeText(this@WalletActivity, "Error: ${e.message}", Toast.LENGTH_SHORT).show()
            } finally {
                // Runs on every outcome, so the spinner never stays on after any finished fetch.
                binding.swipeRefresh.isRefreshing = false
            }
        }
    }

    private fun topup() {
        // Dialog with quick-amount chips
        val dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_wallet_topup, null)
        val etAmount = dialogView.findViewById<EditText>(R.id.etAmount)
        dialogView.findViewById<View>(R.id.chip500).setOnClickListener { etAmount.setText("500") }
        dialogView.findViewById<View>(R.id.chip1000).setOnClickListener { etAmount.setText("1000") }
        dialogView.findViewById<View>(R.id.chip2000).setOnClickListener { etAmount.setText("2000") }

        val dialog = AlertDialog.Builder(this)
            .setTitle("Top up wallet")
            .setView(dialogView)
            .setPositiveButton("Top up", null) // custom listener to prevent auto-dismiss
            .setNegativeButton("Cancel", null)
            .show()

        val ok = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
        ok.setOnClickListener {
            // Text that isn't a number, such as "abc", becomes 0.0. That value and negatives like
            // "-5" are rejected before any request is made.
            val a = etAmount.text.toString().toDoubleOrNull() ?: 0.0
            if (a <= 0.0) {
                Toast.makeText(this, "Enter a valid amount", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            lifecycleScope.launch {
                try {
                    val success = topupWallet(a)
                    if (success) {
                        Toast.makeText(this@WalletActivity, "Top-up initiated via M-Pesa", Toast.LENGTH_SHORT).show()
                        // On failure the dialog stays open, so the user can retry without
                        // re-entering the amount.
                        dialog.dismiss()
                        load()
                    } else {
                        Toast.makeText(this@WalletActivity, "Top-up failed", Toast.LENGTH_SHORT).show()
                    }
                } catch (e: Exception) {
                    Toast.makeText(this@WalletActivity, "Error: ${e.message}", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * Sends the amount with the fixed method "mpesa". It returns false for both a non-success HTTP
     * status and any thrown exception, so callers only see a yes or no.
     */
    suspend fun topupWallet(amount: Double): Boolean {
        return try {
            val resp = RetrofitClient.apiService.topupWallet(mapOf("amount" to amount, "method" to "mpesa"))
            resp.isSuccessful
        } catch (_: Exception) { false }
    }
}
