package ru.torbetor.mobtk

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.nfc.NfcAdapter
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.core.content.FileProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.BackendStub
import stubs.CardStub

/** What the app's tests share: NFC on, the backend stand-in, screens opened and cards tapped as a user does. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var backend: BackendStub
    val app get() = RuntimeEnvironment.getApplication()
    /**
     * Looked up on every use, so it follows the current test's application.
     */
    val nfc: NfcAdapter get() = NfcAdapter.getDefaultAdapter(app)

    @Before
    fun startBackend() {
        // Without the NFC feature and an enabled adapter, the screens would find no NFC to read
        // cards with.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_NFC, true)
        shadowOf(nfc).setEnabled(true)
        backend = BackendStub.start()
        // FileProvider keeps each authority's roots for the process; each test has its own files dir
        FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.let { (it.get(null) as MutableMap<*, *>).clear() }
    }

    @After
    fun stopBackend() = backend.stop()

    fun card(uid: String = WALLET): CardStub = CardStub.of(backend.card(uid))

    /** The card held to the phone while the screen reads in reader mode. */
    fun tap(card: CardStub) = shadowOf(nfc).dispatchTagDiscovered(card.newTag())

    /** Presses [button] once it is shown, as a user can. */
    fun Activity.press(button: Int) {
        val view = findViewById<View>(button)
        // isShown needs the view and all its parents visible, so a hidden button fails here
        // instead of being clicked unseen.
        assertTrue("button not shown", view.isShown)
        view.performClick()
    }

    /** Presses [button] and opens the screen it starts, as [type]. */
    fun <T : Activity> open(from: Activity, button: Int, type: Class<T>): T {
        from.press(button)
        // nextStartedActivity consumes the intent, so each open sees only the next start.
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(type.name, intent.component?.className)
        // setup runs create, start and resume, as a real launch does.
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** Presses [button] and waits for the activity it starts, such as the installer after a download. */
    fun startedBy(from: Activity, button: Int): Intent {
        from.press(button)
        // peek leaves the intent in place for nextStartedActivity below.
        waitUntil { shadowOf(from).peekNextStartedActivity() != null }
        return shadowOf(from).nextStartedActivity
    }

    /** Runs the main thread until [done] holds (network answers arrive on other threads). */
    fun waitUntil(done: () -> Boolean) {
        // A done() that still fails after ten seconds ends the test with "timed out".
        val deadline = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < deadline) {
            // Idling runs the main-thread work that has been posted. The sleep gives worker
            // threads time to answer.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        // done() is checked once more, so a success that comes just at the deadline passes.
        assertTrue("timed out", done())
    }

    fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    fun Activity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    companion object {
        const val WALLET = "04A1B2C3"
        const val MONTHLY = "04D4E5F6"
    }
}
