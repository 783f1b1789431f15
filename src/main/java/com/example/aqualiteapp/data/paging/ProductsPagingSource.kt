/*
 * Loads products page by page from the server for the Paging library, turning each JSON object
 * into a Product. load asks the API for the page named by the key (page 1 on first load) with
 * loadSize items, then works out neighbour keys from the response's meta block. getRefreshKey maps
 * a scroll anchor back to a 1-based page number.
 */
package com.example.aqualiteapp.data.paging

import androidx.paging.PagingSource
import androidx.paging.PagingState
import com.example.aqualiteapp.Product
import com.example.aqualiteapp.network.JsonExt.optDouble
import com.example.aqualiteapp.network.JsonExt.optString
import com.example.aqualiteapp.network.RetrofitClient
import com.google.gson.JsonArray

class ProductsPagingSource : PagingSource<Int, Product>() {

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, Product> {
        return try {
            val page = params.key ?: 1
            val serverRes = RetrofitClient.apiService.getProductsWithMeta(page = page, perPage = params.loadSize)

            // A null response or a body without a "products" array gives an empty page rather than
            // an error.
            val arr: JsonArray = serverRes?.body()?.getAsJsonArray("products") ?: JsonArray()
            val items = arr.map { elem ->
                val o = elem.asJsonObject
                Product(
                    id = o["id"].asInt,
                    name = o.optString("name", ""),
                    size = o.optString("size", o.optString("bottle_size", "")),
                    price = o.optDouble("price", o.optDouble("unit_price", 0.0)),
                    image = o.optString("image_url", ""),
                    desc = o.optString("description", "")
                )
            }

            val meta = serverRes?.body()?.getAsJsonObject("meta")
            val total = meta?.get("total")?.asInt
            val pages = meta?.get("pages")?.asInt ?: -1

            // Without a page count, keep paging as long as pages come back non-empty
            val nextKey = when {
                pages == -1 -> if (items.isNotEmpty()) page + 1 else null
                // When pages is known, for example 3, page 2 gets nextKey 3 and page 3 gets null.
                page < pages -> page + 1
                else -> null
            }

            val prevKey = if (page > 1) page - 1 else null

            LoadResult.Page(items, prevKey = prevKey, nextKey = nextKey)
        } catch (e: Exception) {
            LoadResult.Error(e)
        }
    }

    override fun getRefreshKey(state: PagingState<Int, Product>): Int? {
        val anchor = state.anchorPosition ?: return null
        val page = anchor / state.config.pageSize
        // For example, anchor 45 with pageSize 20 gives 45 / 20 = 2, returned as page 3.
        return (page.coerceAtLeast(0)) + 1
    }
}
