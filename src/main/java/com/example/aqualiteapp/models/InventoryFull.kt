package com.example.aqualiteapp.models

// Inventory full API response
data class InventoryFull(
    val items: List<InventoryItem> = emptyList(),
    val bottle_summary: List<InventorySummaryItem> = emptyList(),
    val low_stock: List<LowStockItem> = emptyList()
)
