/*
 * Gives a driver a home screen where four buttons each start a separate activity and a text view
 * previews active orders. loadPreview fetches orders on the IO dispatcher, turns any failure into
 * an empty list, keeps only assigned or in-transit orders, and writes up to five of them back on
 * the main thread. It runs when the view is created and again on each resume while a view exists.
 * On first display both calls run, and returning from a launched activity refreshes the preview.
 */
package com.example.aqualiteapp.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.example.aqualiteapp.CustomerOrdersActivity
import com.example.aqualiteapp.EmptyBottlesActivity
import com.example.aqualiteapp.RoutePlanActivity
import com.example.aqualiteapp.databinding.FragmentDriverDashboardBinding
import com.example.aqualiteapp.features.chat.ChatListActivity
import com.example.aqualiteapp.models.Order
import com.example.aqualiteapp.network.JsonExt
import com.example.aqualiteapp.network.RetrofitClient
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DriverDashboardFragment : Fragment() {
    private var _binding: FragmentDriverDashboardBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView, and throws outside that window.
     */
    private val binding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentDriverDashboardBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.btnDriverDeliveries.setOnClickListener {
            startActivity(Intent(requireContext(), CustomerOrdersActivity::class.java))
        }
        binding.btnDriverRoute.setOnClickListener {
            startActivity(Intent(requireContext(), RoutePlanActivity::class.java))
        }
        binding.btnDriverEmptyBottles.setOnClickListener {
            startActivity(Intent(requireContext(), EmptyBottlesActivity::class.java))
        }
        binding.btnDriverChats.setOnClickListener {
            startActivity(Intent(requireContext(), ChatListActivity::class.java))
        }
        loadPreview()
    }

    override fun onResume() {
        super.onResume()
        // Skips the refresh when no view binding exists, since loadPreview writes through binding.
        if (_binding != null) loadPreview()
    }

    private fun loadPreview() {
        // Tied to the view lifecycle, so the coroutine is cancelled when the view is destroyed and
        // never writes to a cleared binding.
        viewLifecycleOwner.lifecycleScope.launch {
            // Any failure while fetching or parsing falls back to an empty list
            val orders = withContext(Dispatchers.IO) {
                try {
                    val json = RetrofitClient.apiService.getOrders().body()
                    // An empty body, such as from an error response, or a missing or null "orders"
                    // member yields an empty list rather than an error.
                    if (json != null && json.has("orders") && !json.get("orders").isJsonNull) {
                        val type = object : TypeToken<List<Order>>() {}.type
                        // runCatching turns a Gson parse failure into null, which the elvis
                        // operator replaces with an empty list.
                        JsonExt.gson.runCatching {
                            fromJson<List<Order>?>(json.get("orders"), type)
                        }.getOrNull() ?: emptyList()
                    } else emptyList()
                } catch (_: Exception) { emptyList() }
            }
            // Status matching ignores case, so "Assigned" and "IN_TRANSIT" both count, and orders
            // with any other status are dropped.
            val active = orders.filter { it.status.equals("assigned", true) || it.status.equals("in_transit", true) }
            binding.tvAssignedPreview.text = if (active.isEmpty()) {
                "No active deliveries assigned right now."
            } else {
                // Shows at most five orders, one per line, in the order the API returned them. For
                // example, with seven active orders only the first five appear.
                active.take(5).joinToString("\n") { "#${it.id} · ${it.area} · ${it.status} · KES ${it.total_amount.toLong()}" }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the binding so the view hierarchy can be collected once the view is destroyed.
        _binding = null
    }
}
