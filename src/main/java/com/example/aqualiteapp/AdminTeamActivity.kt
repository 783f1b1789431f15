/*
 * Admin screen for team members. It lists them from the API and lets the user create, edit, delete
 * and reorder them, and attach a photo from the gallery or the camera. onCreate wires the adapter,
 * pull-to-refresh, two result launchers, the reorder helper and a realtime subscription, and each
 * of them leads back to load(), which refills the shared items list and calls render(). showEdit
 * stores its photo field and preview in activity fields, and uploadImage writes its result into
 * whichever dialog set them last; only the dialog's Save persists anything.
 */
package com.example.aqualiteapp

import android.app.AlertDialog
import android.net.Uri
import android.os.Bundle
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.example.aqualiteapp.adapters.AdminTeamAdapter
import com.example.aqualiteapp.databinding.ActivityAdminTeamBinding
import com.example.aqualiteapp.models.TeamMember
import com.example.aqualiteapp.network.JsonExt
import com.example.aqualiteapp.network.RetrofitClient
import com.example.aqualiteapp.utils.AdminReorderHelper
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MultipartBody
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.asRequestBody
import java.io.File
import java.io.IOException

class AdminTeamActivity : AppCompatActivity() {
    private lateinit var binding: ActivityAdminTeamBinding
    private lateinit var adapter: AdminTeamAdapter
    /**
     * The one list shared by the adapter, the reorder helper and load(); load() changes it in
     * place with clear and addAll, so every holder sees the same contents.
     */
    private val items = mutableListOf<TeamMember>()
    private lateinit var pickImageLauncher: ActivityResultLauncher<String>
    private lateinit var takePictureLauncher: ActivityResultLauncher<Uri>
    /**
     * Set just before the camera launches, then read and cleared in the TakePicture callback.
     */
    private var cameraImageUri: Uri? = null
    /**
     * These point at the controls of the most recently opened edit dialog and are not cleared when
     * that dialog closes.
     */
    private var imagePreviewView: ImageView? = null
    private var imageUrlField: EditText? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAdminTeamBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        binding.toolbar.setNavigationOnClickListener { finish() }
        adapter = AdminTeamAdapter(items, onEdit = { showEdit(it) }, onDelete = { confirmDelete(it) })
        binding.rvItems.layoutManager = LinearLayoutManager(this)
        binding.rvItems.adapter = adapter
        binding.btnAdd.setOnClickListener { showEdit(null) }
        binding.swipeRefresh.setOnRefreshListener { load() }
        load()
        // GetContent gives null when the user backs out, so only a real pick starts an upload.
        pickImageLauncher = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
            if (uri != null) uploadImage(uri)
        }
        // success is false when capture is cancelled; the stored uri is cleared in either case, so
        // a later capture cannot reuse it.
        takePictureLauncher = registerForActivityResult(ActivityResultContracts.TakePicture()) { success ->
            val uri = cameraImageUri
            if (success && uri != null) uploadImage(uri)
            cameraImageUri = null
        }
        AdminReorderHelper(binding.rvItems, items, { it.id }, "team", lifecycleScope, binding.root).attach()
        val rc = (application as AqualiteApp).appContainer.realtimeClient
        lifecycleScope.launch {
            // Any of these four events triggers a full reload, run on the UI thread because it
            // touches views; other events and the payload are ignored.
            rc.subscribe("team") { ev, _ ->
                if (listOf("updated", "created", "deleted", "reordered").contains(ev)) runOnUiThread { load() }
            }
        }
    }

    /**
     * Fetches the list and parses its "team" field. A missing, null or malformed field yields an
     * empty list, while a non-successful response leaves the previous items in place.
     */
    fun load() {
        lifecycleScope.launch {
            try {
                val resp = RetrofitClient.apiService.getAdminTeam()
                if (resp.isSuccessful) {
                    val data = resp.body()
                    val loaded: List<TeamMember> = data?.let { obj ->
                        if (obj.has("team") && !obj.get("team").isJsonNull) {
                            val type = object : TypeToken<List<TeamMember>>() {}.type
                            // runCatching turns a malformed array into an empty list instead of
                            // reaching the error toast.
                            runCatching { JsonExt.gson.fromJson<List<TeamMember>>(obj.get("team"), type) }.getOrNull() ?: emptyList()
                        } else emptyList()
                    } ?: emptyList()
                    items.clear()
                    items.addAll(loaded)
                }
            } catch (e: Exception) {
                Toast.makeText(this@AdminTeamActivity, "Error: ${e.message}", Toast.LENGTH_SHORT).show()
            } finally {
                // The finally block runs after success, a failed response or an exception alike,
                // so the spinner always stops and the list is always redrawn.
                binding.swipeRefresh.isRefreshing = false
                render()
            }
        }
    }

    private fun render() {
        adapter.update(items)
        // For example, a body of {"team": null} leaves items empty, so the empty state becomes
        // visible.
        binding.emptyState.visibility = if (items.isEmpty()) android.view.View.VISIBLE else android.view.View.GONE
    }

    /**
     * A null m means create; otherwise the fields are prefilled from m and Save updates that id.
     */
    private fun showEdit(m: TeamMember?) {
        // Used only for the first preview and the label of the gallery button; uploads change the
        // text field, not this.
        var currentImageUrl = m?.photoUrl ?: ""
        val nameEt = EditText(this).apply {
            hint = "Name"
            setText(m?.name ?: "")
        }
        val roleEt = EditText(this).apply {
            hint = "Role"
            setText(m?.role ?: "")
        }
        val imgEt = EditText(this).apply {
            hint = "Photo URL (or upload)"
            setText(currentImageUrl)
        }
        val previewImage = ImageView(this).apply {
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                (160f * resources.displayMetrics.density).toInt()
            )
            scaleType = ImageView.ScaleType.CENTER_CROP
            adjustViewBounds = true
            if (currentImageUrl.isNotBlank()) {
                coil.Coil.imageLoader(context)
                    .enqueue(
                        coil.request.ImageRequest.Builder(context)
                            .data(currentImageUrl)
                            .target(this)
                            .build()
                    )
            }
        }
        // At density 3.0, pad is 48 px, so the top padding is 24 px.
        val pad = (16f * resources.displayMetrics.density).toInt()
        val layout = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(pad, pad / 2, pad, 0)
            addView(nameEt)
            addView(roleEt)
            addView(imgEt)
            addView(previewImage)
        }
        // Lets uploadImage refresh this preview; opening another dialog replaces it.
        imagePreviewView = previewImage
        layout.addView(Button(this).apply {
            text = if (currentImageUrl.isBlank()) "Choose photo from gallery" else "Replace photo"
            setOnClickListener {
                // Marks this dialog's URL field as the target of the next upload result.
                imageUrlField = imgEt
                pickImageLauncher.launch("image/*")
            }
        })
        layout.addView(Button(this).apply {
            text = "Take photo"
            setOnClickListener {
                imageUrlField = imgEt
                try {
                    // The timestamp keeps each capture's file name unique, and the internal cache
                    // is used when no external cache dir is available.
                    val photoFile = File(getExternalCacheDir() ?: cacheDir, "team_${System.currentTimeMillis()}.jpg")
                    val authority = "$packageName.fileprovider"
                    val uri = FileProvider.getUriForFile(this@AdminTeamActivity, authority, photoFile)
                    cameraImageUri = uri
                    takePictureLauncher.launch(uri)
                } catch (e: IOException) {
                    Toast.makeText(this@AdminTeamActivity, "Could not open camera: ${e.message}", Toast.LENGTH_SHORT).show()
                }
            }
        })
        AlertDialog.Builder(this)
            .setTitle(if (m == null) "New team member" else "Edit team member")
            .setView(layout)
            .setNegativeButton("Cancel", null)
            .setPositiveButton("Save") { _, _ ->
                val body = mapOf("name" to nameEt.text.toString().trim(), "role" to roleEt.text.toString().trim(), "photo_url" to imgEt.text.toString().trim())
                lifecycleScope.launch {
                    try {
                        val r = if (m == null) RetrofitClient.apiService.createTeamMember(body) else RetrofitClient.apiService.updateTeamMember(m.id, body)
                        // Only a successful response reloads; a failed one shows nothing, and only
                        // exceptions reach the toast.
                        if (r.isSuccessful) load()
                    } catch (e: Exception) {
                        Toast.makeText(this@AdminTeamActivity, "Error: ${e.message}", Toast.LENGTH_SHORT).show()
                    }
                }
            }
            .show()
    }

    /**
     * Deletes and then reloads whatever status the server returns, since only thrown exceptions
     * are caught.
     */
    private fun confirmDelete(m: TeamMember) {
        AlertDialog.Builder(this)
            .setTitle("Delete?")
            .setMessage(m.name)
            .setNegativeButton("", null)
            .setPositiveButton("Yes") { _, _ ->
                lifecycleScope.launch {
                    try {
                        RetrofitClient.apiService.deleteTeamMember(m.id)
                        load()
                    } catch (e: Exception) { Toast.makeText(this@AdminTeamActivity, "Error: ${e.message}", Toast.LENGTH_SHORT).show() }
                }
            }
            .show()
    }

    /**
     * Copies the picked content into a cache file on the IO dispatcher and uploads it as the
     * multipart field "file". It reads url and thumb_url from the reply, and any failure becomes a
     * pair of nulls.
     */
    private fun uploadImage(uri: Uri) {
        Toast.makeText(this, "Uploading image…", Toast.LENGTH_SHORT).show()
        lifecycleScope.launch {
            val (fullPath, thumbPath) = withContext(Dispatchers.IO) {
                try {
                    // A null type is treated as JPEG, while a known non-image type stops the
                    // upload.
                    val mime = contentResolver.getType(uri) ?: "image/jpeg"
                    if (!mime.startsWith("image/")) return@withContext null to null
                    // Any type containing "png" gets .png and the rest get .jpg, so image/webp is
                    // saved as .jpg.
                    val ext = if (mime.contains("png")) "png" else "jpg"
                    val tmp = File(cacheDir, "team_${System.currentTimeMillis()}.$ext")
                    contentResolver.openInputStream(uri)?.use { input ->
                        tmp.outputStream().use { output -> input.copyTo(output) }
                    } ?: return@withContext null to null
                    val requestBody = tmp.asRequestBody(mime.toMediaTypeOrNull())
                    val part = MultipartBody.Part.createFormData("file", tmp.name, requestBody)
                    val resp = RetrofitClient.apiService.uploadFile(part)
                    // A reply without "url" gives a null fullPath and the failure toast; the
                    // thumbnail is optional.
                    val url = resp.body()?.get("url")?.asString
                    val thumb = resp.body()?.get("thumb_url")?.asString
                    url to thumb
                } catch (_: Exception) {
                    null to null
                }
            }
            if (fullPath == null) {
                Toast.makeText(this@AdminTeamActivity, "Upload failed", Toast.LENGTH_SHORT).show()
                return@launch
            }
            // Relative upload paths are resolved against the site root
            fun abs(path: String) = if (path.startsWith("http")) path else "https://company.example/".trimEnd('/') + "/" + path.trimStart('/')
            val fullUrl = abs(fullPath)
            val thumbUrl = thumbPath?.let { abs(it) }
            // Putting the absolute full URL into the dialog field is what makes the next Save send
            // it.
            imageUrlField?.setText(fullUrl)
            // The preview shows the thumbnail when the server returned one, and the full image
            // otherwise.
            imagePreviewView?.let { iv ->
                coil.Coil.imageLoader(iv.context).enqueue(
                    coil.request.ImageRequest.Builder(iv.context).data(thumbUrl ?: fullUrl).target(iv).build()
                )
            }
            Toast.makeText(this@AdminTeamActivity, "Image attached — save to persist", Toast.LENGTH_SHORT).show()
        }
    }
}
