/*
 * Runs a water-order form screen. On view creation it fills name and phone from the stored
 * session, then restores an autosaved draft over them. It also loads delivery areas, bottle sizes,
 * saved addresses and today's delivery windows from the API into dropdowns. Submitting validates
 * the form, shows a bottom-sheet summary, and on confirmation posts an OrderRequest and opens a
 * confirmation activity. The quantity counter, the chosen window id and the loaded lists are
 * shared by these steps. The draft is written on every pause and removed after a successful order.
 */
package com.example.aqualiteapp.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope

import com.example.aqualiteapp.R
import com.example.aqualiteapp.databinding.FragmentOrderBinding
import com.example.aqualiteapp.models.Address
import com.example.aqualiteapp.models.DeliveryWindow
import com.example.aqualiteapp.models.Product
import com.example.aqualiteapp.models.Zone
import com.example.aqualiteapp.network.JsonExt
import com.example.aqualiteapp.network.OrderRequest
import com.example.aqualiteapp.network.RetrofitClient
import com.example.aqualiteapp.utils.SessionManager
import com.example.aqualiteapp.utils.ValidationUtils
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.gson.reflect.TypeToken

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class OrderFragment : Fragment() {

    /**
     * Non-null only between onCreateView and onDestroyView, so coroutine code that may resume
     * after the view is gone goes through _binding?. instead of binding.
     */
    private var _binding: FragmentOrderBinding? = null
    /**
     * Throws if read while _binding is null, so use it only while the view exists.
     */
    private val binding get() = _binding!!
    private lateinit var sessionManager: SessionManager
    /**
     * Shared by the plus/minus buttons, the draft, the summary and the request. It is kept at 1 or
     * more by btnMinus and by the coerceAtLeast in restoreDraft.
     */
    private var quantity = 1
    private var savedAddresses: List<Address> = emptyList()
    /**
     * Lazy because requireContext() only works once the fragment is attached. The first read
     * happens in restoreDraft during onViewCreated.
     */
    private val draftPrefs by lazy {
        requireContext().getSharedPreferences("AqualiteDrafts", android.content.Context.MODE_PRIVATE)
    }

    companion object {
        private const val ARG_BOTTLE_SIZE = "bottle_size"
        /**
         * Stores the given size in the arguments bundle under ARG_BOTTLE_SIZE.
         */
        fun newInstance(bottleSize: String): OrderFragment {
            val f = OrderFragment()
            f.arguments = Bundle().apply { putString(ARG_BOTTLE_SIZE, bottleSize) }
            return f
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToRoot is false because the fragment manager adds the returned root to the
        // container itself.
        _binding = FragmentOrderBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * prefillData must run before restoreDraft so that a saved draft's name and phone win over the
     * session values. The network loads each start their own coroutine and can finish in any
     * order.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        sessionManager = SessionManager(requireContext())
        setupQuantity()
        prefillData()
        restoreDraft()
        loadZonesAndSizes()
        loadSavedAddresses()
        requestDeliveryNotificationsIfNeeded()
        binding.btnSubmitOrder.setOnClickListener { submitOrder() }
        binding.btnUseSavedAddress.setOnClickListener { chooseSavedAddress() }
        binding.btnReorder.setOnClickListener {
            startActivity(android.content.Intent(requireContext(), com.example.aqualiteapp.ReorderActivity::class.java))
        }
        loadDeliveryWindows()
    }

    // ---- draft autosave ----
    override fun onPause() {
        super.onPause()
        // Skips the save when the view is already gone, since reading binding would throw.
        if (_binding != null) saveDraft()
    }

    private fun saveDraft() {
        // A null field text passed to putString removes that key. apply() writes asynchronously,
        // so onPause is not blocked.
        draftPrefs.edit()
            .putString("order_name", binding.etFullName.text?.toString())
            .putString("order_phone", binding.etPhone.text?.toString())
            .putString("order_area", binding.spinnerArea.text?.toString())
            .putString("order_address", binding.etAddress.text?.toString())
            .putString("order_size", binding.spinnerSize.text?.toString())
            .putString("order_time", binding.spinnerTime.text?.toString())
            .putString("order_notes", binding.etNotes.text?.toString())
            .putString("order_promo", binding.etPromo.text?.toString())
            .putInt("order_quantity", quantity)
            .putBoolean("order_elevator", binding.cbElevator.isChecked)
            .putBoolean("order_paperless", binding.cbPaperless.isChecked)
            .putBoolean("order_green", binding.cbGreen.isChecked)
            .apply()
    }

    /**
     * String keys that were never saved leave their field untouched, so on a first visit the
     * prefilled name and phone stay. setText(it, false) on the dropdowns fills the text without
     * triggering filtering.
     */
    private fun restoreDraft() {
        draftPrefs.getString("order_name", null)?.let { binding.etFullName.setText(it) }
        draftPrefs.getString("order_phone", null)?.let { binding.etPhone.setText(it) }
        draftPrefs.getString("order_area", null)?.let { binding.spinnerArea.setText(it, false) }
        draftPrefs.getString("order_address", null)?.let { binding.etAddress.setText(it) }
        draftPrefs.getString("order_size", null)?.let { binding.spinnerSize.setText(it, false) }
        draftPrefs.getString("order_time", null)?.let { binding.spinnerTime.setText(it, false) }
        draftPrefs.getString("order_notes", null)?.let { binding.etNotes.setText(it) }
        draftPrefs.getString("order_promo", null)?.let { binding.etPromo.setText(it) }
        // The current quantity is the default when no draft exists. A stored 0 or a negative value
        // is lifted to 1.
        quantity = draftPrefs.getInt("order_quantity", quantity).coerceAtLeast(1)
        binding.tvQty.text = quantity.toString()
        // Checkboxes with no saved value are reset to unchecked rather than left as they were.
        binding.cbElevator.isChecked = draftPrefs.getBoolean("order_elevator", false)
        binding.cbPaperless.isChecked = draftPrefs.getBoolean("order_paperless", false)
        binding.cbGreen.isChecked = draftPrefs.getBoolean("order_green", false)
    }

    /**
     * Removes exactly the twelve keys that saveDraft writes and leaves other entries in the same
     * preferences file alone.
     */
    fun clearDraft() {
        draftPrefs.edit()
            .remove("order_name").remove("order_phone").remove("order_area")
            .remove("order_address").remove("order_size").remove("order_time")
            .remove("order_notes").remove("order_promo").remove("order_quantity")
            .remove("order_elevator").remove("order_paperless").remove("order_green")
            .apply()
    }

    /**
     * Filled by loadZonesAndSizes. Only zone names and product bottle sizes reach the dropdowns.
     */
    private var zones: List<Zone> = emptyList()
    private var products: List<Product> = emptyList()

    private fun loadZonesAndSizes() {
        // Tied to the view lifecycle, so the coroutine is cancelled when the view is destroyed and
        // binding is not touched afterwards.
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                // Load zones
                val zonesRes = withContext(Dispatchers.IO) {
                    RetrofitClient.apiService.getZones()
                }
                // Load products (for sizes)
                val productsRes = withContext(Dispatchers.IO) {
                    RetrofitClient.apiService.getProducts()
                }

                // A non-success response leaves that dropdown without an adapter and shows no
                // message.
                if (zonesRes.isSuccessful) {
                    val data = zonesRes.body()
                    // A missing, null or unparsable "zones" value becomes an empty list instead of
                    // an exception, because of the runCatching fallback.
                    zones = if (data != null && data.has("zones") && !data.get("zones").isJsonNull) {
                        runCatching { JsonExt.gson.fromJson<List<Zone>>(data.get("zones"), object : TypeToken<List<Zone>>() {}.type) }.getOrNull() ?: emptyList()
                    } else emptyList()
                    val areaNames = zones.map { it.name }
                    val areaAdapter = ArrayAdapter(
                        requireContext(),
                        android.R.layout.simple_dropdown_item_1line,
                        areaNames.toTypedArray()
                    )
                    binding.spinnerArea.setAdapter(areaAdapter)
                }

                if (productsRes.isSuccessful) {
                    val data = productsRes.body()
                    products = if (data != null && data.has("products") && !data.get("products").isJsonNull) {
                        runCatching { JsonExt.gson.fromJson<List<Product>>(data.get("products"), object : TypeToken<List<Product>>() {}.type) }.getOrNull() ?: emptyList()
                    } else emptyList()
                    val sizeNames = products.map { it.bottle_size }
                    val sizeAdapter = ArrayAdapter(
                        requireContext(),
                        android.R.layout.simple_dropdown_item_1line,
                        sizeNames.toTypedArray()
                    )
                    binding.spinnerSize.setAdapter(sizeAdapter)
                }
            } catch (e: Exception) {
                // Cancellation from leaving the screen is excluded so that it does not show an
                // error toast.
                if (e !is CancellationException) {
                    Toast.makeText(requireContext(), "Couldn't load delivery areas and sizes", Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    /**
     * Set by a dropdown click or by the first-window default. It stays null when no windows load,
     * and is passed as-is to the order.
     */
    var selectedWindowId: Int? = null
    var deliveryWindows: List<DeliveryWindow> = emptyList()

    private fun loadDeliveryWindows() {
        // Formats the device's current local date as year-month-day. Locale.US keeps the digits
        // ASCII whatever the user's locale.
        val today = java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US)
            .format(java.util.Date())
        // Cleared first so that a failed reload cannot leave an id from an earlier list.
        lifecycleScope.launch {
            selectedWindowId = null
            try {
                // The response status is not checked. An error response has a null body and so
                // yields an empty window list.
                val r = RetrofitClient.apiService.getDeliveryWindows(today)
                val data = r.body()
                deliveryWindows = if (data != null && data.has("windows") && !data.get("windows").isJsonNull) {
                    runCatching { JsonExt.gson.fromJson<List<DeliveryWindow>>(data.get("windows"), object : TypeToken<List<DeliveryWindow>>() {}.type) }.getOrNull() ?: emptyList()
                } else emptyList()
                // Times are cut to their first five characters, so "09:00:00" shows as "09:00".
                // Slots left floor at zero, so capacity 10 with 12 taken shows 0.
                val labels = deliveryWindows.map { w ->
                    val left = (w.capacity - w.taken).coerceAtLeast(0)
                    "${w.start_at.take(5)} – ${w.end_at.take(5)}  ($left slots left)"
                }
                binding.spinnerWindow.setAdapter(
                    ArrayAdapter(requireContext(), android.R.layout.simple_dropdown_item_1line, labels)
                )
                // pos indexes deliveryWindows directly because the labels were built from that
                // list in the same order.
                binding.spinnerWindow.setOnItemClickListener { _, _, pos, _ ->
                    selectedWindowId = deliveryWindows[pos].id
                }
                // Default-pick the first window
                if (deliveryWindows.isNotEmpty()) {
                    // Shows the first label and selects its id together, so the displayed text and
                    // selectedWindowId agree.
                    binding.spinnerWindow.setText(labels[0], false)
                    selectedWindowId = deliveryWindows[0].id
                }
            } catch (_: Exception) {}
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    private fun requestDeliveryNotificationsIfNeeded() {
        // POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU). Older versions
        // return here without prompting.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.TIRAMISU) return
        val granted = requireContext().checkSelfPermission(
            android.Manifest.permission.POST_NOTIFICATIONS
        ) == android.content.pm.PackageManager.PERMISSION_GRANTED
        if (!granted) {
            // Asked again each time the view is created while the permission is still not granted.
            requestPermissions(arrayOf(android.Manifest.permission.POST_NOTIFICATIONS), 301)
        }
    }

    private fun setupQuantity() {
        // There is no upper limit on the count.
        binding.btnPlus.setOnClickListener {
            quantity++; binding.tvQty.text = quantity.toString()
        }
        binding.btnMinus.setOnClickListener {
            // The counter never goes below 1.
            if (quantity > 1) { quantity--; binding.tvQty.text = quantity.toString() }
        }
    }

    private fun prefillData() {
        // With no stored user, the name and phone fields stay as they are.
        sessionManager.getUser()?.let {
            binding.etFullName.setText(it.full_name)
            binding.etPhone.setText(it.phone)
        }
    }

    private fun loadSavedAddresses() {
        // savedAddresses is replaced only on a successful response. The button is hidden whenever
        // the list is empty, and any exception leaves the button's state unchanged.
        lifecycleScope.launch {
            try {
                val response = RetrofitClient.apiService.getAddresses()
                if (response.isSuccessful) {
                    val data = response.body()
                    savedAddresses = if (data != null && data.has("addresses") && !data.get("addresses").isJsonNull) {
                        runCatching { JsonExt.gson.fromJson<List<Address>>(data.get("addresses"), object : TypeToken<List<Address>>() {}.type) }.getOrNull() ?: emptyList()
                    } else emptyList()
                }
                binding.btnUseSavedAddress.visibility =
                    if (savedAddresses.isEmpty()) View.GONE else View.VISIBLE
            } catch (_: Exception) {}
        }
    }

    private fun chooseSavedAddress() {
        // Guards a click that arrives while no addresses are loaded.
        if (savedAddresses.isEmpty()) return
        // Each entry reads "label • address, area", and dialog indexes match savedAddresses.
        val labels = savedAddresses.map { "${it.label} • ${it.address}, ${it.area}" }.toTypedArray()
        MaterialAlertDialogBuilder(requireContext())
            .setTitle("Choose delivery address")
            .setItems(labels) { _, index ->
                val address = savedAddresses[index]
                // Fills only the area and street fields. Floor, notes and the other fields keep
                // their values.
                binding.spinnerArea.setText(address.area, false)
                binding.etAddress.setText(address.address)
            }
            .show()
    }

    private fun submitOrder() {
        // Typed fields are trimmed. The dropdown texts for area, size and time are taken exactly
        // as shown.
        val full_name        = binding.etFullName.text.toString().trim()
        val phone    = binding.etPhone.text.toString().trim()
        val area        = binding.spinnerArea.text.toString()
        val address  = binding.etAddress.text.toString().trim()
        val bottle_size = binding.spinnerSize.text.toString()
        val time    = binding.spinnerTime.text.toString()
        val notes    = binding.etNotes.text.toString().trim()
        // A blank promo code becomes null instead of an empty string.
        val promo = binding.etPromo.text.toString().trim().ifBlank { null }

        val hasElevator = binding.cbElevator.isChecked
        // A blank or non-numeric floor becomes null. A blank or non-numeric empties count becomes
        // 0.
        val floorNumber = binding.etFloor.text.toString().toIntOrNull()
        val containersReturned = binding.etEmpties.text.toString().toIntOrNull() ?: 0
        val paperlessBilling = binding.cbPaperless.isChecked
        val ecoBottle = binding.cbGreen.isChecked

        // Every validator runs without short-circuiting, so all invalid fields show their errors
        // at once.
        var valid = true
        if (!ValidationUtils.requireField(binding.tilFullName, full_name, "Full Name")) valid = false
        if (!ValidationUtils.isValidPhone(binding.tilPhone, phone)) valid = false
        if (!ValidationUtils.requireField(binding.tilArea, area, "Delivery Area")) valid = false
        if (!ValidationUtils.requireField(binding.tilAddress, address, "Street Address")) valid = false

        // Bottle size is reported by a toast rather than by a field error.
        if (bottle_size.isEmpty()) {
            Toast.makeText(context, "Please select a bottle size", Toast.LENGTH_SHORT).show()
            valid = false
        }

        if (!valid) return

        // selectedWindowId is captured now, so changing the window while the summary is open does
        // not affect this order.
        showSummary(full_name, phone, area, address, bottle_size, time, notes, promo,
            hasElevator, floorNumber, selectedWindowId, containersReturned,
            paperlessBilling, ecoBottle)
    }

    /**
     * The summary shows only size, quantity, area and time. Quantity is read from the live field,
     * not from a parameter.
     */
    private fun showSummary(
        full_name: String, phone: String, area: String,
        address: String, bottle_size: String, time: String, notes: String,
        promo_code: String?, hasElevator: Boolean, floorNumber: Int?,
        deliveryWindowId: Int?, containersReturned: Int,
        paperlessBilling: Boolean, ecoBottle: Boolean
    ) {
        val dialog = BottomSheetDialog(requireContext())
        val view = layoutInflater.inflate(R.layout.fragment_order_summary, null)
        view.findViewById<TextView>(R.id.tvSummarySize).text = bottle_size
        view.findViewById<TextView>(R.id.tvSummaryQty).text  = quantity.toString()
        view.findViewById<TextView>(R.id.tvSummaryArea).text = area
        // A blank time is shown as "Any time", the same substitution placeOrder sends.
        view.findViewById<TextView>(R.id.tvSummaryTime).text = if (time.isBlank()) "Any time" else time
        // An order is placed only from this confirm button, and the sheet closes before the
        // request starts.
        view.findViewById<Button>(R.id.btnConfirmOrder).setOnClickListener {
            dialog.dismiss()
            placeOrder(full_name, phone, area, address, bottle_size, time, notes,
                promo_code, hasElevator, floorNumber, deliveryWindowId,
                containersReturned, paperlessBilling, ecoBottle)
        }
        dialog.setContentView(view)
        dialog.show()
    }

    private fun placeOrder(
        full_name: String, phone: String, area: String,
        address: String, bottle_size: String, time: String, notes: String,
        promo_code: String?, hasElevator: Boolean, floorNumber: Int?,
        deliveryWindowId: Int?, containersReturned: Int,
        paperlessBilling: Boolean, ecoBottle: Boolean
    ) {
        // Disabled for the whole request to block duplicate submits. The finally block re-enables
        // it.
        binding.btnSubmitOrder.isEnabled = false
        binding.btnSubmitOrder.text = "Placing Order..."

        // This coroutine is bound to the fragment, not the view, so it can resume after
        // onDestroyView. That is why the code below uses _binding?.
        lifecycleScope.launch {
            try {
                // The email comes from the session, and quantity is read when the request is
                // built.
                val order = OrderRequest(
                    full_name        = full_name,
                    phone    = phone,
                    email    = sessionManager.getUserEmail(),
                    area        = area,
                    address  = address,
                    bottle_size = bottle_size,
                    quantity    = quantity,
                    promo_code  = promo_code,
                    has_elevator = hasElevator,
                    floor = floorNumber,
                    delivery_time = if (time.isBlank()) "Any time" else time,
                    notes      = notes,
                    delivery_window_id = deliveryWindowId,
                    is_paperless  = paperlessBilling,
                    is_green_route         = ecoBottle,
                    empty_bottles_picked = containersReturned
                )

                val response = RetrofitClient.apiService.placeCustomerOrder(order)

                if (response.isSuccessful) {
                    val data = response.body()
                    // A missing "success" field counts as failure. A missing order id becomes
                    // null.
                    val success = data?.get("success")?.asBoolean ?: false
                    val newOrderId = data?.get("order_id")?.asInt

                    if (success) {
                        // Clear form + saved draft after a successful order
                        clearDraft()
                        _binding?.etAddress?.text?.clear()
                        _binding?.etNotes?.text?.clear()
                        _binding?.spinnerSize?.setText("", false)
                        _binding?.etPromo?.text?.clear()
                        _binding?.cbElevator?.isChecked = false
                        _binding?.etFloor?.text?.clear()
                        quantity = 1
                        _binding?.tvQty?.text = "1"

                        // Local notification
                        com.example.aqualiteapp.utils.OrderNotifications
                            .showOrderReceived(requireContext(), newOrderId)

                        // Open the confirmation screen
                        val qrToken  = data?.get("qr_token")?.asString
                        // Each amount is null when the response lacks that field.
                        val subtotal = data?.get("subtotal")?.asDouble
                        val discount = data?.get("discount")?.asDouble
                        val fee      = data?.get("delivery_fee")?.asDouble
                        val total    = data?.get("total")?.asDouble
                        showOrderSuccess(newOrderId, qrToken, subtotal, discount, fee, total)
                    } else {
                        // Falls back to "Failed" when the server sends no message.
                        val msg = data?.get("message")?.asString ?: "Failed"
                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
                    }
                } else {
                    // Shows the HTTP status, for example "Failed (500)".
                    Toast.makeText(context, "Failed (${response.code()})", Toast.LENGTH_SHORT).show()
                }

            } catch (e: Exception) {
                // Network and parsing errors are reported with the exception's message.
                Toast.makeText(context, "Error: ${e.message}", Toast.LENGTH_LONG).show()
            } finally {
                // Runs on every outcome. Safe calls skip the reset when the view no longer exists.
                _binding?.btnSubmitOrder?.isEnabled = true
                _binding?.btnSubmitOrder?.text = "PLACE MY ORDER"
            }
        }
    }

    /** Launch the order confirmation activity. */
    fun showOrderSuccess(
        orderId: Int?, qrToken: String?,
        subtotal: Double?, discount: Double?, fee: Double?, total: Double?
    ) {
        // requireContext() would throw once the fragment is detached, so the method returns early
        // in that case.
        if (!isAdded) return
        val intent = android.content.Intent(requireContext(),
            com.example.aqualiteapp.OrderConfirmedActivity::class.java).apply {
            // A missing order id is sent as -1 and a missing total as 0.0.
            putExtra("order_id", orderId ?: -1)
            putExtra("total",    total ?: 0.0)
            // The "window" extra always carries this fixed text.
            putExtra("window",
                "We'll confirm your slot shortly")
        }
        startActivity(intent)
    }
}
