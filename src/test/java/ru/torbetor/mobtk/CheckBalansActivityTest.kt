package ru.torbetor.mobtk

import android.content.Intent
import android.nfc.TransceiveResult
import android.os.Looper
import android.preference.PreferenceManager
import android.widget.ImageView
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import ru.torbetor.mobtk.checkbalans.CheckBalansActivity
import ru.torbetor.mobtk.paymenttk.PaymentTKlastActivity
import stubs.CardStub
import java.io.File
import java.util.Base64

class CheckBalansActivityTest : AppTest() {
    private fun checkScreen(): CheckBalansActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        return open(main, R.id.checktk_button, CheckBalansActivity::class.java)
    }

    /** Taps [card] on the Check screen and waits for its answer. */
    private fun check(card: CardStub): CheckBalansActivity {
        val screen = checkScreen()
        tap(card)
        // Either condition means the screen has its answer: an error hides the progress bar, and a
        // read card shows its info.
        waitUntil { !screen.progressBar.isShown || screen.shown(R.id.all_info_card) }
        return screen
    }

    /** [card] that notes, for each command it answers, whether it came on the main thread. */
    private class WatchedCard(card: CardStub) : CardStub(MifareUtils.bytesToHex(card.uid), MifareUtils.bytesToHex(card.keyB)) {
        val onMain = mutableListOf<Boolean>()
        /**
         * Starts from the same block contents as the wrapped card, not only its uid and key.
         */
        init { card.blocks.copyInto(blocks) }
        override fun transceive(handle: Int, data: ByteArray, raw: Boolean): TransceiveResult {
            onMain += Looper.myLooper() == Looper.getMainLooper()
            return super.transceive(handle, data, raw)
        }
    }

    private fun CheckBalansActivity.message() = text(R.id.text_not_found_card)
    private fun CheckBalansActivity.image() = shadowOf(findViewById<ImageView>(R.id.head_img).drawable).createdFromResId

    @Test
    fun showsTheCardAndKeepsItsKey() {
        val card = WatchedCard(card())
        val screen = check(card)
        waitUntil { screen.text(R.id.info_balans) == "250.00" }
        assertEquals("7700123", screen.text(R.id.info_card))
        assertEquals("10.12.2026", screen.text(R.id.info_lastdate))
        assertEquals("Электронный кошелёк", screen.text(R.id.info_tariff))
        assertEquals(app.getString(R.string.info_title_s), screen.text(R.id.info_title))
        assertFalse(screen.shown(R.id.text_not_found_card))
        assertEquals(R.drawable.ic_new_card_10, screen.image())
        assertEquals(listOf("startid6", "startpay"), backend.calls)
        val keyB = PreferenceManager.getDefaultSharedPreferences(app).getString("null", null)
        // A0 is 160, which as a signed byte is 160 - 256 = -96. So A0…A5 becomes -96…-91.
        assertEquals("A0A1A2A3A4A5", MifareUtils.decodeKey(keyB!!))
        assertArrayEquals(byteArrayOf(-96, -95, -94, -93, -92, -91), Base64.getDecoder().decode(keyB))
        // Every command ran off the main thread. An empty list would fail too, since it is not
        // [false].
        assertEquals("the card is read off the main thread", listOf(false), card.onMain.distinct())
    }

    @Test
    fun seriesChoosesTheImage() {
        val screen = check(card(MONTHLY))
        waitUntil { screen.text(R.id.info_tariff) == "Проездной на месяц" }
        assertEquals(R.drawable.ic_new_card_12, screen.image())
    }

    @Test
    fun paidCardWaitsForWritingAndLeadsToIt() {
        // A pending sum on the backend's card makes the check report a payment waiting to be
        // written.
        backend.card(WALLET)!!.addProperty("pending", 5000)
        val screen = check(card())
        waitUntil { screen.shown(R.id.button_to_payment) }
        assertEquals(app.getString(R.string.card_waiting_payment_to_write), screen.message())
        open(screen, R.id.button_to_payment, PaymentTKlastActivity::class.java)
    }

    @Test
    fun backendStatesShowTheirMessages() {
        // The backend does not know this UID, so the message carries code 1.
        val unknown = CardStub("04FFFFFF", "A0A1A2A3A4A5")
        assertEquals(app.getString(R.string.not_found_card, "1"), check(unknown).message())
        for ((state, text) in listOf(
            "block tk" to app.getString(R.string.block_card),
            "not delivered" to app.getString(R.string.not_found_card, "2"),
            "frozen" to app.getString(R.string.not_found_card, "5"))) {
            // The same card is checked again with each backend state in turn.
            backend.card(WALLET)!!.addProperty("state", state)
            val screen = check(card())
            waitUntil { screen.message() == text }
        }
        // Raising min_vercode makes the screen offer an upgrade instead of the card.
        backend.data.addProperty("min_vercode", 113)
        val screen = check(card())
        waitUntil { screen.shown(R.id.button_upgrade) }
        assertEquals(app.getString(R.string.upgrade_title), screen.text(R.id.info_title))
    }

    @Test
    fun unreadableCardsShowTheirCodes() {
        // A key B with its first byte zeroed fails authentication, which gives code 1021.
        val otherKey = card().apply { keyB[0] = 0 }
        assertEquals(app.getString(R.string.not_full_read_card, "1021"), check(otherKey).message())
        val leaving = card().apply { leaveAfter = 1 }
        assertEquals(app.getString(R.string.not_full_read_card, "1023"), check(leaving).message())
        // Neither failed read goes on to startpay.
        assertEquals(listOf("startid6", "startid6"), backend.calls)
    }

    @Test
    fun backendDownShowsNetError() {
        // Stopped before the check, so step 1 finds no server.
        backend.stop()
        val screen = check(card())
        waitUntil { screen.message() == app.getString(R.string.error_system, " cour step1") }
    }

    @Test
    fun restoresTheCardFromTheBackend() {
        backend.card(WALLET)!!.addProperty("state", "restoremob")
        val card = WatchedCard(card())
        // The original blocks are kept, then zeroed on the card. The restore must write them back
        // unchanged.
        val (b33, b34) = card.block(33) to card.block(34)
        card.blocks[33] = ByteArray(16)
        card.blocks[34] = ByteArray(16)
        val screen = check(card)
        waitUntil { screen.message() == app.getString(R.string.card_restore_mob) }
        assertEquals(b33 to b34, card.block(33) to card.block(34))
        // The backend's card state moves to "ok" once the restore is written.
        assertEquals("ok", backend.card(WALLET)!!.get("state").asString)
        assertEquals("the card is written off the main thread", listOf(false), card.onMain.distinct())
    }

    @Test
    fun upgradeDownloadsTheReleaseAndOffersItToTheInstaller() {
        backend.data.addProperty("min_vercode", 113)
        val screen = check(card())
        val install = startedBy(screen, R.id.button_upgrade)
        val apk = File(screen.getExternalFilesDir("MyFileStorage"), "mobtk.apk")
        assertArrayEquals(File(System.getProperty("stubs.dir"), "release.apk").readBytes(), apk.readBytes())
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        // The installer gets a FileProvider content URI under the "apk" root, not a file path.
        assertEquals("content://ru.torbetor.mobtk.fileprovider/apk/mobtk.apk", install.data.toString())
    }

    @Test
    fun failedDownloadShowsNetError() {
        backend.data.addProperty("min_vercode", 113)
        // The backend has no such release, so the download fails with code 10.
        backend.data.addProperty("release", "missing.apk")
        val screen = check(card())
        screen.press(R.id.button_upgrade)
        waitUntil { screen.message() == app.getString(R.string.error_system, "10") }
        // the release arrives but can't be saved: a folder stands where the file goes
        backend.data.addProperty("release", "release.apk")
        val blocked = check(card())
        File(blocked.getExternalFilesDir("MyFileStorage"), "mobtk.apk").mkdirs()
        blocked.press(R.id.button_upgrade)
        waitUntil { blocked.message() == app.getString(R.string.error_system, "10") }
    }

    @Test
    fun backButtonCloses() {
        val screen = checkScreen()
        screen.press(R.id.button_back)
        // The back button finishes the screen, as the system back key does.
        assertTrue(screen.isFinishing)
    }
}
