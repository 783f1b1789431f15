/*
 * Fetches fraud flags with status "flagged" from the server and lists them for an admin, who can
 * clear or confirm each one. load() refills the shared items list and tells the adapter to redraw.
 * The adapter reads that same list for each row. Each row's buttons lead through handleAction,
 * which asks for confirmation, sends the review and calls load() again when the server accepts it.
 */
package com.example.aqualiteapp

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.aqualiteapp.databinding.ActivityAdminFraudBinding
import com.example.aqualiteapp.databinding.ItemAdminFraudBinding
import com.example.aqualiteapp.network.RetrofitClient
import com.google.gson.JsonObject
import kotlinx.coroutines.launch

class AdminFraudActivity : AppCompatActivity() {
    private lateinit var viewBinding: ActivityAdminFraudBinding
    /**
     * Written only by load() and read by the adapter, so a row always reflects the last successful
     * fetch.
     */
    private val items = mutableListOf<JsonObject>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewBinding = ActivityAdminFraudBinding.inflate(layoutInflater)
        setContentView(viewBinding.root)

        viewBinding.toolbar.setNavigationOnClickListener { finish() }
        viewBinding.rvFraud.layoutManager = LinearLayoutManager(this)
        viewBinding.rvFraud.adapter = Adapter()

        viewBinding.swipeRefresh.setOnRefreshListener { load() }
        // The first fetch runs on creation, and later ones on a swipe or after a successful
        // review.
        load()
    }

    fun load() {
        viewBinding.progress.visibility = View.VISIBLE
        lifecycleScope.launch {
            try {
                val res = RetrofitClient.apiService.getAdminFraud("flagged")
                if (res.isSuccessful) {
                    // A missing body or missing "flags" key gives null here, so the list ends up
                    // cleared and the empty view is shown.
                    val arr = res.body()?.getAsJsonArray("flags")
                    // Clearing before refilling makes a reload replace rows rather than append
                    // them. Because it sits inside the success branch, an unsuccessful response
                    // keeps the previous rows.
                    items.clear()
                    arr?.forEach { items.add(it.asJsonObject) }
                    viewBinding.rvFraud.adapter?.notifyDataSetChanged()
                }
            } catch (_: Exception) {
                Toast.makeText(this@AdminFraudActivity, "Failed to load fraud flags", Toast.LENGTH_SHORT).show()
            }
            // Reset loading state whether or not the request succeeded
            viewBinding.progress.visibility = View.GONE
            viewBinding.swipeRefresh.isRefreshing = false
            // This is evaluated after either outcome, so a failed first load also shows the empty
            // message.
            viewBinding.tvEmpty.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
        }
    }

    private fun handleAction(flagId: Int, action: String) {
        AlertDialog.Builder(this)
            .setTitle("${action.replaceFirstChar { it.uppercase() }} fraud flag?")
            .setMessage("Confirm this action for reviewing the flagged order.")
            .setPositiveButton("Yes") { _, _ ->
                lifecycleScope.launch {
                    try {
                        // The body is a one-entry map such as {"action": "confirm"}, sent for the
                        // flag's own id.
                        val r = RetrofitClient.apiService.reviewFraud(flagId, mapOf("action" to action))
                        if (r.isSuccessful) {
                            Toast.makeText(this@AdminFraudActivity, "Success", Toast.LENGTH_SHORT).show()
                            // Reloading after a successful review lets the list match the server
                            // again. A refused review shows no message; a thrown one shows the error.
                            load()
                        }
                    } catch (e: Exception) { Toast.makeText(this@AdminFraudActivity, "Error: ${e.message}", Toast.LENGTH_SHORT).show() }
                }
            }
            .setNegativeButton("No", null)
            .show()
    }

    /**
     * An inner class, so it reads the activity's live items list rather than a copy.
     */
    private inner class Adapter : RecyclerView.Adapter<Adapter.VH>() {
        inner class VH(val bind: ItemAdminFraudBinding) : RecyclerView.ViewHolder(bind.root)
        override fun onCreateViewHolder(p: ViewGroup, t: Int): VH {
            val binding = ItemAdminFraudBinding.inflate(LayoutInflater.from(p.context), p, false)
            return VH(binding)
        }
        override fun getItemCount() = items.size
        override fun onBindViewHolder(h: VH, pos: Int) {
            val f = items[pos]
            // Each row must carry id, order_id, risk_score, full_name, total_amount and a flags
            // array, because the values are read directly with asInt and asString.
            val score = f["risk_score"].asInt
            h.bind.tvOrderId.text = "Order #${f["order_id"].asInt}"
            h.bind.tvRiskScore.text = "Risk: $score"
            h.bind.tvCustomer.text = "${f["full_name"].asString} • KES ${f["total_amount"].asInt}"
            
            // A flags array of ["a", "b"] is shown as "Flags: a; b".
            val flags = f.getAsJsonArray("flags").joinToString("; ") { it.asString }
            h.bind.tvFlags.text = "Flags: $flags"

            // The review targets the flag's "id", not its order_id.
            h.bind.btnClear.setOnClickListener { handleAction(f["id"].asInt, "clear") }
            h.bind.btnConfirm.setOnClickListener { handleAction(f["id"].asInt, "confirm") }
        }
    }
}
