/*
 * Holds one daily series point: a string d, an integer c and a double r.
 */
package com.example.aqualiteapp.models

data class DailySeries(val d: String, val c: Int, val r: Double)
