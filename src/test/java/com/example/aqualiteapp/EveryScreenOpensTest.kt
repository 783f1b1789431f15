/*
 * Opens each activity the package manager lists for the app, one after another, and collects every
 * failure instead of stopping at the first. Each pass resets the backend and signs in with the
 * role that screen expects, unless it is a signed-out screen. It then adds the extras its callers
 * pass and runs the screen through setup, a short wait and teardown. Shared preferences are
 * cleared after each screen so one screen's session or flags do not carry into the next.
 */
package com.example.aqualiteapp

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Every activity of the manifest opens, started as its callers start it and signed in as who reaches it. */
@RunWith(RobolectricTestRunner::class)
class EveryScreenOpensTest {
    /**
     * Extras keyed by simple activity name, as receiver lambdas so several putExtra calls chain on
     * the same intent; a name with no entry starts with a bare intent.
     */
    private val extras = mapOf<String, Intent.() -> Unit>(
        "OrderConfirmedActivity" to { putExtra("order_id", 1).putExtra("total", 250.0).putExtra("window", "09:00 - 12:00") },
        "ProductDetailActivity" to { putExtra("id", 1) },
        "ProductListActivity" to { putExtra("size_filter", "5L") },
        "ChatActivity" to { putExtra("room_id", 1).putExtra("title", "Support") },
        "GroupInfoActivity" to { putExtra("room_id", 1).putExtra("title", "Team") },
        "ImageZoomActivity" to { putExtra("url", "http://127.0.0.1/none.png") },
        "MaintenanceActivity" to { putExtra("message", "Back soon") },
        "PaymentActivity" to { putExtra("order_id", 1).putExtra("amount", 250.0) },
        "SupportActivity" to { putExtra("order_id", 1) },
    )
    /**
     * Screens opened with no sign-in; every other name gets its role from roleFor.
     */
    private val signedOut = setOf("SplashActivity", "OnboardingActivity", "LoginActivity", "RegisterActivity",
        "OtpLoginActivity", "ForgotPasswordActivity")
    /**
     * These screens get order_id 1 before the per-screen extras run.
     */
    private val orderScreens = setOf("OrderDetailActivity", "InvoiceActivity", "TrackingActivity",
        "DeliveryProofActivity", "PaymentStatusActivity")

    /**
     * For example AdminOrdersActivity starts with Admin and gets super_admin, PayoutsActivity gets
     * seller, and a name matching no rule falls to customer; the Admin test runs first, so it wins
     * any overlap.
     */
    private fun roleFor(name: String) = when {
        name.startsWith("Admin") || name in setOf("AnalyticsActivity", "ManageUsersActivity", "CreateSellerActivity",
            "RetentionActivity", "BottlesActivity", "BranchesActivity") -> "super_admin"
        name.startsWith("Seller") || name in setOf("PayoutsActivity", "StoreSettingsActivity", "RoutePlanActivity") -> "seller"
        name == "DeliveryProofActivity" -> "driver"
        else -> "customer"
    }

    @Test
    fun everyActivityOpens() {
        val app = TestSupport.app
        val failed = mutableListOf<String>()
        for (info in app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_ACTIVITIES).activities!!) {
            // Only the simple name after the last dot is matched against the sets and maps above.
            val name = info.name.substringAfterLast('.')
            TestSupport.backend()
            if (name !in signedOut) TestSupport.signInAs(roleFor(name))
            val intent = Intent().setComponent(ComponentName(app, info.name))
            if (name in orderScreens) intent.putExtra("order_id", 1)
            extras[name]?.invoke(intent)
            try {
                @Suppress("UNCHECKED_CAST")
                val controller = Robolectric.buildActivity(Class.forName(info.name) as Class<Activity>, intent).setup()
                TestSupport.waitUntil(timeoutMs = 2000) { true }
                controller.pause().stop().destroy()
            } catch (t: Throwable) {
                failed += "$name: $t"
            }
            app.getSharedPreferences("AqualitePrefs", android.content.Context.MODE_PRIVATE).edit().clear().commit()
        }
        // Comparing with an empty list makes a failure print every collected entry at once.
        assertEquals(emptyList<String>(), failed)
    }
}
