// A stand-in for the app's backend, for tests and the start command: orders as their readers see them (list, detail,
// cancel, rate, return, survey, driver, proof of delivery, tracking, messages, reorder), subscriptions, route plans,
// empty-bottle returns and bottle tracking (admin/bottles).
package stubs

import com.google.gson.JsonObject
import kotlin.math.atan2
import kotlin.math.ceil
import kotlin.math.cos
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Tables: orders (shared with the shopping and admin areas; driver_id is the driver's user id), payments, returns,
 * surveys, order_messages, subscriptions (+ subscription_events), route_plans, empty_returns, bottles.
 * Who sees an order: its customer, its seller, its driver, and the admins.
 */
object OrderRoutes : Routes {
    private val ADMINS = setOf("admin", "super_admin")
    private val STATUSES = listOf("pending", "confirmed", "assigned", "in_transit", "arriving", "delivered", "cancelled")
    private val CLOSED = setOf("delivered", "cancelled")
    /** an average speed in town (km/h), the time at each stop (min), and when a position is old */
    private const val KMH = 25.0
    private const val STOP_MIN = 5
    private const val STALE_MS = 10 * 60_000L
    private val FREQ_DAYS = mapOf("daily" to 1, "weekly" to 7, "biweekly" to 14, "monthly" to 30)
    private val BOTTLE_STATUSES = setOf("in_stock", "with_customer", "returned", "empty", "lost", "damaged")

    override fun install(r: Router) {
        r.get("orders", ::list)
        r.get("orders/{id}", ::detail)
        r.post("orders/{id}", ::update)
        r.post("orders/{id}/cancel", ::cancel)
        r.post("orders/{id}/rate", ::rate)
        r.post("orders/{id}/return", ::submitReturn)
        r.get("orders/{id}/return") { req -> val o = order(req); ok("return" to req.store.where("returns") { it.i("order_id") == o.i("id") }.lastOrNull()) }
        r.post("orders/{id}/survey", ::survey)
        r.get("orders/{id}/survey") { req -> val o = order(req); ok("survey" to req.store.where("surveys") { it.i("order_id") == o.i("id") }.firstOrNull()) }
        r.get("orders/{id}/driver") { req -> ok("driver" to driverOf(req.store, order(req))) }
        r.post("orders/{id}/driver", ::update)
        r.post("orders/{id}/proof", ::proof)
        r.get("orders/tracking", ::tracking)
        r.post("orders/tracking", ::locate)
        r.get("orders/messages", ::messages)
        r.post("orders/messages", ::sendMessage)
        r.post("orders/reorder", ::reorder)
        r.get("subscriptions", ::subscriptions)
        r.post("subscriptions", ::subscribe)
        r.put("subscriptions/{id}", ::swap)
        r.delete("subscriptions/{id}") { req -> subAction(req, req.id(), "cancelled") }
        r.post("subscriptions/pause") { req -> subAction(req, qid(req), "paused") }
        r.post("subscriptions/resume") { req -> subAction(req, qid(req), "resumed") }
        r.post("subscriptions/skip") { req -> subAction(req, qid(req), "skipped") }
        r.post("subscriptions/swap", ::swap)
        r.get("subscriptions/events") { req ->
            val s = subscription(req, qid(req))
            ok("events" to req.store.where("subscription_events") { it.i("subscription_id") == s.i("id") })
        }
        r.get("route-plans", ::routePlans)
        r.post("route-plans", ::planRoute)
        r.get("empty-bottles", ::emptyReturns)
        r.post("empty-bottles", ::logEmpties)
        r.get("admin/bottles", ::bottles)
        r.post("admin/bottles", ::addBottle)
        r.post("admin/bottles?action=scan", ::scanBottle)
    }

    // ── helpers

    private fun JsonObject.i(k: String): Int? = get(k)?.takeIf { !it.isJsonNull }?.let { runCatching { it.asInt }.getOrNull() }
    private fun JsonObject.d(k: String): Double? = get(k)?.takeIf { !it.isJsonNull }?.let { runCatching { it.asDouble }.getOrNull() }
    private fun id(u: JsonObject) = u.get("id").asInt
    private fun isAdmin(u: JsonObject) = u.s("role") in ADMINS
    private fun qid(req: Req) = req.query["id"]?.toIntOrNull() ?: throw Fail(404, "Not found")
    private fun orderId(req: Req) = req.query["order_id"]?.toIntOrNull() ?: throw Fail(422, "order_id is required")

    /** the seller of an order: its seller_id, else the seller of its first product */
    private fun sellerOf(store: Store, o: JsonObject): Int? =
        o.i("seller_id") ?: (o.i("product_id") ?: o.getAsJsonArray("items")?.firstOrNull()?.asJsonObject?.i("product_id"))
            ?.let { store.find("products", it)?.i("seller_id") }

    private fun sees(store: Store, u: JsonObject, o: JsonObject): Boolean = when (u.s("role")) {
        "customer" -> o.i("customer_id") == id(u)
        "seller" -> sellerOf(store, o) == id(u)
        "driver" -> o.i("driver_id") == id(u)
        else -> isAdmin(u)
    }

    /** The order of the route's {id} (or [oid]) that the signed-in user may see; 404 otherwise. */
    private fun order(req: Req, oid: Int = req.id()): JsonObject {
        val u = req.requireUser()
        return req.store.find("orders", oid)?.takeIf { sees(req.store, u, it) } ?: throw Fail(404, "No such order")
    }

    /** the order as the app reads it: AdminOpsRoutes' shape (Order's fields, names), without null members */
    private fun view(store: Store, o: JsonObject): JsonObject = AdminOpsRoutes.order(store, o).apply {
        entrySet().removeIf { it.value.isJsonNull }
        remove("signature_b64"); remove("photo_url")
        if (!has("bottle_size")) getAsJsonArray("items")?.let { addProperty("bottle_size", it.joinToString(", ") { i -> i.asJsonObject.s("bottle_size") }) }
    }

    private fun requireStaffOf(req: Req, o: JsonObject, driverToo: Boolean = false): JsonObject {
        val u = req.requireUser()
        val mine = when (u.s("role")) {
            "seller" -> sellerOf(req.store, o) == id(u)
            "driver" -> driverToo && o.i("driver_id") == id(u)
            else -> isAdmin(u)
        }
        if (!mine) throw Fail(403, "Not allowed for your role")
        return u
    }

    private fun setStatus(store: Store, o: JsonObject, status: String) {
        o.addProperty("status", status)
        o.addProperty("${status}_at", store.stamp())
    }

    private fun km(aLat: Double, aLng: Double, bLat: Double, bLng: Double): Double {
        val r = Math.toRadians(1.0)
        val dLat = (bLat - aLat) * r; val dLng = (bLng - aLng) * r
        val h = sin(dLat / 2) * sin(dLat / 2) + cos(aLat * r) * cos(bLat * r) * sin(dLng / 2) * sin(dLng / 2)
        return 6371.0 * 2 * atan2(sqrt(h), sqrt(1 - h))
    }

    private fun minutes(km: Double) = ceil(km / KMH * 60).toInt()
    private fun round2(v: Double) = (v * 100).roundToInt() / 100.0

    // ── orders

    private fun list(req: Req): Res {
        val u = req.requireUser()
        return ok("orders" to req.store.table("orders").filter { sees(req.store, u, it) }.reversed().map { view(req.store, it) })
    }

    /** One shape for all readers: the order's members at the top (InvoiceActivity) and under "order" (the others). */
    private fun detail(req: Req): Res {
        val o = order(req)
        val v = view(req.store, o)
        val res = ok("order" to v, "items" to (o.getAsJsonArray("items") ?: listOf(obj("product_id" to o.i("product_id"),
            "bottle_size" to o.s("bottle_size"), "quantity" to o.i("quantity"), "unit_price" to o.d("unit_price")))),
            "payments" to req.store.where("payments") { it.i("order_id") == o.i("id") })
        v.entrySet().forEach { (k, e) -> if (!res.body.has(k)) res.body.add(k, e) }
        return res
    }

    /** updateOrder (AssignDriver: driver_id = a drivers row, status) and orders/{id}/driver: the seller's or an admin's. */
    private fun update(req: Req): Res {
        val o = order(req)
        requireStaffOf(req, o)
        val status = req.str("status")
        if (status != null && status !in STATUSES) return fail(422, "Unknown status: $status")
        req.json.get("driver_id")?.takeIf { !it.isJsonNull }?.let { d ->
            val driver = req.store.find("drivers", d.asInt) ?: return fail(404, "No such driver")
            if (o.s("status") in CLOSED) return fail(409, "This order is ${o.s("status")}")
            o.addProperty("driver_id", driver.get("user_id").asInt)
        }
        if (status != null) setStatus(req.store, o, status)
        return ok("message" to "Order updated", "order" to view(req.store, o))
    }

    private fun driverOf(store: Store, o: JsonObject): JsonObject? {
        val uid = o.i("driver_id") ?: return null
        val u = store.user(uid) ?: return null
        val d = store.where("drivers") { it.i("user_id") == uid }.firstOrNull()
        return (d?.deepCopy() ?: obj("user_id" to uid)).apply { listOf("full_name", "phone").forEach { addProperty(it, u.s(it)) } }
    }

    private fun cancel(req: Req): Res {
        val u = req.requireUser()
        val o = order(req)
        if (u.s("role") == "driver") return fail(403, "Not allowed for your role")
        // a customer may cancel until a driver is on the way; staff until it is delivered
        val open = if (u.s("role") == "customer") setOf("pending", "confirmed") else STATUSES.toSet() - CLOSED
        if (o.s("status") !in open) return fail(409, "Order #${o.i("id")} is ${o.s("status")} and can no longer be cancelled")
        setStatus(req.store, o, "cancelled")
        return ok("message" to "Order cancelled", "order" to view(req.store, o))
    }

    /** a customer's own delivered order */
    private fun delivered(req: Req): JsonObject {
        val u = req.requireRole("customer")
        val o = order(req)
        if (o.i("customer_id") != id(u)) throw Fail(403, "Not your order")
        if (o.s("status") != "delivered") throw Fail(409, "Order #${o.i("id")} is not delivered yet")
        return o
    }

    private fun rate(req: Req): Res {
        val o = delivered(req)
        val rating = req.json.i("rating") ?: 0
        if (rating !in 1..5) return fail(422, "Choose 1 to 5 stars")
        o.addProperty("rating", rating)
        o.addProperty("rating_comment", req.str("comment").orEmpty().trim())
        return ok("message" to "Thanks for rating", "order" to view(req.store, o))
    }

    private fun submitReturn(req: Req): Res {
        val o = delivered(req)
        val reason = req.str("reason").orEmpty().trim()
        if (reason.isEmpty()) return fail(422, "Tell us why you are returning it")
        if (req.store.where("returns") { it.i("order_id") == o.i("id") && it.s("status") !in setOf("rejected", "completed") }.isNotEmpty())
            return fail(409, "A return for this order is already open")
        val r = req.store.insert("returns", obj("order_id" to o.i("id"), "user_id" to o.i("customer_id"), "reason" to reason,
            "details" to req.str("details").orEmpty().trim(), "return_type" to (req.str("return_type") ?: "refund"), "status" to "pending"))
        return ok("message" to "Return requested", "return" to r, status = 201)
    }

    private fun survey(req: Req): Res {
        val o = delivered(req)
        val scores = listOf("csat_score", "delivery_rating", "product_rating").associateWith { req.json.i(it) ?: 0 }
        if (scores.getValue("csat_score") !in 1..5) return fail(422, "Rate your overall experience (1 to 5)")
        if (scores.values.any { it !in 0..5 }) return fail(422, "Ratings go from 1 to 5")
        if (req.store.where("surveys") { it.i("order_id") == o.i("id") }.isNotEmpty()) return fail(409, "You already sent feedback for this order")
        val s = req.store.insert("surveys", obj("order_id" to o.i("id"), "user_id" to o.i("customer_id"), *scores.toList().toTypedArray(),
            "comment" to req.str("comment").orEmpty().trim()))
        return ok("message" to "Thanks for the feedback", "survey" to s, status = 201)
    }

    /** Proof of delivery by the seller, its driver or an admin: the order becomes delivered; scanned bottles go with it. */
    private fun proof(req: Req): Res {
        val o = order(req)
        val u = requireStaffOf(req, o, driverToo = true)
        if (o.s("status") in CLOSED) return fail(409, "Order #${o.i("id")} is already ${o.s("status")}")
        val scanned = req.json.getAsJsonArray("bottles_scanned")?.map { it.asString.trim().uppercase() }?.filter { it.isNotEmpty() }.orEmpty()
        if (scanned.isEmpty()) return fail(422, "Scan at least one bottle")
        listOf("signature_b64", "photo_url", "notes").forEach { k -> req.str(k)?.let { o.addProperty(k, it) } }
        o.addProperty("bottles_scanned", scanned.joinToString(", "))
        o.addProperty("proof_by", id(u))
        setStatus(req.store, o, "delivered")
        req.store.table("bottles").filter { it.s("qr_code") in scanned }.forEach {
            it.addProperty("status", "with_customer"); it.addProperty("last_order_id", o.i("id"))
        }
        return ok("message" to "Proof recorded. Order delivered.", "order" to view(req.store, o))
    }

    // ── tracking: the position the seller (or driver) sent, the ETA to the delivery point at KMH

    private fun trackingOf(store: Store, o: JsonObject): JsonObject {
        val lat = o.d("seller_lat"); val lng = o.d("seller_lng")
        val dLat = o.d("delivery_lat"); val dLng = o.d("delivery_lng")
        val open = o.s("status") !in CLOSED
        val eta = if (open && lat != null && lng != null && dLat != null && dLng != null) minutes(km(lat, lng, dLat, dLng)) else null
        val at = o.get("location_ms")?.takeIf { !it.isJsonNull }?.asLong
        return obj("order_id" to o.i("id"), "status" to o.s("status"),
            "arriving_soon" to (open && (o.s("status") == "arriving" || (eta != null && eta <= STOP_MIN))),
            "stale_location" to (open && at != null && store.now() - at > STALE_MS)).apply {
            lat?.let { addProperty("seller_lat", it) }; lng?.let { addProperty("seller_lng", it) }
            eta?.let { addProperty("estimated_minutes", it) }
            at?.let { addProperty("updated_at", store.stamp(it)) }
        }
    }

    /** TrackingActivity reads order + tracking; TrackingRepository and OrderRepository read data (TrackingInfo). */
    private fun tracking(req: Req): Res {
        val o = order(req, orderId(req))
        val t = trackingOf(req.store, o)
        val info = obj("order_id" to o.i("id"), "status" to o.s("status")).apply {
            t.get("seller_lat")?.let { add("driver_lat", it) }; t.get("seller_lng")?.let { add("driver_lng", it) }
            t.get("estimated_minutes")?.let { add("eta_minutes", it) }; t.get("updated_at")?.let { add("last_updated", it) }
        }
        return ok("order" to view(req.store, o), "tracking" to t, "data" to info)
    }

    private fun locate(req: Req): Res {
        val o = order(req, orderId(req))
        requireStaffOf(req, o, driverToo = true)
        if (o.s("status") in CLOSED) return fail(409, "Order #${o.i("id")} is already ${o.s("status")}")
        val lat = req.json.d("lat"); val lng = req.json.d("lng")
        if (lat == null || lng == null) return fail(422, "lat and lng are required")
        val status = req.str("status")
        if (status != null && status !in STATUSES - CLOSED) return fail(422, "Unknown status: $status")
        o.addProperty("seller_lat", lat); o.addProperty("seller_lng", lng); o.addProperty("location_ms", req.store.now())
        if (status != null && status != o.s("status")) setStatus(req.store, o, status)
        return ok("message" to "Location updated", "tracking" to trackingOf(req.store, o))
    }

    // ── an order's messages (customer, seller, driver, admins)

    private fun messages(req: Req): Res {
        val o = order(req, orderId(req))
        return ok("messages" to req.store.where("order_messages") { it.i("order_id") == o.i("id") })
    }

    private fun sendMessage(req: Req): Res {
        val o = order(req, orderId(req))
        val text = req.str("message").orEmpty().trim()
        if (text.isEmpty()) return fail(422, "Type a message")
        val u = req.requireUser()
        val m = req.store.insert("order_messages", obj("order_id" to o.i("id"), "sender_id" to id(u), "sender" to u.s("role"), "message" to text))
        return ok("data" to m, status = 201)
    }

    /** Places the order again for its customer: the same lines at today's prices (no promo), unpaid, from stock. */
    private fun reorder(req: Req): Res {
        val u = req.requireUser()
        val old = order(req, req.json.i("id") ?: return fail(422, "id is required"))
        if (old.i("customer_id") != id(u)) return fail(403, "Not your order")
        val o = old.deepCopy()
        listOf("id", "created_at", "driver_id", "rating", "rating_comment", "signature_b64", "photo_url", "bottles_scanned", "proof_by",
            "seller_lat", "seller_lng", "location_ms", "promo_code", "discount", "delivery_window_id").forEach { o.remove(it) }
        o.entrySet().removeIf { it.key.endsWith("_at") }
        val lines = (o.getAsJsonArray("items")?.map { it.asJsonObject } ?: listOf(o)).onEach { l ->
            val p = l.i("product_id")?.let { req.store.find("products", it) }
            val qty = l.i("quantity") ?: 1
            if (p != null && (p.i("stock") ?: 0) < qty) return fail(409, "Only ${p.i("stock") ?: 0} of ${p.s("name")} left")
            l.addProperty("unit_price", p?.let { it.d("sale_price") ?: it.d("unit_price") } ?: l.d("unit_price") ?: 0.0)
            if (l !== o) l.addProperty("line_total", round2(l.d("unit_price")!! * qty))
        }
        lines.forEach { l -> l.i("product_id")?.let { req.store.find("products", it) }?.let { it.addProperty("stock", it.i("stock")!! - (l.i("quantity") ?: 1)) } }
        val subtotal = round2(lines.sumOf { it.d("unit_price")!! * (it.i("quantity") ?: 1) })
        if (lines[0] !== o) o.addProperty("unit_price", lines[0].d("unit_price"))
        o.addProperty("subtotal", subtotal)
        o.addProperty("total_amount", round2(subtotal + (o.d("delivery_fee") ?: 0.0)))
        o.addProperty("status", "pending"); o.addProperty("payment_status", "pending"); o.addProperty("reordered_from", old.i("id"))
        o.addProperty("qr_token", Store.randomHex(8))
        val n = req.store.insert("orders", o)
        return ok("message" to "Reordered as order #${n.i("id")}", "order_id" to n.i("id"), "total" to n.d("total_amount"), status = 201)
    }

    // ── subscriptions (a customer's own; admins see all)

    private fun nextDelivery(store: Store, freq: String, fromMs: Long = store.now()) =
        store.stamp(fromMs + FREQ_DAYS.getValue(freq) * 86_400_000L).take(10)

    private fun subscriptions(req: Req): Res {
        val u = req.requireUser()
        return ok("data" to req.store.table("subscriptions").filter { isAdmin(u) || it.i("customer_id") == id(u) }.reversed())
    }

    private fun subscription(req: Req, sid: Int): JsonObject {
        val u = req.requireUser()
        return req.store.find("subscriptions", sid)?.takeIf { isAdmin(u) || it.i("customer_id") == id(u) } ?: throw Fail(404, "No such subscription")
    }

    private fun event(store: Store, s: JsonObject, event: String, meta: JsonObject? = null) {
        store.insert("subscription_events", obj("subscription_id" to s.i("id"), "event" to event, "meta_json" to meta?.toString()))
    }

    /** bottle_size, quantity and frequency, checked; null when all are fine */
    private fun planError(size: String, qty: Int?, freq: String): Res? = when {
        size.isEmpty() -> fail(422, "Choose a bottle size")
        qty == null || qty < 1 -> fail(422, "Quantity must be at least 1")
        freq !in FREQ_DAYS -> fail(422, "Frequency must be one of ${FREQ_DAYS.keys.joinToString()}")
        else -> null
    }

    private fun subscribe(req: Req): Res {
        val u = req.requireUser()
        val size = req.str("bottle_size").orEmpty().trim()
        val qty = req.json.i("quantity")
        val freq = req.str("frequency").orEmpty().trim().lowercase()
        planError(size, qty, freq)?.let { return it }
        val s = req.store.insert("subscriptions", obj("customer_id" to id(u), "bottle_size" to size, "quantity" to qty, "frequency" to freq,
            "delivery_day" to req.str("delivery_day"), "delivery_time" to (req.str("delivery_time") ?: "ASAP"), "address_id" to req.json.i("address_id"),
            "notes" to req.str("notes").orEmpty(), "status" to "active", "next_delivery" to nextDelivery(req.store, freq), "skipped_count" to 0))
        event(req.store, s, "created")
        return ok("message" to "Subscription created", "data" to s, status = 201)
    }

    /** swap (subscriptions/swap?id=) and PUT subscriptions/{id}: a new size, quantity or frequency */
    private fun swap(req: Req): Res {
        val s = subscription(req, req.params["id"]?.toIntOrNull() ?: qid(req))
        if (s.s("status") == "cancelled") return fail(409, "This subscription is cancelled")
        val size = req.str("bottle_size")?.trim() ?: s.s("bottle_size")
        val qty = if (req.json.has("quantity")) req.json.i("quantity") else s.i("quantity")
        val freq = req.str("frequency")?.trim()?.lowercase() ?: s.s("frequency")
        planError(size, qty, freq)?.let { return it }
        val before = obj("bottle_size" to s.s("bottle_size"), "quantity" to s.i("quantity"), "frequency" to s.s("frequency"))
        s.addProperty("bottle_size", size); s.addProperty("quantity", qty); s.addProperty("frequency", freq)
        event(req.store, s, "swapped", obj("from" to before, "to" to obj("bottle_size" to size, "quantity" to qty, "frequency" to freq)))
        return ok("message" to "Plan updated", "data" to s)
    }

    private fun subAction(req: Req, sid: Int, event: String): Res {
        val s = subscription(req, sid)
        val status = s.s("status")
        val need = mapOf("paused" to "active", "resumed" to "paused", "skipped" to "active")[event]
        if (status == "cancelled" || (need != null && status != need)) return fail(409, "This subscription is $status")
        when (event) {
            "paused" -> { s.addProperty("status", "paused"); s.addProperty("paused_at", req.store.stamp()) }
            "resumed" -> { s.addProperty("status", "active"); s.add("paused_at", null); s.addProperty("next_delivery", nextDelivery(req.store, s.s("frequency"))) }
            "cancelled" -> { s.addProperty("status", "cancelled"); s.add("next_delivery", null) }
            "skipped" -> {
                val weeks = (req.json.i("weeks") ?: 1).coerceAtLeast(1)
                val next = java.time.LocalDate.parse(s.s("next_delivery").ifEmpty { nextDelivery(req.store, s.s("frequency")) })
                s.addProperty("next_delivery", next.plusWeeks(weeks.toLong()).toString())
                s.addProperty("skipped_count", (s.i("skipped_count") ?: 0) + 1)
            }
        }
        event(req.store, s, event)
        return ok("message" to "Subscription $event", "data" to s)
    }

    // ── route plans: the open orders of a driver (its own), a seller (its own) or an admin (all), nearest first

    private fun routePlans(req: Req): Res {
        val u = req.requireUser()
        val date = req.query["date"].orEmpty()
        val plans = req.store.table("route_plans").filter {
            (date.isEmpty() || it.s("planned_for") == date) && (isAdmin(u) || it.i("planner_id") == id(u) || it.i("driver_id") == id(u))
        }.map { p ->
            p.deepCopy().apply {
                getAsJsonArray("stops").forEach { st ->
                    st.asJsonObject.i("order_id")?.let { req.store.find("orders", it) }?.let { st.asJsonObject.addProperty("status", it.s("status")) }
                }
            }
        }
        return ok("plans" to plans)
    }

    private fun planRoute(req: Req): Res {
        val u = req.requireRole("driver", "seller", *ADMINS.toTypedArray())
        val date = req.str("date").orEmpty().ifEmpty { req.store.stamp().take(10) }
        val open = req.store.table("orders").filter { it.s("status") !in CLOSED && sees(req.store, u, it) }
        if (open.isEmpty()) return fail(422, "No open orders to plan")
        // nearest neighbour from the oldest order; orders without a map point go last
        val (located, rest) = open.partition { it.d("delivery_lat") != null && it.d("delivery_lng") != null }
        val left = located.toMutableList()
        val route = mutableListOf<JsonObject>()
        left.firstOrNull()?.let { route += it; left -= it }
        while (left.isNotEmpty()) {
            val last = route.last()
            val next = left.minByOrNull { km(last.d("delivery_lat")!!, last.d("delivery_lng")!!, it.d("delivery_lat")!!, it.d("delivery_lng")!!) }!!
            route += next; left -= next
        }
        var total = 0.0; var mins = 0
        val stops = (route + rest).mapIndexed { n, o ->
            val prev = route.getOrNull(n - 1)?.takeIf { n < route.size }
            val dist = if (prev != null) round2(km(prev.d("delivery_lat")!!, prev.d("delivery_lng")!!, o.d("delivery_lat")!!, o.d("delivery_lng")!!)) else 0.0
            total += dist; mins += minutes(dist) + STOP_MIN
            obj("id" to n + 1, "order_id" to o.i("id"), "sequence" to n + 1, "distance_from_prev_km" to dist, "eta_minutes" to mins,
                "lat" to o.d("delivery_lat"), "lng" to o.d("delivery_lng"), "status" to o.s("status"))
        }
        req.store.remove("route_plans") { it.s("planned_for") == date && it.i("planner_id") == id(u) }
        val p = req.store.insert("route_plans", obj("planner_id" to id(u), "driver_id" to (if (u.s("role") == "driver") id(u) else null),
            "planned_for" to date, "total_distance_km" to round2(total), "total_minutes" to mins, "co2_kg" to round2(total * 0.2),
            "is_ai_optimized" to (route.size > 1), "stops" to stops))
        return ok("message" to "Plan created", "data" to obj("id" to p.i("id"), "stops" to stops.size, "total_distance_km" to round2(total),
            "total_minutes" to mins), status = 201)
    }

    // ── empty-bottle returns: a customer's own, those a driver or seller collected, all for admins

    private fun emptyReturns(req: Req): Res {
        val u = req.requireUser()
        return ok("returns" to req.store.table("empty_returns").filter {
            isAdmin(u) || it.i("customer_id") == id(u) || it.i("collected_by") == id(u)
        }.reversed())
    }

    private fun logEmpties(req: Req): Res {
        val u = req.requireUser()
        val size = req.str("size").orEmpty().trim()
        val qty = req.json.i("quantity") ?: 0
        if (size.isEmpty() || qty < 1) return fail(422, "Size and a quantity of at least 1 are required")
        val customer = u.s("role") == "customer"
        val r = req.store.insert("empty_returns", obj("order_id" to req.json.i("order_id"), "customer_id" to (if (customer) id(u) else null),
            "collected_by" to (if (customer) null else id(u)), "size" to size, "quantity" to qty, "notes" to req.str("notes").orEmpty(),
            "collected_at" to req.store.stamp()))
        return ok("message" to "Pickup logged", "return" to r, status = 201)
    }

    // ── bottles (QR-tagged): a seller's own (seller_id 0 = mine), all or one seller's for admins

    private fun bottle(store: Store, b: JsonObject): JsonObject = b.deepCopy().apply {
        store.find("products", b.i("product_id") ?: 0)?.let { addProperty("product_name", it.s("name")); addProperty("bottle_size", it.s("bottle_size")) }
        b.i("seller_id")?.let { store.user(it) }?.let { addProperty("seller_name", it.s("full_name")) }
    }

    private fun bottles(req: Req): Res {
        val u = req.requireRole("seller", *ADMINS.toTypedArray())
        val seller = if (isAdmin(u)) req.query["seller_id"]?.toIntOrNull()?.takeIf { it > 0 } else id(u)
        return ok("bottles" to req.store.table("bottles").filter { seller == null || it.i("seller_id") == seller }.map { bottle(req.store, it) })
    }

    private fun addBottle(req: Req): Res {
        val u = req.requireRole("seller", *ADMINS.toTypedArray())
        val p = req.store.find("products", req.json.i("product_id") ?: 0) ?: return fail(422, "No such product")
        if (!isAdmin(u) && p.i("seller_id") != id(u)) return fail(403, "Not your product")
        val qr = req.str("qr_code")?.trim()?.uppercase()?.takeIf { it.isNotEmpty() }
        if (qr != null && req.store.table("bottles").any { it.s("qr_code") == qr }) return fail(409, "QR $qr is already in use")
        val b = req.store.insert("bottles", obj("qr_code" to qr, "product_id" to p.i("id"), "seller_id" to p.i("seller_id"), "status" to "in_stock"))
        if (qr == null) b.addProperty("qr_code", "AQT-%06d".format(b.i("id")))
        return ok("message" to "Bottle ${b.s("qr_code")} added", "bottle" to bottle(req.store, b), status = 201)
    }

    private fun scanBottle(req: Req): Res {
        val u = req.requireRole("seller", *ADMINS.toTypedArray())
        val qr = req.str("qr_code").orEmpty().trim().uppercase()
        val status = req.str("status").orEmpty().trim().lowercase()
        if (status !in BOTTLE_STATUSES) return fail(422, "Status must be one of ${BOTTLE_STATUSES.joinToString()}")
        val b = req.store.table("bottles").firstOrNull { it.s("qr_code") == qr } ?: return fail(404, "No bottle with QR $qr")
        if (!isAdmin(u) && b.i("seller_id") != id(u)) return fail(403, "Not your bottle")
        b.addProperty("status", status); b.addProperty("scanned_at", req.store.stamp())
        return ok("message" to "Bottle $qr is $status", "bottle" to bottle(req.store, b))
    }
}
