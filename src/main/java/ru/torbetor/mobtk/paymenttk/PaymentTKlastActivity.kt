/*
 * Sells and completes a transport-card payment over NFC by reading a MIFARE Classic card, asking a
 * server what to write, writing it back and confirming the write. Reader mode is enabled in
 * onCreate, and onTagDiscovered stores the tag and runs startCardRead on the UI thread.
 * startCardRead authenticates sector 8, reads blocks 32–34 and posts them for step 2; handleStep2
 * writes the returned blocks and posts what it reads back for step 3; handleStep3 reports the
 * outcome. Every result screen goes through showStatus, which also records a work_status
 * preference. A separate path downloads an APK and opens the system installer.
 */
package ru.torbetor.mobtk.paymenttk

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.nfc.tech.MifareClassic
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.preference.PreferenceManager
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.core.content.edit
import androidx.core.widget.ContentLoadingProgressBar

import ru.torbetor.mobtk.databinding.PaymentTklastBinding

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

import ru.torbetor.mobtk.APIService
import ru.torbetor.mobtk.MifareUtils
import ru.torbetor.mobtk.R

import java.io.File
import java.io.IOException
import java.io.FileOutputStream

/**
 * Implements NfcAdapter.ReaderCallback so that reader mode delivers tags to onTagDiscovered, which
 * moves the card work onto the UI thread.
 */
class PaymentTKlastActivity : AppCompatActivity(), NfcAdapter.ReaderCallback {
    /**
     * The payment steps are companion functions that take the activity as a parameter. Because the
     * companion sits inside the class, they can reach its private binding, progressBar, nfcTag,
     * type and apkFile.
     */
    private companion object {

        @SuppressLint("SetTextI18n")
        private fun startCardRead(activity: PaymentTKlastActivity) {
            activity.progressBar.show()
            activity.binding.infoBalans.text = ""
            activity.binding.infoCard.text = ""
            activity.binding.infoLastdate.text = ""
            activity.binding.infoTariff.text = ""
            activity.binding.infoTitle.text = activity.getString(R.string.recording_process)
            activity.binding.actionButton.visibility = View.GONE
            activity.binding.buttonUpgrade.visibility = View.GONE
            activity.binding.allInfoCard.visibility = View.GONE
            activity.binding.headImg.setImageResource(R.drawable.ic_new_card_10)
            activity.binding.infoMess.text = activity.getString(R.string.wait_info_from_card)
            activity.binding.infoMess.setBackgroundResource(R.drawable.border_error)
            activity.binding.infoMess.visibility = View.VISIBLE

            // Joins three build fields with underscores; for example, manufacturer Acme, brand
            // Acme and model X1 give Acme_Acme_X1.
            val deviceID = Build.MANUFACTURER + "_" + Build.BRAND + "_" + Build.MODEL

            val tag = activity.nfcTag!!
            val uid = MifareUtils.getUid(tag)

            val prefs = PreferenceManager.getDefaultSharedPreferences(activity)
            // The stored key string is decoded by MifareUtils.decodeKey for authentication here.
            // The undecoded string is kept as keyValue for the later write step.
            val keyB = prefs.getString("null", "")
            val key = if (keyB == null) "" else MifareUtils.decodeKey(keyB)

            // Fall back to a normalized tag when MifareClassic cannot wrap the discovered one
            val mifareClassic: MifareClassic = try {
                MifareClassic.get(tag)
            } catch (e: Exception) {
                // If this second MifareClassic.get throws as well, the exception leaves
                // startCardRead.
                MifareClassic.get(NfcTagFixer.normalizeTag(tag))
            } ?: run {
                // Not a MIFARE Classic card at all
                activity.showStatus("other card", "0")
                // Returns before connect is called, so no connection is left open. showStatus
                // hides the progress bar.
                return
            }
            // Authentication and block reads need an open connection. If the card leaves the
            // field, this throws IOException.
            mifareClassic.connect()

            // use closes the tag when the block ends, including on the early return below. The
            // three hex strings are destructured in order 32, 33, 34.
            val (Block32, Block33, Block34) = mifareClassic.use {
                // In the MIFARE Classic 1K layout, sector 8 holds blocks 32–35, with 35 as its
                // trailer. Authenticating the sector with key B is required before blocks 32–34
                // can be read.
                if (!mifareClassic.authenticateSectorWithKeyB(8, MifareUtils.hexToBytes(key))) {
                    activity.showStatus("notfoundcard", "other card!@!")
                    return
                } else {
                    listOf(
                        MifareUtils.bytesToHex(mifareClassic.readBlock(32)),
                        MifareUtils.bytesToHex(mifareClassic.readBlock(33)),
                        MifareUtils.bytesToHex(mifareClassic.readBlock(34))
                    )
                }

            }
            mifareClassic.close()

            // handleStep2 passes this stored string, not the decoded key, to
            // MifareUtils.writeBlock and readBlock.
            val keyValue = keyB!!

            val api = Retrofit.Builder()
                .baseUrl("https://api.cardservice.example")
                .addConverterFactory(GsonConverterFactory.create())
                .build().create(APIService::class.java)

            // Step-1 payload: the card UID, the device string, the three raw data blocks and the
            // activity's type value ("payment").
            val json = JSONObject().apply {
                put("uid", uid)
                put("deviceID", deviceID)
                put("Block32", Block32)
                put("Block33", Block33)
                put("Block34", Block34)
                put("type", activity.type)
            }
            val requestBody = json.toString().toRequestBody("application/json".toMediaTypeOrNull())

            // The request runs off the main thread and only the response handling returns to Main.
            // Any Throwable, including network and conversion failures, becomes a net_error
            // screen.
            CoroutineScope(Dispatchers.Default).launch {
                try {
                    val response = api.Endpay(requestBody)

                    withContext(Dispatchers.Main) {
                        handleStep2(activity, response, tag, keyValue, uid)
                    }
                } catch (e: Throwable) {
                    activity.runOnUiThread {
                        activity.showStatus("net_error", "2court err")
                    }
                }
            }
        }

        /**
         * Runs on the main thread. It branches on the server's mess field, and only "great"
         * touches the card again.
         */
        private fun handleStep2(activity: PaymentTKlastActivity, response: Response<PaymentTKlastModel>,
                                tag: Tag, key: String, uid: String) {
            if(!response.isSuccessful) {
                activity.showStatus("net_error", "net err step2")
                return
            }
            val body = response.body()
            val Block33 = body?.block33
            val Block34 = body?.block34

            @Suppress("DEPRECATION")
            when (body?.mess) {
                // Also taken when the body itself is null, because body?.mess is then null.
                null -> activity.showStatus("net_error", "unknown mess step 2")
                "incorrect" -> activity.showStatus("notfoundcard", "incorrect")
                "block tk" -> activity.showStatus("blockcard", "block tk")
                "empty tk" -> activity.showStatus("empty_tk", "0")
                "not full read" -> {
                    activity.showStatus("breakwrite", "not full read")
                }
                "great" -> {
                    // Each block is written only if the server supplied it. Both writes finish
                    // before either read-back, so step 3 reports what the card now actually holds.
                    if (Block33 != null) {MifareUtils.writeBlock(tag, 1, key, Block33)}
                    if (Block34 != null) {MifareUtils.writeBlock(tag, 2, key, Block34)}
                    val Block33read = MifareUtils.readBlock(tag, 1, key)
                    val Block34read = MifareUtils.readBlock(tag, 2, key)

                    val api = Retrofit.Builder()
                        .baseUrl("https://api.cardservice.example")
                        .addConverterFactory(GsonConverterFactory.create())
                        .build()
                        .create(APIService::class.java)
                    // Step-3 payload carries only the UID and the read-back blocks; the device
                    // string is not sent again.
                    val json = JSONObject().apply {
                        put("uid", uid)
                        put("Block33", Block33read)
                        put("Block34", Block34read)
                    }
                    val requestBody = json.toString().toRequestBody("application/json".toMediaTypeOrNull())

                    // The confirmation request is launched without waiting. The card details below
                    // are filled in at once, and handleStep3 later sets the final message through
                    // showStatus.
                    CoroutineScope(Dispatchers.Default).launch {
                        try {
                            val response3 = api.payok(requestBody)
                            withContext(Dispatchers.Main) {
                                handleStep3(activity, response3)
                            }
                        } catch (e5: Throwable) {
                            activity.runOnUiThread {
                                activity.showStatus("net_error", "court err step 3")
                            }
                        }
                    }
                    // body is non-null in this branch, because its mess matched "great".
                    activity.binding.infoBalans.text= body?.infoBalans
                    activity.binding.infoCard.text= body?.infoCard
                    activity.binding.infoLastdate.text= body?.infoLastdate
                    activity.binding.infoTariff.text= body?.infoTariff
                    activity.binding.infoTitle.text= activity.getString(R.string.info_title_s)

                    // Picks the card picture from the series code. For example, "62" gives
                    // ic_new_card_51; a null or unlisted series falls back to ic_new_card_10, the
                    // same picture startCardRead shows while waiting.
                    val imageRes = when (body?.seriesCard) {
                        "50" -> R.drawable.ic_new_card_50
                        "51" -> R.drawable.ic_new_card_51
                        "61", "62" -> R.drawable.ic_new_card_51
                        "52", "54" -> R.drawable.ic_new_card_52
                        "12", "22" -> R.drawable.ic_new_card_12
                        "53" -> R.drawable.ic_new_card_53
                        /* для любой неизвестной серии */
                        else -> R.drawable.ic_new_card_10
                    }
                    activity.binding.headImg.setImageResource(imageRes)
                }
                else -> activity.showStatus("net_error", "unknown mess step 2")
            }
        }
        /**
         * Maps the confirmation status to a screen. An unlisted status, or a null body or status,
         * returns without calling showStatus, so the progress bar and the waiting message stay.
         */
        private fun handleStep3(activity: PaymentTKlastActivity, response: Response<PaymentCheckPayModel>) {
            if (!response.isSuccessful) {
                activity.showStatus("notfoundcard", "not resp step 3")
                return
            }

            val status = response.body()?.status ?: return

            @Suppress("DEPRECATION")
            when (status) {
                "great" -> {
                    activity.showStatus("donewrite", "0")
                }
                "not Write" -> activity.showStatus("breakwrite", "breakwrite step3")

                "not found pay" -> {
                    // The greatstep1 screen shows not_found_payment under the break_write_payment
                    // title.
                    activity.showStatus("greatstep1", "0")
                }

                "not great" -> {
                    activity.showStatus("notfoundcard", "not great step 3")
                }

                "not found tk" -> {
                    activity.showStatus("notfoundcard", "not found tk step3")
                }
            }
        }

        /**
         * Reached only from buttonUpgrade, which becomes visible only after showStatus("upgrade").
         */
        private fun startUpgrade(activity: PaymentTKlastActivity) {
            val api = Retrofit.Builder()
                .baseUrl("https://cardservice.example")
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(APIService::class.java)

            CoroutineScope(Dispatchers.IO).launch {
                try {
                    activity.progressBar.show()
                    // The call is given an absolute URL, so it does not depend on the base URL set
                    // above.
                    val response = api.downloadFile("https://cardservice.example/app.apk")
                    withContext(Dispatchers.Main) {
                        handleUpgrade(activity, response)
                    }
                } catch (e: Throwable) {
                    activity.runOnUiThread {
                        activity.showStatus("net_error", "update err")
                    }
                }
            }
        }
        /**
         * A suspend function, so that the download can be copied to disk on Dispatchers.IO while
         * the install intent is started back on Main.
         */
        @Suppress("DEPRECATION")
        private suspend fun handleUpgrade(activity: PaymentTKlastActivity, response: Response<ResponseBody>) {

            if(response.isSuccessful){
                val body = response.body()
                try {
                    // The body is read from the network and saved off the main thread
                    withContext(Dispatchers.IO) {
                        body!!.byteStream().use { inputStream ->
                            val file = File(activity.getExternalFilesDir(activity.storageDir), "mobtk.apk")
                            activity.apkFile = file
                            FileOutputStream(file).use { outputStream ->
                                val buffer = ByteArray(4096)
                                // read returns -1 at end of stream. Only the bytes actually read
                                // are written, so a final 1000-byte chunk writes 1000 bytes, not
                                // 4096.
                                while (true) {
                                    val read = inputStream.read(buffer)
                                    if (read == -1) break
                                    outputStream.write(buffer, 0, read)
                                }
                                outputStream.flush()
                            }
                        }
                    }
                    // The installer is launched only if the saved file exists; otherwise nothing
                    // more happens and no status is shown.
                    var apk = File(activity.apkFile.toString())
                    if(apk.exists()){
                        var uri = Uri.fromFile(apk)
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            uri = FileProvider.getUriForFile(activity, "ru.torbetor.mobtk.fileprovider", apk)
                        }
                        val install = Intent(Intent.ACTION_VIEW, uri)
                        install.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true)
                        install.setDataAndType(uri, "application/vnd.android.package-archive")
                        // The assignment replaces all flags and addFlags then adds the read grant;
                        // in the reverse order the grant would be lost. The grant lets the
                        // installer open the content URI.
                        install.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        activity.startActivity(install)
                    }
                } catch (e: Exception) {
                    activity.showStatus("net_error", "update err")
                }

            } else {
                activity.showStatus("net_error", "update err")
            }
        }
    }

    private lateinit var binding: PaymentTklastBinding

    /**
     * Set by onTagDiscovered or onResume, and read with !! in startCardRead.
     */
    private var nfcTag: Tag? = null
    /**
     * Set in handleUpgrade to the downloaded APK's location.
     */
    private var apkFile: File? = null

    /**
     * Created on first use, which is in onCreate.
     */
    private val nfcAdapter: NfcAdapter by lazy { NfcAdapter.getDefaultAdapter(this) }

    /**
     * Reader mode polls NFC-A, B, F and V plus barcode tags. MIFARE Classic cards are found
     * through NFC-A.
     */
    private var readerFlags = NfcAdapter.FLAG_READER_NFC_A or
            NfcAdapter.FLAG_READER_NFC_B or
            NfcAdapter.FLAG_READER_NFC_F or
            NfcAdapter.FLAG_READER_NFC_V or
            NfcAdapter.FLAG_READER_NFC_BARCODE

    /**
     * Sent as the type field of the step-1 request.
     */
    private val type = "payment"
    /**
     * Subfolder name passed to getExternalFilesDir for the downloaded APK.
     */
    private val storageDir = "MyFileStorage"

    /**
     * Looked up lazily by id, so it is only valid after setContentView in onCreate.
     */
    private val progressBar: ContentLoadingProgressBar by lazy { findViewById<ContentLoadingProgressBar>(R.id.wait_card) }

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = PaymentTklastBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val extras = Bundle()
        // The reader-mode presence check runs every 300 ms.
        extras.putInt(NfcAdapter.EXTRA_READER_PRESENCE_CHECK_DELAY, 300)
        var nfcNotAvailable = false

        // enableReaderMode exists only from KitKat, so older versions are treated as having no
        // NFC.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            nfcAdapter.enableReaderMode(this, this, readerFlags, extras)
            nfcNotAvailable = false
        } else {nfcNotAvailable = true}
        if (!nfcAdapter.isEnabled || nfcNotAvailable) {
            Toast.makeText(this,getString(R.string.nfc_not_work), Toast.LENGTH_SHORT).show();
            binding.infoTitle.text= getString(R.string.nfc_not_work)
        }
        else {
            binding.infoTitle.text= getString(R.string.info_title_f)
        }

        binding.infoBalans.text= ""
        binding.infoCard.text= ""
        binding.infoLastdate.text= ""
        binding.infoTariff.text= ""
        binding.infoMess.visibility = View.VISIBLE
        binding.allInfoCard.visibility = View.GONE
        binding.actionButton.visibility = View.GONE

        // Closes the screen only when another activity lies below it in the task; as the task root
        // it stays open.
        binding.actionButton.setOnClickListener { if (!isTaskRoot) finish() }
        // If external storage is missing or read-only, the upgrade button is disabled and
        // relabelled. It still stays hidden until an upgrade status shows it.
        if((Environment.MEDIA_MOUNTED != Environment.getExternalStorageState()) ||
            (Environment.MEDIA_MOUNTED_READ_ONLY == Environment.getExternalStorageState())){
            binding.buttonUpgrade.isEnabled = false
            binding.buttonUpgrade.text = getString(R.string.upgrade_err)
        }

        binding.buttonUpgrade.visibility = View.GONE
        binding.buttonUpgrade.setOnClickListener {
            startUpgrade(this)
        }
    }
    @SuppressLint("SetTextI18n")
    fun showStatus (status: String, message: String){

        val prefs = PreferenceManager.getDefaultSharedPreferences(this)
        prefs.edit {
            putString("work_status", "FAIL")
        }
        binding.infoMess.setBackgroundResource(R.drawable.border_warning)

        when (status){
            "donewrite" -> {
                prefs.edit { putString("work_status", "DONE") }
                binding.infoMess.setText(R.string.write_successful)
                binding.infoMess.setBackgroundResource(R.drawable.border_great)
                binding.allInfoCard.visibility = View.VISIBLE
            }
            "net_error" -> {
                binding.headImg.setImageResource(R.drawable.ic_404_error)
                // The caller's message is inserted into the error_system format; for example,
                // "update err" from a failed download.
                binding.infoMess.text = getString(R.string.error_system, message)
            }
            "breakwrite" -> {
                binding.infoMess.setText(R.string.not_found_card)
                binding.infoTitle.setText(R.string.break_write_payment)
            }
            "greatstep1" -> {
                binding.infoMess.setText(R.string.not_found_payment)
                binding.infoTitle.setText(R.string.break_write_payment)
            }

            "blockcard"-> {
                binding.infoTitle.text = getString(R.string.info_title_block)
                binding.headImg.setImageResource(R.drawable.ic_security)
                binding.infoMess.text = getString(R.string.block_card)
            }
            "notfoundcard" -> {
                binding.headImg.setImageResource(R.drawable.ic_404_error)
                binding.infoTitle.text = getString(R.string.info_title_404)
                // Unlike breakwrite and the fallback branch, this one passes the caller's message
                // into not_found_card.
                binding.infoMess.text = getString(R.string.not_found_card, message)
            }
            "empty_tk" -> {
                binding.infoTitle.text = getString(R.string.info_title_empty_tk)
                binding.headImg.setImageResource(R.drawable.ic_security)
            }
            "other card" -> {
                binding.headImg.setImageResource(R.drawable.ic_404_error)
                binding.infoMess.setText(R.string.other_card)
            }
            "upgrade" -> {
                prefs.edit { putString("work_status", "DONE") }
                binding.infoTitle.text = getString(R.string.upgrade_title)
                binding.infoMess.text = getString(R.string.upgrade_info)

                binding.buttonUpgrade.visibility = View.VISIBLE
            }
            else -> {
                binding.headImg.setImageResource(R.drawable.ic_404_error)
                binding.infoTitle.text = getString(R.string.info_title_404)
                binding.infoMess.text = getString(R.string.not_found_card)
            }
        }
        binding.infoMess.visibility = View.VISIBLE
        binding.actionButton.visibility = View.VISIBLE
        progressBar.hide()
    }
    /**
     * Back presses are ignored, so actionButton is the way to leave the screen.
     */
    override fun onBackPressed() {}
    /**
     * If the activity was started by a tag-discovered intent, the tag is taken from its extras.
     * From Android 13, the typed getParcelableExtra overload is used.
     */
    public override fun onResume() {
        super.onResume()
        if (NfcAdapter.ACTION_TAG_DISCOVERED == intent.action) {
            nfcTag = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent.getParcelableExtra(NfcAdapter.EXTRA_TAG, Tag::class.java)
            } else {
                @Suppress("DEPRECATION")
                intent.getParcelableExtra(NfcAdapter.EXTRA_TAG)
            }
        }
    }
    /**
     * Null tags are ignored. A non-null tag is stored before the read starts, because
     * startCardRead takes it from nfcTag.
     */
    override fun onTagDiscovered(tag: Tag?) {
        if (tag != null) {
            this.nfcTag = tag
            runOnUiThread {
                // A card taken away before it is read
                try { startCardRead(this) } catch (e: IOException) { showStatus("notfoundcard", "IOe") }
            }
        }
    }
}
