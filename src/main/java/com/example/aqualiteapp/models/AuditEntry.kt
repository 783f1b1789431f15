/*
 * Describes one audit-log record: the optional actor, the action, the affected entity, and extra
 * details held as a Gson `JsonObject`.
 */
package com.example.aqualiteapp.models

import com.google.gson.JsonObject

data class AuditEntry(
    val id: Int,
    val actor_id: Int?,
    val actor_name: String?,
    val actor_role: String? = null,
    val action: String,
    val entity: String?,
    val entity_id: Int?,
    val meta: JsonObject? = null,
    val created_at: String
)
