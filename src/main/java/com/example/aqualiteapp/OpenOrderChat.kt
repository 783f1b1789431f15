/*
 * Suspends while asking the backend to create an order chat room for the given order with no extra
 * members. It then opens the chat screen for the returned room id, or shows a toast when none
 * comes back.
 */
package com.example.aqualiteapp

import android.app.Activity
import android.content.Intent
import android.widget.Toast
import com.example.aqualiteapp.features.chat.ChatActivity
import com.example.aqualiteapp.network.RetrofitClient

/** Opens the order's chat room (ChatActivity reads room_id), made as ChatListActivity makes an order chat. */
suspend fun Activity.openOrderChat(orderId: Int) {
    val r = try {
        RetrofitClient.apiService.createChat(mapOf("type" to "order", "order_id" to orderId, "member_ids" to emptyList<Int>()))
    } catch (_: Exception) { null }
    val roomId = r?.body()?.get("data")?.asJsonObject?.get("id")?.asInt
    if (roomId == null) { Toast.makeText(this, "Could not open the chat", Toast.LENGTH_SHORT).show(); return }
    startActivity(Intent(this, ChatActivity::class.java).putExtra("room_id", roomId).putExtra("title", "Order #$orderId"))
}
