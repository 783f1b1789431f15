/*
 * Wraps search-suggestion, recommendation and view-logging calls to ApiService in Resource
 * results. suggest and recommendations follow one flow: a failed HTTP status, a null body or a
 * "success" flag that is not true returns Error with the server's "message" or a fixed fallback.
 * Otherwise each list field is parsed on its own with the shared JsonExt.gson. Exceptions outside
 * that per-field parsing become an Error that carries the exception as its cause, while logView
 * returns Success whatever happens.
 */
package com.example.aqualiteapp.data.repository

import com.example.aqualiteapp.core.Resource
import com.example.aqualiteapp.models.Category
import com.example.aqualiteapp.models.Faq
import com.example.aqualiteapp.models.RecommendationResult
import com.example.aqualiteapp.models.SearchHit
import com.example.aqualiteapp.models.Suggestion
import com.example.aqualiteapp.network.ApiService
import com.example.aqualiteapp.network.JsonExt
import com.google.gson.reflect.TypeToken

class SearchRepository(private val api: ApiService) {

    suspend fun suggest(query: String): Resource<Suggestion> {
        return try {
            val resp = api.searchSuggest(query)
            val body = resp.body()
            // A missing "success" key gives null, which is not true, so it counts as failure the
            // same as false.
            if (!resp.isSuccessful || body == null || body["success"]?.asBoolean != true) {
                return Resource.Error(body?.get("message")?.asString ?: "Search failed")
            }
            Resource.Success(
                Suggestion(
                    products = runCatching {
                        // Gson returns null for an absent key, and the elvis turns that into an
                        // empty list. runCatching also turns a wrong shape, such as an object
                        // instead of an array, into an empty list without dropping the other
                        // fields.
                        JsonExt.gson.fromJson<List<SearchHit>>(body["products"], object : TypeToken<List<SearchHit>>() {}.type) ?: emptyList()
                    }.getOrDefault(emptyList()),
                    categories = runCatching {
                        JsonExt.gson.fromJson<List<Category>>(body["categories"], object : TypeToken<List<Category>>() {}.type) ?: emptyList()
                    }.getOrDefault(emptyList()),
                    faqs = runCatching {
                        JsonExt.gson.fromJson<List<Faq>>(body["faqs"], object : TypeToken<List<Faq>>() {}.type) ?: emptyList()
                    }.getOrDefault(emptyList()),
                )
            )
        } catch (e: Exception) {
            Resource.Error(e.message ?: "Network error", cause = e)
        }
    }

    suspend fun recommendations(productId: Int? = null): Resource<RecommendationResult> {
        return try {
            val resp = api.getRecommendations(productId)
            val body = resp.body()
            if (!resp.isSuccessful || body == null || body["success"]?.asBoolean != true) {
                return Resource.Error(body?.get("message")?.asString ?: "Failed to load recommendations")
            }
            // source is null when the key is absent or holds JSON null.
            Resource.Success(
                RecommendationResult(
                    items = runCatching {
                        JsonExt.gson.fromJson<List<SearchHit>>(body["items"], object : TypeToken<List<SearchHit>>() {}.type) ?: emptyList()
                    }.getOrDefault(emptyList()),
                    source = body["source"]?.takeIf { !it.isJsonNull }?.asString,
                )
            )
        } catch (e: Exception) {
            Resource.Error(e.message ?: "Network error", cause = e)
        }
    }

    suspend fun logView(productId: Int): Resource<Unit> {
        return try {
            // The response is never read, so an HTTP error status still ends in Success.
            api.logProductView(mapOf("product_id" to productId))
            Resource.Success(Unit)
        } catch (e: Exception) {
            Resource.Success(Unit) // failures are ignored
        }
    }
}
