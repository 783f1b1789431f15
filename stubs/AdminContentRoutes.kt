// A stand-in for the app's backend, for tests and the start command: the store's content that the admins edit
// (banners, categories, products, promo codes, testimonials, team, FAQs, water-quality reports, broadcasts),
// drag reorder (admin/reorder) and uploads, with the public readers of that content.
package stubs

import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject

object AdminContentRoutes : Routes {
    private val ADMIN = arrayOf("admin", "super_admin")

    /** One kind of content: its table, the key its list and its row are answered under, the fields the admin
     *  sets, those that must not be blank, one that must be unique, and the realtime topic its changes go to. */
    private class Kind(
        val table: String, val listKey: String, val rowKey: String, val fields: List<String>,
        val required: List<String>, val unique: String? = null, val topic: String? = null, val newestFirst: Boolean = false,
    )

    private val banners = Kind("banners", "banners", "banner",
        listOf("title", "subtitle", "image_url", "cta_text", "cta_link", "sort_order", "is_active"), listOf("title"), topic = "banners")
    private val categories = Kind("categories", "categories", "category", listOf("name", "slug", "icon", "sort_order"),
        listOf("name", "slug"), unique = "slug", topic = "categories")
    private val products = Kind("products", "products", "product",
        listOf("name", "product_type", "bottle_size", "unit_price", "description", "image_url", "sale_price", "old_price",
            "stock", "sort_order", "is_active", "category_id"), listOf("name"), topic = "products")
    private val promos = Kind("promo_codes", "promos", "promo",
        listOf("code", "type", "value", "min_order", "max_uses", "starts_at", "expires_at", "is_active", "sort_order"), listOf("code", "type"),
        unique = "code")
    private val testimonials = Kind("testimonials", "testimonials", "testimonial", listOf("name", "body", "photo_url", "sort_order"),
        listOf("name", "body"), topic = "testimonials")
    private val team = Kind("team", "team", "member", listOf("name", "role", "photo_url", "sort_order"), listOf("name"), topic = "team")
    private val faqs = Kind("faqs", "faqs", "faq", listOf("category", "question", "answer", "sort_order"), listOf("question", "answer"))
    private val reports = Kind("water_reports", "reports", "report",
        listOf("title", "lab_name", "test_date", "pdf_url", "summary", "is_active", "sort_order"), listOf("title"))
    private val broadcasts = Kind("broadcasts", "broadcasts", "broadcast", listOf("title", "body", "audience"),
        listOf("title", "body"), newestFirst = true)


    override fun install(r: Router) {
        admin(r, "admin/banners", banners)
        admin(r, "admin/products", products)
        admin(r, "admin/promos", promos)
        admin(r, "admin/testimonials", testimonials)
        admin(r, "admin/team", team)
        admin(r, "admin/water-reports", reports, edit = false)
        admin(r, "categories", categories, list = false)
        admin(r, "faqs", faqs, list = false)
        admin(r, "broadcasts", broadcasts, list = false)
        r.post("admin/reorder", ::reorder)
        r.post("upload", ::upload)
        // the public readers of what the admins saved
        r.get("banners") { ok("banners" to rows(it.store, banners).filter(::active)) }
        r.get("categories") { ok("categories" to rows(it.store, categories)) }
        r.get("testimonials") { ok("testimonials" to rows(it.store, testimonials)) }
        r.get("team") { ok("team" to rows(it.store, team)) }
        r.get("faqs") { ok("faqs" to rows(it.store, faqs)) }
        r.get("water-reports") { ok("reports" to rows(it.store, reports).filter(::active)) }
        r.get("broadcasts", ::broadcastList)
    }

    /** GET (admins' list), POST, PUT {id}, DELETE {id} of [k] under [route], each for admins only. */
    private fun admin(r: Router, route: String, k: Kind, list: Boolean = true, edit: Boolean = true) {
        if (list) r.get(route) { it.requireRole(*ADMIN); ok(k.listKey to rows(it.store, k)) }
        r.post(route) { create(it, k) }
        if (edit) r.put("$route/{id}") { update(it, k) }
        r.delete("$route/{id}") { remove(it, k) }
    }

    private fun active(row: JsonObject) = row.get("is_active")?.takeIf { !it.isJsonNull }?.asBoolean != false

    /** the rows of [k]: by sort_order then id, or the newest first */
    private fun rows(store: Store, k: Kind): List<JsonObject> {
        val all = store.table(k.table)
        return if (k.newestFirst) all.sortedByDescending { it.get("id").asInt }
        else all.sortedWith(compareBy({ it.get("sort_order")?.takeIf { e -> !e.isJsonNull }?.asInt ?: 0 }, { it.get("id").asInt }))
    }

    /** The fields of [k] the request sends (is_active as a boolean), after the checks of required and unique ones. */
    private fun values(req: Req, k: Kind, row: JsonObject?): Map<String, JsonElement> {
        val sent = k.fields.filter { req.json.has(it) }.associateWith { req.json.get(it) }.toMutableMap()
        sent["is_active"]?.takeIf { it.isJsonPrimitive }?.let { v ->
            sent["is_active"] = toJson(if (v.asJsonPrimitive.isBoolean) v.asBoolean else v.asString !in listOf("0", "0.0", "false", ""))
        }
        // a product's optional sale and old prices: the form sends 0 for "none"
        for (f in listOf("sale_price", "old_price")) sent[f]?.takeIf { k === products && it.isJsonPrimitive && it.asDouble == 0.0 }
            ?.let { sent[f] = JsonNull.INSTANCE }
        for (f in k.required) {
            val v = sent[f] ?: if (row == null) null else continue
            if (v == null || v.isJsonNull || v.asString.isBlank()) throw Fail(422, "$f is required")
        }
        k.unique?.let { u ->
            val v = sent[u]?.asString?.trim() ?: return@let
            if (req.store.table(k.table).any { it !== row && it.s(u).equals(v, ignoreCase = true) }) throw Fail(409, "This $u is already used")
        }
        return sent
    }

    private fun create(req: Req, k: Kind): Res {
        val user = req.requireRole(*ADMIN)
        val row = JsonObject()
        values(req, k, null).forEach { (f, v) -> row.add(f, v) }
        if ("sort_order" in k.fields && !row.has("sort_order"))
            row.addProperty("sort_order", (req.store.table(k.table).maxOfOrNull { it.get("sort_order")?.asInt ?: 0 } ?: 0) + 1)
        if ("is_active" in k.fields && !row.has("is_active")) row.addProperty("is_active", true)
        if (k === broadcasts) {
            if (row.s("audience").isBlank()) row.addProperty("audience", "all")
            row.addProperty("sent_by", user.get("id").asInt)
        }
        if (k === promos) row.addProperty("used_count", 0)
        req.store.insert(k.table, row)
        changed(req, k, "created", row)
        return ok("message" to "Saved", "id" to row.get("id").asInt, k.rowKey to row, status = 201)
    }

    private fun update(req: Req, k: Kind): Res {
        req.requireRole(*ADMIN)
        val row = req.store.find(k.table, req.id()) ?: return fail(404, "Not found")
        values(req, k, row).forEach { (f, v) -> row.add(f, v) }
        row.addProperty("updated_at", req.store.stamp())
        changed(req, k, "updated", row)
        return ok("message" to "Saved", k.rowKey to row)
    }

    private fun remove(req: Req, k: Kind): Res {
        req.requireRole(*ADMIN)
        val id = req.id()
        val row = req.store.find(k.table, id) ?: return fail(404, "Not found")
        req.store.remove(k.table) { it === row }
        changed(req, k, "deleted", row)
        return ok("message" to "Deleted", "id" to id)
    }

    /** POST admin/reorder {type, order:[ids]}: the rows of the table named by type (banners, categories, products,
     *  promo_codes, team, testimonials, water_reports, ...) get sort_order 1, 2, ... in that order. */
    private fun reorder(req: Req): Res {
        req.requireRole(*ADMIN)
        val type = req.str("type").orEmpty()
        if (!req.store.tables.containsKey(type)) return fail(422, "Unknown type")
        val ids = req.json.getAsJsonArray("order")?.map { it.asInt } ?: return fail(422, "order is required")
        ids.forEachIndexed { i, id -> req.store.find(type, id)?.addProperty("sort_order", i + 1) }
        RealtimeRoutes.publish(req.store, type, "reordered", obj("order" to ids))
        return ok("message" to "Order saved", "order" to ids)
    }

    /** POST upload (multipart part "file"): keeps the file's facts and answers its address (url, thumb_url). */
    private fun upload(req: Req): Res {
        val user = req.requireUser()
        val part = req.parts.firstOrNull { it.name == "file" && it.filename != null } ?: return fail(422, "No file uploaded")
        val row = req.store.insert("uploads", obj("user_id" to user.get("id").asInt, "filename" to part.filename,
            "content_type" to part.contentType, "size" to part.bytes.size))
        val url = "http://${req.headers["host"] ?: "127.0.0.1"}/uploads/${row.get("id").asInt}_${part.filename}"
        row.addProperty("url", url)
        return ok("message" to "Uploaded", "url" to url, "thumb_url" to url, status = 201)
    }

    /** GET broadcasts: every one for the admins' list (all=1), else those for the caller's audience; newest first. */
    private fun broadcastList(req: Req): Res {
        val all = rows(req.store, broadcasts)
        if (req.query["all"] == "1") { req.requireRole(*ADMIN); return ok("broadcasts" to all) }
        val role = req.user?.s("role")
        return ok("broadcasts" to all.filter { it.s("audience") == "all" || (role != null && it.s("audience") == role + "s") })
    }

    /** tells the lists that watch [k]'s topic (realtime) of a change */
    private fun changed(req: Req, k: Kind, event: String, data: JsonObject) {
        k.topic?.let { RealtimeRoutes.publish(req.store, it, event, data.deepCopy()) }
    }
}
