/*
 * Declares the app's whole HTTP surface as one Retrofit interface, with one suspend method per
 * backend call, grouped by feature from customer auth and ordering through to admin tooling. Every
 * method except the form login returns Response<JsonObject>. A non-2xx status therefore comes back
 * as an unsuccessful Response, with a null body and the payload in errorBody, while connection
 * failures still throw. Request data goes out as typed request classes or as open maps serialized
 * by the configured converter, and callers read every answer as a raw JSON tree. Several routes
 * are declared by more than one method, so a change to a route string must be made in each of
 * them.
 */
package com.example.aqualiteapp.network

import com.example.aqualiteapp.models.AddressRequest
import com.google.gson.JsonObject
import okhttp3.MultipartBody
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap

/**
 * Retrofit contract for the backend. Paths are relative to the base URL; the
 * backend expects the route as the `path` QUERY parameter of api/index.php. Retrofit allows no {id} in a query
 * string, so a route with one is written api/index.php/<route>, and RetrofitClient moves it into `path`.
 * Entities are loosely typed (JsonObject / Map bodies).
 */
interface ApiService {

    // ── core: auth / appearance / content / geo
    @POST("api/index.php?path=auth/register") suspend fun register(@Body request: RegisterRequest): Response<JsonObject>
    /**
     * The JSON reply is returned as it arrives; callers pick out any token or user fields
     * themselves, as with every JsonObject result in this interface.
     */
    @POST("api/index.php?path=auth/login") suspend fun login(@Body request: LoginRequest): Response<JsonObject>
    @POST("api/index.php?path=auth/social") suspend fun socialLogin(@Body request: SocialLoginRequest): Response<JsonObject>
    /**
     * The OTP request and the OTP verify calls post to sibling routes under auth/otp, each with
     * its own request type.
     */
    @POST("api/index.php?path=auth/otp/request") suspend fun requestOtp(@Body request: OtpRequestBody): Response<JsonObject>
    @POST("api/index.php?path=auth/otp/verify") suspend fun verifyOtp(@Body request: OtpVerifyRequest): Response<JsonObject>
    /**
     * The forgot-password and change-password calls take typed bodies, so their field names are
     * fixed by those request classes rather than by map keys at the call site.
     */
    @POST("api/index.php?path=auth/forgot-password") suspend fun forgotPassword(@Body request: ForgotPasswordRequest): Response<JsonObject>
    @POST("api/index.php?path=auth/change-password") suspend fun changePassword(@Body request: ChangePasswordRequest): Response<JsonObject>
    // Form login against the web endpoint, outside the API router
    @FormUrlEncoded
    @POST("Auth/login.php") suspend fun establishWebSession(@Field("login") login: String, @Field("password") password: String): ResponseBody
    /**
     * Security settings are read with GET and written with PUT on the same route, so only the HTTP
     * method tells the two calls apart.
     */
    @GET("api/index.php?path=auth/security-settings") suspend fun getSecuritySettings(): Response<JsonObject>
    @PUT("api/index.php?path=auth/security-settings") suspend fun updateSecuritySettings(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<JsonObject>
    /**
     * The general settings route is read with GET and written with POST, unlike security settings,
     * which are written with PUT.
     */
    @GET("api/index.php?path=settings") suspend fun getSettings(): Response<JsonObject>
    @POST("api/index.php?path=settings") suspend fun saveSetting(@Body request: Map<String, @JvmSuppressWildcards Any?>): Response<JsonObject>
    @GET("api/index.php?path=branding") suspend fun getBranding(): Response<JsonObject>
    @GET("api/index.php?path=banners") suspend fun getBanners(): Response<JsonObject>
    @GET("api/index.php?path=testimonials") suspend fun getTestimonials(): Response<JsonObject>
    @GET("api/index.php?path=team") suspend fun getTeam(): Response<JsonObject>
    @GET("api/index.php?path=zones") suspend fun getZones(): Response<JsonObject>
    @GET("api/index.php?path=delivery-windows") suspend fun getDeliveryWindows(@Query("date") date: String): Response<JsonObject>
    @GET("api/index.php?path=predict-reorder") suspend fun predictReorder(): Response<JsonObject>
    /**
     * The language code goes out as the lang query parameter, next to path=lang.
     */
    @GET("api/index.php?path=lang") suspend fun getLang(@Query("lang") lang: String): Response<JsonObject>

    // ── orders / tracking / proof / messages
    @POST("api/index.php?path=orders") suspend fun placeOrder(@Body request: OrderRequest): Response<JsonObject>
    /**
     * This method has the same method, route and body type as placeOrder, so the two send
     * identical requests.
     */
    @POST("api/index.php?path=orders") suspend fun placeCustomerOrder(@Body request: OrderRequest): Response<JsonObject>
    @GET("api/index.php?path=orders") suspend fun getOrders(): Response<JsonObject>
    @GET("api/index.php?path=orders") suspend fun getMyOrders(): Response<JsonObject> = getOrders()
    /**
     * The id is written as a path segment. For example, getOrderDetail(42) builds
     * api/index.php/orders/42, the form whose route is then carried into the path parameter.
     */
    @GET("api/index.php/orders/{id}") suspend fun getOrderDetail(@Path("id") id: Int): Response<JsonObject>
    /**
     * Cancelling is a bodyless POST to a sub-route of the order, so the order id is the only
     * input.
     */
    @POST("api/index.php/orders/{id}/cancel") suspend fun cancelOrder(@Path("id") id: Int): Response<JsonObject>
    /**
     * This method posts to the same URL that getOrderDetail reads with GET, so the HTTP method
     * alone separates reading an order from updating it.
     */
    @POST("api/index.php/orders/{id}") suspend fun updateOrder(@Path("id") id: Int, @Body data: Map<String, @JvmSuppressWildcards Any?>): Response<JsonObject>
    /**
     * The order id travels as a query parameter here, not as a path segment. For example,
     * getTracking(7) requests api/index.php?path=orders/tracking&order_id=7 and needs no
     * rewriting.
     */
    @GET("api/index.php?path=orders/tracking") suspend fun getTracking(@Query("order_id") orderId: Int): Response<JsonObject>
    @GET("api/index.php?path=orders/tracking") suspend fun getOrderTracking(@Query("order_id") orderId: Int): Response<JsonObject> = getTracking(orderId)
    /**
     * This uses the tracking route with POST instead of GET. order_id stays in the query string
     * and the location map becomes the JSON body.
     */
    @POST("api/index.php?path=orders/tracking") suspend fun updateSellerLocation(@Query("order_id") orderId: Int, @Body location: Map<String, @JvmSuppressWildcards Any?>): Response<JsonObject>
    /**
     * The driver assignment is read with GET and replaced with POST on the same orders/{id}/driver
     * URL.
     */
    @GET("api/index.php/orders/{id}/driver") suspend fun getDriverAssignment(@Path("id") orderId: Int): Response<JsonObject>
    @POST("api/index.php/orders/{id}/driver") suspend fun updateDriverAssignment(@Path("id") orderId: Int, @Body driver: Map<String, @JvmSuppressWildcards Any?>): Response<JsonObject>
    /**
     * Proof of delivery is sent as a typed ProofRequest body, tied to the order through the id in
     * the path.
     */
    @POST("api/index.php/orders/{id}/proof") suspend fun submitProof(@Path("id") orderId: Int, @Body proof: ProofRequest): Response<JsonObject>
    @POST("api/index.php?path=orders/reorder") suspend fun reorder(@Body data: ReorderRequest): Response<JsonObject>
    @POST("api/index.php/orders/{id}/rate") suspend fun rateOrder(@Path("id") orderId: Int, @Body rating: RateOrderRequest): Response<JsonObject>
    /**
     * getOrderMessages and getMessages send identical GETs. sendOrderMessage and sendMessage post
     * to the same route and differ only in the body type, an open map or a ChatMessageRequest.
     */
    @GET("api/index.php?path=orders/messages") suspend fun getOrderMessages(@Query("order_id") orderId: Int): Response<JsonObject>
    @POST("api/index.php?path=orders/messages") suspend fun sendOrderMessage(@Query("order_id") orderId: Int, @Body message: Map<String, @JvmSuppressWildcards Any?>): Response<JsonObject>
    @POST("api/index.php?path=orders/messages") suspend fun sendMessage(@Query("order_id") orderId: Int, @Body request: ChatMessageRequest): Response<JsonObject>
    @GET("api/index.php?path=orders/messages") suspend fun getMessages(@Query("order_id") orderId: Int): Response<JsonObject>
    /**
     * A return is submitted with POST and read back with GET on the same orders/{id}/return URL;
     * the survey routes below follow the same pairing.
     */
    @POST("api/index.php/orders/{id}/return") suspend fun submitReturn(@Path("id") orderId: Int, @Body data: Map<String, @JvmSuppressWildcards Any?>): Response<JsonObject>
    @GET("api/index.php/orders/{id}/return") suspend fun getReturnRequest(@Path("id") orderId: Int): Response<JsonObject>
    @POST("api/index.php/orders/{id}/survey") suspend fun submitSurvey(@Path("id") orderId: Int, @Body data: Map<String, @JvmSuppressWildcards Any?>): Response<JsonObject>
    @GET("api/index.php/orders/{id}/survey") suspend fun getSurvey(@Path("id") orderId: Int): Response<JsonObject>

    // ── cart / coupon / payment-methods / payments / gift cards / wallet
    @GET("api/index.php?path=cart") suspend fun getCart(): Response<JsonObject>
    /**
     * addToCart is overloaded. Kotlin picks the map or the JsonObject version from the argument
     * type, and both post to the same cart route.
     */
    @POST("api/index.php?path=cart") suspend fun addToCart(@Body item: Map<String, @JvmSuppressWildcards Any?>): Response<JsonObject>
    /**
     * This sends DELETE to the cart collection route with no body and no item id, unlike
     * removeCartItem, which targets one line.
     */
    @DELETE("api/index.php?path=cart") suspend fun clearCart(): Response<JsonObject>
    @POST("api/index.php?path=cart") suspend fun addToCart(@Body item: JsonObject): Response<JsonObject>
    /**
     * The quantity change is a PUT to the item's own URL, with a JsonObject body built by the
     * caller.
     */
    @PUT("api/index.php/cart/{id}") suspend fun updateCartItemQty(@Path("id") id: Int, @Body body: JsonObject): Response<JsonObject>
    @HTTP(method = "DELETE", path = "api/index.php/cart/{id}", hasBody = true)
    suspend fun removeCartItem(@Path("id") id: Int, @Body body: JsonObject): Response<JsonObject>
    /**
     * This is a bodyless POST whose only input is session_id in the query. recoverAbandonedCart at
     * the end of the interface posts to the same route without session_id.
     */
    @POST("api/index.php?path=cart/recover") suspend fun fetchPreviousCart(@Query("session_id") sessionId: String): Response<JsonObject>
    @GET("api/index.php?path=promo-codes") suspend fun getPromoCodes(): Response<JsonObject>
    /**
     * Payment methods have list, add, update and delete calls on one route. Update and delete find
     * the record from the map body, since no id appears in the URL.
     */
    @GET("api/index.php?path=payment-methods") suspend fun getPaymentMethods(): Response<JsonObject>
    @POST("api/index.php?path=payment-methods") suspend fun addPaymentMethod(@Body data: Map<String, @JvmSuppressWildcards Any?>): Response<JsonObject>
    @PUT("api/index.php?path=payment-methods") suspend fun updatePaymentMethod(@Body data: Map<String, @JvmSuppressWildcards Any?>): Response<JsonObject>
    @HTTP(method = "DELETE", path = "api/index.php?path=payment-methods", hasBody = true)
    suspend fun deletePaymentMethod(@Body data: Map<String, @JvmSuppressWildcards Any?>): Response<JsonObject>
    /**
     * Starting a mobile payment takes a typed MobilePaymentRequest. The status lookup that follows
     * is keyed only by order_id in the query.
     */
    @POST("api/index.php?path=payments/mobile") suspend fun initiateMobilePayment(@Body data: MobilePaymentRequest): Response<JsonObject>
    @GET("api/index.php?path=payments/status") suspend fun getPaymentStatus(@Query("order_id") orderId: Int): Response<JsonObject>
    @GET("api/index.php?path=gift-cards") suspend fun getGiftCards(): Response<JsonObject>
    @POST("api/index.php?path=gift-cards") suspend fun createGiftCard(@Body data: Map<String, @JvmSuppressWildcards Any?>): Response<JsonObject>
    @POST("api/index.php?path=gift-cards?action=redeem") suspend fun redeemGiftCard(@Body data: Map<String, @JvmSuppressWildcards Any?>): Response<JsonObject>
    /**
     * The wallet balance is read with a plain GET that has no parameters.
     */
    @GET("api/index.php?path=wallet") suspend fun getWallet(): Response<JsonObject>
    @POST("api/index.php?path=wallet?action=topup") suspend fun topupWallet(@Body data: Map<String, @JvmSuppressWildcards Any?>): Response<JsonObject>

    // ── profile / wishlist / addresses / recs / search / drivers / loyalty / referral
    @GET("api/index.php?path=customers/me") suspend fun getCustomerProfile(): Response<JsonObject>
    /**
     * updateProfile and updateProfileMap issue the same PUT. One serializes the typed
     * UpdateProfileRequest and the other an open map.
     */
    @PUT("api/index.php?path=customers/me") suspend fun updateProfile(@Body request: UpdateProfileRequest): Response<JsonObject>
    @PUT("api/index.php?path=customers/me") suspend fun updateProfileMap(@Body request: Map<String, @JvmSuppressWildcards Any?>): Response<JsonObject>
    /**
     * The reason is sent as a query parameter and the map as the body. For example,
     * deleteAccount("moving", m) requests api/index.php?path=customers/me&reason=moving with m
     * serialized as the DELETE body.
     */
    @HTTP(method = "DELETE", path = "api/index.php?path=customers/me", hasBody = true)
    suspend fun deleteAccount(@Query("reason") reason: String, @Body body: Map<String, @JvmSuppressWildcards Any?>): Response<JsonObject>
    /**
     * Here & separates the two values, so the backend receives path=customers/me and action=avatar
     * as two query parameters.
     */
    @POST("api/index.php?path=customers/me&action=avatar") suspend fun updateAvatar(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<JsonObject>
    /**
     * Listing and adding addresses use the collection route, while update and delete put the
     * address id in the URL, e.g. updateAddress(3, r) builds
     * api/index.php/customers/me/addresses/3.
     */
    @GET("api/index.php?path=customers/me/addresses") suspend fun getAddresses(): Response<JsonObject>
    @POST("api/index.php?path=customers/me/addresses") suspend fun addAddress(@Body request: AddressRequest): Response<JsonObject>
    @PUT("api/index.php/customers/me/addresses/{id}") suspend fun updateAddress(@Path("id") id: Int, @Body request: AddressRequest): Response<JsonObject>
    @DELETE("api/index.php/customers/me/addresses/{id}") suspend fun deleteAddress(@Path("id") id: Int): Response<JsonObject>
    @GET("api/index.php?path=wishlist") suspend fun getWishlist(): Response<JsonObject>
    /**
     * Adding goes through POST and removal through a DELETE with a body, both on the wishlist
     * route and both identified by what the map carries.
     */
    @POST("api/index.php?path=wishlist") suspend fun toggleWishlist(@Body data: Map<String, @JvmSuppressWildcards Any?>): Response<JsonObject>
    @HTTP(method = "DELETE", path = "api/index.php?path=wishlist", hasBody = true)
    suspend fun removeWishlist(@Body data: Map<String, @JvmSuppressWildcards Any?>): Response<JsonObject>
    /**
     * The product view is logged with a POST whose map body is chosen entirely by the caller.
     */
    @POST("api/index.php?path=product-view") suspend fun logProductView(@Body data: Map<String, @JvmSuppressWildcards Any?>): Response<JsonObject>
    @GET("api/index.php?path=recommendations") suspend fun getRecommendations(@Query("product_id") productId: Int? = null): Response<JsonObject>
    /**
     * Retrofit URL-encodes the q text before appending it, so spaces and symbols typed by the user
     * are safe to pass directly.
     */
    @GET("api/index.php?path=search/suggest") suspend fun searchSuggest(@Query("q") q: String): Response<JsonObject>
    /**
     * Each map entry becomes its own query parameter after path=drivers, and an empty map requests
     * the bare route. The parameter type allows neither null keys nor null values.
     */
    @GET("api/index.php?path=drivers") suspend fun getDrivers(@QueryMap q: Map<String, String>): Response<JsonObject>
    @GET("api/index.php?path=loyalty") suspend fun getLoyalty(): Response<JsonObject>
    @POST("api/index.php?path=loyalty/redeem") suspend fun redeemLoyalty(@Body data: Map<String, @JvmSuppressWildcards Any?>): Response<JsonObject>
    /**
     * The referral code goes through the loyalty/referral route as a typed ReferralRequest.
     */
    @POST("api/index.php?path=loyalty/referral") suspend fun applyReferral(@Body request: ReferralRequest): Response<JsonObject>

    // ── subscriptions / calls / webrtc / chats / notifications / users
    @GET("api/index.php?path=subscriptions") suspend fun getSubscriptions(): Response<JsonObject>
    /**
     * A subscription is created from a typed SubscriptionRequest. Later changes use open maps.
     */
    @POST("api/index.php?path=subscriptions") suspend fun createSubscription(@Body body: SubscriptionRequest): Response<JsonObject>
    /**
     * Update and cancel address the subscription through its id as a path segment, with PUT and
     * DELETE.
     */
    @PUT("api/index.php/subscriptions/{id}") suspend fun updateSubscription(@Path("id") id: Int, @Body body: Map<String, @JvmSuppressWildcards Any?>): Response<JsonObject>
    @DELETE("api/index.php/subscriptions/{id}") suspend fun cancelSubscription(@Path("id") id: Int): Response<JsonObject>
    /**
     * Pause, resume, skip, swap and events pass the subscription as a query parameter named id,
     * not in the path. For example, pauseSubscription(9) requests
     * api/index.php?path=subscriptions/pause&id=9.
     */
    @POST("api/index.php?path=subscriptions/pause") suspend fun pauseSubscription(@Query("id") id: Int): Response<JsonObject>
    @POST("api/index.php?path=subscriptions/resume") suspend fun resumeSubscription(@Query("id") id: Int): Response<JsonObject>
    /**
     * Skip and swap add a map body to the id query, so the details of what to skip or swap come
     * entirely from the caller.
     */
    @POST("api/index.php?path=subscriptions/skip") suspend fun skipSubscription(@Query("id") id: Int, @Body body: Map<String, @JvmSuppressWildcards Any?>): Response<JsonObject>
    @POST("api/index.php?path=subscriptions/swap") suspend fun swapSubscription(@Query("id") id: Int, @Body body: Map<String, @JvmSuppressWildcards Any?>): Response<JsonObject>
    @GET("api/index.php?path=subscriptions/events") suspend fun getSubscriptionEvents(@Query("id") id: Int): Response<JsonObject>
    @GET("api/index.php?path=calls") suspend fun getCalls(): Response<JsonObject>
    /**
     * A call is started with a POST to the collection and ended with a PUT to calls/{id}, so the
     * id returned by the start call is needed to end it.
     */
    @POST("api/index.php?path=calls") suspend fun startCall(@Body d: Map<String, @JvmSuppressWildcards Any?>): Response<JsonObject>
    @PUT("api/index.php/calls/{id}") suspend fun endCall(@Path("id") id: Int, @Body d: Map<String, @JvmSuppressWildcards Any?>): Response<JsonObject>
    /**
     * Signals are posted as maps and fetched by call_id. Here the id is a String, while most other
     * ids in this interface are Int.
     */
    @POST("api/index.php?path=webrtc-signal") suspend fun webrtcSignal(@Body data: Map<String, @JvmSuppressWildcards Any?>): Response<JsonObject>
    @GET("api/index.php?path=webrtc-signal") suspend fun getWebrtcSignals(@Query("call_id") callId: String): Response<JsonObject>
    /**
     * Chat messages are read and posted by room_id in the query, and the posted map is the message
     * itself.
     */
    @GET("api/index.php?path=chat-messages") suspend fun getChatMessages(@Query("room_id") roomId: Int): Response<JsonObject>
    @POST("api/index.php?path=chat-messages") suspend fun postChatMessage(@Query("room_id") roomId: Int, @Body d: Map<String, @JvmSuppressWildcards Any?>): Response<JsonObject>
    @POST("api/index.php?path=chat-messages?action=typing") suspend fun typingChat(@Query("room_id") roomId: Int): Response<JsonObject>
    @GET("api/index.php?path=chat-messages?action=typing") suspend fun getTyping(@Query("room_id") roomId: Int): Response<JsonObject>
    @POST("api/index.php?path=chat-messages?action=read") suspend fun readChat(@Query("room_id") roomId: Int): Response<JsonObject>
    @POST("api/index.php?path=chat-messages?action=delivered") suspend fun markDelivered(@Query("room_id") roomId: Int, @Body d: Map<String, @JvmSuppressWildcards Any?>): Response<JsonObject>
    @POST("api/index.php?path=chat-messages?action=react") suspend fun reactChat(@Query("room_id") roomId: Int, @Body d: Map<String, @JvmSuppressWildcards Any?>): Response<JsonObject>
    /**
     * Deleting a single message uses the id path segment form instead of room_id.
     */
    @DELETE("api/index.php/chat-messages/{id}") suspend fun deleteChatMessage(@Path("id") id: Int): Response<JsonObject>
    /**
     * Chat listing filters come from a caller-built query map, appended the same way as in
     * getDrivers.
     */
    @GET("api/index.php?path=chats") suspend fun getChats(@QueryMap q: Map<String, String>): Response<JsonObject>
    /**
     * Group members are listed by room_id, added through a map body, and removed with two query
     * parameters.
     */
    @GET("api/index.php?path=chats/members") suspend fun getGroupMembers(@Query("room_id") roomId: Int): Response<JsonObject>
    @POST("api/index.php?path=chats/members") suspend fun addGroupMembers(@Body d: Map<String, @JvmSuppressWildcards Any?>): Response<JsonObject>
    @DELETE("api/index.php?path=chats/members") suspend fun removeGroupMember(@Query("room_id") roomId: Int, @Query("user_id") userId: Int): Response<JsonObject>
    /**
     * A participant change is a PUT to the chats collection route, so the map must name the room
     * and the member itself.
     */
    @PUT("api/index.php?path=chats") suspend fun updateGroupParticipant(@Body d: Map<String, @JvmSuppressWildcards Any?>): Response<JsonObject>
    @GET("api/index.php?path=notifications") suspend fun getNotifications(): Response<JsonObject>
    @POST("api/index.php?path=notifications?action=read") suspend fun markNotificationsRead(): Response<JsonObject>
    /**
     * The user list is fetched with a bare GET; any paging or filtering is left to the backend.
     */
    @GET("api/index.php?path=users") suspend fun getAllUsers(): Response<JsonObject>

    // ── admin
    @GET("api/index.php?path=admin/dashboard") suspend fun getAdminDashboard(): Response<JsonObject>
    @GET("api/index.php?path=admin/inventory") suspend fun getInventory(): Response<JsonObject>
    /**
     * Inventory is written with POST to the same route it is read from, using a map whose keys the
     * caller chooses.
     */
    @POST("api/index.php?path=admin/inventory") suspend fun saveInventory(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<JsonObject>
    @GET("api/index.php?path=admin/payouts") suspend fun getPayouts(): Response<JsonObject>
    /**
     * Payout requests are created on the collection route and changed through admin/payouts/{id}
     * with PUT.
     */
    @POST("api/index.php?path=admin/payouts") suspend fun requestPayout(@Body d: Map<String, @JvmSuppressWildcards Any?>): Response<JsonObject>
    @PUT("api/index.php/admin/payouts/{id}") suspend fun updatePayout(@Path("id") id: Int, @Body d: Map<String, @JvmSuppressWildcards Any?>): Response<JsonObject>
    @GET("api/index.php?path=admin/targets") suspend fun getAdminTargets(): Response<JsonObject>
    /**
     * Targets are saved through a map POST and removed by id, with no separate update call.
     */
    @POST("api/index.php?path=admin/targets") suspend fun saveTarget(@Body d: Map<String, @JvmSuppressWildcards Any?>): Response<JsonObject>
    @DELETE("api/index.php/admin/targets/{id}") suspend fun deleteTarget(@Path("id") id: Int): Response<JsonObject>
    /**
     * Admin order listing uses a filter query map, and updates post a map to the same route
     * without an id in the URL.
     */
    @GET("api/index.php?path=admin/orders") suspend fun getAdminOrders(@QueryMap q: Map<String, String>): Response<JsonObject>
    @POST("api/index.php?path=admin/orders") suspend fun updateAdminOrder(@Body d: Map<String, @JvmSuppressWildcards Any?>): Response<JsonObject>
    @GET("api/index.php?path=admin/payments") suspend fun getAdminPayments(@QueryMap q: Map<String, String>): Response<JsonObject>
    /**
     * The refund, confirm-cash and reject calls share the admin/payments route and differ only in
     * the action query parameter, sent next to path with &.
     */
    @POST("api/index.php?path=admin/payments&action=refund") suspend fun refundPayment(@Body d: Map<String, @JvmSuppressWildcards Any?>): Response<JsonObject>
    @POST("api/index.php?path=admin/payments&action=confirm-cash") suspend fun confirmCashPayment(@Body d: Map<String, @JvmSuppressWildcards Any?>): Response<JsonObject>
    @POST("api/index.php?path=admin/payments&action=reject") suspend fun rejectPayment(@Body d: Map<String, @JvmSuppressWildcards Any?>): Response<JsonObject>
    /**
     * The bottle list takes a filter query map, and a new bottle is added with a map POST to the
     * same route.
     */
    @GET("api/index.php?path=admin/bottles") suspend fun getBottles(@QueryMap q: Map<String, String>): Response<JsonObject>
    @POST("api/index.php?path=admin/bottles") suspend fun addBottle(@Body d: Map<String, @JvmSuppressWildcards Any?>): Response<JsonObject>
    @POST("api/index.php?path=admin/bottles?action=scan") suspend fun scanBottle(@Body d: Map<String, @JvmSuppressWildcards Any?>): Response<JsonObject>
    /**
     * Empty bottles are posted and listed on a route outside admin/.
     */
    @POST("api/index.php?path=empty-bottles") suspend fun addEmptyBottle(@Body d: Map<String, @JvmSuppressWildcards Any?>): Response<JsonObject>
    @GET("api/index.php?path=empty-bottles") suspend fun getEmptyBottles(): Response<JsonObject>
    /**
     * The status filter is required here, so callers must pass a value even when they want every
     * return.
     */
    @GET("api/index.php?path=admin/returns") suspend fun getAdminReturns(@Query("status") status: String): Response<JsonObject>
    /**
     * A return decision is a PUT to admin/returns/{id} with a map body.
     */
    @PUT("api/index.php/admin/returns/{id}") suspend fun updateReturn(@Path("id") id: Int, @Body d: Map<String, @JvmSuppressWildcards Any?>): Response<JsonObject>
    /**
     * Support tickets are listed with a filter map, while updateTicket further down writes to
     * admin/support/{id}.
     */
    @GET("api/index.php?path=admin/support") suspend fun getAdminTickets(@QueryMap q: Map<String, String>): Response<JsonObject>
    @GET("api/index.php?path=admin/promos") suspend fun getAdminPromos(): Response<JsonObject>
    /**
     * Promotions created here go to admin/promos, a different route from the createPromo call
     * further down.
     */
    @POST("api/index.php?path=admin/promos") suspend fun adminCreatePromo(@Body d: Map<String, @JvmSuppressWildcards Any?>): Response<JsonObject>
    @POST("api/index.php?path=admin/banners") suspend fun createBanner(@Body d: Map<String, @JvmSuppressWildcards Any?>): Response<JsonObject>
    @POST("api/index.php?path=admin/testimonials") suspend fun createTestimonial(@Body d: Map<String, @JvmSuppressWildcards Any?>): Response<JsonObject>
    /**
     * The admin team list has its own GET on admin/team, and the public team list above uses the
     * team route.
     */
    @GET("api/index.php?path=admin/team") suspend fun getAdminTeam(): Response<JsonObject>
    @POST("api/index.php?path=admin/team") suspend fun createTeamMember(@Body d: Map<String, @JvmSuppressWildcards Any?>): Response<JsonObject>
    /**
     * Vehicles and zones are created here and updated or deleted further down through their id
     * routes.
     */
    @POST("api/index.php?path=admin/vehicles") suspend fun createVehicle(@Body d: Map<String, @JvmSuppressWildcards Any?>): Response<JsonObject>
    @POST("api/index.php?path=admin/zones") suspend fun createZone(@Body d: Map<String, @JvmSuppressWildcards Any?>): Response<JsonObject>
    // ── admin: products / users / content / zones / fraud / carts
    @GET("api/index.php?path=admin/products") suspend fun getAdminProducts(): Response<JsonObject>
    /**
     * Admin products follow the usual pattern: list and create on the collection route, update and
     * delete with the id as a path segment.
     */
    @POST("api/index.php?path=admin/products") suspend fun adminCreateProduct(@Body d: Map<String, @JvmSuppressWildcards Any?>): Response<JsonObject>
    @PUT("api/index.php/admin/products/{id}") suspend fun adminUpdateProduct(@Path("id") id: Int, @Body d: Map<String, @JvmSuppressWildcards Any?>): Response<JsonObject>
    @DELETE("api/index.php/admin/products/{id}") suspend fun adminDeleteProduct(@Path("id") id: Int): Response<JsonObject>
    @GET("api/index.php?path=admin/users") suspend fun getAdminUsers(@QueryMap q: Map<String, String>): Response<JsonObject>
    /**
     * adminCreateUser and adminUpdateUser send identical requests. The action query value, such as
     * the one passed in, is what lets the backend tell create from update.
     */
    @POST("api/index.php?path=admin/users") suspend fun adminCreateUser(@Query("action") action: String, @Body d: Map<String, @JvmSuppressWildcards Any?>): Response<JsonObject>
    @POST("api/index.php?path=admin/users") suspend fun adminUpdateUser(@Query("action") action: String, @Body d: Map<String, @JvmSuppressWildcards Any?>): Response<JsonObject>
    /**
     * Admin reorder posts a map to admin/reorder, separate from the customer reorder route that
     * takes a typed ReorderRequest.
     */
    @POST("api/index.php?path=admin/reorder") suspend fun adminReorder(@Body d: Map<String, @JvmSuppressWildcards Any?>): Response<JsonObject>
    /**
     * Promos, banners, testimonials, team members, vehicles and zones each get a PUT and a DELETE
     * on admin/<type>/{id}.
     */
    @PUT("api/index.php/admin/promos/{id}") suspend fun updatePromo(@Path("id") id: Int, @Body d: Map<String, @JvmSuppressWildcards Any?>): Response<JsonObject>
    @DELETE("api/index.php/admin/promos/{id}") suspend fun deletePromo(@Path("id") id: Int): Response<JsonObject>
    @PUT("api/index.php/admin/banners/{id}") suspend fun updateBanner(@Path("id") id: Int, @Body d: Map<String, @JvmSuppressWildcards Any?>): Response<JsonObject>
    @DELETE("api/index.php/admin/banners/{id}") suspend fun deleteBanner(@Path("id") id: Int): Response<JsonObject>
    @PUT("api/index.php/admin/testimonials/{id}") suspend fun updateTestimonial(@Path("id") id: Int, @Body d: Map<String, @JvmSuppressWildcards Any?>): Response<JsonObject>
    @DELETE("api/index.php/admin/testimonials/{id}") suspend fun deleteTestimonial(@Path("id") id: Int): Response<JsonObject>
    @PUT("api/index.php/admin/team/{id}") suspend fun updateTeamMember(@Path("id") id: Int, @Body d: Map<String, @JvmSuppressWildcards Any?>): Response<JsonObject>
    @DELETE("api/index.php/admin/team/{id}") suspend fun deleteTeamMember(@Path("id") id: Int): Response<JsonObject>
    @PUT("api/index.php/admin/vehicles/{id}") suspend fun updateVehicle(@Path("id") id: Int, @Body d: Map<String, @JvmSuppressWildcards Any?>): Response<JsonObject>
    @DELETE("api/index.php/admin/vehicles/{id}") suspend fun deleteVehicle(@Path("id") id: Int): Response<JsonObject>
    @PUT("api/index.php/admin/zones/{id}") suspend fun updateZone(@Path("id") id: Int, @Body d: Map<String, @JvmSuppressWildcards Any?>): Response<JsonObject>
    @DELETE("api/index.php/admin/zones/{id}") suspend fun deleteZone(@Path("id") id: Int): Response<JsonObject>
    /**
     * The sellers and retention reports are read-only GETs with no parameters.
     */
    @GET("api/index.php?path=admin/sellers") suspend fun getAdminSellers(): Response<JsonObject>
    @GET("api/index.php?path=admin/retention") suspend fun getRetention(): Response<JsonObject>
    /**
     * The default argument sends status=flagged when the caller omits it, and any other string
     * replaces it.
     */
    @GET("api/index.php?path=admin/fraud") suspend fun getAdminFraud(@Query("status") status: String = "flagged"): Response<JsonObject>
    /**
     * A fraud review is a PUT to admin/fraud/{id}, with the decision in the map body.
     */
    @PUT("api/index.php/admin/fraud/{id}") suspend fun reviewFraud(@Path("id") id: Int, @Body d: Map<String, @JvmSuppressWildcards Any?>): Response<JsonObject>
    /**
     * This reads zones from the admin route, while getZones above reads the public zones route.
     */
    @GET("api/index.php?path=admin/zones") suspend fun getAdminZones(): Response<JsonObject>
    /**
     * Water reports are listed and created on admin/water-reports and deleted by id. Customers
     * read them through the separate water-reports route further down.
     */
    @GET("api/index.php?path=admin/water-reports") suspend fun getAdminWaterReports(): Response<JsonObject>
    @POST("api/index.php?path=admin/water-reports") suspend fun createWaterReport(@Body d: Map<String, @JvmSuppressWildcards Any?>): Response<JsonObject>
    @DELETE("api/index.php/admin/water-reports/{id}") suspend fun deleteWaterReport(@Path("id") id: Int): Response<JsonObject>
    /**
     * Cart listing takes a filter query map, and actions post a map to the same collection route.
     */
    @GET("api/index.php?path=admin/carts") suspend fun getAdminCarts(@QueryMap q: Map<String, String>): Response<JsonObject>
    @POST("api/index.php?path=admin/carts") suspend fun adminCartAction(@Body d: Map<String, @JvmSuppressWildcards Any?>): Response<JsonObject>
    /**
     * Here the caller passes the whole route as the path value. For example,
     * getAdminCartDetail("admin/carts/5") requests api/index.php?path=admin/carts/5, so an id can
     * be embedded without the path-segment form.
     */
    @GET("api/index.php") suspend fun getAdminCartDetail(@Query("path") path: String): Response<JsonObject>
    /**
     * This works like getAdminCartDetail, but posts a map body to whatever route the caller
     * supplies.
     */
    @POST("api/index.php") suspend fun postAdminCartAction(@Query("path") path: String, @Body body: Map<String, @JvmSuppressWildcards Any?>): Response<JsonObject>

    // ── driver dispatch
    @GET("api/index.php?path=admin/dispatch") suspend fun getDispatchRuns(): Response<JsonObject>
    @POST("api/index.php?path=admin/dispatch") suspend fun createDispatchRun(@Body d: Map<String, @JvmSuppressWildcards Any?>): Response<JsonObject>
    @PUT("api/index.php/admin/dispatch/{id}") suspend fun updateDispatchRun(@Path("id") id: Int, @Body d: Map<String, @JvmSuppressWildcards Any?>): Response<JsonObject>

    // ── faqs / categories / drivers / expenses / chats
    @GET("api/index.php?path=faqs") suspend fun getFaqs(): Response<JsonObject>
    /**
     * FAQs, categories, drivers and expenses all follow the same CRUD layout: collection route for
     * list and create, id path segment for PUT and DELETE.
     */
    @POST("api/index.php?path=faqs") suspend fun createFaq(@Body d: Map<String, @JvmSuppressWildcards Any?>): Response<JsonObject>
    @PUT("api/index.php/faqs/{id}") suspend fun updateFaq(@Path("id") id: Int, @Body d: Map<String, @JvmSuppressWildcards Any?>): Response<JsonObject>
    @DELETE("api/index.php/faqs/{id}") suspend fun deleteFaq(@Path("id") id: Int): Response<JsonObject>
    @GET("api/index.php?path=categories") suspend fun getCategories(): Response<JsonObject>
    @POST("api/index.php?path=categories") suspend fun createCategory(@Body d: Map<String, @JvmSuppressWildcards Any?>): Response<JsonObject>
    @PUT("api/index.php/categories/{id}") suspend fun updateCategory(@Path("id") id: Int, @Body d: Map<String, @JvmSuppressWildcards Any?>): Response<JsonObject>
    @DELETE("api/index.php/categories/{id}") suspend fun deleteCategory(@Path("id") id: Int): Response<JsonObject>
    /**
     * Drivers are created on the same drivers route that getDrivers reads with a filter map.
     */
    @POST("api/index.php?path=drivers") suspend fun createDriver(@Body d: Map<String, @JvmSuppressWildcards Any?>): Response<JsonObject>
    @PUT("api/index.php/drivers/{id}") suspend fun updateDriver(@Path("id") id: Int, @Body d: Map<String, @JvmSuppressWildcards Any?>): Response<JsonObject>
    @DELETE("api/index.php/drivers/{id}") suspend fun deleteDriver(@Path("id") id: Int): Response<JsonObject>
    @GET("api/index.php?path=expenses") suspend fun getExpenses(): Response<JsonObject>
    @POST("api/index.php?path=expenses") suspend fun createExpense(@Body d: Map<String, @JvmSuppressWildcards Any?>): Response<JsonObject>
    @PUT("api/index.php/expenses/{id}") suspend fun updateExpense(@Path("id") id: Int, @Body d: Map<String, @JvmSuppressWildcards Any?>): Response<JsonObject>
    @DELETE("api/index.php/expenses/{id}") suspend fun deleteExpense(@Path("id") id: Int): Response<JsonObject>
    /**
     * A chat is created on the chats collection route and changed with PUT on chats/{id}.
     */
    @POST("api/index.php?path=chats") suspend fun createChat(@Body d: Map<String, @JvmSuppressWildcards Any?>): Response<JsonObject>
    @PUT("api/index.php/chats/{id}") suspend fun updateChat(@Path("id") id: Int, @Body d: Map<String, @JvmSuppressWildcards Any?>): Response<JsonObject>

    // ── login history / broadcasts / reservations / reviews
    @GET("api/index.php?path=login-history") suspend fun getLoginHistory(): Response<JsonObject>
    /**
     * A login entry is posted as a caller-built map, and the history is read back from the same
     * route.
     */
    @POST("api/index.php?path=login-history") suspend fun logLogin(@Body d: Map<String, @JvmSuppressWildcards Any?>): Response<JsonObject>
    /**
     * Broadcasts are listed with a filter map, created on the collection route and changed or
     * removed through broadcasts/{id}.
     */
    @GET("api/index.php?path=broadcasts") suspend fun getBroadcasts(@QueryMap q: Map<String, String>): Response<JsonObject>
    @POST("api/index.php?path=broadcasts") suspend fun createBroadcast(@Body d: Map<String, @JvmSuppressWildcards Any?>): Response<JsonObject>
    @PUT("api/index.php/broadcasts/{id}") suspend fun updateBroadcast(@Path("id") id: Int, @Body d: Map<String, @JvmSuppressWildcards Any?>): Response<JsonObject>
    @DELETE("api/index.php/broadcasts/{id}") suspend fun deleteBroadcast(@Path("id") id: Int): Response<JsonObject>
    /**
     * A reservation is created from a typed ReservationRequest but deleted with a map body, so the
     * fields that identify it come from the caller.
     */
    @POST("api/index.php?path=reservations") suspend fun createReservation(@Body d: ReservationRequest): Response<JsonObject>
    @HTTP(method = "DELETE", path = "api/index.php?path=reservations", hasBody = true)
    suspend fun deleteReservation(@Body d: Map<String, @JvmSuppressWildcards Any?>): Response<JsonObject>
    /**
     * Reviews are listed with a filter map, posted as a map, and deleted by id in the path.
     */
    @GET("api/index.php?path=reviews") suspend fun getReviews(@QueryMap q: Map<String, String>): Response<JsonObject>
    @POST("api/index.php?path=reviews") suspend fun postReview(@Body d: Map<String, @JvmSuppressWildcards Any?>): Response<JsonObject>
    @DELETE("api/index.php/reviews/{id}") suspend fun deleteReview(@Path("id") id: Int): Response<JsonObject>

    // ── blocked / online users / branches / audit / vehicles / user settings / admin content
    @GET("api/index.php?path=blocked") suspend fun getBlocked(): Response<JsonObject>
    /**
     * A user is blocked with a map POST, and the blocked list is read from the same route.
     */
    @POST("api/index.php?path=blocked") suspend fun blockUser(@Body d: Map<String, @JvmSuppressWildcards Any?>): Response<JsonObject>
    @POST("api/index.php?path=blocked?action=unblock") suspend fun unblockUser(@Body d: Map<String, @JvmSuppressWildcards Any?>): Response<JsonObject>
    /**
     * The online-users list is a bare GET with no filters.
     */
    @GET("api/index.php?path=online-users") suspend fun getOnlineUsers(): Response<JsonObject>
    /**
     * Branches support list, create and delete, but no update.
     */
    @GET("api/index.php?path=admin/branches") suspend fun getBranches(): Response<JsonObject>
    @POST("api/index.php?path=admin/branches") suspend fun createBranch(@Body d: Map<String, @JvmSuppressWildcards Any?>): Response<JsonObject>
    @DELETE("api/index.php/admin/branches/{id}") suspend fun deleteBranch(@Path("id") id: Int): Response<JsonObject>
    /**
     * Audit log filters are passed as a query map, with the same null-free rule as the other query
     * maps.
     */
    @GET("api/index.php?path=admin/audit") suspend fun getAuditLog(@QueryMap q: Map<String, String>): Response<JsonObject>
    @GET("api/index.php?path=admin/vehicles") suspend fun getAdminVehicles(): Response<JsonObject>
    /**
     * Per-user settings live on user-settings, separate from the settings route near the top, and
     * both are saved with POST.
     */
    @GET("api/index.php?path=user-settings") suspend fun getUserSettings(): Response<JsonObject>
    @POST("api/index.php?path=user-settings") suspend fun saveUserSettings(@Body d: Map<String, @JvmSuppressWildcards Any?>): Response<JsonObject>
    @GET("api/index.php?path=admin/testimonials") suspend fun getAdminTestimonials(): Response<JsonObject>
    @GET("api/index.php?path=admin/banners") suspend fun getAdminBanners(): Response<JsonObject>

    // ── support tickets / products / promo codes / route plans / water reports / uploads
    @GET("api/index.php?path=support/messages") suspend fun getTicketMessages(@Query("ticket_id") ticketId: Int): Response<JsonObject>
    /**
     * Ticket messages are read and posted by ticket_id in the query string.
     */
    @POST("api/index.php?path=support/messages") suspend fun postTicketMessage(@Query("ticket_id") ticketId: Int, @Body d: Map<String, @JvmSuppressWildcards Any?>): Response<JsonObject>
    /**
     * Customers create and list their own tickets on the support route, while admins work on them
     * under admin/support.
     */
    @POST("api/index.php?path=support") suspend fun createTicket(@Body d: Map<String, @JvmSuppressWildcards Any?>): Response<JsonObject>
    @GET("api/index.php?path=support") suspend fun getMyTickets(): Response<JsonObject>
    /**
     * The ticket update goes through the admin id route, not the customer support route.
     */
    @PUT("api/index.php/admin/support/{id}") suspend fun updateTicket(@Path("id") id: Int, @Body d: Map<String, @JvmSuppressWildcards Any?>): Response<JsonObject>
    /**
     * getProducts is overloaded. The version with a string adds q, the version without arguments
     * requests the bare route, and getProductsWithMeta adds page and per_page, e.g.
     * page=2&per_page=20.
     */
    @GET("api/index.php?path=products") suspend fun getProducts(@Query("q") query: String): Response<JsonObject>
    @GET("api/index.php?path=products") suspend fun getProducts(): Response<JsonObject>
    @GET("api/index.php?path=products") suspend fun getProductsWithMeta(@Query("page") page: Int, @Query("per_page") perPage: Int): Response<JsonObject>
    /**
     * Products can also be created, updated and deleted through the non-admin products routes,
     * which mirror the admin/products calls.
     */
    @POST("api/index.php?path=products") suspend fun createProduct(@Body d: Map<String, @JvmSuppressWildcards Any?>): Response<JsonObject>
    @PUT("api/index.php/products/{id}") suspend fun updateProduct(@Path("id") id: Int, @Body d: Map<String, @JvmSuppressWildcards Any?>): Response<JsonObject>
    @DELETE("api/index.php/products/{id}") suspend fun deleteProduct(@Path("id") id: Int): Response<JsonObject>
    @POST("api/index.php?path=promo_codes") suspend fun createPromo(@Body d: Map<String, @JvmSuppressWildcards Any?>): Response<JsonObject>
    /**
     * Route plans are listed with a filter query map and created with a map POST.
     */
    @GET("api/index.php?path=route-plans") suspend fun getRoutePlans(@QueryMap q: Map<String, String>): Response<JsonObject>
    @POST("api/index.php?path=route-plans") suspend fun createRoutePlan(@Body d: Map<String, @JvmSuppressWildcards Any?>): Response<JsonObject>
    /**
     * This is the customer-side list of water reports, separate from the admin route.
     */
    @GET("api/index.php?path=water-reports") suspend fun getWaterReports(): Response<JsonObject>
    @Multipart
    @POST("api/index.php?path=upload") suspend fun uploadFile(@Part file: MultipartBody.Part): Response<JsonObject>

    /** Server-side crash log. */
    @POST("api/index.php?path=client/crash")
    suspend fun postCrash(@Body payload: Map<String, @JvmSuppressWildcards Any>): Response<JsonObject>

    // ── devices / export / realtime
    @POST("api/index.php?path=devices/token") suspend fun registerDeviceToken(@Body d: DeviceTokenRequest): Response<JsonObject>
    /**
     * The export is a parameterless GET, and its JSON result is returned like every other call.
     */
    @GET("api/index.php?path=export") suspend fun exportData(): Response<JsonObject>
    /**
     * Subscribing posts a map describing what to follow. Polling then asks for updates after the
     * since value, and publishing posts a map of its own.
     */
    @POST("api/index.php?path=realtime/subscribe") suspend fun realtimeSubscribe(@Body d: Map<String, @JvmSuppressWildcards Any?>): Response<JsonObject>
    /**
     * since is a Long that goes out as its decimal text in the query, e.g. since=1500.
     */
    @GET("api/index.php?path=realtime/poll") suspend fun realtimePoll(@Query("since") since: Long): Response<JsonObject>
    @POST("api/index.php?path=realtime/publish") suspend fun realtimePublish(@Body d: Map<String, @JvmSuppressWildcards Any?>): Response<JsonObject>

    // ── abandoned cart
    @POST("api/index.php?path=cart/recover") suspend fun recoverAbandonedCart(): Response<JsonObject>
}
