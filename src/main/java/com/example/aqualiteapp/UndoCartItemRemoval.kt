/*
 * Restores a removed item by handing it to CartActivity.undoRemove.
 */
package com.example.aqualiteapp

import com.example.aqualiteapp.models.CartItem

suspend fun undoCartItemRemoval(activity: CartActivity, item: CartItem) {
    activity.undoRemove(item)
}
