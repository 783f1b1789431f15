/*
 * Stores a primary and an accent colour as hex strings in shared preferences and paints an
 * activity's system bars and Material widgets with them. cacheColors validates and writes both
 * values, and the hex getters read them back, falling back to the defaults when nothing is stored.
 * applyToActivity turns the cached strings into colours, sets the status and navigation bars, then
 * walks the content view tree depth-first through tintTree. It finishes by passing the same root
 * to Motion.enableCardLift. Colours cached before applyToActivity runs appear on that screen;
 * until then the defaults are used.
 */
package com.example.aqualiteapp.utils

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import androidx.core.graphics.ColorUtils
import androidx.core.view.WindowCompat
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.button.MaterialButton
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.navigation.NavigationView
import java.util.Locale

/**
 * Brand theming (primary / accent), cached in shared preferences so
 * [applyToActivity] is cheap on every screen.
 */
object BrandTheme {

    /**
     * Every reader and writer here opens this one file, so the two keys below only ever hold
     * normalized hex strings or the defaults.
     */
    private const val PREFS = "AqualitePrefs"
    private const val KEY_PRIMARY = "theme_primary_cache"
    private const val KEY_ACCENT = "theme_accent_cache"

    const val DEFAULT_PRIMARY = "#0E9F9A"
    const val DEFAULT_ACCENT = "#F97316"

    /**
     * Blank or unparsable input stores the matching default instead. apply() writes to disk in the
     * background, but it updates the in-memory values at once, so an immediate read sees them.
     */
    fun cacheColors(context: Context, primary: String, accent: String) {
        context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit()
            .putString(KEY_PRIMARY, normalizeHex(primary) ?: DEFAULT_PRIMARY)
            .putString(KEY_ACCENT, normalizeHex(accent) ?: DEFAULT_ACCENT)
            .apply()
    }

    fun primaryHex(context: Context): String =
        context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .getString(KEY_PRIMARY, DEFAULT_PRIMARY) ?: DEFAULT_PRIMARY

    fun accentHex(context: Context): String =
        context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .getString(KEY_ACCENT, DEFAULT_ACCENT) ?: DEFAULT_ACCENT

    /**
     * A stored string that Color.parseColor rejects gives the default colour rather than an
     * exception.
     */
    fun primaryColor(context: Context): Int = parseColor(primaryHex(context), Color.parseColor(DEFAULT_PRIMARY))
    fun accentColor(context: Context): Int = parseColor(accentHex(context), Color.parseColor(DEFAULT_ACCENT))

    fun applyToActivity(activity: Activity) {
        val primary = primaryColor(activity)
        val accent = accentColor(activity)
        // Mixes 18% black into the primary, so each channel keeps 82% of its value; for example,
        // 200 becomes 164.
        val darkPrimary = ColorUtils.blendARGB(primary, Color.BLACK, 0.18f)
        val lightPrimary = isColorLight(primary)

        activity.window.statusBarColor = darkPrimary
        activity.window.navigationBarColor = Color.WHITE
        val controller = WindowCompat.getInsetsController(activity.window, activity.window.decorView)
        // The status bar gets light icons because it sits on the darkened primary; the navigation
        // bar gets dark icons because it is set to white.
        controller.isAppearanceLightStatusBars = false
        controller.isAppearanceLightNavigationBars = true

        // Without a content view, tinting and card lifts are both skipped.
        val root = activity.findViewById<View>(android.R.id.content) ?: return
        tintTree(root, primary, accent, lightPrimary)
        Motion.enableCardLift(root)
    }

    private fun tintTree(
        view: View,
        primary: Int,
        accent: Int,
        lightPrimary: Boolean
    ) {
        // Only the first matching branch runs, and any other view type is left as it is. Every
        // view is still recursed into afterwards.
        when (view) {
            is MaterialToolbar -> {
                // Picks black text and icons on a light primary and white on a dark one, so the
                // toolbar stays readable.
                val onPrimary = if (lightPrimary) Color.BLACK else Color.WHITE
                view.setBackgroundColor(primary)
                view.setTitleTextColor(onPrimary)
                view.setNavigationIconTint(onPrimary)
                view.overflowIcon?.setTint(onPrimary)
            }
            is BottomNavigationView -> {
                // An alpha of 40 out of 255 draws the active indicator at about 16% opacity.
                view.itemActiveIndicatorColor = ColorStateList.valueOf(ColorUtils.setAlphaComponent(primary, 40))
                view.itemIconTintList = colorStateList(primary, Color.parseColor("#64748B"))
                view.itemTextColor = colorStateList(primary, Color.parseColor("#64748B"))
            }
            is NavigationView -> {
                view.itemIconTintList = colorStateList(primary, Color.parseColor("#64748B"))
                view.itemTextColor = colorStateList(primary, Color.parseColor("#0F172A"))
            }
            is FloatingActionButton -> {
                view.backgroundTintList = ColorStateList.valueOf(accent)
                view.imageTintList = ColorStateList.valueOf(Color.WHITE)
            }
            is MaterialButton -> {
                // Only filled buttons with no stroke, an id, and a matching resource name are
                // recoloured. The NO_ID check runs first, so the name lookup is never tried for a
                // view without an id.
                if (view.strokeWidth <= 0 && view.id != View.NO_ID && resourcesNameLooksPrimary(view)) {
                    view.backgroundTintList = ColorStateList.valueOf(primary)
                    view.setTextColor(Color.WHITE)
                }
            }
        }
        // Containers are tinted first and their children afterwards, so nested toolbars and
        // buttons are reached as well.
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                tintTree(view.getChildAt(i), primary, accent, lightPrimary)
            }
        }
    }

    /**
     * The name must start with lowercase "btn" and contain one of the keywords in any case. For
     * example, "btnSaveAddress" matches but "saveBtn" does not. An id with no resource entry
     * throws, and the catch turns that into false.
     */
    private fun resourcesNameLooksPrimary(view: MaterialButton): Boolean {
        return try {
            val name = view.resources.getResourceEntryName(view.id)
            name.startsWith("btn") && (
                name.contains("Primary", ignoreCase = true) ||
                    name.contains("Submit", ignoreCase = true) ||
                    name.contains("Save", ignoreCase = true) ||
                    name.contains("Checkout", ignoreCase = true) ||
                    name.contains("Next", ignoreCase = true) ||
                    name.contains("Confirm", ignoreCase = true) ||
                    name == "btnPlaceOrder"
                )
        } catch (_: Exception) {
            false
        }
    }

    /**
     * Trims the input, adds a missing "#", and uppercases the result. For example, " ff8800 "
     * becomes "#FF8800", and anything parseColor rejects gives null.
     */
    fun normalizeHex(raw: String?): String? {
        if (raw.isNullOrBlank()) return null
        var hex = raw.trim()
        if (!hex.startsWith("#")) hex = "#$hex"
        return try {
            // parseColor is called only to validate the string; its result is thrown away.
            Color.parseColor(hex).let { hex.uppercase(Locale.ROOT) }
        } catch (_: Exception) {
            null
        }
    }

    private fun parseColor(hex: String, fallback: Int): Int =
        try {
            Color.parseColor(hex)
        } catch (_: Exception) {
            fallback
        }

    /**
     * Luminance runs from 0 to 1, and anything above 0.55 counts as light.
     */
    private fun isColorLight(color: Int): Boolean = ColorUtils.calculateLuminance(color) > 0.55

    /**
     * The first row that matches wins. Checked or selected items get the selected colour, and the
     * empty row catches every other state, so it must stay last.
     */
    private fun colorStateList(selected: Int, unselected: Int): ColorStateList =
        ColorStateList(
            arrayOf(
                intArrayOf(android.R.attr.state_checked),
                intArrayOf(android.R.attr.state_selected),
                intArrayOf()
            ),
            intArrayOf(selected, selected, unselected)
        )
}
