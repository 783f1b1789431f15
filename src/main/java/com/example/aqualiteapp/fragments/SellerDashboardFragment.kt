/*
 * Gives a seller buttons to their management screens and the web portal, and shows progress toward
 * the current month's target. Every button starts its screen through NavTransitions.start. The
 * target is fetched once per view creation on the IO dispatcher and matched by a month string. The
 * binding is held only while the view exists, and the fetch runs in the view lifecycle scope, so
 * it is cancelled with the view.
 */
package com.example.aqualiteapp.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.example.aqualiteapp.AdminDispatchActivity
import com.example.aqualiteapp.AdminInventoryActivity
import com.example.aqualiteapp.AdminVehiclesActivity
import com.example.aqualiteapp.RoutePlanActivity
import com.example.aqualiteapp.SellerEarningsActivity
import com.example.aqualiteapp.SellerOrdersActivity
import com.example.aqualiteapp.SellerProductsActivity
import com.example.aqualiteapp.SellerPromosActivity
import com.example.aqualiteapp.SellerReviewsActivity
import com.example.aqualiteapp.StoreSettingsActivity
import com.example.aqualiteapp.databinding.FragmentSellerDashboardBinding
import com.example.aqualiteapp.features.portal.PortalRoutes
import com.example.aqualiteapp.features.portal.WebPortalActivity
import com.example.aqualiteapp.models.Target
import com.example.aqualiteapp.network.JsonExt.getList
import com.example.aqualiteapp.network.RetrofitClient
import com.example.aqualiteapp.utils.NavTransitions
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Seller home: this month's target and the seller's screens (the same ones as the seller drawer). */
class SellerDashboardFragment : Fragment() {
    private var _binding: FragmentSellerDashboardBinding? = null
    private val binding get() = _binding!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentSellerDashboardBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        wire(binding.btnMyOrders, SellerOrdersActivity::class.java)
        wire(binding.btnMyProducts, SellerProductsActivity::class.java)
        wire(binding.btnMyInventory, AdminInventoryActivity::class.java)
        wire(binding.btnMyPromos, SellerPromosActivity::class.java)
        wire(binding.btnMyDispatch, AdminDispatchActivity::class.java)
        wire(binding.btnMyVehicles, AdminVehiclesActivity::class.java)
        wire(binding.btnRoutePlan, RoutePlanActivity::class.java)
        wire(binding.btnEarnings, SellerEarningsActivity::class.java)
        wire(binding.btnMyReviews, SellerReviewsActivity::class.java)
        wire(binding.btnStoreSettings, StoreSettingsActivity::class.java)
        // The portal opens in WebPortalActivity, with the seller dashboard route and its title
        // passed as extras.
        binding.btnOpenSellerPortal.setOnClickListener {
            NavTransitions.start(requireActivity(), Intent(requireContext(), WebPortalActivity::class.java).apply {
                putExtra(WebPortalActivity.EXTRA_PATH, PortalRoutes.SELLER_DASHBOARD)
                putExtra(WebPortalActivity.EXTRA_TITLE, "Seller Dashboard")
            })
        }
        loadTarget()
    }

    /**
     * Makes a tap on view start the activity class cls with an intent that carries no extras.
     */
    private fun wire(view: View, cls: Class<*>) {
        view.setOnClickListener { NavTransitions.start(requireActivity(), Intent(requireContext(), cls)) }
    }

    private fun loadTarget() {
        viewLifecycleOwner.lifecycleScope.launch {
            // The call runs off the main thread. An exception or a null body yields null, and the
            // code below reports both the same way.
            val targets = withContext(Dispatchers.IO) {
                try { RetrofitClient.apiService.getAdminTargets().body()?.getList<Target>("targets") } catch (e: Exception) { null }
            }
            if (targets == null) { binding.tvTargetStatus.text = "Could not load this month's target"; return@launch }
            // The month is formatted as yyyy-MM in the US locale, so its key uses ASCII digits
            // whatever the device language. The month itself comes from the device's default time
            // zone.
            val month = SimpleDateFormat("yyyy-MM", Locale.US).format(Date())
            // If several targets share the month, the first one is used.
            val t = targets.firstOrNull { it.target_month == month }
            if (t == null) { binding.tvTargetStatus.text = "No target set for $month"; return@launch }
            // The bar's maximum is the bottle target and its progress the achieved count, so 120
            // of 300 fills 40 percent. ProgressBar clamps progress above the maximum.
            binding.pbTarget.max = t.target_bottles
            binding.pbTarget.progress = t.achieved_bottles
            // Revenue is cut to whole shillings, not rounded.
            binding.tvTargetStatus.text = "${t.achieved_bottles} / ${t.target_bottles} bottles · KSh ${t.achieved_revenue.toLong()} / ${t.target_revenue.toLong()}"
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }
}
