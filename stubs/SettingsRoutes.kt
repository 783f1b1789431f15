// A stand-in for the app's backend, for tests and the start command: settings and branding.
package stubs

import com.google.gson.JsonObject

/** settings: the document "settings", groups (scopes) of string values, e.g. settings.global.maintenance_enabled = "0". */
object SettingsRoutes : Routes {
    override fun install(r: Router) {
        r.get("settings") { ok("settings" to it.store.doc("settings")) }
        r.post("settings", ::save)
        r.get("branding", ::branding)
        r.post("user-settings", ::saveUserSetting)
    }

    /** One setting of the signed-in user (notification switches, language): {key, value}, kept per user. */
    private fun saveUserSetting(req: Req): Res {
        val id = req.requireUser().get("id").asInt
        val key = req.str("key").orEmpty().trim()
        if (key.isEmpty()) return fail(422, "key is required")
        val value = req.str("value").orEmpty()
        val row = req.store.where("user_settings") { it.get("user_id").asInt == id && it.s("key") == key }.firstOrNull()
            ?: req.store.insert("user_settings", obj("user_id" to id, "key" to key))
        row.addProperty("value", value)
        return ok("message" to "Setting saved", "key" to key, "value" to value)
    }

    private fun save(req: Req): Res {
        val scope = req.str("scope").orEmpty().trim()
        val key = req.str("key").orEmpty().trim()
        // a seller saves its store hours (scope "store", StoreSettingsActivity); every other scope is the admins'
        if (scope == "store") req.requireRole("seller", "admin", "super_admin") else req.requireRole("admin", "super_admin")
        if (scope.isEmpty() || key.isEmpty()) return fail(422, "scope and key are required")
        val value = req.str("value").orEmpty()
        val settings = req.store.doc("settings")
        val group = settings.getAsJsonObject(scope) ?: JsonObject().also { settings.add(scope, it) }
        group.addProperty(key, value)
        return ok("message" to "Setting saved", "scope" to scope, "key" to key, "value" to value)
    }

    /** The seed's branding, with the company name the admins set in settings.cms when there is one. */
    private fun branding(req: Req): Res {
        val branding = req.store.doc("branding").deepCopy()
        req.store.doc("settings").getAsJsonObject("cms")?.s("company_name")?.takeIf { it.isNotBlank() }
            ?.let { branding.addProperty("company_name", it) }
        return ok("branding" to branding)
    }
}
