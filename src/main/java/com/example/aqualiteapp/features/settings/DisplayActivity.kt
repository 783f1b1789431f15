/*
 * Settings screen for theme, item layout and language, backed by AppPreferences from the app
 * container. onCreate shows the stored theme and layout in radio groups, then wires listeners that
 * write changes back. A theme or language change is saved, applied, and followed by recreate() so
 * the new look or locale takes effect, while a layout change is only saved and confirmed with a
 * toast. The local loaded flag is shared by the startup coroutine and both group listeners.
 */
package com.example.aqualiteapp.features.settings

import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.example.aqualiteapp.AqualiteApp
import com.example.aqualiteapp.R
import com.example.aqualiteapp.data.local.AppPreferences
import com.example.aqualiteapp.databinding.ActivityDisplayBinding
import com.example.aqualiteapp.network.RetrofitClient
import com.example.aqualiteapp.utils.LocaleHelper
import com.example.aqualiteapp.utils.ThemeUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class DisplayActivity : AppCompatActivity() {

    private lateinit var binding: ActivityDisplayBinding
    lateinit var prefs: AppPreferences

    override fun onCreate(s: Bundle?) {
        super.onCreate(s)
        binding = ActivityDisplayBinding.inflate(layoutInflater)
        setContentView(binding.root)
        prefs = (application as AqualiteApp).appContainer.appPreferences

        // The listeners below ignore changes until the stored values have been shown, in a posted
        // task after the views restore their saved state.
        var loaded = false
        lifecycleScope.launch(Dispatchers.Main) {
            // Any value other than "light" or "dark" shows as rbSystem, which the listener's else
            // branch maps back to "system".
            binding.rgTheme.check(when (prefs.themeMode.first()) {
                "light" -> R.id.rbLight
                "dark"  -> R.id.rbDark
                else    -> R.id.rbSystem
            })
            // Any layout value other than "list" or "compact", including an unset one, shows as
            // rbGrid.
            binding.rgLayout.check(when (prefs.layoutMode.first()) {
                "list"    -> R.id.rbList
                "compact" -> R.id.rbCompact
                else      -> R.id.rbGrid
            })
            // This is set only after both check() calls, since those calls fire the change
            // listeners, which would otherwise save the same values and recreate the screen.
            loaded = true
        }

        binding.toolbar.setNavigationOnClickListener { finish() }

        binding.rgTheme.setOnCheckedChangeListener { _, id ->
            if (!loaded) return@setOnCheckedChangeListener
            val mode = when (id) { R.id.rbLight -> "light"; R.id.rbDark -> "dark"; else -> "system" }
            // The mode is saved before recreate() so the rebuilt activity reads the new value.
            lifecycleScope.launch { prefs.setThemeMode(mode); ThemeUtils.applyTheme(mode); recreate() }
        }

        binding.rgLayout.setOnCheckedChangeListener { _, id ->
            if (!loaded) return@setOnCheckedChangeListener
            val mode = when (id) { R.id.rbList -> "list"; R.id.rbCompact -> "compact"; else -> "grid" }
            lifecycleScope.launch { prefs.setLayoutMode(mode); Toast.makeText(this@DisplayActivity, "Layout saved", Toast.LENGTH_SHORT).show() }
        }

        // These buttons react to clicks rather than checked changes, so they switch language only
        // when tapped.
        binding.rbEn.setOnClickListener { switchLang("en") }
        binding.rbSw.setOnClickListener { switchLang("sw") }
        binding.rbFr.setOnClickListener { switchLang("fr") }
        binding.rbAr.setOnClickListener { switchLang("ar") }
        binding.rbHi.setOnClickListener { switchLang("hi") }
        binding.rbZh.setOnClickListener { switchLang("zh") }
        binding.rbEs.setOnClickListener { switchLang("es") }
        binding.rbPt.setOnClickListener { switchLang("pt") }
    }

    private fun switchLang(code: String) {
        lifecycleScope.launch {
            // The preference and locale are applied before the request, so the language changes
            // even if saving to the server fails; recreate() runs once the call returns or throws.
            prefs.setLanguage(code)
            LocaleHelper.applyLocale(this@DisplayActivity, code)
            // Failures while saving the setting on the server are ignored.
            try { RetrofitClient.apiService.saveUserSettings(mapOf("key" to "language", "value" to code)) } catch (_: Exception) {}
            recreate()
        }
    }
}
