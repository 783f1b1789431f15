/*
 * Runs a short first-run walkthrough: a pager of pages built from the pages list, a row of dots
 * that follows the current page, and a button that advances or finishes. Finishing, from the last
 * page or by Skip, stores a flag in the AqualitePrefs preferences and replaces this screen with
 * the login screen.
 */
package com.example.aqualiteapp

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.example.aqualiteapp.databinding.ActivityOnboardingBinding
import com.example.aqualiteapp.databinding.ItemOnboardingPageBinding

/** First-run pages. Done or Skip records `onboarding_complete`, which SplashActivity reads, then opens login. */
class OnboardingActivity : AppCompatActivity() {

    private lateinit var binding: ActivityOnboardingBinding

    // Image, title and text of each page.
    private val pages = listOf(
        Triple(R.drawable.ic_water, "Pure water, delivered", "Order fresh drinking water from certified local suppliers."),
        Triple(R.drawable.ic_order, "Order in seconds", "Pick a bottle size, a quantity and a delivery window."),
        Triple(R.drawable.ic_delivery, "Track every delivery", "Follow your order from dispatch to your door.")
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityOnboardingBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.viewPager.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            // Each holder is an anonymous ViewHolder over a freshly inflated page; the binding is
            // recreated from its itemView in onBindViewHolder instead of being kept on the holder.
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
                object : RecyclerView.ViewHolder(ItemOnboardingPageBinding.inflate(layoutInflater, parent, false).root) {}

            override fun getItemCount() = pages.size

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                val page = ItemOnboardingPageBinding.bind(holder.itemView)
                val (image, title, text) = pages[position]
                page.ivPageImage.setImageResource(image)
                page.tvPageTitle.text = title
                page.tvPageText.text = text
            }
        }

        // One dot per page, added in page order, so a dot's child index equals its page's
        // position.
        repeat(pages.size) {
            binding.layoutDots.addView(TextView(this).apply { text = "●"; setPadding(6, 0, 6, 0) })
        }
        binding.viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // The selected page's dot is fully opaque and the rest are dimmed; on the last
                // page the button reads Get started.
                binding.layoutDots.children.forEachIndexed { i, dot -> dot.alpha = if (i == position) 1f else 0.3f }
                binding.btnNext.text = if (position == pages.lastIndex) "Get started" else "Next"
            }
        })

        binding.btnNext.setOnClickListener {
            val current = binding.viewPager.currentItem
            // Before the last page this moves forward one page; on the last page the same tap
            // finishes onboarding.
            if (current < pages.lastIndex) binding.viewPager.currentItem = current + 1 else finishOnboarding()
        }
        binding.btnSkip.setOnClickListener { finishOnboarding() }
    }

    private fun finishOnboarding() {
        // apply writes the flag asynchronously, and finish then removes this screen so Back from
        // login does not return here.
        getSharedPreferences("AqualitePrefs", Context.MODE_PRIVATE)
            .edit().putBoolean("onboarding_complete", true).apply()
        startActivity(Intent(this, LoginActivity::class.java))
        finish()
    }
}
