package com.example.aqualiteapp.core

/**
 * Wraps any value/operation in an explicit loading–success–failure state.
 */
sealed interface Resource<out T> {
    /**
     * Typed as Nothing, so one instance serves as Resource<T> for any T.
     */
    data object Loading : Resource<Nothing>
    data class Success<out T>(val data: T) : Resource<T>
    data class Error(
        val message: String,
        val code: Int? = null,
        val cause: Throwable? = null,
    ) : Resource<Nothing>
}
