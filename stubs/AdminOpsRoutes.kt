// A stand-in for the app's backend, for tests and the start command: the admins' operations (orders, payments,
// returns, carts, dispatch, drivers, vehicles, zones, inventory, expenses, fraud, audit, support, targets, users,
// reports).
package stubs

import com.google.gson.JsonArray
import com.google.gson.JsonObject

/**
 * Tables: orders, payments, returns, carts (+ cart_items, cart_revisions), dispatch_runs (+ dispatch_items),
 * drivers, vehicles, zones, inventory, expenses, fraud_flags, audit_log, support_tickets, targets, wallet_transactions.
 * Admin routes need role admin/super_admin; dispatch, inventory and vehicles also a seller (its own rows).
 * Every change an admin makes is recorded in audit_log (see [audit]).
 */
object AdminOpsRoutes : Routes {
    private val ADMINS = arrayOf("admin", "super_admin")
    private val STAFF = arrayOf("admin", "super_admin", "seller")

    override fun install(r: Router) {
        r.get("admin/orders", ::orders)
        r.get("admin/payments") { ok("payments" to rows(it, "payments") { p -> payment(it.store, p) }) }
        r.post("admin/payments", ::paymentAction) // &action=confirm-cash | reject | refund
        r.get("admin/returns", ::returns)
        r.put("admin/returns/{id}", ::returnAction)
        r.get("admin/carts", ::carts)
        r.post("admin/carts", ::cartRecoveryUrl)
        r.get("admin/carts/{id}", ::cartDetail)
        r.post("admin/carts/{id}", ::cartConvert)
        r.get("admin/dispatch", ::dispatchRuns)
        r.post("admin/dispatch", ::createRun)
        r.put("admin/dispatch/{id}", ::updateRun)
        r.get("drivers", ::drivers)
        r.post("drivers", ::createDriver)
        r.put("drivers/{id}", ::updateDriver)
        r.delete("drivers/{id}") { req -> deleteRow(req, "drivers", "driver") }
        r.get("admin/vehicles", ::vehicles)
        r.post("admin/vehicles") { req -> saveVehicle(req, null) }
        r.put("admin/vehicles/{id}") { req -> saveVehicle(req, req.id()) }
        r.delete("admin/vehicles/{id}", ::deleteVehicle)
        r.get("admin/zones") { ok("zones" to rows(it, "zones") { z -> z }) }
        r.post("admin/zones") { req -> saveZone(req, null) }
        r.put("admin/zones/{id}") { req -> saveZone(req, req.id()) }
        r.delete("admin/zones/{id}") { req -> deleteRow(req, "zones", "zone") }
        r.get("admin/inventory", ::inventory)
        r.post("admin/inventory", ::saveInventory)
        r.get("expenses", ::expenses)
        r.post("expenses") { req -> saveExpense(req, null) }
        r.put("expenses/{id}") { req -> saveExpense(req, req.id()) }
        r.delete("expenses/{id}") { req -> deleteRow(req, "expenses", "expense") }
        r.get("admin/fraud", ::fraud)
        r.put("admin/fraud/{id}", ::reviewFraud)
        r.get("admin/audit") { ok("logs" to rows(it, "audit_log") { a -> a }.reversed()) }
        r.get("admin/support") { ok("tickets" to rows(it, "support_tickets") { t -> ticket(it.store, t) }.reversed()) }
        r.put("admin/support/{id}", ::updateTicket)
        r.get("admin/targets", ::targets)
        r.post("admin/targets", ::saveTarget)
        r.delete("admin/targets/{id}") { req -> deleteRow(req, "targets", "target") }
        r.get("admin/sellers") { ok("sellers" to rows(it, "users") { u -> it.store.publicUser(u).takeIf { u.s("role") == "seller" } }) }
        r.get("admin/users", ::users)
        r.post("admin/users", ::userAction) // ?action=create | update | toggle | delete
        r.get("admin/retention", ::retention)
        r.get("admin/dashboard", ::dashboard)
    }

    // ── helpers

    private fun int(o: JsonObject?, k: String): Int? = o?.get(k)?.takeIf { !it.isJsonNull }?.let { runCatching { it.asInt }.getOrNull() }
    private fun num(o: JsonObject?, k: String): Double = o?.get(k)?.takeIf { !it.isJsonNull }?.let { runCatching { it.asDouble }.getOrNull() } ?: 0.0
    private fun isAdmin(u: JsonObject) = u.s("role") in ADMINS
    private fun name(store: Store, id: Int?): String? = id?.let { store.user(it)?.s("full_name") }

    /** The rows of [table] an admin reads, each shaped by [view] (null drops it). */
    private fun rows(req: Req, table: String, view: (JsonObject) -> JsonObject?): List<JsonObject> {
        req.requireRole(*ADMINS)
        return req.store.table(table).mapNotNull(view)
    }

    /** Records an admin's action: who, what, on which row, with what. */
    fun audit(req: Req, action: String, entity: String, entityId: Int?, meta: JsonObject? = null) {
        val u = req.user ?: return
        // no meta, no key: the app's AuditEntry reads meta as an object and can't take a null
        req.store.insert("audit_log", obj("actor_id" to u.get("id").asInt, "actor_name" to u.s("full_name"),
            "actor_role" to u.s("role"), "action" to action, "entity" to entity, "entity_id" to entityId).apply { meta?.let { add("meta", it) } })
    }

    private fun deleteRow(req: Req, table: String, entity: String): Res {
        req.requireRole(*ADMINS)
        val id = req.id()
        if (req.store.remove(table) { it.get("id").asInt == id } == 0) return fail(404, "No such $entity")
        audit(req, "delete", entity, id)
        return ok("message" to "Deleted")
    }

    /** A row of orders as the app's Order reads it (its non-null fields filled, names joined). */
    fun order(store: Store, o: JsonObject): JsonObject = o.deepCopy().apply {
        val customer = int(o, "customer_id")?.let { store.user(it) }
        fun def(k: String, v: Any?) { if (get(k)?.isJsonNull != false) add(k, toJson(v)) }
        def("full_name", customer?.s("full_name").orEmpty()); def("phone", customer?.s("phone").orEmpty())
        def("email", customer?.s("email")); def("area", ""); def("address", ""); def("delivery_time", "ASAP")
        def("bottle_size", ""); def("quantity", 1); def("unit_price", 0.0)
        def("total_amount", num(o, "unit_price") * (int(o, "quantity") ?: 1)); def("status", "pending")
        def("payment_status", "pending")
        def("customer_name", customer?.s("full_name")); def("seller_name", name(store, int(o, "seller_id")))
        def("driver_name", name(store, int(o, "driver_id")))
    }

    private fun orderOf(store: Store, id: Int?) = id?.let { store.find("orders", it) }

    private fun delivered(store: Store) = store.table("orders").filter { it.s("status") == "delivered" }

    // ── 1. orders

    private fun orders(req: Req): Res {
        req.requireRole(*ADMINS)
        val q = req.query["q"].orEmpty().trim().lowercase()
        val status = req.query["status"].orEmpty()
        val list = req.store.table("orders").map { order(req.store, it) }.filter { o ->
            (status.isEmpty() || o.s("status") == status) && (q.isEmpty() ||
                listOf("id", "full_name", "phone", "email", "area", "address", "bottle_size").any { o.s(it).lowercase().contains(q) })
        }.reversed()
        return ok("orders" to list, "total" to list.size)
    }

    // ── 2. payments

    private fun payment(store: Store, p: JsonObject): JsonObject = p.deepCopy().apply {
        val o = orderOf(store, int(p, "order_id"))?.let { order(store, it) }
        if (!has("customer_name")) addProperty("customer_name", o?.s("full_name"))
        if (!has("customer_phone")) addProperty("customer_phone", o?.s("phone"))
        if (!has("bottle_size")) addProperty("bottle_size", o?.s("bottle_size"))
        if (!has("method")) addProperty("method", "mpesa")
    }

    private fun paymentAction(req: Req): Res {
        req.requireRole(*ADMINS)
        val action = req.query["action"].orEmpty()
        val p = int(req.json, "payment_id")?.let { req.store.find("payments", it) } ?: return fail(404, "No such payment")
        val order = orderOf(req.store, int(p, "order_id"))
        val status = p.s("status")
        when (action) {
            "confirm-cash" -> {
                if (p.s("method") != "cash" || status != "pending") return fail(409, "Only a pending cash payment can be confirmed")
                p.addProperty("status", "paid"); p.addProperty("paid_at", req.store.stamp())
                order?.addProperty("payment_status", "paid")
            }
            "reject" -> {
                if (status != "pending" && status != "failed") return fail(409, "Only a pending or failed payment can be rejected")
                p.addProperty("status", "failed")
                order?.addProperty("payment_status", "failed")
            }
            "refund" -> {
                if (status != "paid") return fail(409, "Only a paid payment can be refunded")
                val amount = num(req.json, "amount").takeIf { it > 0 } ?: num(p, "amount")
                if (amount > num(p, "amount")) return fail(422, "The refund exceeds the payment")
                val customer = int(order, "customer_id") ?: int(p, "customer_id") ?: return fail(409, "The order has no customer account to refund to")
                p.addProperty("status", "refunded"); p.addProperty("refunded_amount", amount)
                order?.addProperty("payment_status", "refunded")
                // the wallet (PaymentRoutes): its balance is the sum of the customer's deltas
                req.store.insert("wallet_transactions", obj("customer_id" to customer, "delta" to amount,
                    "reason" to "${req.str("reason") ?: "Refund"}: payment #${p.get("id").asInt}", "ref_id" to p.get("id").asInt))
            }
            else -> return fail(400, "Unknown action: $action")
        }
        audit(req, action, "payment", p.get("id").asInt, obj("order_id" to int(p, "order_id"), "amount" to num(p, "amount")))
        return ok("message" to "Payment ${p.s("status")}", "payment" to payment(req.store, p))
    }

    // ── 3. returns

    private fun returns(req: Req): Res {
        val status = req.query["status"].orEmpty()
        return ok("returns" to rows(req, "returns") { r ->
            if (status.isNotEmpty() && r.s("status") != status) return@rows null
            val o = orderOf(req.store, int(r, "order_id"))
            r.deepCopy().apply {
                if (!has("full_name")) addProperty("full_name", name(req.store, int(r, "user_id") ?: int(o, "customer_id")) ?: o?.s("full_name").orEmpty())
                if (!has("reason")) addProperty("reason", "")
            }
        })
    }

    private val returnSteps = mapOf("approve" to ("pending" to "approved"), "reject" to ("pending" to "rejected"),
        "picked_up" to ("approved" to "picked_up"), "complete" to ("picked_up" to "completed"))

    private fun returnAction(req: Req): Res {
        req.requireRole(*ADMINS)
        val r = req.store.find("returns", req.id()) ?: return fail(404, "No such return")
        val action = req.str("action").orEmpty()
        val (from, to) = returnSteps[action] ?: return fail(400, "Unknown action: $action")
        if (r.s("status") != from) return fail(409, "A ${r.s("status")} return cannot be moved on by $action")
        r.addProperty("status", to); r.addProperty("updated_at", req.store.stamp())
        audit(req, action, "return", r.get("id").asInt, obj("order_id" to int(r, "order_id")))
        return ok("message" to "Return $to", "return" to r)
    }

    // ── 4. abandoned carts

    private fun cartItems(store: Store, cartId: Int) = store.where("cart_items") { int(it, "cart_id") == cartId }.map { i ->
        val p = int(i, "product_id")?.let { store.find("products", it) }
        obj("product_id" to int(i, "product_id"), "name" to p?.s("name"), "bottle_size" to p?.s("bottle_size"),
            "quantity" to (int(i, "quantity") ?: 0), "unit_price" to (p?.let { unitPrice(it) } ?: 0.0))
    }

    private fun unitPrice(p: JsonObject) = p.get("sale_price")?.takeIf { !it.isJsonNull }?.asDouble ?: num(p, "unit_price")

    /** The open carts with lines (ShopRoutes keeps them: carts, cart_items, cart_revisions); one untouched for an hour
     *  is abandoned. */
    private fun carts(req: Req): Res = ok("carts" to rows(req, "carts") { c ->
        val items = cartItems(req.store, c.get("id").asInt)
        if (items.isEmpty() || c.s("status") in listOf("converted", "recovered")) return@rows null
        val last = c.s("updated_at").ifEmpty { c.s("created_at") }
        val idle = last < req.store.stamp(req.store.now() - 3_600_000)
        obj("id" to c.get("id").asInt, "user_id" to int(c, "user_id"), "full_name" to (name(req.store, int(c, "user_id")) ?: "Guest"),
            "subtotal" to items.sumOf { num(it, "unit_price") * num(it, "quantity") }, "items" to items.size,
            "status" to if (idle) "abandoned" else "active", "abandoned_at" to last)
    }.reversed())

    private fun cartDetail(req: Req): Res {
        req.requireRole(*ADMINS)
        val c = req.store.find("carts", req.id()) ?: return fail(404, "No such cart")
        val id = c.get("id").asInt
        return ok("cart" to c, "items" to cartItems(req.store, id), "revisions" to req.store.where("cart_revisions") { int(it, "cart_id") == id })
    }

    /** An order from the cart's lines, to the address the admin gives; the cart is emptied and marked converted. */
    private fun cartConvert(req: Req): Res {
        req.requireRole(*ADMINS)
        val c = req.store.find("carts", req.id()) ?: return fail(404, "No such cart")
        if (req.str("action") != "convert") return fail(400, "Unknown action")
        val area = req.str("area").orEmpty().trim()
        val address = req.str("address").orEmpty().trim()
        if (area.isEmpty() || address.isEmpty()) return fail(422, "Area and address are required")
        val id = c.get("id").asInt
        val items = cartItems(req.store, id)
        if (items.isEmpty()) return fail(409, "The cart is empty")
        val customer = int(c, "user_id")?.let { req.store.user(it) }
        val total = items.sumOf { num(it, "unit_price") * num(it, "quantity") }
        val first = items.first()
        val o = req.store.insert("orders", obj("customer_id" to int(c, "user_id"), "seller_id" to
            int(first, "product_id")?.let { int(req.store.find("products", it), "seller_id") },
            "full_name" to (customer?.s("full_name") ?: "Guest"), "phone" to customer?.s("phone").orEmpty(), "email" to customer?.s("email"),
            "area" to area, "address" to address, "delivery_time" to "ASAP", "bottle_size" to first.s("bottle_size"),
            "product_id" to int(first, "product_id"), "quantity" to items.sumOf { int(it, "quantity") ?: 0 },
            "unit_price" to num(first, "unit_price"), "total_amount" to total, "items" to items, "notes" to "From cart #$id",
            "status" to "pending", "payment_status" to "pending"))
        req.store.remove("cart_items") { int(it, "cart_id") == id }
        c.addProperty("status", "converted"); c.addProperty("order_id", o.get("id").asInt)
        audit(req, "convert", "cart", id, obj("order_id" to o.get("id").asInt))
        return ok("message" to "Order #${o.get("id").asInt} created", "order_id" to o.get("id").asInt)
    }

    /** The link to the customer's cart/recover (ShopRoutes): a signed-in customer gets the open cart back, a guest
     *  cart (its session_id in the link) joins the customer's. */
    private fun cartRecoveryUrl(req: Req): Res {
        req.requireRole(*ADMINS)
        if (req.str("action") != "recovery_url") return fail(400, "Unknown action")
        val c = int(req.json, "id")?.let { req.store.find("carts", it) } ?: return fail(404, "No such cart")
        val session = c.s("session_id").takeIf { int(c, "user_id") in listOf(null, 0) && it.isNotEmpty() }
        audit(req, "recovery_url", "cart", c.get("id").asInt)
        return ok("url" to "${StandIn.baseUrl}api/index.php?path=cart/recover" + (session?.let { "&session_id=" + java.net.URLEncoder.encode(it, "UTF-8") } ?: ""))
    }

    // ── 5. dispatch runs (a seller sees and makes its own)

    private fun run(store: Store, r: JsonObject): JsonObject = r.deepCopy().apply {
        val id = r.get("id").asInt
        addProperty("seller_name", name(store, int(r, "seller_id")))
        addProperty("plate", int(r, "vehicle_id")?.let { store.find("vehicles", it) }?.s("plate"))
        addProperty("zone_name", int(r, "zone_id")?.let { store.find("zones", it) }?.s("name"))
        add("items", toJson(store.where("dispatch_items") { int(it, "run_id") == id }.map { i ->
            val o = orderOf(store, int(i, "order_id"))
            i.deepCopy().apply { listOf("full_name", "address", "bottle_size", "quantity").forEach { k -> add(k, o?.get(k)) } }
        }))
    }

    private fun dispatchRuns(req: Req): Res {
        val u = req.requireRole(*STAFF)
        val mine = req.store.table("dispatch_runs").filter { isAdmin(u) || int(it, "seller_id") == u.get("id").asInt }
        return ok("runs" to mine.map { run(req.store, it) }.reversed())
    }

    private fun createRun(req: Req): Res {
        val u = req.requireRole(*STAFF)
        val sellerId = if (isAdmin(u)) int(req.json, "seller_id") ?: 0 else u.get("id").asInt
        if (req.store.user(sellerId)?.s("role") != "seller") return fail(422, "Seller #$sellerId is not a seller")
        val vehicle = int(req.json, "vehicle_id")
        val zone = int(req.json, "zone_id")
        if (vehicle != null && req.store.find("vehicles", vehicle) == null) return fail(422, "No vehicle #$vehicle")
        if (zone != null && req.store.find("zones", zone) == null) return fail(422, "No zone #$zone")
        val orderIds = req.json.getAsJsonArray("order_ids")?.map { it.asInt }.orEmpty()
        orderIds.firstOrNull { req.store.find("orders", it) == null }?.let { return fail(422, "No order #$it") }
        val r = req.store.insert("dispatch_runs", obj("seller_id" to sellerId, "vehicle_id" to vehicle, "zone_id" to zone,
            "status" to (req.str("status") ?: "planned"), "scheduled_for" to req.store.stamp().take(10), "notes" to req.str("notes")))
        orderIds.forEachIndexed { i, o ->
            req.store.insert("dispatch_items", obj("run_id" to r.get("id").asInt, "order_id" to o, "sequence" to i + 1, "status" to "queued"))
        }
        audit(req, "create", "dispatch_run", r.get("id").asInt, obj("order_ids" to orderIds))
        return ok("message" to "Run created", "run" to run(req.store, r), status = 201)
    }

    private fun updateRun(req: Req): Res {
        val u = req.requireRole(*STAFF)
        val r = req.store.find("dispatch_runs", req.id())?.takeIf { isAdmin(u) || int(it, "seller_id") == u.get("id").asInt }
            ?: return fail(404, "No such run")
        val status = req.str("status").orEmpty()
        if (status !in listOf("planned", "active", "completed", "cancelled")) return fail(422, "Unknown status: $status")
        r.addProperty("status", status)
        audit(req, "status", "dispatch_run", r.get("id").asInt, obj("status" to status))
        return ok("message" to "Run $status", "run" to run(req.store, r))
    }

    // ── 6. drivers (any signed-in user reads the list; admins change it)

    private fun driver(store: Store, d: JsonObject): JsonObject = d.deepCopy().apply {
        store.user(d.get("user_id").asInt)?.let { u -> listOf("full_name", "phone", "email").forEach { addProperty(it, u.s(it)) } }
    }

    private fun drivers(req: Req): Res {
        req.requireUser()
        val online = req.query["online"] == "1"
        return ok("drivers" to req.store.table("drivers").filter { !online || it.get("is_online").asBoolean }.map { driver(req.store, it) })
    }

    private fun createDriver(req: Req): Res {
        req.requireRole(*ADMINS)
        val userId = int(req.json, "user_id") ?: return fail(422, "user_id is required")
        val u = req.store.user(userId) ?: return fail(404, "No user #$userId")
        if (req.store.table("drivers").any { it.get("user_id").asInt == userId }) return fail(409, "${u.s("full_name")} is already a driver")
        val d = req.store.insert("drivers", obj("user_id" to userId, "is_online" to (int(req.json, "is_online") == 1),
            "rating" to 5.0, "total_trips" to 0, "plate" to null, "vehicle_type" to null))
        audit(req, "create", "driver", d.get("id").asInt, obj("user_id" to userId))
        return ok("message" to "Driver added", "driver" to driver(req.store, d), status = 201)
    }

    private fun updateDriver(req: Req): Res {
        req.requireRole(*ADMINS)
        val d = req.store.find("drivers", req.id()) ?: return fail(404, "No such driver")
        int(req.json, "is_online")?.let { d.addProperty("is_online", it == 1) }
        listOf("plate", "vehicle_type").forEach { k -> req.str(k)?.let { d.addProperty(k, it) } }
        audit(req, "update", "driver", d.get("id").asInt, req.json)
        return ok("message" to "Driver updated", "driver" to driver(req.store, d))
    }

    // ── 7. vehicles (a seller sees, adds and edits its own)

    private fun vehicles(req: Req): Res {
        val u = req.requireRole(*STAFF)
        return ok("vehicles" to req.store.table("vehicles").filter { isAdmin(u) || int(it, "seller_id") == u.get("id").asInt }
            .map { v -> v.deepCopy().apply { addProperty("seller_name", name(req.store, int(v, "seller_id"))) } })
    }

    private fun saveVehicle(req: Req, id: Int?): Res {
        val u = req.requireRole(*STAFF)
        val plate = req.str("plate").orEmpty().trim().uppercase()
        if (plate.isEmpty()) return fail(422, "Plate is required")
        val v = if (id == null) JsonObject() else req.store.find("vehicles", id)?.takeIf { isAdmin(u) || int(it, "seller_id") == u.get("id").asInt }
            ?: return fail(404, "No such vehicle")
        if (req.store.table("vehicles").any { it !== v && it.s("plate") == plate }) return fail(409, "$plate is already registered")
        val sellerId = if (isAdmin(u)) int(req.json, "seller_id")?.takeIf { it > 0 } else u.get("id").asInt
        v.add("seller_id", toJson(sellerId))
        v.addProperty("plate", plate)
        v.addProperty("type", req.str("type").orEmpty().ifBlank { "truck" })
        v.addProperty("capacity_bottles", int(req.json, "capacity_bottles") ?: 50)
        if (id == null) { v.addProperty("is_active", true); req.store.insert("vehicles", v) }
        audit(req, if (id == null) "create" else "update", "vehicle", v.get("id").asInt, obj("plate" to plate))
        return ok("message" to if (id == null) "Vehicle added" else "Vehicle updated", "vehicle" to v, status = if (id == null) 201 else 200)
    }

    private fun deleteVehicle(req: Req): Res {
        val u = req.requireRole(*STAFF)
        val id = req.id()
        val n = req.store.remove("vehicles") { it.get("id").asInt == id && (isAdmin(u) || int(it, "seller_id") == u.get("id").asInt) }
        if (n == 0) return fail(404, "No such vehicle")
        audit(req, "delete", "vehicle", id)
        return ok("message" to "Deleted")
    }

    // ── 8. zones

    private fun saveZone(req: Req, id: Int?): Res {
        req.requireRole(*ADMINS)
        val name = req.str("name").orEmpty().trim()
        if (name.isEmpty()) return fail(422, "Name is required")
        val z = if (id == null) JsonObject() else req.store.find("zones", id) ?: return fail(404, "No such zone")
        z.addProperty("name", name)
        z.addProperty("city", req.str("city").orEmpty().trim())
        z.addProperty("delivery_fee", num(req.json, "delivery_fee"))
        z.addProperty("eta_minutes", int(req.json, "eta_minutes") ?: 60)
        z.addProperty("is_active", int(req.json, "is_active") != 0)
        if (id == null) req.store.insert("zones", z)
        audit(req, if (id == null) "create" else "update", "zone", z.get("id").asInt, obj("name" to name))
        return ok("message" to "Zone saved", "zone" to z, status = if (id == null) 201 else 200)
    }

    // ── 9. inventory (a seller sees and sets its own stock)

    private fun inventory(req: Req): Res {
        val u = req.requireRole(*STAFF)
        return ok("items" to req.store.table("inventory").filter { isAdmin(u) || int(it, "seller_id") == u.get("id").asInt }.map { i ->
            val p = req.store.find("products", i.get("product_id").asInt)
            i.deepCopy().apply {
                addProperty("seller_name", name(req.store, int(i, "seller_id")))
                addProperty("name", p?.s("name")); addProperty("bottle_size", p?.s("bottle_size"))
            }
        })
    }

    /** Sets a seller's stock of a product: the row of (seller, product), made when missing. Without a seller_id an
     *  admin sets the product's row (the first seller's); a seller always sets its own. */
    private fun saveInventory(req: Req): Res {
        val u = req.requireRole(*STAFF)
        val productId = int(req.json, "product_id") ?: 0
        if (req.store.find("products", productId) == null) return fail(422, "No product #$productId")
        val onHand = int(req.json, "on_hand") ?: return fail(422, "on_hand is required")
        if (onHand < 0) return fail(422, "Stock cannot be negative")
        val sellerId = if (!isAdmin(u)) u.get("id").asInt else int(req.json, "seller_id")
        val rows = req.store.where("inventory") { int(it, "product_id") == productId && (sellerId == null || int(it, "seller_id") == sellerId) }
        val row = rows.firstOrNull() ?: run {
            if (sellerId == null || req.store.user(sellerId)?.s("role") != "seller") return fail(422, "A seller is required")
            req.store.insert("inventory", obj("seller_id" to sellerId, "product_id" to productId, "on_hand" to 0, "reorder_at" to 10))
        }
        row.addProperty("on_hand", onHand)
        int(req.json, "reorder_at")?.let { row.addProperty("reorder_at", it) }
        audit(req, "stock", "inventory", row.get("id").asInt, obj("product_id" to productId, "on_hand" to onHand))
        return ok("message" to "Stock saved", "item" to row)
    }

    // ── 10. expenses and the totals (revenue: the delivered orders)

    private fun expenses(req: Req): Res {
        val list = rows(req, "expenses") { it }.reversed()
        val revenue = delivered(req.store).sumOf { num(it, "total_amount") }
        val expense = list.sumOf { num(it, "amount") }
        return ok("expenses" to list, "revenue" to revenue, "expense" to expense, "profit" to revenue - expense)
    }

    private fun saveExpense(req: Req, id: Int?): Res {
        // a seller or driver reports one (ExpenseActivity); the admins edit them
        val u = if (id == null) req.requireRole(*ADMINS, "seller", "driver") else req.requireRole(*ADMINS)
        val category = req.str("category").orEmpty().trim()
        val amount = num(req.json, "amount")
        if (category.isEmpty() || amount <= 0) return fail(422, "Category and a positive amount are required")
        val e = if (id == null) JsonObject() else req.store.find("expenses", id) ?: return fail(404, "No such expense")
        e.addProperty("category", category); e.addProperty("amount", amount); e.addProperty("note", req.str("note").orEmpty())
        if (id == null) e.addProperty("user_id", u.get("id").asInt)
        if (id == null) req.store.insert("expenses", e)
        audit(req, if (id == null) "create" else "update", "expense", e.get("id").asInt, obj("amount" to amount))
        return ok("message" to "Expense saved", "expense" to e, status = if (id == null) 201 else 200)
    }

    // ── 11. fraud flags (made by the order checks; the seed holds them)

    private fun fraud(req: Req): Res {
        val status = req.query["status"].orEmpty()
        return ok("flags" to rows(req, "fraud_flags") { f ->
            if (status.isNotEmpty() && f.s("status") != status) return@rows null
            val o = orderOf(req.store, int(f, "order_id"))?.let { order(req.store, it) }
            f.deepCopy().apply {
                addProperty("full_name", o?.s("full_name").orEmpty()); addProperty("total_amount", num(o, "total_amount"))
                if (!has("flags")) add("flags", JsonArray())
            }
        }.sortedByDescending { int(it, "risk_score") ?: 0 })
    }

    private fun reviewFraud(req: Req): Res {
        req.requireRole(*ADMINS)
        val f = req.store.find("fraud_flags", req.id()) ?: return fail(404, "No such flag")
        val status = when (req.str("action")) { "clear" -> "cleared"; "confirm" -> "confirmed"; else -> return fail(400, "Unknown action") }
        if (f.s("status") != "flagged") return fail(409, "This flag was already reviewed")
        f.addProperty("status", status); f.addProperty("reviewed_by", req.user!!.get("id").asInt); f.addProperty("reviewed_at", req.store.stamp())
        audit(req, req.str("action")!!, "fraud_flag", f.get("id").asInt, obj("order_id" to int(f, "order_id")))
        return ok("message" to "Flag $status")
    }

    // ── 13. support desk

    private fun ticket(store: Store, t: JsonObject): JsonObject = t.deepCopy().apply {
        val u = int(t, "user_id")?.let { store.user(it) }
        addProperty("user_name", u?.s("full_name")); addProperty("user_email", u?.s("email"))
        if (get("priority")?.isJsonNull != false) addProperty("priority", "normal")
        if (get("category")?.isJsonNull != false) addProperty("category", "general")
    }

    private fun updateTicket(req: Req): Res {
        req.requireRole(*ADMINS)
        val t = req.store.find("support_tickets", req.id()) ?: return fail(404, "No such ticket")
        val status = req.str("status")
        val priority = req.str("priority")
        if (status != null && status !in listOf("open", "in_progress", "resolved", "closed")) return fail(422, "Unknown status: $status")
        if (priority != null && priority !in listOf("urgent", "high", "normal", "low")) return fail(422, "Unknown priority: $priority")
        if (status == null && priority == null) return fail(422, "Nothing to change")
        status?.let { t.addProperty("status", it) }
        priority?.let { t.addProperty("priority", it) }
        t.addProperty("updated_at", req.store.stamp())
        audit(req, "update", "ticket", t.get("id").asInt, obj("status" to status, "priority" to priority))
        return ok("message" to "Ticket updated", "ticket" to ticket(req.store, t))
    }

    // ── 14. sales targets (one per seller and month; achieved: the seller's delivered orders of that month)

    // a seller reads its own targets (SellerEarningsActivity, SellerDashboardFragment)
    private fun targets(req: Req): Res = req.requireRole(*STAFF).let { u -> ok("targets" to req.store.table("targets").filter { isAdmin(u) || int(it, "seller_id") == u.get("id").asInt }.map { t ->
        val sold = delivered(req.store).filter { int(it, "seller_id") == int(t, "seller_id") && it.s("created_at").startsWith(t.s("target_month")) }
        t.deepCopy().apply {
            addProperty("seller_name", name(req.store, int(t, "seller_id")))
            addProperty("achieved_bottles", sold.sumOf { int(it, "quantity") ?: 0 })
            addProperty("achieved_revenue", sold.sumOf { num(it, "total_amount") })
        }
    }) }

    private fun saveTarget(req: Req): Res {
        req.requireRole(*ADMINS)
        val sellerId = int(req.json, "seller_id") ?: 0
        val month = req.str("target_month").orEmpty().trim()
        if (req.store.user(sellerId)?.s("role") != "seller") return fail(422, "Seller #$sellerId is not a seller")
        if (!Regex("""\d{4}-\d{2}""").matches(month)) return fail(422, "Month must be YYYY-MM")
        val bottles = int(req.json, "target_bottles") ?: 0
        if (bottles <= 0) return fail(422, "Target bottles must be positive")
        val t = req.store.where("targets") { int(it, "seller_id") == sellerId && it.s("target_month") == month }.firstOrNull()
            ?: req.store.insert("targets", obj("seller_id" to sellerId, "target_month" to month))
        t.addProperty("target_bottles", bottles)
        t.addProperty("target_revenue", num(req.json, "target_revenue"))
        t.addProperty("commission_rate", req.json.get("commission_rate")?.let { num(req.json, "commission_rate") } ?: 5.0)
        audit(req, "save", "target", t.get("id").asInt, obj("seller_id" to sellerId, "target_month" to month))
        return ok("message" to "Target saved", "target" to t)
    }

    // ── 15-16. users and sellers

    private fun users(req: Req): Res {
        req.requireRole(*ADMINS)
        val q = req.query["q"].orEmpty().trim().lowercase()
        return ok("users" to req.store.table("users").filter { u ->
            q.isEmpty() || listOf("full_name", "email", "phone", "role").any { u.s(it).lowercase().contains(q) }
        }.map { req.store.publicUser(it) })
    }

    private fun userAction(req: Req): Res {
        req.requireRole(*ADMINS)
        val action = req.query["action"].orEmpty()
        if (action == "create") return createUser(req)
        val u = int(req.json, "id")?.let { req.store.user(it) } ?: return fail(404, "No such user")
        val id = u.get("id").asInt
        when (action) {
            "toggle" -> {
                u.addProperty("is_active", u.get("is_active")?.asBoolean == false)
                if (!u.get("is_active").asBoolean) req.store.remove("sessions") { it.get("user_id").asInt == id }
            }
            "update" -> {
                val phone = req.str("phone")?.trim().orEmpty()
                val role = req.str("role")?.trim().orEmpty()
                if (phone.isNotEmpty() && req.store.table("users").any { it !== u && Store.normPhone(it.s("phone")) == Store.normPhone(phone) })
                    return fail(409, "This phone is already registered")
                if (role.isNotEmpty() && role !in listOf("customer", "seller", "driver", "super_admin")) return fail(422, "Unknown role: $role")
                if (phone.isNotEmpty()) u.addProperty("phone", phone)
                if (role.isNotEmpty()) u.addProperty("role", role)
            }
            "delete" -> {
                if (id == req.user!!.get("id").asInt) return fail(409, "You cannot delete your own account")
                req.store.remove("users") { it === u }
                req.store.remove("sessions") { it.get("user_id").asInt == id }
            }
            else -> return fail(400, "Unknown action: $action")
        }
        audit(req, action, "user", id, obj("email" to u.s("email")))
        return ok("message" to "User ${if (action == "delete") "deleted" else "updated"}", "user" to req.store.publicUser(u))
    }

    /** A refused account answers 200 with success false and the reason (the form shows it on its field). */
    private fun createUser(req: Req): Res {
        val (name, email, phone) = listOf("full_name", "email", "phone").map { req.str(it).orEmpty().trim() }
        val password = req.str("password").orEmpty()
        val role = req.str("role").orEmpty().ifEmpty { "seller" }
        val refuse = { m: String -> ok("message" to m).apply { body.addProperty("success", false) } }
        if (name.isEmpty() || email.isEmpty() || phone.isEmpty()) return refuse("Name, email and phone are required")
        if (password.length < 8) return refuse("Password must have at least 8 characters")
        if (role !in listOf("customer", "seller", "driver", "super_admin")) return refuse("Unknown role: $role")
        val users = req.store.table("users")
        if (users.any { it.s("email").equals(email, ignoreCase = true) }) return refuse("Email is already registered")
        if (users.any { Store.normPhone(it.s("phone")) == Store.normPhone(phone) }) return refuse("Phone is already registered")
        val u = AuthRoutes.newUser(req.store, name, email, phone, role, Store.hashPassword(password))
        audit(req, "create", "user", u.get("id").asInt, obj("email" to email, "role" to role))
        return ok("message" to "Account created", "user" to req.store.publicUser(u), status = 201)
    }

    // ── 17. reports

    private fun month(stamp: String) = stamp.take(7)

    /** Each month (oldest first) with its count. */
    private fun buckets(items: List<String>) = items.groupingBy { it }.eachCount().toSortedMap().map { (m, c) -> obj("m" to m, "c" to c) }

    private fun retention(req: Req): Res {
        req.requireRole(*ADMINS)
        val store = req.store
        val orders = store.table("orders")
        val twoHoursAgo = store.stamp(store.now() - 2 * 3_600_000)
        val ghost = orders.count { it.s("status") == "pending" && it.s("created_at") < twoHoursAgo }
        val customers = store.table("users").filter { it.s("role") == "customer" }
        // a returning buyer of a month: a customer who ordered in it and in an earlier month
        val returning = orders.filter { it.s("status") != "cancelled" }.groupBy { int(it, "customer_id") }.filterKeys { it != null }
            .flatMap { (_, own) ->
                val months = own.map { month(it.s("created_at")) }.distinct().sorted()
                months.drop(1)
            }
        return ok("ghost_pending" to ghost, "monthly_customers" to buckets(customers.map { month(it.s("created_at")) }),
            "returning_buyers" to buckets(returning),
            "cancellations" to buckets(orders.filter { it.s("status") == "cancelled" }.map { month(it.s("created_at")) }))
    }

    private fun dashboard(req: Req): Res {
        req.requireRole(*ADMINS)
        val store = req.store
        val orders = store.table("orders")
        val done = delivered(store)
        val today = store.stamp().take(10)
        val users = store.table("users")
        val stats = obj("customers" to users.count { it.s("role") == "customer" }, "sellers" to users.count { it.s("role") == "seller" },
            "orders" to orders.size, "delivered" to done.size, "revenue" to done.sumOf { num(it, "total_amount") },
            "revenue_today" to done.filter { it.s("created_at").startsWith(today) }.sumOf { num(it, "total_amount") },
            "active_subs" to store.table("subscriptions").count { it.s("status") == "active" },
            "open_tickets" to store.table("support_tickets").count { it.s("status") !in listOf("resolved", "closed") })
        val series = (13 downTo 0).map { store.stamp(store.now() - it * 86_400_000L).take(10) }.map { d ->
            obj("d" to d, "c" to orders.count { it.s("created_at").startsWith(d) },
                "r" to done.filter { it.s("created_at").startsWith(d) }.sumOf { num(it, "total_amount") })
        }
        fun top(key: (JsonObject) -> Any?) = done.groupBy(key).filterKeys { it != null }
            .map { (k, os) -> Triple(k, os.size, os.sumOf { num(it, "total_amount") }) }.sortedByDescending { it.third }.take(5)
        val topProducts = top { it.s("bottle_size") }.map { (k, c, r) -> obj("bottle_size" to k, "c" to c, "r" to r) }
        val topSellers = top { int(it, "seller_id") }.map { (k, c, r) -> obj("id" to k, "full_name" to name(store, k as Int), "c" to c, "r" to r) }
        return ok("stats" to stats, "series" to series, "topProducts" to topProducts, "topSellers" to topSellers)
    }
}
