/*
 * Shows the user's saved addresses from the server in a list and lets them add, edit and delete
 * entries through dialogs. Adding first opens a picker activity, and the address text it returns
 * pre-fills the add dialog. Edit and delete start from callbacks that each load() hands to the
 * list adapter. A successful save or update, and any delete that doesn't throw, calls load()
 * again, which refetches the whole list and rebuilds the adapter. Network calls run in
 * lifecycleScope coroutines, and failures are reported as toasts.
 */
package com.example.aqualiteapp

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.example.aqualiteapp.adapters.AddressAdapter
import com.example.aqualiteapp.databinding.ActivityManageAddressesBinding
import com.example.aqualiteapp.models.Address
import com.example.aqualiteapp.models.AddressRequest
import com.example.aqualiteapp.network.JsonExt
import com.example.aqualiteapp.network.RetrofitClient
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.launch

class ManageAddressesActivity : AppCompatActivity() {

    /**
     * Assigned at the start of onCreate; every other member reads it, so none may run before that.
     */
    private lateinit var binding: ActivityManageAddressesBinding

    // Launcher để nhận địa chỉ được chọn từ AddressPickerActivity
    private val pickerLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == RESULT_OK) {
            // A missing extra becomes "", and showAdd then leaves the address field empty because
            // it only pre-fills non-blank text.
            val selectedAddress = result.data?.getStringExtra("address") ?: ""
            showAdd(selectedAddress)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityManageAddressesBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // The navigation arrow just finishes this activity, returning to whatever started it.
        binding.toolbar.setNavigationOnClickListener { finish() }

        // Thiết lập Empty State
        binding.emptyState.ivEmptyIcon.setImageResource(R.drawable.ic_empty_box)
        binding.emptyState.tvEmptyTitle.setText(R.string.no_addresses_title)
        binding.emptyState.tvEmptySubtitle.setText(R.string.no_addresses_subtitle)

        // Nút Thêm địa chỉ
        binding.btnAddAddress.setOnClickListener {
            // The chosen address comes back through pickerLauncher; any result other than
            // RESULT_OK opens no dialog.
            pickerLauncher.launch(Intent(this, AddressPickerActivity::class.java))
        }

        // Pull to Refresh
        binding.swipeRefresh.setOnRefreshListener { load() }

        // First fetch; later ones come from pull-to-refresh or after a change succeeds.
        load()
    }

    fun load() {
        // Hides the empty state while fetching; the list keeps whatever visibility it had until
        // the result arrives.
        binding.emptyState.emptyStateLayout.visibility = View.GONE
        lifecycleScope.launch {
            try {
                val response = RetrofitClient.apiService.getAddresses()
                // Each of these cases yields an empty list rather than an error: a null body, a
                // missing "addresses" key, a JSON null value, or a value Gson can't parse. For
                // example, a body of {"addresses": null} shows the empty state.
                val addresses = response.body()?.let { body ->
                    if (body.has("addresses") && !body.get("addresses").isJsonNull) {
                        runCatching {
                            // The anonymous TypeToken subclass keeps the List<Address> element
                            // type at runtime, so Gson builds Address objects.
                            JsonExt.gson.fromJson<List<Address>>(body.get("addresses"), object : TypeToken<List<Address>>() {}.type)
                        }.getOrNull() ?: emptyList()
                    } else emptyList()
                } ?: emptyList()

                // When the list is empty, the old adapter stays attached but the RecyclerView is
                // hidden.
                if (addresses.isEmpty()) {
                    binding.emptyState.emptyStateLayout.visibility = View.VISIBLE
                    binding.rvAddresses.visibility = View.GONE
                } else {
                    binding.rvAddresses.visibility = View.VISIBLE
                    // A new adapter is built on every load, so the edit and delete callbacks
                    // always act on the latest fetched addresses.
                    binding.rvAddresses.adapter = AddressAdapter(
                        addresses,
                        onEdit = { showEdit(it) },
                        onDelete = { confirmDelete(it) }
                    )
                }
            } catch (e: Exception) {
                // Reached by network or HTTP-layer exceptions; parse failures were already turned
                // into an empty list above.
                Toast.makeText(this@ManageAddressesActivity, "Error: ${e.message}", Toast.LENGTH_SHORT).show()
            } finally {
                // Runs on success and on failure, so the pull-to-refresh spinner never stays
                // stuck.
                binding.swipeRefresh.isRefreshing = false
            }
        }
    }

    /**
     * With no initial address this is the add form: the label defaults to "Home" and the other
     * fields start empty. The last field marks the address as the default one.
     */
    private fun form(initial: Address? = null): LinearLayout {
        // Converts 24dp to pixels for the side padding; at density 2.0 this gives 48px. The top
        // padding of 16 is raw pixels.
        val pad = (24 * resources.displayMetrics.density).toInt()
        val labelInput = EditText(this).apply { hint = "Label"; setText(initial?.label ?: "Home") }
        val areaInput  = EditText(this).apply { hint = "Area"; setText(initial?.area ?: "") }
        val addrInput  = EditText(this).apply {
            hint = "Address"
            setText(initial?.address ?: "")
        }
        val defaultInput = CheckBox(this).apply { text = "Default address"; isChecked = initial?.is_default ?: false }

        return LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(pad, 16, pad, 0)
            addView(labelInput)
            addView(areaInput)
            addView(addrInput)
            addView(defaultInput)
        }
    }

    // Hiện dialog thêm địa chỉ, pre-fill địa chỉ nếu có
    private fun showAdd(prefill: String = "") {
        // With no initial address, the label starts as "Home" and the other fields start empty.
        val f = form()
        // These indexes depend on form() adding its fields in the order label, area, address, default.
        val labelInput = f.getChildAt(0) as EditText
        val areaInput  = f.getChildAt(1) as EditText
        val addrInput  = f.getChildAt(2) as EditText
        // Casts will throw if form() changes its child order or its view types.
        val defaultInput = f.getChildAt(3) as CheckBox
        // Pre-fill địa chỉ đã chọn từ AddressPickerActivity
        if (prefill.isNotBlank()) addrInput.setText(prefill)

        MaterialAlertDialogBuilder(this)
            .setTitle("Add address")
            .setView(f)
            .setNegativeButton("Cancel", null)
            .setPositiveButton("Save") { _, _ ->
                val label = labelInput.text.toString().ifBlank { "Home" }
                val area  = areaInput.text.toString()
                val addr  = addrInput.text.toString()
                // Validation happens inside save, after the dialog has closed, so a rejected entry
                // shows a toast and the typed text is lost.
                save(label, area, addr, defaultInput.isChecked)
            }.show()
    }

    private fun showEdit(a: Address) {
        val f = form(a)
        val labelInput = f.getChildAt(0) as EditText
        val areaInput  = f.getChildAt(1) as EditText
        val addrInput  = f.getChildAt(2) as EditText
        val defaultInput = f.getChildAt(3) as CheckBox

        // Unlike showAdd, the label is sent as typed, so a blank label reaches update unchanged.
        MaterialAlertDialogBuilder(this)
            .setTitle("Edit address")
            .setView(f)
            .setNegativeButton("Cancel", null)
            .setPositiveButton("Save") { _, _ ->
                update(a.id, labelInput.text.toString(), areaInput.text.toString(), addrInput.text.toString(), defaultInput.isChecked)
            }.show()
    }

    private fun save(label: String, area: String, address: String, isDefault: Boolean) {
        // Only area and address are required; the label is not checked here.
        if (area.isBlank() || address.isBlank()) {
            Toast.makeText(this, "Area and address required", Toast.LENGTH_SHORT).show(); return
        }
        lifecycleScope.launch {
            try {
                val resp = RetrofitClient.apiService.addAddress(AddressRequest(label, area, address, isDefault))
                // Success needs both an HTTP 2xx and a JSON "success" of true. Otherwise the
                // server's "message" is shown, or "Failed" if there is none.
                if (resp.isSuccessful && resp.body()?.get("success")?.asBoolean == true) {
                    Toast.makeText(this@ManageAddressesActivity, "Saved", Toast.LENGTH_SHORT).show()
                    load()
                } else Toast.makeText(this@ManageAddressesActivity, resp.body()?.get("message")?.asString ?: "Failed", Toast.LENGTH_SHORT).show()
            } catch (e: Exception) { Toast.makeText(this@ManageAddressesActivity, "Error: ${e.message}", Toast.LENGTH_SHORT).show() }
        }
    }

    /**
     * Uses the same required-field rule as save.
     */
    private fun update(id: Int, label: String, area: String, address: String, isDefault: Boolean) {
        if (area.isBlank() || address.isBlank()) {
            Toast.makeText(this, "Required", Toast.LENGTH_SHORT).show(); return
        }
        lifecycleScope.launch {
            try {
                // The id from the edited Address selects the record, and the form values replace
                // its fields.
                val resp = RetrofitClient.apiService.updateAddress(id, AddressRequest(label, area, address, isDefault))
                if (resp.isSuccessful && resp.body()?.get("success")?.asBoolean == true) { Toast.makeText(this@ManageAddressesActivity, "Updated", Toast.LENGTH_SHORT).show(); load() }
                else Toast.makeText(this@ManageAddressesActivity, resp.body()?.get("message")?.asString ?: "Failed", Toast.LENGTH_SHORT).show()
            } catch (e: Exception) { Toast.makeText(this@ManageAddressesActivity, "Error: ${e.message}", Toast.LENGTH_SHORT).show() }
        }
    }

    /**
     * Shows the address text as the message so the user can see which entry will go.
     */
    private fun confirmDelete(a: Address) {
        MaterialAlertDialogBuilder(this)
            .setTitle("Delete?")
            .setMessage(a.address)
            .setNegativeButton("No", null)
            .setPositiveButton("Yes") { _, _ -> delete(a.id) }
            .show()
    }

    private fun delete(id: Int) {
        lifecycleScope.launch {
            // load() runs once deleteAddress returns, whatever its HTTP status; only a thrown
            // exception shows the toast.
            try { RetrofitClient.apiService.deleteAddress(id); load() }
            catch (e: Exception) { Toast.makeText(this@ManageAddressesActivity, "Error", Toast.LENGTH_SHORT).show() }
        }
    }
}
