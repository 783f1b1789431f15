/*
 * Lets an admin list, create, edit, reorder and delete products through the remote API, reloading
 * the list on pull-to-refresh, after saves and deletes, and on realtime product events. load
 * refills the shared items list that the adapter and the reorder helper both hold, then shows or
 * hides the empty state. showEdit builds the edit dialog in code; its gallery and camera buttons
 * set onImageUploaded, and the dialog sets imagePreviewView, before an image is picked or
 * captured. uploadImage then passes the returned URL to that callback and loads the thumbnail into
 * the preview. Saving an edit offers an Undo that writes the product's earlier values back.
 */
package com.example.aqualiteapp

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.InputType
import android.view.View
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.lifecycle.lifecycleScope
import coil.Coil
import coil.request.ImageRequest
import com.example.aqualiteapp.adapters.AdminProductAdapter
import com.example.aqualiteapp.databinding.ActivityAdminProductsBinding
import com.example.aqualiteapp.models.Product
import com.example.aqualiteapp.network.JsonExt
import com.example.aqualiteapp.network.RetrofitClient
import com.example.aqualiteapp.ui.ImageZoomActivity
import com.example.aqualiteapp.utils.AdminReorderHelper
import com.google.android.material.button.MaterialButton
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.switchmaterial.SwitchMaterial
import com.google.gson.reflect.TypeToken
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

class AdminProductsActivity : AppCompatActivity() {

    /**
     * Assigned first thing in onCreate, before load or any listener can reach it, including load's
     * finally block.
     */
    lateinit var binding: ActivityAdminProductsBinding
    private lateinit var adapter: AdminProductAdapter
    /**
     * One list instance is shared with the adapter and the reorder helper; load clears and refills
     * it in place so both keep seeing current data.
     */
    private val items = mutableListOf<Product>()

    /**
     * Points at the preview ImageView of the most recently opened edit dialog, so uploadImage
     * knows where to draw the thumbnail.
     */
    var imagePreviewView: ImageView? = null

    // Set by showEdit before picking/capturing an image; invoked with the uploaded URL.
    var onImageUploaded: ((String) -> Unit)? = null

    /**
     * Registered as a field initializer because result launchers must be registered before the
     * activity starts; a null URI (picker cancelled) does nothing.
     */
    private val imagePicker = registerForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? ->
        uri?.let { uploadImage(it) }
    }

    // Camera capture → file saved to cache → upload it.
    private var cameraImageUri: Uri? = null
    /**
     * On success the captured file is uploaded; on cancel the empty file is deleted through its
     * content URI, ignoring errors. The URI is cleared either way so a later result cannot reuse
     * it.
     */
    private val cameraPicker = registerForActivityResult(ActivityResultContracts.TakePicture()) { saved ->
        val uri = cameraImageUri
        if (saved && uri != null) {
            uploadImage(uri)
        } else if (uri != null) {
            runCatching { contentResolver.delete(uri, null, null) }
        }
        cameraImageUri = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAdminProductsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        binding.toolbar.setNavigationOnClickListener { finish() }

        // Row actions are routed back into this activity: edit opens the same dialog as Add,
        // delete asks for confirmation, and image taps open the zoom screen.
        adapter = AdminProductAdapter(
            items,
            onEdit = { showEdit(it) },
            onDelete = { confirmDelete(it) },
            onImageClick = { url -> zoomImage(url) }
        )
        binding.rvProducts.adapter = adapter
        binding.btnAdd.setOnClickListener { showEdit(null) }
        binding.swipeRefresh.setOnRefreshListener { load() }
        // Initial fetch; the swipe listener above repeats the same load.
        load()

        // Drag to reorder
        val reorderHelper = AdminReorderHelper(
            recyclerView = binding.rvProducts,
            items = items,
            idOf = { it.id },
            type = "products",
            scope = lifecycleScope,
            hostView = binding.root
        )
        // The helper receives the same items list as the adapter, so a drag reorders exactly the
        // rows that load filled.
        reorderHelper.attach()

        // Live updates
        val rc = (application as AqualiteApp).appContainer.realtimeClient
        // The handler may run off the main thread, hence runOnUiThread; only the four listed event
        // names trigger a reload and the payload is ignored.
        lifecycleScope.launch {
            rc.subscribe("products") { ev, _ ->
                if (ev in listOf("updated", "created", "deleted", "reordered")) {
                    runOnUiThread { load() }
                }
            }
        }
    }

    /**
     * Runs in lifecycleScope on the main thread. A non-success response leaves items untouched,
     * while a successful reply with a missing, null or unparsable "products" field yields an empty
     * list and clears the screen.
     */
    fun load() {
        lifecycleScope.launch {
            try {
                val resp = RetrofitClient.apiService.getAdminProducts()
                if (resp.isSuccessful) {
                    val body = resp.body()
                    val products = if (body != null && body.has("products") && !body["products"].isJsonNull) {
                        val type = object : TypeToken<List<Product>>() {}.type
                        // runCatching turns malformed product JSON into an empty list instead of
                        // letting it reach the catch below.
                        runCatching { JsonExt.gson.fromJson<List<Product>>(body["products"], type) }.getOrNull().orEmpty()
                    } else emptyList()
                    items.clear()
                    items.addAll(products)
                    adapter.update(items)
                }
            } catch (e: Exception) {
                Toast.makeText(this@AdminProductsActivity, "Error: ${e.message}", Toast.LENGTH_SHORT).show()
            } finally {
                // Runs after success, failure or exception alike, so the refresh spinner always
                // stops and the empty view matches the list's final size.
                binding.swipeRefresh.isRefreshing = false
                binding.emptyState.visibility =
                    if (items.isEmpty()) View.VISIBLE else View.GONE
            }
        }
    }

    private fun zoomImage(url: String) {
        // Rows without an image pass a blank URL; nothing opens for them.
        if (url.isBlank()) return
        startActivity(Intent(this, ImageZoomActivity::class.java).putExtra("url", url))
    }

    /**
     * Copies the picked or captured content into one fixed cache file, overwriting the previous
     * upload, then sends it as a multipart part named "file" with type image/jpeg.
     */
    private fun uploadImage(uri: Uri) {
        val file = File(cacheDir, "temp_upload.jpg")
        try {
            contentResolver.openInputStream(uri)?.use { inputStream ->
                file.outputStream().use { outputStream -> inputStream.copyTo(outputStream) }
            }
        } catch (e: Exception) {
            Toast.makeText(this, "Failed to read image", Toast.LENGTH_SHORT).show()
            // A read failure stops here, so no network call is made.
            return
        }

        val requestFile = file.asRequestBody("image/jpeg".toMediaTypeOrNull())
        val body = MultipartBody.Part.createFormData("file", file.name, requestFile)

        lifecycleScope.launch {
            try {
                val resp = RetrofitClient.apiService.uploadFile(body)
                if (resp.isSuccessful) {
                    val resObject = resp.body()
                    // Both values are read as strings from the JSON reply; when "url" is absent
                    // nothing happens and no message is shown.
                    val url = resObject?.get("url")?.asString
                    val thumbUrl = resObject?.get("thumb_url")?.asString

                    if (url != null) {
                        // The callback from showEdit stores the URL the Save button will send and
                        // relabels the button that started the upload.
                        onImageUploaded?.invoke(url)
                        if (thumbUrl != null) {
                            val baseUrl = "https://media.example/"
                            // An absolute thumbnail URL (any value starting with "http") is used
                            // as is; a relative one such as "/thumbs/a.jpg" is joined to the base
                            // with exactly one slash between them.
                            val fullThumbUrl = if (thumbUrl.startsWith("http")) thumbUrl else "${baseUrl.trimEnd('/')}/${thumbUrl.trimStart('/')}"
                            // With no dialog opened yet the preview is null and only the callback
                            // above runs.
                            imagePreviewView?.let { imageView ->
                                val loader = Coil.imageLoader(imageView.context)
                                val request = ImageRequest.Builder(imageView.context)
                                    .data(fullThumbUrl)
                                    .target(imageView)
                                    .build()
                                loader.enqueue(request)
                            }
                        }
                    }
                } else {
                    // Non-2xx replies report only the HTTP status code.
                    Toast.makeText(this@AdminProductsActivity, "Upload failed: ${resp.code()}", Toast.LENGTH_SHORT).show()
                }
            } catch (e: Exception) {
                Toast.makeText(this@AdminProductsActivity, "Upload error: ${e.message}", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Writes to a timestamped file in external cache, falling back to internal cache when external
     * storage is unavailable. The authority must match the FileProvider declared for this package,
     * and the URI is stored before launch so cameraPicker can upload or delete it.
     */
    private fun captureProductImage() {
        val imageFile = File(externalCacheDir ?: cacheDir, "product_${System.currentTimeMillis()}.jpg")
        val uri = FileProvider.getUriForFile(
            this,
            "${packageName}.fileprovider",
            imageFile
        )
        cameraImageUri = uri
        cameraPicker.launch(uri)
    }

    /**
     * A null product means create. currentImageUrl is a local captured by the button callbacks and
     * the Save handler, so Save sends whatever URL was uploaded last, or the existing one, or an
     * empty string.
     */
    private fun showEdit(p: Product?) {
        var currentImageUrl = p?.image_url ?: ""

        // ── Fields ──
        val name = EditText(this).apply { hint = "Product Name"; setText(p?.name ?: "") }
        val type = Spinner(this).apply {
            adapter = ArrayAdapter(
                this@AdminProductsActivity,
                android.R.layout.simple_spinner_dropdown_item,
                arrayOf("water", "dispenser")
            )
            // Index follows the array order: "dispenser" selects 1, any other value including null
            // selects "water".
            setSelection(if (p?.product_type == "dispenser") 1 else 0)
        }
        val size = EditText(this).apply { hint = "Size / model (e.g. 20L, Tabletop, Bottom load)"; setText(p?.bottle_size ?: "") }
        val price = EditText(this).apply { hint = "Price (KES)"; inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL; setText(p?.unit_price?.toString() ?: "") }
        val salePrice = EditText(this).apply { hint = "Sale price (optional)"; inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL; setText(p?.sale_price?.toString() ?: "") }
        val oldPrice = EditText(this).apply { hint = "Old price (optional)"; inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL; setText(p?.old_price?.toString() ?: "") }
        // Stock shows "0" for a new product rather than an empty field.
        val stock = EditText(this).apply { hint = "Stock level"; inputType = InputType.TYPE_CLASS_NUMBER; setText(p?.stock?.toString() ?: "0") }
        val description = EditText(this).apply { hint = "Detailed description"; setText(p?.description ?: ""); minLines = 2 }

        // Buttons to choose/capture
        val btnPick = MaterialButton(this).apply {
            text = if (currentImageUrl.isBlank()) "Choose from gallery" else "Replace from gallery"
            setIconResource(android.R.drawable.ic_menu_gallery)
            setOnClickListener {
                // Each click replaces the activity-wide callback, so only the button pressed last
                // receives the uploaded URL; text here refers to this button.
                onImageUploaded = { url -> currentImageUrl = url; text = "Gallery image selected ✓" }
                imagePicker.launch("image/*")
            }
        }
        val btnCamera = MaterialButton(this).apply {
            text = "Take product photo"
            setIconResource(android.R.drawable.ic_menu_camera)
            setOnClickListener {
                onImageUploaded = { url -> currentImageUrl = url; text = "New photo selected ✓" }
                captureProductImage()
            }
        }

        val order = EditText(this).apply { hint = "Display order (0-99)"; inputType = InputType.TYPE_CLASS_NUMBER; setText(p?.sort_order?.toString() ?: "0") }
        // New products start active.
        val active = SwitchMaterial(this).apply { text = "Product Active"; isChecked = p?.is_active ?: true }

        // ── Layout ──
        val lay = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            // Converts 16dp to pixels; at density 2.0 this gives 32px sides and bottom and 16px
            // top.
            val pad = (16 * resources.displayMetrics.density).toInt()
            setPadding(pad, pad / 2, pad, pad)
        }

        // Spinner label
        val typeLabel = TextView(this).apply {
            text = "Product Category"
            setTextColor(getColor(R.color.text_primary))
            setPadding(0, 8, 0, 4)
        }
        lay.addView(typeLabel)
        lay.addView(type)

        // Image preview
        val iv = ImageView(this).apply {
            // Preview height is 160dp converted to pixels, full width.
            layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (160 * resources.displayMetrics.density).toInt())
            scaleType = ImageView.ScaleType.CENTER_CROP
            adjustViewBounds = true
            if (currentImageUrl.isNotBlank()) {
                val imageLoader = Coil.imageLoader(this.context)
                val request = ImageRequest.Builder(this.context)
                    .data(currentImageUrl)
                    .target(this)
                    .build()
                imageLoader.enqueue(request)
            }
        }
        // Later uploads draw their thumbnail into this dialog's preview.
        imagePreviewView = iv
        lay.addView(iv)

        lay.addView(name); lay.addView(size); lay.addView(price); lay.addView(salePrice); lay.addView(oldPrice); lay.addView(stock); lay.addView(description)

        // Media label
        val mediaLabel = TextView(this).apply {
            text = "Product media"
            setTextColor(getColor(R.color.text_primary))
            setPadding(0, 14, 0, 4)
        }
        lay.addView(mediaLabel)
        lay.addView(btnPick); lay.addView(btnCamera)

        lay.addView(order); lay.addView(active)

        // Uniform margins on all LayoutParams
        for (i in 0 until lay.childCount) {
            val child = lay.getChildAt(i)
            val lp = child.layoutParams as? LinearLayout.LayoutParams
            if (lp != null) {
                lp.setMargins(0, 8, 0, 8)
                child.layoutParams = lp
            }
        }

        // On Save, blank or non-numeric numbers fall back to zero (for example "abc" in Price
        // sends 0.0), is_active is sent as 1 or 0, and the dialog closes before the request
        // finishes.
        AlertDialog.Builder(this)
            .setTitle(if (p == null) "New Product" else "Edit Product")
            .setView(lay)
            .setNegativeButton("Cancel", null)
            .setPositiveButton("Save") { _, _ ->
                val body = mapOf(
                    "name" to name.text.toString().trim(),
                    "product_type" to type.selectedItem.toString(),
                    "bottle_size" to size.text.toString().trim(),
                    "unit_price" to (price.text.toString().toDoubleOrNull() ?: 0.0),
                    "description" to description.text.toString().trim(),
                    "image_url" to currentImageUrl,
                    "sale_price" to (salePrice.text.toString().toDoubleOrNull() ?: 0.0),
                    "old_price" to (oldPrice.text.toString().toDoubleOrNull() ?: 0.0),
                    "stock" to (stock.text.toString().toIntOrNull() ?: 0),
                    "sort_order" to (order.text.toString().toIntOrNull() ?: 0),
                    "is_active" to (if (active.isChecked) 1 else 0)
                )
                lifecycleScope.launch {
                    try {
                        // Create when no product was passed, otherwise update by the product's id.
                        val r = if (p == null) RetrofitClient.apiService.adminCreateProduct(body)
                                else RetrofitClient.apiService.adminUpdateProduct(p.id, body)
                        if (r.isSuccessful) {
                            // If this was an edit, offer an Undo
                            if (p != null) {
                                // p is still the object from before the edit, since load replaces
                                // the list with newly parsed objects, so these are the pre-save
                                // prices.
                                val prevUnit = p.unit_price
                                val prevSale = p.sale_price
                                val prevOld = p.old_price
                                // The list reloads at once while the Snackbar keeps Undo available
                                // for its long duration.
                                load()
                                Snackbar.make(binding.root, "Product saved", Snackbar.LENGTH_LONG)
                                    .setAction("Undo") {
                                        lifecycleScope.launch {
                                            try {
                                                // Restore the product's previous values
                                                val restore = mapOf(
                                                    "name" to p.name,
                                                    "product_type" to p.product_type,
                                                    "bottle_size" to p.bottle_size,
                                                    "unit_price" to prevUnit,
                                                    "sale_price" to (prevSale ?: 0.0),
                                                    "old_price" to (prevOld ?: 0.0),
                                                    "description" to p.description,
                                                    "image_url" to p.image_url,
                                                    "stock" to p.stock,
                                                    "sort_order" to p.sort_order,
                                                    "is_active" to (if (p.is_active) 1 else 0)
                                                )
                                                // The restore reply is not inspected; any response
                                                // is followed by a reload, and null sale or old
                                                // prices are sent as 0.0.
                                                withContext(Dispatchers.IO) { RetrofitClient.apiService.adminUpdateProduct(p.id, restore) }
                                                load()
                                            } catch (e: Exception) { Toast.makeText(this@AdminProductsActivity, "Error: ${e.message}", Toast.LENGTH_SHORT).show() }
                                        }
                                    }
                                    .show()
                            } else {
                                // New products get no Undo, only a reload.
                                load()
                            }
                        } else {
                            Toast.makeText(this@AdminProductsActivity, "Save failed: ${r.code()}", Toast.LENGTH_SHORT).show()
                        }
                    } catch (e: Exception) {
                        Toast.makeText(this@AdminProductsActivity, "Error: ${e.message}", Toast.LENGTH_SHORT).show()
                    }
                }
            }.show()
    }

    /**
     * The delete reply's status is not checked, so any response leads to a reload; an exception
     * shows a toast and returns before reloading.
     */
    private fun confirmDelete(p: Product) =
        AlertDialog.Builder(this).setTitle("Delete?").setMessage(p.name).setNegativeButton("", null).setPositiveButton("Yes") {
            _, _ -> lifecycleScope.launch { try { RetrofitClient.apiService.adminDeleteProduct(p.id) } catch (e: Exception) { Toast.makeText(this@AdminProductsActivity, "Error: ${e.message}", Toast.LENGTH_SHORT).show(); return@launch }; try { load() } catch (e: Exception) { } }
        }.show()
}
