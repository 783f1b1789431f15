/*
 * Raises an item's quantity by one through CartActivity.updateQty, using a delta of 1.
 */
package com.example.aqualiteapp

import com.example.aqualiteapp.models.CartItem

suspend fun incrementCartItemQty(activity: CartActivity, item: CartItem) {
    activity.updateQty(item, 1)
}
