// A stand-in for the app's backend, for tests and the start command: the admins' branches (admin/branches).
package stubs

import com.google.gson.JsonObject

object BranchRoutes : Routes {
    override fun install(r: Router) {
        r.get("admin/branches", ::branches)
        r.post("admin/branches", ::createBranch)
        r.delete("admin/branches/{id}", ::deleteBranch)
    }

    private fun order(rows: List<JsonObject>) = rows.sortedWith(compareBy({ it.get("sort_order")?.asInt ?: 0 }, { it.get("id").asInt }))

    private fun withManager(req: Req, b: JsonObject) = b.deepCopy().apply {
        addProperty("manager_name", b.get("manager_id")?.takeIf { !it.isJsonNull }?.let { req.store.user(it.asInt)?.s("full_name") })
    }

    private fun branches(req: Req): Res {
        req.requireRole("admin", "super_admin")
        return ok("branches" to order(req.store.table("branches")).map { withManager(req, it) })
    }

    private fun createBranch(req: Req): Res {
        req.requireRole("admin", "super_admin")
        val (name, city, address) = listOf("name", "city", "address").map { req.str(it).orEmpty().trim() }
        if (name.isEmpty() || city.isEmpty()) return fail(422, "Name and city are required")
        val manager = req.str("manager_id")?.let { id -> id.toIntOrNull()?.let { req.store.user(it) } ?: return fail(422, "No user with id $id") }
        val b = req.store.insert("branches", obj("name" to name, "city" to city, "address" to address.ifEmpty { null },
            "manager_id" to manager?.get("id")?.asInt, "revenue" to 0.0, "deliveries" to 0, "is_active" to true,
            "sort_order" to (req.store.table("branches").maxOfOrNull { it.get("sort_order")?.asInt ?: 0 } ?: 0) + 1))
        return ok("message" to "Branch added", "branch" to withManager(req, b), status = 201)
    }

    private fun deleteBranch(req: Req): Res {
        req.requireRole("admin", "super_admin")
        val id = req.id()
        if (req.store.remove("branches") { it.get("id").asInt == id } == 0) return fail(404, "Branch not found")
        return ok("message" to "Branch deleted")
    }
}
