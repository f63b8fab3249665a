package ru.torbetor.mobtk

import android.nfc.Tag
import android.nfc.tech.TagTechnology
import android.os.Bundle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import ru.torbetor.mobtk.checkbalans.CheckBalansActivity
import ru.torbetor.mobtk.paymenttk.NfcTagFixer
import ru.torbetor.mobtk.paymenttk.PaymentTKlastActivity
import stubs.BackendStub
import stubs.CardStub

class PaymentTKlastActivityTest : AppTest() {
    /** A paid card tapped on the Check screen (which keeps its key), then its to-payment button. */
    private fun lastScreen(card: CardStub = card()): PaymentTKlastActivity {
        // 50000 kopecks of pending over a 250.00 balance should leave 750.00 on the card after the
        // write.
        backend.card(WALLET)!!.addProperty("pending", 50000)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val check = open(main, R.id.checktk_button, CheckBalansActivity::class.java)
        tap(card)
        waitUntil { check.shown(R.id.button_to_payment) }
        // Clearing here keeps the Check screen's calls out of the later assertions.
        backend.calls.clear()
        return open(check, R.id.button_to_payment, PaymentTKlastActivity::class.java)
    }

    private fun PaymentTKlastActivity.message() = text(R.id.info_mess)
    private fun PaymentTKlastActivity.done() = shown(R.id.action_button)

    /** Taps [card]; [between] runs on the backend's records once Endpay has answered, before the app goes on. */
    private fun write(screen: PaymentTKlastActivity, card: CardStub, between: (BackendStub) -> Unit = {}) {
        backend.calls.clear()
        tap(card)
        // This waits on the test thread until Endpay is recorded, without idling the main looper.
        while ("endpay" !in backend.calls) Thread.sleep(10)
        // handle() holds this same lock, so the change cannot land in the middle of a request.
        synchronized(backend) { between(backend) }
        // The screen passes through the info_title_s title. The wait goes on until a call after
        // Endpay has been made, or until the title has moved on.
        waitUntil { screen.done() && (backend.calls.last() != "endpay" || screen.text(R.id.info_title) != app.getString(R.string.info_title_s)) }
    }

    @Test
    fun writesThePaidSumOntoTheCard() {
        val card = card()
        val screen = lastScreen(card)
        write(screen, card)
        assertEquals(app.getString(R.string.write_successful), screen.message())
        assertEquals(listOf("750.00", "7700123"), listOf(screen.text(R.id.info_balans), screen.text(R.id.info_card)))
        assertTrue(screen.shown(R.id.all_info_card))
        assertEquals(listOf("endpay", "payok"), backend.calls)
        val record = backend.card(WALLET)!!
        assertEquals(75000 to 0, record.get("balance").asInt to record.get("pending").asInt)
        // The card's blocks 33 and 34 now equal the record's, which shows the write reached the
        // card.
        assertEquals(BackendStub.blocks(record).toList().subList(1, 3), listOf(card.block(33), card.block(34)))
        // The pending sum was used up by the first write, so a second write finds nothing to
        // write.
        write(screen, card)
        assertEquals(app.getString(R.string.info_title_empty_tk), screen.text(R.id.info_title))
        assertEquals(75000, backend.card(WALLET)!!.get("balance").asInt)
    }

    @Test
    fun endpayAnswersShowTheirStates() {
        val card = card()
        val screen = lastScreen(card)
        // Each case first undoes the previous case's change, so only one fault is active at a
        // time. Every case stops at Endpay.
        val cases = listOf<Pair<(CardStub) -> Unit, Pair<Int, String>>>(
            { c: CardStub -> c.blocks[32][15] = 1 } to (R.id.info_mess to app.getString(R.string.not_found_card, "incorrect")),
            { c: CardStub -> c.blocks[32] = card().blocks[32]; c.blocks[34][15] = 9 } to (R.id.info_title to app.getString(R.string.break_write_payment)),
            { c: CardStub -> c.blocks[34] = card().blocks[34]; backend.card(WALLET)!!.addProperty("state", "block tk") } to (R.id.info_mess to app.getString(R.string.block_card)),
            { _: CardStub -> backend.card(WALLET)!!.addProperty("state", "frozen") } to (R.id.info_mess to app.getString(R.string.error_system, "unknown mess step 2")))
        for ((change, shows) in cases) {
            change(card)
            write(screen, card)
            assertEquals(shows.second, screen.text(shows.first))
        }
        assertEquals(listOf("endpay"), backend.calls)
    }

    @Test
    fun payokAnswersShowTheirStates() {
        // The write fails on a read-only card, and the blocks read back are unchanged.
        val readOnly = card().apply { this.readOnly = true }
        val screen = lastScreen(readOnly)
        write(screen, readOnly)
        assertEquals(app.getString(R.string.break_write_payment), screen.text(R.id.info_title))
        assertEquals(app.getString(R.string.not_found_card), screen.message())

        val leaving = card().apply { leaveAfter = 6 }
        write(screen, leaving)
        assertEquals(app.getString(R.string.not_found_card, "not great step 3"), screen.message())

        // Clearing pending between Endpay and Payok leaves the written sum with no payment behind
        // it.
        write(screen, card()) { it.card(WALLET)!!.addProperty("pending", 0) }
        assertEquals(app.getString(R.string.not_found_payment), screen.message())

        // The previous case cleared pending, so it is set again.
        backend.card(WALLET)!!.addProperty("pending", 50000)
        write(screen, card()) { it.data.getAsJsonArray("cards").remove(0) }
        assertEquals(app.getString(R.string.not_found_card, "not found tk step3"), screen.message())
    }

    @Test
    fun otherCardAndBackendFailures() {
        val (wallet, screen) = card().let { it to lastScreen(it) }
        // A card other than the paid one is refused at once, with no request and no wait.
        tap(card(MONTHLY))
        assertEquals(app.getString(R.string.not_found_card, "other card!@!"), screen.message())
        tap(card().apply { leaveAfter = 0 })
        assertEquals(app.getString(R.string.not_found_card, "IOe"), screen.message())
        val nfcA = Bundle().apply { putShort("sak", 0x20); putByteArray("atqa", byteArrayOf(0x44, 0)) }
        // This is the same card object, but with an NFC_A-only tech list.
        shadowOf(nfc).dispatchTagDiscovered(Tag(byteArrayOf(1, 2, 3, 4), intArrayOf(TagTechnology.NFC_A), arrayOf(nfcA), 1, 1L, wallet))
        assertEquals(app.getString(R.string.other_card), screen.message())
        backend.data.getAsJsonArray("cards").remove(0)
        tap(wallet)
        waitUntil { screen.message() == app.getString(R.string.error_system, "net err step2") }
        backend.stop()
        tap(wallet)
        waitUntil { screen.message() == app.getString(R.string.error_system, "2court err") }
    }

    @Test
    fun upgradeAndActionButton() {
        val screen = lastScreen()
        screen.showStatus("upgrade", "0")
        val install = startedBy(screen, R.id.button_upgrade)
        assertEquals("application/vnd.android.package-archive", install.type)
        shadowOf(screen).setIsTaskRoot(false)   // opened over the Check screen; Robolectric keeps no task stack
        screen.press(R.id.action_button)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun tagFixerGivesMifareClassicTheNfcAExtras() {
        val card = card()
        val nfcA = Bundle().apply { putShort("sak", 0x08); putByteArray("atqa", byteArrayOf(4, 0)) }
        // The MIFARE_CLASSIC entry has null extras. The fixer must build a new tag with the NfcA
        // values before the block can be read.
        val tag = Tag(card.uid, intArrayOf(TagTechnology.NFC_A, TagTechnology.MIFARE_CLASSIC), arrayOf(nfcA, null), 1, 42L, card)
        val fixed = NfcTagFixer.normalizeTag(tag)
        assertNotSame(tag, fixed)
        assertEquals(card.block(33), MifareUtils.readBlock(fixed, 1, java.util.Base64.getEncoder().encodeToString(card.keyB)))
    }
}
