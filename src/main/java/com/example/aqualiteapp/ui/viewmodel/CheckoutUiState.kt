/*
 * Immutable snapshot of the checkout screen: cart, addresses, delivery windows, current
 * selections, progress flags, an error message and the placed-order result.
 */
package com.example.aqualiteapp.ui.viewmodel

import com.example.aqualiteapp.models.Address
import com.example.aqualiteapp.models.CartItem
import com.example.aqualiteapp.models.DeliveryWindow
import com.example.aqualiteapp.network.OrderPlaceResult

/**
 * All fields have defaults, so CheckoutUiState() gives an empty, idle state.
 */
data class CheckoutUiState(
    val loading: Boolean = false,
    val placing: Boolean = false,
    val cartItems: List<CartItem> = emptyList(),
    val addresses: List<Address> = emptyList(),
    val windows: List<DeliveryWindow> = emptyList(),
    val selectedAddress: Address? = null,
    val selectedWindowId: Int? = null,
    val error: String? = null,
    val placed: OrderPlaceResult? = null
)
