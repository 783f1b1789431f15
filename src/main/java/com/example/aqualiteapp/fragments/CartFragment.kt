/*
 * Shows the server cart as a list with counts and totals, and offers checkout, shopping and
 * clearing. Each load asks the cart repository afresh and rebuilds the adapter and the summary.
 * Clearing waits for the repository call and then reloads whatever the outcome. The binding exists
 * only between onCreateView and onDestroyView, and the coroutines run in the view lifecycle scope,
 * so they are cancelled together with the view.
 */
package com.example.aqualiteapp.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.aqualiteapp.AqualiteApp
import com.example.aqualiteapp.CheckoutActivity
import com.example.aqualiteapp.ProductListActivity
import com.example.aqualiteapp.core.Resource
import com.example.aqualiteapp.databinding.FragmentCartBinding
import com.example.aqualiteapp.models.CartItem
import kotlinx.coroutines.launch

/**
 * The cart tab of MainActivity: the server cart with its total, checkout and clear.
 */
class CartFragment : Fragment() {
    private var _binding: FragmentCartBinding? = null
    /**
     * This throws when read while no view exists, so only code that runs during the view's life
     * may use it.
     */
    private val binding get() = _binding!!
    /**
     * The repository is looked up through the application on each read, so the fragment must be
     * attached to an activity.
     */
    private val repo get() = (requireActivity().application as AqualiteApp).appContainer.cartRepository

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentCartBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.rvCart.layoutManager = LinearLayoutManager(requireContext())
        binding.swipeRefresh.setOnRefreshListener { load() }
        binding.btnCheckout.setOnClickListener { startActivity(Intent(requireContext(), CheckoutActivity::class.java)) }
        binding.btnStartShopping.setOnClickListener { startActivity(Intent(requireContext(), ProductListActivity::class.java)) }
        // The clear result is checked only for Error. The list reloads afterwards in every case,
        // so it shows what the server now holds.
        binding.btnClear.setOnClickListener { viewLifecycleOwner.lifecycleScope.launch { if (repo.clearCart() is Resource.Error) Toast.makeText(requireContext(), "Could not clear cart", Toast.LENGTH_SHORT).show(); load() } }
        load()
    }

    private fun load() {
        binding.progress.visibility = View.VISIBLE
        viewLifecycleOwner.lifecycleScope.launch {
            val result = repo.getCart()
            binding.progress.visibility = View.GONE
            binding.swipeRefresh.isRefreshing = false
            // Any result that is not Success, not just an Error, stops here and leaves the
            // previous rows and totals in place.
            if (result !is Resource.Success) {
                Toast.makeText(requireContext(), "Could not load cart", Toast.LENGTH_SHORT).show()
                return@launch
            }
            // Null data counts as an empty cart.
            val items = result.data.orEmpty()
            val subtotal = items.sumOf { (it.unit_price ?: 0.0) * it.quantity }
            // A missing unit_price counts as zero, and delivery is a flat 150 only when the cart
            // has items. Lines of 100 × 3 and 50 × 2 give a subtotal of 400 and a total of 550.
            val delivery = if (items.isNotEmpty()) 150.0 else 0.0
            binding.tvItemCount.text = "${items.size} items"
            // Amounts are cut, not rounded, so 399.9 shows as 399.
            binding.tvSubtotal.text = "Subtotal: KSh ${subtotal.toLong()}"
            binding.tvDeliveryFee.text = "Delivery: KSh ${delivery.toLong()}"
            binding.tvTotal.text = "Total: KSh ${(subtotal + delivery).toLong()}"
            // A new adapter replaces the old one on each load.
            binding.rvCart.adapter = Rows(items)
            // The empty state and the summary card are always set to opposite visibility.
            binding.emptyState.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
            binding.summaryCard.visibility = if (items.isEmpty()) View.GONE else View.VISIBLE
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    /**
     * A minimal adapter on the platform's two-line list item: name and size on the first line,
     * quantity and line total on the second.
     */
    private class Rows(private val items: List<CartItem>) : RecyclerView.Adapter<Rows.VH>() {
        class VH(v: View) : RecyclerView.ViewHolder(v) {
            val t1: TextView = v.findViewById(android.R.id.text1)
            val t2: TextView = v.findViewById(android.R.id.text2)
        }
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            VH(LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_2, parent, false))
        override fun getItemCount() = items.size
        override fun onBindViewHolder(holder: VH, position: Int) {
            val i = items[position]
            // If name and size are both null, or the join is otherwise blank, the text falls back
            // to Product. A single null is dropped, so the result reads like Still water • 20L.
            holder.t1.text = listOfNotNull(i.name, i.bottle_size).joinToString(" • ").ifBlank { "Product" }
            holder.t2.text = "Qty ${i.quantity} · KSh ${((i.unit_price ?: 0.0) * i.quantity).toLong()}"
        }
    }
}
