/*
 * Shows the server's branch list in a RecyclerView and lets the user add and delete branches
 * through dialogs. One mutable list is shared by the adapter and, in super_admin sessions, by a
 * reorder helper that works on the same instance. load replaces the list's contents from the API,
 * and render passes it to the adapter and toggles the empty state. Creating or deleting a branch
 * is followed by a fresh load, so the list is refetched from the server rather than changed
 * locally.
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
import com.example.aqualiteapp.adapters.BranchAdapter
import com.example.aqualiteapp.databinding.ActivityBranchesBinding
import com.example.aqualiteapp.models.Branch
import com.example.aqualiteapp.network.JsonExt
import com.example.aqualiteapp.network.RetrofitClient
import com.example.aqualiteapp.utils.AdminReorderHelper
import com.example.aqualiteapp.utils.SessionManager
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.launch

class BranchesActivity : AppCompatActivity() {
    private lateinit var binding: ActivityBranchesBinding
    /**
     * Mutated in place and never reassigned, because the adapter and the reorder helper both hold
     * this same list instance.
     */
    private val items = mutableListOf<Branch>()
    private lateinit var adapter: BranchAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityBranchesBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        binding.toolbar.setNavigationOnClickListener { finish() }

        binding.btnAdd.setOnClickListener { showEdit(null) }

        val sess = SessionManager(this)
        // Stays null for every other role; the adapter's drag callback and attach below use safe
        // calls, so dragging does nothing then.
        var helper: AdminReorderHelper<Branch>? = null
        if (sess.getRole() == "super_admin") {
            helper = AdminReorderHelper(
                recyclerView = binding.rvItems,
                items = items,
                idOf = { it.id },
                type = "branches",
                scope = lifecycleScope,
                hostView = binding.root
            )
            binding.toolbar.subtitle = "Admin — reorder enabled"
        }
        adapter = BranchAdapter(
            items = items,
            onDelete = { confirmDelete(it) },
            onDrag = { vh -> helper?.startDrag(vh) }
        )
        binding.rvItems.layoutManager = LinearLayoutManager(this)
        binding.rvItems.adapter = adapter
        helper?.attach()
        binding.swipeRefresh.setOnRefreshListener { load() }
        // This is the first fetch; pull-to-refresh runs through the same load path.
        load()
    }

    /**
     * Fetches branches in lifecycleScope. An unsuccessful HTTP status leaves the current items
     * untouched, and the finally block stops the refresh spinner and re-renders in every outcome,
     * including a thrown exception.
     */
    fun load() {
        lifecycleScope.launch {
            try {
                val r = RetrofitClient.apiService.getBranches()
                if (r.isSuccessful) {
                    val body = r.body()
                    // A null body, a missing "branches" key or a JSON null value all produce an
                    // empty list.
                    val listRaw = body?.let {
                        if (it.has("branches") && !it.get("branches").isJsonNull) {
                            // A malformed list is treated as empty rather than as an error
                            runCatching {
                                JsonExt.gson.fromJson<List<Branch>>(it.get("branches"), object : TypeToken<List<Branch>>() {}.type)
                            }.getOrNull() ?: emptyList()
                        } else emptyList()
                    } ?: emptyList()

                    // Clearing and refilling keeps the same instance that the adapter and the
                    // helper already reference.
                    items.clear(); items.addAll(listRaw)
                }
            } catch (e: Exception) {
                Toast.makeText(this@BranchesActivity, "Error: ${e.message}", Toast.LENGTH_SHORT).show()
            } finally { binding.swipeRefresh.isRefreshing = false; render() }
        }
    }
    private fun render() {
        adapter.update(items)
        binding.emptyState.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
    }

    private fun showEdit(b: Branch?) {
        val name = EditText(this).apply { hint = "Branch name"; setText(b?.name ?: "") }
        val city = EditText(this).apply { hint = "City"; setText(b?.city ?: "") }
        val addr = EditText(this).apply { hint = "Address"; setText(b?.address ?: "") }
        val mgr  = EditText(this).apply { hint = "Manager user id"; setText(b?.manager_id?.toString() ?: "") }
        val ll = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            // Converts 16 dp to pixels; at density 2.0 this gives 32 px on the sides and 16 px on
            // top.
            val p = (16 * this.resources.displayMetrics.density).toInt()
            setPadding(p, p/2, p, 0)
            addView(name); addView(city); addView(addr); addView(mgr)
        }
        AlertDialog.Builder(this)
            .setTitle("New branch")
            .setView(ll)
            .setNegativeButton("Cancel", null)
            .setPositiveButton("Save") { _, _ ->
                val payload = mutableMapOf<String, Any>(
                    "name" to name.text.toString(),
                    "city" to city.text.toString(),
                    "address" to addr.text.toString()
                )
                // manager_id is sent only when the trimmed text parses as an Int, so " 12 "
                // becomes 12 while "abc" is left out without any message.
                if (!mgr.text.isBlank()) mgr.text.toString().trim().toIntOrNull()?.let { payload["manager_id"] = it }
                lifecycleScope.launch {
                    try {
                        val r = RetrofitClient.apiService.createBranch(payload)
                        // A successful create reloads the whole list instead of inserting the new
                        // branch locally; any other status shows its HTTP code.
                        if (r.isSuccessful) load()
                        else Toast.makeText(this@BranchesActivity, "Error: ${r.code()}", Toast.LENGTH_SHORT).show()
                    } catch (e: Exception) {
                        Toast.makeText(this@BranchesActivity, "Error: ${e.message}", Toast.LENGTH_SHORT).show()
                    }
                }
            }.show()
    }

    private fun confirmDelete(b: Branch) {
        AlertDialog.Builder(this)
            .setTitle("Delete?").setMessage(b.name)
            .setNegativeButton("No", null)
            .setPositiveButton("Yes") { _, _ ->
                lifecycleScope.launch {
                    try {
                        // The list is reloaded whenever this call returns without throwing; only
                        // an exception shows a toast.
                        RetrofitClient.apiService.deleteBranch(b.id)
                        load()
                    } catch (e: Exception) {
                        Toast.makeText(this@BranchesActivity, "Error: ${e.message}", Toast.LENGTH_SHORT).show()
                    }
                }
            }.show()
    }
}
