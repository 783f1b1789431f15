/*
 * Runs a product search screen. Each text change goes through debounce, which cancels any pending
 * lookup, waits 350 ms, asks the app container's search repository for suggestions, and fills the
 * results list that the inner adapter renders. When the query is blank, the list is cleared and
 * recent queries from shared preferences are shown instead, and tapping one runs it again. Only
 * searches that return products are pushed to the front of that history. The results list and the
 * adapter are both touched from lifecycleScope coroutines and UI callbacks on the main thread.
 */
package com.example.aqualiteapp.features.search

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import coil.Coil
import coil.request.ImageRequest
import com.example.aqualiteapp.AqualiteApp
import com.example.aqualiteapp.ProductDetailActivity
import com.example.aqualiteapp.R
import com.example.aqualiteapp.core.BaseActivity
import com.example.aqualiteapp.core.Resource
import com.example.aqualiteapp.databinding.ActivitySearchBinding
import com.example.aqualiteapp.models.SearchHit
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SearchActivity : BaseActivity() {
    private lateinit var binding: ActivitySearchBinding
    /**
     * Holds the delayed lookup still pending, so at most one search waits at a time.
     */
    private var searchJob: Job? = null
    /**
     * Shared with Adapter, which reads its size and items directly, so it is changed in place and
     * followed by a notify call.
     */
    private val results = mutableListOf<SearchHit>()
    private val adapter = Adapter()
    /**
     * Lazy because shared preferences need the activity context, which is not ready during field
     * initialization.
     */
    private val historyPrefs by lazy { getSharedPreferences("AqualiteSearchHistory", Context.MODE_PRIVATE) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySearchBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.toolbar.setNavigationOnClickListener { finish() }
        binding.rvResults.layoutManager = LinearLayoutManager(this)
        binding.rvResults.adapter = adapter
        binding.etQuery.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) { debounce(s?.toString().orEmpty()) }
        })
        showHistory()
    }

    private fun showHistory() {
        val history = getHistory()
        // The history rows are rebuilt on every call, so the old ones are removed first to avoid
        // stacking duplicates.
        binding.empty.removeAllViews()
        if (history.isEmpty()) {
            val tv = TextView(this).apply {
                text = getString(R.string.feature_search_empty)
                setTextColor(resources.getColor(android.R.color.darker_gray, null))
                textSize = 16f
            }
            binding.empty.addView(tv)
            binding.empty.visibility = View.VISIBLE
        } else {
            history.forEach { q ->
                val tv = TextView(this).apply {
                    text = "🔍 $q"
                    setPadding(16, 12, 16, 12)
                    textSize = 15f
                    setOnClickListener {
                        binding.etQuery.setText(q)
                        // setText already fires the text watcher's debounce, so this call cancels
                        // that job and starts an identical one.
                        debounce(q)
                    }
                }
                binding.empty.addView(tv)
            }
            val clear = TextView(this).apply {
                text = "Clear history"
                setPadding(16, 12, 16, 12)
                setTextColor(resources.getColor(android.R.color.holo_red_dark, null))
                textSize = 14f
                setOnClickListener { clearHistory() }
            }
            binding.empty.addView(clear)
            binding.empty.visibility = View.VISIBLE
        }
    }

    /**
     * History is one string of queries joined by "|", and blank pieces are dropped when it is read
     * back.
     */
    private fun getHistory(): List<String> {
        val raw = historyPrefs.getString("queries", "") ?: ""
        return if (raw.isBlank()) emptyList() else raw.split("|").filter { it.isNotBlank() }
    }

    /**
     * Moves q to the front and drops any earlier copy, keeping at most 10 entries. For example,
     * saving b into [a, b, c] gives [b, a, c].
     */
    private fun saveHistory(q: String) {
        val list = getHistory().toMutableList()
        list.remove(q)
        list.add(0, q)
        historyPrefs.edit().putString("queries", list.take(10).joinToString("|")).apply()
    }

    private fun clearHistory() {
        historyPrefs.edit().remove("queries").apply()
        showHistory()
        Toast.makeText(this, "History cleared", Toast.LENGTH_SHORT).show()
    }

    private fun debounce(q: String) {
        // Cancelling first keeps a stale delayed search from overwriting results after the text
        // has changed.
        searchJob?.cancel()
        if (q.isBlank()) {
            results.clear()
            adapter.notifyDataSetChanged()
            showHistory()
            return
        }
        // A one-character query neither searches nor clears anything, so the previous results stay
        // on screen.
        if (q.length < 2) return
        binding.empty.visibility = View.GONE
        // Fire-and-forget analytics for search queries
        runCatching { (application as AqualiteApp).appContainer.analyticsClient.logEvent("search_query", mapOf("query" to q, "length" to q.length.toString())) }
        searchJob = lifecycleScope.launch {
            // This is the debounce itself: a keystroke within 350 ms cancels the coroutine during
            // the delay, so only the last pause sends a request.
            delay(350)
            val container = (application as? AqualiteApp)?.appContainer ?: return@launch
            when (val r = container.searchRepository.suggest(q)) {
                is Resource.Success -> {
                    results.clear()
                    results.addAll(r.data.products)
                    adapter.notifyDataSetChanged()
                    // The empty container also serves as the no-results view and still holds
                    // whatever showHistory last built.
                    binding.empty.visibility = if (results.isEmpty()) View.VISIBLE else View.GONE
                    // Only queries that found products are remembered.
                    if (results.isNotEmpty()) saveHistory(q)
                }
                is Resource.Error -> Toast.makeText(this@SearchActivity, r.message, Toast.LENGTH_SHORT).show()
                else -> {}
            }
        }
    }

    private inner class Adapter : RecyclerView.Adapter<Adapter.VH>() {
        inner class VH(v: View) : RecyclerView.ViewHolder(v) {
            val img = v.findViewById<ImageView>(R.id.img)
            val title = v.findViewById<TextView>(R.id.tvTitle)
            val sub = v.findViewById<TextView>(R.id.tvSub)
        }
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH =
            VH(LayoutInflater.from(parent.context).inflate(R.layout.item_search_result, parent, false))
        override fun getItemCount(): Int = results.size
        override fun onBindViewHolder(h: VH, pos: Int) {
            val p = results[pos]
            // A product with no name is titled by its id, for example "Product #7".
            h.title.text = p.name ?: "Product #${p.id}"
            // listOfNotNull drops a missing bottle size, so a null size with a unit price of 50
            // gives just "KES 50".
            h.sub.text = listOfNotNull(p.bottle_size, "KES ${p.unit_price}").joinToString(" · ")
            // A request is made for every row, even one without a URL, so any earlier load on this
            // reused view is replaced and its old picture is cleared.
            val url = p.image_url?.takeIf { it.isNotBlank() }
            Coil.imageLoader(h.img.context).enqueue(
                ImageRequest.Builder(h.img.context).data(url).target(h.img).build()
            )
            // The listener is set on every bind so that a reused row opens its current product,
            // not the one it showed before.
            h.itemView.setOnClickListener {
                startActivity(
                    Intent(this@SearchActivity, ProductDetailActivity::class.java)
                        .putExtra("product_id", p.id)
                )
            }
        }
    }
}
