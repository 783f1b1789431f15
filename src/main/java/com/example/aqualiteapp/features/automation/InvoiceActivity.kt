/*
 * Shows a printable invoice for one order. onCreate reads the order id from the launching intent,
 * and loadInvoice fetches that order's detail and turns the HTTP response and its JSON envelope
 * into an ApiResult. A success is rendered as an HTML page in the WebView, and any other outcome
 * shows a toast. The print button hands the WebView to the Android print framework, so printing
 * depends on loadInvoice having already rendered the page.
 */
package com.example.aqualiteapp.features.automation

import android.content.Context
import android.os.Bundle
import android.print.PrintAttributes
import android.print.PrintManager
import android.text.TextUtils
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.example.aqualiteapp.databinding.ActivityInvoiceBinding
import com.example.aqualiteapp.models.Order
import com.example.aqualiteapp.network.ApiParser
import com.example.aqualiteapp.network.ApiResult
import com.example.aqualiteapp.network.RetrofitClient
import kotlinx.coroutines.launch

class InvoiceActivity : AppCompatActivity() {

    companion object {
        /**
         * Callers must put the order id as an Int, because onCreate and printInvoice read it with
         * getIntExtra.
         */
        const val EXTRA_ORDER_ID = "order_id"
    }

    private lateinit var binding: ActivityInvoiceBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityInvoiceBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Setup Toolbar
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        binding.toolbar.setNavigationOnClickListener { finish() }

        // A missing extra gives -1, so the activity closes before any request is made. The return
        // also skips the print button setup.
        val orderId = intent.getIntExtra(EXTRA_ORDER_ID, -1)
        if (orderId == -1) {
            finish()
            return
        }

        loadInvoice(orderId)

        binding.btnPrint.setOnClickListener {
            printInvoice()
        }
    }

    // Escapes customer-provided text before it is placed into the invoice HTML
    private fun escapeHtml(value: Any?): String = TextUtils.htmlEncode(value.toString())

    /**
     * The coroutine runs in lifecycleScope, so the request is dropped with the activity. The
     * response is reduced to a single ApiResult before anything is rendered.
     */
    private fun loadInvoice(orderId: Int) {
        lifecycleScope.launch {
            try {
                // Fetch the order via RetrofitClient and parse it with ApiParser's GSON instance
                val response = RetrofitClient.apiService.getOrderDetail(orderId)

                // For a non-2xx status the raw error body is the message, or "HTTP <code>" when
                // there is no error body.
                val apiResult = if (!response.isSuccessful) {
                    ApiResult.Failure(
                        response.errorBody()?.string() ?: "HTTP ${response.code()}",
                        response.code()
                    )
                } else {
                    val body = response.body()

                    // A 2xx response still fails unless the JSON carries a "success" field that
                    // reads as true.
                    if (body == null) {
                        ApiResult.Failure("Empty body", response.code())
                    } else if (body.has("success") && body.get("success").asBoolean) {
                        // An order that cannot be mapped gives Failure, so the check below skips
                        // rendering and shows a toast.
                        val order = try {
                            // Any Throwable thrown while Gson maps the body is caught here and
                            // gives a null order, so bad data never reaches the template.
                            ApiParser.gson.fromJson<Order>(body, OrderTypeToken().type)
                        } catch (e: Throwable) {
                            null
                        }
                        // A missing "message" becomes an empty string, so Success always carries a
                        // non-null message.
                        val message = body.get("message")?.asString ?: ""
                        if (order == null) ApiResult.Failure("Invalid order data", response.code())
                        else ApiResult.Success(order, message)
                    } else {
                        // This branch covers a missing or false "success" flag. The server's
                        // message is used when present, and "Unknown error" otherwise.
                        ApiResult.Failure(
                            body.get("message")?.asString ?: "Unknown error",
                            response.code()
                        )
                    }
                }

                // Failures and unparsable orders leave the WebView empty and show a toast.
                if (apiResult is ApiResult.Success && apiResult.data != null) {
                    val order = apiResult.data

                    // Simple HTML Invoice Template
                    val subtotal = order.total_amount / 1.16
                    // The total includes 16% VAT on the subtotal. For example, a total of
                    // 1160.00 gives subtotal 1000.00 and VAT 160.00.
                    val vat = order.total_amount - subtotal

                    // Customer-supplied text goes through escapeHtml. The numeric id, quantity and
                    // amounts are inserted directly, and the amounts are formatted to two
                    // decimals.
                    val htmlContent = """
                        <html><head><style>
                        body { font-family: 'Exo 2', sans-serif; padding: 20px; color: #081340; }
                        .header { text-align: center; border-bottom: 2px solid #00C3EE; padding-bottom: 10px; }
                        .details { margin-top: 20px; }
                        .total-table { width: 100%; margin-top: 30px; border-top: 1px solid #eee; }
                        .total-row { display: flex; justify-content: space-between; padding: 5px 0; }
                        </style></head>
                        <body>
                        <div class='header'>
                            <img src='https://water-vendor.example/assets/img/logo.png' width='150'><br/>
                            <h2>OFFICIAL INVOICE # ${order.id}</h2>
                        </div>
                        <div class='details'>
                            <p><strong>Customer:</strong> ${escapeHtml(order.full_name)}</p>
                            <p><strong>Phone:</strong> ${escapeHtml(order.phone)}</p>
                            <p><strong>Delivery:</strong> ${escapeHtml(order.address)}, ${escapeHtml(order.area)}</p>
                            <p><strong>Item:</strong> ${escapeHtml(order.bottle_size)} x ${order.quantity}</p>
                        </div>
                        <div class='total-table'>
                            <div class='total-row'><span>Subtotal:</span><span>KES ${"%.2f".format(subtotal)}</span></div>
                            <div class='total-row'><span>VAT (16%):</span><span>KES ${"%.2f".format(vat)}</span></div>
                            <div class='total-row' style='font-size:1.2em; font-weight:bold;'><span>TOTAL:</span><span>KES ${"%.2f".format(order.total_amount)}</span></div>
                        </div>
                        <p style='margin-top:50px; text-align:center; font-size:0.8em;'>Thank you for choosing Clearspring Water Co.</p>
                        </body></html>
                    """.trimIndent()

                    // The page gets a base URL rather than coming from loadData, and with the null
                    // history URL there is no separate entry for back navigation.
                    binding.webView.loadDataWithBaseURL("https://water-vendor.example/", htmlContent, "text/html", "UTF-8", null)
                } else {
                    // The toast is the only feedback on failure, and the WebView stays as it was.
                    Toast.makeText(this@InvoiceActivity, "Could not load invoice", Toast.LENGTH_SHORT).show()
                }
            } catch (e: Exception) {
                // Exceptions from the network call or from reading the response end here with the
                // same toast as an API failure.
                Toast.makeText(this@InvoiceActivity, "Could not load invoice", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Prints whatever the WebView holds at the moment of the tap, so its output reflects only what
     * loadInvoice has rendered so far.
     */
    private fun printInvoice() {
        val printManager = getSystemService(Context.PRINT_SERVICE) as PrintManager
        // The default of 0 only affects the job title, because onCreate already closed the
        // activity when the extra was missing.
        val jobName = "Clearspring Invoice #${intent.getIntExtra(EXTRA_ORDER_ID, 0)}"
        val printAdapter = binding.webView.createPrintDocumentAdapter(jobName)
        // Default PrintAttributes leave paper size and orientation to the system print dialog.
        printManager.print(jobName, printAdapter, PrintAttributes.Builder().build())
    }
}
