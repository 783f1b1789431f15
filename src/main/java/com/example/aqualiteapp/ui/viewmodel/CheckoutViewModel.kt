/*
 * Gathers the cart, the saved addresses and today's delivery windows into one CheckoutUiState
 * flow. It lets the UI pick an address and a window, then builds an order request from that state
 * and submits it. load must run first, because placeOrder reads the cart items, address and
 * windows that load stores in the state. Every change replaces the state value with a copy, and
 * the UI watches the read-only state.
 */
package com.example.aqualiteapp.ui.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.aqualiteapp.AqualiteApp
import com.example.aqualiteapp.core.Resource
import com.example.aqualiteapp.models.Address
import com.example.aqualiteapp.network.JsonExt
import com.example.aqualiteapp.network.RetrofitClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first

class CheckoutViewModel(application: Application) : AndroidViewModel(application) {

    private val app = application as AqualiteApp
    private val cartRepo = app.appContainer.cartRepository
    private val orderRepo = app.appContainer.orderRepository
    private val prefs = app.appContainer.appPreferences
    private val session = app.appContainer.sessionManager

    /**
     * Starts with loading set so the UI can show progress before load has been called.
     */
    private val _state = MutableStateFlow(CheckoutUiState(loading = true))
    val state: StateFlow<CheckoutUiState> = _state.asStateFlow()

    fun load() {
        viewModelScope.launch {
            _state.value = _state.value.copy(loading = true, error = null)

            // A cart error ends load here, so addresses and windows are not fetched and the
            // earlier lists stay in the state. Loading is treated as an empty cart.
            val cart = when (val res = cartRepo.getCart()) {
                is Resource.Success -> res.data
                is Resource.Error -> {
                    _state.value = _state.value.copy(loading = false, error = res.message)
                    return@launch
                }
                Resource.Loading -> emptyList()
            }

            // An exception, a missing or null "addresses" key, or a parse failure each yields an
            // empty list, so the screen still loads with no addresses instead of showing an error.
            val addresses = withContext(Dispatchers.IO) {
                try {
                    val resp = RetrofitClient.apiService.getAddresses().body()
                    resp?.takeIf { it.has("addresses") && !it["addresses"].isJsonNull }
                        ?.let {
                            runCatching {
                                JsonExt.gson.fromJson<List<Address>>(
                                    it["addresses"],
                                    object : com.google.gson.reflect.TypeToken<List<Address>>() {}.type
                                )
                            }.getOrNull()
                        } ?: emptyList()
                } catch (e: Exception) {
                    emptyList()
                }
            }

            // Gives the current date in the device time zone, formatted with a US locale so the
            // digits stay ASCII whatever the device locale.
            val today = java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).format(java.util.Date())
            val windows = withContext(Dispatchers.IO) {
                try {
                    val resp = RetrofitClient.apiService.getDeliveryWindows(today).body()
                    resp?.takeIf { it.has("windows") && !it["windows"].isJsonNull }
                        ?.let {
                            runCatching {
                                JsonExt.gson.fromJson<List<com.example.aqualiteapp.models.DeliveryWindow>>(
                                    it["windows"],
                                    object : com.google.gson.reflect.TypeToken<List<com.example.aqualiteapp.models.DeliveryWindow>>() {}.type
                                )
                            }.getOrNull()
                        } ?: emptyList()
                } catch (e: Exception) {
                    emptyList()
                }
            }

            // Keep an earlier selection; otherwise prefer the default address, then the first one
            val defaultAddress = _state.value.selectedAddress
                ?: addresses.firstOrNull { it.is_default }
                ?: addresses.firstOrNull()

            // An earlier window id is kept only if it is among the new windows; otherwise the
            // first window is used.
            val defaultWindow = _state.value.selectedWindowId?.takeIf { id -> windows.any { it.id == id } }
                ?: windows.firstOrNull()?.id

            // Builds a new state rather than a copy, so loading, error and any field not passed
            // here take their CheckoutUiState defaults.
            _state.value = CheckoutUiState(
                cartItems = cart,
                addresses = addresses,
                windows = windows,
                selectedAddress = defaultAddress,
                selectedWindowId = defaultWindow
            )
        }
    }

    fun selectAddress(address: Address) {
        _state.value = _state.value.copy(selectedAddress = address)
    }

    fun selectWindow(windowId: Int) {
        _state.value = _state.value.copy(selectedWindowId = windowId)
    }

    /**
     * Both checks run before the coroutine starts and report problems through the state's error
     * field. The snapshot in current is used for the whole request, so selections made while the
     * order is placing do not change it.
     */
    fun placeOrder(promoCode: String? = null) {
        val current = _state.value
        val address = current.selectedAddress
        if (address == null) {
            _state.value = current.copy(error = "Please select an address")
            return
        }
        if (current.cartItems.isEmpty()) {
            _state.value = current.copy(error = "Your cart is empty")
            return
        }

        viewModelScope.launch {
            _state.value = current.copy(placing = true, error = null)
            // first() reads the stored note once instead of collecting later changes.
            val deliveryNote = prefs.deliveryNote.first()
            val selectedWindow = current.windows.find { it.id == current.selectedWindowId }
            // A window with start_at "09:00" and end_at "11:00" gives "09:00 - 11:00". If no
            // window matches the selected id, "Any time" is sent.
            val deliveryTime = selectedWindow?.let { "${it.start_at} - ${it.end_at}" } ?: "Any time"

            // The bottle size falls back to the item name and then to "5 Litre". A quantity of 0
            // or less is sent as 1.
            val items = current.cartItems.map { item ->
                com.example.aqualiteapp.network.OrderLineItem(
                    product_id = item.product_id,
                    bottle_size = item.bottle_size ?: item.name ?: "5 Litre",
                    quantity = item.quantity.coerceAtLeast(1),
                    unit_price = item.unit_price
                )
            }
            // The top-level bottle_size and product_id come from the first line item, and quantity
            // is the total, so lines of 2 and 3 give 5. items.first() cannot fail here because the
            // empty cart was rejected above. is_green_route is true when the note contains "green"
            // in any case.
            val request = com.example.aqualiteapp.network.OrderRequest(
                full_name = session.getUser()?.full_name ?: "",
                phone = session.getUser()?.phone ?: "",
                email = session.getUserEmail(),
                area = address.area,
                address = address.address,
                bottle_size = items.first().bottle_size,
                product_id = items.first().product_id,
                quantity = items.sumOf { it.quantity },
                promo_code = promoCode,
                delivery_time = deliveryTime,
                notes = deliveryNote,
                delivery_window_id = current.selectedWindowId,
                is_green_route = deliveryNote.contains("green", ignoreCase = true),
                items = items
            )
            when (val res = orderRepo.placeOrder(request)) {
                is Resource.Success -> {
                    // The cart is cleared and the order id is stored for payment before placed is
                    // published, so the UI sees the order only after both steps are done.
                    cartRepo.clearCart()
                    orderRepo.setPendingPaymentOrderId(res.data.order_id)
                    _state.value = _state.value.copy(placing = false, placed = res.data)
                }
                is Resource.Error -> {
                    _state.value = _state.value.copy(placing = false, error = res.message)
                }
                Resource.Loading -> Unit
            }
        }
    }

    /**
     * Let the UI clear the one-time error and placed values after it has shown them, so they are
     * not shown again on the next collection.
     */
    fun consumeError() { _state.value = _state.value.copy(error = null) }
    fun consumePlaced() { _state.value = _state.value.copy(placed = null) }
}
