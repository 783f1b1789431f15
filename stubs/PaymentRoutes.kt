// A stand-in for the app's backend, for tests and the start command: payments (M-Pesa and the card gateways are
// outside services: a payment stays pending until [PaymentRoutes.settle], the service's answer, is called), saved
// payment methods, gift cards and the wallet.
package stubs

import com.google.gson.JsonObject

object PaymentRoutes : Routes {
    private val METHODS = listOf("mpesa", "flutterwave", "paystack", "cash", "card")

    override fun install(r: Router) {
        r.post("payments/mobile") { soft { initiate(it) } }
        r.get("payments/status", ::status)
        r.get("payment-methods") { req -> ok("methods" to methods(req.store, req.requireUser()).map(::publicMethod)) }
        r.post("payment-methods") { soft { addMethod(it) } }
        r.put("payment-methods") { soft { updateMethod(it) } }
        r.delete("payment-methods") { soft { deleteMethod(it) } }
        r.get("gift-cards") { req -> ok("gift_cards" to req.store.where("gift_cards") { it.i("customer_id") == uid(req.requireUser()) }) }
        // the app puts the action inside the path value (see ApiService.redeemGiftCard)
        r.post("gift-cards?action=redeem", ::redeem)
        r.get("wallet", ::wallet)
        r.post("wallet?action=topup", ::topup)
    }

    private fun Req.num(n: String) = str(n)?.toDoubleOrNull()
    private fun uid(u: JsonObject) = u.get("id").asInt

    /** A refusal answered 200 with success false (but for sign-in): the repositories (PaymentRepository,
     *  PaymentMethodsRepository) read its message from a successful answer only. */
    private fun soft(handle: () -> Res): Res {
        val res = try { handle() } catch (f: Fail) { fail(f.status, f.message.orEmpty()) }
        return if (res.status >= 400 && res.status != 401) Res(200, res.body) else res
    }

    /**
     * The payment service's answer to payment [paymentId]: paid marks its order paid (or, for a wallet top-up,
     * credits the wallet) with an M-Pesa receipt; otherwise the payment failed.
     */
    fun settle(store: Store, paymentId: Int, paid: Boolean = true, reason: String = "Cancelled by the customer"): JsonObject = synchronized(store) {
        val p = store.find("payments", paymentId) ?: error("no payment $paymentId")
        check(p.s("status") == "pending") { "payment $paymentId is ${p.s("status")}" }
        if (!paid) return p.apply { addProperty("status", "failed"); addProperty("failure_reason", reason) }
        p.addProperty("status", "paid")
        // The receipt is made up here from "MP" and random hex; with the real M-Pesa service, the
        // receipt number comes in the service's payment callback.
        p.addProperty("mpesa_receipt", "MP" + Store.randomHex(4).uppercase())
        p.addProperty("paid_at", store.stamp())
        if (p.s("purpose") == "wallet_topup") credit(store, p.i("customer_id"), p.d("amount"), "M-Pesa top-up", p.i("id"))
        else store.find("orders", p.i("order_id"))?.addProperty("payment_status", "paid")
        p
    }

    // ── payments

    /** POST payments/mobile (MobilePaymentRequest): a pending payment of the order (a deposit when no order
     *  has that id); the gateways answer a checkout page, M-Pesa and cash none */
    private fun initiate(req: Req): Res {
        val u = req.requireUser()
        val store = req.store
        val method = req.str("method") ?: "mpesa"
        if (method !in METHODS) return fail(422, "Unknown payment method $method")
        val saved = req.str("saved_method_id")?.toIntOrNull()?.let { id ->
            methods(store, u).firstOrNull { it.i("id") == id } ?: return fail(404, "Saved payment method not found")
        }
        val orderId = req.num("order_id")?.toInt() ?: 0
        val order = store.find("orders", orderId)
        if (order != null && order.i("customer_id") != uid(u)) return fail(403, "This is not your order")
        if (order?.s("payment_status") == "paid") return fail(409, "Order #$orderId is already paid")
        val amount = order?.d("total_amount") ?: req.num("amount") ?: 0.0
        if (amount <= 0) return fail(422, "Nothing to pay")
        val phone = req.str("phone") ?: saved?.s("phone")?.takeIf { it.isNotBlank() }
        val email = req.str("email") ?: u.s("email")
        if (method == "mpesa" && phone.isNullOrBlank()) return fail(422, "Enter your M-Pesa phone number")
        val p = store.insert("payments", obj("order_id" to orderId, "customer_id" to uid(u), "customer_name" to u.s("full_name"),
            "customer_phone" to (phone ?: u.s("phone")), "email" to email, "amount" to amount, "method" to method,
            "saved_method_id" to saved?.i("id"), "purpose" to if (order == null) "deposit" else "order", "bottle_size" to order?.s("bottle_size"),
            "status" to "pending", "mpesa_receipt" to null, "paid_at" to null))
        val message = when (method) {
            "mpesa" -> "Enter your M-Pesa PIN on $phone to pay KES ${amount.toLong()}"
            "cash" -> "Pay KES ${amount.toLong()} in cash on delivery"
            else -> "Complete the payment on the $method page"
        }
        val checkout = if (method == "flutterwave" || method == "paystack") "https://checkout.$method.example/pay/AQ${p.i("id")}" else null
        return ok("message" to message, "data" to obj("order_id" to orderId, "payment_id" to p.i("id"), "status" to "pending",
            "checkout_url" to checkout, "ussd_code" to null, "message" to message))
    }

    /** GET payments/status?order_id: the caller's latest payment of the order */
    private fun status(req: Req): Res {
        val u = req.requireUser()
        val orderId = req.query["order_id"]?.toIntOrNull() ?: 0
        val ownOrder = req.store.find("orders", orderId)?.i("customer_id") == uid(u)
        val p = req.store.where("payments") { it.i("order_id") == orderId && (ownOrder || it.i("customer_id") == uid(u)) }.lastOrNull()
            ?: return fail(404, "No payment for order #$orderId")
        val message = when (p.s("status")) {
            "paid" -> "Paid: receipt ${p.s("mpesa_receipt")}"
            "failed" -> p.s("failure_reason").ifBlank { "Payment failed" }
            else -> "Waiting for you to confirm the payment"
        }
        return ok("data" to obj("order_id" to orderId, "status" to p.s("status"), "message" to message,
            "transaction_id" to p.get("mpesa_receipt")))
    }

    // ── saved payment methods (the gateway's token is kept, never answered)

    private fun methods(store: Store, u: JsonObject) = store.where("payment_methods") { it.i("customer_id") == uid(u) }

    private fun publicMethod(m: JsonObject) = m.deepCopy().apply { remove("token"); remove("customer_id") }

    private fun makeDefault(store: Store, u: JsonObject, m: JsonObject) =
        methods(store, u).forEach { it.addProperty("is_default", it === m) }

    private fun addMethod(req: Req): Res {
        val u = req.requireUser()
        val method = req.str("method").orEmpty()
        if (method !in listOf("mpesa", "card", "google_pay", "paypal")) return fail(422, "Unknown payment method")
        if (req.str("token").isNullOrBlank()) return fail(422, "The payment token is missing")
        val phone = req.str("phone").orEmpty()
        if (method == "mpesa" && Store.normPhone(phone).length < 9) return fail(422, "Enter a valid M-Pesa number")
        if (method == "card" && req.str("masked_pan").isNullOrBlank()) return fail(422, "The card number is missing")
        val first = methods(req.store, u).isEmpty()
        val m = req.store.insert("payment_methods", obj("customer_id" to uid(u), "method" to method,
            "label" to req.str("label").orEmpty().ifBlank { method }, "token" to req.str("token"), "phone" to phone.ifBlank { null },
            "masked_pan" to req.str("masked_pan"), "card_brand" to req.str("card_brand"), "card_exp_month" to req.num("card_exp_month")?.toInt(),
            "card_exp_year" to req.num("card_exp_year")?.toInt(), "is_default" to false))
        if (first || req.str("is_default") == "true") makeDefault(req.store, u, m)
        return ok("message" to "Payment method saved", "id" to m.i("id"), status = 201)
    }

    private fun mine(req: Req, u: JsonObject) =
        methods(req.store, u).firstOrNull { it.i("id") == (req.num("id")?.toInt() ?: 0) } ?: throw Fail(404, "Payment method not found")

    /** PUT payment-methods {id, is_default} */
    private fun updateMethod(req: Req): Res {
        val u = req.requireUser()
        val m = mine(req, u)
        if (req.str("is_default") == "true") makeDefault(req.store, u, m)
        return ok("message" to "Payment method updated", "method" to publicMethod(m))
    }

    private fun deleteMethod(req: Req): Res {
        val u = req.requireUser()
        val m = mine(req, u)
        req.store.remove("payment_methods") { it === m }
        return ok("message" to "Payment method removed")
    }

    // ── gift cards and the wallet (table wallet_transactions: delta, reason, ref_id; the balance is their sum)

    private fun balance(store: Store, userId: Int) = store.where("wallet_transactions") { it.i("customer_id") == userId }.sumOf { it.d("delta") }

    private fun credit(store: Store, userId: Int, amount: Double, reason: String, ref: Int?) =
        store.insert("wallet_transactions", obj("customer_id" to userId, "delta" to amount, "reason" to reason, "ref_id" to ref))

    /** POST gift-cards?action=redeem {code, amount}: the amount moves from the card to the caller's wallet; a card
     *  nobody holds becomes the caller's */
    private fun redeem(req: Req): Res {
        val u = req.requireUser()
        val code = req.str("code").orEmpty().trim()
        val card = req.store.table("gift_cards").firstOrNull { it.s("code").equals(code, true) } ?: return fail(404, "Unknown gift card code")
        if (card.get("is_active")?.asBoolean == false || (card.s("expires_at").isNotEmpty() && card.s("expires_at") < req.store.stamp()))
            return fail(410, "This gift card has expired")
        if (card.i("customer_id") != 0 && card.i("customer_id") != uid(u)) return fail(403, "This gift card belongs to another account")
        val amount = req.num("amount") ?: 0.0
        if (amount <= 0) return fail(422, "Enter an amount to redeem")
        if (amount > card.d("balance")) return fail(422, "Only KES ${card.d("balance").toLong()} is left on this card")
        card.addProperty("customer_id", uid(u))
        card.addProperty("balance", card.d("balance") - amount)
        credit(req.store, uid(u), amount, "Gift card ${card.s("code")}", card.i("id"))
        return ok("message" to "KES ${amount.toLong()} credited to your wallet",
            "data" to obj("code" to card.s("code"), "balance" to card.d("balance"), "wallet_balance" to balance(req.store, uid(u))))
    }

    private fun wallet(req: Req): Res {
        val id = uid(req.requireUser())
        return ok("balance" to balance(req.store, id),
            "transactions" to req.store.where("wallet_transactions") { it.i("customer_id") == id }.reversed())
    }

    /** POST wallet?action=topup {amount, method}: an M-Pesa payment to the caller's phone; settled, it credits the wallet */
    private fun topup(req: Req): Res {
        val u = req.requireUser()
        val amount = req.num("amount") ?: 0.0
        if (amount <= 0) return fail(422, "Enter an amount to top up")
        val p = req.store.insert("payments", obj("order_id" to null, "customer_id" to uid(u), "customer_name" to u.s("full_name"),
            "customer_phone" to u.s("phone"), "amount" to amount, "method" to (req.str("method") ?: "mpesa"), "purpose" to "wallet_topup",
            "status" to "pending", "mpesa_receipt" to null, "paid_at" to null))
        return ok("message" to "Enter your M-Pesa PIN on ${u.s("phone")} to top up KES ${amount.toLong()}",
            "data" to obj("payment_id" to p.i("id"), "status" to "pending"))
    }
}
