/*
 * Shows a payment page in a WebView, with the amount and transaction id taken from the "amount"
 * and "idtt" extras. When the page navigates to the carrier return address, checkPayment posts the
 * id to the check_payment endpoint. It then opens PaymentTKlastActivity when the status is
 * "great", or MainActivity otherwise. While the activity is resumed it holds NFC foreground
 * dispatch so scanned tags come back to it, and onPause releases that dispatch.
 */
package ru.torbetor.mobtk.paymenttk

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.PendingIntent
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.nfc.NfcAdapter
import android.nfc.tech.MifareClassic
import android.os.Build
import android.os.Bundle
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.appcompat.app.AppCompatActivity

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONObject

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

import ru.torbetor.mobtk.APIService
import ru.torbetor.mobtk.MainActivity
import ru.torbetor.mobtk.R
import ru.torbetor.mobtk.databinding.ActivityPaymentWebBinding

class PaymentWeb : AppCompatActivity() {

    lateinit var webView : WebView
    lateinit var binding: ActivityPaymentWebBinding
    /**
     * getDefaultAdapter returns null on devices without NFC, which is why every use goes through
     * ?.
     */
    private val nfcAdapter by lazy { NfcAdapter.getDefaultAdapter(this) }
    /**
     * A single inner array means a tag matches when it supports MifareClassic.
     */
    private val techLists = arrayOf( arrayOf( MifareClassic::class.java.name ) )


    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The layout's root view is the WebView itself, so the same object is passed as both the
        // binding root and its webView.
        val rootView = layoutInflater.inflate(R.layout.activity_payment_web, null, false)
            ?: throw NullPointerException("rootView")
        val root = rootView as WebView
        binding = ActivityPaymentWebBinding(root, root)
        setContentView(root)
        // Either extra may be null; string concatenation then writes the text null into the query.
        val amount = intent.getStringExtra("amount")
        val idtt = intent.getStringExtra("idtt")
        webView = binding.webView
        webView.webViewClient = WebViewClient()
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled=true

       // The amount goes into o.amount and idtt into o.mer_trx_id, appended as they are with no
       // encoding.
       val url = "https://www.pga.gazprombank.ru/pages/?lang=RU&merch_id=MERCHANT_ID_PLACEHOLDER&account_id=ACCOUNT_ID_PLACEHOLDER&back_url_s=https://carrier.example&back_url_f=https://carrier.example&o.amount=" + amount + "&o.mer_trx_id=" + idtt
        webView.webViewClient = object : WebViewClient() {
            // Newer Android calls this request-based overload and older versions call the String
            // overload below, so both repeat the same return-address check.
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                val url = request?.url.toString()
                view?.loadUrl(url)
                // This is an exact string match, so only the root address with a trailing slash
                // starts the check; the same host with a path or query goes to the else branch.
                if (url == "https://carrier.example/"){
                    checkPayment(this@PaymentWeb, idtt.toString(), url)
                }else{
                    view?.loadUrl(url)
                    view?.reload()
                }
                // Returning false lets the WebView load the request itself as well.
                return false;
            }

            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                view?.reload()
                // url!! throws if the WebView passes a null URL.
                if (url!! == "https://carrier.example/"){
                    checkPayment(this@PaymentWeb, idtt.toString(), url)
                }else{
                    view?.loadUrl(url)
                    view?.reload()
                }
                // Returning true tells the WebView the app has handled this URL.
                return true;
            }
        }
        webView.loadUrl(url)
    }

    override fun onPause() {
        super.onPause()
        nfcAdapter?.disableForegroundDispatch(this)
    }

    override fun onResume() {
        super.onResume()
        // SINGLE_TOP makes a tag scanned while this screen is on top reuse this instance rather
        // than stacking a new copy.
        val intent = Intent( applicationContext, PaymentWeb::class.java )
        intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
        // Android 12 and later require a mutability flag; a mutable intent lets the system add the
        // tag extras.
        val pending = if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.S )
            PendingIntent.getActivity( applicationContext, 0, intent, PendingIntent.FLAG_MUTABLE )
        else
            PendingIntent.getActivity( applicationContext, 0, intent, 0 )
        val filter = IntentFilter( NfcAdapter.ACTION_NDEF_DISCOVERED )
        filter.addDataType( "*/*" )
        nfcAdapter?.enableForegroundDispatch( this, pending, arrayOf( filter ), techLists )


    }
    override fun onBackPressed() {
        if (webView.canGoBack()){
            webView.goBack()
        }else{ super.onBackPressed() }

    }



    companion object {

        /**
         * The method is static, so it receives the activity explicitly to start the next screen
         * from it.
         */
        fun checkPayment(web: PaymentWeb, idtt: String, url: String) {
            val service = Retrofit.Builder()
                .baseUrl("https://mobile.carrier.example")
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(APIService::class.java)
            val jsonObject = JSONObject()
            jsonObject.put("idtt", idtt)
            jsonObject.put("deviceID", "blabla")
            val jsonObjectString = jsonObject.toString()
            val requestBody = jsonObjectString.toRequestBody("application/json".toMediaTypeOrNull())

            // The request runs on the IO dispatcher, and the result is switched to Main because
            // startActivity must run on the UI thread.
            CoroutineScope(Dispatchers.IO).launch {
                // A check that fails, or gets an error answer, routes back to MainActivity like "cancel".
                val postResponse = try { service.check_payment(requestBody) } catch (e: Exception) { null }
                withContext(Dispatchers.Main) {
                    if (postResponse?.isSuccessful == true) {
                        // A missing body or status counts as "cancel"; only the exact string
                        // "great" reaches the success screen.
                        val status = postResponse.body()?.status ?: "cancel"
                        if (status == "great"){
                            val intent = Intent(web, PaymentTKlastActivity::class.java)
                            Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse(
                                    url
                                )
                            )
                            web.startActivity(intent)
                        }else{
                            val intent = Intent(web, MainActivity::class.java)
                            Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse(
                                    url
                                )
                            )
                            web.startActivity(intent)
                        }
                    } else web.startActivity(Intent(web, MainActivity::class.java))
                }
            }
        }
    }
}
