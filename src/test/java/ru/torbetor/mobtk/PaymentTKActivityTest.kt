package ru.torbetor.mobtk

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.EditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNfcAdapter
import org.robolectric.shadows.ShadowToast
import ru.torbetor.mobtk.paymenttk.PaymentTKActivity
import ru.torbetor.mobtk.paymenttk.PaymentTKlastActivity
import ru.torbetor.mobtk.paymenttk.PaymentWeb
import ru.torbetor.mobtk.paymenttk.PopUpWindow
import stubs.CardStub
import java.time.Duration

class PaymentTKActivityTest : AppTest() {
    private fun paymentScreen(): PaymentTKActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        return open(main, R.id.paymenttk_button, PaymentTKActivity::class.java)
    }

    /** Step 1: the card tapped, until the payment controls or a state shows. */
    private fun step1(card: CardStub, until: (PaymentTKActivity) -> Boolean = { it.shown(R.id.fab) }): PaymentTKActivity {
        val screen = paymentScreen()
        tap(card)
        waitUntil { until(screen) }
        return screen
    }

    /** Step 2: the to-payment button, until the backend's answer shows. */
    private fun step2(screen: PaymentTKActivity, until: (PaymentTKActivity) -> Boolean = { it.text(R.id.series_hide).isNotEmpty() }) {
        screen.press(R.id.button_to_payment)
        waitUntil { until(screen) }
    }

    private fun PaymentTKActivity.message() = text(R.id.text_not_found_card)
    private fun PaymentTKActivity.messageIs(id: Int, vararg args: Any) = message() == app.getString(id, *args)
    private fun typeSum(screen: android.app.Activity, field: Int, sum: String) = screen.findViewById<EditText>(field).setText(sum)

    /** The bank page leaving for the carrier's address, as the WebView reports it. */
    private fun returnFromBank(web: PaymentWeb) {
        val request = object : WebResourceRequest {
            override fun getUrl() = Uri.parse("https://carrier.example/")
            override fun isForMainFrame() = true
            override fun isRedirect() = true
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        // The client is called directly with a main-frame redirect to the return address, as the
        // WebView would call it when the bank page redirects.
        shadowOf(web.webView).webViewClient.shouldOverrideUrlLoading(web.webView, request)
    }

    @Test
    fun step1ShowsTheCardAndThePaymentControls() {
        val screen = step1(card())
        assertEquals("7700123", screen.text(R.id.info_balans))
        assertEquals("250.00", screen.text(R.id.info_card))
        assertEquals("0.00", screen.text(R.id.info_lastdate))
        assertEquals("Электронный кошелёк", screen.text(R.id.info_tariff))
        assertFalse(screen.shown(R.id.input_field))
        assertTrue(screen.shown(R.id.all_info_card) && !screen.shown(R.id.wait_card))
        assertTrue(screen.shown(R.id.summ_input) && screen.shown(R.id.button_to_payment) && screen.shown(R.id.button_payment))
        assertEquals(app.getString(R.string.info_title_ok, "14750.00"), screen.text(R.id.payment_title))
        assertTrue(screen.messageIs(R.string.info_title_ok_text, "14750.00"))
        // A pending sum of 5000 kopecks is paid but not yet on the card. The room shown drops from
        // 14750.00 to 14700.00.
        backend.card(WALLET)!!.addProperty("pending", 5000)
        val waiting = step1(card())
        assertEquals("14700.00", waiting.text(R.id.info_lastdate))
        assertEquals(app.getString(R.string.activity_money_error, "250.00", "1470000"), waiting.text(R.id.input_field))
        assertTrue(waiting.shown(R.id.button_payment))
        backend.card(WALLET)!!.addProperty("pending", 0)
        // 1500000 kopecks is 15000.00, and 250.00 plus 14750.00 room gives that same total. The
        // card has no room left.
        backend.card(WALLET)!!.addProperty("balance", 1500000)
        assertFalse("a full card takes no more", step1(card()).shown(R.id.button_payment))
    }

    @Test
    fun step1ErrorsShowTheirCodes() {
        // An unknown card shows code 1033 and offers only the way back.
        assertTrue(step1(CardStub("04FFFFFF", "A0A1A2A3A4A5")) { it.messageIs(R.string.not_found_card, "1033") }.shown(R.id.button_back))
        for ((state, code) in listOf("block tk" to "1045", "not delivered" to "1044")) {
            backend.card(WALLET)!!.addProperty("state", state)
            step1(card()) { it.messageIs(R.string.not_found_card, code) }
        }
        backend.card(WALLET)!!.addProperty("state", "top_limit")
        step1(card()) { it.messageIs(R.string.top_limit_info) }
        // Once the backend is down, step 1 shows code 1041 and also raises a toast.
        backend.stop()
        step1(card()) { it.messageIs(R.string.error_system, "1041") }
        assertEquals("Сервис недоступен. Попробуйте повторить запрос позже", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun step2ShowsTheLimitsOfTheCardsSeries() {
        val wallet = step1(card())
        step2(wallet)
        // 14750 is the room in rubles: (1500000 − 25000) kopecks / 100. A typed series such as 10
        // gets its room, while a fixed tariff gets its price.
        assertEquals(listOf("7700123", "10", "14750", "10;12;14;99", "0;1500;900;0", "250.00"),
            listOf(R.id.idtt_hide, R.id.series_hide, R.id.summ_amount_hide, R.id.all_series_text, R.id.all_amount_text, R.id.info_balans).map { wallet.text(it) })
        assertEquals(app.getString(R.string.input_summ), wallet.text(R.id.text_summ_input))
        assertTrue(wallet.findViewById<EditText>(R.id.summ_input).isEnabled)
        assertTrue(wallet.shown(R.id.all_info_card))
        val monthly = step1(card(MONTHLY))
        step2(monthly)
        assertEquals(app.getString(R.string.input_sum_text2), monthly.text(R.id.text_summ_input))
        // A fixed-tariff card gets its price as the hint, and the field is locked.
        assertEquals("1500", monthly.findViewById<EditText>(R.id.summ_input).hint)
        assertFalse(monthly.findViewById<EditText>(R.id.summ_input).isEnabled)
    }

    @Test
    fun step2StatesShowTheirMessages() {
        val screen = step1(card())
        for ((state, done) in listOf<Pair<String, (PaymentTKActivity) -> Boolean>>(
            "incorrect" to { it.messageIs(R.string.not_found_card, "105") },
            "wait15" to { it.messageIs(R.string.wait15_info) },
            "block tk" to { it.messageIs(R.string.block_card) },
            "stop" to { it.messageIs(R.string.stop_transaction) },
            "empty tk" to { it.text(R.id.payment_title) == app.getString(R.string.info_title_empty_tk) },
            "top_limit" to { it.messageIs(R.string.top_limit_info) },
            "frozen" to { it.messageIs(R.string.error_system, "107") })) {
            backend.card(WALLET)!!.addProperty("state", state)
            step2(screen, done)
        }
        // Removing the first record, this card's, makes the backend's step 2 answer fail, which
        // gives code 108.
        backend.data.getAsJsonArray("cards").remove(0)
        step2(screen) { it.messageIs(R.string.error_system, "108") }
        backend.stop()
        step2(screen) { it.messageIs(R.string.error_system, "109") }
    }

    @Test
    fun payRightAfterStep1TakesStep2FirstAndCardsAreReadAgainAfterTheBank() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.press(R.id.paymenttk_button)
        val controller = Robolectric.buildActivity(PaymentTKActivity::class.java, shadowOf(main).nextStartedActivity).setup()
        val screen = controller.get()
        tap(card())
        waitUntil { screen.shown(R.id.fab) }
        typeSum(screen, R.id.summ_input, "500")
        // Paying before step 2 opens no bank page. Instead it runs step 2, and only the next press
        // pays.
        screen.press(R.id.button_payment)
        assertNull(shadowOf(screen).nextStartedActivity)
        waitUntil { screen.text(R.id.series_hide).isNotEmpty() }
        val web = open(screen, R.id.button_payment, PaymentWeb::class.java)
        // Amounts go in kopecks: 500 rubles gives "50000". The order id is the card's idtt
        // followed by its series: 7700123 and 10 give 770012310.
        assertEquals("50000" to "770012310", web.intent.getStringExtra("amount") to web.intent.getStringExtra("idtt"))
        // After leaving for the bank page and coming back, card reading must work again. A new tap
        // has to reach form1.
        controller.pause().resume()
        backend.calls.clear()
        tap(card())
        waitUntil { "form1" in backend.calls }
    }

    @Test
    fun bankPageAndTariffPopupOpenOnAPhoneWithoutNfc() {
        ShadowNfcAdapter.setNfcHardwareExists(false)
        // The bank page must start and pause on a phone without NFC hardware.
        Robolectric.buildActivity(PaymentWeb::class.java, Intent(app, PaymentWeb::class.java).putExtra("amount", "50000")).setup().pause()
        Robolectric.buildActivity(PopUpWindow::class.java, Intent(app, PopUpWindow::class.java).putExtra("all_series", "10").putExtra("all_amount", "0")).setup()
        ShadowNfcAdapter.setNfcHardwareExists(true)
    }

    @Test
    fun sumOverTheCardsMaximumIsTakenBack() {
        val screen = step1(card())
        step2(screen)
        typeSum(screen, R.id.summ_input, "100")
        // 15000 is over the card's 14750 maximum. The field keeps the last accepted value, and a
        // toast names the limit.
        typeSum(screen, R.id.summ_input, "15000")
        assertEquals("100", screen.text(R.id.summ_input))
        assertEquals("Максимально значение для данной карты: 14750", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun paysOnTheBankPageAndReturnsByItsAnswer() {
        val screen = step1(card())
        step2(screen)
        // With no sum typed, no page opens and a toast asks for the sum.
        screen.press(R.id.button_payment)
        assertNull(shadowOf(screen).nextStartedActivity)
        assertEquals("Введите сумму пополнения", ShadowToast.getTextOfLatestToast())
        typeSum(screen, R.id.summ_input, "500")
        var web = open(screen, R.id.button_payment, PaymentWeb::class.java)
        assertTrue(shadowOf(web.webView).lastLoadedUrl.endsWith("&o.amount=50000&o.mer_trx_id=770012310"))
        // The order was not marked paid, so the check fails and the app goes back to the main
        // screen.
        returnFromBank(web)
        waitUntil { shadowOf(web).peekNextStartedActivity() != null }
        assertEquals(MainActivity::class.java.name, shadowOf(web).nextStartedActivity.component!!.className)

        web = open(screen, R.id.button_payment, PaymentWeb::class.java)
        // Once the order is marked paid, the return leads to the write screen. The 50000 kopecks
        // then wait as pending for the card.
        backend.markPaid("770012310", 50000)
        returnFromBank(web)
        waitUntil { shadowOf(web).peekNextStartedActivity() != null }
        assertEquals(PaymentTKlastActivity::class.java.name, shadowOf(web).nextStartedActivity.component!!.className)
        assertEquals(50000, backend.card(WALLET)!!.get("pending").asInt)

        // A failed check also returns to the main screen, the same as an unpaid order.
        backend.stop()
        web = open(screen, R.id.button_payment, PaymentWeb::class.java)
        returnFromBank(web)
        waitUntil { shadowOf(web).peekNextStartedActivity() != null }
        assertEquals("a failed check", MainActivity::class.java.name, shadowOf(web).nextStartedActivity.component!!.className)
    }

    @Test
    fun fixedTariffPaysItsPrice() {
        val screen = step1(card(MONTHLY))
        step2(screen)
        val web = open(screen, R.id.button_payment, PaymentWeb::class.java)
        // The fixed price of 1500 rubles is sent as 150000 kopecks. The order id ends in series
        // 12.
        assertEquals("150000" to "770045612", web.intent.getStringExtra("amount") to web.intent.getStringExtra("idtt"))
    }

    @Test
    fun tariffPopupOffersTheOtherTariffs() {
        val screen = step1(card())
        step2(screen)
        val popUp = open(screen, R.id.fab, PopUpWindow::class.java)
        // Tariff views are looked up by name. The card's own series 10 and any series absent from
        // all_series stay hidden.
        val shown = listOf("10", "12", "14", "15", "16", "17", "51", "61", "99").filter {
            popUp.shown(app.resources.getIdentifier("series$it", "id", app.packageName))
        }
        assertEquals(listOf("12", "14", "99"), shown)
        assertEquals("1500 руб.", popUp.text(R.id.series12_amount))
        val web = open(popUp, R.id.activ12, PaymentWeb::class.java)
        assertEquals("150000" to "770012312", web.intent.getStringExtra("amount") to web.intent.getStringExtra("idtt"))

        popUp.press(R.id.activ99)
        assertEquals("Введите сумму пополнения", ShadowToast.getTextOfLatestToast())
        typeSum(popUp, R.id.summ_series99, "500")
        typeSum(popUp, R.id.summ_series99, "14500")
        assertEquals("500", popUp.text(R.id.summ_series99))
        val typed = open(popUp, R.id.activ99, PaymentWeb::class.java)
        assertEquals("50000" to "770012399", typed.intent.getStringExtra("amount") to typed.intent.getStringExtra("idtt"))

        popUp.press(R.id.popup_window_button)
        // The popup closes after a delay. 600 ms of main-looper time lets that run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        assertTrue(popUp.isFinishing)
        assertEquals(0, (popUp.binding.root.background as android.graphics.drawable.ColorDrawable).color)
    }

    @Test
    fun backReturnsToTheMainScreen() {
        val screen = step1(card())
        open(screen, R.id.button_back, MainActivity::class.java)
    }

    @Test
    fun upgradeDownloadsTheRelease() {
        val screen = paymentScreen()
        screen.showState("upgrade", "0")
        val install = startedBy(screen, R.id.button_upgrade)
        // The apk is handed over through the FileProvider as a content: URI, which the installer
        // can read, and not as a file path.
        assertEquals("content://ru.torbetor.mobtk.fileprovider/apk/mobtk.apk", install.data.toString())
        assertTrue(screen.apkFile!!.exists())
    }
}
