/*
 * Removes an item from the cart by handing it to CartActivity.removeItem.
 */
package com.example.aqualiteapp

import com.example.aqualiteapp.models.CartItem

suspend fun removeCartItem(activity: CartActivity, item: CartItem) {
    activity.removeItem(item)
}
