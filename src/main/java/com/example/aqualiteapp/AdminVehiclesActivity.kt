/*
 * Lets an admin list, create, edit and delete vehicles through the shared API service. onCreate
 * wires the toolbar, add button, swipe refresh and an adapter whose callbacks lead to showEdit and
 * confirmDelete. load fetches the list into the shared items list, and render passes it to the
 * adapter and shows or hides the empty state. Saves and deletes run in lifecycleScope and then
 * re-fetch through load instead of changing items locally.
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
import com.example.aqualiteapp.adapters.AdminVehicleAdapter
import com.example.aqualiteapp.databinding.ActivityAdminVehiclesBinding
import com.example.aqualiteapp.models.Vehicle
import com.example.aqualiteapp.network.JsonExt
import com.example.aqualiteapp.network.RetrofitClient
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.launch

class AdminVehiclesActivity : AppCompatActivity() {
    private lateinit var binding: ActivityAdminVehiclesBinding
    private lateinit var adapter: AdminVehicleAdapter
    /**
     * Single backing list: the adapter receives it at construction, and load replaces its contents
     * in place.
     */
    private val items = mutableListOf<Vehicle>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAdminVehiclesBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        binding.toolbar.setNavigationOnClickListener { finish() }
        binding.btnAdd.setOnClickListener { showEdit(null) }
        // The first lambda opens the editor prefilled with the tapped vehicle, the second asks to
        // delete it; btnAdd passes null so showEdit creates instead.
        adapter = AdminVehicleAdapter(items, { showEdit(it) }, { confirmDelete(it) })
        binding.rvItems.layoutManager = LinearLayoutManager(this)
        binding.rvItems.adapter = adapter
        binding.swipeRefresh.setOnRefreshListener { load() }
        load()
    }

    /**
     * On a non-successful response items keeps its old contents; render still runs in finally, so
     * the spinner stops and the empty state is recomputed either way.
     */
    fun load() {
        lifecycleScope.launch {
            try {
                val r = RetrofitClient.apiService.getAdminVehicles()
                if (r.isSuccessful) {
                    val o = r.body()
                    // A missing, null or unparsable "vehicles" field yields an empty list
                    val list = if (o != null && o.has("vehicles") && !o.get("vehicles").isJsonNull)
                        runCatching { JsonExt.gson.fromJson<List<Vehicle>>(o.get("vehicles"), object : TypeToken<List<Vehicle>>() {}.type) }.getOrNull() ?: emptyList()
                    else emptyList()
                    // Clearing and refilling keeps the same list instance the adapter was built
                    // with.
                    items.clear(); items.addAll(list)
                }
            } catch (e: Exception) {
                Toast.makeText(this@AdminVehiclesActivity, "Error: ${e.message}", Toast.LENGTH_SHORT).show()
            } finally { binding.swipeRefresh.isRefreshing = false; render() }
        }
    }

    private fun render() {
        adapter.update(items)
        binding.emptyState.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
    }

    /**
     * A null v means create: the fields start as blank plate, type "truck", capacity 50 and blank
     * seller id.
     */
    private fun showEdit(v: Vehicle?) {
        val eP = EditText(this).apply { hint = "Plate (KAA 123A)"; setText(v?.plate ?: "") }
        val eT = EditText(this).apply { hint = "truck | bike | van | tuktuk"; setText(v?.type ?: "truck") }
        val eC = EditText(this).apply { hint = "Capacity (bottles)"; setText((v?.capacity_bottles ?: 50).toString()) }
        val eS = EditText(this).apply { hint = "Seller user id"; setText(v?.seller_id?.toString() ?: "") }
        val layout = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            // Converts 16dp to pixels; at density 2.0 that is 32px on the sides and 16px on top.
            val pad = (16 * resources.displayMetrics.density).toInt()
            setPadding(pad, pad / 2, pad, 0)
            addView(eP); addView(eT); addView(eC); addView(eS)
        }
        AlertDialog.Builder(this)
            .setTitle(if (v == null) "New vehicle" else "Edit vehicle").setView(layout)
            .setNegativeButton("Cancel", null)
            .setPositiveButton("Save") { _, _ ->
                val payload = mapOf(
                    "plate" to eP.text.toString().uppercase(),
                    "type" to eT.text.toString(),
                    "capacity_bottles" to (eC.text.toString().toIntOrNull() ?: 50),
                    "seller_id" to (eS.text.toString().toIntOrNull() ?: 0)
                )
                // The payload falls back to capacity 50 and seller id 0 when a field does not
                // parse as an integer, and uppercases the plate, so "kaa 123a" is sent as "KAA
                // 123A". A null v calls createVehicle, otherwise updateVehicle with v.id; only a
                // successful response reloads the list.
                lifecycleScope.launch {
                    try { if ((if (v == null) RetrofitClient.apiService.createVehicle(payload) else RetrofitClient.apiService.updateVehicle(v.id, payload)).isSuccessful) load() else Toast.makeText(this@AdminVehiclesActivity, "Could not save vehicle", Toast.LENGTH_SHORT).show() }
                    catch (e: Exception) { Toast.makeText(this@AdminVehiclesActivity, "Error: ${e.message}", Toast.LENGTH_SHORT).show() }
                }
            }.show()
    }

    private fun confirmDelete(v: Vehicle) {
        // load runs as soon as deleteVehicle returns, whatever its status; only a thrown exception
        // shows a toast.
        AlertDialog.Builder(this).setTitle("Delete?").setMessage(v.plate)
            .setNegativeButton("No", null)
            .setPositiveButton("Yes") { _, _ -> lifecycleScope.launch { try { RetrofitClient.apiService.deleteVehicle(v.id); load() } catch (e: Exception) { Toast.makeText(this@AdminVehiclesActivity, "Error: ${e.message}", Toast.LENGTH_SHORT).show() } } }
            .show()
    }
}
