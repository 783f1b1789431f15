/*
 * Fetches orders through getMyOrders and exposes them, with text and status filtering, as one
 * StateFlow. load() runs asynchronously in viewModelScope, while setQuery and setStatus update
 * state at once. Each path that changes orders, query or status recomputes filtered with
 * applyFilter.
 */
package com.example.aqualiteapp.ui.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.aqualiteapp.AqualiteApp
import com.example.aqualiteapp.core.Resource
import com.example.aqualiteapp.data.repository.OrderRepository
import com.example.aqualiteapp.models.Order
import java.util.Locale
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class OrdersViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * The Application must be AqualiteApp, or this cast throws ClassCastException.
     */
    private val orderRepo: OrderRepository = (application as AqualiteApp).appContainer.orderRepository

    /**
     * Starts in the loading state, so progress shows before load() first completes.
     */
    private val _state = MutableStateFlow(OrdersUiState(loading = true))
    val state: StateFlow<OrdersUiState> = _state.asStateFlow()

    fun load() {
        viewModelScope.launch {
            _state.value = _state.value.copy(loading = true, error = null)
            when (val res = orderRepo.getMyOrders(true)) {
                is Resource.Success -> {
                    val all = res.data
                    // Filtering runs on the copy that already holds the new orders, so the current
                    // query and status apply to the fresh data.
                    _state.value = _state.value.copy(loading = false, orders = all).let {
                        it.copy(filtered = applyFilter(it))
                    }
                }
                is Resource.Error -> {
                    _state.value = _state.value.copy(loading = false, error = res.message)
                }
                Resource.Loading -> {}
            }
        }
    }

    fun setQuery(q: String) {
        // The query is trimmed, so " 12 " still matches order id 12.
        _state.value = _state.value.copy(query = q.trim()).let { it.copy(filtered = applyFilter(it)) }
    }

    fun setStatus(status: String) {
        _state.value = _state.value.copy(status = status).let { it.copy(filtered = applyFilter(it)) }
    }

    /**
     * Keeps orders whose id, bottle size, area or status contains the query, with the text fields
     * compared case-insensitively. Their status must also equal the chosen status ignoring case,
     * unless the chosen status is "All".
     */
    private fun applyFilter(s: OrdersUiState): List<Order> {
        val q = s.query
        return s.orders.filter {
            (q.isEmpty() ||
                    it.id.toString().contains(q) ||
                    it.bottle_size.lowercase(Locale.getDefault()).contains(q.lowercase()) ||
                    it.area.lowercase(Locale.getDefault()).contains(q.lowercase()) ||
                    it.status.lowercase(Locale.getDefault()).contains(q.lowercase())) &&
                    (s.status == "All" || it.status.equals(s.status, ignoreCase = true))
        }
    }
}
