package ru.torbetor.mobtk

import android.content.Intent
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.nfc.tech.TagTechnology
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import ru.torbetor.mobtk.historytk.HistoryTKActivity
import stubs.CardStub

class HistoryTKActivityTest : AppTest() {
    private fun historyScreen(): ActivityController<HistoryTKActivity> {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.press(R.id.historytk_button)
        // Opens the screen with the intent MainActivity actually started, so the history button's
        // wiring is tested along with the screen.
        return Robolectric.buildActivity(HistoryTKActivity::class.java, shadowOf(main).nextStartedActivity).setup()
    }

    /** The tag as foreground dispatch hands it to the screen. */
    private fun dispatch(screen: ActivityController<HistoryTKActivity>, tag: Tag): HistoryTKActivity {
        // newIntent hands the tag to the running screen, as foreground dispatch does for an
        // activity already on top, rather than launching a fresh one.
        screen.newIntent(Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag))
        return screen.get()
    }

    private fun rows(screen: HistoryTKActivity): List<View> {
        val list = screen.findViewById<RecyclerView>(R.id.json_results_recyclerview)
        // RecyclerView binds no rows until it is measured and laid out. An 8000 px tall box is
        // room for every row, so childCount counts all five rows and not only those a phone screen
        // would show.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 8000)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /**
     * A hidden field gives null. The null assertions below therefore check that a row hides the
     * fields that do not apply to it.
     */
    private fun View.text(id: Int) = findViewById<TextView>(id).let { if (it.visibility == View.VISIBLE) it.text.toString() else null }
    /**
     * createdFromResId is the drawable resource the icon was loaded from, so icons are compared by
     * resource id.
     */
    private fun View.icon() = shadowOf(findViewById<ImageView>(R.id.rtm_img).drawable).createdFromResId

    @Test
    fun listsTheCardsHistory() {
        val screen = dispatch(historyScreen(), card().newTag())
        // The history answer arrives off the main thread. The adapter being set marks that the
        // list is filled.
        waitUntil { screen.findViewById<RecyclerView>(R.id.json_results_recyclerview).adapter != null }
        val rows = rows(screen)
        assertEquals(5, rows.size)
        assertEquals(listOf(R.drawable.ic_icon_transport_tramvai, R.drawable.ic_icon_transport_troleybus, R.drawable.ic_icon_transport_bus,
            R.drawable.ic_icon_payment_kiosk, R.drawable.ic_icon_payment_sucscess_v2), rows.map { it.icon() })
        val trip = rows[0]
        assertEquals("10.12.2026 08:15", trip.text(R.id.dateof_textvfiew))
        assertEquals("Оплата проезда: 38 р.", trip.text(R.id.AMOUNT_textvfiew))
        assertEquals("Баланс: 250 р.", trip.text(R.id.EP_BALANCE_textvfiew))
        assertEquals("№ билета: 55501", trip.text(R.id.TICKET_NUM_textvfiew))
        assertEquals("Т/Н: 1024", trip.text(R.id.vCode_textvfiew))
        assertEquals(null, trip.text(R.id.AMOUNT_BAIL_textvfiew))
        assertEquals(null, trip.text(R.id.DATE_TO_textvfiew))
        assertEquals("Зачисленно: 300 р.", rows[3].text(R.id.AMOUNT_textvfiew))
        assertEquals(null, rows[3].text(R.id.Route_textvfiew))
        assertEquals("Зачисленно: 64 р.", rows[4].text(R.id.OPERATION_SUMMA_textvfiew))
        assertEquals(null, rows[4].text(R.id.AMOUNT_textvfiew))
        assertEquals(listOf("history"), backend.calls)
    }

    @Test
    fun eachTapListsOnlyThatCardsHistory() {
        val controller = historyScreen()
        // MONTHLY has no history rows and WALLET has five. Tapping MONTHLY again after WALLET
        // checks that the earlier card's rows are replaced, not kept.
        for ((uid, count) in listOf(MONTHLY to 0, WALLET to 5, MONTHLY to 0)) {
            val list = controller.get().findViewById<RecyclerView>(R.id.json_results_recyclerview)
            val before = list.adapter
            val screen = dispatch(controller, card(uid).newTag())
            // The previous tap's adapter stays set, so only a different adapter instance shows
            // that this tap's answer has arrived.
            waitUntil { list.adapter.let { it != null && it !== before } }
            assertEquals(count, rows(screen).size)
            assertEquals(app.getString(R.string.info_title_f), screen.text(R.id.title_history_tk))
        }
    }

    @Test
    fun cardTakenAwayShowsTheErrorTitle() {
        // With leaveAfter = 0 the read fails before any request. The title is asserted without
        // waiting, so it must already be set when dispatch returns.
        val screen = dispatch(historyScreen(), card().apply { leaveAfter = 0 }.newTag())
        assertEquals(app.getString(R.string.error_system), screen.text(R.id.title_history_tk))
        assertTrue(backend.calls.isEmpty())
    }

    @Test
    fun backendFailuresShowTheErrorTitle() {
        // This uid has no record in the backend's cards, so the history request fails.
        val unknown = dispatch(historyScreen(), CardStub("04FFFFFF", "A0A1A2A3A4A5").newTag())
        waitUntil { unknown.text(R.id.title_history_tk) == app.getString(R.string.error_system) }
        // With the server stopped, the request fails at the connection rather than with an answer.
        backend.stop()
        val down = dispatch(historyScreen(), card().newTag())
        waitUntil { down.text(R.id.title_history_tk) == app.getString(R.string.error_system) }
    }

    @Test
    fun nonMifareTagIsNotFound() {
        // SAK 0x20 and an NFC_A-only tech list describe a tag that is not MIFARE Classic.
        val nfcA = Bundle().apply { putShort("sak", 0x20); putByteArray("atqa", byteArrayOf(0x44, 0)) }
        val tag = Tag(byteArrayOf(1, 2, 3, 4), intArrayOf(TagTechnology.NFC_A), arrayOf(nfcA), 1, 1L, card())
        val screen = dispatch(historyScreen(), tag)
        assertEquals(app.getString(R.string.info_title_404), screen.text(R.id.title_history_tk))
        // The not-found state also hides the waiting prompt, and no request is made.
        assertFalse(screen.findViewById<View>(R.id.wait_card).isShown)
        assertTrue(backend.calls.isEmpty())
    }

    @Test
    fun closeButtonFinishes() {
        val screen = historyScreen().get()
        screen.press(R.id.action_button)
        assertTrue(screen.isFinishing)
    }
}
