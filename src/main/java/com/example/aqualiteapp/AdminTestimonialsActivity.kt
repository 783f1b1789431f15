/*
 * Shows the admin list of testimonials from the server and lets the user add, edit, delete and
 * reorder them, attaching photos by uploading a gallery pick or a camera shot. load() fills the
 * shared items list and render() hands it to the adapter. It runs on start, on swipe refresh,
 * after each successful save, after a delete call, and on realtime events. showEdit builds a
 * dialog and keeps its URL field and preview in activity fields, so the upload that follows a
 * launcher result can write the uploaded URL back into the open dialog. Nothing is stored until
 * Save sends name, body and photo URL to the create or update call.
 */
package com.example.aqualiteapp

import android.app.AlertDialog
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.example.aqualiteapp.adapters.AdminTestimonialAdapter
import com.example.aqualiteapp.databinding.ActivityAdminTestimonialsBinding
import com.example.aqualiteapp.models.Testimonial
import com.example.aqualiteapp.network.JsonExt
import com.example.aqualiteapp.network.RetrofitClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

class AdminTestimonialsActivity : AppCompatActivity() {
    private lateinit var binding: ActivityAdminTestimonialsBinding
    /**
     * The same list instance goes to the adapter and the reorder helper, so load() changes it in
     * place rather than replacing it.
     */
    private val items = mutableListOf<Testimonial>()
    private lateinit var adapter: AdminTestimonialAdapter
    private lateinit var pickImageLauncher: androidx.activity.result.ActivityResultLauncher<String>
    /**
     * Set by a photo button of the most recent edit dialog; uploadImage writes the uploaded URL
     * into it.
     */
    private var imageUrlField: EditText? = null
    private var imagePreviewView: ImageView? = null
    private lateinit var takePictureLauncher: androidx.activity.result.ActivityResultLauncher<Uri>
    /**
     * Holds the target file URI between launching the camera and its result, because TakePicture
     * reports only success, not the location.
     */
    private var cameraImageUri: Uri? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAdminTestimonialsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        binding.toolbar.setNavigationOnClickListener { finish() }
        adapter = AdminTestimonialAdapter(items, { showEdit(it) }, { confirmDelete(it) })
        binding.rvItems.layoutManager = LinearLayoutManager(this)
        binding.rvItems.adapter = adapter
        binding.btnAdd.setOnClickListener { showEdit(null) }
        binding.swipeRefresh.setOnRefreshListener { load() }
        load()
        // Both launchers are registered in onCreate, before the activity starts, as the Activity
        // Result API requires.
        pickImageLauncher = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
            if (uri != null) uploadImage(uri)
        }
        takePictureLauncher = registerForActivityResult(ActivityResultContracts.TakePicture()) { success ->
            val uri = cameraImageUri
            if (success && uri != null) uploadImage(uri)
            cameraImageUri = null
        }

        com.example.aqualiteapp.utils.AdminReorderHelper(
            binding.rvItems, items, { t -> t.id }, "testimonials",
            lifecycleScope, binding.root
        ).attach()

        // Reload the list whenever testimonials change on the server
        val rc = (application as com.example.aqualiteapp.AqualiteApp).appContainer.realtimeClient
        lifecycleScope.launch {
            // load() goes through runOnUiThread so the reload starts on the main thread whatever
            // thread delivers the event.
            rc.subscribe("testimonials") { event, _ ->
                if (event in setOf("updated", "created", "deleted", "reordered")) {
                    runOnUiThread { load() }
                }
            }
        }
    }

    fun load() {
        lifecycleScope.launch {
            try {
                val resp = RetrofitClient.apiService.getAdminTestimonials()
                if (resp.isSuccessful) {
                    // Reads the "testimonials" array from the JSON body. A null body, missing key,
                    // JSON null or parse failure all give an empty list, so a malformed response
                    // clears the list rather than throwing.
                    val list = runCatching { JsonExt.gson.fromJson<List<Testimonial>?>(resp.body()?.let { if (it.has("testimonials") && !it["testimonials"].isJsonNull) it["testimonials"] else null }, object : com.google.gson.reflect.TypeToken<List<Testimonial>>() {}.type) }.getOrNull() ?: emptyList()
                    // On a non-success HTTP status the current items are left unchanged.
                    items.clear(); items.addAll(list)
                }
            } catch (e: Exception) {
                Toast.makeText(this@AdminTestimonialsActivity, "Error: ${e.message}", Toast.LENGTH_SHORT).show()
            } finally { binding.swipeRefresh.isRefreshing = false; render() }
        }
    }
    /**
     * The empty state shows only when there are zero items.
     */
    private fun render() { adapter.update(items); binding.emptyState.isVisible = items.isEmpty() }

    private fun showEdit(t: Testimonial?) {
        val ctx: Context = this
        // Empty for a new testimonial or one without a photo; it decides whether a preview loads
        // and which label the gallery button gets.
        var currentImageUrl = t?.photoUrl ?: ""
        // 16dp in pixels; at density 2.0 this gives 32px side padding and 16px top padding.
        val v = LinearLayout(ctx).apply { orientation = LinearLayout.VERTICAL; val p = (16 * resources.displayMetrics.density).toInt(); setPadding(p, p/2, p, 0) }
        val name = EditText(ctx).apply { hint = "Client name"; setText(t?.name ?: "") }
        val body = EditText(ctx).apply { hint = "Feedback"; setText(t?.body ?: "") }
        val img = EditText(ctx).apply { hint = "Photo URL or upload"; setText(currentImageUrl) }
        val preview = ImageView(ctx).apply {
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                (160 * resources.displayMetrics.density).toInt()
            )
            scaleType = ImageView.ScaleType.CENTER_CROP
            adjustViewBounds = true
        }
        if (currentImageUrl.isNotBlank()) {
            val loader = coil.Coil.imageLoader(preview.context)
            val req = coil.request.ImageRequest.Builder(preview.context)
                .data(currentImageUrl).target(preview).build()
            loader.enqueue(req)
        }
        v.addView(name); v.addView(body); v.addView(img); v.addView(preview)
        // Replaces the preview reference of any earlier dialog, so uploads update only this one.
        imagePreviewView = preview
        v.addView(Button(ctx).apply {
            text = if (currentImageUrl.isBlank()) "Choose photo from gallery" else "Replace photo"
            // The field is captured on click, so the upload result goes to the dialog whose button
            // was pressed.
            setOnClickListener { imageUrlField = img; pickImageLauncher.launch("image/*") }
        })
        v.addView(Button(ctx).apply {
            text = "Take photo"
            setOnClickListener {
                imageUrlField = img
                try {
                    // Uses the external cache when present, else internal cache; the
                    // "$packageName.fileprovider" authority must be declared with paths covering
                    // this directory for getUriForFile to succeed.
                    val dir = externalCacheDir ?: cacheDir
                    // The timestamp gives each capture its own file.
                    val file = java.io.File(dir, "testimonial_${System.currentTimeMillis()}.jpg")
                    val uri = androidx.core.content.FileProvider.getUriForFile(
                        this@AdminTestimonialsActivity, "$packageName.fileprovider", file
                    )
                    cameraImageUri = uri
                    takePictureLauncher.launch(uri)
                } catch (e: java.io.IOException) {
                    Toast.makeText(this@AdminTestimonialsActivity, "Could not open camera: ${e.message}", Toast.LENGTH_SHORT).show()
                }
            }
        })
        AlertDialog.Builder(ctx).setTitle(if (t == null) "New testimonial" else "Edit testimonial").setView(v)
            .setNegativeButton("Cancel", null)
            .setPositiveButton("Save") { _, _ ->
                val data = mapOf("name" to name.text.toString().trim(), "body" to body.text.toString().trim(), "photo_url" to img.text.toString().trim())
                // A null t selects create, otherwise update by id. The list reloads only on a
                // successful status; a failing status shows no message.
                lifecycleScope.launch { try { val r = if (t==null) RetrofitClient.apiService.createTestimonial(data) else RetrofitClient.apiService.updateTestimonial(t.id, data); if (r.isSuccessful) load() } catch (e:Exception){ Toast.makeText(ctx,"Error: ${e.message}",Toast.LENGTH_SHORT).show() } }
            }.show()
    }
    private fun confirmDelete(t: Testimonial) {
        AlertDialog.Builder(this).setTitle("Delete?").setMessage(t.name).setNegativeButton("",null)
            .setPositiveButton("Yes") { _, _ -> lifecycleScope.launch { try { RetrofitClient.apiService.deleteTestimonial(t.id); load() } catch (_:Exception){} } }.show()
    }

    private fun uploadImage(uri: Uri) {
        Toast.makeText(this, "Uploading image…", Toast.LENGTH_SHORT).show()
        lifecycleScope.launch {
            // Copying and uploading run on the IO dispatcher; every failure path yields a (null,
            // null) pair.
            val urls = withContext(Dispatchers.IO) {
                try {
                    // A missing MIME type is treated as JPEG; non-image content gives up at once.
                    val mime = contentResolver.getType(uri) ?: "image/jpeg"
                    if (!mime.startsWith("image/")) return@withContext null to null
                    // Only PNG keeps its extension; for example image/webp is saved with .jpg.
                    val ext = if (mime.contains("png")) "png" else "jpg"
                    val file = java.io.File(cacheDir, "testimonial_${System.currentTimeMillis()}.$ext")
                    // The content is copied into a cache file because asRequestBody needs a File;
                    // a null input stream counts as failure.
                    contentResolver.openInputStream(uri)?.use { ins -> file.outputStream().use { outs -> ins.copyTo(outs) } }
                        ?: return@withContext null to null
                    val body = file.asRequestBody(mime.toMediaTypeOrNull())
                    // The file is sent as multipart form field "file" under its cache file name.
                    val part = MultipartBody.Part.createFormData("file", file.name, body)
                    val resp = RetrofitClient.apiService.uploadFile(part)
                    val j = resp.body()
                    // Takes "url" and "thumb_url" from the JSON reply; a missing body leaves the
                    // full URL null, which reports "Upload failed".
                    j?.get("url")?.asString to j?.get("thumb_url")?.asString
                } catch (_: Exception) { null to null }
            }
            val (fullUrl, thumbUrl) = urls
            if (fullUrl == null) {
                Toast.makeText(this@AdminTestimonialsActivity, "Upload failed", Toast.LENGTH_SHORT).show()
                return@launch
            }
            // Relative paths returned by the server are resolved against the site host
            val absoluteFull = if (fullUrl.startsWith("http")) fullUrl
                               else "https://app-backend.example/".trimEnd('/') + "/" + fullUrl.trimStart('/')
            imageUrlField?.setText(absoluteFull)
            // The preview prefers the thumbnail and falls back to the full image when no thumbnail
            // URL is returned.
            if (thumbUrl != null) {
                val absoluteThumb = if (thumbUrl.startsWith("http")) thumbUrl
                                   else "https://app-backend.example/".trimEnd('/') + "/" + thumbUrl.trimStart('/')
                imagePreviewView?.let { view ->
                    val loader = coil.Coil.imageLoader(view.context)
                    val request = coil.request.ImageRequest.Builder(view.context)
                        .data(absoluteThumb).target(view).build()
                    loader.enqueue(request)
                }
            } else {
                imagePreviewView?.let { view ->
                    val loader = coil.Coil.imageLoader(view.context)
                    val request = coil.request.ImageRequest.Builder(view.context)
                        .data(absoluteFull).target(view).build()
                    loader.enqueue(request)
                }
            }
            // The URL sits only in the text field until the dialog's Save sends it.
            Toast.makeText(this@AdminTestimonialsActivity, "Image attached — save to persist", Toast.LENGTH_SHORT).show()
        }
    }
}
