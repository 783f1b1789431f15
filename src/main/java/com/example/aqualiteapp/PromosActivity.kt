/*
 * Lists promo codes fetched from the API, copies a tapped code to the clipboard, and lets super
 * admins reorder the list by dragging. The items list is one mutable instance shared by the
 * adapter and the reorder helper, so load refills it in place rather than replacing it. onCreate
 * wires up the adapter and the helper first and then calls load, whose coroutine fills the list
 * once the response arrives.
 */
package com.example.aqualiteapp

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.example.aqualiteapp.adapters.PromoAdapter
import com.example.aqualiteapp.databinding.ActivityPromosBinding
import com.example.aqualiteapp.models.PromoCode
import com.example.aqualiteapp.network.JsonExt
import com.example.aqualiteapp.network.RetrofitClient
import com.example.aqualiteapp.utils.AdminReorderHelper
import com.example.aqualiteapp.utils.SessionManager
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.launch

class PromosActivity : AppCompatActivity() {
    private lateinit var binding: ActivityPromosBinding
    private val items = mutableListOf<PromoCode>()
    private lateinit var adapter: PromoAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPromosBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        binding.toolbar.setNavigationOnClickListener { finish() }

        val session = SessionManager(this)
        val isSuperAdmin = session.getRole() == "super_admin"
        // Only super admins get a helper; when it uses this lambda, a promo with a null id is
        // keyed as 0.
        val reorderHelper = if (isSuperAdmin) AdminReorderHelper(binding.rvPromos, items, { it.id ?: 0 }, "promo_codes", lifecycleScope, binding.root) else null
        if (isSuperAdmin) binding.toolbar.subtitle = "Admin — reorder enabled"

        // For non-admins reorderHelper is null, so the drag-start callback does nothing.
        adapter = PromoAdapter(items, ::copyPromo) { vh -> reorderHelper?.startDrag(vh) }
        binding.rvPromos.layoutManager = LinearLayoutManager(this)
        binding.rvPromos.adapter = adapter
        reorderHelper?.attach()

        load()
    }

    private fun copyPromo(p: PromoCode) {
        val code = p.code
        val cb = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        cb.setPrimaryClip(ClipData.newPlainText("Aqualite promo", code))
        Toast.makeText(this, "Copied $code", Toast.LENGTH_SHORT).show()
    }

    private fun load() {
        lifecycleScope.launch {
            try {
                val resp = RetrofitClient.apiService.getPromoCodes()
                if (resp.isSuccessful) {
                    val body = resp.body()
                    // A missing or JSON-null "promos" field, or a parse failure caught by
                    // runCatching, yields an empty list, which then shows the empty state.
                    val list = body?.takeIf { it.has("promos") && !it.get("promos").isJsonNull }?.let {
                        val type = object : TypeToken<List<PromoCode>>() {}.type
                        runCatching { JsonExt.gson.fromJson<List<PromoCode>>(it.get("promos"), type) }.getOrNull()
                    } ?: emptyList()
                    // A non-successful response skips this block, so the previous list and
                    // empty-state visibility stay as they were and no message is shown; only
                    // thrown exceptions reach the toast.
                    items.clear(); items.addAll(list); adapter.update(items)
                    binding.emptyState.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
                }
            } catch (e: Exception) { Toast.makeText(this@PromosActivity, "Error: ${e.message}", Toast.LENGTH_SHORT).show() }
        }
    }
}
