/*
 * Shows a searchable list of FAQ entries fetched from the network. onCreate wires the toolbar back
 * button and the search box, then load fetches the FAQs off the main thread and parses the "faqs"
 * array of the response into allFaqs. Each change to the query, and the end of loading, runs
 * filter, which keeps entries whose question or answer contains the text, ignoring case. render
 * then rebuilds the container's views from that result.
 */
package com.example.aqualiteapp

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.lifecycle.lifecycleScope
import com.example.aqualiteapp.databinding.ActivityFaqBinding
import com.example.aqualiteapp.models.Faq
import com.example.aqualiteapp.network.JsonExt
import com.example.aqualiteapp.network.RetrofitClient
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FaqActivity : AppCompatActivity() {
    private lateinit var b: ActivityFaqBinding
    private var allFaqs: List<Faq> = emptyList()

    override fun onCreate(s: Bundle?) {
        super.onCreate(s)
        b = ActivityFaqBinding.inflate(layoutInflater)
        setContentView(b.root)

        b.toolbar.setNavigationOnClickListener { finish() }

        b.searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean = true
            override fun onQueryTextChange(newText: String?): Boolean { filter(newText.orEmpty()); return true }
        })

        load()
    }

    private fun load() {
        b.progress.visibility = View.VISIBLE
        lifecycleScope.launch {
            val res = withContext(Dispatchers.IO) {
                // Any exception from the request becomes null, which ends as an empty list instead
                // of a crash.
                try { RetrofitClient.apiService.getFaqs() } catch (e: Exception) { null }
            }
            b.progress.visibility = View.GONE
            val list: List<Faq> = res?.body()?.let { obj ->
                if (obj.has("faqs") && !obj.get("faqs").isJsonNull) {
                    val type = object : TypeToken<List<Faq>>() {}.type
                    // A missing or JSON-null "faqs" field, or an array that fails to parse, also
                    // yields an empty list.
                    runCatching { JsonExt.gson.fromJson<List<Faq>>(obj.get("faqs"), type) }.getOrNull() ?: emptyList()
                } else emptyList()
            } ?: emptyList()
            // Filtering reads this field; a query typed while loading is applied once it is set.
            allFaqs = list
            filter(b.searchView.query?.toString().orEmpty())
        }
    }

    private fun filter(q: String) {
        // An empty query matches every entry, because contains("") is true, so clearing the search
        // shows the whole list.
        val filtered = allFaqs.filter { it.question.contains(q, true) || it.answer.contains(q, true) }
        render(filtered)
    }

    private fun render(list: List<Faq>) {
        // Clearing first keeps repeated filtering from stacking duplicates; an empty result shows
        // only the empty-state view.
        b.container.removeAllViews()
        if (list.isEmpty()) { b.empty.visibility = View.VISIBLE; return }
        b.empty.visibility = View.GONE
        for (f in list) {
            val tv = TextView(this).apply {
                text = "Q: ${f.question}\n\nA: ${f.answer}"
                setPadding(24, 16, 24, 24)
                textSize = 15f
            }
            b.container.addView(tv)
        }
    }
}
