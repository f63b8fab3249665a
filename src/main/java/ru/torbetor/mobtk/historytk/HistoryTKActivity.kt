/*
 * Shows the trip history of a transit card that is held to the phone over NFC. onResume turns on
 * foreground dispatch so that a tag intent comes back to this single-top activity through
 * onNewIntent, and onPause turns it off again. onNewIntent connects to the tag as MIFARE Classic,
 * reads its UID and posts it with a device identifier through the Retrofit APIService on a
 * background coroutine. On the main thread, each returned record becomes a HistoryCell in the
 * shared items list, and a new HistoryAdapter is attached to the RecyclerView. Failures set the
 * title through ShowErrorRunnable, and the progress bar is visible only while a request is
 * pending.
 */
package ru.torbetor.mobtk.historytk

import android.app.PendingIntent
import android.content.Intent
import android.content.IntentFilter
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.nfc.tech.MifareClassic
import android.nfc.tech.NfcA
import android.os.Build
import android.os.Bundle
import android.widget.Toast
import java.io.IOException

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.widget.ContentLoadingProgressBar
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager

import ru.torbetor.mobtk.databinding.ActivityHistoryTkBinding

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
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

class HistoryTKActivity : AppCompatActivity() {

    /**
     * Set in onCreate, and ShowErrorRunnable reads it too, so nothing that touches the title may
     * run before onCreate.
     */
    lateinit var binding: ActivityHistoryTkBinding
    lateinit var adapter: HistoryAdapter
    /**
     * Backing list shared with every HistoryAdapter created here; each successful response clears
     * it and refills it in place.
     */
    var items = ArrayList<HistoryCell>()
    val nfcAdapter by lazy { NfcAdapter.getDefaultAdapter(this) }
    /**
     * A single inner array, so any tag that supports NfcA matches during foreground dispatch.
     */
    val techLists = arrayOf(arrayOf(NfcA::class.java.name))
    /**
     * Lazy lookup by id, so it is only valid after setContentView in onCreate.
     */
    val progressBar by lazy { findViewById<ContentLoadingProgressBar>(R.id.wait_card) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityHistoryTkBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val layoutManager = LinearLayoutManager(this)
        binding.jsonResultsRecyclerview.layoutManager = layoutManager
        binding.jsonResultsRecyclerview.setHasFixedSize(true)

        val dividerItemDecoration = DividerItemDecoration(binding.jsonResultsRecyclerview.context,
            layoutManager.orientation)
        // The custom line divider is used only if the drawable resolves; otherwise the decoration
        // keeps its default divider.
        val dividerDrawable = ContextCompat.getDrawable(this, R.drawable.line_divider)
        if (dividerDrawable != null) {
            dividerItemDecoration.setDrawable(dividerDrawable)
        }
        binding.jsonResultsRecyclerview.addItemDecoration(dividerItemDecoration)

        // The NFC state is checked only once, at creation; the title shows either the warning or
        // the normal prompt.
        if (!nfcAdapter.isEnabled) {
            Toast.makeText(this, getString(R.string.nfc_not_work), Toast.LENGTH_SHORT).show()
            binding.titleHistoryTk.text = getString(R.string.nfc_not_work)
        } else {
            binding.titleHistoryTk.text = getString(R.string.info_title_f)
        }

        binding.actionButton.setOnClickListener { finish() }
        // Stays hidden until a tag arrives in onNewIntent.
        progressBar.hide()
    }

    // Reads the card UID and requests its trip history from the server.
    public override fun onNewIntent(intent: Intent?) {
        intent?.let {
            // Resets the title from any earlier error before a new read starts.
            progressBar.show()
            binding.titleHistoryTk.text = getString(R.string.info_title_f)
            val tag: Tag? = it.getParcelableExtra(NfcAdapter.EXTRA_TAG)
            tag?.let { currentTag ->
                MifareClassic.get(currentTag)?.let { mifareClassic ->
                    // A card taken away too early fails to connect: the error title, no request.
                    try {
                        mifareClassic.connect()
                    } catch (e: IOException) {
                        // Runs directly because onNewIntent is already on the UI thread.
                        ShowErrorRunnable(this).run()
                        progressBar.hide()
                    }
                    // A failed connect leaves isConnected false, so the request is skipped.
                    if (mifareClassic.isConnected) {
                        val nfcID = MifareUtils.getUid(currentTag)
                        // For example, manufacturer "Acme", brand "acme" and model "X1" give
                        // "Acme_acme_X1".
                        val deviceID = "${Build.MANUFACTURER}_" +
                            "${Build.BRAND}_${Build.MODEL}"

                        // A Retrofit client is built for each tag; the Gson converter turns the
                        // response body into the record list.
                        val service = Retrofit
                            .Builder()
                            .baseUrl("https://api.transit.example")
                            .addConverterFactory(GsonConverterFactory.create())
                            .build()
                            .create(APIService::class.java)

                        // The body is {"uid": ..., "deviceID": ...}, sent as application/json.
                        val jsonObject = JSONObject()
                        jsonObject.put("uid", nfcID)
                        jsonObject.put("deviceID", deviceID)
                        val requestBody = jsonObject.toString()
                            .toRequestBody("application/json".toMediaTypeOrNull())

                        // The network call runs off the main thread; every view update is switched
                        // back to Dispatchers.Main.
                        lifecycleScope.launch(Dispatchers.Default) {
                            try {
                                val jsonResult = service.getHistorytk(requestBody)
                                withContext(Dispatchers.Main) {
                                    // isSuccessful means an HTTP 2xx code; any other code only
                                    // shows the system error title.
                                    if (jsonResult.isSuccessful) {
                                        progressBar.hide()
                                        items.clear()
                                        // The new adapter wraps the same items list and is filled
                                        // before it is attached at the end, so its first layout
                                        // already sees every row.
                                        adapter = HistoryAdapter(items)
                                        // A null body adds no rows, and an empty list is shown.
                                        jsonResult.body()?.forEach {
                                            // Each field the server leaves null is shown as "N/A".
                                            val historyLine =
                                                HistoryCell(
                                                    it.dateOf ?: "N/A",
                                                    it.kind ?: "N/A",
                                                    it.amount ?: "N/A",
                                                    it.amountBail ?: "N/A",
                                                    it.operationSumma ?: "N/A",
                                                    it.epBalance ?: "N/A",
                                                    it.stLimit ?: "N/A",
                                                    it.dateTo ?: "N/A",
                                                    it.cardSeries ?: "N/A",
                                                    it.newCardSeries ?: "N/A",
                                                    it.cardNum ?: "N/A",
                                                    it.termCode ?: "N/A",
                                                    it.oName ?: "N/A",
                                                    it.route ?: "N/A",
                                                    it.ticketNum ?: "N/A",
                                                    it.vCode ?: "N/A",
                                                    it.rtm ?: "N/A"
                                                )
                                            // Rows of this card only: the list was emptied above.
                                            items.add(historyLine)
                                        }
                                        binding.jsonResultsRecyclerview.adapter = adapter
                                    } else {
                                        progressBar.hide()
                                        binding.titleHistoryTk.text =
                                            getString(R.string.error_system)
                                    }
                                }
                            } catch (err: Throwable) {
                                // The catch runs on the Default dispatcher, so the error title is
                                // posted to the UI thread; a screen already closed gets none.
                                ensureActive()
                                runOnUiThread(ShowErrorRunnable(this@HistoryTKActivity))
                            }
                        }
                    }
                    // Runs right after the launch, without waiting for the response; the UID and
                    // the request body are already captured, so the request no longer needs the
                    // connection.
                    mifareClassic.close()
                } ?: run {
                    // MifareClassic.get gives null for a tag that is not MIFARE Classic; the
                    // info_title_404 message is then shown and no request is made.
                    binding.titleHistoryTk.text = getString(R.string.info_title_404)
                    progressBar.hide()
                }
            }
        }
        super.onNewIntent(intent)
    }

    override fun onPause() {
        super.onPause()
        // Foreground dispatch may be active only while the activity is resumed, so it is paired
        // with the enable call in onResume.
        nfcAdapter.disableForegroundDispatch(this)
    }

    override fun onResume() {
        super.onResume()
        // SINGLE_TOP makes the system deliver the tag to this instance through onNewIntent instead
        // of starting a new activity.
        val intent = Intent(applicationContext,
            HistoryTKActivity::class.java)
            .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        val pendingIntent =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                PendingIntent.getActivity(
                    applicationContext, 0, intent,
                    PendingIntent.FLAG_MUTABLE)
        } else {
            PendingIntent.getActivity(applicationContext, 0, intent,
                0)
        }
        // Matches NDEF tags of any MIME type; together with techLists, a tag that matches either
        // one reaches this activity.
        val ndef = IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED)
        ndef.addDataType("*/*")
        nfcAdapter.enableForegroundDispatch(this, pendingIntent,
            arrayOf(ndef), techLists)
    }

}
