/*
 * Shows one order's delivery progress on a Leaflet map in a WebView, with a status timeline, ETA,
 * driver name and two banners. Data arrives two ways: a REST tracking call repeated by a
 * main-thread Handler while the screen is resumed, and realtime pushes on the order and driver
 * topics, which are subscribed in onCreate and removed in onDestroy. Both paths redraw the map by
 * loading a complete HTML page and rebuild the timeline from a status string. Sellers and super
 * admins also get buttons to send their last known location, open the delivery-proof screen and
 * show a masked customer phone number.
 */
package com.example.aqualiteapp.features.tracking

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.webkit.GeolocationPermissions
import android.webkit.WebChromeClient
import android.webkit.WebViewClient
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.lifecycle.lifecycleScope

import com.example.aqualiteapp.AqualiteApp
import com.example.aqualiteapp.R
import com.example.aqualiteapp.core.BaseActivity
import com.example.aqualiteapp.databinding.ActivityTrackingBinding
import com.example.aqualiteapp.openOrderChat
import com.example.aqualiteapp.network.JsonExt
import com.example.aqualiteapp.network.RetrofitClient
import com.example.aqualiteapp.utils.SessionManager
import com.google.gson.JsonObject

import java.util.ArrayList
import java.util.Locale

import kotlinx.coroutines.launch

/**
 * Live tracking: Leaflet map + polling; optional driver location updates.
 */
class TrackingActivity : BaseActivity() {
    /**
     * Assigned in onCreate before any other method reads a view, so lifecycle callbacks reached
     * after an early finish() must not touch it.
     */
    private lateinit var binding: ActivityTrackingBinding
    /**
     * Stays -1 until onCreate resolves a positive id; every network call and topic name uses it.
     */
    private var orderId = -1
    /**
     * True for the "seller" and "super_admin" roles; it only decides which action buttons are
     * visible.
     */
    private var isSeller = false
    /**
     * Bound to the main looper, so the polling Runnable and the UI updates inside refresh start on
     * the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Self-rescheduling poll: each run fetches tracking data and queues itself again after 30
     * seconds. onResume queues the first run after 15 seconds, and onPause cancels it.
     */
    private val poll = object : Runnable {
        override fun run() {
            refresh()
            handler.postDelayed(this, 30_000L)
        }
    }
    /**
     * Holds only topic and callback pairs whose subscribe call returned normally, so onDestroy
     * unsubscribes exactly what was registered.
     */
    private val rtListeners = ArrayList<Pair<String, (String, JsonObject) -> Unit>>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityTrackingBinding.inflate(layoutInflater)
        setContentView(binding.root)
        orderId = intent.getIntExtra(EXTRA_ORDER_ID, -1).takeIf { it > 0 } ?: run {
            val d = intent.data
            if (d != null && d.scheme == "aqualite" && d.host == "tracking") {
                d.getQueryParameter("order_id")?.toIntOrNull() ?: -1
            } else if (d != null && d.path?.startsWith("/orders/tracking/") == true) {
                d.lastPathSegment?.toIntOrNull() ?: -1
            } else {
                d?.getQueryParameter("order_id")?.toIntOrNull() ?: -1
            }
        }
        // With no usable id, the activity closes before any view setup or subscription.
        if (orderId <= 0) {
            finish()
            return
        }
        val role = SessionManager(this).getRole()
        isSeller = role == "seller" || role == "super_admin"
        setupWeb()
        binding.btnUpdateLocation.visibility = if (isSeller) View.VISIBLE else View.GONE
        binding.btnMarkDelivered.visibility = if (isSeller) View.VISIBLE else View.GONE
        // Call mask is only for sellers
        binding.btnCallCustomer.visibility = if (!isSeller) View.GONE else View.VISIBLE
        binding.btnUpdateLocation.setOnClickListener { pushMyLocation() }
        binding.btnMarkDelivered.setOnClickListener { markDelivered() }
        binding.btnCallCustomer.setOnClickListener { callMask() }
        binding.btnChatDriver.setOnClickListener { lifecycleScope.launch { openOrderChat(orderId) } }
        binding.bannerArriving.visibility = android.view.View.GONE
        binding.bannerStale.visibility = android.view.View.GONE
        binding.btnDismissStale.setOnClickListener { binding.bannerStale.visibility = android.view.View.GONE }
        // Analytics failures are swallowed so they cannot stop the screen from opening.
        try { (application as AqualiteApp).appContainer.analyticsClient.logEvent("tracking_opened", mapOf("order_id" to orderId.toString())) } catch (_: Throwable) {}
        // Subscribe to the realtime order and driver-location topics.
        try {
            val rt = (application as AqualiteApp).appContainer.realtimeClient
            val topic1 = "order.$orderId"
            val topic2 = "driver.live.$orderId"
            // One callback serves both topics. Each field is applied only when present, and the
            // work is moved to the UI thread because realtime delivery may run off it.
            val handle: (String, JsonObject) -> Unit = { _, data ->
                runOnUiThread {
                    data.get("status")?.asString?.let { s ->
                        binding.tvStatus.text = s.replaceFirstChar { it.titlecase() }
                        binding.tvStatus.visibility = android.view.View.VISIBLE
                        renderTimeline(s)
                    }
                    data.get("estimated_minutes")?.asInt?.let { binding.tvEta.text = "ETA $it min" }
                    val arriving = data.get("arriving_soon")?.asBoolean ?: false
                    binding.bannerArriving.visibility = if (arriving) android.view.View.VISIBLE else android.view.View.GONE
                    
                    // This path can only show the stale banner; it never hides it. It goes away
                    // through the dismiss button or when render() gets stale_location false.
                    val stale = data.get("stale_location")?.asBoolean ?: false
                    if (stale && binding.bannerStale.visibility != android.view.View.VISIBLE) {
                        binding.bannerStale.visibility = android.view.View.VISIBLE
                    }
                    
                    // Takes latitude and longitude first, then seller_lat and seller_lng. The map
                    // is redrawn only when both values resolve.
                    val lat = data.get("latitude")?.asDouble ?: data.get("seller_lat")?.asDouble
                    val lng = data.get("longitude")?.asDouble ?: data.get("seller_lng")?.asDouble
                    if (lat != null && lng != null) {
                        // Redraw the map at the new driver position.
                        val trackingHtml = """<!DOCTYPE html><html><head><meta name='viewport' content='width=device-width, initial-scale=1'>
                        <link rel='stylesheet' href='https://unpkg.com/leaflet@1.9.4/dist/leaflet.css'/>
                        <script src='https://unpkg.com/leaflet@1.9.4/dist/leaflet.js'></script>
                        <style>
                            #m{height:100vh;width:100vw} body{margin:0}
                            .pulse {
                                width: 20px; height: 20px;
                                border: 5px solid #0288D1;
                                border-radius: 50%;
                                background: #03A9F4;
                                cursor: pointer;
                                box-shadow: 0 0 0 rgba(2, 136, 209, 0.4);
                                animation: pulse 2s infinite;
                            }
                            @keyframes pulse {
                                0% { box-shadow: 0 0 0 0 rgba(2, 136, 209, 0.4); }
                                70% { box-shadow: 0 0 0 20px rgba(2, 136, 209, 0); }
                                100% { box-shadow: 0 0 0 0 rgba(2, 136, 209, 0); }
                            }
                        </style></head>
                        <body><div id='m'></div><script>
                        var map=L.map('m', {zoomControl: false}).setView([$lat,$lng],15);
                        L.tileLayer('https://{s}.tile.openstreetmap.org/{z}/{x}/{y}.png').addTo(map);
                        var icon = L.divIcon({ className: 'pulse', iconSize: [20, 20] });
                        L.marker([$lat,$lng], {icon: icon}).addTo(map).bindPopup('Driver is here');
                        </script></body></html>""".trimIndent()
                        binding.webMap.loadDataWithBaseURL("https://app.example/", trackingHtml, "text/html", "UTF-8", null)
                    }
                }
            }
            // The subscriptions run in sequence. If order.$orderId fails, driver.live.$orderId is
            // never attempted.
            lifecycleScope.launch {
                try { rt.subscribe(topic1, handle) } catch (_: Exception) { return@launch }
                rtListeners.add(topic1 to handle)
                try { rt.subscribe(topic2, handle) } catch (_: Exception) { return@launch }
                rtListeners.add(topic2 to handle)
            }
        } catch (_: Exception) { /* ignore — polling still refreshes */ }
    }

    /**
     * Unsubscribes before super.onDestroy so callbacks stop reaching views that are about to be
     * dropped. Errors are ignored and the list is cleared either way.
     */
    override fun onDestroy() {
        try {
            val rt = (application as AqualiteApp).appContainer.realtimeClient
            rtListeners.forEach { (t, c) -> rt.unsubscribe(t, c) }
        } catch (_: Exception) { }
        rtListeners.clear()
        super.onDestroy()
    }

    /**
     * JavaScript is needed for the Leaflet script, and DOM storage is enabled for the page. File
     * access stays off because the map is loaded from a string with an https base URL.
     */
    private fun setupWeb() {
        val s = binding.webMap.settings
        s.javaScriptEnabled = true
        s.domStorageEnabled = true
        s.allowFileAccess = false
        binding.webMap.webViewClient = WebViewClient()
        binding.webMap.webChromeClient = object : WebChromeClient() {
            override fun onGeolocationPermissionsShowPrompt(origin: String?, callback: GeolocationPermissions.Callback?) {
                // Grants the page's geolocation request without remembering it when fine location
                // is already held. Otherwise it asks the user for the permission with request code
                // 99, the same code pushMyLocation uses.
                if (ActivityCompat.checkSelfPermission(this@TrackingActivity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    callback?.invoke(origin, true, false)
                } else {
                    ActivityCompat.requestPermissions(this@TrackingActivity, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), 99)
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Refreshes at once on every resume; the first scheduled poll then follows 15 seconds
        // later.
        refresh()
        handler.postDelayed(poll, 15_000L)
    }

    override fun onPause() {
        super.onPause()
        handler.removeCallbacks(poll)
    }

    /**
     * Launched in lifecycleScope, so it is cancelled with the activity. Non-success responses and
     * all exceptions leave the screen unchanged.
     */
    private fun refresh() {
        lifecycleScope.launch {
            try {
                val resp = RetrofitClient.apiService.getTracking(orderId)
                if (resp.isSuccessful) {
                    val body = resp.body() ?: return@launch
                    val order = body.getAsJsonObject("order")
                    val track = body.getAsJsonObject("tracking")
                    // If "order" or "tracking" is missing, the non-null assertion throws, the
                    // catch below absorbs it, and nothing is rendered.
                    render(order!!, track!!)
                    renderTimeline(JsonExt.optString(order, "status"))
                }
            } catch (_: Exception) {
            }
        }
    }

    /**
     * Rebuilds the five-step timeline from scratch on each call, so repeated calls from polling
     * and realtime pushes never stack views.
     */
    private fun renderTimeline(currentStatus: String) {
        val stages = listOf(
            Triple("received", "Order Received", R.drawable.ic_check_circle),
            Triple("assigned", "Driver Assigned", R.drawable.ic_profile),
            Triple("in_transit", "In Transit", R.drawable.ic_delivery),
            Triple("arriving", "Arriving Soon", R.drawable.ic_step_location),
            Triple("delivered", "Delivered", R.drawable.ic_star)
        )
        
        binding.timeline.removeAllViews()
        
        var reachedCurrent = false
        // Maps server statuses onto the five stages, and any unknown status falls back to
        // "received". For example, "picked_up" becomes "in_transit", and "completed" becomes
        // "delivered".
        val normalizedStatus = when(currentStatus.lowercase()) {
            "pending" -> "received"
            "confirmed", "assigned" -> "assigned"
            "picked_up", "in_transit" -> "in_transit"
            "near", "arriving" -> "arriving"
            "delivered", "completed" -> "delivered"
            else -> "received"
        }

        stages.forEachIndexed { _, (key, label, icon) ->
            val stepBinding = com.example.aqualiteapp.databinding.ItemTrackingStepBinding.inflate(
                layoutInflater, binding.timeline, false
            )
            stepBinding.tvStep.text = label
            stepBinding.ivStep.setImageResource(icon)
            
            // isPast is computed before reachedCurrent is updated. Every step before the current
            // one counts as past, and every step after it counts as neither. With "in_transit",
            // received and assigned are past, in_transit is current, and arriving and delivered
            // get text_light.
            val isPast = !reachedCurrent && key != normalizedStatus
            val isCurrent = key == normalizedStatus
            if (isCurrent) reachedCurrent = true
            
            // Past and current steps share the primary color; only the upcoming steps are dimmed.
            val color = when {
                isCurrent -> getColor(R.color.primary)
                isPast -> getColor(R.color.primary)
                else -> getColor(R.color.text_light)
            }
            
            stepBinding.tvStep.setTextColor(color)
            stepBinding.ivStep.imageTintList = android.content.res.ColorStateList.valueOf(color)
            
            // Status label only on the current step
            stepBinding.tvStepTime.visibility = if (isCurrent) android.view.View.VISIBLE else android.view.View.GONE
            if (isCurrent) stepBinding.tvStepTime.text = "Current Status"
            
            binding.timeline.addView(stepBinding.root)
        }
    }

    /**
     * Fills the text views and banners from one tracking response, then reloads the whole map page
     * centered on the seller position.
     */
    private fun render(order: com.google.gson.JsonObject?, track: com.google.gson.JsonObject?) {
        // The fixed coordinates are used when the tracking object has no seller position.
        val sLat = track?.get("seller_lat")?.asDouble ?: -1.2921
        val sLng = track?.get("seller_lng")?.asDouble ?: 36.8219
        val eta = track?.get("estimated_minutes")?.asInt
        // A numeric ETA wins; otherwise the order status is shown with its first letter
        // capitalized, and "—" when neither exists.
        binding.tvEta.text = when {
            eta != null -> "$eta min away"
            order != null -> order.get("status")?.asString?.replaceFirstChar { it.titlecase(Locale.getDefault()) } ?: "—"
            else -> "—"
        }
        binding.tvDriver.text = if (order != null && order.has("seller_name")) "Driver: ${order.get("seller_name").asString}" else "Driver: —"
        val address = order?.get("address")?.asString
        val area = order?.get("area")?.asString
        binding.tvArea.text = "To: $address, $area"

        // Arriving Soon Logic
        val arrivingSoon = track?.get("arriving_soon")?.asBoolean ?: false
        binding.bannerArriving.visibility = if (arrivingSoon) android.view.View.VISIBLE else android.view.View.GONE

        // Stale Location Logic
        val isStale = track?.get("stale_location")?.asBoolean ?: false
        // Unlike the realtime handler, this path both shows and hides the stale banner, so a
        // dismissed banner comes back on the next poll if the data is still stale.
        binding.bannerStale.visibility = if (isStale) android.view.View.VISIBLE else android.view.View.GONE

        val html = """
        <!DOCTYPE html><html><head><meta name='viewport' content='width=device-width, initial-scale=1'>
        <link rel='stylesheet' href='https://unpkg.com/leaflet@1.9.4/dist/leaflet.css'/>
        <script src='https://unpkg.com/leaflet@1.9.4/dist/leaflet.js'></script>
        <style>
            #m{height:100vh;width:100vw} body{margin:0}
            .pulse {
                width: 20px; height: 20px;
                border: 5px solid #0288D1;
                border-radius: 50%;
                background: #03A9F4;
                cursor: pointer;
                box-shadow: 0 0 0 rgba(2, 136, 209, 0.4);
                animation: pulse 2s infinite;
            }
            @keyframes pulse {
                0% { box-shadow: 0 0 0 0 rgba(2, 136, 209, 0.4); }
                70% { box-shadow: 0 0 0 20px rgba(2, 136, 209, 0); }
                100% { box-shadow: 0 0 0 0 rgba(2, 136, 209, 0); }
            }
        </style></head>
        <body><div id='m'></div><script>
        var map=L.map('m', {zoomControl: false}).setView([$sLat,$sLng],15);
        L.tileLayer('https://{s}.tile.openstreetmap.org/{z}/{x}/{y}.png').addTo(map);
        var icon = L.divIcon({ className: 'pulse', iconSize: [20, 20] });
        L.marker([$sLat,$sLng], {icon: icon}).addTo(map).bindPopup('Driver is here');
        </script></body></html>
        """.trimIndent()
        // Loading a full new page on each render resets the map's pan and zoom to the marker at
        // zoom 15.
        binding.webMap.loadDataWithBaseURL("https://app.example/", html, "text/html", "UTF-8", null)
    }

    /**
     * Seller action: sends the device's last known fix to the server and marks the order
     * in_transit.
     */
    private fun pushMyLocation() {
        // Without fine location it only requests the permission. The user has to tap again after
        // granting it, because nothing here resumes the send.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), 99)
            return
        }
        val lm = getSystemService(LOCATION_SERVICE) as LocationManager
        // GPS is tried first, then the network provider. Neither call starts a new fix; each only
        // reads a cached one.
        val loc: Location? = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER)
            ?: lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
        if (loc == null) {
            Toast.makeText(this, "Waiting for GPS…", Toast.LENGTH_SHORT).show()
            return
        }
        lifecycleScope.launch {
            try {
                RetrofitClient.apiService.updateSellerLocation(
                    orderId,
                    mapOf("lat" to loc.latitude, "lng" to loc.longitude, "status" to "in_transit")
                )
                Toast.makeText(this@TrackingActivity, "Location sent", Toast.LENGTH_SHORT).show()
                // Refreshes right after a successful send so the map reflects the new position
                // without waiting for the next poll.
                refresh()
            } catch (e: Exception) {
                // The exception message is shown to the user directly.
                Toast.makeText(this@TrackingActivity, "Error: ${e.message}", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Uses the literal "order_id" key, which matches EXTRA_ORDER_ID.
     */
    private fun markDelivered() {
        startActivity(android.content.Intent(this, com.example.aqualiteapp.DeliveryProofActivity::class.java)
            .putExtra("order_id", orderId))
    }

    /**
     * Fetches the order detail and shows only the last four digits of the customer phone. For
     * example, "5551234" appears as "**** *** 1234". A missing or blank phone, a failed response
     * or an exception shows nothing.
     */
    private fun callMask() {
        lifecycleScope.launch {
            try {
                val resp = RetrofitClient.apiService.getOrderDetail(orderId)
                if (resp.isSuccessful) {
                    val order = resp.body()?.getAsJsonObject("order")
                    val phone = order?.get("phone")?.asString
                    if (!phone.isNullOrBlank()) {
                        val masked = "**** *** " + phone.takeLast(4)
                        Toast.makeText(this@TrackingActivity, "Privacy line: $masked", Toast.LENGTH_LONG).show()
                    }
                }
            } catch (_: Exception) {}
        }
    }

    companion object {
        /**
         * Intent extra key read in onCreate; its value must be positive, or onCreate falls back to
         * the link data.
         */
        const val EXTRA_ORDER_ID = "order_id"
    }
}
