/*
 * Shows a dimmed popup activity over the previous screen that lists fare series rows with their
 * amounts, taken from semicolon-separated intent extras. onCreate first hides every row, then
 * shows the rows named in "all_series" with amounts from "all_amount" at the same positions, and
 * finally hides the row named in "one_series". It fades in a translucent black background through
 * ColorAnimationUpdater and fades in the card; onBackPressed plays both fades in reverse and
 * finishes when the background animation ends. Two free-entry amount fields are capped at 14000.
 * While resumed, NFC foreground dispatch sends matching tag intents back to this single-top
 * activity.
 */
package ru.torbetor.mobtk.paymenttk

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.app.PendingIntent
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.nfc.NfcAdapter
import android.nfc.tech.MifareClassic
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager
import android.view.animation.DecelerateInterpolator
import android.widget.Button
import android.widget.Toast
import android.app.Activity
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.core.graphics.ColorUtils
import listeners.BackClickListener
import listeners.ColorAnimationUpdater
import ru.torbetor.mobtk.databinding.PopupWindowBinding
import ru.torbetor.mobtk.R

class PopUpWindow : AppCompatActivity() {
    lateinit var binding: PopupWindowBinding
    /**
     * Maps a view id to the view found for it; getCachedView fills it lazily, and an id that is
     * not found is never stored, so it is looked up again on the next call.
     */
    var viewCache: MutableMap<Int, View> = mutableMapOf()
    var title: String = ""
    var buttonText: String = ""
    /**
     * Read only on API 23 and above, where it switches the status bar icons to their
     * light-status-bar style.
     */
    private var darkStatusBar: Boolean = false
    /**
     * getDefaultAdapter returns null on devices without NFC; onResume then dispatches nothing.
     */
    private val nfcAdapter: NfcAdapter? by lazy { NfcAdapter.getDefaultAdapter(this) }
    /**
     * Each inner array is one combination of technologies, and a tag matches only if it supports
     * every technology in one inner array; here the only combination is MifareClassic alone.
     */
    private val techLists = arrayOf(arrayOf(MifareClassic::class.java.name))

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Passing 0 as both animation resources turns off the window transition, so the fades
        // below are the only visible animation.
        overridePendingTransition(DEFAULT_VALUE, DEFAULT_VALUE)
        binding = PopupWindowBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Every row starts hidden so that only the series named in the extras become visible.
        binding.series10.visibility = View.GONE
        binding.series99.visibility = View.GONE
        binding.series12.visibility = View.GONE
        binding.series17.visibility = View.GONE
        binding.series15.visibility = View.GONE
        binding.series14.visibility = View.GONE
        binding.series51.visibility = View.GONE
        binding.series61.visibility = View.GONE
        binding.series99.visibility = View.GONE
        binding.series16.visibility = View.GONE

        val extras = intent.extras
        // The default string is used only when the key is absent; orEmpty turns a missing extras
        // bundle into an empty title.
        title = extras?.getString("title", getString(R.string.change_tariff_title_popup)).orEmpty()
        buttonText = extras?.getString("popupbtn", getString(R.string.back_from_change)).orEmpty()
        darkStatusBar = extras?.getBoolean("darkstatusbar", false) ?: false
        (getCachedView(R.id.popup_window_title) as AppCompatTextView).text = title
        (getCachedView(R.id.popup_window_button) as Button).text = buttonText
        val idtt = intent.getStringExtra("idtt")

        val oneseries = intent.getStringExtra("one_series")
        val allseries = intent.getStringExtra("all_series")
        // For example "12;14" becomes ["12", "14"]; if the extra is missing, the !! throws, so
        // callers must pass both "all_series" and "all_amount".
        val series = allseries?.split(";")!!.toTypedArray()
        val allamount = intent.getStringExtra("all_amount")
        // Amounts are matched to series by position: with "12;14" and "500;300", row 12 shows 500
        // and row 14 shows 300.
        val amounts = allamount?.split(";")!!.toTypedArray()


        // The amount listeners get indexes 0 to 4 and the payment listeners get indexes 0 to 3, so
        // each listener class numbers its own buttons separately.
        binding.activ10.setOnClickListener(PopUpAmountListener(this, idtt, 0))
        binding.activ99.setOnClickListener(PopUpAmountListener(this, idtt, 1))
        binding.activ12.setOnClickListener(PopUpPaymentListener(this, idtt, 0))
        binding.activ17.setOnClickListener(PopUpAmountListener(this, idtt, 2))
        binding.activ15.setOnClickListener(PopUpPaymentListener(this, idtt, 1))
        binding.activ14.setOnClickListener(PopUpAmountListener(this, idtt, 3))
        binding.activ51.setOnClickListener(PopUpPaymentListener(this, idtt, 2))
        binding.activ61.setOnClickListener(PopUpAmountListener(this, idtt, 4))
        binding.activ16.setOnClickListener(PopUpPaymentListener(this, idtt, 3))

        // Series 10 and 99 only become visible here; their amounts are typed by the user and
        // checked by the watchers below.
        for (i in series.indices) {
            when (series[i]) {
                "10" -> binding.series10.visibility = View.VISIBLE
                "12" -> {
                    binding.series12.visibility = View.VISIBLE
                    binding.summSeries12.text = amounts[i]
                    binding.series12Amount.text = amounts[i] + " руб."

                }
                "14" -> {
                    binding.series14.visibility = View.VISIBLE
                    binding.summSeries14.text = amounts[i]
                    binding.series14Amount.text = amounts[i] + " руб."
                }

                "15" -> {
                    binding.series15.visibility = View.VISIBLE
                    binding.summSeries15.text = amounts[i]
                    binding.series15Amount.text = amounts[i] + " руб."
                }
                "16" -> {
                    binding.series16.visibility = View.VISIBLE
                    binding.summSeries16.text = amounts[i]
                    binding.series16Amount.text = amounts[i] + " руб."

                }
                "17" -> {
                    binding.series17.visibility = View.VISIBLE
                    binding.summSeries17.text = amounts[i]
                    binding.series17Amount.text = amounts[i] + " руб."

                }
                "51" -> {
                    binding.series51.visibility = View.VISIBLE
                    binding.summSeries51.text = amounts[i]
                    binding.series51Amount.text = amounts[i] + " руб."

                }
                "61" -> {
                    binding.series61.visibility = View.VISIBLE
                    binding.summSeries61.text = amounts[i]
                    binding.series61Amount.text = amounts[i] + " руб."

                }
                "99" -> binding.series99.visibility = View.VISIBLE
            }
        }
        // This runs after the loop, so the row named in "one_series" stays hidden even when
        // "all_series" also lists it.
        if (oneseries != null) {
            when (oneseries) {
                "10" -> {
                    binding.series10.visibility = View.GONE
                }
                "12" -> {
                    binding.series12.visibility = View.GONE
                }
                "14" -> {
                    binding.series14.visibility = View.GONE
                }
                "15" -> {
                    binding.series15.visibility = View.GONE
                }
                "16" -> {
                    binding.series16.visibility = View.GONE
                }
                "17" -> {
                    binding.series17.visibility = View.GONE
                }
                "51" -> {
                    binding.series51.visibility = View.GONE
                }
                "61" -> {
                    binding.series61.visibility = View.GONE
                }
                "99" -> binding.series99.visibility = View.GONE
            }
        }

        // On API 19 and 20 the translucent status flag lets the layout draw under the status bar.
        if (android.os.Build.VERSION.SDK_INT in 19..20) {
            setTranslucentStatus(this, true)
        }
        // Lets the content lay out behind the status bar, so the dimmed background also covers
        // that area.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN

        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                if (darkStatusBar) {
                    // This assignment replaces the flags set above instead of adding to them.
                    window.decorView.systemUiVisibility =
                        View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                }
                window.statusBarColor = Color.TRANSPARENT

                // On API 23 and above, a transparent status bar colour is used in place of the
                // translucent flag, so the flag is cleared.
                setTranslucentStatus(this, false)
            }
        }
        // This is black with alpha 100 out of 255; the animation runs from 0, which is fully
        // transparent, to this colour.
        val translucentBlack = ColorUtils.setAlphaComponent(Color.parseColor("#000000"), 100)
        val background = ValueAnimator.ofObject(ArgbEvaluator(), 0, translucentBlack)
        background.duration = 500
        background.addUpdateListener(
            ColorAnimationUpdater(
                this
            )
        )
        // For 500 ms, each interpolated ARGB value is passed to ColorAnimationUpdater.
        background.start()

        (getCachedView(R.id.popup_window_view_with_border) as CardView).alpha = 0f
        (getCachedView(R.id.popup_window_view_with_border) as CardView).animate()
            .alpha(1f)
            .setDuration(500)
            .setInterpolator(DecelerateInterpolator())
            .start()
        // Amounts above the card limit are reverted to the value before the edit
        var series10 = 0
        // series10d keeps the value from before the edit so the watcher can restore it; series10
        // keeps the value after the edit.
        var series10d = 0
        binding.summSeries10.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
                // beforeTextChanged runs before the new character is applied, so this reads the
                // last accepted value.
                val stringedit = binding.summSeries10.text.toString().trim()
                series10d = if (stringedit == "") {
                    0
                } else {
                    stringedit.toInt()
                }
            }

            override fun onTextChanged(
                s: CharSequence,
                i: Int,
                i1: Int,
                i2: Int
            ) {
            }

            // For example, "1200" with a 0 typed becomes 12000 and is kept; typing another 0 gives
            // 120000, which is over 14000, so 12000 is restored. The setText call runs this
            // watcher again with an accepted value, so it does not loop.
            override fun afterTextChanged(editable: Editable?) {
                if (editable.toString() == "") {
                    series10 = 0
                } else {
                    series10 = binding.summSeries10.text.toString().trim().toIntOrNull() ?: Int.MAX_VALUE  // too long for Int: over the cap
                }
                if (series10 > 14000) {
                    binding.summSeries10.setText("$series10d")
                    series10 = series10d
                    Toast.makeText(this@PopUpWindow, "Максимально значение для данной карты: 14000 ", Toast.LENGTH_LONG).show()
                }
            }
        })

        var series99 = 0
        // series99d and series99 play the same before and after roles for the second free-entry
        // field, which has the same 14000 cap.
        var series99d = 0
        binding.summSeries99.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
                val stringedit = binding.summSeries99.text.toString().trim()
                series99d = if (stringedit == "") {
                    0
                } else {
                    stringedit.toInt()
                }
            }

            override fun onTextChanged(
                s: CharSequence,
                i: Int,
                i1: Int,
                i2: Int
            ) {
            }

            // Uses the same revert-on-overflow rule as the series 10 field; setText triggers one
            // more pass with the restored value.
            override fun afterTextChanged(editable: Editable?) {
                if (editable.toString() == "") {
                    series99 = 0
                } else {
                    series99 = binding.summSeries99.text.toString().trim().toIntOrNull() ?: Int.MAX_VALUE
                }
                if (series99 > 14000) {
                    binding.summSeries99.setText("$series99d")
                    series99 = series99d
                    Toast.makeText(this@PopUpWindow, "Максимально значение для данной карты: 14000 ", Toast.LENGTH_LONG).show()
                }
            }
        })

        (getCachedView(R.id.popup_window_button) as Button).setOnClickListener(BackClickListener(this))

    }

    override fun onResume() {
        super.onResume()
        // SINGLE_TOP delivers a scanned tag to this running instance instead of starting a new one
        // on top of it.
        val intent = Intent(applicationContext, PopUpWindow::class.java)
            .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        val pendingIntent: PendingIntent =
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                PendingIntent.getActivity(
                    applicationContext,
                    0,
                    intent,
                    PendingIntent.FLAG_MUTABLE
                )
            } else {
                PendingIntent.getActivity(
                    applicationContext,
                    0,
                    intent,
                    0
                )
            }
        // Matches NDEF messages of any MIME type; non-NDEF MifareClassic tags are matched through
        // techLists.
        val ndef = IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED)
            .apply {
                addDataType("*/*")
            }
        // While this activity is in the foreground, matching tag intents go to it before any other
        // app.
        nfcAdapter?.enableForegroundDispatch(
            this,
            pendingIntent,
            arrayOf(ndef),
            techLists
        )
    }
    /**
     * Plays the opening animation in reverse: the background goes from translucent black back to
     * 0, and the card fades out over the same 500 ms.
     */
    override fun onBackPressed() {
        val translucentBlack = ColorUtils.setAlphaComponent(Color.parseColor("#000000"), 100)
        val background = ValueAnimator.ofObject(ArgbEvaluator(), translucentBlack, DEFAULT_VALUE)
        background.duration = 500
        background.addUpdateListener(
            ColorAnimationUpdater(
                this
            )
        )
        (getCachedView(R.id.popup_window_view_with_border) as CardView).animate()
            .alpha(0f)
            .setDuration(500)
            .setInterpolator(DecelerateInterpolator())
            .start()
        // finish is called only when the background animation ends, so the dim layer stays visible
        // until it is fully faded.
        background.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                finish()
                // Called after finish with 0 and 0 so that no window animation plays on exit.
                overridePendingTransition(DEFAULT_VALUE, DEFAULT_VALUE)
            }
        })
        background.start()
        }

    /**
     * Returns null when no view with this id exists in the layout, so the casts at the call sites
     * rely on the ids being present.
     */
    fun getCachedView(id: Int): View? {
        if (viewCache[id] == null) {
            val view = findViewById<View?>(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return viewCache[id]
    }


    companion object {
        /**
         * Used both as an animation resource id, where 0 means no animation, and as the fully
         * transparent end colour of the background fade.
         */
        const val DEFAULT_VALUE = 0
    }


    /**
     * Sets or clears FLAG_TRANSLUCENT_STATUS with a bitwise or or and-not, so the other window
     * flags are kept.
     */
    fun setTranslucentStatus(activity: Activity, on: Boolean) {
        val win = activity.window
        val winParams = win.attributes
        val bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
        if (on) {
            winParams.flags  = winParams.flags  or bits
        } else {
            winParams.flags  = winParams.flags  and bits.inv()
        }
        // The attributes have to be assigned back to the window for the flag change to take
        // effect.
        win.attributes = winParams
    }

}
