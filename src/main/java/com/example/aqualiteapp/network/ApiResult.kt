package com.example.aqualiteapp.network

/** Generic result wrapper for parsed API responses. */
sealed class ApiResult<out T> {
    data class Success<T>(val data: T?, val message: String) : ApiResult<T>()
    /**
     * Nothing lets one Failure stand as ApiResult of any T.
     */
    data class Failure(val message: String, val code: Int = 0) : ApiResult<Nothing>()
}
