/*
 * Reads a card over NFC reader mode, sends its UID to a server and shows the returned figures,
 * then lets the user go on to step 2 and to payment in PaymentWeb. A tap reaches onTagDiscovered,
 * which stores the tag and runs runStep1 on the UI thread. runStep1 resets the screen, posts a
 * JSON request on the IO dispatcher and fills the views back on the main thread, or hands failures
 * to showState. The hidden fields idttHide, seriesHide and summAmountHide carry the card's id,
 * series and sum: runStep1 clears them, ProgressZone.runStep2 fills them, and openPaymentWeb and
 * the summInput watcher read them. Every companion function reaches views through binding, so each
 * one must run only after onCreate.
 */
package ru.torbetor.mobtk.paymenttk

import android.annotation.SuppressLint
import android.content.Intent
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.ContentLoadingProgressBar
import ru.torbetor.mobtk.databinding.ActivityPaymentTKBinding
import java.io.File
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.Timer
import kotlin.concurrent.schedule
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
import ru.torbetor.mobtk.R
import ru.torbetor.mobtk.MifareUtils
import ru.torbetor.mobtk.checkbalans.UpgradeHost

/**
 * Cards tapped while this activity is in reader mode arrive through the ReaderCallback method
 * onTagDiscovered. apkFile, progressBar, storageDirName and showState are overridden from
 * UpgradeHost.
 */
class PaymentTKActivity : AppCompatActivity(), NfcAdapter.ReaderCallback, UpgradeHost {
    /**
     * Assigned in onCreate. The companion functions and the text watcher read it, so none of them
     * may run before onCreate has finished.
     */
    lateinit var binding: ActivityPaymentTKBinding
    override var apkFile: File? = null

    /**
     * Set by onTagDiscovered, or by onResume from a launching intent. runStep1 dereferences it
     * with !!, so calling runStep1 while it is null throws.
     */
    var currentTag: Tag? = null
    /**
     * Sent as the "type" field of runStep1's request.
     */
    val type = "payment"

    private val nfcAdapter: NfcAdapter by lazy {
        NfcAdapter.getDefaultAdapter(this)
    }

    /**
     * Looked up on first access, which must come after setContentView in onCreate, or findViewById
     * finds no view.
     */
    override val progressBar: ContentLoadingProgressBar by lazy {
        findViewById<ContentLoadingProgressBar>(R.id.wait_card)
    }

    override val storageDirName = "MyFileStorage"
    /**
     * Used by both onCreate and onResume, so reader mode listens for the same technologies each
     * time it is turned on.
     */
    private var readerFlags =
        NfcAdapter.FLAG_READER_NFC_A or NfcAdapter.FLAG_READER_NFC_B or NfcAdapter.FLAG_READER_NFC_F or NfcAdapter.FLAG_READER_NFC_V or NfcAdapter.FLAG_READER_NFC_BARCODE

    companion object {

        /**
         * Reader mode and foreground dispatch are both turned off before PaymentWeb opens, so a
         * card tapped during payment does not start runStep1 in the background. Reader mode is
         * turned back on in onResume, when the user comes back to this activity.
         */
        @JvmStatic
        fun openPaymentWeb(activity: PaymentTKActivity) {
            // Until step 2 has filled in the card's id, series and sum, Pay runs step 2 first.
            if (activity.binding.idttHide.text.isEmpty()) {
                ProgressZone.runStep2(activity)
                return
            }
            activity.nfcAdapter.disableReaderMode(activity)
            activity.nfcAdapter.disableForegroundDispatch(activity)
            val intent = Intent(activity, PaymentWeb::class.java)
            // Despite its name, this holds the card series from seriesHide, not a sum. The series
            // decides where the sum sent to PaymentWeb comes from.
            val amount = activity.binding.seriesHide.text.toString()
            val idtt = activity.binding.idttHide.text.toString()
            // For these four series the user types the sum. For every other series, the sum in
            // summAmountHide is used unchanged.
            if (amount in arrayOf("10", "20", "29", "99")) {
                val topup = activity.binding.summInput.text.toString()
                // Empty input or a sum of zero such as "0" or "00" stops the flow before startActivity.
                if (!topup.matches(Regex("[0-9]*[1-9][0-9]*"))){
                    Toast.makeText(activity, "Введите сумму пополнения",Toast.LENGTH_SHORT).show()
                    return
                }else{
                    Toast.makeText(activity, topup,Toast.LENGTH_SHORT).show()
                    // Both extras are built by plain string concatenation. A typed 150 becomes
                    // "15000", and an idtt of 123 with series 20 becomes "12320".
                    intent.putExtra("amount", topup + "00")
                    intent.putExtra("idtt", idtt + amount)
                }
            } else {
                // The same "00" suffix goes on summAmountHide. If that field were empty, "00"
                // alone would be sent.
                intent.putExtra("amount", activity.binding.summAmountHide.text.toString() + "00")
                intent.putExtra("idtt", idtt + amount)
            }
            activity.startActivity(intent)
        }

        fun runStep1(activity: PaymentTKActivity) {
            // Puts the screen into the waiting state. It also clears the hidden id, series and
            // sum, so a previous card's values can't reach openPaymentWeb. Pay then goes through
            // step 2 first.
            activity.progressBar.show()
            activity.binding.infoBalans.setText("")
            activity.binding.infoCard.setText("")
            activity.binding.infoLastdate.setText("")
            activity.binding.infoTariff.setText("")
            activity.binding.idttHide.setText("")
            activity.binding.summAmountHide.setText("")
            activity.binding.seriesHide.setText("")

            activity.binding.textSummInput.visibility = View.GONE
            activity.binding.summInput.visibility = View.GONE
            activity.binding.buttonPayment.visibility = View.GONE
            activity.binding.summInput.hint = "0"

            activity.binding.buttonToPayment.visibility = View.GONE
            activity.binding.fab.visibility = View.GONE
            activity.binding.headImg.setImageResource(R.drawable.ic_new_card_10)
            activity.binding.textNotFoundCard.text = activity.getString(R.string.wait_info_from_card)
            activity.binding.paymentTitle.text = activity.getString(R.string.wait_card_title)
            activity.binding.allInfoCard.visibility = View.GONE
            activity.binding.textNotFoundCard.visibility = View.VISIBLE
            activity.binding.textNotFoundCard.setBackgroundResource(R.drawable.border_error)
            activity.binding.buttonToPayment.visibility = View.GONE
            activity.binding.buttonBack.visibility = View.GONE
            activity.binding.buttonUpgrade.visibility = View.GONE
            // The tag must already be stored. onTagDiscovered sets it right before posting this
            // call.
            val payTag: Tag = activity.currentTag!!
            val uid = MifareUtils.getUid(payTag)
            // Joins the three build strings with underscores, for example "maker_brand_model".
            val deviceID = Build.MANUFACTURER + "_" + Build.BRAND + "_" + Build.MODEL

            // A new Retrofit client and APIService are built on every call.
            val service = Retrofit.Builder().apply {
                baseUrl("https://api.example")
                addConverterFactory(GsonConverterFactory.create())
            }.build().create(APIService::class.java)

            // Создаём тело запроса
            val jsonBody = JSONObject().apply {
                put("uid", uid)
                put("deviceID", deviceID)
                put("type", activity.type)
                put("vercode", "112")
            }

            val requestBody =
                jsonBody.toString().toRequestBody("application/json".toMediaTypeOrNull())

            // The request runs on the IO dispatcher. Every view change is moved back to the main
            // thread.
            CoroutineScope(Dispatchers.IO).launch {
                try {
                    val startTime = System.currentTimeMillis()
                    // Отправляем запрос к серверу
                    val response = service.getForm1(requestBody)
                    val elapsedTime = System.currentTimeMillis() - startTime

                    // Pads the wait to at least one second, so the progress bar stays up for that
                    // long. A response after 300 ms sleeps a further 700 ms, while one after 1500
                    // ms does not sleep.
                    if (elapsedTime < 1000) {
                        val remainingTime = 1000 - elapsedTime
                        Thread.sleep(remainingTime)
                    }

                    // Обрабатываем ответ
                    val responseBody = response.body()?.string()
                    withContext(Dispatchers.Main) {
                        val jsonResponse = JSONObject(responseBody.orEmpty())
                        // Only "ok", "error" and "error-top" are handled. Any other status matches
                        // no branch and leaves the waiting screen and progress bar as they are.
                        when (jsonResponse.getString("status")) {
                            "ok" -> {

                                // Only the first object of the "data" array is read. A missing key
                                // makes getString throw, which ends in the catch below.
                                val f1body = jsonResponse.getJSONArray("data").getJSONObject(0)
                                val serial = f1body.getString("serial")

                                val dis = f1body.getString("dis")
                                val notdis = f1body.getString("notdis")
                                val status = f1body.getString("status")
                                val message = f1body.getString("message")

                                // Заполнение вьюшек
                                activity.binding.infoBalans.text = serial
                                activity.binding.infoCard.text = dis

                                // The inner status decides what infoLastdate shows. For "ok" it
                                // shows 0 divided by 100, which is "0.00", and inputField is
                                // hidden. For any other value notdis is scaled down: "12345" shows
                                // "123.45". The error text is then built from dis and notdis.
                                if (status == "ok") {
                                    activity.binding.infoLastdate.text =
                                        BigDecimal("0").divide(
                                            BigDecimal("100"),
                                            2,
                                            RoundingMode.HALF_UP
                                        ).toString()
                                    activity.binding.inputField.visibility = View.GONE
                                }
                                else {
                                    activity.binding.infoLastdate.text =
                                        BigDecimal(notdis)
                                            .divide(
                                                BigDecimal("100"),
                                                2,
                                                RoundingMode.HALF_UP
                                            )
                                            .toString()
                                    activity.binding.inputField.text = activity.getString(
                                        R.string.activity_money_error,
                                        dis,
                                        notdis
                                    )
                                    activity.binding.inputField.visibility = View.VISIBLE
                                }
                                activity.binding.infoTariff.text = message
                                activity.progressBar.hide()
                                activity.binding.allInfoCard.visibility = View.VISIBLE

                                // The payment controls appear only for inner status "error" or
                                // "ok". They are revealed 200 ms later through runOnUiThread,
                                // because the timer callback runs on the timer's own thread.
                                if (status == "error" || status == "ok") {
                                    val timer = Timer()
                                    timer.schedule(200) {
                                        activity.runOnUiThread {

                                            activity.binding.textSummInput.visibility = View.VISIBLE
                                            activity.binding.summInput.visibility = View.VISIBLE
                                            activity.binding.buttonPayment.visibility =
                                                if (notdis.toInt() > 0) View.VISIBLE else View.GONE
                                            activity.binding.summInput.hint = "0"

                                            activity.binding.buttonToPayment.visibility = View.VISIBLE
                                            activity.binding.buttonBack.visibility = View.VISIBLE
                                            activity.binding.buttonUpgrade.visibility = View.GONE
                                            activity.binding.fab.visibility = View.VISIBLE
                                            activity.binding.headImg.setImageResource(R.drawable.ic_new_card_fill)
                                            activity.binding.paymentTitle.text = activity.getString(
                                                R.string.info_title_ok,
                                                f1body.getString("money")
                                            )
                                            activity.binding.textNotFoundCard.text = activity.getString(
                                                R.string.info_title_ok_text,
                                                f1body.getString("money")
                                            )
                                        }
                                        // One run: the timer's thread ends with it
                                        timer.cancel()
                                    }
                                }
                            }

                            "error" -> {

                                // The message array is joined into one string only for the checks
                                // below. The toast shows the array's raw JSON text instead.
                                val error = jsonResponse.getJSONArray("message")
                                var errorText = ""
                                for (i in 0 until error.length()) {
                                    errorText += error[i].toString()
                                }

                                withContext(Dispatchers.Main) {
                                    Toast.makeText(activity, error.toString(), Toast.LENGTH_LONG)
                                        .show()

                                    // Проверка на статус блокировки
                                    var errorCode = ""
                                    // The checks run in order, so the second can override the
                                    // first. A text containing both fragments gets 1044, and a
                                    // text containing neither falls back to 1033.
                                    if (errorText.contains("упр"))
                                        errorCode = "1045"
                                    if (errorText.contains("сбои") || errorText.contains("вод"))
                                        errorCode = "1044"

                                    if (errorCode == "") {
                                        activity.showState(
                                            "notfoundcard",
                                            "1033"
                                        )
                                    } else {
                                        activity.showState(
                                            "notfoundcard",
                                            errorCode
                                        )
                                    }
                                }
                            }

                            "error-top" -> {
                                // Shows the top_limit state. Its "0" argument is not read by that
                                // branch of showState.
                                val error = jsonResponse.getJSONArray("message")
                                withContext(Dispatchers.Main) {
                                    Toast.makeText(activity, error.toString(), Toast.LENGTH_LONG)
                                        .show()
                                    activity.showState(
                                        "top_limit",
                                        "0"
                                    )
                                }
                            }
                        }
                    }
                } catch (e: Exception)
                {
                    // Ends every failure in the try block: network errors, a missing or malformed
                    // body, and missing JSON keys. Exceptions thrown inside the
                    // withContext(Dispatchers.Main) blocks also land here, because withContext
                    // rethrows them.
                    withContext(Dispatchers.Main) {
                        Toast.makeText(activity, "Сервис недоступен. Попробуйте повторить запрос позже", Toast.LENGTH_LONG).show()
                        activity.showState("net_error", "1041")
                    }
                }
            }
        }

        /**
         * Maps the three known read-error codes to net_error with their own numbers and returns
         * false. Any other code returns true and leaves the screen unchanged.
         */
        private fun checkReadError(
            activity: PaymentTKActivity,
            errorCode: String,
        ) : Boolean {

            var filenfc = false
            var errType = "1000"
            when (errorCode) {
                "not_auth" -> errType = "1021"
                "IOe" -> errType = "1022"
                "tag_lost" -> errType = "1023"
                else -> filenfc = true
            }

            // Проверяем ошибку на статус ошибки
            if (!filenfc) {
                activity.showState("net_error", errType)
            }

            return filenfc
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPaymentTKBinding.inflate(layoutInflater)
        setContentView(binding.root)
        val options = Bundle()
        // Passes a 1000 ms presence-check delay to reader mode. onResume builds the same option
        // again.
        options.putInt(NfcAdapter.EXTRA_READER_PRESENCE_CHECK_DELAY, 1000)
        // On KITKAT and newer, reader mode is always turned on and nfcNotAvailable is false, so
        // there the nfc_not_work branch runs when NFC is switched off.
        val nfcNotAvailable = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            nfcAdapter.enableReaderMode(this, this, readerFlags, options)
            false
        } else {
            true
        }

        // If NFC is switched off, the title shows the warning text instead of the prompt. The rest
        // of the setup still runs.
        if (!nfcAdapter.isEnabled || nfcNotAvailable) {
            Toast.makeText(
                this,
                getString(R.string.nfc_not_work),
                Toast.LENGTH_SHORT
            ).show()

            binding.paymentTitle.text = getString(R.string.nfc_not_work)
        } else {
            binding.paymentTitle.text = getString(R.string.info_title_f)
        }
        // Starts with every value and hidden field empty. Pay, the sum input and the other
        // controls stay hidden until a card has been read.
        binding.infoBalans.setText("")
        binding.infoCard.setText("")
        binding.infoLastdate.setText("")
        binding.infoTariff.setText("")
        binding.idttHide.setText("")
        binding.inputField.visibility = View.GONE

        binding.summInput.visibility = View.GONE
        binding.textSummInput.visibility = View.GONE
        binding.buttonPayment.visibility = View.GONE

        binding.summAmountHide.setText("")
        binding.seriesHide.setText("")

        binding.fab.visibility = View.GONE
        binding.textNotFoundCard.visibility = View.GONE
        binding.allInfoCard.visibility = View.GONE

        binding.buttonUpgrade.visibility = View.GONE


        // lastNum holds the sum before each edit, so an edit that goes over the limit can be
        // undone. thisNum holds the sum after the edit.
        var lastNum = 0
        var thisNum = 0
        binding.summInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // An empty or blank field counts as 0.
                lastNum = if (binding.summInput.text.trim().toString() == ""){
                    0
                } else {
                    binding.summInput.text.trim().toString().toInt()
                }
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            @SuppressLint("SetTextI18n")
            override fun afterTextChanged(s: Editable?) {
               thisNum = if (s.toString() == ""){
                    0
                } else {
                   binding.summInput.text.trim().toString().toInt()
                }
                // Не даём ввести сумму больше допустимой для карты (before step 2 it is not known yet)
                if (thisNum > (binding.summAmountHide.text.trim().toString().toIntOrNull() ?: Int.MAX_VALUE)){
                   // setText calls this watcher again. The restored value is within the limit, so
                   // that nested call changes nothing and the loop stops.
                   binding.summInput.setText(lastNum.toString())
                    thisNum = lastNum
                    Toast.makeText(this@PaymentTKActivity, "Максимально значение для данной карты: " + binding.summAmountHide.text, Toast.LENGTH_SHORT).show()
                }
            }
        })

        binding.buttonToPayment.visibility = View.GONE
        // Starts step 2 from the button shown once step 1 has finished.
        binding.buttonToPayment.setOnClickListener { ProgressZone.runStep2(this@PaymentTKActivity) }
        binding.buttonBack.setOnClickListener(PaymentTKPopUpListener(this, 0))
        binding.buttonPayment.setOnClickListener { openPaymentWeb(this@PaymentTKActivity) }
        binding.fab.setOnClickListener(PaymentTKPopUpListener(this, 1))
        // If external storage is not mounted, or is mounted read-only, the upgrade button is
        // disabled and shows the error text.
        if (Environment.MEDIA_MOUNTED != Environment.getExternalStorageState() || Environment.MEDIA_MOUNTED_READ_ONLY == Environment.getExternalStorageState()) {
            binding.buttonUpgrade.isEnabled = false
            binding.buttonUpgrade.text = getString(R.string.upgrade_err)
        }
        binding.buttonUpgrade.setOnClickListener(PaymentTKActionListener(this, 2))
    }

    override fun onPause() {
        super.onPause()
        // Only foreground dispatch is turned off here. onResume turns reader mode back on.
        nfcAdapter.disableForegroundDispatch(this)
    }

    override fun onResume() {
        super.onResume()
        // Back from the bank page, which turned reader mode off: cards are read again.
        nfcAdapter.enableReaderMode(this, this, readerFlags, Bundle().apply { putInt(NfcAdapter.EXTRA_READER_PRESENCE_CHECK_DELAY, 1000) })
        // If the activity was launched by a tag-discovered intent, the tag is taken from its
        // extras. It is only stored here, and step 1 does not start.
        when (intent.action) {
            NfcAdapter.ACTION_TAG_DISCOVERED -> {
                // From TIRAMISU on, the typed getParcelableExtra overload is used. Older versions
                // use the untyped one.
                currentTag = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    intent.getParcelableExtra(NfcAdapter.EXTRA_TAG, Tag::class.java)
                } else {
                    intent.getParcelableExtra(NfcAdapter.EXTRA_TAG)
                }
            }
        }
    }
    /**
     * Reader callbacks do not arrive on the main thread, so runStep1, which changes views, is
     * posted with runOnUiThread. A null tag is ignored.
     */
    override fun onTagDiscovered(tag: Tag?) {
        tag?.let {
            currentTag = it
            runOnUiThread { runStep1(this) }
        }
    }
    /**
     * Every state starts from the warning border. Each state then sets its own title, text and
     * image, and all of them end with the message and Back visible and the progress bar hidden.
     */
    override fun showState(state: String, text: String) {
        binding.textNotFoundCard.setBackgroundResource(R.drawable.border_warning)
        when (state) {
            "ready_payment" -> {
                binding.paymentTitle.text = getString(R.string.card_waiting_payment_to_write_title)
                binding.textNotFoundCard.text = getString(R.string.card_waiting_payment_to_write)
                binding.textNotFoundCard.setBackgroundResource(R.drawable.border_great)
                binding.buttonToPayment.visibility = View.VISIBLE
                binding.headImg.setImageResource(R.drawable.ic_new_card_10)
            }

            "notfoundcard" -> {
                // The text argument is shown inside the not-found message, for example 1033 or
                // 1045 from runStep1.
                binding.headImg.setImageResource(R.drawable.ic_404_error)
                binding.paymentTitle.text = getString(R.string.info_title_404)
                binding.textNotFoundCard.text = getString(R.string.not_found_card, text)
            }

            "wait15" -> {
                binding.textNotFoundCard.text = getString(R.string.wait15_info)
            }

            "upgrade" -> {
                binding.paymentTitle.text = getString(R.string.upgrade_title)
                binding.textNotFoundCard.text = getString(R.string.upgrade_info)
                binding.buttonUpgrade.visibility = View.VISIBLE
            }

            "stop" -> {
                binding.textNotFoundCard.text = getString(R.string.stop_transaction)
                binding.textNotFoundCard.setBackgroundResource(R.drawable.border_warning)
                progressBar.hide()
                binding.textNotFoundCard.visibility = View.VISIBLE
            }

            "top_limit" -> {
                binding.textNotFoundCard.text = getString(R.string.top_limit_info)
            }

            "blockcard" -> {
                binding.paymentTitle.text = getString(R.string.info_title_block)
                binding.headImg.setImageResource(R.drawable.ic_security)
                binding.textNotFoundCard.text = getString(R.string.block_card)
            }

            "empty_tk" -> {
                binding.paymentTitle.text = getString(R.string.info_title_empty_tk)
                binding.headImg.setImageResource(R.drawable.ic_security)
            }

            "net_error" -> {
                binding.headImg.setImageResource(R.drawable.ic_404_error)
                // The text argument here is the error number, for example 1041 from runStep1's
                // catch or 1021 to 1023 from checkReadError.
                binding.textNotFoundCard.text = getString(R.string.error_system, text)
            }

            "not_full_read_card" -> {
                binding.headImg.setImageResource(R.drawable.ic_404_error)
                binding.textNotFoundCard.text = getString(R.string.not_full_read_card, text)
            }

            else -> {
                binding.headImg.setImageResource(R.drawable.ic_404_error)
                binding.paymentTitle.text = getString(R.string.info_title_404)
                binding.textNotFoundCard.text = getString(R.string.not_found_card, text)
            }
        }
        binding.textNotFoundCard.visibility = View.VISIBLE
        binding.buttonBack.visibility = View.VISIBLE
        progressBar.hide()
    }
}
