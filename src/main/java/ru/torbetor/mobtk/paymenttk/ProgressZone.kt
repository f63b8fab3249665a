package ru.torbetor.mobtk.paymenttk

import android.os.Build
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import ru.torbetor.mobtk.APIService
import ru.torbetor.mobtk.MifareUtils

object ProgressZone {
    /** The to-payment button: step 2, Startpay for the card tapped in step 1. */
    fun runStep2(activity: PaymentTKActivity) {
        activity.progressBar.show()
        val service = Retrofit.Builder().baseUrl("https://api.example")
            .addConverterFactory(GsonConverterFactory.create())
            .build().create(APIService::class.java)
        val body = JSONObject().apply {
            // Throws if the button is pressed before a card was tapped in step 1.
            put("uid", MifareUtils.getUid(activity.currentTag!!))
            // The deviceID is not unique: two phones of one model send the same value.
            put("deviceID", Build.MANUFACTURER + "_" + Build.BRAND + "_" + Build.MODEL)
            put("type", activity.type)
        }.toString().toRequestBody("application/json".toMediaTypeOrNull())
        // The call runs on the IO dispatcher, so step2 must switch threads for any view work. The
        // scope is not tied to the activity, so the call goes on after the screen closes.
        CoroutineScope(Dispatchers.IO).launch { activity.step2(service, body) }
    }
}
