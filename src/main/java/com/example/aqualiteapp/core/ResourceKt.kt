/*
 * Extension helpers for Resource: map transforms only Success data and passes Loading and Error
 * through unchanged, getOrNull unwraps Success, and onSuccess runs a suspend side effect.
 */
@file:JvmName("ResourceKt")

package com.example.aqualiteapp.core

fun <T, R> Resource<T>.map(transform: (T) -> R): Resource<R> = when (this) {
    is Resource.Loading -> Resource.Loading
    is Resource.Success -> Resource.Success(transform(data))
    is Resource.Error -> this
}

fun <T> Resource<T>.getOrNull(): T? = (this as? Resource.Success)?.data

suspend fun <T> Resource<T>.onSuccess(block: suspend (T) -> Unit): Resource<T> {
    if (this is Resource.Success) block(data)
    // Returns the receiver unchanged in every case, so calls can chain.
    return this
}
