// A stand-in for the app's backend, for tests and the start command: the seller's store tools (their products,
// promo codes, payouts and earnings) and the web portal's form login (Auth/login.php).
package stubs

import com.google.gson.JsonObject

/**
 * products (ShopRoutes reads them): a seller adds, edits and deletes its own, an admin any. promo_codes
 * (ShopRoutes' promo-codes reads them). payouts {seller_id, amount, method, phone, status: pending|paid|rejected}:
 * a seller's earnings are its delivered orders less the platform's commission, and it may ask for what is not paid
 * out or asked for yet.
 */
object SellerRoutes : Routes {
    /** the platform's commission on a seller's sales (SellerEarningsActivity's 5%) */
    const val COMMISSION = 0.05
    const val MIN_PAYOUT = 100.0
    private val ADMINS = setOf("admin", "super_admin")

    override fun install(r: Router) {
        r.post("products", ::createProduct)
        r.put("products/{id}", ::updateProduct)
        r.delete("products/{id}", ::deleteProduct)
        r.post("promo_codes", ::createPromo) // the app's createPromo spells the route with an underscore
        r.get("admin/payouts", ::payouts)
        r.post("admin/payouts", ::requestPayout)
        r.post("Auth/login.php", ::webLogin)
    }

    private fun uid(u: JsonObject) = u.get("id").asInt
    private fun JsonObject.i(k: String): Int = get(k)?.takeIf { !it.isJsonNull }?.asInt ?: 0
    private fun JsonObject.d(k: String): Double = get(k)?.takeIf { !it.isJsonNull }?.asString?.toDoubleOrNull() ?: 0.0
    private fun Req.num(k: String): Double? = str(k)?.trim()?.toDoubleOrNull()
    private fun money(v: Double) = Math.round(v * 100) / 100.0

    // ── products

    /** the product, if the user may change it (its seller, or an admin) */
    private fun ownProduct(req: Req): JsonObject {
        val u = req.requireRole("seller", *ADMINS.toTypedArray())
        val p = req.store.find("products", req.id()) ?: throw Fail(404, "No such product")
        if (u.s("role") == "seller" && p.i("seller_id") != uid(u)) throw Fail(403, "This is another seller's product")
        return p
    }

    /** POST products {name, size, price, description} */
    private fun createProduct(req: Req): Res {
        val u = req.requireRole("seller", *ADMINS.toTypedArray())
        val name = req.str("name").orEmpty().trim()
        val price = req.num("price") ?: 0.0
        if (name.isEmpty() || price <= 0) return fail(422, "Name and a price above 0 are required")
        val p = req.store.insert("products", obj("name" to name, "bottle_size" to req.str("size").orEmpty().trim(), "unit_price" to price,
            "sale_price" to null, "old_price" to null, "product_type" to "water", "description" to req.str("description").orEmpty().trim(),
            "image_url" to "", "stock" to 0, "sort_order" to (req.store.table("products").maxOfOrNull { it.i("sort_order") } ?: 0) + 1,
            "is_active" to true, "category_id" to null, "seller_id" to if (u.s("role") == "seller") uid(u) else null))
        return ok("message" to "Product added", "product" to p, status = 201)
    }

    /** PUT products/{id} {name, size, price, description}: a blank size or description stays; a new price ends any sale */
    private fun updateProduct(req: Req): Res {
        val p = ownProduct(req)
        val name = req.str("name")?.trim()
        val price = req.num("price")
        if (name?.isEmpty() == true || (price != null && price <= 0)) return fail(422, "Name and a price above 0 are required")
        name?.let { p.addProperty("name", it) }
        req.str("size")?.trim()?.takeIf { it.isNotEmpty() }?.let { p.addProperty("bottle_size", it) }
        req.str("description")?.trim()?.takeIf { it.isNotEmpty() }?.let { p.addProperty("description", it) }
        price?.let { p.addProperty("unit_price", it); p.add("sale_price", null); p.add("old_price", null) }
        return ok("message" to "Product updated", "product" to p)
    }

    private fun deleteProduct(req: Req): Res {
        val p = ownProduct(req)
        req.store.remove("products") { it === p }
        return ok("message" to "Product deleted")
    }

    // ── promo codes

    /** POST promo_codes {code, discount_value, discount_type: percent|fixed, min_order} */
    private fun createPromo(req: Req): Res {
        val u = req.requireRole("seller", *ADMINS.toTypedArray())
        val code = req.str("code").orEmpty().trim()
        val type = req.str("discount_type").orEmpty().trim().lowercase()
        val value = req.num("discount_value") ?: 0.0
        if (code.isEmpty()) return fail(422, "Enter a code")
        if (type !in setOf("percent", "fixed")) return fail(422, "The type is percent or fixed")
        if (value <= 0 || (type == "percent" && value > 100)) return fail(422, "Enter a discount above 0${if (type == "percent") " and up to 100%" else ""}")
        if (req.store.table("promo_codes").any { it.s("code").equals(code, ignoreCase = true) }) return fail(409, "The code $code is taken")
        val p = req.store.insert("promo_codes", obj("code" to code, "type" to type, "value" to value, "min_order" to (req.num("min_order") ?: 0.0),
            "max_uses" to null, "used_count" to 0, "starts_at" to null, "expires_at" to null, "is_active" to true, "seller_id" to uid(u)))
        return ok("message" to "Promo created", "promo" to p, status = 201)
    }

    // ── payouts

    private fun payoutView(store: Store, p: JsonObject) = p.deepCopy().apply {
        store.user(p.i("seller_id"))?.let { addProperty("seller_name", it.s("full_name")); addProperty("seller_phone", it.s("phone")) }
    }

    /** SellerEarnings: the seller's delivered sales, the commission, what was paid out and what is left to ask for */
    private fun earnings(store: Store, seller: Int): JsonObject {
        val sold = store.where("orders") { it.i("seller_id") == seller && it.s("status") == "delivered" }
        val gross = sold.sumOf { it.d("total_amount") }
        val net = gross * (1 - COMMISSION)
        val mine = store.where("payouts") { it.i("seller_id") == seller }
        val paid = mine.filter { it.s("status") == "paid" }.sumOf { it.d("amount") }
        val asked = mine.filter { it.s("status") != "rejected" }.sumOf { it.d("amount") }
        return obj("gross" to money(gross), "deliveries" to sold.size, "commission" to money(gross * COMMISSION), "net" to money(net),
            "paid_out" to money(paid), "available" to money(net - asked))
    }

    /** GET admin/payouts: a seller's own (newest first) with its earnings; an admin's, everyone's */
    private fun payouts(req: Req): Res {
        val u = req.requireRole("seller", *ADMINS.toTypedArray())
        val seller = u.s("role") == "seller"
        val rows = req.store.where("payouts") { !seller || it.i("seller_id") == uid(u) }.reversed().map { payoutView(req.store, it) }
        return ok("payouts" to rows, "earnings" to if (seller) earnings(req.store, uid(u)) else null)
    }

    /** POST admin/payouts {amount, method, phone?}: a seller asks for up to its available earnings */
    private fun requestPayout(req: Req): Res {
        val u = req.requireRole("seller")
        val amount = req.num("amount") ?: 0.0
        val available = earnings(req.store, uid(u)).d("available")
        if (amount < MIN_PAYOUT) return fail(422, "The least you can ask for is KSh ${MIN_PAYOUT.toLong()}")
        if (amount > available) return fail(422, "You can ask for up to KSh ${available.toLong()}")
        val p = req.store.insert("payouts", obj("seller_id" to uid(u), "amount" to amount, "method" to (req.str("method") ?: "mpesa"),
            "phone" to (req.str("phone")?.trim()?.ifEmpty { null } ?: u.s("phone")), "status" to "pending", "ref" to null, "paid_at" to null))
        return ok("message" to "Payout requested", "payout" to payoutView(req.store, p), "earnings" to earnings(req.store, uid(u)), status = 201)
    }

    // ── the web portal's session

    /** Auth/login.php (form login, login + password): the same session as auth/login, in the session cookie */
    private fun webLogin(req: Req): Res {
        val u = req.store.userByLogin(req.str("login").orEmpty())
        if (u == null || !Store.checkPassword(req.str("password").orEmpty(), u.get("password_hash")?.takeIf { !it.isJsonNull }?.asString))
            return fail(401, "Invalid email or password")
        if (u.get("is_active")?.asBoolean == false) return fail(403, "This account is disabled")
        return AuthRoutes.signIn(req, u)
    }
}
