package ru.torbetor.mobtk

import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Streaming
import retrofit2.http.Url
import ru.torbetor.mobtk.historytk.HistoryTKModel
import ru.torbetor.mobtk.paymenttk.PaymentCheckPayModel
import ru.torbetor.mobtk.paymenttk.PaymentTK2Model
import ru.torbetor.mobtk.paymenttk.PaymentTKModel
import ru.torbetor.mobtk.paymenttk.PaymentTKlastModel

/**
 * The operator's backend. Every call posts a JSON body ({"uid": ..., "deviceID": ..., ...}) and
 * answers with the model of its step.
 */
interface APIService {
    /** Step 1 of a card read: the card's key B, idtt and state word (mess). */
    @POST("startid6")
    suspend fun Startid6(@Body body: RequestBody): Response<PaymentTKModel>

    /** Step 2: the blocks read from the card; answers the card's values and payment limits. */
    @POST("startpay")
    suspend fun Startpay(@Body body: RequestBody): Response<PaymentTK2Model>

    /** The blocks read back after a write. */
    @POST("payok")
    suspend fun payok(@Body body: RequestBody): Response<PaymentCheckPayModel>

    /**
     * Answers a list with one HistoryTKModel per entry of the card's history.
     */
    @POST("history")
    suspend fun getHistorytk(@Body body: RequestBody): Response<List<HistoryTKModel>>

    /** Step 1 of a payment; the raw body is {"status": ..., "data"|"message": [...]}. */
    @POST("form1")
    suspend fun getForm1(@Body body: RequestBody): Response<ResponseBody>

    /** The blocks of a card whose paid sum waits to be written; answers the new blocks. */
    @POST("endpay")
    suspend fun Endpay(@Body body: RequestBody): Response<PaymentTKlastModel>

    /** Whether the bank page's payment for an idtt went through. */
    @POST("check_payment")
    suspend fun check_payment(@Body body: RequestBody): Response<PaymentCheckPayModel>

    @Streaming
    @GET
    suspend fun downloadFile(@Url url: String): Response<ResponseBody>
}
