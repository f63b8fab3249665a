/*
 * Reads a contactless card in NFC reader mode and runs a server-driven exchange to show the card's
 * balance, number, last date and tariff. onTagDiscovered stores the tag and posts startCheck to
 * the UI thread. startCheck resets the screen and sends the card UID and device ID to the server.
 * Depending on the reply message it reads three blocks with the returned key and sends them in a
 * second request that fills in the card details, or writes two server-supplied blocks back and
 * confirms them in a third request. Other replies go straight to showState, which sets the message
 * box, title, image and buttons and hides the progress bar. The tag field is shared between the
 * NFC callback and the requests, so it must be set before startCheck runs.
 */
package ru.torbetor.mobtk.checkbalans

import android.nfc.NfcAdapter
import android.nfc.Tag
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.widget.Toast
import androidx.core.content.edit
import androidx.core.widget.ContentLoadingProgressBar
import android.preference.PreferenceManager
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import ru.torbetor.mobtk.databinding.ActivityInfoTKBinding
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import listeners.BackClickListener
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import ru.torbetor.mobtk.APIService
import ru.torbetor.mobtk.MifareUtils
import ru.torbetor.mobtk.R

 /**
  * Reader mode delivers tags straight to onTagDiscovered through ReaderCallback. The UpgradeHost
  * members (apkFile, progressBar, storageDirName, showState) are what UpgradeCoroutine uses to
  * save the download and report errors.
  */
 class CheckBalansActivity : AppCompatActivity(), NfcAdapter.ReaderCallback, UpgradeHost {
    /**
     * Assigned in onCreate, and both startCheck and showState use it, so neither may run before
     * onCreate.
     */
    lateinit var binding: ActivityInfoTKBinding

    /**
     * Stays null until UpgradeCoroutine sets it to the download target inside
     * getExternalFilesDir(storageDirName).
     */
    override var apkFile: File? = null
    /**
     * Last tag seen, written by onTagDiscovered and onResume. startCheck reads it with !!, so a
     * check started while it is null throws.
     */
    private var tag: Tag? = null
    val nfcAdapter: NfcAdapter by lazy { NfcAdapter.getDefaultAdapter(this) }

    /**
     * Lazy lookup of the wait_card view, so its first use must come after setContentView in
     * onCreate.
     */
    override val progressBar: ContentLoadingProgressBar by lazy { findViewById<ContentLoadingProgressBar>(R.id.wait_card) }

    /**
     * Sent as the "type" field in both the step 1 and the step 2 request bodies.
     */
    val requestType = "info"
    /**
     * Subdirectory name passed to getExternalFilesDir when the update file is saved.
     */
    override val storageDirName = "MyFileStorage"

    // Флаги режима чтения: NFC-A, NFC-B, NFC-F, NFC-V и Barcode
    var readerFlags = NfcAdapter.FLAG_READER_NFC_A or NfcAdapter.FLAG_READER_NFC_B or NfcAdapter.FLAG_READER_NFC_F or NfcAdapter.FLAG_READER_NFC_V or NfcAdapter.FLAG_READER_NFC_BARCODE

    /**
     * startCheck takes the activity as a parameter, so it reads all view and tag state through
     * that argument and keeps none of its own.
     */
    companion object {

        /**
         * Must be called on the main thread because it touches views before launching any
         * coroutine. Steps 2 and 3 start only from inside step 1's reply handling, so the three
         * requests always run in that order for one tap.
         */
        @JvmStatic
        fun startCheck(activity: CheckBalansActivity) {
            // Puts the screen into its waiting state. The four info fields are cleared, the
            // default image is set, and the result panel and all buttons are hidden, including
            // Back. The waiting text is shown with the error border until showState or step 2
            // replaces it.
            activity.progressBar.show()
            activity.binding.infoBalans.text = ""
            activity.binding.infoCard.text = ""
            activity.binding.infoLastdate.text = ""
            activity.binding.infoTariff.text = ""
            activity.binding.headImg.setImageResource(R.drawable.ic_new_card_10)
            activity.binding.allInfoCard.visibility = View.GONE
            activity.binding.buttonToPayment.visibility = View.GONE
            activity.binding.buttonBack.visibility = View.GONE
            activity.binding.buttonUpgrade.visibility = View.GONE
            activity.binding.textNotFoundCard.text = activity.getString(R.string.wait_info_from_card)
            activity.binding.infoTitle.text = activity.getString(R.string.wait_card_title)
            activity.binding.textNotFoundCard.setBackgroundResource(R.drawable.border_error)
            activity.binding.textNotFoundCard.visibility = View.VISIBLE

            // Precondition: onTagDiscovered or onResume has stored a tag. Otherwise this throws
            // before any request is made.
            val tag = activity.tag!!
            val uid = MifareUtils.getUid(tag)
            // Joins three build properties with underscores; for example manufacturer "Acme",
            // brand "Acme" and model "X1" give "Acme_Acme_X1".
            val deviceID = Build.MANUFACTURER + "_" + Build.BRAND + "_" + Build.MODEL

            // A new Retrofit client with Gson conversion is built on every check. APIService
            // supplies the Startid6, Startpay and payok calls used below.
            val retrofit = Retrofit.Builder().baseUrl("https://api.transit-card.example")
                .addConverterFactory(GsonConverterFactory.create())
                .build()
            val service = retrofit.create(APIService::class.java)

            // Returns true when a block read gave usable data. For the three marker strings it
            // shows not_full_read_card with a matching code and returns false. Example: "IOe"
            // shows code "1022" and returns false, while any other text returns true and leaves
            // the screen alone. The inner else can't be reached, because the outer branch only
            // matches those three markers.
            fun handleReadError(errorCase: String): Boolean {
                return when (errorCase) {
                    "tag_lost", "IOe", "not_auth" -> {
                        val code = when(errorCase) {
                            "tag_lost" -> "1023"
                            "IOe" -> "1022"
                            "not_auth" -> "1021"
                            else -> "" // Не обрабатываемый кейс
                        }
                        activity.showState("not_full_read_card", code)
                        false
                    }
                    else -> true
                }
            }

            // Step 1 body: card UID, device ID, request type and the fixed vercode "112". It
            // carries no block data.
            val jsonObject = JSONObject()
            jsonObject.put("uid", uid)
            jsonObject.put("deviceID", deviceID)
            jsonObject.put("type", activity.requestType)
            jsonObject.put("vercode", "112")
            val jsonString = jsonObject.toString()
            val body = jsonString.toRequestBody("application/json".toMediaTypeOrNull())

			//Шаг 1
            activity.lifecycleScope.launch(Dispatchers.Default) {
                try {
                    val response = service.Startid6(body)
                    withContext(Dispatchers.Main) {
                        if (response.isSuccessful) {
                            // A successful reply with no body throws here, and the outer catch
                            // turns that into net_error " cour step1".
                            val b = response.body()!!
                            // String templates turn a null field into the text "null". So a
                            // missing mess falls to the else branch with code 5, and a missing
                            // keyB reaches the card calls as "null".
                            val keyB = "${b.keyB}"
                            val idtt = "${b.idtt}"
                            val mess = "${b.mess}"
                            // Only the restoremob branch uses these values, which are written to
                            // the card. "N/A" is what gets written when the server omits a block.
                            val newBlock33: String = b.block33 ?: "N/A"
                            val newBlock34: String  = b.block34 ?: "N/A"

                            when (mess) {
                                "ready to write" -> {
                                    // Shows the payment button and stores idtt under "empty" with
                                    // work_status DONE. No card block is read or written on this
                                    // path.
                                    activity.showState("ready_payment", "0")

                                    val prefs = PreferenceManager.getDefaultSharedPreferences(activity)
                                    prefs.edit {
                                        putString("empty", b.idtt)
                                        putString("work_status", "DONE")
                                    }
                                }

                                "great" -> {
                                    // Reads indices 0, 1 and 2 on the IO dispatcher with the
                                    // server's keyB. Each read runs only if the previous one
                                    // passed handleReadError, so the first failing read stops the
                                    // chain and its code is shown. The three values are later sent
                                    // as Block32, Block33 and Block34.
                                    val block32 = withContext(Dispatchers.IO) { MifareUtils.readBlock(tag, 0, keyB) }
                                    if (handleReadError(block32)) {
                                        val block33 = withContext(Dispatchers.IO) { MifareUtils.readBlock(tag, 1, keyB) }
                                        if (handleReadError(block33)) {
                                            val block34 = withContext(Dispatchers.IO) { MifareUtils.readBlock(tag, 2, keyB) }
                                            if (handleReadError(block34)) {
                                                // On API 24 and above, the adapter stops dispatching
                                                // this tag while it stays in range and for 300 ms
                                                // after it leaves. This keeps onTagDiscovered from
                                                // restarting the check while step 2 is in flight.
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                                    activity.nfcAdapter.ignore(tag, 300, null, null)
                                                }

                                                // Step 2 body: the step 1 fields, plus idtt from the
                                                // step 1 reply and the three raw block values as
                                                // read.
                                                val jsonObject = JSONObject()
                                                jsonObject.put("uid", uid)
                                                jsonObject.put("deviceID", deviceID)
                                                jsonObject.put("idtt", idtt)
                                                jsonObject.put("Block32", block32)
                                                jsonObject.put("Block33", block33)
                                                jsonObject.put("Block34", block34)
                                                jsonObject.put("type", activity.requestType)
                                                val jsonString = jsonObject.toString()
                                                val body = jsonString.toRequestBody("application/json".toMediaTypeOrNull())

												//Шаг 2
                                                activity.lifecycleScope.launch(Dispatchers.Default) {
                                                    try {
                                                        val response = service.Startpay(body)
                                                        withContext(Dispatchers.Main) {
                                                            if (response.isSuccessful) {
                                                                val b = response.body()
                                                                // A null body leaves these four fields empty instead
                                                                // of throwing, unlike step 1.
                                                                activity.binding.infoBalans.text = b?.infoBalans
                                                                activity.binding.infoCard.text = b?.infoCard
                                                                activity.binding.infoLastdate.text = b?.infoLastdate
                                                                activity.binding.infoTariff.text = b?.infoTariff

                                                                // Success title set up front; the "incorrect" reply
                                                                // below overrides it with info_title_f.
                                                                activity.binding.infoTitle.text =
                                                                    activity.getString(R.string.info_title_s)
                                                                // The series code picks the header image. For
                                                                // example "61" shows ic_new_card_51, and a null or
                                                                // unlisted code shows ic_new_card_10.
                                                                when (b?.oneSeries) {
                                                                    "12", "22" -> activity.binding.headImg.setImageResource(
                                                                        R.drawable.ic_new_card_12
                                                                    )

                                                                    "51", "61", "62" -> activity.binding.headImg.setImageResource(
                                                                        R.drawable.ic_new_card_51
                                                                    )

                                                                    "52", "54" -> activity.binding.headImg.setImageResource(
                                                                        R.drawable.ic_new_card_52
                                                                    )

                                                                    "53" -> activity.binding.headImg.setImageResource(
                                                                        R.drawable.ic_new_card_53
                                                                    )

                                                                    "50" -> activity.binding.headImg.setImageResource(
                                                                        R.drawable.ic_new_card_50
                                                                    )

                                                                    else -> activity.binding.headImg.setImageResource(
                                                                        R.drawable.ic_new_card_10
                                                                    )
                                                                }
                                                                // "block tk" and "empty tk" go through showState.
                                                                // The panel is still made visible further down, so
                                                                // card details show alongside that state. Any
                                                                // unlisted message leaves the waiting text from
                                                                // startCheck on screen.
                                                                when (b?.mess) {
                                                                    "incorrect" -> activity.binding.infoTitle.text =
                                                                        activity.getString(R.string.info_title_f)

                                                                    "block tk" -> activity.showState("blockcard", "0")

                                                                    "stop" -> activity.binding.textNotFoundCard.visibility =
                                                                        View.GONE

                                                                    "great" -> activity.binding.textNotFoundCard.visibility =
                                                                        View.GONE

                                                                    "empty tk" -> activity.showState("empty_tk", "0")
                                                                }

                                                                // Stores infoCard under "empty", replacing any idtt
                                                                // that the ready-to-write branch saved earlier under
                                                                // the same key.
                                                                val prefs = PreferenceManager.getDefaultSharedPreferences(activity)
                                                                prefs.edit {
                                                                    putString("empty", b?.infoCard)
                                                                    putString("work_status", "DONE")
                                                                }
                                                                // Runs for every successful step 2 reply whatever
                                                                // its message: the progress bar hides and the panel
                                                                // and Back button appear.
                                                                activity.progressBar.hide()
                                                                activity.binding.allInfoCard.visibility = View.VISIBLE
                                                                activity.binding.buttonBack.visibility = View.VISIBLE

                                                            } else {
                                                                // Code 6 is a non-2xx step 2 reply, and code 7 below
                                                                // is an exception during step 2.
                                                                activity.showState("net_error", "6")
                                                            }
                                                        }
                                                    } catch (e: Throwable) {
                                                        ensureActive()
                                                        activity.runOnUiThread { activity.showState("net_error", "7") }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }

                                "block tk" -> activity.showState("blockcard", "0")
                                "not found tk" -> activity.showState("notfoundcard", "1")
                                "not delivered" -> activity.showState("notfoundcard", "2")
                                "restoremob" -> {
                                    // Writes the server's two blocks at indices 1 and 2, then
                                    // reads them back in the same IO block. The read-back values
                                    // are what the server receives. Success is judged only through
                                    // handleReadError on those values.
                                    val (block33, block34) = withContext(Dispatchers.IO) {
                                        MifareUtils.writeBlock(tag, 1, keyB, newBlock33)
                                        MifareUtils.writeBlock(tag, 2, keyB, newBlock34)

                                        val block33 = MifareUtils.readBlock(tag, 1, keyB)
                                        val block34 = MifareUtils.readBlock(tag, 2, keyB)
                                        block33 to block34
                                    }

                                    // Step 3 body carries just the UID and the two read-back
                                    // blocks.
                                    val jsonObject = JSONObject()
                                    jsonObject.put("uid", uid)
                                    jsonObject.put("Block33", block33)
                                    jsonObject.put("Block34", block34)
                                    val jsonString = jsonObject.toString()
                                    val body = jsonString.toRequestBody("application/json".toMediaTypeOrNull())

									//Шаг 3
                                    if (handleReadError(block33) && handleReadError(block34)) CoroutineScope(Dispatchers.IO).launch {
                                        try {
                                            val response = service.payok(body)
                                            withContext(Dispatchers.Main) {
                                                if (response.isSuccessful) {
                                                    val b = response.body()
                                                    // Only status "great" counts as restored. Any other
                                                    // status, or a null body, shows notfoundcard with
                                                    // code 8.
                                                    if (b?.status == "great") activity.showState(
                                                        "donewrite",
                                                        "0"
                                                    ) else activity.showState("notfoundcard", "8")
                                                } else {
                                                    // Code 8 also covers a non-2xx step 3 reply, and
                                                    // code 9 below is an exception during step 3.
                                                    activity.showState("notfoundcard", "8")
                                                }
                                            }
                                        } catch (e: Throwable) {
                                            activity.runOnUiThread { activity.showState("net_error", "9") }
                                        }
                                    }
                                }

                                "upgrade" -> activity.showState("upgrade", "0")
                                else -> activity.showState("notfoundcard", "5")
                            }
                            // Runs after every step 1 branch, including error ones. It runs before
                            // any step 2 or step 3 coroutine launched above has finished, because
                            // those are only started, not awaited.
                            val prefs = PreferenceManager.getDefaultSharedPreferences(activity)
                            prefs.edit {
                                putString("null", keyB)
                            }
                        } else {
                            // Code 12 means step 1 got a non-2xx reply.
                            activity.showState("net_error", "12")
                        }
                    }
                } catch (e: Throwable) {
                    // Rethrows if the scope was cancelled; otherwise any step 1 failure, including
                    // a null body, is reported on the UI thread.
                    ensureActive()
                    activity.runOnUiThread { activity.showState("net_error", " cour step1") }
                }
            }
        }
    }

    /**
     * Sets up the screen before any tag can arrive. Reader mode is enabled here and never turned
     * off in this class.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityInfoTKBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Tells the adapter to check for the tag's presence every 300 ms while it is connected.
        val bundle = Bundle()
        bundle.putInt(NfcAdapter.EXTRA_READER_PRESENCE_CHECK_DELAY, 300)
        var enableSystemAlert = false

        // enableReaderMode exists only from API 19. Below that, the flag forces the
        // NFC-not-working message.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            nfcAdapter.enableReaderMode(this, this, readerFlags, bundle)
        } else {
            enableSystemAlert = true
        }

        // The same message is shown when NFC is switched off, even though reader mode was
        // requested.
        if (!nfcAdapter.isEnabled || enableSystemAlert) {
            Toast.makeText(this, getString(R.string.nfc_not_work), Toast.LENGTH_SHORT).show()
            binding.infoTitle.text = getString(R.string.nfc_not_work)
        } else {
            binding.infoTitle.text = getString(R.string.info_title_f)
        }
        binding.infoBalans.text = ""
        binding.infoCard.text = ""
        binding.infoLastdate.text = ""
        binding.infoTariff.text = ""

        binding.textNotFoundCard.visibility = View.GONE
        binding.allInfoCard.visibility = View.GONE
        binding.buttonUpgrade.visibility = View.GONE
        binding.buttonToPayment.visibility = View.GONE
        // At start only the Back button is visible; startCheck and showState change this later.
        binding.buttonBack.visibility = View.VISIBLE

        // The same listener class handles both buttons: mode 0 for payment and mode 1 for upgrade.
        binding.buttonToPayment.setOnClickListener(CheckBalansClickListener(this, 0))
        binding.buttonBack.setOnClickListener(BackClickListener(this))

        // The update is saved under getExternalFilesDir, so the button is disabled unless external
        // storage is mounted for writing.
        if ((Environment.MEDIA_MOUNTED != Environment.getExternalStorageState()) || (Environment.MEDIA_MOUNTED_READ_ONLY == Environment.getExternalStorageState())) {
            binding.buttonUpgrade.isEnabled = false
            binding.buttonUpgrade.text = getString(R.string.upgrade_err)
        }
        // The listener is attached even when the button is disabled; a disabled button doesn't
        // receive clicks.
        binding.buttonUpgrade.setOnClickListener(CheckBalansClickListener(this, 1))
    }

    /**
     * Picks up a tag when the activity was started by a tag-discovered intent, using the typed
     * getter from API 33. It only stores the tag; the check starts from onTagDiscovered.
     */
    override fun onResume() {
        super.onResume()
        if (NfcAdapter.ACTION_TAG_DISCOVERED == intent.action) {
            tag = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent.getParcelableExtra(NfcAdapter.EXTRA_TAG, Tag::class.java)
            } else {
                @Suppress("DEPRECATION")
                intent.getParcelableExtra(NfcAdapter.EXTRA_TAG)
            }
        }
    }

    /**
     * Reader mode calls this on a non-UI thread, hence the post to the UI thread. A null tag is
     * ignored, and each new tap restarts the whole check.
     */
    override fun onTagDiscovered(tag: Tag?) {
        if (tag != null) {
            this.tag = tag
            runOnUiThread { startCheck(this) }
        }
    }

    /**
     * Every state starts from the warning border with the message box visible, and each branch may
     * override that. Every state ends with the Back button visible and the progress bar hidden.
     */
    override fun showState(state: String, codeError: String) {
        // Replaces the error border that startCheck set; "ready_payment" and "donewrite" then
        // switch to the success border.
        binding.textNotFoundCard.setBackgroundResource(R.drawable.border_warning)
        binding.textNotFoundCard.visibility = View.VISIBLE
        when (state) {
            "ready_payment" -> {
                binding.textNotFoundCard.text = getString(R.string.card_waiting_payment_to_write)
                binding.textNotFoundCard.setBackgroundResource(R.drawable.border_great)
                binding.buttonToPayment.visibility = View.VISIBLE
                binding.headImg.setImageResource(R.drawable.ic_new_card_10)
            }

            "donewrite" -> {
                binding.textNotFoundCard.text = getString(R.string.card_restore_mob)
                binding.textNotFoundCard.setBackgroundResource(R.drawable.border_great)
                binding.headImg.setImageResource(R.drawable.ic_new_card_10)
            }

            "notfoundcard" -> {
                binding.headImg.setImageResource(R.drawable.ic_404_error)
                binding.infoTitle.text = getString(R.string.info_title_404)
                // The code is put into the message text, for example codeError "5" from an unknown
                // step 1 reply.
                binding.textNotFoundCard.text = getString(R.string.not_found_card, codeError)
            }

            "upgrade" -> {
                binding.infoTitle.text = getString(R.string.upgrade_title)
                binding.textNotFoundCard.text = getString(R.string.upgrade_info)
                binding.buttonUpgrade.visibility = View.VISIBLE
            }

            "blockcard" -> {
                binding.infoTitle.text = getString(R.string.info_title_block)
                binding.headImg.setImageResource(R.drawable.ic_security)
                binding.textNotFoundCard.text = getString(R.string.block_card)
            }

            "empty_tk" -> {
                binding.infoTitle.text = getString(R.string.info_title_empty_tk)
                binding.headImg.setImageResource(R.drawable.ic_security)
                // The only state that hides the message box, so just the title and image explain
                // it.
                binding.textNotFoundCard.visibility = View.GONE

            }

            "net_error" -> {
                binding.headImg.setImageResource(R.drawable.ic_404_error)
                // Codes come from the step that failed: 6, 7, 9 or 12, " cour step1", or "10" from
                // UpgradeCoroutine.
                binding.textNotFoundCard.text = getString(R.string.error_system, codeError)
            }

            "not_full_read_card" -> {
                binding.headImg.setImageResource(R.drawable.ic_404_error)
                // Carries the handleReadError code, for example "1021" for "not_auth".
                binding.textNotFoundCard.text = getString(R.string.not_full_read_card, codeError)
            }

            else -> {
                // Any unlisted state name ends up here, and the message is built without the code.
                binding.headImg.setImageResource(R.drawable.ic_404_error)
                binding.infoTitle.text = getString(R.string.info_title_404)
                binding.textNotFoundCard.text = getString(R.string.not_found_card)
            }
        }
        binding.buttonBack.visibility = View.VISIBLE
        progressBar.hide()
    }
}
