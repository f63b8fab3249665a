package ru.torbetor.mobtk

import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNfcAdapter
import ru.torbetor.mobtk.checkbalans.CheckBalansActivity
import ru.torbetor.mobtk.historytk.HistoryTKActivity
import ru.torbetor.mobtk.info.InfoActivity
import ru.torbetor.mobtk.paymenttk.PaymentTKActivity

class MainActivityTest : AppTest() {
    private val cardButtons = listOf(R.id.checktk_button, R.id.paymenttk_button, R.id.historytk_button)

    private fun launch(): MainActivity {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
    }

    @Test
    fun greetsAndEnablesCardButtonsWithNfcOn() {
        val main = launch()
        assertEquals(app.getString(R.string.hello_textview), main.text(R.id.hello_textview))
        cardButtons.forEach { assertTrue(main.findViewById<android.view.View>(it).isEnabled) }
    }

    @Test
    fun warnsAndDisablesCardButtonsWithNfcOffOrMissing() {
        // NFC is switched off once, before the loop. The loop then covers a phone without NFC
        // hardware and one whose NFC is off, and both must give the same warning.
        shadowOf(nfc).setEnabled(false)
        for (phoneHasNfc in listOf(false, true)) {
            ShadowNfcAdapter.setNfcHardwareExists(phoneHasNfc)
            val main = launch()
            assertEquals(app.getString(R.string.nfc_not_work), main.text(R.id.hello_textview))
            assertEquals(R.drawable.border_warning, shadowOf(main.findViewById<android.view.View>(R.id.hello_textview).background).createdFromResId)
            cardButtons.forEach { assertFalse(main.findViewById<android.view.View>(it).isEnabled) }
            main.press(R.id.info_button)
            // The info screen must still start when NFC is unusable. A throw from setup() fails
            // the test.
            Robolectric.buildActivity(InfoActivity::class.java, shadowOf(main).nextStartedActivity).setup()
        }
    }

    @Test
    fun buttonsOpenTheirScreens() {
        val main = launch()
        open(main, R.id.checktk_button, CheckBalansActivity::class.java)
        open(main, R.id.paymenttk_button, PaymentTKActivity::class.java)
        open(main, R.id.historytk_button, HistoryTKActivity::class.java)
        main.press(R.id.info_button)
        val intent: Intent = shadowOf(main).nextStartedActivity
        // The info button starts an implicit intent. Resolving it checks that the manifest maps
        // this action to InfoActivity.
        assertEquals("androidx.intent.action.INFORMATION", intent.action)
        assertEquals(InfoActivity::class.java.name, app.packageManager.resolveActivity(intent, 0)!!.activityInfo.name)
    }

    @Test
    fun infoShowsLinksAndBackCloses() {
        val info = Robolectric.buildActivity(InfoActivity::class.java, Intent("androidx.intent.action.INFORMATION")).setup().get()
        assertEquals(app.getString(R.string.info_vk), info.text(R.id.info_vk_textview))
        assertEquals(app.getText(R.string.info_site).toString(), info.text(R.id.info_site_textview))
        // LinkMovementMethod is what makes the links in the text tappable.
        assertTrue(info.findViewById<android.widget.TextView>(R.id.info_site_textview).movementMethod is android.text.method.LinkMovementMethod)
        info.press(R.id.button_back)
        assertTrue(info.isFinishing)
    }
}
