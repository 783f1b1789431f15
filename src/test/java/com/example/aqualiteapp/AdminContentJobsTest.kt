/*
 * Exercises the admin content and settings screens under Robolectric, each opened as super_admin
 * unless another role is given. The tests check the rows written to StandIn.store and what
 * customer screens or API routes then return. Dialog helpers fill EditTexts in view order and
 * press buttons. drag replays ItemTouchHelper's callback calls, pick and takePhoto answer the
 * gallery or camera request a screen launched, and until waits on a condition before each
 * assertion. Several tests switch sessions midway, so the admin is signed in again before its
 * screen is used further.
 */
package com.example.aqualiteapp

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.example.aqualiteapp.network.ApiService
import com.example.aqualiteapp.network.RetrofitClient
import com.example.aqualiteapp.ui.ImageZoomActivity
import com.example.aqualiteapp.utils.BrandTheme
import com.google.android.material.appbar.MaterialToolbar
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.StandIn
import stubs.s
import java.io.ByteArrayInputStream
import kotlinx.coroutines.runBlocking
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** The admins' content and settings screens, against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class AdminContentJobsTest {
    /**
     * The shared store behind the API. Every read or write here holds its monitor.
     */
    private val store = StandIn.store

    /**
     * Always signs in, with super_admin as the default role. Opening a customer screen mid-test
     * therefore also changes the session the open admin screens use afterwards.
     */
    private fun <T : Activity> open(cls: Class<T>, role: String = "super_admin"): T {
        TestSupport.signInAs(role)
        return Robolectric.buildActivity(cls, Intent(TestSupport.app, cls)).setup().get()
    }

    /**
     * Every wait goes through TestSupport.waitUntil with done as the condition to meet.
     */
    private fun until(done: () -> Boolean) = TestSupport.waitUntil(done = done)
    /**
     * Deep copies taken under the lock, so later server writes cannot change what an assertion
     * compares.
     */
    private fun rows(t: String): List<JsonObject> = synchronized(store) { store.table(t).map { it.deepCopy() } }
    /**
     * Returns the first row that passes test, or null when none does.
     */
    private fun row(t: String, test: (JsonObject) -> Boolean) = rows(t).firstOrNull(test)
    private fun row(t: String, id: Int) = row(t) { it.get("id").asInt == id }
    /**
     * Returns null when the row is gone or has no sort_order.
     */
    private fun sortOf(t: String, id: Int) = row(t, id)?.get("sort_order")?.asInt
    /**
     * Returns only the latest toast, so an earlier one is lost once another appears.
     */
    private fun toast() = ShadowToast.getTextOfLatestToast()
    /**
     * Reads one key of the settings document's global object as a string.
     */
    private fun global(key: String) = synchronized(store) { store.doc("settings").getAsJsonObject("global").s(key) }

    private fun dialog(): Dialog = ShadowDialog.getLatestDialog()
    private fun Dialog.fields() = views(window!!.decorView).filterIsInstance<EditText>()
    /**
     * A null skips that field, and zip stops at the shorter list, so fill("Summer sale!") changes
     * only the first field.
     */
    private fun Dialog.fill(vararg texts: String?) = fields().zip(texts).forEach { (e, t) -> if (t != null) e.setText(t) }
    /**
     * Clicks the first Button in the dialog whose text is exactly label, and fails when there is
     * none.
     */
    private fun Dialog.click(label: String) = views(window!!.decorView).first { it is Button && it.text.toString() == label }.performClick()
    private fun Dialog.press(which: Int = DialogInterface.BUTTON_POSITIVE) {
        when (this) {
            is android.app.AlertDialog -> getButton(which)
            is androidx.appcompat.app.AlertDialog -> getButton(which)
            else -> error("not an alert dialog")
        }.performClick()
        shadowOf(Looper.getMainLooper()).idle() // an AppCompat dialog runs its button's listener from a message
    }
    /**
     * Waits until a TextView with this text exists, then clicks the last one in the view tree's
     * order, as with the Undo action after an edit or drag.
     */
    private fun Activity.tap(label: String) {
        val shown = { views(window.decorView).lastOrNull { it is TextView && it.text.toString() == label } }
        until { shown() != null }
        shown()!!.performClick()
    }

    /**
     * Lays out first, because a holder exists only for a laid-out position. The !! fails for a
     * position not on screen.
     */
    private fun RecyclerView.holder(i: Int): RecyclerView.ViewHolder {
        layOut()
        return findViewHolderForAdapterPosition(i)!!
    }
    /**
     * Throws if no adapter is attached yet.
     */
    private fun RecyclerView.count() = adapter!!.itemCount

    /** A drag of row [from] onto row [to], released: the calls ItemTouchHelper makes on its callback. */
    private fun drag(rv: RecyclerView, from: Int, to: Int) {
        // The helper is found among the list's item decorations, where attachToRecyclerView
        // registers it.
        val helper = (0 until rv.itemDecorationCount).map { rv.getItemDecorationAt(it) }.filterIsInstance<ItemTouchHelper>().first()
        // Reads the helper's private mCallback field by reflection to reach the screen's own
        // callback.
        val cb = ItemTouchHelper::class.java.getDeclaredField("mCallback").apply { isAccessible = true }.get(helper) as ItemTouchHelper.Callback
        val a = rv.holder(from)
        // onMove reorders the rows. clearView is the call a release makes, and after it the tests
        // expect the new sort_order in the store.
        cb.onMove(rv, a, rv.holder(to))
        cb.clearView(rv, a)
    }

    /** The picker the screen started answers with a file (gallery), or the camera saves its photo. */
    private fun pick(a: Activity, name: String) {
        // peek leaves the request in the queue, unlike nextStartedActivityForResult.
        val req = shadowOf(a).peekNextStartedActivityForResult()
        // Any content Uri works, because the resolver is told to return three bytes for it.
        val uri = Uri.parse("content://test.gallery/$name")
        shadowOf(a.contentResolver).registerInputStream(uri, ByteArrayInputStream(byteArrayOf(1, 2, 3)))
        // The gallery answer carries the Uri as the result data.
        shadowOf(a).receiveResult(req.intent, Activity.RESULT_OK, Intent().setData(uri))
    }
    private fun takePhoto(a: Activity) {
        val req = shadowOf(a).peekNextStartedActivityForResult()
        // The camera writes to the Uri the screen passed in EXTRA_OUTPUT, so that Uri is the one
        // given bytes.
        val uri = req.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        shadowOf(a.contentResolver).registerInputStream(uri, ByteArrayInputStream(byteArrayOf(4, 5, 6)))
        // The data is null, so the screen has to use the Uri it chose itself.
        shadowOf(a).receiveResult(req.intent, Activity.RESULT_OK, null)
    }
    /** a route read through the app's ApiService, as the signed-in user */
    private fun api(call: suspend ApiService.() -> retrofit2.Response<JsonObject>): JsonObject = runBlocking { RetrofitClient.apiService.call().body()!! }
    /**
     * Formats local time with no zone, and Locale.US keeps the digits ASCII. The ETA field and the
     * stored maintenance_eta are compared to strings in this shape.
     */
    private fun stamp(ms: Long) = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(Date(ms))

    // ── jobs

    @Test fun bannersAddWithUploadedImageEditReorderAndDelete() {
        val a = open(AdminBannersActivity::class.java)
        val rv = a.findViewById<RecyclerView>(R.id.rvBanners)
        // One banner is seeded.
        until { rv.count() == 1 }
        a.findViewById<View>(R.id.btnAdd).performClick()
        val d = dialog()
        // Title and subtitle go in the first two fields. The upload later fills the third with the
        // file's url.
        d.fill("Summer sale", "Two for one")
        d.click("Choose image or video from gallery")
        pick(a, "banner.png")
        // Waits for the upload to put an http url into the image field before saving.
        until { d.fields()[2].text.startsWith("http") }
        val url = d.fields()[2].text.toString()
        d.press()
        until { rv.count() == 2 }
        assertEquals("Banner saved successfully", toast())
        // The new banner, id 2, stores the uploaded url, and exactly one upload took place.
        assertEquals(url, row("banners", 2)!!.s("image_url"))
        assertEquals(1, rows("uploads").size)

        // Tapping a row opens its edit dialog with the fields filled in.
        rv.holder(1).itemView.performClick()
        dialog().apply { assertEquals("Summer sale", fields()[0].text.toString()); fill("Summer sale!"); press() }
        until { rv.holder(1).itemView.findViewById<TextView>(R.id.tvBannerTitle).text == "Summer sale!" }
        assertEquals("Summer sale!", row("banners", 2)!!.s("title"))

        // Dragging row 1 onto row 0 swaps the sort orders: banner 2 gets 1 and banner 1 gets 2.
        drag(rv, 1, 0)
        until { sortOf("banners", 2) == 1 && sortOf("banners", 1) == 2 }
        // After the drag, banner 1 sits at position 1, so deleting it leaves only banner 2.
        rv.holder(1).itemView.findViewById<View>(R.id.btnDelete).performClick()
        dialog().press()
        until { rows("banners").map { it.get("id").asInt } == listOf(2) && rv.count() == 1 }
        // the customers' banners show what the admin saved
        assertEquals("Summer sale!", api { getBanners() }.getAsJsonArray("banners")[0].asJsonObject.s("title"))
    }

    @Test fun categoriesAddEditDeleteAndReorderWithUndo() {
        val a = open(AdminCategoriesActivity::class.java)
        val rv = a.findViewById<RecyclerView>(R.id.rvCategories)
        // Two categories are seeded.
        until { rv.count() == 2 }
        a.findViewById<View>(R.id.fabAdd).performClick()
        // The two fields are the name and the slug.
        dialog().apply { fill("Dispensers", "dispensers"); press() }
        until { rv.count() == 3 }
        rv.holder(2).itemView.performClick()
        dialog().apply { fill("Water dispensers"); press() }
        until { rv.holder(2).itemView.findViewById<TextView>(R.id.tvName).text == "Water dispensers" }
        assertEquals("Water dispensers", row("categories", 3)!!.s("name"))

        // Moving row 0 down swaps categories 1 and 2. Undo then restores 1 and 2 in the store and
        // "Bottled water" at the top.
        drag(rv, 0, 1)
        until { sortOf("categories", 2) == 1 && sortOf("categories", 1) == 2 }
        a.tap("Undo")
        until { rv.holder(0).itemView.findViewById<TextView>(R.id.tvName).text == "Bottled water" }
        assertEquals(1 to 2, sortOf("categories", 1) to sortOf("categories", 2))

        // Deletes the category added in this test, which is row 2.
        rv.holder(2).itemView.findViewById<View>(R.id.btnDelete).performClick()
        dialog().press()
        until { rows("categories").size == 2 && rv.count() == 2 }
    }

    @Test fun productsAddWithPhotoZoomEditWithUndoAndDelete() {
        val a = open(AdminProductsActivity::class.java)
        val rv = a.binding.rvProducts
        // Four products are seeded.
        until { rv.count() == 4 }
        a.binding.btnAdd.performClick()
        val d = dialog()
        // Nulls leave the fourth and fifth fields blank. The assertions below read 180 as the unit
        // price and 30 as the stock.
        d.fill("Aqualite 10L", "10L", "180", null, null, "30", "Ten litre jerrican")
        d.click("Choose from gallery")
        pick(a, "p.jpg")
        // The upload reaches the store before the dialog's button label confirms the chosen image.
        until { rows("uploads").size == 1 }
        until { views(d.window!!.decorView).any { it is Button && it.text == "Gallery image selected ✓" } }
        d.press()
        until { rv.count() == 5 }
        val p = row("products") { it.s("name") == "Aqualite 10L" }!!
        assertEquals(180.0, p.get("unit_price").asDouble, 0.0)
        assertEquals(30, p.get("stock").asInt)
        assertTrue(p.get("sale_price").isJsonNull) // left blank: no sale price
        assertEquals(rows("uploads")[0].s("url"), p.s("image_url"))

        // The new product is listed first. Tapping its image starts the zoom screen with its url
        // as an extra.
        rv.holder(0).itemView.findViewById<View>(R.id.ivImage).performClick()
        val zoom = shadowOf(a).nextStartedActivity
        assertEquals(ImageZoomActivity::class.java.name, zoom.component!!.className)
        assertEquals(p.s("image_url"), zoom.getStringExtra("url"))

        rv.holder(1).itemView.performClick()
        // Row 1 is product 1. Its third field, the unit price, changes from 50 to 55.
        dialog().apply { assertEquals("Aqualite 500ml", fields()[0].text.toString()); fields()[2].setText("55"); press() }
        // each step waits for the list's own reload too, so no earlier reload can land after the next one's
        val info = { rv.holder(1).itemView.findViewById<TextView>(R.id.tvInfo).text.toString() }
        until { row("products", 1)!!.get("unit_price").asDouble == 55.0 && "KES 55.0" in info() }
        a.tap("Undo")
        // Undo restores 50 both in the store and in the reloaded row text.
        until { row("products", 1)!!.get("unit_price").asDouble == 50.0 && "KES 50.0" in info() }

        rv.holder(0).itemView.findViewById<View>(R.id.btnDelete).performClick()
        dialog().press()
        // Deleting row 0, the new product, brings the list back to four.
        until { row("products", p.get("id").asInt) == null && rv.count() == 4 }
    }

    @Test fun promosAddEditAndDelete() {
        val a = open(AdminPromosActivity::class.java)
        val rv = a.findViewById<RecyclerView>(R.id.rvItems)
        until { rv.count() == 1 }
        a.findViewById<View>(R.id.btnAdd).performClick()
        // In field order: code, type, value, minimum order, maximum uses and expiry.
        dialog().apply { fill("save50", "fixed", "50", "500", "10", "2030-01-01 00:00:00"); press() }
        until { rv.count() == 2 }
        // The code is stored upper-cased, so save50 is found as SAVE50.
        val p = row("promo_codes") { it.s("code") == "SAVE50" }!!
        // The value and minimum order read back as 50.0 and 500.0, and maximum uses reads back as
        // 10.
        assertEquals(listOf("fixed", "50.0", "500.0", "10", "2030-01-01 00:00:00"),
            listOf("type", "value", "min_order", "max_uses", "expires_at").map { p.s(it) })
        assertTrue(rv.holder(1).itemView.findViewById<TextView>(R.id.tvInfo).text.contains("fixed 50.0"))

        rv.holder(1).itemView.performClick()
        // Changes only the third field, the value, to 75.
        dialog().apply { fields()[2].setText("75"); press() }
        until { row("promo_codes", 2)!!.get("value").asDouble == 75.0 && rv.holder(1).itemView.findViewById<TextView>(R.id.tvInfo).text.contains("fixed 75.0") }
        rv.holder(1).itemView.findViewById<View>(R.id.btnDelete).performClick()
        dialog().press()
        until { row("promo_codes", 2) == null && rv.count() == 1 }
    }

    @Test fun teamEditKeepsThePhotoAndACameraPhotoIsSaved() {
        // Gives member 1 a photo url before the screen opens.
        synchronized(store) { store.find("team", 1)!!.addProperty("photo_url", "http://127.0.0.1/uploads/peter.jpg") }
        val a = open(AdminTeamActivity::class.java)
        val rv = a.findViewById<RecyclerView>(R.id.rvItems)
        until { rv.count() == 1 }
        rv.holder(0).itemView.performClick()
        // The edit dialog shows the photo url in its third field, and only the role changes.
        dialog().apply { assertEquals("http://127.0.0.1/uploads/peter.jpg", fields()[2].text.toString()); fields()[1].setText("COO"); press() }
        until { row("team", 1)!!.s("role") == "COO" }
        // Saving the role leaves the photo url as it was.
        assertEquals("http://127.0.0.1/uploads/peter.jpg", row("team", 1)!!.s("photo_url"))

        a.findViewById<View>(R.id.btnAdd).performClick()
        val d = dialog()
        d.fill("Mary", "Driver lead")
        // The camera path: takePhoto answers through the EXTRA_OUTPUT Uri.
        d.click("Take photo")
        takePhoto(a)
        until { d.fields()[2].text.startsWith("http") }
        d.press()
        until { rv.count() == 2 }
        // The camera upload's url becomes member 2's photo.
        assertEquals(rows("uploads")[0].s("url"), row("team", 2)!!.s("photo_url"))
        // Dragging row 1 to the top gives member 2 sort_order 1.
        drag(rv, 1, 0)
        until { sortOf("team", 2) == 1 }
        // After the drag, member 2 is row 0, so this deletes it.
        rv.holder(0).itemView.findViewById<View>(R.id.btnDelete).performClick()
        dialog().press()
        until { row("team", 2) == null }
    }

    @Test fun testimonialsAddWithGalleryPhotoEditAndDelete() {
        val a = open(AdminTestimonialsActivity::class.java)
        val rv = a.findViewById<RecyclerView>(R.id.rvItems)
        until { rv.count() == 1 }
        a.findViewById<View>(R.id.btnAdd).performClick()
        val d = dialog()
        d.fill("Ann", "Great service")
        d.click("Choose photo from gallery")
        pick(a, "ann.jpg")
        // Waits for the gallery upload to fill the photo field.
        until { d.fields()[2].text.startsWith("http") }
        d.press()
        until { rv.count() == 2 }
        val url = rows("uploads")[0].s("url")
        assertEquals(url, row("testimonials", 2)!!.s("photo_url"))
        rv.holder(1).itemView.performClick()
        // The edit dialog keeps the photo url in the third field, and only the body, the second
        // field, changes.
        dialog().apply { assertEquals(url, fields()[2].text.toString()); fields()[1].setText("Great service, on time"); press() }
        until { rv.holder(1).itemView.findViewById<TextView>(R.id.tvBody).text == "Great service, on time" } // saved and reloaded
        assertEquals(url, row("testimonials", 2)!!.s("photo_url"))
        // The public route lists it second and with the same photo.
        assertEquals(url, api { getTestimonials() }.getAsJsonArray("testimonials")[1].asJsonObject.s("photo_url"))
        rv.holder(1).itemView.findViewById<View>(R.id.btnDelete).performClick()
        dialog().press()
        until { row("testimonials", 2) == null && rv.count() == 1 }
    }

    @Test fun faqsAddEditDeleteAndTheEmptyState() {
        // Starts with no FAQs, so the empty view shows first.
        synchronized(store) { store.table("faqs").clear() }
        val a = open(AdminFaqsActivity::class.java)
        val container = a.findViewById<ViewGroup>(R.id.container)
        val empty = a.findViewById<View>(R.id.empty)
        until { empty.visibility == View.VISIBLE }
        a.findViewById<View>(R.id.fabAdd).performClick()
        dialog().apply { fill("Do you deliver on Sunday?", "Yes, 8am to 2pm."); press() }
        until { container.childCount == 1 }
        assertEquals(View.GONE, empty.visibility)
        // A FAQ saved with no category is stored as "general".
        assertEquals("general", rows("faqs")[0].s("category"))
        container.getChildAt(0).performClick()
        // Null keeps the question, and the answer and a third field, the category, change.
        dialog().apply { fill(null, "Yes, 8am to 4pm.", "delivery"); press() }
        until { (container.getChildAt(0) as TextView).text.endsWith("4pm.") }
        assertEquals("delivery", rows("faqs")[0].s("category"))
        // the customers' FAQ page shows it
        val faq = open(FaqActivity::class.java, "customer")
        until { views(faq.window.decorView).any { it is TextView && it.text.contains("8am to 4pm") } }
        // Back to the admin session, which opening the customer page replaced.
        TestSupport.signInAs("super_admin")

        // A long press deletes the FAQ after confirmation, and the empty view returns.
        container.getChildAt(0).performLongClick()
        dialog().press()
        until { rows("faqs").isEmpty() && empty.visibility == View.VISIBLE }
    }

    @Test fun pageContentIsSavedAndShownByTheContentPages() {
        val a = open(AdminPageContentActivity::class.java)
        // Waits for the stored copy to load into the fields before editing.
        until { a.binding.etHeroTitle.text.toString() == "Pure water, delivered" }
        a.binding.etTermsContent.setText("Terms, version 2")
        a.binding.etPrivacyContent.setText("Privacy, version 2")
        a.binding.etSupportPhone.setText("+254711111111")
        a.binding.btnSaveContent.performClick()
        until { toast() == "Content and page copy updated across the app!" }
        // One save writes the cms document and also support_phone under settings.global. Fields
        // left untouched, such as hero_title, keep their stored value.
        val cms = synchronized(store) { store.doc("settings").getAsJsonObject("cms").deepCopy() }
        assertEquals("Terms, version 2", cms.s("terms_content"))
        assertEquals("Pure water, delivered", cms.s("hero_title"))
        assertEquals("+254711111111", global("support_phone"))
        val terms = open(TermsActivity::class.java, "customer")
        // The customers' Terms and Privacy pages then show the saved text.
        until { terms.findViewById<TextView>(R.id.body).text.toString() == "Terms, version 2" }
        val privacy = open(PrivacyActivity::class.java, "customer")
        until { privacy.findViewById<TextView>(R.id.body).text.toString() == "Privacy, version 2" }
    }

    @Test fun waterReportsPublishListAndDelete() {
        val a = open(AdminWaterReportsActivity::class.java)
        val rv = a.findViewById<RecyclerView>(R.id.rvItems)
        until { rv.count() == 1 }
        a.findViewById<View>(R.id.btnAdd).performClick()
        // The five fields are title, lab, test date, a link and a fifth text.
        dialog().apply { fill("March test", "Nairobi Lab", "2025-03-01", "https://lab.example/m.pdf", "pH 7.1"); press() }
        until { rv.count() == 2 }
        assertEquals("Nairobi Lab", row("water_reports", 2)!!.s("lab_name"))
        val pub = open(WaterReportsActivity::class.java, "customer")
        // The customers' list includes the new report as well.
        until { pub.findViewById<RecyclerView>(R.id.rvReports).count() == 2 }
        // Back to the admin session before using the admin list again.
        TestSupport.signInAs("super_admin")
        rv.holder(1).itemView.findViewById<View>(R.id.btnDelete).performClick()
        dialog().press()
        until { row("water_reports", 2) == null && rv.count() == 1 }
    }

    @Test fun broadcastsSendEditDeleteAndCustomersSeeThem() {
        val a = open(AdminBroadcastActivity::class.java)
        val container = a.findViewById<ViewGroup>(R.id.container)
        until { a.findViewById<View>(R.id.progress).visibility == View.GONE } // the first load has answered
        a.findViewById<View>(R.id.fabNew).performClick()
        // Title, body and audience.
        dialog().apply { fill("Price drop", "20L refills now 250", "customers"); press() }
        until { toast() == "Sent" && container.childCount == 2 }
        // Tapping a broadcast opens a choice dialog: its positive button edits, and its negative
        // button deletes.
        container.getChildAt(0).performClick()
        dialog().press() // Edit
        dialog().apply { fill("Price drop!"); press() }
        until { toast() == "Updated" && row("broadcasts", 1)!!.s("title") == "Price drop!" }

        val customer = open(MainActivity::class.java, "customer")
        // A customer's MainActivity shows the broadcast's body in an AppCompat alert.
        until { (ShadowDialog.getLatestDialog() as? androidx.appcompat.app.AlertDialog)?.findViewById<TextView>(android.R.id.message)?.text == "20L refills now 250" }
        // It records broadcast 1 as the last one popped up, in AqualitePrefs.
        assertTrue(customer.getSharedPreferences("AqualitePrefs", android.content.Context.MODE_PRIVATE).getInt("last_broadcast_popup", 0) == 1)
        // not for sellers
        TestSupport.signInAs("seller")
        // An audience of customers leaves the seller's list empty.
        assertEquals(0, api { getBroadcasts(emptyMap()) }.getAsJsonArray("broadcasts").size())

        TestSupport.signInAs("super_admin")
        container.getChildAt(0).performClick()
        dialog().press(DialogInterface.BUTTON_NEGATIVE) // Delete
        // Confirms the delete.
        dialog().press()
        until { rows("broadcasts").isEmpty() && container.childCount == 0 }
    }

    @Test fun brandColoursAreSavedWhereTheScreensReadThem() {
        val a = open(AdminThemeColorActivity::class.java)
        // The primary field starts at the default colour.
        assertEquals(BrandTheme.DEFAULT_PRIMARY, a.findViewById<EditText>(R.id.etPrimaryColor).text.toString())
        a.findViewById<View>(R.id.chipRoyalIndigo).performClick()
        // The preset fills the accent field and the sliders.
        assertEquals("#F59E0B", a.findViewById<EditText>(R.id.etAccentColor).text.toString())
        // 0x43 is the red byte of #4338CA, the preset's primary.
        assertEquals(0x43, a.findViewById<android.widget.SeekBar>(R.id.sbPrimaryR).progress)
        // An invalid colour refuses the whole save, and the stored primary stays the default.
        a.findViewById<EditText>(R.id.etAccentColor).setText("not a colour")
        a.findViewById<View>(R.id.btnSaveTheme).performClick()
        assertEquals("Enter colors as #RRGGBB", toast())
        assertEquals(BrandTheme.DEFAULT_PRIMARY, BrandTheme.primaryHex(a))
        // Lower case without "#" is accepted and stored as "#F59E0B".
        a.findViewById<EditText>(R.id.etAccentColor).setText("f59e0b")
        a.findViewById<View>(R.id.btnSaveTheme).performClick()
        assertEquals("Theme saved", toast())
        assertEquals("#4338CA" to "#F59E0B", BrandTheme.primaryHex(a) to BrandTheme.accentHex(a))
        // the next screen wears them
        val next = open(AdminPageContentActivity::class.java)
        // The next screen's toolbar is painted in opaque #4338CA.
        until { (next.findViewById<MaterialToolbar>(R.id.toolbar).background as? ColorDrawable)?.color == 0xFF4338CA.toInt() }
    }

    @Test fun globalSettingsAreSavedAndShownToUsers() {
        val a = open(AdminSettingsActivity::class.java)
        val phone = a.findViewById<EditText>(R.id.etSupportPhone)
        // Waits until the seeded phone has loaded into the field.
        until { phone.text.toString() == "+254700000000" }
        phone.setText("+254722000000")
        a.findViewById<EditText>(R.id.etSupportEmail).setText("help@aqualite.local")
        a.findViewById<EditText>(R.id.etMinVersion).setText("1.2.0")
        a.findViewById<View>(R.id.btnSave).performClick()
        until { toast() == "Saved" }
        // Each field is stored under its key in settings.global.
        assertEquals(listOf("+254722000000", "help@aqualite.local", "1.2.0"), listOf("support_phone", "support_email", "min_app_version").map(::global))
        val m = open(MaintenanceActivity::class.java, "customer")
        // The maintenance screen's contact button uses the new phone.
        until { m.findViewById<TextView>(R.id.btnEmergencyContact).text == "Contact support: +254722000000" }
    }

    @Test fun maintenanceOnWithMessageAndEtaPreviewThenOff() {
        val a = open(AdminMaintenanceActivity::class.java)
        val eta = a.findViewById<EditText>(R.id.etEta)
        until { a.findViewById<EditText>(R.id.etMessage).text.startsWith("We are improving") }
        // An ETA two hours ahead, in the field's format.
        val at = stamp(System.currentTimeMillis() + 2 * 3_600_000L)
        a.findViewById<android.widget.CompoundButton>(R.id.switchMaintenance).isChecked = true
        a.findViewById<EditText>(R.id.etMessage).setText("Back soon")
        eta.setText(at)
        a.findViewById<View>(R.id.btnPreview).performClick()
        // Preview starts the maintenance screen with the values not yet saved.
        val preview = shadowOf(a).nextStartedActivity
        assertEquals(MaintenanceActivity::class.java.name, preview.component!!.className)
        val p = Robolectric.buildActivity(MaintenanceActivity::class.java, preview).setup().get()
        assertEquals("Back soon", p.findViewById<TextView>(R.id.tvMaintenanceMessage).text.toString())
        assertEquals(View.VISIBLE, p.findViewById<View>(R.id.layoutCountdown).visibility)

        a.findViewById<View>(R.id.btnSaveMaintenance).performClick()
        // Saving stores the ETA string unchanged, with "1" for enabled and the message.
        until { global("maintenance_eta") == at }
        assertEquals("1" to "Back soon", global("maintenance_enabled") to global("maintenance_message"))
        // a customer's screen now goes to the maintenance screen, which counts down to the ETA
        val w = open(com.example.aqualiteapp.features.wishlist.WishlistActivity::class.java, "customer")
        // A customer screen hands off to the maintenance screen while maintenance is on.
        until { shadowOf(w).peekNextStartedActivity()?.component?.className == MaintenanceActivity::class.java.name }
        synchronized(store) { store.doc("settings").getAsJsonObject("global").addProperty("maintenance_start", "") } // no start recorded
        val m = open(MaintenanceActivity::class.java, "customer")
        until { m.findViewById<TextView>(R.id.tvMaintenanceMessage).text == "Back soon" }
        assertEquals(View.VISIBLE, m.findViewById<View>(R.id.layoutCountdown).visibility)
        // Hours read 01, because a little under two hours are left by this point.
        assertEquals("01", m.findViewById<TextView>(R.id.tvHours).text.toString())

        val b = open(AdminMaintenanceActivity::class.java)
        // The reopened admin screen loads the switch as on.
        until { b.findViewById<android.widget.CompoundButton>(R.id.switchMaintenance).isChecked }
        b.findViewById<android.widget.CompoundButton>(R.id.switchMaintenance).isChecked = false
        b.findViewById<View>(R.id.btnSaveMaintenance).performClick()
        // Off is stored as "0".
        until { global("maintenance_enabled") == "0" }
    }

    @Test fun theEtaFieldStartsAtATimeTheMaintenanceScreenCountsDownTo() {
        // Removes the stored ETA, so the field is filled with a default.
        synchronized(store) { store.doc("settings").getAsJsonObject("global").remove("maintenance_eta") }
        val a = open(AdminMaintenanceActivity::class.java)
        val eta = a.findViewById<EditText>(R.id.etEta)
        until { eta.text.isNotEmpty() }
        a.findViewById<View>(R.id.btnPreview).performClick()
        val p = Robolectric.buildActivity(MaintenanceActivity::class.java, shadowOf(a).nextStartedActivity).setup().get()
        assertEquals(View.VISIBLE, p.findViewById<View>(R.id.layoutCountdown).visibility)
        // The preview counts down from that default and shows 29 in its minutes field.
        assertEquals("29", p.findViewById<TextView>(R.id.tvMinutes).text.toString())
    }

    @Test fun theDashboardTilesOpenEachScreenAndThePreviewCloses() {
        val main = open(MainActivity::class.java)
        // Each tile's id maps to the screen it must start. btnCreateSeller and btnAdminPreview
        // both lead to AdminPreviewActivity.
        val tiles = mapOf(
            R.id.btnAdminBanners to AdminBannersActivity::class.java, R.id.btnAdminCategories to AdminCategoriesActivity::class.java,
            R.id.btnAdminProducts to AdminProductsActivity::class.java, R.id.btnAdminPromos to AdminPromosActivity::class.java,
            R.id.btnAdminTestimonials to AdminTestimonialsActivity::class.java, R.id.btnAdminTeam to AdminTeamActivity::class.java,
            R.id.btnAdminFaqs to AdminFaqsActivity::class.java, R.id.btnAdminPageContent to AdminPageContentActivity::class.java,
            R.id.btnAdminWaterReports to AdminWaterReportsActivity::class.java, R.id.btnAdminBroadcast to AdminBroadcastActivity::class.java,
            R.id.btnAdminThemeColor to AdminThemeColorActivity::class.java, R.id.btnAdminSettings to AdminSettingsActivity::class.java,
            R.id.btnAdminMaintenance to AdminMaintenanceActivity::class.java, R.id.btnCreateSeller to AdminPreviewActivity::class.java,
            R.id.btnAdminPreview to AdminPreviewActivity::class.java,
        )
        // The admin tiles appear once the dashboard has loaded for the role.
        until { main.findViewById<View>(R.id.btnAdminBanners) != null }
        for ((id, cls) in tiles) {
            main.findViewById<View>(id).performClick()
            // nextStartedActivity consumes each intent, so every click is checked against its own
            // launch.
            assertEquals(cls.name, shadowOf(main).nextStartedActivity.component!!.className)
        }
        val preview = Robolectric.buildActivity(AdminPreviewActivity::class.java).setup().get()
        preview.findViewById<View>(R.id.btnBack).performClick()
        // Back finishes the preview.
        assertTrue(preview.isFinishing)
    }

    @Test fun anotherAdminsChangeShowsInTheOpenList() {
        val a = open(AdminBannersActivity::class.java)
        val rv = a.findViewById<RecyclerView>(R.id.rvBanners)
        until { rv.count() == 1 }
        // MainActivity connects the realtime client after sign-in; the stand-in has no socket, so it polls
        val rt = TestSupport.app.appContainer.realtimeClient
        // Disconnected in finally, so the client does not keep running into the next test.
        rt.connect()
        try {
            val token = synchronized(store) {
                // A second admin and its session are created directly in the store.
                val u = stubs.AuthRoutes.newUser(store, "Second Admin", "admin2@aqualite.local", "+254700000009", "super_admin", null)
                store.newSession(u.get("id").asInt)
            }
            // A raw HTTP request made with the second admin's token, not the app's client, so the
            // change comes from another session.
            val c = java.net.URL(StandIn.baseUrl + "api/index.php?path=admin/banners").openConnection() as java.net.HttpURLConnection
            c.requestMethod = "POST"; c.doOutput = true
            c.setRequestProperty("Authorization", "Bearer $token"); c.setRequestProperty("Content-Type", "application/json")
            c.outputStream.use { it.write("""{"title":"Flash sale","sort_order":2}""".toByteArray()) }
            assertEquals(201, c.responseCode)
            // A longer wait, because the change reaches the list only through the client's
            // polling.
            TestSupport.waitUntil(20_000) { rv.count() == 2 }
            assertEquals("Flash sale", rv.holder(1).itemView.findViewById<TextView>(R.id.tvBannerTitle).text.toString())
        } finally { rt.disconnect() }
    }

    // ── rules and error paths

    @Test fun blankRequiredFieldsAndRefusedSavesChangeNothing() {
        val c = open(AdminCategoriesActivity::class.java)
        until { c.findViewById<RecyclerView>(R.id.rvCategories).count() == 2 }
        c.findViewById<View>(R.id.fabAdd).performClick()
        // A blank slug is refused on the device, so the toast is read at once.
        dialog().apply { fill("Dispensers", "  "); press() }
        assertEquals("Required", toast())
        c.findViewById<View>(R.id.fabAdd).performClick()
        dialog().apply { fill("Bottles again", "Bottled-Water"); press() } // a slug already used: refused
        until { toast() == "Could not save category" }
        val f = open(AdminFaqsActivity::class.java)
        until { f.findViewById<ViewGroup>(R.id.container).childCount == 2 }
        f.findViewById<View>(R.id.fabAdd).performClick()
        dialog().apply { fill("A question with no answer", ""); press() }
        assertEquals("Required", toast())
        // Neither refused FAQ added a row.
        assertEquals(2, rows("faqs").size)

        // a seller's session is refused by the admins' routes
        val s = open(AdminSettingsActivity::class.java, "seller")
        until { s.findViewById<View>(R.id.btnSave).isEnabled } // the settings themselves are public
        s.findViewById<EditText>(R.id.etSupportPhone).setText("+254700999999")
        s.findViewById<View>(R.id.btnSave).performClick()
        // The admin route refuses the seller, and the stored phone stays the seeded one.
        until { toast() == "Some failed" }
        assertEquals("+254700000000", global("support_phone"))
        val pc = open(AdminPageContentActivity::class.java, "seller")
        until { pc.findViewById<View>(R.id.btnSaveContent).isEnabled }
        pc.findViewById<View>(R.id.btnSaveContent).performClick()
        // Saving page content as a seller reports a partial failure.
        until { toast() == "Some content could not be saved. Please try again." }
        val b = open(AdminBroadcastActivity::class.java, "seller")
        b.findViewById<View>(R.id.fabNew).performClick()
        dialog().apply { fill("Hi", "Body"); press() }
        until { toast() == "Failed" }
        // The refused broadcast wrote nothing, and the category count is still the seeded two.
        assertTrue(rows("broadcasts").isEmpty())
        assertEquals(2, rows("categories").size)
    }
}
