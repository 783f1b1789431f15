/*
 * Shows a services screen whose cards and buttons open the product list, the subscriptions screen
 * or the address manager, and fills in a delivery-area label. Shop taps all go through openShop,
 * which may add a "size_filter" extra: the home card passes "5L", while accessories and browse-all
 * pass null and open the unfiltered list. After wiring the listeners, onViewCreated calls
 * loadDefaultAddress. That method fetches addresses off the main thread and writes the chosen area
 * back into this view.
 */
package com.example.aqualiteapp.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope

import com.example.aqualiteapp.ManageAddressesActivity
import com.example.aqualiteapp.ProductListActivity
import com.example.aqualiteapp.R
import com.example.aqualiteapp.features.subscriptions.SubscriptionsActivity
import com.google.gson.reflect.TypeToken

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ServicesFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_services, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Quick actions → open products, pre-filtered
        view.findViewById<View>(R.id.cardPersonal)   .setOnClickListener { openShop("2L") }
        view.findViewById<View>(R.id.cardHome)       .setOnClickListener { openShop("5L") }
        view.findViewById<View>(R.id.cardOffice)     .setOnClickListener { openShop("20L") }
        view.findViewById<View>(R.id.cardAccessories).setOnClickListener { openShop(null) }

        // Subscriptions quick card — goes to its screen
        view.findViewById<View>(R.id.cardSubscriptions).setOnClickListener {
            startActivity(Intent(requireContext(), SubscriptionsActivity::class.java))
        }

        // Office service card
        view.findViewById<View>(R.id.cardOfficePkg).setOnClickListener { openShop("20L") }

        view.findViewById<View>(R.id.btnBrowseAll).setOnClickListener { openShop(null) }
        view.findViewById<View>(R.id.btnDeliverTo).setOnClickListener {
            startActivity(Intent(requireContext(), ManageAddressesActivity::class.java))
        }
        loadDefaultAddress(view)
    }

    private fun openShop(sizeHint: String?) {
        val i = Intent(requireContext(), ProductListActivity::class.java)
        // A null or blank hint adds no extra at all, so the product list gets no size_filter key
        // rather than an empty one.
        if (!sizeHint.isNullOrBlank()) i.putExtra("size_filter", sizeHint)
        startActivity(i)
    }

    private fun loadDefaultAddress(view: View) {
        // Runs in the view's lifecycle scope, so the coroutine is cancelled if the view is
        // destroyed before the request returns.
        viewLifecycleOwner.lifecycleScope.launch {
            // Any exception from the call or from parsing becomes null here, and the label then
            // shows its fallback text.
            val area = withContext(Dispatchers.IO) {
                try {
                    val resp = com.example.aqualiteapp.network.RetrofitClient.apiService.getAddresses()
                    val obj = resp.body()
                    // A null body, a missing or JSON-null "addresses" field, or a failed Gson
                    // parse all give an empty list, so the pick below yields null.
                    val arr: List<com.example.aqualiteapp.models.Address> = when {
                        obj == null -> emptyList()
                        obj.has("addresses") && !obj["addresses"].isJsonNull ->
                            runCatching {
                                com.example.aqualiteapp.network.JsonExt.gson.fromJson<List<com.example.aqualiteapp.models.Address>>(
                                    obj["addresses"], object : TypeToken<List<com.example.aqualiteapp.models.Address>>() {}.type
                                )
                            }.getOrNull() ?: emptyList()
                        else -> emptyList()
                    }
                    // Prefer the default address, otherwise the first one
                    (arr.firstOrNull { it.is_default } ?: arr.firstOrNull())?.area
                } catch (_: Exception) { null }
            }
            // The ?. skips the assignment when the label is not found; a null or blank area, such
            // as a default address with area "", shows "Select area".
            view.findViewById<TextView>(R.id.tvDeliverArea)?.text =
                if (!area.isNullOrBlank()) area else "Select area"
        }
    }
}
