/*
 * An admin screen that lists seller targets from the API and lets the admin add, edit or delete
 * them through dialogs. load() shows a spinner, fetches the list on lifecycleScope, and then shows
 * either a RecyclerView backed by TargetAdapter or the empty-state layout. The adapter's two
 * callbacks send taps to prompt() for editing and to confirmDelete() for removal. Both of those
 * send their request on Dispatchers.IO and call load() again only on success, so the list is
 * refreshed from the server rather than patched locally.
 */
package com.example.aqualiteapp

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.example.aqualiteapp.adapters.TargetAdapter
import com.example.aqualiteapp.databinding.ActivityAdminTargetsBinding
import com.example.aqualiteapp.models.Target
import com.example.aqualiteapp.network.JsonExt
import com.example.aqualiteapp.network.RetrofitClient
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AdminTargetsActivity : AppCompatActivity() {

    private lateinit var binding: ActivityAdminTargetsBinding
    /**
     * Holds the list from the last successful response; it is replaced on each success and left
     * unchanged when a request fails.
     */
    private var targets: List<Target> = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAdminTargetsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        binding.toolbar.setNavigationOnClickListener { finish() }
        binding.emptyState.ivEmptyIcon.setImageResource(R.drawable.ic_empty_box)
        binding.emptyState.tvEmptyTitle.setText(R.string.no_results_title)
        binding.emptyState.tvEmptySubtitle.setText(R.string.no_results_subtitle)
        // With no target passed, the dialog opens with blank fields, apart from commission, which
        // starts at 5.0.
        binding.fabAdd.setOnClickListener { prompt() }
        load()
    }

    private fun load() {
        // The list and the empty state are hidden first, so only the spinner shows while loading;
        // the finally block below hides the spinner on every outcome.
        binding.progressBar.visibility = View.VISIBLE
        binding.rvTargets.visibility = View.GONE
        binding.emptyState.emptyStateLayout.visibility = View.GONE
        lifecycleScope.launch {
            try {
                val resp = RetrofitClient.apiService.getAdminTargets()
                if (resp.isSuccessful) {
                    val o = resp.body()
                    // A null body, a missing "targets" key or a JSON null all give an empty list.
                    // A Gson parse failure is caught by runCatching and also becomes empty, so
                    // malformed data shows the empty state instead of an error toast.
                    targets = (if (o == null) null
                    else if (o.has("targets") &&
                        !o.get("targets").isJsonNull
                    ) runCatching {
                        JsonExt.gson.fromJson<List<Target>>(
                            o.get("targets"),
                            object : TypeToken<List<Target>>() {}.type,
                        )
                    }.getOrNull() ?: emptyList() else emptyList()) ?: emptyList()
                    // A response such as {"targets": []} lands here; the RecyclerView stays GONE
                    // from the reset above.
                    if (targets.isEmpty()) {
                        binding.emptyState.emptyStateLayout.visibility = View.VISIBLE
                    } else {
                        binding.rvTargets.visibility = View.VISIBLE
                        // A new adapter is built on every load, and each callback receives the
                        // tapped Target.
                        binding.rvTargets.adapter = TargetAdapter(
                            targets,
                            { t -> prompt(t) },
                            { t -> confirmDelete(t) },
                        )
                    }
                } else {
                    // A non-2xx reply such as 403 shows "Error: 403" with the empty state, while
                    // targets keeps any earlier list.
                    Toast.makeText(this@AdminTargetsActivity, "Error: ${resp.code()}", Toast.LENGTH_SHORT).show()
                    binding.emptyState.emptyStateLayout.visibility = View.VISIBLE
                }
            } catch (e: Exception) {
                // Network and other thrown errors show their message and the same empty state.
                Toast.makeText(this@AdminTargetsActivity, "Error: ${e.message}", Toast.LENGTH_SHORT).show()
                binding.emptyState.emptyStateLayout.visibility = View.VISIBLE
            } finally {
                binding.progressBar.visibility = View.GONE
            }
        }
    }

    /**
     * A null target means a new entry; otherwise each field is prefilled from the target's values,
     * and the title changes to match.
     */
    private fun prompt(target: Target? = null) {
        val sid = EditText(this).apply { hint = "Seller user id"; setText(target?.seller_id?.toString() ?: "") }
        val month = EditText(this).apply { hint = "Month (YYYY-MM)"; setText(target?.target_month ?: "") }
        val bot = EditText(this).apply {
            hint = "Target bottles"
            inputType = android.text.InputType.TYPE_CLASS_NUMBER
            setText(target?.target_bottles?.toString() ?: "")
        }
        val rev = EditText(this).apply {
            hint = "Target revenue KES"
            inputType = android.text.InputType.TYPE_CLASS_NUMBER or android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL
            setText(target?.target_revenue?.toString() ?: "")
        }
        val rate = EditText(this).apply {
            hint = "Commission %"
            inputType = android.text.InputType.TYPE_CLASS_NUMBER or android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL
            setText(target?.commission_rate?.toString() ?: "5.0")
        }
        val l = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(24, 16, 24, 16)
            addView(sid); addView(month); addView(bot); addView(rev); addView(rate)
        }
        AlertDialog.Builder(this)
            .setTitle(if (target == null) "New target" else "Edit target")
            .setView(l)
            .setPositiveButton("Save") { _, _ ->
                val sellerId = sid.text.toString().toIntOrNull() ?: 0
                val m = month.text.toString().trim()
                val tb = bot.text.toString().toIntOrNull() ?: 0
                val tr = rev.text.toString().toDoubleOrNull() ?: 0.0
                val cr = rate.text.toString().toDoubleOrNull() ?: 5.0
                // Seller id and bottles must be positive and month non-blank; the month text is
                // not checked against the hinted format. Returning skips the request, and the
                // dialog still closes.
                if (sellerId <= 0 || m.isEmpty() || tb <= 0) {
                    Toast.makeText(this, "Seller, month and bottles required", Toast.LENGTH_SHORT).show()
                    return@setPositiveButton
                }
                lifecycleScope.launch {
                    // Any exception from the call becomes null, which makes ok false and shows
                    // "Save failed" instead of crashing the coroutine.
                    val resp = withContext(Dispatchers.IO) {
                        try {
                            RetrofitClient.apiService.saveTarget(
                                mapOf(
                                    "seller_id" to sellerId,
                                    "target_month" to m,
                                    "target_bottles" to tb,
                                    "target_revenue" to tr,
                                    "commission_rate" to cr,
                                ),
                            )
                        } catch (e: Exception) {
                            null
                        }
                    }
                    val ok = resp?.isSuccessful == true
                    Toast.makeText(this@AdminTargetsActivity, if (ok) "Saved" else "Save failed", Toast.LENGTH_SHORT).show()
                    // A successful save reloads the whole list so the new values appear.
                    if (ok) load()
                }
            }
            .setNegativeButton("Cancel", null)
            .show()
    }

    /**
     * Asks for confirmation, naming the seller and month, before deleting by the target's id.
     */
    private fun confirmDelete(target: Target) {
        AlertDialog.Builder(this)
            .setTitle("Delete target?")
            .setMessage("Delete target for ${target.seller_name} (${target.target_month})?")
            .setPositiveButton("Delete") { _, _ ->
                lifecycleScope.launch {
                    // As in the save path, a thrown error becomes null and is reported as
                    // "Failed".
                    val resp = withContext(Dispatchers.IO) {
                        try {
                            RetrofitClient.apiService.deleteTarget(target.id)
                        } catch (e: Exception) {
                            null
                        }
                    }
                    val ok = resp?.isSuccessful == true
                    Toast.makeText(this@AdminTargetsActivity, if (ok) "Deleted" else "Failed", Toast.LENGTH_SHORT).show()
                    // The list is re-fetched only after the server confirms the delete.
                    if (ok) load()
                }
            }
            .setNegativeButton("Cancel", null)
            .show()
    }
}
