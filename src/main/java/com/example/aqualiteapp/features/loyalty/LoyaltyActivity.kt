/*
 * Shows the user's loyalty summary and referred friends, and lets them apply a referral code,
 * share their own code, open the leaderboard or redeem points. onCreate wires the list and
 * buttons, then calls load. load fills the summary views from loyaltyRepository.getLoyalty, then
 * fetches the raw loyalty JSON to refill referralList, which the inner adapter reads.
 * shareReferral reads the code back from tvReferralCode, so it has nothing to share until load has
 * set it. A successful redeem calls load again to refresh both parts.
 */
package com.example.aqualiteapp.features.loyalty

import android.os.Bundle
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.example.aqualiteapp.AqualiteApp
import com.example.aqualiteapp.core.BaseActivity
import com.example.aqualiteapp.core.Resource
import com.example.aqualiteapp.databinding.ActivityLoyaltyBinding
import com.example.aqualiteapp.models.ReferralUser
import com.example.aqualiteapp.network.JsonExt
import kotlinx.coroutines.launch

class LoyaltyActivity : BaseActivity() {

    private lateinit var binding: ActivityLoyaltyBinding
    /**
     * Backing data for ReferralAdapter; only load changes it, by clearing and refilling it and
     * then calling notifyDataSetChanged.
     */
    private val referralList = mutableListOf<ReferralUser>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityLoyaltyBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.rvReferrals.layoutManager = LinearLayoutManager(this)
        binding.rvReferrals.adapter = ReferralAdapter()

        binding.btnApplyReferral.setOnClickListener {
            // The input is trimmed, so an empty or all-space entry sends no request.
            val code = binding.etReferral.text.toString().trim()
            if (code.isBlank()) return@setOnClickListener
            lifecycleScope.launch {
                // The result is only shown as a toast and load is not called, so the summary keeps
                // its old values; states other than Success and Error show nothing.
                when (val res = (application as AqualiteApp).appContainer.loyaltyRepository.applyReferral(code)) {
                    is Resource.Success -> Toast.makeText(this@LoyaltyActivity, "Referral applied!", Toast.LENGTH_SHORT).show()
                    is Resource.Error -> Toast.makeText(this@LoyaltyActivity, "Invalid code", Toast.LENGTH_SHORT).show()
                    else -> {}
                }
            }
        }

        // Invite share button
        binding.btnInvite.setOnClickListener { shareReferral() }

        // Open leaderboard
        binding.btnLeaderboard.setOnClickListener {
            startActivity(android.content.Intent(this, LoyaltyLeaderboardActivity::class.java))
        }

        binding.btnRedeem.setOnClickListener { redeem() }

        // Runs on every onCreate, including after recreation, because no loyalty data is kept in
        // savedInstanceState.
        load()
    }

    /** Opens share sheet with the user's referral code. */
    private fun shareReferral() {
        // The code is read from the view, not stored. A blank view means load has not set it yet,
        // and "—" is the placeholder load writes for a null referral_code, so both cases mean
        // there is no code to share.
        val code = binding.tvReferralCode.text.toString()
        if (code.isBlank() || code == "—") return
        val msg = "Get pure water delivered with ClearDrop! \uD83D\uDCA7 " +
                  "Use my code *$code* for a discount on your first order.\n\n" +
                  "Download now: https://cleardrop.example"
        val intent = android.content.Intent(android.content.Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(android.content.Intent.EXTRA_TEXT, msg)
        }
        // The chooser is shown on every tap rather than reusing a default app.
        startActivity(android.content.Intent.createChooser(intent, "Invite via"))
    }

    private inner class ReferralAdapter : androidx.recyclerview.widget.RecyclerView.Adapter<ReferralAdapter.VH>() {
        override fun onCreateViewHolder(parent: android.view.ViewGroup, viewType: Int): VH {
            val view = android.view.LayoutInflater.from(parent.context)
                .inflate(android.R.layout.simple_list_item_1, parent, false)
            return VH(view)
        }
        /**
         * The count comes straight from referralList, so the adapter keeps no copy to fall out of
         * sync.
         */
        override fun getItemCount() = referralList.size
        override fun onBindViewHolder(holder: VH, position: Int) {
            holder.t1.text = referralList[position].full_name
        }
        inner class VH(v: android.view.View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(v) {
            /**
             * text1 is the id of the single TextView in the platform layout simple_list_item_1.
             */
            val t1: android.widget.TextView = v.findViewById(android.R.id.text1)
        }
    }

    /**
     * The coroutine runs in lifecycleScope, so it is cancelled if the activity is destroyed before
     * the responses arrive.
     */
    fun load() {
        lifecycleScope.launch {
            try {
                when (val res = (application as AqualiteApp).appContainer.loyaltyRepository.getLoyalty()) {
                    is Resource.Success -> {
                        val l = res.data
                        binding.tvPoints.text = "${l.points} pts"
                        // A null tier shows as "Member", and a null referral_code on the line
                        // below shows as "—".
                        binding.tvTier.text = l.tier ?: "Member"
                        // Two decimals are always shown; for example, a balance of 1234.5 becomes
                        // "KES 1234.50".
                        binding.tvBalance.text = String.format("KES %.2f", l.balance)
                        binding.tvReferralCode.text = l.referral_code ?: "—"
                        binding.tvReferrals.text = "${l.referrals_count} friends referred"
                    }
                    is Resource.Error -> Toast.makeText(this@LoyaltyActivity, res.message, Toast.LENGTH_LONG).show()
                    else -> {}
                }
                // Loyalty is fetched a second time as raw JSON because the referral list is read
                // from its data.referrals field, where LoyaltyRepository reads the rest. Any
                // exception here or above is swallowed by the catch below, leaving the screen as it was.
                val detailResp = com.example.aqualiteapp.network.RetrofitClient.apiService.getLoyalty()
                if (detailResp.isSuccessful) {
                    // data is used only when it is a JSON object; any other value leaves json null
                    // and the list empty.
                    val json = detailResp.body()?.get("data")?.takeIf { it.isJsonObject }?.asJsonObject
                    val referrals: List<ReferralUser> =
                        if (json != null && json.has("referrals") && !json.get("referrals").isJsonNull) {
                            JsonExt.gson.let { gson ->
                                val type = object : com.google.gson.reflect.TypeToken<List<ReferralUser>>() {}.type
                                // A referrals value that does not parse as a list gives an empty
                                // list instead of an exception.
                                runCatching { gson.fromJson<List<ReferralUser>>(json.get("referrals"), type) }.getOrNull() ?: emptyList()
                            }
                        } else emptyList()
                    // The list is replaced even when referrals is empty, so a missing field clears
                    // old rows. An unsuccessful response leaves them as they were.
                    referralList.clear()
                    referralList.addAll(referrals)
                    binding.rvReferrals.adapter?.notifyDataSetChanged()
                }
            } catch (_: Exception) {}
        }
    }

    private fun redeem() {
        androidx.appcompat.app.AlertDialog.Builder(this)
            .setTitle("Redeem points")
            .setMessage("Convert your loyalty points into wallet credit? 100 points = KES 50")
            .setPositiveButton("Redeem all") { _, _ ->
                lifecycleScope.launch {
                    // An IOException ends the coroutine without a message, and a non-success
                    // response also shows nothing.
                    val r = try {
                        com.example.aqualiteapp.network.RetrofitClient.apiService
                            .redeemLoyalty(mapOf("action" to "all"))
                    } catch (_: java.io.IOException) {
                        return@launch
                    }
                    if (r.isSuccessful) {
                        Toast.makeText(this@LoyaltyActivity, "Redeemed! Check your wallet.", Toast.LENGTH_LONG).show()
                        // Reloads so the points, balance and referral list reflect the redemption.
                        load()
                    }
                }
            }
            .setNegativeButton("Cancel", null)
            .show()
    }
}
