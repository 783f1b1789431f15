/*
 * Admin screen for listing, creating, editing and deleting home-screen banners against the server
 * API. One mutable `items` list is shared by reference with the RecyclerView adapter and
 * AdminReorderHelper, and `loadBanners` refills it from `getAdminBanners` on start, on
 * swipe-to-refresh, after writes and on realtime "banners" events. The edit dialog builds its
 * views fresh each time and stores the image URL field and preview in activity fields. The gallery
 * picker's upload path later writes into those fields, so media picking only makes sense while a
 * dialog is open. Network calls run on `Dispatchers.IO` inside `lifecycleScope`, and results are
 * reported with toasts on the main thread.
 */
package com.example.aqualiteapp

import android.app.AlertDialog
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import coil.Coil
import coil.request.ImageRequest
import com.example.aqualiteapp.core.BaseActivity
import com.example.aqualiteapp.databinding.ActivityAdminBannersBinding
import com.example.aqualiteapp.models.Banner
import com.example.aqualiteapp.network.JsonExt
import com.example.aqualiteapp.network.RetrofitClient
import com.example.aqualiteapp.utils.AdminReorderHelper
import com.google.gson.reflect.TypeToken
import java.io.File
import java.util.Collections
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MultipartBody
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.asRequestBody

/**
 * Admin CRUD for home-screen banners.
 */
class AdminBannersActivity : BaseActivity() {

    private lateinit var binding: ActivityAdminBannersBinding
    private lateinit var adapter: AdminBannerAdapter
    /**
     * Mutated in place by `clear`/`addAll` and never reassigned, so the adapter and
     * AdminReorderHelper, which were given this same instance, always see the current rows.
     */
    private val items    = mutableListOf<Banner>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAdminBannersBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.toolbar.setNavigationOnClickListener { finish() }
        binding.btnAdd.setOnClickListener { showEditDialog(null) }
        binding.swipeRefresh.setOnRefreshListener { loadBanners() }

        // Row callbacks route an edit to the dialog prefilled with that banner and a delete to the
        // confirmation prompt.
        adapter = AdminBannerAdapter(
            items,
            onEdit   = { showEditDialog(it) },
            onDelete = { confirmDelete(it) }
        )
        binding.rvBanners.layoutManager = LinearLayoutManager(this)
        binding.rvBanners.adapter       = adapter
        // The reorder helper gets the same `items` list, an id selector and the "banners" type
        // key, plus this activity's scope and root view.
        AdminReorderHelper(
            binding.rvBanners, items, { it.id }, "banners", lifecycleScope, binding.root
        ).attach()

        loadBanners()
        // The subscription runs inside `lifecycleScope`, so its coroutine is cancelled when the
        // activity is destroyed.
        val rc = (application as AqualiteApp).appContainer.realtimeClient
        lifecycleScope.launch {
            // The event payload is ignored: any of the four listed event names triggers a full
            // refetch, and other event names do nothing.
            rc.subscribe("banners") { ev, _ ->
                if (ev in listOf("updated","created","deleted","reordered")) runOnUiThread { loadBanners() }
            }
        }
    }

    private fun setupDragAndDrop() {
        val call = object : ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0) {
            override fun onMove(rv: RecyclerView, vh: RecyclerView.ViewHolder, t: RecyclerView.ViewHolder): Boolean {
                val fromPos = vh.adapterPosition; val toPos = t.adapterPosition
                Collections.swap(items, fromPos, toPos)
                adapter.notifyItemMoved(fromPos, toPos)
                return true
            }
            override fun onSwiped(v: RecyclerView.ViewHolder, d: Int) {}
            override fun clearView(rv: RecyclerView, vh: RecyclerView.ViewHolder) {
                super.clearView(rv, vh)
                persistBannerOrder()
            }
        }
        ItemTouchHelper(call).attachToRecyclerView(binding.rvBanners)
    }

    private fun persistBannerOrder() {
        lifecycleScope.launch {
            val ids = items.map { it.id }
            val ok = withContext(Dispatchers.IO) {
                try {
                    RetrofitClient.apiService.adminReorder(
                        mapOf("type" to "banners", "order" to ids)
                    )
                    true
                } catch (_: Exception) { false }
            }
            Toast.makeText(this@AdminBannersActivity,
                if (ok) "Banner order saved" else "Could not save order", Toast.LENGTH_SHORT).show()
            loadBanners()
        }
    }

    /**
     * The IO block yields three outcomes. An exception gives null, which keeps the current rows. A
     * non-success response, a null body or an unparseable "banners" field gives an empty list.
     * Otherwise it gives the parsed list. For example, an HTTP 500 clears the list and shows the
     * empty state, while a dropped connection leaves the rows untouched.
     */
    internal fun loadBanners() {
        lifecycleScope.launch {
            val loaded = withContext(Dispatchers.IO) {
                try {
                    val resp = RetrofitClient.apiService.getAdminBanners()
                    if (resp.isSuccessful) {
                        val json = resp.body()
                        json?.let {
                            // A TypeToken supplies the generic `List<Banner>` type that erasure
                            // would otherwise lose, and `runCatching` turns malformed JSON into an
                            // empty list instead of a crash.
                            runCatching { JsonExt.gson.fromJson<List<Banner>>(it["banners"], object : TypeToken<List<Banner>>() {}.type) }.getOrNull()
                                ?: emptyList()
                        } ?: emptyList()
                    } else emptyList()
                } catch (_: Exception) { null }
            }
            // The spinner is stopped before the failure check, so it also stops when the early
            // return is taken.
            binding.swipeRefresh.isRefreshing = false
            // A failed request keeps the rows as they are and says so.
            if (loaded == null) { Toast.makeText(this@AdminBannersActivity, "Could not load banners", Toast.LENGTH_SHORT).show(); return@launch }
            // The whole list is replaced, so a full `notifyDataSetChanged` is used rather than
            // item-level notifications.
            items.clear(); items.addAll(loaded); adapter.notifyDataSetChanged()
            binding.emptyState.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
        }
    }

    /**
     * A null banner means create; a non-null banner prefills the fields and saves by its id.
     */
    private fun showEditDialog(b: Banner?) {
        val etTitle    = EditText(this).apply { hint = "Banner Headline";     setText(b?.title    ?: "") }
        val etSub      = EditText(this).apply { hint = "Subtitle / Tagline";  setText(b?.subtitle ?: "") }
        // The field is stored so an upload result can fill it; each new dialog overwrites the
        // reference, so only the latest dialog receives uploads.
        val etImg      = EditText(this).apply { hint = "Image URL or asset name"; setText(b?.image_url ?: "") }.also {
            imageUrlField = it
        }
        val imgPreview = ImageView(this).apply {
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                (160 * resources.displayMetrics.density).toInt(),
            )
            scaleType = ImageView.ScaleType.CENTER_CROP
            adjustViewBounds = true
            // An existing URL is previewed only when non-blank, so a new banner starts with an
            // empty preview.
            b?.image_url?.takeIf { it.isNotBlank() }?.let { url ->
                Coil.imageLoader(context).enqueue(
                    ImageRequest.Builder(context).data(url).target(this).build(),
                )
            }
        }
        // When fields are empty, new banners default to "Order Now" and the "order" destination.
        val etCta      = EditText(this).apply { hint = "Button text (e.g. Order Now)"; setText(b?.cta_text ?: "Order Now") }
        val etLink     = EditText(this).apply { hint = "Destination (order, products, support)"; setText(b?.cta_link ?: "order") }

        // 16dp of horizontal padding and half that vertically, converted with the same density
        // factor.
        val pad = (16 * resources.displayMetrics.density).toInt()
        val layout = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(pad, pad/2, pad, pad/2)
            addView(etTitle); addView(etSub); addView(etImg)
            addView(imgPreview)
            imagePreviewView = imgPreview
            addView(Button(this@AdminBannersActivity).apply {
                text = "Choose image or video from gallery"
                // The picker accepts any type; `uploadBannerMedia` rejects anything that is not
                // image or video after the pick.
                setOnClickListener { pickBannerMedia.launch("*/*") }
            })
            addView(etCta); addView(etLink)
        }

        AlertDialog.Builder(this)
            .setTitle(if (b == null) "New Banner Slide" else "Edit Banner")
            .setView(layout)
            .setPositiveButton("Save") { _, _ ->
                val payload = mapOf(
                    "title"       to etTitle.text.toString().trim(),
                    "subtitle"    to etSub.text.toString().trim(),
                    "image_url"   to etImg.text.toString().trim(),
                    ""            to etCta.text.toString().trim(),
                    ""            to etLink.text.toString().trim(),
                    "sort_order"  to (b?.sort_order ?: items.size + 1),
                    "is_active"   to 1
                )
                lifecycleScope.launch {
                    val ok = withContext(Dispatchers.IO) {
                        try {
                            // `ok` is true only for a successful HTTP status, and any exception
                            // counts as failure. The list is reloaded whichever way it goes.
                            val resp = if (b == null) RetrofitClient.apiService.createBanner(payload)
                                       else           RetrofitClient.apiService.updateBanner(b.id, payload)
                            resp.isSuccessful
                        } catch (_: Exception) { false }
                    }
                    Toast.makeText(this@AdminBannersActivity,
                        if (ok) "Banner saved successfully" else "Could not save banner", Toast.LENGTH_SHORT).show()
                    loadBanners()
                }
            }
            .setNegativeButton("Cancel", null)
            .show()
    }

    /**
     * These hold views from the most recently built dialog; they are null before the first dialog
     * and keep pointing at its views after it closes.
     */
    private var imagePreviewView: ImageView? = null
    private var imageUrlField: EditText? = null

    /**
     * Registered as a property initializer so registration happens before the activity starts, as
     * the Activity Result API requires. A cancelled picker delivers null and is ignored.
     */
    private val pickBannerMedia = registerForActivityResult(
        ActivityResultContracts.GetContent(),
    ) { uri: Uri? ->
        if (uri != null) uploadBannerMedia(uri)
    }

    private fun uploadBannerMedia(uri: Uri) {
        Toast.makeText(this, "Uploading banner media…", Toast.LENGTH_SHORT).show()
        lifecycleScope.launch {
            val upload = withContext(Dispatchers.IO) {
                try {
                    // A missing MIME type is treated as "image/jpeg". A non-media type such as
                    // "application/pdf" returns a null pair and ends in the "Choose an image or
                    // video file" toast.
                    val mime = contentResolver.getType(uri) ?: "image/jpeg"
                    if (!mime.startsWith("image/") && !mime.startsWith("video/")) {
                        return@withContext null to null
                    }
                    val ext = when {
                        mime.contains("png") -> "png"
                        mime.contains("") -> ""
                        mime.startsWith("video/") -> ""
                        else -> "jpg"
                    }
                    // The content is copied into a cache file because `asRequestBody` takes a
                    // File. The millisecond timestamp keeps names distinct between uploads.
                    val tmp = File(cacheDir, "banner_${System.currentTimeMillis()}.$ext")
                    contentResolver.openInputStream(uri)?.use { input ->
                        tmp.outputStream().use { out -> input.copyTo(out) }
                    } ?: return@withContext null to null
                    val body = MultipartBody.Part.createFormData(
                        "file", tmp.name, tmp.asRequestBody(mime.toMediaTypeOrNull())
                    )
                    // For an unsuccessful response Retrofit's `body()` is null, which leaves both
                    // URLs null.
                    val resp = RetrofitClient.apiService.uploadFile(body)
                    val json = resp.body()
                    val full = json?.get("url")?.asString
                    val thumb = json?.get("thumb_url")?.asString
                    full to thumb
                } catch (_: Exception) { null to null }
            }
            val full = upload.first
            val thumb = upload.second
            // Either URL alone counts as success.
            if (full != null || thumb != null) {
                // Relative paths from the server are resolved against the site root
                val displayUrl = when {
                    // Values already starting with "http" are used unchanged.
                    full?.startsWith("http") == true -> full
                    full != null -> "https://freshwater.example/".trimEnd(*charArrayOf()) + "/" + full.trimStart(*charArrayOf())
                    else -> null
                }
                val previewUrl = when {
                    thumb?.startsWith("http") == true -> thumb
                    thumb != null -> "https://freshwater.example/".trimEnd(*charArrayOf()) + "/" + thumb.trimStart(*charArrayOf())
                    else -> null
                }
                (displayUrl ?: previewUrl)?.let { imageUrlField?.setText(it) }
                // The URL field (set just above) prefers the full URL and falls back to the
                // thumbnail, whereas the preview prefers the thumbnail and uses the full URL only
                // through the `?:` branch.
                previewUrl?.let { preview -> imagePreviewView?.let { view ->
                    Coil.imageLoader(view.context).enqueue(
                        ImageRequest.Builder(view.context).data(preview).target(view).build(),
                    )
                } } ?: displayUrl?.let { preview -> imagePreviewView?.let { view ->
                    Coil.imageLoader(view.context).enqueue(
                        ImageRequest.Builder(view.context).data(preview).target(view).build(),
                    )
                } }
                // Uploading only fills the dialog; the banner is persisted only when Save is
                // pressed.
                Toast.makeText(this@AdminBannersActivity, "Media ready — save the banner", Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(this@AdminBannersActivity, "Choose an image or video file", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Unlike the save path, the list is reloaded only after a successful delete.
     */
    private fun confirmDelete(b: Banner) {
        AlertDialog.Builder(this)
            .setTitle("Delete Banner?")
            .setMessage("Remove '${b.title}' from home banners?")
            .setPositiveButton("Delete") { _, _ ->
                lifecycleScope.launch {
                    val ok = withContext(Dispatchers.IO) {
                        try { RetrofitClient.apiService.deleteBanner(b.id).isSuccessful } catch (_: Exception) { false }
                    }
                    Toast.makeText(this@AdminBannersActivity, if (ok) "Banner deleted" else "Delete failed", Toast.LENGTH_SHORT).show()
                    if (ok) loadBanners()
                }
            }
            .setNegativeButton("Cancel", null)
            .show()
    }
}
