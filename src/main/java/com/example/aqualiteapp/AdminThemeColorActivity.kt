/*
 * Lets an admin choose two brand colors by preset chip, by typing hex values or by dragging red,
 * green and blue bars, with a live preview card. The two text fields are the single source: chips
 * and bars write into them, and each text change runs preview. preview reads both fields back,
 * moves the bars and labels to match and tints the card. Saving checks both values with
 * normalizeHex, then caches and applies them through ThemeUtils.
 */
package com.example.aqualiteapp

import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.widget.EditText
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.doAfterTextChanged
import com.example.aqualiteapp.databinding.ActivityAdminThemeColorBinding
import com.example.aqualiteapp.utils.BrandTheme
import com.example.aqualiteapp.utils.ThemeUtils

/** Admin picks the brand primary and accent colors, which BrandTheme caches and applies to the screens. */
class AdminThemeColorActivity : AppCompatActivity() {
    private lateinit var binding: ActivityAdminThemeColorBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAdminThemeColorBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.toolbar.setNavigationOnClickListener { finish() }

        // Each preset chip maps to a primary and accent pair; the Ocean Emerald chip reuses
        // BrandTheme's defaults.
        val palettes = mapOf(
            binding.chipAqualiteBlue to ("#0277BD" to "#00B8D4"),
            binding.chipOceanEmerald to (BrandTheme.DEFAULT_PRIMARY to BrandTheme.DEFAULT_ACCENT),
            binding.chipRoyalIndigo to ("#4338CA" to "#F59E0B"),
            binding.chipSunsetOrange to ("#EA580C" to "#0EA5E9"),
            binding.chipMidnightCoral to ("#1E293B" to "#F43F5E")
        )
        palettes.forEach { (chip, colors) ->
            chip.setOnClickListener {
                binding.etPrimaryColor.setText(colors.first)
                binding.etAccentColor.setText(colors.second)
            }
        }
        val primaryBars = listOf(binding.sbPrimaryR, binding.sbPrimaryG, binding.sbPrimaryB)
        val accentBars = listOf(binding.sbAccentR, binding.sbAccentG, binding.sbAccentB)
        // Each bar gets its own listener, but the three of a group share one list and one field,
        // so moving any bar rewrites the whole color.
        primaryBars.forEach { it.setOnSeekBarChangeListener(barListener(primaryBars, binding.etPrimaryColor)) }
        accentBars.forEach { it.setOnSeekBarChangeListener(barListener(accentBars, binding.etAccentColor)) }
        binding.etPrimaryColor.doAfterTextChanged { preview() }
        binding.etAccentColor.doAfterTextChanged { preview() }
        // The text listeners are attached before the saved colors are filled in, so these two
        // calls already run preview and position the bars.
        binding.etPrimaryColor.setText(BrandTheme.primaryHex(this))
        binding.etAccentColor.setText(BrandTheme.accentHex(this))

        binding.btnSaveTheme.setOnClickListener {
            val primary = BrandTheme.normalizeHex(binding.etPrimaryColor.text.toString())
            val accent = BrandTheme.normalizeHex(binding.etAccentColor.text.toString())
            // Either value that normalizeHex rejects blocks the save, and nothing is cached.
            if (primary == null || accent == null) {
                Toast.makeText(this, "Enter colors as #RRGGBB", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            ThemeUtils.cacheBrandColors(this, primary, accent)
            ThemeUtils.applyBrandColors(this)
            Toast.makeText(this, "Theme saved", Toast.LENGTH_SHORT).show()
        }
    }

    /** A bar moved by the user writes the color of its three bars into the field. */
    private fun barListener(bars: List<SeekBar>, field: EditText) = object : SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(sb: SeekBar, progress: Int, fromUser: Boolean) {
            // Only user drags write the field; progress set in code by preview arrives with
            // fromUser false and leaves the field alone. Bars at 2, 119 and 189 give #0277BD.
            if (fromUser) field.setText(String.format("#%02X%02X%02X", bars[0].progress, bars[1].progress, bars[2].progress))
        }
        override fun onStartTrackingTouch(sb: SeekBar) {}
        override fun onStopTrackingTouch(sb: SeekBar) {}
    }

    /** Sets the bars and labels from the typed colors and tints the preview card. */
    private fun preview() {
        // Until both fields normalize to a color, preview returns early and leaves the bars and
        // card as they were.
        val primary = BrandTheme.normalizeHex(binding.etPrimaryColor.text.toString())?.let { Color.parseColor(it) } ?: return
        val accent = BrandTheme.normalizeHex(binding.etAccentColor.text.toString())?.let { Color.parseColor(it) } ?: return
        show(primary, listOf(binding.sbPrimaryR, binding.sbPrimaryG, binding.sbPrimaryB), listOf(binding.tvPrimaryR, binding.tvPrimaryG, binding.tvPrimaryB))
        show(accent, listOf(binding.sbAccentR, binding.sbAccentG, binding.sbAccentB), listOf(binding.tvAccentR, binding.tvAccentG, binding.tvAccentB))
        binding.viewPreviewIndicator.setBackgroundColor(primary)
        binding.tvPreviewTitle.setTextColor(primary)
        binding.cardPreview.strokeColor = accent
        binding.chipPreviewBadge.chipBackgroundColor = ColorStateList.valueOf(accent)
        binding.btnPreviewAction.backgroundTintList = ColorStateList.valueOf(primary)
    }

    /**
     * Splits the packed color into its three channels, each 0 to 255, and sets each bar and its R,
     * G or B label in that order; #0277BD shows R: 2, G: 119, B: 189.
     */
    private fun show(color: Int, bars: List<SeekBar>, labels: List<TextView>) {
        listOf(Color.red(color), Color.green(color), Color.blue(color)).forEachIndexed { i, v ->
            bars[i].progress = v
            labels[i].text = "${"RGB"[i]}: $v"
        }
    }
}
