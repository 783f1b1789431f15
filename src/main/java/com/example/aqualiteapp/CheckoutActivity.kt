/*
 * Runs a one-screen checkout that redraws itself from each CheckoutViewModel state emitted while
 * the activity is started. The emissions fill the cart summary, the address and delivery-window
 * dropdowns and the review lines. Picks in the dropdowns go back through selectAddress and
 * selectWindow, and the button sends placeOrder. Errors and a placed order are one-shot signals:
 * each is handled and then consumed, so later emissions don't repeat it. load runs in onCreate and
 * again on every resume.
 */
package com.example.aqualiteapp

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.example.aqualiteapp.databinding.ActivityCheckoutBinding
import com.example.aqualiteapp.ui.viewmodel.CheckoutViewModel
import com.example.aqualiteapp.utils.HapticHelper
import kotlinx.coroutines.launch

class CheckoutActivity : AppCompatActivity() {

    val viewModel: CheckoutViewModel by viewModels()
    lateinit var b: ActivityCheckoutBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        b = ActivityCheckoutBinding.inflate(layoutInflater)
        setContentView(b.root)

        b.toolbar.setNavigationOnClickListener { finish() }
        // The step sections are forced into a single review page: review and back are hidden, and
        // the next button becomes the order button. Safe calls let layouts without these views
        // still work.
        b.stepCart?.visibility = View.VISIBLE
        b.stepAddress?.visibility = View.VISIBLE
        b.stepWindow?.visibility = View.VISIBLE
        b.stepReview?.visibility = View.GONE
        b.btnBack?.visibility = View.GONE
        b.btnNext?.text = "Place Order"
        b.tvStep?.text = "Review & place your order"

        b.btnNext?.setOnClickListener {
            val promo = b.etPromoCode?.text?.toString()?.trim().orEmpty()
            // A blank code is sent as null, e.g. "  " trims to "" and becomes null.
            viewModel.placeOrder(promo.ifBlank { null })
        }

        b.btnBack?.setOnClickListener { finish() }
        b.btnEditAddress?.setOnClickListener {
            startActivity(Intent(this, ManageAddressesActivity::class.java))
        }

        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.state.collect { state ->
                    b.btnNext?.isEnabled = !state.placing
                    val tvCartSummary = b.tvCartSummary
                    // Cart summary and review line are only refreshed when the review view exists in this layout
                    b.tvReviewItems?.let { tvReviewItems ->
                        if (state.cartItems.isNotEmpty()) {
                            // Each line prefers bottle_size, then name, then "Item", e.g. null
                            // size, name "Jar", quantity 2 gives "Jar ×2".
                            tvCartSummary.text = state.cartItems.joinToString("\n") {
                                "${it.bottle_size ?: it.name ?: "Item"} ×${it.quantity}"
                            }
                            tvReviewItems.text = "${state.cartItems.size} line item(s) · one checkout order"
                        } else {
                            tvCartSummary.text = "Cart is empty"
                            tvReviewItems.text = "Add items before placing an order"
                        }
                    }

                    val addressLabels = state.addresses.map { "${it.label} • ${it.address}, ${it.area}" }
                    // The adapter and click listener are rebuilt on every emission. The listener
                    // captures this emission's lists, so pos always indexes the labels currently
                    // shown.
                    b.spinnerAddresses.setAdapter(
                        ArrayAdapter(
                            this@CheckoutActivity,
                            android.R.layout.simple_dropdown_item_1line,
                            addressLabels
                        )
                    )
                    b.spinnerAddresses.setOnItemClickListener { _, _, pos, _ ->
                        viewModel.selectAddress(state.addresses[pos])
                        b.tvReviewAddress?.text = addressLabels[pos]
                    }
                    state.selectedAddress?.let { selected ->
                        val idx = state.addresses.indexOf(selected)
                        if (idx >= 0) {
                            // Passing false to setText stops the dropdown from filtering its list
                            // to the restored label.
                            b.spinnerAddresses.setText(addressLabels[idx], false)
                            b.tvReviewAddress?.text = addressLabels[idx]
                        }
                    }

                    val windowLabels = state.windows.map {
                        // Free slots are floored at zero, e.g. capacity 10 with 12 taken shows 0.
                        // take(5) trims a time like "09:00:00" to "09:00".
                        val cap = (it.capacity - it.taken).coerceAtLeast(0)
                        "${it.start_at.take(5)} - ${it.end_at.take(5)} ($cap slots)"
                    }
                    b.spinnerWindows.setAdapter(
                        ArrayAdapter(
                            this@CheckoutActivity,
                            android.R.layout.simple_dropdown_item_1line,
                            windowLabels
                        )
                    )
                    b.spinnerWindows.setOnItemClickListener { _, _, pos, _ ->
                        viewModel.selectWindow(state.windows[pos].id)
                        b.tvReviewWindow?.text = windowLabels[pos]
                    }
                    state.selectedWindowId?.let { id ->
                        val idx = state.windows.indexOfFirst { it.id == id }
                        if (idx >= 0) {
                            b.spinnerWindows.setText(windowLabels[idx], false)
                            b.tvReviewWindow?.text = windowLabels[idx]
                        }
                    }

                    state.error?.let { err ->
                        HapticHelper.error(b.root)
                        Toast.makeText(this@CheckoutActivity, err, Toast.LENGTH_LONG).show()
                        // Consuming after the toast keeps the next emission from showing the same
                        // error again.
                        viewModel.consumeError()
                    }
                    state.placed?.let { placed ->
                        HapticHelper.success(b.root)
                        // The window extra comes from the review label last shown, or is empty if
                        // that view is absent.
                        viewModel.consumePlaced()
                        val intent = Intent(this@CheckoutActivity, OrderConfirmedActivity::class.java)
                        intent.putExtra("order_id", placed.order_id)
                        intent.putExtra("total", placed.total)
                        intent.putExtra("window", b.tvReviewWindow?.text?.toString().orEmpty())
                        startActivity(intent)
                        // Finishing removes checkout, so back from the confirmation doesn't return
                        // here.
                        finish()
                    }
                }
            }
        }

        viewModel.load()
    }

    override fun onResume() {
        super.onResume()
        // Reloading on resume picks up addresses changed in ManageAddressesActivity.
        viewModel.load()
    }
}
