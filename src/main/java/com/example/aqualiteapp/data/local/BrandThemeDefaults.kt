package com.example.aqualiteapp.data.local

/**
 * Default brand palette as hex colour strings.
 */
object BrandThemeDefaults {
    /**
     * Colours are #RRGGBB strings with no alpha channel.
     */
    const val PRIMARY = "#0288D1"
    const val ACCENT = "#00BCD4"
}
