/*
 * Shows a list of bottles fetched from the server and lets the user register a new bottle or
 * change a bottle's status by QR code, each through a small dialog. onCreate wires the toolbar,
 * buttons, list and swipe-to-refresh, then calls load. The shared items list backs the adapter and
 * load refills it. Both dialogs send their request in lifecycleScope and call load again on
 * success, so the list shows the change.
 */
package com.example.aqualiteapp

import android.app.AlertDialog
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.example.aqualiteapp.adapters.BottlesAdapter
import com.example.aqualiteapp.databinding.ActivityBottlesBinding
import com.example.aqualiteapp.models.Bottle
import com.example.aqualiteapp.network.JsonExt
import com.example.aqualiteapp.network.RetrofitClient
import com.example.aqualiteapp.utils.SessionManager
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.launch

/** Bottle intake + QR scan + return tracking. */
class BottlesActivity : AppCompatActivity() {
    private lateinit var binding: ActivityBottlesBinding
    private lateinit var adapter: BottlesAdapter
    /**
     * The same list object is given to the adapter at construction and on every update, and load
     * refills it in place rather than replacing it.
     */
    private val items = mutableListOf<Bottle>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityBottlesBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        binding.toolbar.setNavigationOnClickListener { finish() }

        binding.btnAdd.setOnClickListener { addBottle() }
        binding.btnScan.setOnClickListener { scanBottle() }

        // The row callback is an empty lambda, so tapping a row does nothing on this screen.
        adapter = BottlesAdapter(items) { }
        binding.rvItems.layoutManager = LinearLayoutManager(this)
        binding.rvItems.adapter = adapter
        binding.swipeRefresh.setOnRefreshListener { load() }
        load()
    }

    fun load() {
        lifecycleScope.launch {
            try {
                val role = SessionManager(this@BottlesActivity).getRole()
                // Any role other than super_admin sends seller_id "0" as a filter, while
                // super_admin sends no query parameters.
                val params = if (role == "super_admin") emptyMap<String, String>() else mapOf("seller_id" to "0")
                val resp = RetrofitClient.apiService.getBottles(params)
                // A non-successful response leaves the current list untouched and shows no
                // message.
                if (resp.isSuccessful) {
                    val body = resp.body()
                    // A missing or JSON-null "bottles" field, or a parse failure caught by
                    // runCatching, yields an empty list and shows the empty state rather than an
                    // error.
                    val list = if (body != null && body.has("bottles") && !body.get("bottles").isJsonNull) {
                        runCatching { JsonExt.gson.fromJson<List<Bottle>>(body.get("bottles"), object : TypeToken<List<Bottle>>() {}.type) }.getOrNull().orEmpty()
                    } else emptyList()
                    items.clear(); items.addAll(list)
                    adapter.update(items)
                    binding.emptyState.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
                }
            } catch (e: Exception) {
                Toast.makeText(this@BottlesActivity, "Error: ${e.message}", Toast.LENGTH_SHORT).show()
            } finally {
                // Runs on success, failure and exception alike, so the refresh spinner always
                // stops, including after the first load from onCreate.
                binding.swipeRefresh.isRefreshing = false
            }
        }
    }

    private fun addBottle() {
        val qr = EditText(this).apply { hint = "QR (or leave blank to auto-generate)" }
        val pid = EditText(this).apply { hint = "Product id"; inputType = android.text.InputType.TYPE_CLASS_NUMBER }
        val box = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            // Converts 16dp to pixels; at density 2.0 that gives 32px side padding and 16px top
            // padding.
            val pad = (16 * resources.displayMetrics.density).toInt()
            setPadding(pad, pad / 2, pad, 0)
            addView(qr); addView(pid)
        }
        AlertDialog.Builder(this).setTitle("Intake new bottle").setView(box)
            .setNegativeButton("Cancel", null)
            .setPositiveButton("Add") { _, _ ->
                val body = mutableMapOf<String, Any?>("product_id" to (pid.text.toString().toIntOrNull() ?: 0))
                // A blank QR field leaves out the qr_code key entirely, which the field's hint
                // describes as auto-generate; a typed code is uppercased.
                if (qr.text.isNotBlank()) body["qr_code"] = qr.text.toString().uppercase()
                lifecycleScope.launch {
                    try {
                        val r = RetrofitClient.apiService.addBottle(body)
                        // Only a successful response shows a toast and reloads; an error status
                        // code is silent.
                        if (r.isSuccessful) { Toast.makeText(this@BottlesActivity, "Added", Toast.LENGTH_SHORT).show(); load() }
                    } catch (e: Exception) { Toast.makeText(this@BottlesActivity, "Error: ${e.message}", Toast.LENGTH_SHORT).show() }
                }
            }.show()
    }

    private fun scanBottle() {
        val qr = EditText(this).apply { hint = "QR code" }
        val status = EditText(this).apply { hint = "new status: returned | empty | lost | damaged | with_customer" }
        val box = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            val pad = (16 * resources.displayMetrics.density).toInt()
            setPadding(pad, pad / 2, pad, 0); addView(qr); addView(status)
        }
        AlertDialog.Builder(this).setTitle("Scan / update bottle").setView(box)
            .setNegativeButton("Cancel", null)
            .setPositiveButton("Update") { _, _ ->
                lifecycleScope.launch {
                    try {
                        // The QR code is uppercased the same way as at intake, while the status
                        // text is sent exactly as typed and is not checked against the values
                        // listed in the hint.
                        val r = RetrofitClient.apiService.scanBottle(mapOf("qr_code" to qr.text.toString().uppercase(), "status" to status.text.toString()))
                        if (r.isSuccessful) { Toast.makeText(this@BottlesActivity, "Updated", Toast.LENGTH_SHORT).show(); load() }
                    } catch (e: Exception) { Toast.makeText(this@BottlesActivity, "Error: ${e.message}", Toast.LENGTH_SHORT).show() }
                }
            }.show()
    }
}
