/*
 * Builds the home screen: it inflates the view binding, starts the hero animations, and wires
 * buttons to other activities or to OrderFragment. It then launches separate coroutines in the
 * view lifecycle scope, one per section: products, categories, cart badge, team, testimonials,
 * branding, managed text, buy-again, abandoned cart and recommendations. Each coroutine fills its
 * views when its request returns, so sections appear in any order. Failures are mostly swallowed,
 * which leaves the layout's default content. The binding is usable only between onCreateView and
 * onDestroyView, which cancels the looping animators and drops the binding.
 */
package com.example.aqualiteapp.fragments

import android.animation.ObjectAnimator
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AnimationUtils
import android.widget.LinearLayout
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import coil.load
import com.example.aqualiteapp.AqualiteApp
import com.example.aqualiteapp.CartActivity
import com.example.aqualiteapp.EmptyBottlesActivity
import com.example.aqualiteapp.ProductAdapter
import com.example.aqualiteapp.ProductDetailActivity
import com.example.aqualiteapp.ProductListActivity
import com.example.aqualiteapp.R
import com.example.aqualiteapp.productsOf
import com.example.aqualiteapp.ReorderActivity
import com.example.aqualiteapp.adapters.TeamAdapter
import com.example.aqualiteapp.core.Resource
import com.example.aqualiteapp.databinding.FragmentHomeBinding
import com.example.aqualiteapp.features.loyalty.LoyaltyActivity
import com.example.aqualiteapp.features.search.HomeRecommendationAdapter
import com.example.aqualiteapp.features.search.SearchActivity
import com.example.aqualiteapp.features.wishlist.WishlistActivity
import com.example.aqualiteapp.models.Category
import com.example.aqualiteapp.models.HydrationStatus
import com.example.aqualiteapp.models.TeamMember
import com.example.aqualiteapp.models.Testimonial
import com.example.aqualiteapp.network.JsonExt
import com.example.aqualiteapp.network.RetrofitClient
import com.google.android.material.button.MaterialButton
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class HomeFragment : Fragment() {

    /**
     * Holds the binding only while the view exists; it is null before onCreateView and after
     * onDestroyView.
     */
    private var _binding: FragmentHomeBinding? = null
    /**
     * Keeps the infinite hero animators so onDestroyView can cancel them; otherwise they would
     * keep running against a destroyed view.
     */
    private val heroAnimators = mutableListOf<ObjectAnimator>()
    /**
     * Throws if read while _binding is null, so code that runs after a suspension must check
     * _binding first rather than use this getter.
     */
    internal val binding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        _binding = FragmentHomeBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs the setup steps before the click listeners are attached; setupTeam,
        // setupTestimonials and loadManagedContent only launch coroutines, so nothing here waits
        // on the network.
        setupAnimations()
        setupTeam()
        setupTestimonials()
        setupImmersiveMotion()
        loadManagedContent()
        wireQuickActions()

        // Order Now -> open OrderFragment
        binding.btnOrderNow.setOnClickListener {
            // Swaps OrderFragment into the host's fragmentContainer through the parent manager,
            // and adds the change to the back stack so Back returns to this screen.
            parentFragmentManager.beginTransaction()
                .replace(R.id.fragmentContainer, OrderFragment())
                .addToBackStack(null)
                .commit()
        }

        // Delivery prompt card -> open Order
        binding.deliveryPrompt.setOnClickListener {
            parentFragmentManager.beginTransaction()
                .replace(R.id.fragmentContainer, OrderFragment())
                .addToBackStack(null)
                .commit()
        }

        // Search -> open SearchActivity
        binding.searchCard.setOnClickListener {
            startActivity(Intent(requireContext(), SearchActivity::class.java))
        }

        // Cart -> open CartActivity
        binding.btnCart.setOnClickListener {
            startActivity(Intent(requireContext(), CartActivity::class.java))
        }

        // View All -> open ProductListActivity
        binding.btnViewAll?.setOnClickListener {
            startActivity(Intent(requireContext(), ProductListActivity::class.java))
        }

        // Load dynamic sections from API
        loadProducts()
        // These loaders are independent, and each launches its own coroutine, so a slow or failed
        // request delays or hides only its own section.
        loadCategories()
        loadCartCount()
        loadBuyAgain()
        loadAbandonedCartBanner()
        loadRecommendations()
        loadBranding()
        setupHydrationSummary()
    }

    private fun setupHydrationSummary() {
        val cv = binding.cvHydrationSummary
        val repo = (requireActivity().application as AqualiteApp).appContainer.hydrationRepository
        cv.setContent {
            // Shows the given initial status until the repository flow emits, then recomposes on
            // each new value.
            val status by repo.status.collectAsState(initial = HydrationStatus(0, 2500))
            com.example.aqualiteapp.features.hydration.HydrationSummaryView(
                status = status,
                onOpenFull = { startActivity(Intent(requireContext(), com.example.aqualiteapp.features.hydration.HydrationActivity::class.java)) }
            )
        }
    }

    private fun wireQuickActions() {
        // The button and the card both open ReorderActivity, so either one works when only one of
        // them exists in the layout.
        binding.btnBuyAgain?.setOnClickListener {
            startActivity(Intent(requireContext(), ReorderActivity::class.java))
        }
        binding.cardBuyAgain?.setOnClickListener {
            startActivity(Intent(requireContext(), ReorderActivity::class.java))
        }
        binding.btnWishlist?.setOnClickListener {
            startActivity(Intent(requireContext(), WishlistActivity::class.java))
        }
        binding.btnEmptyBottles?.setOnClickListener {
            startActivity(Intent(requireContext(), EmptyBottlesActivity::class.java))
        }
        binding.btnTrackCarbon?.setOnClickListener {
            startActivity(Intent(requireContext(), LoyaltyActivity::class.java))
        }
    }

    // ════════════════════════════════════════════
    // DATA LOADERS
    // ════════════════════════════════════════════

    private fun loadProducts() {
        viewLifecycleOwner.lifecycleScope.launch {
            // runCatching turns a network exception into a null response, which ends the load with
            // an empty list left in place.
            val resp = withContext(Dispatchers.IO) { runCatching { RetrofitClient.apiService.getProducts() }.getOrNull() }
            // An unsuccessful response has no body, so it exits here, and so does a body without a
            // products array.
            val arr = resp?.body()?.getAsJsonArray("products") ?: return@launch
            val products = productsOf(arr)
            // Guards against the view being torn down while the request was running.
            if (_binding == null) return@launch
            binding.rvProducts.layoutManager = LinearLayoutManager(requireContext())
            // A tap opens the detail screen with the product id under the "id" extra, the same key
            // loadRecommendations uses.
            binding.rvProducts.adapter = ProductAdapter(products) { product ->
                startActivity(Intent(requireContext(), ProductDetailActivity::class.java).putExtra("id", product.id))
            }
        }
    }

    private fun loadCategories() {
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                val resp = withContext(Dispatchers.IO) { RetrofitClient.apiService.getCategories() }
                // Exits before clearing the container, so on any failure the layout's existing
                // chips stay visible.
                if (!resp.isSuccessful) return@launch

                val body = resp.body() ?: return@launch
                // A missing or JSON-null categories field, or one that fails to parse, yields an
                // empty list; then only the All chip is shown.
                val cats: List<Category> = if (body.has("categories") && !body.get("categories").isJsonNull) {
                    val t = object : TypeToken<List<Category>>() {}.type
                    kotlin.runCatching { JsonExt.gson.fromJson<List<Category>>(body.get("categories"), t) }.getOrNull().orEmpty()
                } else {
                    emptyList()
                }
                if (!isAdded || _binding == null) return@launch

                // Clears the old chips first so that reloading the view never duplicates them.
                binding.catContainer.removeAllViews()
                // The All chip has a null slug, so its intent carries no filter extra and the
                // product list opens unfiltered.
                addCategoryChip("🚰 All", null)
                for (cat in cats) {
                    // Matches the slug in lowercase, so for example "Bulk" gets the drum icon; any
                    // slug not listed gets the box icon.
                    val icon = when (cat.slug.lowercase()) {
                        "water" -> "💧"
                        "bottled" -> "💧"
                        "bulk" -> "🛢️"
                        "dispenser" -> "🔌"
                        "accessories" -> "🥛"
                        else -> "📦"
                    }
                    addCategoryChip("$icon ${cat.name}", cat.slug)
                }
            } catch (_: Exception) {}
        }
    }

    private fun addCategoryChip(label: String, slug: String?) {
        val btn = MaterialButton(requireContext()).apply {
            text = label
            setOnClickListener {
                val intent = Intent(requireContext(), ProductListActivity::class.java)
                // Passes the category slug under the "size_filter" key; the null slug of the All
                // chip adds nothing.
                slug?.let { s -> intent.putExtra("size_filter", s) }
                startActivity(intent)
            }
            val params = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            // Converts 8 dp to pixels; at a density of 2.75 this is 22 px between chips.
            params.marginEnd = (8 * resources.displayMetrics.density).toInt()
            layoutParams = params
        }
        binding.catContainer.addView(btn)
    }

    private fun loadCartCount() {
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                val resp = withContext(Dispatchers.IO) { RetrofitClient.apiService.getCart() }
                if (resp.isSuccessful) {
                    val body = resp.body()
                    val items = body?.getAsJsonArray("items")
                    // A missing items array counts as 0 items.
                    val count = items?.size() ?: 0
                    binding.tvCartBadge.text = count.toString()
                    // Hides the badge at zero, so an empty cart shows no "0".
                    binding.tvCartBadge.visibility = if (count > 0) View.VISIBLE else View.GONE
                }
            } catch (_: Exception) {}
        }
    }

    private fun loadBuyAgain() {
        // Skips the load when this layout has no buy-again card, and hands the card to the
        // loadBuyAgain overload that takes it.
        val card = binding.cardBuyAgain ?: return
        viewLifecycleOwner.lifecycleScope.launch { loadBuyAgain(card) }
    }

    private fun loadBranding() {
        viewLifecycleOwner.lifecycleScope.launch {
            val resp = withContext(Dispatchers.IO) { runCatching { RetrofitClient.apiService.getBranding() }.getOrNull() }
            // A failed request, a missing body or a missing branding object leaves the default
            // company name.
            val branding = resp?.body()?.getAsJsonObject("branding") ?: return@launch
            // Passes the app name as the fallback value for company_name.
            binding.tvCompanyName.text = JsonExt.optString(branding, "company_name", getString(R.string.app_name))
        }
    }

    private fun loadManagedContent() {
        viewLifecycleOwner.lifecycleScope.launch {
            // Reads the managed settings map off the main thread, then applies it on the main
            // thread.
            val settings = withContext(Dispatchers.IO) {
                loadManagedSettings()
            }
            // Blank or missing values are skipped, so the layout's default text stays.
            settings["hero_title"]?.takeIf { it.isNotBlank() }?.let { binding.tvHeroTagline.text = it }
            settings["hero_subtitle"]?.takeIf { it.isNotBlank() }?.let { binding.tvHeroSubtitle.text = it }
            settings["about_mission"]?.takeIf { it.isNotBlank() }?.let { binding.tvAboutMission.text = it }
            settings["eco_slogan"]?.takeIf { it.isNotBlank() }?.let { binding.tvFooterSlogan.text = it }
            // Only values starting with "http" are loaded, which covers both http and https; the
            // crossfade fades from the current image.
            settings["hero_image_url"]?.takeIf { it.startsWith("http") }?.let { imageUrl ->
                binding.ivHeroBottle.load(imageUrl) { crossfade(true) }
            }
        }
    }

    // ════════════════════════════════════════════
    // ANIMATIONS
    // ════════════════════════════════════════════

    private fun setupAnimations() {
        // The framework fade-in runs once on the tagline each time the view is created.
        val fadeIn = AnimationUtils.loadAnimation(requireContext(), android.R.anim.fade_in)
        binding.tvHeroTagline.startAnimation(fadeIn)
    }

    private fun setupImmersiveMotion() {
        // Bobs the bottle between -10 and 12 px vertically, and REVERSE mode makes each
        // up-and-down swing take 2600 ms per direction.
        heroAnimators += ObjectAnimator.ofFloat(binding.ivHeroBottle, View.TRANSLATION_Y, -10f, 12f).apply {
            duration = 2600L
            repeatCount = ObjectAnimator.INFINITE
            repeatMode = ObjectAnimator.REVERSE
            interpolator = AccelerateDecelerateInterpolator()
            start()
        }
        // Tilts the bottle between -2 and 2 degrees; its period differs from the bob, so the two
        // motions drift in and out of phase.
        heroAnimators += ObjectAnimator.ofFloat(binding.ivHeroBottle, View.ROTATION, -2f, 2f).apply {
            duration = 3400L
            repeatCount = ObjectAnimator.INFINITE
            repeatMode = ObjectAnimator.REVERSE
            interpolator = AccelerateDecelerateInterpolator()
            start()
        }
        // Scroll offset drives a parallax shift and a tagline fade.
        binding.homeScroll.setOnScrollChangeListener { _, _, scrollY, _, _ ->
            binding.ivHeroBottle.translationX = (-scrollY.coerceAtMost(160) * 0.12f)
            // Fades 1 - scrollY/500, floored at 0.55; scrollY 100 gives 0.8, and from 225 onward
            // the alpha stays at 0.55.
            binding.tvHeroTagline.alpha = (1f - scrollY / 500f).coerceIn(0.55f, 1f)
        }
    }

    private fun setupTeam() {
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                val resp = withContext(Dispatchers.IO) { RetrofitClient.apiService.getTeam() }
                if (!resp.isSuccessful) return@launch
                val body = resp.body()
                // A missing or JSON-null team field, or one that fails to parse, gives an empty
                // adapter rather than an error.
                val list: List<TeamMember> = if (body != null && body.has("team") && !body.get("team").isJsonNull) {
                    val t = object : TypeToken<List<TeamMember>>() {}.type
                    kotlin.runCatching { JsonExt.gson.fromJson<List<TeamMember>>(body.get("team"), t) }.getOrNull().orEmpty()
                } else {
                    emptyList()
                }
                binding.rvTeam.adapter = TeamAdapter(list)
            } catch (_: Exception) {}
        }
    }

    private fun setupTestimonials() {
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                val resp = withContext(Dispatchers.IO) { RetrofitClient.apiService.getTestimonials() }
                if (!resp.isSuccessful) return@launch
                val body = resp.body()
                // Follows the same fallback as the team list: an absent, null or unparsable
                // testimonials field gives an empty list.
                val list: List<Testimonial> = if (body != null && body.has("testimonials") && !body.get("testimonials").isJsonNull) {
                    val t = object : TypeToken<List<Testimonial>>() {}.type
                    kotlin.runCatching { JsonExt.gson.fromJson<List<Testimonial>>(body.get("testimonials"), t) }.getOrNull().orEmpty()
                } else {
                    emptyList()
                }
                binding.vpTestimonials.adapter = com.example.aqualiteapp.adapters.TestimonialAdapter(list)
            } catch (_: Exception) {}
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancels the infinite animators, then clears the list so that a recreated view starts
        // with only its own animators.
        heroAnimators.forEach { it.cancel() }
        heroAnimators.clear()
        // Nulling the binding lets the old views be released; the _binding checks in the loaders
        // rely on this.
        _binding = null
    }

    private fun loadAbandonedCartBanner() {
        // Reads the banner now, while the binding is known to be valid, and passes it to the
        // loadAbandonedCartBanner overload inside the coroutine.
        val banner = binding.bannerAbandoned
        viewLifecycleOwner.lifecycleScope.launch { loadAbandonedCartBanner(banner) }
    }

    /** Personalized "Recommended for you" row. Hidden until the engine has products to show. */
    private fun loadRecommendations() {
        // Returns when this layout lacks either the list or its title.
        val rv = binding.rvRecommendations ?: return
        val title = binding.tvRecommendations ?: return
        viewLifecycleOwner.lifecycleScope.launch {
            val app = requireActivity().application as? AqualiteApp ?: return@launch
            val repo = app.appContainer.searchRepository
            // Only Success changes visibility; any other Resource result leaves both views as the
            // layout set them.
            when (val r = repo.recommendations()) {
                is Resource.Success -> {
                    val items = r.data.items
                    if (items.isEmpty()) {
                        title.visibility = View.GONE
                        rv.visibility = View.GONE
                    } else {
                        title.visibility = View.VISIBLE
                        rv.visibility = View.VISIBLE
                        // The horizontal layout manager is set only when there are items, just
                        // before the adapter.
                        rv.layoutManager = LinearLayoutManager(
                            requireContext(), LinearLayoutManager.HORIZONTAL, false
                        )
                        rv.adapter = HomeRecommendationAdapter(items) { hit ->
                            startActivity(
                                Intent(requireContext(), ProductDetailActivity::class.java)
                                    .putExtra("id", hit.id)
                            )
                        }
                    }
                }
                else -> Unit
            }
        }
    }
}
