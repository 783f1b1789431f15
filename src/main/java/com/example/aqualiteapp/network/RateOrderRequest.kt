/*
 * Order rating with a numeric score and a comment that defaults to an empty string.
 */
package com.example.aqualiteapp.network

data class RateOrderRequest(val rating: Int, val comment: String = "")
