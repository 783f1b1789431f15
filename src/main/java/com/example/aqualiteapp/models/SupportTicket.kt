/*
 * Immutable support ticket record; the user name, email, assignee and order id may be absent.
 */
package com.example.aqualiteapp.models

data class SupportTicket(
    val id: Int,
    val user_id: Int,
    val user_name: String? = null,  
    val user_email: String? = null, 
    val subject: String,
    val category: String,
    val priority: String,
    val status: String,
    val assigned_to: Int? = null,
    val order_id: Int? = null,
    val created_at: String
)
