/*
 * Shows admins a list of payments fetched from the backend and lets them act on one payment at a
 * time. onCreate sets up the screen and calls load, which fetches and parses the "payments" array,
 * then fills the RecyclerView or shows the empty state. Tapping a row goes to showActions, which
 * offers only the actions that fit that payment's method and status. Each action asks for
 * confirmation, calls the API inside lifecycleScope and, when the call succeeds, calls load again
 * so the list shows the new status.
 */
package com.example.aqualiteapp

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.example.aqualiteapp.adapters.PaymentAdapter
import com.example.aqualiteapp.databinding.ActivityAdminPaymentsBinding
import com.example.aqualiteapp.models.Payment
import com.example.aqualiteapp.network.JsonExt
import com.example.aqualiteapp.network.RetrofitClient
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.launch

class AdminPaymentsActivity : AppCompatActivity() {
    /**
     * Assigned first thing in onCreate; load, the dialogs and their coroutines all read it
     * afterwards.
     */
    private lateinit var binding: ActivityAdminPaymentsBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAdminPaymentsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        binding.toolbar.setNavigationOnClickListener { finish() }
        binding.emptyState.ivEmptyIcon.setImageResource(R.drawable.ic_empty_box)
        binding.emptyState.tvEmptyTitle.setText(R.string.no_results_title)
        binding.emptyState.tvEmptySubtitle.setText(R.string.no_results_subtitle)
        load()
    }

    /**
     * Visibility is reset before the request: progress shown, list and empty state hidden. This
     * keeps a reload after an action from leaving the old list or empty state on screen.
     * Afterwards at most one of the list or the empty state becomes visible.
     */
    fun load() {
        binding.progressBar.visibility = View.VISIBLE
        binding.rvPayments.visibility = View.GONE
        binding.emptyState.emptyStateLayout.visibility = View.GONE
        lifecycleScope.launch {
            try {
                // Called with an empty map of parameters.
                val resp = RetrofitClient.apiService.getAdminPayments(emptyMap())
                if (resp.isSuccessful) {
                    val obj = resp.body()
                    // Parsing tolerates bad shapes. A missing or JSON-null "payments" key, a
                    // fromJson failure caught by runCatching, or a null result from fromJson all
                    // become an empty list. That shows the empty state, not an error toast.
                    val list: List<Payment>? = obj?.let {
                        if (it.has("payments") && !it.get("payments").isJsonNull) {
                            val type = object : TypeToken<List<Payment>>() {}.type
                            runCatching {
                                JsonExt.gson.fromJson<List<Payment>>(it.get("payments"), type)
                            }.getOrNull() ?: emptyList()
                        } else {
                            emptyList()
                        }
                    }
                    // list is null only when the response body is null, and orEmpty folds that
                    // into the empty case.
                    val payments = list.orEmpty()
                    if (payments.isEmpty()) {
                        binding.emptyState.emptyStateLayout.visibility = View.VISIBLE
                    } else {
                        binding.rvPayments.visibility = View.VISIBLE
                        // A new adapter is built on every load, and its row click passes the
                        // tapped Payment to showActions.
                        binding.rvPayments.adapter = PaymentAdapter(payments) { showActions(it) }
                    }
                } else {
                    Toast.makeText(this@AdminPaymentsActivity, "Could not load payments", Toast.LENGTH_SHORT).show()
                    binding.emptyState.emptyStateLayout.visibility = View.VISIBLE
                }
            } catch (e: Exception) {
                // Any exception, including network failures, shows its message and the empty
                // state. The finally block hides the progress bar on every path.
                Toast.makeText(this@AdminPaymentsActivity, "Error: ${e.message}", Toast.LENGTH_SHORT).show()
                binding.emptyState.emptyStateLayout.visibility = View.VISIBLE
            } finally {
                binding.progressBar.visibility = View.GONE
            }
        }
    }

    /**
     * options and actions are parallel lists filled in the same order, so the dialog's index which
     * picks the matching lambda. For example, a pending cash payment gets "Confirm cash" at 0 and
     * "Reject payment" at 1, while a paid payment gets only "Refund to wallet". Any other status
     * produces no options, so a toast is shown and no dialog opens.
     */
    private fun showActions(payment: Payment) {
        val options = mutableListOf<String>()
        val actions = mutableListOf<() -> Unit>()
        if (payment.method == "cash" && payment.status == "pending") {
            options.add("Confirm cash")
            actions.add { confirmCash(payment) }
        }
        if (payment.status == "pending" || payment.status == "failed") {
            options.add("Reject payment")
            actions.add { reject(payment) }
        }
        if (payment.status == "paid") {
            options.add("Refund to wallet")
            actions.add { refund(payment) }
        }
        if (options.isEmpty()) {
            Toast.makeText(this, "No actions for ${payment.status} payments", Toast.LENGTH_SHORT).show()
            return
        }
        AlertDialog.Builder(this)
            .setTitle("Payment #${payment.id} · Order #${payment.order_id}")
            .setItems(options.toTypedArray()) { _, which -> actions[which]() }
            .setNegativeButton("Close", null)
            .show()
    }

    private fun confirmCash(payment: Payment) {
        AlertDialog.Builder(this)
            .setTitle("Confirm cash received?")
            .setMessage("Mark KSh ${payment.amount} for Order #${payment.order_id} as paid?")
            .setNegativeButton("Cancel", null)
            .setPositiveButton("Confirm") { _, _ ->
                lifecycleScope.launch {
                    try {
                        // Success here is judged by the HTTP status alone. reject and refund also
                        // check the body's success flag.
                        val resp = RetrofitClient.apiService.confirmCashPayment(
                            mapOf("payment_id" to payment.id)
                        )
                        Toast.makeText(
                            this@AdminPaymentsActivity,
                            if (resp.isSuccessful) "Cash payment confirmed" else "Could not confirm payment",
                            Toast.LENGTH_SHORT
                        ).show()
                        if (resp.isSuccessful) load()
                    } catch (_: Exception) {
                        Toast.makeText(this@AdminPaymentsActivity, "Network error", Toast.LENGTH_SHORT).show()
                    }
                }
            }
            .show()
    }

    private fun reject(payment: Payment) {
        AlertDialog.Builder(this)
            .setTitle("Reject payment?")
            .setMessage("Mark payment #${payment.id} as failed for Order #${payment.order_id}?")
            .setNegativeButton("Cancel", null)
            .setPositiveButton("Reject") { _, _ ->
                lifecycleScope.launch {
                    try {
                        val resp = RetrofitClient.apiService.rejectPayment(
                            mapOf("payment_id" to payment.id)
                        )
                        // ok needs an HTTP success and a body "success" that is not false. A
                        // missing body or key yields null, and null != false, so it counts as
                        // success. For example, a 200 with {"success": false, "message": "X"}
                        // shows "X" and skips the reload.
                        val ok = resp.isSuccessful && resp.body()?.get("success")?.asBoolean != false
                        val msg = if (ok) "Payment rejected" else resp.body()?.get("message")?.asString ?: "Reject failed"
                        Toast.makeText(this@AdminPaymentsActivity, msg, Toast.LENGTH_SHORT).show()
                        if (ok) load()
                    } catch (_: Exception) {
                        Toast.makeText(this@AdminPaymentsActivity, "Network error", Toast.LENGTH_SHORT).show()
                    }
                }
            }
            .show()
    }

    private fun refund(payment: Payment) {
        AlertDialog.Builder(this)
            .setTitle("Refund to wallet?")
            .setMessage("Refund KSh ${payment.amount} for Order #${payment.order_id} to the customer wallet?")
            .setNegativeButton("Cancel", null)
            .setPositiveButton("Refund") { _, _ ->
                lifecycleScope.launch {
                    try {
                        // The refund always sends the payment's full amount with a fixed reason,
                        // so this screen cannot issue partial refunds.
                        val resp = RetrofitClient.apiService.refundPayment(
                            mapOf(
                                "payment_id" to payment.id,
                                "amount" to payment.amount,
                                "reason" to "Admin refund"
                            )
                        )
                        val ok = resp.isSuccessful && resp.body()?.get("success")?.asBoolean != false
                        val msg = if (ok) "Refund processed" else resp.body()?.get("message")?.asString ?: "Refund failed"
                        Toast.makeText(this@AdminPaymentsActivity, msg, Toast.LENGTH_SHORT).show()
                        // The list is reloaded only after a successful refund, so a failure leaves
                        // the shown status unchanged.
                        if (ok) load()
                    } catch (_: Exception) {
                        Toast.makeText(this@AdminPaymentsActivity, "Network error", Toast.LENGTH_SHORT).show()
                    }
                }
            }
            .show()
    }
}
