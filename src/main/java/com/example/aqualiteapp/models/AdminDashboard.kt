/*
 * Bundles the admin dashboard's stats, daily series, top products, top sellers and recent orders;
 * every field defaults to empty, so it can be built with no arguments.
 */
package com.example.aqualiteapp.models

data class AdminDashboard(
    val stats: DashboardStats = DashboardStats(),
    val series: List<DailySeries> = emptyList(),
    val topProducts: List<TopProduct> = emptyList(),
    val topSellers: List<TopSeller> = emptyList(),
    val recentOrders: List<RecentOrder> = emptyList()
)
