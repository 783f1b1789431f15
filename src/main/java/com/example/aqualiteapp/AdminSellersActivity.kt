/*
 * Shows an admin list of sellers fetched from the server, with pull-to-refresh, an empty-state
 * view, a button that opens the seller-creation screen, and a per-seller dialog to toggle the
 * account or email a reset link. onCreate wires the views, builds the adapter over the shared
 * sellers list and calls load. load refills that list from the response and always ends by
 * stopping the refresh spinner and calling render. Toggling reloads the list once the update call
 * returns without throwing, while the reset action only reports its outcome in a toast.
 */
package com.example.aqualiteapp

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.example.aqualiteapp.adapters.AdminSellerAdapter
import com.example.aqualiteapp.databinding.ActivityAdminSellersBinding
import com.example.aqualiteapp.models.User
import com.example.aqualiteapp.network.ForgotPasswordRequest
import com.example.aqualiteapp.network.JsonExt
import com.example.aqualiteapp.network.RetrofitClient
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.launch

class AdminSellersActivity : AppCompatActivity() {
    private lateinit var binding: ActivityAdminSellersBinding
    private lateinit var adapter: AdminSellerAdapter
    /**
     * The adapter is built over this same list, and render hands it over again through update, so
     * load changes it in place rather than replacing it.
     */
    private val sellers = mutableListOf<User>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAdminSellersBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        binding.toolbar.setNavigationOnClickListener { finish() }

        binding.btnCreateSeller.setOnClickListener {
            startActivity(Intent(this, CreateSellerActivity::class.java))
        }

        adapter = AdminSellerAdapter(sellers) { user ->
            AlertDialog.Builder(this)
                .setTitle(user.full_name)
                .setItems(arrayOf("Toggle active", "Send reset password link")) { _, which ->
                    when (which) {
                        // The dialog passes the tapped item's position, so 0 and 1 follow the
                        // order of the item array above.
                        0 -> toggle(user)
                        1 -> sendResetLink(user)
                    }
                }.show()
        }
        binding.rvSellers.layoutManager = LinearLayoutManager(this)
        binding.rvSellers.adapter = adapter

        binding.swipeRefresh.setOnRefreshListener { load() }
        load()
    }

    fun load() {
        lifecycleScope.launch {
            try {
                val resp = RetrofitClient.apiService.getAdminSellers()
                // A non-successful response leaves the previous list as it was, but render still
                // runs in finally.
                if (resp.isSuccessful) {
                    val body = resp.body()
                    // Unparseable "sellers" data is treated as an empty list
                    val list = body?.takeIf { it.has("sellers") && !it.get("sellers").isJsonNull }
                        ?.let { runCatching { JsonExt.gson.fromJson<List<User>>(it.get("sellers"), object : TypeToken<List<User>>() {}.type) }.getOrNull() }
                        ?: emptyList()
                    // Clearing first means that a missing, null or unparseable "sellers" field
                    // empties the list and shows the empty state.
                    sellers.clear(); sellers.addAll(list)
                }
            } catch (e: Exception) {
                Toast.makeText(this@AdminSellersActivity, "Error: ${e.message}", Toast.LENGTH_SHORT).show()
            } finally {
                // This runs after success, an error response or an exception, so the spinner is
                // always turned off.
                binding.swipeRefresh.isRefreshing = false
                render()
            }
        }
    }
    private fun render() {
        adapter.update(sellers)
        binding.emptyState.visibility = if (sellers.isEmpty()) View.VISIBLE else View.GONE
    }
    private fun toggle(user: User) {
        lifecycleScope.launch {
            try {
                // Only a thrown exception counts as failure here; otherwise load fetches the list
                // again to show the new state.
                RetrofitClient.apiService.adminUpdateUser("toggle", mapOf("id" to user.id))
                load()
            } catch (_: Exception) { Toast.makeText(this@AdminSellersActivity, "Failed", Toast.LENGTH_SHORT).show() }
        }
    }

    private fun sendResetLink(user: User) {
        lifecycleScope.launch {
            try {
                val resp = RetrofitClient.apiService.forgotPassword(
                    ForgotPasswordRequest(user.email)
                )
                // Network or parsing exceptions skip this and show their message in the catch
                // below.
                val msg = if (resp.isSuccessful) "Reset link sent to ${user.email}" else "Could not send reset link"
                Toast.makeText(this@AdminSellersActivity, msg, Toast.LENGTH_SHORT).show()
            } catch (e: Exception) {
                Toast.makeText(this@AdminSellersActivity, "Failed: ${e.message}", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
