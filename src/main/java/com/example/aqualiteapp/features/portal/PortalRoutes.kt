package com.example.aqualiteapp.features.portal

/**
 * Maps mobile screens/roles to existing web portal URLs on your server.
 */
object PortalRoutes {
    /**
     * These paths are relative. WebPortalActivity prefixes them with its SITE_URL.
     */
    const val ADMIN_DASHBOARD = "Admin/dashboard.php"
    const val SELLER_DASHBOARD = "Seller/dashboard.php"
    const val SELLER_ORDERS = "Seller/orders.php"
    const val CUSTOMER_ACCOUNT = "Customer/dashboard.php"
    const val ADMIN_SELLERS = "Admin/sellers.php"
    const val ADMIN_ORDERS = "Seller/orders.php"
    const val ADMIN_CREATE_SELLER = "Admin/create-seller.php"
}
