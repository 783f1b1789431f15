/*
 * Shows the user's subscriptions in a list and lets them create, pause, resume, skip, swap and
 * cancel them, and view each one's history. All data lives in `items`, which `load()` refills from
 * `subscriptionRepository` and which `Adapter` reads to draw rows. Each change runs in
 * `lifecycleScope` through a repository call and then calls `load()` again, so the screen is
 * redrawn from a fresh fetch rather than patched in place. The manage dialog opened from a row is
 * the hub that leads to the swap and history dialogs.
 */
package com.example.aqualiteapp.features.subscriptions

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.aqualiteapp.AqualiteApp
import com.example.aqualiteapp.R
import com.example.aqualiteapp.core.BaseActivity
import com.example.aqualiteapp.core.Resource
import com.example.aqualiteapp.databinding.ActivitySubscriptionsBinding
import com.example.aqualiteapp.models.Subscription
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import kotlinx.coroutines.launch

class SubscriptionsActivity : BaseActivity() {
    private lateinit var binding: ActivitySubscriptionsBinding
    /**
     * Single backing list for `Adapter`; only `load()` replaces its contents, and always as a
     * whole.
     */
    private val items = mutableListOf<Subscription>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySubscriptionsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.rvSubscriptions.layoutManager = LinearLayoutManager(this)
        binding.rvSubscriptions.adapter = Adapter()
        binding.fabAdd.setOnClickListener { showAddDialog() }
        // The first fetch runs after the adapter is attached, so the refill in `load()` has a view
        // to notify.
        load()
    }

    /**
     * Refetches all subscriptions. On success it swaps in the new list and toggles the empty
     * state; on error it shows the message and leaves the old rows on screen. Any other `Resource`
     * result is ignored.
     */
    fun load() {
        lifecycleScope.launch {
            val c = (application as AqualiteApp).appContainer
            val res = c.subscriptionRepository.getSubscriptions()
            if (res is Resource.Success) {
                items.clear()
                items.addAll(res.data)
                // The whole list is replaced with no diff, so every row is rebound.
                binding.rvSubscriptions.adapter?.notifyDataSetChanged()
                binding.emptyState.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
            } else if (res is Resource.Error) {
                Toast.makeText(this@SubscriptionsActivity, res.message, Toast.LENGTH_LONG).show()
            }
        }
    }

    private fun showAddDialog() {
        // Inflated with a null parent because the dialog supplies its own container for the view.
        val dv = LayoutInflater.from(this).inflate(R.layout.dialog_subscription, null)
        val size = dv.findViewById<AutoCompleteTextView>(R.id.etSize)
        val qty = dv.findViewById<TextInputEditText>(R.id.etQty)
        val freq = dv.findViewById<AutoCompleteTextView>(R.id.etFreq)
        // Quantity is left blank; if it is still blank on submit, the parse below falls back to 1.
        size.setText("20L"); freq.setText("weekly")
        AlertDialog.Builder(this)
            .setTitle("New auto-delivery").setView(dv)
            .setNegativeButton("Cancel", null)
            .setPositiveButton("Create") { _, _ ->
                lifecycleScope.launch {
                    val c = (application as AqualiteApp).appContainer
                    // `toIntOrNull() ?: 1` turns "" or "abc" into 1, but "0" or "-2" pass through
                    // unchanged. The last four arguments are fixed values, not user input.
                    val res = c.subscriptionRepository.createSubscription(
                        size.text.toString(), qty.text.toString().toIntOrNull() ?: 1,
                        freq.text.toString(), null, null, "ASAP", ""
                    )
                    // On failure the list is not reloaded and the repository's message is not
                    // shown.
                    if (res is Resource.Success) load() else Toast.makeText(this@SubscriptionsActivity, "Could not create", Toast.LENGTH_SHORT).show()
                }
            }.show()
    }

    private fun showManageDialog(s: Subscription) {
        val dv = LayoutInflater.from(this).inflate(R.layout.dialog_subscription_manage, null)
        val btnPause = dv.findViewById<MaterialButton>(R.id.btnPause)
        val btnResume = dv.findViewById<MaterialButton>(R.id.btnResume)
        val btnSkip = dv.findViewById<MaterialButton>(R.id.btnSkip)
        val btnSwap = dv.findViewById<MaterialButton>(R.id.btnSwap)
        val btnHistory = dv.findViewById<MaterialButton>(R.id.btnHistory)
        val btnCancel = dv.findViewById<MaterialButton>(R.id.btnCancel)
        // Only the exact status "paused" counts as paused; any other value, "Paused" included,
        // shows Pause and hides Resume.
        val paused = s.status == "paused"
        btnPause.visibility = if (paused) View.GONE else View.VISIBLE
        btnResume.visibility = if (paused) View.VISIBLE else View.GONE
        val dlg = AlertDialog.Builder(this)
            .setTitle("${s.bottle_size} × ${s.quantity} · ${s.frequency}")
            .setView(dv).setNegativeButton("Close", null).create()
        // `action` launches its own coroutine and returns at once, so the dialog closes before the
        // request finishes and the result arrives later as a toast.
        btnPause.setOnClickListener { action(s.id) { (application as AqualiteApp).appContainer.subscriptionActionsRepository.pause(it) }; dlg.dismiss() }
        btnResume.setOnClickListener { action(s.id) { (application as AqualiteApp).appContainer.subscriptionActionsRepository.resume(it) }; dlg.dismiss() }
        // Skips a fixed count of 1 each time.
        btnSkip.setOnClickListener { action(s.id) { (application as AqualiteApp).appContainer.subscriptionActionsRepository.skip(it, 1) }; dlg.dismiss() }
        btnSwap.setOnClickListener { showSwapDialog(s); dlg.dismiss() }
        // This button leaves the manage dialog open, so history appears on top of it.
        btnHistory.setOnClickListener { showHistoryDialog(s) }
        btnCancel.setOnClickListener {
            lifecycleScope.launch {
                // `load()` runs whether the cancel succeeded or failed, so the list always
                // reflects the server afterwards.
                val r = (application as AqualiteApp).appContainer.subscriptionRepository.cancelSubscription(s.id)
                if (r is Resource.Error) Toast.makeText(this@SubscriptionsActivity, r.message ?: "Failed", Toast.LENGTH_SHORT).show()
                load()
            }; dlg.dismiss()
        }
        dlg.show()
    }

    /**
     * Shared runner for per-subscription operations. `op` receives `id`, its result becomes a
     * toast ("Done", the error message, or "Failed"), and only success triggers a reload.
     */
    private fun action(id: Int, op: suspend (Int) -> Resource<Unit>) {
        lifecycleScope.launch {
            val r = op(id)
            Toast.makeText(this@SubscriptionsActivity, when (r) {
                is Resource.Success -> "Done"
                is Resource.Error -> r.message ?: "Failed"
                else -> "Failed"
            }, Toast.LENGTH_SHORT).show()
            if (r is Resource.Success) load()
        }
    }

    private fun showSwapDialog(s: Subscription) {
        val dv = LayoutInflater.from(this).inflate(R.layout.dialog_subscription, null)
        val size = dv.findViewById<AutoCompleteTextView>(R.id.etSize)
        val qty = dv.findViewById<TextInputEditText>(R.id.etQty)
        val freq = dv.findViewById<AutoCompleteTextView>(R.id.etFreq)
        // Pre-filled with the current plan, so saving unchanged fields resends the same size,
        // quantity and frequency.
        size.setText(s.bottle_size); qty.setText(s.quantity.toString()); freq.setText(s.frequency)
        // The edited fields are read only when Save is pressed. A blank quantity is sent as 1, the
        // same as in the create dialog.
        AlertDialog.Builder(this)
            .setTitle("Swap plan").setView(dv).setNegativeButton("Cancel", null)
            .setPositiveButton("Save") { _, _ ->
                action(s.id) { (application as AqualiteApp).appContainer.subscriptionActionsRepository.swap(it, size.text.toString(), qty.text.toString().toIntOrNull() ?: 1, freq.text.toString()) }
            }.show()
    }

    private fun showHistoryDialog(s: Subscription) {
        lifecycleScope.launch {
            val r = (application as AqualiteApp).appContainer.subscriptionActionsRepository.events(s.id)
            if (r is Resource.Success) {
                // Each event becomes one line, "created_at · event", joined with newlines; an
                // empty list shows a placeholder instead of a blank dialog.
                val text = if (r.data.isEmpty()) "No history yet"
                           else r.data.joinToString("\n") { "${it.created_at} · ${it.event}" }
                AlertDialog.Builder(this@SubscriptionsActivity)
                    .setTitle("Subscription history").setMessage(text)
                    .setPositiveButton("OK", null).show()
            } else if (r is Resource.Error) {
                Toast.makeText(this@SubscriptionsActivity, r.message, Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Declared `inner` so that rows read the activity's `items` and call its dialogs, `load()` and
     * `lifecycleScope` directly.
     */
    inner class Adapter : RecyclerView.Adapter<Adapter.VH>() {
        inner class VH(v: View) : RecyclerView.ViewHolder(v) {
            val title: TextView = v.findViewById(R.id.tvSubTitle)
            val sub: TextView = v.findViewById(R.id.tvSubMeta)
            val btnAction: MaterialButton = v.findViewById(R.id.btnQuickAction)
        }
        override fun onCreateViewHolder(p: ViewGroup, v: Int) =
            VH(LayoutInflater.from(p.context).inflate(R.layout.item_subscription, p, false))
        override fun getItemCount() = items.size
        /**
         * A row is rebound after every `load()`, so the values captured here always match the
         * latest fetch.
         */
        override fun onBindViewHolder(h: VH, pos: Int) {
            val s = items[pos]
            h.title.text = "${s.bottle_size} x${s.quantity} · ${s.frequency}"
            // A null `next_delivery` is shown as "—" rather than "null".
            h.sub.text = "Next: ${s.next_delivery ?: "—"} · ${s.status}"
            val isPaused = s.status == "paused"
            h.btnAction.text = if (isPaused) "Resume" else "Pause"
            // `isPaused` is captured when the row is bound. The button keeps acting on that state
            // until a successful call reloads the list and rebinds the row.
            h.btnAction.setOnClickListener {
                val id = s.id
                if (isPaused) {
                    lifecycleScope.launch {
                        val r = (application as AqualiteApp).appContainer.subscriptionActionsRepository.resume(id)
                        Toast.makeText(this@SubscriptionsActivity, when (r) { is Resource.Success -> "Done"; is Resource.Error -> r.message ?: "Failed"; else -> "Failed" }, Toast.LENGTH_SHORT).show()
                        if (r is Resource.Success) load()
                    }
                } else {
                    lifecycleScope.launch {
                        val r = (application as AqualiteApp).appContainer.subscriptionActionsRepository.pause(id)
                        Toast.makeText(this@SubscriptionsActivity, when (r) { is Resource.Success -> "Done"; is Resource.Error -> r.message ?: "Failed"; else -> "Failed" }, Toast.LENGTH_SHORT).show()
                        if (r is Resource.Success) load()
                    }
                }
            }
            // A tap opens the full manage dialog; the button inside the row is a shortcut for
            // pause and resume only.
            h.itemView.setOnClickListener { showManageDialog(s) }
            // A long press cancels the subscription at once with no prompt. Returning true
            // consumes the event, so no tap follows the long press.
            h.itemView.setOnLongClickListener {
                lifecycleScope.launch {
                    val r = (application as AqualiteApp).appContainer.subscriptionRepository.cancelSubscription(s.id)
                    if (r is Resource.Error) Toast.makeText(this@SubscriptionsActivity, r.message ?: "Failed", Toast.LENGTH_SHORT).show()
                    load()
                }; true
            }
        }
    }
}
