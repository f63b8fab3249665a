/*
 * Main menu screen that enables or disables its three card buttons depending on NFC availability
 * and launches the check, payment, history and information screens. While the screen is in the
 * foreground, NFC tag discoveries are routed back to this activity through foreground dispatch.
 * onResume enables the dispatch and onPause disables it, so it is active only while the activity
 * is visible.
 */
package ru.torbetor.mobtk

import android.app.PendingIntent
import android.content.Intent
import android.content.IntentFilter
import android.nfc.NfcAdapter
import android.nfc.tech.MifareClassic
import android.os.Build
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import ru.torbetor.mobtk.databinding.ActivityMainBinding
import ru.torbetor.mobtk.checkbalans.CheckBalansActivity
import ru.torbetor.mobtk.historytk.HistoryTKActivity
import ru.torbetor.mobtk.paymenttk.PaymentTKActivity

class MainActivity : AppCompatActivity() {

	/**
	 * getDefaultAdapter returns null on devices without NFC; the screen then treats NFC as off.
	 */
	private val nfcAdapter: NfcAdapter? by lazy {
		NfcAdapter.getDefaultAdapter(this)
	}

	/**
	 * Tech filter for foreground dispatch: a tag matches if it exposes MifareClassic.
	 */
	private val techLists = arrayOf<Array<String>>(
		arrayOf(MifareClassic::class.java.name)
	)

	private lateinit var binding: ActivityMainBinding

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		binding = ActivityMainBinding.inflate(layoutInflater)
		setContentView(binding.root)

		// Forces the light theme app-wide, whatever the system night setting is.
		AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)

		// With NFC off or missing, every card action is disabled and a warning is shown instead.
		if (nfcAdapter?.isEnabled != true) {
			binding.helloTextview.setText(getString(R.string.nfc_not_work))
			binding.checktkButton.isEnabled = false
			binding.paymenttkButton.isEnabled = false
			binding.historytkButton.isEnabled = false
			binding.helloTextview.setBackgroundResource(R.drawable.border_warning)
		} else {
			binding.helloTextview.setText(R.string.hello_textview)
			binding.checktkButton.isEnabled = true
			binding.paymenttkButton.isEnabled = true
			binding.historytkButton.isEnabled = true
		}

		// navigate to Check tool card from Main tool card
		binding.checktkButton.setOnClickListener {
			try {
				val intent = Intent(this.applicationContext, CheckBalansActivity::class.java)
				startActivity(intent)
			} catch (err : Exception) {
				// If the launch throws, the exception text replaces the button label instead of
				// crashing the screen; the other buttons follow the same pattern.
				binding.checktkButton.setText(err.toString())
			}
		}

		// navigate to Information
		binding.infoButton.setOnClickListener {
				// This is an implicit intent resolved only by its action string. If no activity
				// declares it, startActivity throws ActivityNotFoundException, which is caught
				// below.
				Intent("androidx.intent.action.INFORMATION").also {
					try {
						startActivity(it)
					} catch (err : Exception) {
						binding.infoButton.setText(err.toString())
					}
				}
		}

		// navigate to Payment tool card from Main tool card
		binding.paymenttkButton.setOnClickListener {
			try {
				val intent = Intent(this.applicationContext, PaymentTKActivity::class.java)
				startActivity(intent)
			} catch (err : Exception) {
				binding.paymenttkButton.setText(err.toString())
			}
		}

		// navigate to History tool card from Main tool card
		binding.historytkButton.setOnClickListener {
			try {
				val intent = Intent(this.applicationContext, HistoryTKActivity::class.java)
				startActivity(intent)
			} catch (err : Exception) {
				binding.historytkButton.setText(err.toString())
			}
		}
	}

	override fun onPause() {
		super.onPause()
		// Foreground dispatch must be turned off before the activity leaves the foreground; it
		// pairs with the enable call in onResume.
		nfcAdapter?.disableForegroundDispatch(this)
	}

	override fun onResume() {
		super.onResume()
		val intent = Intent(applicationContext, javaClass).apply {
			// SINGLE_TOP delivers a dispatched tag intent to the existing instance instead of
			// stacking a new copy.
			flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
		}
		// From Android 12 (S), a PendingIntent must declare its mutability. It is mutable so the
		// system can add the tag extras.
		val pendingIntent =
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
				PendingIntent.getActivity(applicationContext, 0, intent, PendingIntent.FLAG_MUTABLE)
			else
				PendingIntent.getActivity(applicationContext, 0, intent, 0)

		val filter = IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED).apply {
			// The wildcard MIME type makes the filter match an NDEF tag of any data type.
			addDataType("*/*")
		}
		val intentFilters = arrayOf(filter)

		nfcAdapter?.enableForegroundDispatch(this, pendingIntent, intentFilters, techLists)
	}

}
