/*
 * Lists drivers fetched from the API as text rows and lets an admin add a driver by user id, flip
 * a driver's online flag, or delete one. onCreate builds the view and calls load. Each successful
 * create, update or delete calls load again, which clears and rebuilds every row from a fresh
 * fetch. Network calls run on Dispatchers.IO inside lifecycleScope, and views are touched only
 * after withContext returns to the main thread. A thrown call is turned into a null response.
 */
package com.example.aqualiteapp

import android.os.Bundle
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.example.aqualiteapp.databinding.ActivityAdminDriversBinding
import com.example.aqualiteapp.models.Driver
import com.example.aqualiteapp.network.JsonExt
import com.example.aqualiteapp.network.RetrofitClient
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AdminDriversActivity : AppCompatActivity() {

    private lateinit var binding: ActivityAdminDriversBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAdminDriversBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.toolbar.setNavigationOnClickListener { finish() }
        binding.fabAdd.setOnClickListener { prompt() }
        load()
    }

    /**
     * Public and safe to call repeatedly, since it is the single refresh path used after every
     * successful change.
     */
    fun load() {
        binding.progress.visibility = android.view.View.VISIBLE
        lifecycleScope.launch {
            val res = withContext(Dispatchers.IO) {
                // Any thrown network error becomes null, so a failed request keeps the current
                // rows and shows a message instead of crashing.
                try { RetrofitClient.apiService.getDrivers(emptyMap()) } catch (e: Exception) { null }
            }
            // The spinner is hidden before the result is checked, so a failed request does not
            // leave it showing.
            binding.progress.visibility = android.view.View.GONE
            // On failure the early return leaves the container and the empty view as they were.
            if (res?.isSuccessful != true) { Toast.makeText(this@AdminDriversActivity, "Failed to load drivers", Toast.LENGTH_SHORT).show(); return@launch }
            val body = res?.body()
            // Parse the "drivers" array; a missing, null or malformed entry yields an empty list
            val list: List<Driver> = if (body != null && body.has("drivers") && !body.get("drivers").isJsonNull) {
                runCatching {
                    JsonExt.gson.fromJson<List<Driver>>(body.get("drivers"), object : TypeToken<List<Driver>>() {}.type)
                }.getOrNull() ?: emptyList()
            } else emptyList()
            // The old rows are cleared first so that a reload replaces them rather than appending
            // duplicates.
            binding.container.removeAllViews()
            list.forEach { d ->
                val tv = TextView(this@AdminDriversActivity).apply {
                    // A driver with a null full_name, offline and rated 4.5, shows as "🚚 - · ⚪
                    // offline · ⭐ 4.5".
                    text = "🚚 ${d.full_name ?: "-"} · ${if (d.is_online) "🟢 online" else "⚪ offline"} · ⭐ ${d.rating}"
                    setPadding(20, 16, 20, 16)
                    // A long press opens one dialog for both actions: the positive button toggles
                    // and the negative button deletes, so Delete is not a cancel.
                    setOnLongClickListener {
                        AlertDialog.Builder(this@AdminDriversActivity)
                            .setTitle("Toggle online?")
                            .setMessage(d.full_name.toString())
                            .setPositiveButton("Toggle") { _, _ ->
                                lifecycleScope.launch {
                                    val r = withContext(Dispatchers.IO) {
                                        // The value sent is the inverse of d.is_online as captured
                                        // when the row was built. An online row sends 0 and an
                                        // offline row sends 1, even if the server changed after
                                        // that load.
                                        try { RetrofitClient.apiService.updateDriver(d.id, mapOf("is_online" to (if (d.is_online) 0 else 1))) }
                                        catch (e: Exception) { null }
                                    }
                                    // Reloads only on success. A failed or thrown call leaves the
                                    // list as it was and shows a message.
                                    if (r?.isSuccessful == true) load()
                                    else Toast.makeText(this@AdminDriversActivity, "Could not update driver", Toast.LENGTH_SHORT).show()
                                }
                            }
                            .setNegativeButton("Delete") { _, _ ->
                                lifecycleScope.launch {
                                    val r = withContext(Dispatchers.IO) {
                                        try { RetrofitClient.apiService.deleteDriver(d.id) } catch (e: Exception) { null }
                                    }
                                    if (r?.isSuccessful == true) load()
                                    else Toast.makeText(this@AdminDriversActivity, "Could not delete driver", Toast.LENGTH_SHORT).show()
                                }
                            }
                            .setNeutralButton("Cancel", null)
                            .show()
                        // Returning true consumes the long click.
                        true
                    }
                }
                binding.container.addView(tv)
            }
            // The empty view is driven by the actual child count, so it also shows when the
            // response had no usable "drivers" array.
            binding.empty.visibility = if (binding.container.childCount == 0) android.view.View.VISIBLE else android.view.View.GONE
        }
    }

    private fun prompt() {
        val uid = EditText(this).apply { hint = "Driver user id (must exist)" }
        val box = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(24, 16, 24, 16)
            addView(uid)
        }
        AlertDialog.Builder(this)
            .setTitle("Add driver")
            .setView(box)
            .setPositiveButton("Add") { _, _ ->
                val id = uid.text.toString().toIntOrNull() ?: return@setPositiveButton
                lifecycleScope.launch {
                    val r = withContext(Dispatchers.IO) {
                        // New drivers are always created with is_online set to 1.
                        try { RetrofitClient.apiService.createDriver(mapOf("user_id" to id, "is_online" to 1)) }
                        catch (e: Exception) { null }
                    }
                    // Only success gives feedback. A failed or thrown create shows nothing and
                    // does not reload.
                    if (r?.isSuccessful == true) {
                        Toast.makeText(this@AdminDriversActivity, "Added", Toast.LENGTH_SHORT).show()
                        load()
                    }
                }
            }
            .setNegativeButton("Cancel", null)
            .show()
    }
}
