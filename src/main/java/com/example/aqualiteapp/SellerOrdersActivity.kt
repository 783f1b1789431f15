/*
 * Loads the orders from the API into a RecyclerView, showing a spinner while the request runs and
 * an empty-state view when no orders come back. onCreate sets up the view binding, the toolbar
 * back action and the list layout, then calls load once. load runs the request on the IO
 * dispatcher and returns to the main thread to update the views.
 */
package com.example.aqualiteapp

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.example.aqualiteapp.adapters.OrderAdapter
import com.example.aqualiteapp.databinding.ActivitySellerOrdersBinding
import com.example.aqualiteapp.models.Order
import com.example.aqualiteapp.network.JsonExt.getList
import com.example.aqualiteapp.network.RetrofitClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** The seller's orders, as GET orders returns them for the signed-in seller. */
class SellerOrdersActivity : AppCompatActivity() {
    private lateinit var binding: ActivitySellerOrdersBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySellerOrdersBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.toolbar.setNavigationOnClickListener { finish() }
        binding.rvOrders.layoutManager = LinearLayoutManager(this)
        load()
    }

    private fun load() {
        binding.progress.visibility = View.VISIBLE
        lifecycleScope.launch {
            // Any exception, such as a network failure, becomes null and leads to the toast. A
            // response that was received is used even when its body is missing.
            val res = withContext(Dispatchers.IO) { try { RetrofitClient.apiService.getOrders() } catch (e: Exception) { null } }
            binding.progress.visibility = View.GONE
            if (res == null) {
                Toast.makeText(this@SellerOrdersActivity, "Could not load orders. Please try again.", Toast.LENGTH_LONG).show()
                return@launch
            }
            // A null body falls back to an empty list, which shows the empty view rather than an
            // error.
            val orders = res.body()?.getList<Order>("orders") ?: emptyList()
            // A new adapter is built on each load, because OrderAdapter has no method for updating
            // its list.
            binding.rvOrders.adapter = OrderAdapter(orders)
            binding.empty.visibility = if (orders.isEmpty()) View.VISIBLE else View.GONE
        }
    }
}
