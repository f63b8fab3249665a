/*
 * Shows an info screen with tappable links and a back button, and while resumed claims NFC tag
 * dispatch for itself. onResume builds a pending intent that relaunches this same activity in
 * single-top mode, so a scanned tag is delivered to this screen instead of another app.
 */
package ru.torbetor.mobtk.info

import android.app.PendingIntent
import android.content.Intent
import android.content.IntentFilter
import android.nfc.NfcAdapter
import android.nfc.tech.MifareClassic
import android.os.Build
import android.os.Bundle
import android.text.method.LinkMovementMethod
import listeners.BackClickListener
import androidx.appcompat.app.AppCompatActivity
import ru.torbetor.mobtk.databinding.InfoBinding

class InfoActivity : AppCompatActivity() {
    private lateinit var binding: InfoBinding

    /**
     * Null on devices without NFC, so onResume's dispatch call is skipped there.
     */
    private val nfcAdapter by lazy {
        (NfcAdapter.getDefaultAdapter(this))
    }

    companion object {
        const val NO_FLAGS = 0
    }

    /**
     * One inner array, so a tag matches when it supports MifareClassic.
     */
    private val _techLists = arrayOf(arrayOf(MifareClassic::class.java.name))

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = InfoBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Makes links inside these text views respond to taps.
        binding.infoVkTextview.setMovementMethod(LinkMovementMethod.getInstance());
        binding.infoSiteTextview.setMovementMethod(LinkMovementMethod.getInstance());
        binding.buttonBack.setOnClickListener(BackClickListener(this))
    }

    override fun onResume() {
        super.onResume()

        val activityIntent = Intent(applicationContext, InfoActivity::class.java).setFlags(
            Intent.FLAG_ACTIVITY_SINGLE_TOP
        )
        // From Android 12 a PendingIntent must state mutability; mutable lets the system attach
        // tag extras.
        val pendingIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            PendingIntent.getActivity(applicationContext, 0, activityIntent, PendingIntent.FLAG_MUTABLE)
        else
            PendingIntent.getActivity(applicationContext, 0, activityIntent, NO_FLAGS)

        // Matches NDEF-discovered intents of any MIME type.
        val filters = IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED)
        filters.addDataType("*/*")

        // Enable this activity as the highest priority consumer of our NFC (none without NFC)
        nfcAdapter?.enableForegroundDispatch(
            this,
            pendingIntent,
            arrayOf(filters),
            _techLists
        )
    }
}
