/*
 * Lists the user's saved payment methods and lets them add an M-Pesa number, a card or a Google
 * Pay account, delete one, or make one the default. Every repository call runs in lifecycleScope
 * through the app container's paymentMethodsRepository. Each successful add, remove or setDefault
 * calls load() again, so the shared items list is refreshed from the repository and not edited in
 * place. The adapter draws from that same list, and the add dialogs check it to decide whether a
 * new entry becomes the default.
 */
package com.example.aqualiteapp.features.payment

import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.aqualiteapp.AqualiteApp
import com.example.aqualiteapp.R
import com.example.aqualiteapp.core.BaseActivity
import com.example.aqualiteapp.core.Resource
import com.example.aqualiteapp.databinding.ActivityPaymentMethodsBinding
import com.example.aqualiteapp.models.SavedPaymentMethod
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import kotlinx.coroutines.launch
import java.util.UUID

/**
 * Manage saved payment methods (M-Pesa, card, Google Pay account).
 * Full card numbers are never stored: only a token, the last four digits,
 * the brand and the expiry are sent to the repository.
 */
class PaymentMethodsActivity : BaseActivity() {
    private lateinit var binding: ActivityPaymentMethodsBinding
    /**
     * The one list behind the adapter; load() replaces its contents, and the dialogs read its size
     * to set is_default.
     */
    private val items = mutableListOf<SavedPaymentMethod>()
    private val adapter = Adapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPaymentMethodsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.toolbar.setNavigationOnClickListener { finish() }
        binding.rvMethods.layoutManager = LinearLayoutManager(this)
        binding.rvMethods.adapter = adapter

        binding.btnAddMpesa.setOnClickListener { showAddMpesaDialog() }
        binding.btnAddCard.setOnClickListener { showAddCardDialog() }
        binding.btnGooglePay.setOnClickListener { showGooglePayDialog() }

        // The first fetch runs after the adapter is attached, so its notifyDataSetChanged reaches
        // the RecyclerView.
        load()
    }

    private fun load() {
        lifecycleScope.launch {
            val container = (application as AqualiteApp).appContainer
            when (val r = container.paymentMethodsRepository.getAll()) {
                is Resource.Success -> {
                    // Clearing and refilling keeps the same list instance the adapter reads; a
                    // full refresh is signalled because any entry may have changed.
                    items.clear(); items.addAll(r.data); adapter.notifyDataSetChanged()
                    // The empty view is only updated on success, so after an error the previous
                    // list and empty state stay on screen.
                    binding.empty.isVisible = items.isEmpty()
                }
                is Resource.Error -> Toast.makeText(this@PaymentMethodsActivity, r.message, Toast.LENGTH_SHORT).show()
                else -> {}
            }
        }
    }

    // ─── dialogs ──────────────────────────────────────────────────────

    private fun showAddMpesaDialog() {
        val v = LayoutInflater.from(this).inflate(R.layout.dialog_add_mpesa, null)
        val etPhone = v.findViewById<TextInputEditText>(R.id.etPhone)
        val etLabel = v.findViewById<TextInputEditText>(R.id.etLabel)
        // Built from the phone field's text at inflate time, before the user types, and kept so
        // the Save handler can tell whether the label was left as pre-filled.
        val prefill = "M-Pesa · ${etPhone.text}"
        etLabel.setText(prefill)
        AlertDialog.Builder(this)
            .setTitle("Add M-Pesa number")
            .setView(v)
            .setNegativeButton("Cancel", null)
            .setPositiveButton("Save") { _, _ ->
                val phone = etPhone.text?.toString()?.trim() ?: ""
                // A trimmed phone shorter than 9 characters shows a toast and returns, and the
                // dialog still closes without saving.
                if (phone.length < 9) { Toast.makeText(this, "Invalid phone", Toast.LENGTH_SHORT).show(); return@setPositiveButton }
                // A blank label, or one equal to the pre-filled text, falls back to "M-Pesa " plus
                // the phone; for example 0712345678 gives "M-Pesa 0712345678".
                val label = etLabel.text?.toString()?.trim()
                    ?.takeIf { it.isNotEmpty() && it != prefill.trim() } ?: "M-Pesa $phone"
                // The entry is marked default only when the list currently holds no methods; the
                // token is "tkn_" plus the first 12 characters of a random UUID.
                save(
                    SavedPaymentMethod(
                        id = "0", method = "mpesa", label = label,
                        phone = phone, is_default = items.isEmpty()
                    ),
                    token = "tkn_" + UUID.randomUUID().toString().take(12),
                )
            }
            .show()
    }

    private fun showAddCardDialog() {
        val v = LayoutInflater.from(this).inflate(R.layout.dialog_add_card, null)
        val etPan = v.findViewById<TextInputEditText>(R.id.etPan)
        val etExp = v.findViewById<TextInputEditText>(R.id.etExp)
        val etCvc = v.findViewById<TextInputEditText>(R.id.etCvc)
        val etLabel = v.findViewById<TextInputEditText>(R.id.etLabel)

        AlertDialog.Builder(this)
            .setTitle("Add card")
            .setView(v)
            .setNegativeButton("Cancel", null)
            .setPositiveButton("Save") { _, _ ->
                val pan = etPan.text?.toString()?.filter { it.isDigit() } ?: ""
                // Digits are kept and other characters dropped first, so "4111-1111 1111 1111"
                // counts as 16 digits; fewer than 12 rejects the card.
                if (pan.length < 12) { Toast.makeText(this, "Invalid card", Toast.LENGTH_SHORT).show(); return@setPositiveButton }
                val last4 = pan.takeLast(4)
                // The brand is taken from the first digit alone: 4 gives Visa, 5 gives Mastercard,
                // and anything else gives the generic "Card".
                val brand = when {
                    pan.startsWith("4") -> "Visa"
                    pan.startsWith("5") -> "Mastercard"
                    else -> "Card"
                }
                val (mm, yy) = parseExp(etExp.text?.toString() ?: "")
                // With no label typed, the default reads like "Visa •••• 1111".
                val label = etLabel.text?.toString()?.trim()?.takeIf { it.isNotEmpty() } ?: "$brand •••• $last4"
                save(
                    SavedPaymentMethod(
                        id = "0", method = "card", label = label,
                        masked_pan = "•••• •••• •••• $last4",
                        card_brand = brand, card_exp_month = mm, card_exp_year = yy,
                        is_default = items.isEmpty()
                    ),
                    token = "tkn_" + UUID.randomUUID().toString().take(12),
                )
            }
            .show()
    }

    private fun showGooglePayDialog() {
        AlertDialog.Builder(this)
            .setTitle("Google Pay")
            .setMessage("Save your Google Pay account as your default payment method?")
            .setPositiveButton("Save") { _, _ ->
                save(
                    SavedPaymentMethod(
                        id = "0", method = "google_pay", label = "Google Pay",
                        is_default = items.isEmpty()
                    ),
                    token = "gp_" + UUID.randomUUID().toString().take(12),
                )
            }
            .setNegativeButton("Cancel", null)
            .show()
    }

    /**
     * Splits on "/" and keeps the parts that parse as integers; exactly two must remain, or the
     * result is (0, 0).
     */
    private fun parseExp(s: String): Pair<Int, Int> {
        val parts = s.split("/").mapNotNull { it.trim().toIntOrNull() }
        // The second part is taken as a two-digit year and offset by 2000, so "08/27" becomes
        // month 8 and year 2027, while "0827" becomes (0, 0).
        return if (parts.size == 2) parts[0] to (parts[1] + 2000) else 0 to 0
    }

    // ─── repository calls ─────────────────────────────────────────────

    private fun save(m: SavedPaymentMethod, token: String) {
        lifecycleScope.launch {
            val container = (application as AqualiteApp).appContainer
            // Success reloads the whole list from the repository; an error shows the repository's
            // message and leaves the list untouched.
            when (val r = container.paymentMethodsRepository.add(m, token)) {
                is Resource.Success -> load()
                is Resource.Error -> Toast.makeText(this@PaymentMethodsActivity, r.message, Toast.LENGTH_SHORT).show()
                else -> {}
            }
        }
    }

    private fun delete(it: SavedPaymentMethod) {
        lifecycleScope.launch {
            val container = (application as AqualiteApp).appContainer
            // Only Success triggers a reload; any other result leaves the list as it is, with no
            // message.
            when (container.paymentMethodsRepository.remove(it.id)) {
                is Resource.Success -> load()
                else -> {}
            }
        }
    }

    private fun makeDefault(it: SavedPaymentMethod) {
        lifecycleScope.launch {
            val container = (application as AqualiteApp).appContainer
            // As with delete, only Success reloads, and the list then shows which entry the
            // repository now marks as default.
            when (container.paymentMethodsRepository.setDefault(it.id)) {
                is Resource.Success -> load()
                else -> {}
            }
        }
    }

    // ─── adapter ──────────────────────────────────────────────────────

    private inner class Adapter : RecyclerView.Adapter<Adapter.VH>() {
        /**
         * Looks up the row's views once, so binding does not repeat findViewById.
         */
        inner class VH(v: View) : RecyclerView.ViewHolder(v) {
            val label: TextView = v.findViewById(R.id.tvLabel)
            val sub: TextView = v.findViewById(R.id.tvSub)
            val btnDefault: MaterialButton = v.findViewById(R.id.btnDefault)
            val btnDelete: MaterialButton = v.findViewById(R.id.btnDelete)
        }
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH =
            VH(LayoutInflater.from(parent.context).inflate(R.layout.item_payment_method, parent, false))
        override fun getItemCount(): Int = items.size
        override fun onBindViewHolder(holder: VH, position: Int) {
            val item = items[position]
            holder.label.text = item.label
            // A card with no brand shows "Card", and an expiry that failed to parse shows 0/0; an
            // unknown method string is shown as it is.
            holder.sub.text = when (item.method) {
                "card" -> "${item.card_brand ?: "Card"} · exp ${item.card_exp_month}/${item.card_exp_year}"
                "mpesa" -> "M-Pesa · ${item.phone ?: "—"}"
                "google_pay" -> "Google Pay account"
                "paypal" -> "PayPal"
                else -> item.method
            }
            // The make-default button is hidden on the entry that is already the default.
            holder.btnDefault.isGone = item.is_default
            // Listeners are set again on every bind, so a recycled row acts on the item now bound
            // to it, not the one it showed before.
            holder.btnDelete.setOnClickListener { delete(item) }
            holder.btnDefault.setOnClickListener { makeDefault(item) }
        }
    }
}
