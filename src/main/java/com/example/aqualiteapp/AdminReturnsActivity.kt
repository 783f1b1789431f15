/*
 * Shows product returns for one status, fetched from the API, and lets an admin move each return
 * to its next stage. onCreate sets up the toolbar, list, pull-to-refresh and status chips, then
 * calls load. load fills the shared items list, which the inner Adapter reads directly. Row
 * buttons call handleAction, which sends the action and, on success, reloads the current status.
 * The selected chip sets currentStatus, so every fetch and reload is for that status.
 */
package com.example.aqualiteapp

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.aqualiteapp.databinding.ActivityAdminReturnsBinding
import com.example.aqualiteapp.databinding.ItemAdminReturnBinding
import com.example.aqualiteapp.network.RetrofitClient
import com.google.gson.JsonObject
import kotlinx.coroutines.launch

class AdminReturnsActivity : AppCompatActivity() {
    private lateinit var binding: ActivityAdminReturnsBinding
    private val items = mutableListOf<JsonObject>()
    /**
     * Starts as "pending", so the first load from onCreate fetches pending returns before any chip
     * is touched.
     */
    private var currentStatus = "pending"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAdminReturnsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.toolbar.setNavigationOnClickListener { finish() }
        binding.rvReturns.layoutManager = LinearLayoutManager(this)
        binding.rvReturns.adapter = Adapter()
        binding.swipeRefresh.setOnRefreshListener { load() }

        binding.chipGroupStatus.setOnCheckedStateChangeListener { _, checkedIds ->
            val selectedId = checkedIds.firstOrNull()
            // An empty checkedIds (no chip selected) or an unknown id falls back to "pending". For
            // example, checking chipPickedUp sends "picked_up" to the API.
            currentStatus = when (selectedId) {
                R.id.chipPending -> "pending"
                R.id.chipApproved -> "approved"
                R.id.chipPickedUp -> "picked_up"
                R.id.chipCompleted -> "completed"
                else -> "pending"
            }
            // Rows from the previous status are removed before the request, so they are not shown
            // under the new filter while it loads.
            items.clear()
            binding.rvReturns.adapter?.notifyDataSetChanged()
            load()
        }

        load()
    }

    fun load() {
        binding.progress.visibility = View.VISIBLE
        lifecycleScope.launch {
            try {
                val res = RetrofitClient.apiService.getAdminReturns(currentStatus)
                if (res.isSuccessful) {
                    val data = res.body()
                    val arr = data?.getAsJsonArray("returns")
                    // The list is replaced only on a successful response, and a body without
                    // "returns" empties it. Error responses and exceptions keep the rows already
                    // shown (none after a chip change, which clears them).
                    items.clear()
                    arr?.forEach { items.add(it.asJsonObject) }
                    binding.rvReturns.adapter?.notifyDataSetChanged()
                }
            } catch (e: Exception) {
                // Failures keep the rows already shown (none after a chip change)
                Toast.makeText(this@AdminReturnsActivity, "Failed to load returns", Toast.LENGTH_SHORT).show()
            }
            // This runs whether the request succeeded, returned an error status or threw. So the
            // spinner and refresh indicator stop in every case, and the empty message reflects
            // whatever items now holds.
            binding.progress.visibility = View.GONE
            binding.swipeRefresh.isRefreshing = false
            binding.tvEmpty.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
        }
    }

    /**
     * Sends a body of {"action": action} for one return. A successful response shows a toast and
     * reloads the current status. An unsuccessful response gives no feedback and leaves the list
     * as it is.
     */
    private fun handleAction(returnId: Int, action: String) {
        lifecycleScope.launch {
            try {
                val r = RetrofitClient.apiService.updateReturn(returnId, mapOf("action" to action))
                if (r.isSuccessful) {
                    Toast.makeText(this@AdminReturnsActivity, "Success: $action", Toast.LENGTH_SHORT).show()
                    load()
                }
            } catch (e: Exception) {
                // Failed actions are reported to the user
                Toast.makeText(this@AdminReturnsActivity, "Action failed: $action", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Reads the activity's items list directly and has no data of its own. It only updates when
     * load calls notifyDataSetChanged.
     */
    private inner class Adapter : RecyclerView.Adapter<Adapter.VH>() {
        inner class VH(val bind: ItemAdminReturnBinding) : RecyclerView.ViewHolder(bind.root)

        override fun onCreateViewHolder(p: ViewGroup, t: Int): VH =
            VH(ItemAdminReturnBinding.inflate(LayoutInflater.from(p.context), p, false))

        override fun getItemCount(): Int = items.size

        override fun onBindViewHolder(h: VH, pos: Int) {
            val r = items[pos]
            h.bind.tvReturnId.text = "Return #" + r.get("id").asInt
            h.bind.tvStatus.text = r.get("status").asString.uppercase()
            h.bind.tvCustomer.text = r.get("full_name").asString + " • Order #" + r.get("order_id").asInt
            h.bind.tvReason.text = "Reason: " + r.get("reason").asString

            // Each listener captures r from this bind, so a recycled row gets new listeners that
            // point at its new return.
            h.bind.btnApprove.setOnClickListener { handleAction(r.get("id").asInt, "approve") }
            h.bind.btnReject.setOnClickListener { handleAction(r.get("id").asInt, "reject") }
            h.bind.btnMarkPickedUp.setOnClickListener { handleAction(r.get("id").asInt, "picked_up") }
            h.bind.btnComplete.setOnClickListener { handleAction(r.get("id").asInt, "complete") }

            // Lowercasing lets "PENDING" match too. Pending shows Approve and Reject, approved
            // shows Mark Picked Up, and picked_up shows Complete. Completed, or any other status,
            // shows no buttons. The action strings sent ("approve", "complete") differ from the
            // status names they lead to.
            val status = r.get("status").asString.lowercase()
            h.bind.btnApprove.visibility = if (status == "pending") View.VISIBLE else View.GONE
            h.bind.btnReject.visibility = if (status == "pending") View.VISIBLE else View.GONE
            h.bind.btnMarkPickedUp.visibility = if (status == "approved") View.VISIBLE else View.GONE
            h.bind.btnComplete.visibility = if (status == "picked_up") View.VISIBLE else View.GONE
        }
    }
}
