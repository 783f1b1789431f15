/*
 * Takes a payment choice for one order and starts that payment through the app container's payment
 * repository. onCreate reads the order id, amount and contact prefills from the intent, then loads
 * the saved methods in a coroutine and adds a chip for each one plus a chip for using a new
 * method. The method selector and these chips write the shared selectedMethod and selectedSavedId
 * fields and show or hide the phone and email fields. The pay button builds a request from those
 * fields and the typed inputs, and on success handleInit opens a checkout page or the status
 * screen and finishes this screen.
 */
package com.example.aqualiteapp.features.payment

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.example.aqualiteapp.AqualiteApp
import com.example.aqualiteapp.R
import com.example.aqualiteapp.core.BaseActivity
import com.example.aqualiteapp.core.Resource
import com.example.aqualiteapp.databinding.ActivityPaymentBinding
import com.example.aqualiteapp.features.portal.WebPortalActivity
import com.example.aqualiteapp.models.SavedPaymentMethod
import com.example.aqualiteapp.network.MobilePaymentRequest
import com.example.aqualiteapp.network.PaymentInit
import com.google.android.material.chip.Chip
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class PaymentActivity : BaseActivity() {

    /**
     * These are the intent extra keys read in onCreate; a missing order id becomes -1 and a
     * missing amount becomes 0.0.
     */
    companion object {
        const val EXTRA_ORDER_ID = "order_id"
        const val EXTRA_AMOUNT   = "amount"
        const val EXTRA_PHONE    = "phone"
        const val EXTRA_EMAIL    = "email"
    }

    private lateinit var binding: ActivityPaymentBinding
    private var orderId: Int = -1
    private var amount: Double = 0.0
    /**
     * Sent as the request's method; it starts as mpesa to match the selector chip checked in
     * onCreate, and both selector and saved chips overwrite it.
     */
    private var selectedMethod: String = "mpesa"
    /**
     * Holds the checked saved method's id as text, or null when a new method is used; it is sent
     * as saved_method_id.
     */
    private var selectedSavedId: String? = null

    private var savedMethods: List<SavedPaymentMethod> = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPaymentBinding.inflate(layoutInflater)
        setContentView(binding.root)

        orderId = intent.getIntExtra(EXTRA_ORDER_ID, -1)
        amount  = intent.getDoubleExtra(EXTRA_AMOUNT, 0.0)
        val prefillPhone = intent.getStringExtra(EXTRA_PHONE).orEmpty()
        val prefillEmail = intent.getStringExtra(EXTRA_EMAIL).orEmpty()

        // For example, an amount of 1500.5 is shown as "KES 1500.50"; the format uses the default
        // locale, so the decimal separator can differ.
        binding.tvAmount.text = String.format("KES %.2f", amount)

        binding.etPhone.setText(prefillPhone)
        binding.etEmail.setText(prefillEmail)

        // This starting state matches what applySelectorMethod sets for mpesa: the phone field is
        // shown and the email field is hidden.
        binding.chipGroupMethod.check(R.id.chipMpesa)
        binding.tilPhone.visibility = android.view.View.VISIBLE
        binding.tilEmail.visibility = android.view.View.GONE

        // Load vaulted methods and render chips
        lifecycleScope.launch {
            val appCtx = application as AqualiteApp
            // Only a Success result adds chips; any other result leaves savedMethods empty and the
            // saved group untouched.
            val res = appCtx.appContainer.paymentMethodsRepository.getAll()
            if (res is Resource.Success) {
                savedMethods = res.data
                // The first method flagged as default is preselected and its method replaces
                // selectedMethod, but the selector chip and field visibility are not changed here.
                val def = savedMethods.firstOrNull { it.is_default }
                selectedSavedId = def?.id?.toString()
                def?.let { selectedMethod = it.method }

                if (savedMethods.isNotEmpty()) {
                    binding.groupSaved.visibility = android.view.View.VISIBLE
                    binding.chipSaved.removeAllViews()
                    for (m in savedMethods) {
                        val chip = Chip(this@PaymentActivity)
                        // An M-Pesa label ends with the last four characters of masked_pan, else
                        // of the phone, else the whole id; a card label shows the brand (or
                        // "Card"), the last four of masked_pan and month/year expiry.
                        val label = when (m.method) {
                            "mpesa" -> "\uD83D\uDCB3 M-Pesa · " + (m.masked_pan?.takeLast(4) ?: m.phone?.takeLast(4) ?: m.id)
                            "card" -> "\uD83D\uDCB3 ${m.card_brand ?: "Card"} **** ${m.masked_pan?.takeLast(4).orEmpty()} exp ${m.card_exp_month}/${m.card_exp_year}"
                            else -> "\uD83D\uDCB3 ${m.label}"
                        }
                        chip.text = label
                        chip.isCheckable = true
                        // Only the default method's chip starts checked, because selectedSavedId
                        // was just set from it.
                        chip.isChecked = (m.id.toString() == selectedSavedId)
                        chip.setOnClickListener {
                            // A click toggles a checkable chip before this listener runs, so
                            // isChecked is the new state; unchecking clears the saved id but
                            // leaves selectedMethod as it was.
                            selectedSavedId = if (chip.isChecked) m.id.toString() else null
                            selectedSavedId?.let {
                                selectedMethod = m.method
                                // Prefill hidden fields for convenience
                                if (m.method == "mpesa") m.phone?.takeIf { it.isNotBlank() }?.let { binding.etPhone.setText(it) }
                                m.email?.takeIf { it.isNotBlank() }?.let { binding.etEmail.setText(it) }
                                // Update visibility of fields based on method
                                binding.tilPhone.visibility = if (selectedMethod == "mpesa") android.view.View.VISIBLE else android.view.View.GONE
                                binding.tilEmail.visibility = if (selectedMethod == "paystack" || selectedMethod == "flutterwave") android.view.View.VISIBLE else android.view.View.GONE
                            }
                        }
                        binding.chipSaved.addView(chip)
                    }
                    // Control chip to use new method
                    val newChip = Chip(this@PaymentActivity)
                    newChip.text = "+ Use a new payment method"
                    newChip.isCheckable = true
                    // The new-method chip starts checked only when no default saved method was
                    // found.
                    newChip.isChecked = selectedSavedId == null
                    newChip.setOnClickListener {
                        // With no saved id, the request carries a null saved_method_id and
                        // relies on the typed fields. clearCheck() also unchecks this chip, hence
                        // the re-check below.
                        selectedSavedId = null
                        binding.chipSaved.clearCheck()
                        newChip.isChecked = true
                        // This brings selectedMethod back to the selector's current chip, undoing
                        // any method taken from a saved chip.
                        applySelectorMethod(binding.chipGroupMethod.checkedChipId)
                    }
                    binding.chipSaved.addView(newChip)
                }
            }
        }

        // Method selector
        binding.chipGroupMethod.setOnCheckedStateChangeListener { _, ids -> applySelectorMethod(ids.firstOrNull()) }

        binding.btnAddMpesaLauncher.setOnClickListener {
            startActivity(Intent(this, PaymentMethodsActivity::class.java))
        }
        binding.btnAddCardLauncher.setOnClickListener {
            startActivity(Intent(this, PaymentMethodsActivity::class.java))
        }

        binding.btnPay.setOnClickListener {
            // The button stays disabled while the request is in flight so a second tap cannot
            // start another payment; it is enabled again at the end of the coroutine.
            binding.btnPay.isEnabled = false
            // Analytics: log the pay click
            try {
                // Any Throwable from analytics is caught and ignored, so logging can never stop
                // the payment request.
                val app = application as AqualiteApp
                app.appContainer.analyticsClient.logEvent(
                    "checkout_pay_click",
                    mapOf(
                        "order_id" to orderId.toString(),
                        "method" to selectedMethod,
                        "amount" to amount.toString(),
                        "has_saved_id" to (selectedSavedId != null).toString()
                    )
                )
            } catch (_: Throwable) {}
            lifecycleScope.launch {
                // Blank inputs are sent as null; the email is trimmed but the phone is sent as
                // typed.
                val req = MobilePaymentRequest(
                    order_id = orderId,
                    method = selectedMethod,
                    phone = binding.etPhone.text.toString().takeIf { it.isNotBlank() },
                    email = binding.etEmail.text.toString().trim().takeIf { it.isNotBlank() },
                    amount = amount,
                    saved_method_id = selectedSavedId
                )
                val res = (application as AqualiteApp)
                    .appContainer.paymentRepository.initiateMobilePayment(req)

                // Only Success and Error are handled; any other Resource result just enables the
                // button again.
                when (res) {
                    is Resource.Success -> handleInit(res.data)
                    is Resource.Error -> {
                        Toast.makeText(this@PaymentActivity, res.message, Toast.LENGTH_LONG).show()
                    }
                    else -> {}
                }
                binding.btnPay.isEnabled = true
            }
        }
    }

    /** Takes the method of the selector's chip [checkedId] (mpesa when none) and shows its fields. */
    private fun applySelectorMethod(checkedId: Int?) {
        // Cash shows neither the phone field nor the email field, and any unknown id counts as
        // mpesa.
        selectedMethod = when (checkedId) {
            R.id.chipMpesa -> "mpesa"
            R.id.chipFlutterwave -> "flutterwave"
            R.id.chipPaystack -> "paystack"
            R.id.chipCash -> "cash"
            else -> "mpesa"
        }
        binding.tilPhone.visibility = if (selectedMethod == "mpesa") android.view.View.VISIBLE else android.view.View.GONE
        binding.tilEmail.visibility = if (selectedMethod == "paystack" || selectedMethod == "flutterwave") android.view.View.VISIBLE else android.view.View.GONE
    }

    /**
     * Routes by what the server returned: a checkout URL opens the web portal, and everything else
     * goes to the status screen for this order. Every branch finishes this activity, so Back does
     * not return to it.
     */
    private fun handleInit(init: PaymentInit) {
        // Prefer checkout_url when available
        if (!init.checkout_url.isNullOrBlank()) {
            val intent = Intent(this, WebPortalActivity::class.java)
                .putExtra("portal_path", init.checkout_url!!)
                .putExtra("portal_title", "Complete Payment")
            startActivity(intent)
            finish()
            return
        }
        // USSD (M-Pesa fallback): go to the status page
        if (!init.ussd_code.isNullOrBlank()) {
            val intent = Intent(this, PaymentStatusActivity::class.java)
                .putExtra("order_id", orderId)
            startActivity(intent)
            finish()
            return
        }
        // Otherwise go to the status page as well
        val intent = Intent(this, PaymentStatusActivity::class.java)
            .putExtra("order_id", orderId)
        startActivity(intent)
        finish()
    }

    /**
     * Checks the status up to 10 times, 3000 ms apart, which is about 30 seconds. It stops and
     * finishes the activity as soon as the status is "paid".
     */
    private fun pollStatus() {
        lifecycleScope.launch {
            repeat(10) {
                delay(3000)
                val res = (application as AqualiteApp)
                    .appContainer.paymentRepository.getPaymentStatus(orderId)
                if (res is Resource.Success) {
                    // For example, a status of pending shows "Payment pending.".
                    binding.tvStatus.text = "Payment ${res.data.status}."
                    if (res.data.status == "paid") {
                        binding.btnPendingAction.visibility = android.view.View.GONE
                        finish()
                        return@launch
                    }
                    // Not paid yet: offer the pending action
                    runOnUiThread { binding.btnPendingAction.visibility = android.view.View.VISIBLE }
                }
            }
        }
    }
}
