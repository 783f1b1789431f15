/*
 * Shows the user's orders from OrdersViewModel and redraws from each state it emits while the view
 * is at least started. Pull-to-refresh and each view creation call load. The collector then sets
 * the spinner, list and empty state from that one state.
 */
package com.example.aqualiteapp.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.example.aqualiteapp.adapters.OrderAdapter
import com.example.aqualiteapp.databinding.FragmentOrdersBinding
import com.example.aqualiteapp.ui.viewmodel.OrdersViewModel
import kotlinx.coroutines.launch

/**
 * The orders tab of MainActivity: my orders through OrdersViewModel.
 */
class OrdersFragment : Fragment() {
    private var _binding: FragmentOrdersBinding? = null
    private val binding get() = _binding!!
    /**
     * viewModels() scopes the view model to this fragment, so it outlives view recreation for as
     * long as the fragment lives.
     */
    private val viewModel: OrdersViewModel by viewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentOrdersBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.swipeRefresh.setOnRefreshListener { viewModel.load() }
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection stops when the view drops below STARTED and starts again when it returns.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.state.collect { s ->
                    binding.progress.visibility = if (s.loading) View.VISIBLE else View.GONE
                    if (!s.loading) binding.swipeRefresh.isRefreshing = false
                    // A new OrderAdapter holding the filtered list is built for every emitted
                    // state.
                    binding.rvOrders.adapter = OrderAdapter(s.filtered)
                    // The empty state shows only when loading has finished and the filtered list
                    // is empty, so it never appears during a load.
                    binding.emptyState.visibility = if (!s.loading && s.filtered.isEmpty()) View.VISIBLE else View.GONE
                }
            }
        }
        // load runs on every view creation, including a return from the back stack.
        viewModel.load()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }
}
