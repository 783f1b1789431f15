// A stand-in for the app's backend, for tests and the start command: the home screen's "buy again" suggestion
// (predict-reorder) and the device token that background sync re-registers (devices/token).
package stubs

import com.google.gson.JsonObject

/** Tables: orders (the shop's and orders' areas' rows, read here), devices (user_id, fcm_token, platform). */
object HomeRoutes : Routes {
    override fun install(r: Router) {
        r.get("predict-reorder", ::predictReorder)
        r.post("devices/token", ::registerDevice)
    }

    private fun JsonObject.int(k: String): Int? = get(k)?.takeIf { !it.isJsonNull }?.let { runCatching { it.asInt }.getOrNull() }

    /** an order's lines: its items, or the order itself when it has none */
    private fun lines(o: JsonObject): List<JsonObject> = o.getAsJsonArray("items")?.map { it.asJsonObject } ?: listOf(o)

    /** The size the caller orders most often (the latest on a tie), with the quantity of its latest order;
     *  null when the caller has ordered nothing (cancelled orders don't count). */
    private fun predictReorder(req: Req): Res {
        val id = req.requireUser().get("id").asInt
        val bought = req.store.where("orders") { it.int("customer_id") == id && it.s("status") != "cancelled" }
            .flatMap(::lines).filter { it.s("bottle_size").isNotBlank() }
        val bySize = bought.groupBy { it.s("bottle_size") }
        val size = bought.reversed().map { it.s("bottle_size") }.distinct().maxByOrNull { bySize.getValue(it).size }
            ?: return ok("suggestion" to null)
        val latest = bySize.getValue(size).last()
        return ok("suggestion" to obj("bottle_size" to size, "quantity" to (latest.int("quantity") ?: 1)))
    }

    /** POST devices/token {fcm_token, platform}: the token now belongs to the caller (one row per token). */
    private fun registerDevice(req: Req): Res {
        val u = req.requireUser()
        val token = req.str("fcm_token").orEmpty().trim()
        if (token.isEmpty()) return fail(422, "fcm_token is required")
        req.store.remove("devices") { it.s("fcm_token") == token }
        req.store.insert("devices", obj("user_id" to u.get("id").asInt, "fcm_token" to token, "platform" to (req.str("platform") ?: "android")))
        return ok("message" to "Device registered")
    }
}
