/*
 * Lists the user's gift cards from the API as text rows and lets the user redeem a code for an
 * amount through a dialog. onCreate wires the toolbar and redeem button, then calls load, which
 * fetches on the IO dispatcher and rebuilds the list on the main thread. A redeem attempt posts
 * the code and amount, shows a toast with the outcome and then calls load again so the shown
 * balances are refreshed.
 */
package com.example.aqualiteapp

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.example.aqualiteapp.databinding.ActivityGiftCardsBinding
import com.example.aqualiteapp.models.GiftCard
import com.example.aqualiteapp.network.JsonExt
import com.example.aqualiteapp.network.RetrofitClient
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class GiftCardsActivity : AppCompatActivity() {
    private lateinit var binding: ActivityGiftCardsBinding
    override fun onCreate(s: Bundle?) { super.onCreate(s); binding = ActivityGiftCardsBinding.inflate(layoutInflater); setContentView(binding.root)
        binding.toolbar.setNavigationOnClickListener { finish() }
        binding.btnRedeem.setOnClickListener { redeem() }
        load() }

    fun load() {
        binding.progress.visibility = View.VISIBLE
        lifecycleScope.launch {
            // Any exception becomes null, so a network failure leads to the empty list rather than
            // crashing the coroutine.
            val res = withContext(Dispatchers.IO) { try { RetrofitClient.apiService.getGiftCards() } catch (e: Exception) { null } }
            binding.progress.visibility = View.GONE
            // A missing key, a JSON null value, an error body or a parse failure all end as an
            // empty list, which shows the empty view.
            val arr = res?.body()?.takeIf { it.has("gift_cards") && !it.get("gift_cards").isJsonNull }
                ?.let { runCatching { JsonExt.gson.fromJson<List<GiftCard>>(it.get("gift_cards"), object : TypeToken<List<GiftCard>>() {}.type) }.getOrNull() } ?: emptyList()
            // Clearing first stops the reload after a redeem from duplicating rows.
            binding.container.removeAllViews()
            // toInt truncates, so a balance of 49.9 shows as KES 49.
            arr.forEach { binding.container.addView(TextView(this@GiftCardsActivity).apply { text = "🎁 ${it.code} — KES ${it.balance.toInt()} / KES ${it.amount.toInt()}"; setPadding(16, 12, 16, 12) }) }
            binding.empty.visibility = if (arr.isEmpty()) View.VISIBLE else View.GONE
        }
    }

    private fun redeem() {
        val input = EditText(this).apply { hint = "Code (e.g. AQUA-WELCOME-50)"; setPadding(24, 16, 24, 16) }
        val amt = EditText(this).apply { hint = "Amount to redeem (KES)"; inputType = android.text.InputType.TYPE_CLASS_NUMBER; setPadding(24, 16, 24, 16) }
        val layout = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL; addView(input); addView(amt) }
        AlertDialog.Builder(this).setTitle("Redeem gift card").setView(layout)
            .setPositiveButton("Redeem") { _, _ ->
                val code = input.text.toString().trim(); val amount = amt.text.toString().toDoubleOrNull() ?: 0.0
                // Text that is not a number parses to 0.0, so it is rejected here along with a
                // blank code.
                if (code.isEmpty() || amount <= 0) { Toast.makeText(this, "Enter code + amount", Toast.LENGTH_SHORT).show(); return@setPositiveButton }
                lifecycleScope.launch {
                    val r = withContext(Dispatchers.IO) { try { RetrofitClient.apiService.redeemGiftCard(mapOf("code" to code, "amount" to amount)) } catch (e: Exception) { null } }
                    // Success needs both a 2xx status and a "data" key in the body; anything else
                    // reports failure.
                    val ok = r?.isSuccessful == true && r.body()?.has("data") == true
                    Toast.makeText(this@GiftCardsActivity, if (ok) "Credited to your wallet" else "Redeem failed", Toast.LENGTH_SHORT).show()
                    // Reloads after success and failure alike.
                    load()
                }
            }.setNegativeButton("Cancel", null).show()
    }
}
