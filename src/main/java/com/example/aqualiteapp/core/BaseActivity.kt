package com.example.aqualiteapp.core

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.example.aqualiteapp.AqualiteApp
import com.example.aqualiteapp.utils.LocaleHelper
import com.example.aqualiteapp.utils.ThemeUtils
import com.google.android.material.snackbar.Snackbar
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.first

/**
 * Base Activity cho toàn bộ app.
 *
 * Áp dụng ngôn ngữ đã lưu, theme, màu thương hiệu cho thanh trạng thái,
 * và kiểm tra chế độ bảo trì khi Activity bắt đầu.
 * Super-admin bỏ qua MaintenanceActivity để luôn vào được app.
 */
abstract class BaseActivity : AppCompatActivity() {

    /**
     * Runs before onCreate, so the saved language is read synchronously from SharedPreferences
     * instead of through the async preference flow.
     */
    override fun attachBaseContext(newBase: Context) {
        // Đọc cache locale ĐỒNG BỘ để toàn bộ UI ngay lập tức bằng
        // ngôn ngữ đang chọn.
        val lang = newBase
            .getSharedPreferences("AqualitePrefs", Context.MODE_PRIVATE)
            .getString("language_cache", "") ?: ""
        super.attachBaseContext(LocaleHelper.wrap(newBase, lang))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Called before super.onCreate so edge-to-edge is in place before any subclass sets its
        // content.
        enableEdgeToEdge()

        super.onCreate(savedInstanceState)

        // Đọc preference và cập nhật theme ngay
        val app = applicationContext as? AqualiteApp
        val prefs = app?.appContainer?.appPreferences

        // Sử dụng lifecycleScope.launch để lấy flow
        this.lifecycleScope.launch {
            // first() applies the current theme once, and later changes are not observed here. If
            // the app preferences are missing, nothing is applied.
            prefs?.themeMode?.first()?.let { themeMode ->
                ThemeUtils.applyTheme(themeMode)
            }
        }
    }

    override fun onStart() {
        super.onStart()

        // Áp dụng màu thương hiệu cho Activity sau khi view đã được dựng.
        window.decorView.post {
            // Runs on every onStart, so brand colors are applied again whenever the Activity
            // returns.
            com.example.aqualiteapp.utils.BrandTheme.applyToActivity(this)
        }

        // Kiểm tra bảo trì khi bắt đầu Activity (toàn bộ Activity đều thừa kế từ đây).
        // Super-admin sẽ bỏ qua cổng bảo trì => luôn có thể sử dụng app.
        val session = com.example.aqualiteapp.utils.SessionManager(this)
        // MaintenanceActivity is excluded so it does not relaunch itself in a loop. This check
        // repeats on every onStart.
        if (session.isLoggedIn() && session.getRole() != "super_admin" && this !is com.example.aqualiteapp.MaintenanceActivity) {
            lifecycleScope.launch {
                // Any network, parse or shape failure counts as no maintenance, so errors never
                // lock users out.
                val isMaint = kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) {
                    try {
                        val res = com.example.aqualiteapp.network.RetrofitClient.apiService.getSettings()
                        val json = res.body()
                        if (json != null && json.has("settings") && !json.get("settings").isJsonNull) {
                            val type =
                                object : com.google.gson.reflect.TypeToken<Map<String, Map<String, String>>>() {}.type
                            val settings = kotlin.runCatching {
                                com.example.aqualiteapp.network.JsonExt.gson.fromJson<Map<String, Map<String, String>>>(
                                    json.get("settings"),
                                    type
                                )
                            }.getOrNull()
                            // Only the exact string "1" enables maintenance.
                            settings?.get("global")?.get("maintenance_enabled") == "1"
                        } else {
                            false
                        }
                    } catch (_: Exception) {
                        false
                    }
                }

                if (isMaint) {
                    val intent = android.content.Intent(
                        this@BaseActivity,
                        com.example.aqualiteapp.MaintenanceActivity::class.java
                    )
                    // Clearing the task removes the back stack, so Back cannot return past the
                    // maintenance screen.
                    intent.addFlags(
                        android.content.Intent.FLAG_ACTIVITY_NEW_TASK or android.content.Intent.FLAG_ACTIVITY_CLEAR_TASK
                    )
                    startActivity(intent)
                    finish()
                }
            }
        }

        // Super-admin: hiển thị Snackbar báo chế độ admin
        if (session.isLoggedIn() && session.getRole() == "super_admin") {
            try {
                // Falls back to the decor view, and any error is swallowed so the notice cannot
                // break onStart.
                val root = findViewById<View>(android.R.id.content) ?: window.decorView
                Snackbar.make(root, "Admin mode — drag handles enabled", Snackbar.LENGTH_INDEFINITE)
                    .setAction("Dismiss") { }
                    .show()
            } catch (_: Exception) {
            }
        }
    }
}
