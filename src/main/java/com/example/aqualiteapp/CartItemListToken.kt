/*
 * Subclassing TypeToken keeps the element type of List<CartItem> available to Gson at runtime.
 */
package com.example.aqualiteapp

import com.example.aqualiteapp.models.CartItem
import com.google.gson.reflect.TypeToken

private class CartItemListToken : TypeToken<List<CartItem>>()
