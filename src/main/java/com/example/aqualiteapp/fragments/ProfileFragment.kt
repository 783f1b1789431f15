/*
 * Shows the signed-in user's name, email and avatar, and turns the profile menu into a launcher
 * for other screens, a logout confirmation and an account-deletion request. User data comes from
 * SessionManager and is drawn into the view binding by loadUserData. onViewCreated creates the
 * SessionManager before the first load, and onResume reloads once it exists. The binding lives
 * from onCreateView to onDestroyView, so binding-based code must run only while the view exists.
 * Logout and a successful deletion both clear the session, open LoginActivity and finish the host
 * activity.
 */
package com.example.aqualiteapp.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import coil.load
import coil.transform.CircleCropTransformation
import com.example.aqualiteapp.LoginActivity
import com.example.aqualiteapp.CustomerOrdersActivity
import com.example.aqualiteapp.GiftCardsActivity
import com.example.aqualiteapp.ManageAddressesActivity
import com.example.aqualiteapp.ProfileActivity
import com.example.aqualiteapp.R
import com.example.aqualiteapp.ReviewsActivity
import com.example.aqualiteapp.VoiceOrderActivity
import com.example.aqualiteapp.databinding.FragmentProfileBinding
import com.example.aqualiteapp.features.chat.ChatListActivity
import com.example.aqualiteapp.features.loyalty.LoyaltyActivity
import com.example.aqualiteapp.features.payment.PaymentMethodsActivity
import com.example.aqualiteapp.features.settings.SettingsActivity
import com.example.aqualiteapp.features.subscriptions.SubscriptionsActivity
import com.example.aqualiteapp.features.wishlist.WishlistActivity
import com.example.aqualiteapp.network.RetrofitClient
import com.example.aqualiteapp.utils.SessionManager
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputEditText
import kotlinx.coroutines.launch

class ProfileFragment : Fragment() {

    private var _binding: FragmentProfileBinding? = null
    /**
     * Non-null view of _binding; it throws if read before onCreateView or after onDestroyView has
     * cleared it.
     */
    private val binding get() = _binding!!
    /**
     * Assigned in onViewCreated; onResume checks isInitialized before using it.
     */
    lateinit var sessionManager: SessionManager

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentProfileBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        sessionManager = SessionManager(requireContext())

        loadUserData()

        binding.btnMenu.setOnClickListener {
            // The drawer belongs to the host activity, not this fragment's layout; if no view has
            // that id the lookup yields null and the tap does nothing.
            val drawerLayout = requireActivity().findViewById<androidx.drawerlayout.widget.DrawerLayout>(R.id.drawerLayout)
            drawerLayout?.openDrawer(android.view.Gravity.START)
        }

        binding.btnEditProfile.setOnClickListener {
            startActivity(Intent(requireContext(), ProfileActivity::class.java))
        }

        binding.btnManageAddresses.setOnClickListener {
            startActivity(Intent(requireContext(), ManageAddressesActivity::class.java))
        }

        binding.btnOrderHistory.setOnClickListener {
            startActivity(Intent(requireContext(), CustomerOrdersActivity::class.java))
        }

        binding.btnSubscriptions.setOnClickListener {
            startActivity(Intent(requireContext(), SubscriptionsActivity::class.java))
        }

        binding.btnRewards.setOnClickListener {
            startActivity(Intent(requireContext(), LoyaltyActivity::class.java))
        }

        binding.btnSettings.setOnClickListener {
            startActivity(Intent(requireContext(), SettingsActivity::class.java))
        }

        binding.btnChats.setOnClickListener {
            startActivity(Intent(requireContext(), ChatListActivity::class.java))
        }

        binding.btnReviews.setOnClickListener {
            startActivity(Intent(requireContext(), ReviewsActivity::class.java))
        }

        binding.btnGiftCards.setOnClickListener {
            startActivity(Intent(requireContext(), GiftCardsActivity::class.java))
        }

        binding.btnWishlist.setOnClickListener {
            startActivity(Intent(requireContext(), WishlistActivity::class.java))
        }

        binding.btnPaymentMethods.setOnClickListener {
            startActivity(Intent(requireContext(), PaymentMethodsActivity::class.java))
        }

        binding.btnVoice.setOnClickListener {
            startActivity(Intent(requireContext(), VoiceOrderActivity::class.java))
        }

        binding.btnLogout.setOnClickListener {
            MaterialAlertDialogBuilder(requireContext())
                .setTitle("Log out?")
                .setMessage("You will need to sign in again to access your account.")
                .setNegativeButton("Stay signed in", null)
                .setPositiveButton("Log out") { _, _ ->
                    sessionManager.logout()
                    // Finishing the host activity right after starting login means Back from the
                    // login screen does not land on this signed-out profile.
                    startActivity(Intent(requireContext(), LoginActivity::class.java))
                    requireActivity().finish()
                }
                .show()
        }

        binding.btnDeleteAccount.setOnClickListener {
            confirmDeleteAccount()
        }
    }

    private fun confirmDeleteAccount() {
        // Built in code rather than inflated, and wrapped in a LinearLayout so horizontal padding
        // can inset it inside the dialog.
        val input = TextInputEditText(requireContext()).apply { hint = "Tell us why (required)"; minLines = 3 }
        val container = android.widget.LinearLayout(requireContext()).apply {
            orientation = android.widget.LinearLayout.VERTICAL
            // setPadding takes raw pixels, so the inset varies with screen density.
            setPadding(48, 12, 48, 0)
            addView(input)
        }
        MaterialAlertDialogBuilder(requireContext())
            .setTitle("Delete your account permanently?")
            .setMessage("This removes access to your profile and cannot be undone.")
            .setView(container)
            .setNegativeButton("Cancel", null)
            .setPositiveButton("Delete account") { _, _ ->
                val reason = input.text?.toString()?.trim().orEmpty()
                // The reason is trimmed first, and null text counts as empty, so "  ok " becomes
                // "ok" (length 2) and is rejected. The positive button still dismisses the dialog,
                // so the user must reopen it to retry.
                if (reason.length < 3) {
                    Toast.makeText(requireContext(), "Please provide a short reason", Toast.LENGTH_SHORT).show()
                    return@setPositiveButton
                }
                // The request runs in the fragment's lifecycleScope, so it is cancelled if the
                // fragment is destroyed while it is pending.
                lifecycleScope.launch {
                    try {
                        // The reason is sent twice, as the first argument and as the "reason"
                        // entry of a map. isSuccessful is true only for a 2xx HTTP status.
                        val response = RetrofitClient.apiService.deleteAccount(reason, mapOf("reason" to reason))
                        if (response.isSuccessful) {
                            // The session is cleared only after the server accepts the deletion; a
                            // non-2xx status or an exception leaves the user signed in.
                            sessionManager.logout()
                            startActivity(Intent(requireContext(), LoginActivity::class.java))
                            requireActivity().finish()
                        } else {
                            Toast.makeText(requireContext(), "Could not delete account", Toast.LENGTH_SHORT).show()
                        }
                    } catch (_: Exception) {
                        // Any exception from the call, such as a network failure, ends here, and
                        // the account is treated as not deleted.
                        Toast.makeText(requireContext(), "Network error. Your account was not deleted.", Toast.LENGTH_SHORT).show()
                    }
                }
            }
            .show()
    }

    override fun onResume() {
        super.onResume()
        // The guard avoids an uninitialized-property error. Reloading here picks up edits made in
        // ProfileActivity when the user returns.
        if (::sessionManager.isInitialized) loadUserData()
    }

    private fun loadUserData() {
        val user = sessionManager.getUser()
        // Each field falls back on its own: a stored user with a null full_name still shows the
        // separately saved user name.
        binding.tvProfileName.text = user?.full_name ?: sessionManager.getUserName()
        binding.tvProfileEmail.text = user?.email ?: sessionManager.getUserEmail()

        if (user != null) {
            val photo = user.profile_photo
            if (photo != null) {
                // Relative photo paths are resolved against the site root
                val fullUrl = if (photo.startsWith("http")) photo else "https://shop.example/".trimEnd('/') + "/" + photo.trimStart('/')
                // Coil shows the placeholder while loading and again if the load fails, then crops
                // the result to a circle.
                binding.ivProfile.load(fullUrl) {
                    crossfade(true)
                    placeholder(R.drawable.ic_avatar_placeholder)
                    error(R.drawable.ic_avatar_placeholder)
                    transformations(CircleCropTransformation())
                }
                // Returning skips the placeholder reset below, which would replace the requested
                // photo.
                return
            }
        }
        // Reached when there is no stored user or it has no photo. It clears any avatar left from
        // an earlier load.
        binding.ivProfile.setImageResource(R.drawable.ic_avatar_placeholder)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding releases the destroyed view hierarchy; the fragment itself can
        // outlive its view.
        _binding = null
    }
}
