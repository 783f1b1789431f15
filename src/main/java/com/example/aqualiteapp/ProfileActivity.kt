/*
 * Shows and edits the signed-in user's profile. Name, phone, email, role and avatar come from the
 * user stored by SessionManager. Edits are saved to that session first, then sent to the server
 * through RetrofitClient, and the session is restored if the call fails. A new photo comes from
 * the camera or gallery launcher into uploadProfilePhoto, which copies it to a cache file, uploads
 * it, then records the returned URL with a second request. A small hydration tracker keeps today's
 * millilitres and a daily goal in the "HydrationPrefs" shared preferences. Delivered orders from
 * the server feed the impact counters, and onResume refreshes user, stats and hydration each time
 * the screen returns.
 */
package com.example.aqualiteapp

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.lifecycle.lifecycleScope
import coil.load
import coil.transform.CircleCropTransformation
import com.example.aqualiteapp.core.BaseActivity
import com.example.aqualiteapp.databinding.ActivityProfileBinding
import com.example.aqualiteapp.databinding.DialogEditFieldBinding
import com.example.aqualiteapp.features.settings.PrivacySettingsActivity
import com.example.aqualiteapp.features.settings.SecurityActivity
import com.example.aqualiteapp.models.Order
import com.example.aqualiteapp.models.User
import com.example.aqualiteapp.network.JsonExt
import com.example.aqualiteapp.network.RetrofitClient
import com.example.aqualiteapp.network.UpdateProfileRequest
import com.example.aqualiteapp.utils.Motion
import com.example.aqualiteapp.utils.SessionManager
import com.google.gson.reflect.TypeToken
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

/**
 * Every view handler reads binding, so nothing that touches views may run before onCreate assigns
 * it.
 */
class ProfileActivity : BaseActivity() {

    /**
     * Assigned in onCreate; as a lateinit property, reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: ActivityProfileBinding
    private lateinit var sessionManager: SessionManager
    /**
     * Held only in this field and never written to the session or server, so a new instance of the
     * activity starts again from this default text.
     */
    private var currentAbout = "Drinking pure water with Aqualite 💧"
    // ── Camera launcher ──────────────────────────────────────────────────────
    private val cameraImageUri: Uri by lazy {
        // Being lazy, the Uri is built once on first use, when the Context is ready. getUriForFile
        // throws IllegalArgumentException unless a FileProvider with this authority covers
        // cacheDir. The same Uri is the camera's output target and the source read back after
        // capture.
        val file = File(cacheDir, "temp_avatar_capture.jpg")
        FileProvider.getUriForFile(this, "${packageName}.fileprovider", file)
    }
    /**
     * Launchers must be registered before the activity is started, which is why they are property
     * initializers. TakePicture reports true only when the camera saved an image to the given Uri.
     */
    private val takePictureLauncher = registerForActivityResult(
        ActivityResultContracts.TakePicture()
    ) { success ->
        if (success) uploadProfilePhoto(cameraImageUri)
    }

    // ── Gallery launcher ─────────────────────────────────────────────────────
    private val pickImageLauncher = registerForActivityResult(
        ActivityResultContracts.GetContent()
    ) { uri ->
        uri?.let { uploadProfilePhoto(it) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityProfileBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Must be created before loadUserData and the other loaders below, which all read it.
        sessionManager = SessionManager(this)

        // ── Toolbar ──────────────────────────────────────────────────────────
        binding.toolbar.setNavigationOnClickListener { finish() }
        // Returning true marks the item as handled, and false leaves unknown items to other
        // handlers.
        binding.toolbar.setOnMenuItemClickListener { menuItem ->
            when (menuItem.itemId) {
                R.id.action_share -> {
                    shareProfile(); true
                }
                R.id.action_qr -> {
                    openProfileQr(); true
                }
                else -> false
            }
        }

        // Because onResume always follows onCreate, these loads run again right away on first
        // launch. setupHydrationGoal is needed here only to attach its button listeners.
        loadUserData()
        loadImpactStats()
        setupHydrationGoal()

        // Handle App Shortcuts intent
        if (savedInstanceState == null && intent?.getStringExtra("shortcut_action") == "log_glass") {
            // Checking savedInstanceState keeps a shortcut launch from logging a second glass when
            // the activity is recreated, for example on rotation, with the same intent.
            logOneGlass()
        }


        // ── Row click listeners ──────────────────────────────────────────────
        binding.fabChangePhoto.setOnClickListener { showPhotoOptions() }
        binding.ivAvatar.setOnClickListener       { showPhotoOptions() }
        binding.rowName.setOnClickListener  { editFullName() }
        binding.rowAbout.setOnClickListener { editAbout() }
        binding.rowPhone.setOnClickListener { editPhone() }
        binding.rowEmail.setOnClickListener { editEmail() }

        binding.cardQrCode.setOnClickListener {
            openProfileQr()
        }

        binding.btnPrivacy.setOnClickListener {
            startActivity(Intent(this, PrivacySettingsActivity::class.java))
        }
        binding.btnAccount.setOnClickListener {
            startActivity(Intent(this, SecurityActivity::class.java))
        }
    }

    override fun onResume() {
        super.onResume()
        // Refreshes data after returning from the privacy, security or QR screens started from
        // here.
        loadUserData()
        loadImpactStats()
        updateHydrationUI()
    }

    /**
     * With no stored user, the text and avatar views keep whatever they showed before, and only
     * the about line is set.
     */
    private fun loadUserData() {
        val user = sessionManager.getUser()
        user?.let {
            binding.tvName.text = it.full_name
            binding.tvPhone.text = it.phone
            binding.tvEmail.text = it.email
            // Capitalises only the first character, so "customer" becomes "Customer".
            binding.tvRoleBadge.text = it.role.replaceFirstChar { char -> char.uppercase() }

            // A null profile_photo skips loading and shows the placeholder drawable instead.
            it.profile_photo?.let { path ->
                // Ensure absolute URL for Coil
                val absolutePath = if (path.startsWith("http")) path else {
                    val baseUrl = "https://water-app.example/".trimEnd('/')
                    "$baseUrl/${path.trimStart('/')}"
                }

                // Coil loads asynchronously. The placeholder shows while loading and again if the
                // load fails, and the result is cropped to a circle.
                binding.ivAvatar.load(absolutePath) {
                    crossfade(true)
                    placeholder(R.drawable.ic_avatar_placeholder)
                    error(R.drawable.ic_avatar_placeholder)
                    transformations(CircleCropTransformation())
                }
            } ?: binding.ivAvatar.setImageResource(R.drawable.ic_avatar_placeholder)
        }
        binding.tvAbout.text = currentAbout
    }

    private fun setupHydrationGoal() {
        binding.btnLogGlass.setOnClickListener { logOneGlass() }
        
        binding.btnSetGoal.setOnClickListener {
            val input = EditText(this).apply { 
                hint = "" 
                inputType = android.text.InputType.TYPE_CLASS_NUMBER or android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL
            }
            // Input that doesn't parse as a float, including an empty field, saves a goal of 2.0
            // litres. A parsed entry such as "3.5" is stored as is.
            AlertDialog.Builder(this)
                .setTitle("Daily Goal (Liters)")
                .setView(input)
                .setPositiveButton("Set") { _, _ ->
                    val newGoal = input.text.toString().toFloatOrNull() ?: 2.0f
                    val prefs = getSharedPreferences("HydrationPrefs", Context.MODE_PRIVATE)
                    // apply writes to disk in the background but updates the in-memory preferences
                    // at once, so updateHydrationUI reads the new goal immediately.
                    prefs.edit().putFloat("goal_l", newGoal).apply()
                    updateHydrationUI()
                }
                .show()
        }
        updateHydrationUI()
    }

    private fun logOneGlass() {
        val prefs = getSharedPreferences("HydrationPrefs", Context.MODE_PRIVATE)
        val todayMl = prefs.getFloat("today_ml", 0f)
        // Each call adds 250 ml, with no cap at the goal; for example 1750 becomes 2000, and
        // further glasses go past it.
        val newMl = todayMl + 250f
        prefs.edit().putFloat("today_ml", newMl).apply()
        updateHydrationUI()
        Toast.makeText(this, "Logged 250ml! 💧", Toast.LENGTH_SHORT).show()
    }

    private fun updateHydrationUI() {
        val prefs = getSharedPreferences("HydrationPrefs", Context.MODE_PRIVATE)
        val todayMl = prefs.getFloat("today_ml", 0f)
        val goalL = prefs.getFloat("goal_l", 2.0f)
        
        val todayL = todayMl / 1000f
        binding.tvHydrationRatio.text = String.format("", todayL, goalL)
        // The bar works in millilitres: a 2.0 L goal gives max 2000, and 750 ml logged gives
        // progress 750. ProgressBar clamps progress that exceeds max.
        binding.pbHydration.max = (goalL * 1000).toInt()
        binding.pbHydration.progress = todayMl.toInt()
    }

    private fun loadImpactStats() {
        lifecycleScope.launch {
            try {
                // The request runs on the IO dispatcher, and the result is applied back on the
                // main thread, where lifecycleScope launched the coroutine.
                val response = withContext(Dispatchers.IO) { RetrofitClient.apiService.getOrders() }
                if (response.isSuccessful) {
                    // A null body, a missing or null "orders" field, or a parse failure all give
                    // an empty list, so both counters count up to 0. A failed response leaves the
                    // counters untouched.
                    val orders: List<Order> = response.body()?.let { json ->
                        if (json.has("orders") && !json.get("orders").isJsonNull) {
                            runCatching {
                                JsonExt.gson.fromJson<List<Order>?>(json.get("orders"), object : TypeToken<List<Order>>() {}.type)
                            }.getOrNull() ?: emptyList()
                        } else emptyList()
                    } ?: emptyList()
                    
                    // Status is compared in lowercase, so "Delivered" and "COMPLETED" both count.
                    val delivered = orders.filter { it.status.lowercase() == "delivered" || it.status.lowercase() == "completed" }
                    var totalLiters = 0.0
                    
                    delivered.forEach { order ->
                        val size = order.bottle_size.uppercase()
                        var liters = 0.0
                        if (size.contains("")) liters = size.replace("", "").toDoubleOrNull() ?: 0.0
                        totalLiters += liters * order.quantity
                    }
                    
                    // Estimate plastic saved as twice the liters
                    val plastic = (totalLiters * 2).toInt()
                    
                    // Animate
                    Motion.countUp(binding.tvImpactLiters, totalLiters.toLong())
                    // Both counters truncate. For example, 7.5 litres shows 7 litres and 15
                    // plastic.
                    Motion.countUp(binding.tvImpactPlastic, plastic.toLong())
                }
            } catch (e: Exception) {
                // Keep defaults or partial update
            }
        }
    }

    /**
     * The indices in the when below follow this array's order, so reordering the options means
     * updating those branches.
     */
    private fun showPhotoOptions() {
        val options = arrayOf("Take photo", "Choose from gallery", "Remove photo")
        AlertDialog.Builder(this)
            .setTitle("Profile photo")
            .setItems(options) { _, which ->
                when (which) {
                    // Every capture overwrites the same cache file behind cameraImageUri.
                    0 -> takePictureLauncher.launch(cameraImageUri)
                    1 -> pickImageLauncher.launch("image/*")
                    2 -> removeProfilePhoto()
                }
            }
            .show()
    }

    private fun uploadProfilePhoto(uri: Uri) {
        Toast.makeText(this, "Uploading...", Toast.LENGTH_SHORT).show()
        lifecycleScope.launch {
            val result = withContext(Dispatchers.IO) {
                try {
                    // The picked content is copied to a real file because the multipart body is
                    // built from a File. The same cache name is reused on each upload.
                    val tempFile = File(cacheDir, "temp_avatar.jpg")
                    contentResolver.openInputStream(uri)?.use { input ->
                        FileOutputStream(tempFile).use { output -> input.copyTo(output) }
                    }
                    val reqFile = tempFile.asRequestBody("image/jpeg".toMediaTypeOrNull())
                    val body = MultipartBody.Part.createFormData("file", tempFile.name, reqFile)
                    
                    // Two server steps. The upload returns "url" and "thumb_url", then
                    // updateAvatar records "url" on the profile. The result is "url" only when
                    // both succeed, and otherwise null.
                    val response = RetrofitClient.apiService.uploadFile(body)
                    if (response.isSuccessful) {
                        val responseBody = response.body()
                        val picUrl = responseBody?.get("url")?.asString
                        val thumbUrl = responseBody?.get("thumb_url")?.asString
                        picUrl?.let {
                            // If the avatar update fails, the result becomes null and "Upload
                            // failed" is shown, even though the file itself was uploaded.
                            if (!RetrofitClient.apiService.updateAvatar(mapOf("profile_photo" to it)).isSuccessful) return@let null
                            
                            // Load the thumbnail into the avatar right away
                            thumbUrl?.let { path ->
                                val absoluteThumb = if (path.startsWith("http")) path else {
                                    val baseUrl = "https://water-app.example/".trimEnd('/')
                                    "$baseUrl/${path.trimStart('/')}"
                                }
                                // This block runs on the IO dispatcher, so view work must be
                                // posted to the main thread.
                                runOnUiThread {
                                    binding.ivAvatar.load(absoluteThumb)
                                }
                            }
                            it
                        }
                    } else null
                } catch (e: Exception) {
                    null
                }
            }
            // The full URL saved here replaces the thumbnail once loadUserData reloads the avatar
            // from the session.
            if (result != null) {
                val user = sessionManager.getUser()
                user?.let { u ->
                    sessionManager.saveUser(u.copy(profile_photo = result))
                }
                loadUserData()
                Toast.makeText(this@ProfileActivity, "Photo updated", Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(this@ProfileActivity, "Upload failed", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Nothing is shown on failure, and the session and avatar stay unchanged. Only a successful
     * response clears the stored photo.
     */
    private fun removeProfilePhoto() {
        lifecycleScope.launch {
            val success = withContext(Dispatchers.IO) {
                try {
                    val resp = RetrofitClient.apiService.updateAvatar(mapOf("profile_photo" to ""))
                    resp.isSuccessful
                } catch (e: Exception) { false }
            }
            if (success) {
                sessionManager.getUser()?.let { user ->
                    sessionManager.saveUser(user.copy(profile_photo = null))
                }
                binding.ivAvatar.setImageResource(R.drawable.ic_avatar_placeholder)
                Toast.makeText(this@ProfileActivity, "Photo removed", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /* ---------------- DIALOGS ---------------- */

    private fun editFullName() {
        // showEditDialog already trims the text, so blank or whitespace-only input is ignored. The
        // label changes before the server answers.
        showEditDialog("Enter your name", binding.tvName.text.toString()) { newValue ->
            if (newValue.isNotBlank()) {
                binding.tvName.text = newValue
                updateRemoteProfile(name = newValue)
            }
        }
    }

    private fun editAbout() {
        val aboutOptions = arrayOf("Drinking pure water with Aqualite 💧", "Available", "Busy", "At work", "In a meeting", "Custom…")
        AlertDialog.Builder(this)
            .setTitle("Select About Status")
            .setItems(aboutOptions) { _, which ->
                if (which == aboutOptions.lastIndex) {
                    showEditDialog("Custom status", currentAbout) { custom ->
                        if (custom.isNotBlank()) {
                            currentAbout = custom
                            binding.tvAbout.text = currentAbout
                        }
                    }
                } else {
                    currentAbout = aboutOptions[which]
                    binding.tvAbout.text = currentAbout
                }
            }
            .show()
    }

    private fun editPhone() {
        // A non-blank value updates the label at once and then goes through updateRemoteProfile,
        // which can restore the old value.
        showEditDialog("Change phone number", binding.tvPhone.text.toString()) { newPhone ->
            if (newPhone.isNotBlank()) {
                binding.tvPhone.text = newPhone
                updateRemoteProfile(phone = newPhone)
            }
        }
    }

    private fun editEmail() {
        showEditDialog("Change email address", binding.tvEmail.text.toString()) { newEmail ->
            if (newEmail.isNotBlank()) {
                binding.tvEmail.text = newEmail
                updateRemoteProfile(email = newEmail)
            }
        }
    }

    /**
     * Pre-selecting the text lets typing replace it. The value passed to onSave is trimmed, so "
     * Ann " arrives as "Ann". Cancel calls nothing.
     */
    private fun showEditDialog(
        title: String,
        initialValue: String,
        onSave: (String) -> Unit
    ) {
        val dialogBinding =
            DialogEditFieldBinding.inflate(LayoutInflater.from(this))

        dialogBinding.etValue.setText(initialValue)
        dialogBinding.etValue.selectAll()

        AlertDialog.Builder(this)
            .setTitle(title)
            .setView(dialogBinding.root)
            .setPositiveButton("Save") { _, _ ->
                onSave(dialogBinding.etValue.text.toString().trim())
            }
            .setNegativeButton("Cancel", null)
            .show()
    }

    /**
     * The default nulls keep the stored values, so each caller changes one field while the request
     * still carries all three.
     */
    private fun updateRemoteProfile(name: String? = null, phone: String? = null, email: String? = null) {
        val user = sessionManager.getUser() ?: return
        val updatedUser = user.copy(
            full_name = name ?: user.full_name,
            phone = phone ?: user.phone,
            email = email ?: user.email
        )
        // The original user object is kept in the closure, so the failure branch below can restore
        // it.
        sessionManager.saveUser(updatedUser) // Update the local session right away

        lifecycleScope.launch {
            val ok = withContext(Dispatchers.IO) {
                try {
                    RetrofitClient.apiService.updateProfile(
                        UpdateProfileRequest(updatedUser.full_name, updatedUser.phone, updatedUser.email)
                    ).isSuccessful
                } catch (e: Exception) { false }
            }
            if (ok) {
                Toast.makeText(this@ProfileActivity, R.string.profile_updated, Toast.LENGTH_SHORT).show()
            } else {
                sessionManager.saveUser(user) // not saved: back to the values before the edit
                // Restoring only the session isn't enough, because the edit handlers already wrote
                // the new text into the views. This reload puts the old values back on screen.
                loadUserData()
                Toast.makeText(this@ProfileActivity, "Could not update profile", Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun openProfileQr() {
        val intent = Intent(this, ProfileQrActivity::class.java)
        startActivity(intent)
    }

    private fun shareProfile() {
        val user = sessionManager.getUser()
        val shareText = "Contact me on Aqualite App 💧:\nName: ${user?.full_name}\nPhone: ${user?.phone}\nDownload: https://water-app.example"
        val sendIntent: Intent = Intent().apply {
            action = Intent.ACTION_SEND
            putExtra(Intent.EXTRA_TEXT, shareText)
            type = "text/plain"
        }
        // The chooser lets the user pick the target app each time rather than using a default.
        val shareIntent = Intent.createChooser(sendIntent, "Share Profile via")
        startActivity(shareIntent)
    }
}
