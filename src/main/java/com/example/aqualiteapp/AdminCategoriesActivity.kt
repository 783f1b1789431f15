/*
 * An admin screen that lists categories from the server and lets the user create, rename, delete
 * and reorder them. load() fetches the list, refills the shared items list in place and hands it
 * to the adapter. Create, edit and delete each send one request and, on success, call load()
 * again, so the screen always shows the server's version. Realtime category events also trigger
 * load(). The same items list is passed to the adapter and to AdminReorderHelper, so it must be
 * changed in place and never replaced.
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
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.aqualiteapp.adapters.AdminCategoryAdapter
import com.example.aqualiteapp.databinding.ActivityAdminCategoriesBinding
import com.example.aqualiteapp.models.Category
import com.example.aqualiteapp.network.JsonExt
import com.example.aqualiteapp.network.RetrofitClient
import com.example.aqualiteapp.utils.AdminReorderHelper
import java.util.Collections
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AdminCategoriesActivity : AppCompatActivity() {
    private lateinit var b: ActivityAdminCategoriesBinding
    /**
     * The one list instance shared with the adapter and AdminReorderHelper; load() clears and
     * refills it so every holder sees the new rows.
     */
    private val items = mutableListOf<Category>()
    private lateinit var adapter: AdminCategoryAdapter

    override fun onCreate(s: Bundle?) {
        super.onCreate(s)
        b = ActivityAdminCategoriesBinding.inflate(layoutInflater); setContentView(b.root)
        b.toolbar.setNavigationOnClickListener { finish() }
        b.fabAdd.setOnClickListener { prompt() }
        // The first callback opens the edit dialog for the tapped category. The second asks for
        // confirmation and then deletes by id.
        adapter = AdminCategoryAdapter(items, { prompt(it) }, { c ->
            AlertDialog.Builder(this).setTitle("Delete ${c.name}?")
                .setPositiveButton("Delete") { _,_ -> lifecycleScope.launch {
                    // A thrown request becomes null, so a failed delete shows a message and the list
                    // keeps its current rows.
                    val r = withContext(Dispatchers.IO){ try { RetrofitClient.apiService.deleteCategory(c.id) } catch (e: Exception) { null } }
                    if (r?.isSuccessful == true) load()
                    else Toast.makeText(this@AdminCategoriesActivity, "Could not delete category", Toast.LENGTH_SHORT).show()
                }}
                .setNegativeButton("Cancel", null).show()
        })
        b.rvCategories.adapter = adapter; b.rvCategories.layoutManager = LinearLayoutManager(this)
        // The helper is given the same list, an id selector, the "categories" type string, the
        // lifecycle scope and the root view.
        AdminReorderHelper(b.rvCategories, items, { it.id }, "categories", lifecycleScope, b.root).attach()
        load()
        // Live updates
        val rc = (application as AqualiteApp).appContainer.realtimeClient
        lifecycleScope.launch {
            // Only these four event names cause a reload, and the second callback argument is
            // ignored. runOnUiThread is used because load() touches views before it launches its
            // coroutine.
            rc.subscribe("categories") { ev, _ ->
                if (ev in listOf("updated","created","deleted","reordered")) runOnUiThread { load() }
            }
        }
    }

    private fun setupDragAndDrop() {
        val callback = object : ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0) {
            override fun onMove(r: RecyclerView, vh: RecyclerView.ViewHolder, t: RecyclerView.ViewHolder): Boolean {
                val from = vh.bindingAdapterPosition; val to = t.bindingAdapterPosition
                if (from < 0 || to < 0 || from >= items.size || to >= items.size) return false
                Collections.swap(items, from, to); adapter.notifyItemMoved(from, to); return true
            }
            override fun onSwiped(v: RecyclerView.ViewHolder, d: Int) {}
            override fun clearView(r: RecyclerView, vh: RecyclerView.ViewHolder) { super.clearView(r, vh)
                lifecycleScope.launch {
                    val ids = items.map { it.id }
                    val ok = withContext(Dispatchers.IO) { try { RetrofitClient.apiService.adminReorder(mapOf("type" to "categories", "order" to ids)); true } catch (e: Exception) { false } }
                    if (!ok) Toast.makeText(this@AdminCategoriesActivity, "Could not save order", Toast.LENGTH_SHORT).show()
                }
            }
        }
        ItemTouchHelper(callback).attachToRecyclerView(b.rvCategories)
    }

    private fun load() {
        b.progress.visibility = View.VISIBLE
        // The spinner is shown before the request starts and hidden after it ends, whether the
        // request succeeded, failed or threw.
        lifecycleScope.launch {
            val r = withContext(Dispatchers.IO) { try { RetrofitClient.apiService.getCategories() } catch (e: Exception) { null } }
            b.progress.visibility = View.GONE
            // A thrown exception or a non-2xx response returns here, before the list is touched,
            // so the previous rows stay on screen.
            if (r?.isSuccessful != true) { Toast.makeText(this@AdminCategoriesActivity, "Could not load categories", Toast.LENGTH_SHORT).show(); return@launch }
            // A missing body or a missing "categories" key gives an empty list,
            // so the screen clears and shows the empty view.
            val cats = r?.body()?.let { obj -> with(JsonExt) { obj.getList<Category>("categories") } } ?: emptyList()
            // The adapter receives the same list object it already holds.
            items.clear(); items.addAll(cats); adapter.update(items)
            b.empty.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
        }
    }

    /**
     * A null category means create, and the fields start blank. A non-null category means edit,
     * with its name and slug filled in.
     */
    private fun prompt(c: Category? = null) {
        val n = EditText(this).apply { hint="Name"; setText(c?.name ?: "") }
        val s = EditText(this).apply { hint="Slug (lowercase, no spaces)"; setText(c?.slug ?: "") }
        val layout = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL; setPadding(24,16,24,16); addView(n); addView(s) }
        AlertDialog.Builder(this).setTitle(if (c == null) "New category" else "Edit category").setView(layout)
            .setPositiveButton("Save") { _,_ ->
                val nv = n.text.toString().trim(); val sv = s.text.toString().trim()
                // Both values are trimmed first, so input of only spaces counts as empty. The
                // lambda then returns without sending a request, and the dialog closes.
                if (nv.isEmpty() || sv.isEmpty()) { Toast.makeText(this, "Required", Toast.LENGTH_SHORT).show(); return@setPositiveButton }
                lifecycleScope.launch {
                    val r = withContext(Dispatchers.IO) { try {
                        // Create and update send the same name/slug map; update also targets c.id.
                        if (c == null) RetrofitClient.apiService.createCategory(mapOf("name" to nv, "slug" to sv))
                        else RetrofitClient.apiService.updateCategory(c.id, mapOf("name" to nv, "slug" to sv))
                    } catch (e: Exception) { null } }
                    // On success the whole list is fetched again instead of patching one row, so
                    // server-side changes such as ordering show up.
                    if (r?.isSuccessful == true) load()
                    else Toast.makeText(this@AdminCategoriesActivity, "Could not save category", Toast.LENGTH_SHORT).show()
                }
            }.setNegativeButton("Cancel", null).show()
    }
}
