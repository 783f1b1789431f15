// A stand-in for the app's backend, for tests and the start command: the shop (products, product views, reviews,
// search, recommendations, wishlist, zones, delivery windows, promo codes), the cart and reservations, and
// placing an order (POST orders). The order rows (table "orders", which the orders area reads back) carry their
// lines under "items".
package stubs

import com.google.gson.JsonArray
import com.google.gson.JsonObject

object ShopRoutes : Routes {
    /** CartActivity's flat delivery fee, for an area that is no zone */
    const val DEFAULT_DELIVERY_FEE = 150.0

    override fun install(r: Router) {
        r.get("products", ::products)
        r.post("product-view", ::productView)
        r.get("reviews", ::reviews)
        r.post("reviews", ::postReview)
        r.get("search/suggest", ::suggest)
        r.get("recommendations", ::recommendations)
        r.get("wishlist", ::wishlist)
        r.post("wishlist", ::toggleWishlist)
        r.get("zones") { req -> ok("zones" to req.store.where("zones") { it.flag("is_active") }) }
        r.get("delivery-windows", ::windows)
        r.get("promo-codes") { req -> ok("promos" to req.store.where("promo_codes") { usable(req.store, it) }) }
        r.get("cart") { req -> cart(req.store, req.requireUser()) }
        r.post("cart", ::addToCart)
        r.delete("cart", ::clearCart)
        r.put("cart/{id}", ::updateLine)
        r.delete("cart/{id}", ::removeLine)
        r.post("cart/recover", ::recover)
        r.post("reservations", ::reserve)
        r.delete("reservations", ::release)
        r.post("orders", ::placeOrder)
    }

    // ── small readers of JSON rows and requests
    private fun JsonObject.flag(n: String) = get(n)?.takeIf { !it.isJsonNull }?.asBoolean != false
    private fun Req.num(n: String) = str(n)?.toDoubleOrNull()
    private fun uid(u: JsonObject) = u.get("id").asInt
    private fun money(v: Double) = Math.round(v * 100) / 100.0

    /** what a product costs now: its sale price, else its unit price */
    fun price(p: JsonObject) = p.num("sale_price") ?: p.d("unit_price")

    // ── products, views, reviews, search, recommendations, wishlist

    /** the catalogue's active products (sellers and admins get all), each with its current "price"; with page
     *  (and per_page, 20 by default) one page of them and meta {total, pages, page, per_page} */
    private fun products(req: Req): Res {
        val staff = req.user?.s("role") in setOf("seller", "admin", "super_admin")
        val all = req.store.where("products") { staff || it.flag("is_active") }.sortedBy { it.i("sort_order") }
            .map { p -> p.deepCopy().apply { addProperty("price", price(p)) } }
        val page = req.query["page"]?.toIntOrNull()?.coerceAtLeast(1) ?: return ok("products" to all)
        val per = req.query["per_page"]?.toIntOrNull()?.coerceAtLeast(1) ?: 20
        return ok("products" to all.drop((page - 1) * per).take(per),
            "meta" to obj("total" to all.size, "pages" to (all.size + per - 1) / per, "page" to page, "per_page" to per))
    }

    private fun product(store: Store, id: Int?) = id?.let { store.find("products", it) }

    private fun productView(req: Req): Res {
        val p = product(req.store, req.num("product_id")?.toInt()) ?: return fail(404, "Product not found")
        req.store.insert("product_views", obj("product_id" to p.i("id"), "user_id" to req.user?.let(::uid)))
        return ok("views" to req.store.where("product_views") { it.i("product_id") == p.i("id") }.size)
    }

    /** the visible reviews, newest first, of a product or a seller when asked */
    private fun reviews(req: Req): Res {
        val pid = req.query["product_id"]?.toIntOrNull()
        val sid = req.query["seller_id"]?.toIntOrNull()
        val rows = req.store.where("reviews") {
            it.get("is_hidden")?.asBoolean != true && (pid == null || it.i("product_id") == pid) && (sid == null || it.i("seller_id") == sid)
        }.reversed()
        return ok("reviews" to rows, "count" to rows.size, "average" to if (rows.isEmpty()) 0.0 else money(rows.map { it.d("rating") }.average()))
    }

    private fun postReview(req: Req): Res {
        val u = req.requireUser()
        val rating = req.num("rating")?.toInt() ?: 0
        if (rating !in 1..5) return fail(422, "Give a rating of 1 to 5 stars")
        val pid = req.num("product_id")?.toInt()
        val p = pid?.let { product(req.store, it) ?: return fail(404, "Product not found") }
        val row = req.store.insert("reviews", obj("customer_id" to uid(u), "customer_name" to u.s("full_name"),
            "seller_id" to p?.i("seller_id"), "product_id" to pid, "product_name" to p?.s("name"),
            "order_id" to req.num("order_id")?.toInt(), "rating" to rating, "title" to req.str("title").orEmpty(),
            "body" to req.str("body").orEmpty(), "is_hidden" to false))
        return ok("message" to "Thanks for your review", "review" to row, status = 201)
    }

    private fun hit(p: JsonObject, score: Int = 0) = obj("id" to p.i("id"), "name" to p.s("name"), "bottle_size" to p.s("bottle_size"),
        "unit_price" to price(p), "image_url" to p.s("image_url"), "score" to score)

    /** products (best match first), categories and FAQs whose text holds q */
    private fun suggest(req: Req): Res {
        val q = req.query["q"].orEmpty().trim()
        if (q.isEmpty()) return ok("products" to emptyList<Any>(), "categories" to emptyList<Any>(), "faqs" to emptyList<Any>())
        fun has(v: String) = v.contains(q, ignoreCase = true)
        val products = req.store.where("products") { it.flag("is_active") }.mapNotNull { p ->
            val score = when {
                p.s("name").startsWith(q, ignoreCase = true) -> 3
                has(p.s("name")) || has(p.s("bottle_size")) -> 2
                has(p.s("description")) -> 1
                else -> 0
            }
            if (score > 0) hit(p, score) else null
        }.sortedByDescending { it.i("score") }
        return ok("products" to products, "categories" to req.store.where("categories") { has(it.s("name")) },
            "faqs" to req.store.where("faqs") { has(it.s("question")) })
    }

    /** an order's lines: its items, or the order itself when it has one product */
    private fun lines(order: JsonObject): List<JsonObject> = order.getAsJsonArray("items")?.map { it.asJsonObject } ?: listOf(order)

    /** With product_id: the products bought in the same orders (else those of its category); without: the most
     *  ordered products that are not in the caller's cart. */
    private fun recommendations(req: Req): Res {
        val store = req.store
        val pid = req.query["product_id"]?.toIntOrNull()
        val ordered = mutableMapOf<Int, Int>()
        store.table("orders").filter { o -> pid == null || lines(o).any { it.i("product_id") == pid } }
            .forEach { o -> lines(o).forEach { ordered.merge(it.i("product_id"), it.i("quantity"), Int::plus) } }
        val skip = if (pid != null) setOf(pid) else req.user?.let { u -> cartRows(store, u).map { it.i("product_id") }.toSet() }.orEmpty()
        val active = store.where("products") { it.flag("is_active") && it.i("id") !in skip }
        val (items, source) = when {
            pid == null -> active.sortedByDescending { ordered[it.i("id")] ?: 0 } to "popular"
            active.any { it.i("id") in ordered } -> active.filter { it.i("id") in ordered }.sortedByDescending { ordered[it.i("id")] } to "bought_together"
            else -> active.filter { it.i("category_id") == product(store, pid)?.i("category_id") } to "category"
        }
        return ok("items" to items.take(10).map { hit(it, ordered[it.i("id")] ?: 0) }, "source" to source)
    }

    private fun wishlist(req: Req): Res {
        val id = uid(req.requireUser())
        val items = req.store.where("wishlist") { it.i("customer_id") == id }.mapNotNull { w ->
            val p = product(req.store, w.i("product_id")) ?: return@mapNotNull null
            obj("id" to w.i("id"), "product_id" to p.i("id"), "name" to p.s("name"), "bottle_size" to p.s("bottle_size"),
                "unit_price" to price(p), "image_url" to p.s("image_url"), "seller_id" to p.i("seller_id"),
                "created_at" to w.s("created_at"), "stock" to p.i("stock"), "is_active" to if (p.flag("is_active")) 1 else 0)
        }
        return ok("items" to items)
    }

    /** POST wishlist {product_id}: adds it, or takes it out when it is in; answers the new state */
    private fun toggleWishlist(req: Req): Res {
        val id = uid(req.requireUser())
        val p = product(req.store, req.num("product_id")?.toInt()) ?: return fail(404, "Product not found")
        val mine: (JsonObject) -> Boolean = { it.i("customer_id") == id && it.i("product_id") == p.i("id") }
        if (req.store.remove("wishlist", mine) > 0) return ok("wishlisted" to false, "message" to "Removed from your wishlist")
        req.store.insert("wishlist", obj("customer_id" to id, "product_id" to p.i("id")))
        return ok("wishlisted" to true, "message" to "Saved to your wishlist")
    }

    // ── delivery windows and promo codes

    /** the windows of a date (made from the seed's delivery_slots the first time the date is asked for), each with
     *  how many orders took it */
    private fun windows(req: Req): Res {
        val date = req.query["date"].orEmpty()
        if (!Regex("""\d{4}-\d{2}-\d{2}""").matches(date)) return fail(422, "date must be YYYY-MM-DD")
        val store = req.store
        if (store.where("delivery_windows") { it.s("date") == date }.isEmpty()) store.table("delivery_slots").forEach {
            store.insert("delivery_windows", obj("date" to date, "start_at" to it.s("start_at"), "end_at" to it.s("end_at"), "capacity" to it.i("capacity")))
        }
        return ok("windows" to store.where("delivery_windows") { it.s("date") == date }
            .map { w -> w.deepCopy().apply { addProperty("taken", taken(store, w.i("id"))) } })
    }

    private fun taken(store: Store, windowId: Int) = store.where("orders") { it.i("delivery_window_id") == windowId && it.s("status") != "cancelled" }.size

    private fun usable(store: Store, p: JsonObject): Boolean {
        val now = store.stamp()
        return p.flag("is_active") && (p.s("starts_at").isEmpty() || p.s("starts_at") <= now) &&
            (p.s("expires_at").isEmpty() || p.s("expires_at") > now) && (p.num("max_uses") == null || p.i("used_count") < p.i("max_uses"))
    }

    // ── the cart (tables carts {user_id | session_id, status, updated_at}, cart_items {cart_id, product_id, quantity}
    //    and cart_revisions, which the admins' abandoned-carts screen reads too): a user's cart is their latest one
    //    that was neither converted nor recovered; its lines are answered as CartItem at today's prices

    private fun openCart(c: JsonObject) = c.s("status") !in setOf("converted", "recovered")

    private fun cartOf(store: Store, u: JsonObject, create: Boolean): JsonObject? =
        store.where("carts") { it.i("user_id") == uid(u) && openCart(it) }.lastOrNull()
            ?: if (create) store.insert("carts", obj("user_id" to uid(u), "session_id" to null, "status" to "active")) else null

    /** the lines of cart [cartId] as the app reads them (CartItem) */
    private fun cartLines(store: Store, cartId: Int?) = store.where("cart_items") { cartId != null && it.i("cart_id") == cartId }.map { l ->
        val p = product(store, l.i("product_id"))
        obj("id" to l.i("id"), "product_id" to l.i("product_id"), "name" to p?.s("name"), "product_type" to p?.s("product_type"),
            "bottle_size" to p?.s("bottle_size"), "quantity" to l.i("quantity"), "unit_price" to p?.let { price(it) }, "notes" to l.get("notes"))
    }

    private fun cartRows(store: Store, u: JsonObject) = cartLines(store, cartOf(store, u, false)?.i("id"))

    private fun cart(store: Store, u: JsonObject, vararg extra: Pair<String, Any?>): Res {
        val rows = cartRows(store, u)
        return ok("items" to rows, "count" to rows.sumOf { it.i("quantity") },
            "subtotal" to money(rows.sumOf { it.d("unit_price") * it.i("quantity") }), *extra)
    }

    /** a line's quantity changes from [before] to [after] (0 adds or takes it out), kept in cart_revisions */
    private fun revise(store: Store, cart: JsonObject, line: JsonObject?, p: JsonObject, after: Int, note: String) {
        val before = line?.i("quantity") ?: 0
        when {
            after <= 0 -> store.remove("cart_items") { it === line }
            line == null -> store.insert("cart_items", obj("cart_id" to cart.i("id"), "product_id" to p.i("id"), "quantity" to after))
            else -> line.addProperty("quantity", after)
        }
        cart.addProperty("status", "active")
        cart.addProperty("updated_at", store.stamp())
        store.insert("cart_revisions", obj("cart_id" to cart.i("id"), "action" to when { after <= 0 -> "remove"; line == null -> "add"; else -> "update" },
            "product_id" to p.i("id"), "product_name" to p.s("name"), "qty_before" to before, "qty_after" to after.coerceAtLeast(0), "note" to note))
    }

    private fun stockCheck(p: JsonObject, quantity: Int) {
        if (!p.flag("is_active")) throw Fail(409, "${p.s("name")} is no longer available")
        if (quantity > p.i("stock")) throw Fail(409, "Only ${p.i("stock")} of ${p.s("name")} left in stock")
    }

    /** POST cart {product_id | bottle_size, quantity}: adds the quantity to the product's line; a quantity of 0 or
     *  less takes the line out */
    private fun addToCart(req: Req): Res {
        val u = req.requireUser()
        val store = req.store
        val size = req.str("bottle_size").orEmpty()
        val p = product(store, req.num("product_id")?.toInt()?.takeIf { it > 0 })
            ?: store.table("products").firstOrNull { size.isNotEmpty() && it.flag("is_active") && it.s("bottle_size").equals(size, true) }
            ?: return fail(404, "Product not found")
        val qty = req.num("quantity")?.toInt() ?: 1
        val c = cartOf(store, u, true)!!
        val line = store.where("cart_items") { it.i("cart_id") == c.i("id") && it.i("product_id") == p.i("id") }.firstOrNull()
        if (qty <= 0) {
            if (line != null) revise(store, c, line, p, 0, "removed")
            return cart(store, u, "message" to "Removed from cart")
        }
        stockCheck(p, (line?.i("quantity") ?: 0) + qty)
        revise(store, c, line, p, (line?.i("quantity") ?: 0) + qty, "added")
        return cart(store, u, "message" to "Added to cart")
    }

    /** the caller's line {id} with its cart and product */
    private fun line(req: Req, u: JsonObject): Triple<JsonObject, JsonObject, JsonObject> {
        val c = cartOf(req.store, u, false)
        val l = req.store.where("cart_items") { c != null && it.i("cart_id") == c.i("id") && it.i("id") == req.id() }.firstOrNull()
        val p = l?.let { product(req.store, it.i("product_id")) } ?: throw Fail(404, "This item is not in your cart")
        return Triple(c!!, l, p)
    }

    private fun updateLine(req: Req): Res {
        val u = req.requireUser()
        val (c, l, p) = line(req, u)
        val qty = req.num("quantity")?.toInt() ?: 0
        if (qty < 1) return fail(422, "Quantity must be at least 1")
        stockCheck(p, qty)
        revise(req.store, c, l, p, qty, "quantity changed")
        return cart(req.store, u, "message" to "Quantity updated")
    }

    private fun removeLine(req: Req): Res {
        val u = req.requireUser()
        val (c, l, p) = line(req, u)
        revise(req.store, c, l, p, 0, "removed")
        return cart(req.store, u, "message" to "Removed from cart")
    }

    private fun clearCart(req: Req): Res {
        val u = req.requireUser()
        val c = cartOf(req.store, u, false)
        req.store.where("cart_items") { c != null && it.i("cart_id") == c.i("id") }.forEach { l ->
            product(req.store, l.i("product_id"))?.let { revise(req.store, c!!, l, it, 0, "cart cleared") }
        }
        return cart(req.store, u, "message" to "Cart cleared")
    }

    /** POST cart/recover: with session_id, the cart that session left as a guest joins the caller's cart and its
     *  lines are answered; without, the caller's cart that waits to be checked out */
    private fun recover(req: Req): Res {
        val u = req.requireUser()
        val store = req.store
        val session = req.query["session_id"] ?: return cart(store, u)
        val guest = store.where("carts") { it.s("session_id") == session && it.i("user_id") == 0 && openCart(it) }
        val left = guest.flatMap { cartLines(store, it.i("id")) }
        if (left.isNotEmpty()) {
            val mine = cartOf(store, u, true)!!
            for (g in guest) store.where("cart_items") { it.i("cart_id") == g.i("id") }.forEach { l ->
                val p = product(store, l.i("product_id")) ?: return@forEach
                val have = store.where("cart_items") { it.i("cart_id") == mine.i("id") && it.i("product_id") == p.i("id") }.firstOrNull()
                revise(store, mine, have, p, (have?.i("quantity") ?: 0) + l.i("quantity"), "restored from the guest cart")
                store.remove("cart_items") { it === l }
            }
        }
        guest.forEach { it.addProperty("status", "recovered") }
        return ok("items" to left, "subtotal" to money(left.sumOf { it.d("unit_price") * it.i("quantity") }),
            "message" to if (left.isEmpty()) "No previous cart" else "Your previous cart is back")
    }

    // ── reservations (stock held for a customer until the order)

    private fun held(store: Store, productId: Int, exceptUser: Int) =
        store.where("reservations") { it.i("product_id") == productId && it.s("status") == "active" && it.i("customer_id") != exceptUser }.sumOf { it.i("quantity") }

    /** POST reservations {productId | productName, quantity, reservedUntil, notes} (ReservationRequest) */
    private fun reserve(req: Req): Res {
        val u = req.requireUser()
        val store = req.store
        val name = req.str("productName").orEmpty().trim()
        val pid = req.num("productId")?.toInt()
        val p = if (pid != null) product(store, pid) ?: return fail(404, "Product not found")
            else store.table("products").firstOrNull { name.isNotEmpty() && it.s("name").equals(name, true) }
        if (p == null && name.isEmpty()) return fail(422, "Name the product to reserve")
        val qty = req.num("quantity")?.toInt() ?: 1
        if (qty < 1) return fail(422, "Quantity must be at least 1")
        if (p != null) {
            val free = p.i("stock") - held(store, p.i("id"), uid(u))
            if (qty > free) return fail(409, "Only ${free.coerceAtLeast(0)} of ${p.s("name")} can be reserved")
        }
        val row = store.insert("reservations", obj("customer_id" to uid(u), "product_id" to p?.i("id"), "product_name" to (p?.s("name") ?: name),
            "quantity" to qty, "reserved_until" to req.str("reservedUntil").orEmpty().ifBlank { store.stamp(store.now() + 30 * 60_000) },
            "notes" to req.str("notes").orEmpty(), "status" to "active"))
        return ok("message" to "Reserved", "id" to row.i("id"), "reservation" to row, status = 201)
    }

    /** DELETE reservations {product_id?}: the caller's active reservations (of that product) are released */
    private fun release(req: Req): Res {
        val id = uid(req.requireUser())
        val pid = req.num("product_id")?.toInt()
        val rows = req.store.where("reservations") { it.i("customer_id") == id && it.s("status") == "active" && (pid == null || it.i("product_id") == pid) }
        rows.forEach { it.addProperty("status", "released") }
        return ok("message" to "Reservations released", "released" to rows.size)
    }

    // ── placing an order

    /** one order line at today's price, from {product_id | bottle_size, quantity} */
    private fun orderLine(store: Store, want: JsonObject): JsonObject {
        val size = want.s("bottle_size")
        val p = product(store, want.num("product_id")?.toInt()?.takeIf { it > 0 })
            ?: store.table("products").firstOrNull { size.isNotEmpty() && it.flag("is_active") && it.s("bottle_size").equals(size, true) }
            ?: throw Fail(422, if (size.isEmpty()) "Choose a product" else "We have no $size bottles")
        val qty = want.num("quantity")?.toInt() ?: 1
        if (qty < 1) throw Fail(422, "Quantity must be at least 1")
        return obj("product_id" to p.i("id"), "name" to p.s("name"), "bottle_size" to p.s("bottle_size"), "quantity" to qty,
            "unit_price" to price(p), "line_total" to money(price(p) * qty))
    }

    private fun promo(store: Store, code: String, subtotal: Double): JsonObject {
        val p = store.table("promo_codes").firstOrNull { it.s("code").equals(code, true) }?.takeIf { usable(store, it) }
            ?: throw Fail(422, "Promo code $code is not valid")
        if (subtotal < p.d("min_order")) throw Fail(422, "Promo code ${p.s("code")} needs an order of KES ${p.d("min_order").toLong()} or more")
        return p
    }

    /** Stores an order of [lines] for [u] with the delivery fields of [f] (OrderRequest's names): the promo's
     *  discount, the zone's delivery fee, stock taken, the customer's reservations used. */
    private fun createOrder(store: Store, u: JsonObject, f: JsonObject, lines: List<JsonObject>): Res {
        val missing = listOf("full_name", "phone", "area", "address").filter { f.s(it).isBlank() }
        if (missing.isNotEmpty()) return fail(422, "Fill in: ${missing.joinToString(", ")}")
        lines.groupBy { it.i("product_id") }.forEach { (id, ls) -> stockCheck(product(store, id)!!, ls.sumOf { it.i("quantity") }) }
        val windowId = f.num("delivery_window_id")?.toInt()
        if (windowId != null) {
            val w = store.find("delivery_windows", windowId) ?: return fail(422, "Choose a delivery window")
            if (taken(store, windowId) >= w.i("capacity")) return fail(409, "The ${w.s("start_at").take(5)} window is full")
        }
        val subtotal = money(lines.sumOf { it.d("line_total") })
        val promo = f.s("promo_code").trim().takeIf { it.isNotEmpty() }?.let { promo(store, it, subtotal) }
        val discount = money(promo?.let { if (it.s("type") == "percent") subtotal * it.d("value") / 100 else minOf(it.d("value"), subtotal) } ?: 0.0)
        val fee = store.table("zones").firstOrNull { it.s("name").equals(f.s("area").trim(), true) }?.d("delivery_fee") ?: DEFAULT_DELIVERY_FEE
        val total = money(subtotal - discount + fee)
        promo?.addProperty("used_count", promo.i("used_count") + 1)
        lines.forEach { l -> product(store, l.i("product_id"))!!.let { it.addProperty("stock", it.i("stock") - l.i("quantity")) } }
        store.where("reservations") { it.i("customer_id") == uid(u) && it.s("status") == "active" }.forEach { it.addProperty("status", "used") }
        val first = lines.first()
        val order = store.insert("orders", obj("customer_id" to uid(u), "seller_id" to product(store, first.i("product_id"))?.i("seller_id"),
            "driver_id" to null, "customer_name" to f.s("full_name"), "full_name" to f.s("full_name"), "phone" to f.s("phone"),
            "email" to f.s("email").ifBlank { u.s("email") }, "area" to f.s("area"), "address" to f.s("address"),
            "delivery_time" to f.s("delivery_time").ifBlank { "ASAP" }, "bottle_size" to first.s("bottle_size"),
            "quantity" to lines.sumOf { it.i("quantity") }, "unit_price" to first.d("unit_price"), "subtotal" to subtotal,
            "discount" to discount, "promo_code" to promo?.s("code"), "delivery_fee" to fee, "total_amount" to total,
            "notes" to f.s("notes"), "status" to "pending", "payment_status" to "pending", "has_elevator" to (f.get("has_elevator")?.asBoolean == true),
            "floor" to f.num("floor")?.toInt(), "delivery_window_id" to windowId, "is_paperless" to (f.get("is_paperless")?.asBoolean == true),
            "is_green_route" to (f.get("is_green_route")?.asBoolean == true), "empty_bottles_picked" to f.i("empty_bottles_picked"),
            "qr_token" to Store.randomHex(8), "items" to JsonArray().apply { lines.forEach { add(it) } }))
        val id = order.i("id")
        return ok("message" to "Order #$id placed", "order_id" to id, "qr_token" to order.s("qr_token"), "subtotal" to subtotal,
            "discount" to discount, "delivery_fee" to fee, "total" to total, "order" to order, status = 201)
    }

    /** POST orders (OrderRequest): the lines of items, or the one of product_id | bottle_size and quantity. A refused
     *  order is answered 200 with success false: its readers (OrderRepository, OrderFragment) show that message. */
    private fun placeOrder(req: Req): Res {
        val u = req.requireUser()
        val wanted: List<JsonObject> = req.json.getAsJsonArray("items")?.map { it.asJsonObject }?.takeIf { it.isNotEmpty() }
            ?: listOf(req.json)
        val res = try { createOrder(req.store, u, req.json, wanted.map { orderLine(req.store, it) }) } catch (f: Fail) { fail(f.status, f.message.orEmpty()) }
        return if (res.status >= 400) Res(200, res.body) else res
    }
}
