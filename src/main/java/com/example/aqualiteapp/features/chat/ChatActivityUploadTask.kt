/*
 * Uploads one chat attachment identified by a content URI and reports where the server stored it.
 * The bytes are first copied through the ContentResolver into a cache file, then sent as the
 * multipart part "file" via RetrofitClient.apiService.uploadFile. The server's JSON reply supplies
 * the stored path, an optional thumbnail and the attachment type. upload() is a suspend function,
 * so it must be called from a coroutine, and it yields null on any failure.
 */
package com.example.aqualiteapp.features.chat

import android.app.AlertDialog
import android.net.Uri
import android.widget.ImageView
import coil.load
import com.example.aqualiteapp.network.RetrofitClient
import java.io.File
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

class ChatActivityUploadTask(
    private val activity: ChatActivity,
    private val uri: Uri,
    private val attachmentType: String
) {
    suspend fun upload(): Pair<String, String>? {
        return try {
            val cr = activity.contentResolver
            // When the resolver cannot report a type, the caller's attachmentType chooses one; for
            // example "voice" is sent as audio/mpeg and anything else as image/jpeg.
            val mime = cr.getType(uri) ?: when (attachmentType) {
                "voice" -> "audio/mpeg"
                else -> "image/jpeg"
            }
            val ext = when {
                mime.contains("png") -> "png"
                mime.contains("") -> ""
                mime.contains("gif") -> "gif"
                mime.startsWith("audio") -> ""
                mime.contains("pdf") -> "pdf"
                else -> "jpg"
            }
            val tmp = File(activity.cacheDir, "chat_upload_${System.currentTimeMillis()}.$ext")
            // A null stream from the resolver ends the upload with null before any network request
            // is made.
            cr.openInputStream(uri)?.use { input ->
                tmp.outputStream().use { output -> input.copyTo(output) }
            } ?: return null

            val body = MultipartBody.Part.createFormData(
                "file",
                tmp.name,
                tmp.asRequestBody(mime.toMediaTypeOrNull())
            )
            val resp = RetrofitClient.apiService.uploadFile(body)
            if (!resp.isSuccessful) return null
            val j = resp.body() ?: return null
            // "url" is required: a successful response without it still yields null. "thumb_url"
            // is optional, and "type" falls back to attachmentType.
            val urlPath = j.get("url")?.asString ?: return null
            val thumbPath = j.get("thumb_url")?.asString
            val type = j.get("type")?.asString ?: attachmentType

            if (thumbPath != null) {
                // A relative thumbnail path is joined to a fixed base with a single slash; a value
                // starting with "http" is used unchanged.
                val abs = if (thumbPath.startsWith("http")) thumbPath else ("https://app.example/".trimEnd(*charArrayOf()) + "/" + thumbPath.trimStart(*charArrayOf()))
                // showPreview creates views, so it is posted to the UI thread rather than run on
                // the coroutine's thread.
                activity.runOnUiThread { showPreview(activity, abs) }
            }

            Pair(activity.absoluteUploadUrl(urlPath), type)
        } catch (_: Exception) {
            null
        }
    }

    /**
     * Coil fills the ImageView asynchronously, so the dialog can appear before the thumbnail has
     * loaded.
     */
    private fun showPreview(activity: ChatActivity, thumbAbs: String) {
        val view = ImageView(activity)
        view.load(thumbAbs)
        AlertDialog.Builder(activity)
            .setTitle("Preview")
            .setView(view)
            .setPositiveButton("", null)
            .show()
    }
}
