package ru.torbetor.mobtk

import android.content.pm.PackageManager
import android.nfc.NfcAdapter
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Starts the app in its host, Robolectric, as the launcher does, and prints the main screen. Not a
 * test (its name keeps it out of `mvn test`); run it with `mvn -q test -Dtest=Launcher`.
 */
@RunWith(RobolectricTestRunner::class)
class Launcher {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        // NFC is reported present and enabled, so the printed main screen shows its card buttons
        // enabled, as on a phone with NFC on.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_NFC, true)
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true)
        // The double-bang fails with a NullPointerException if the manifest declares no launcher
        // activity, since getLaunchIntentForPackage then gives null.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val main = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        println("${main.javaClass.simpleName} — ${app.getString(R.string.app_name)}")
        print(main.window.decorView.findViewById<ViewGroup>(android.R.id.content))
    }

    private fun print(view: View) {
        // Button is tested before TextView because a Button is a TextView. Views of any other kind
        // print nothing.
        when (view) {
            is Button -> println("  [${view.text}] " + if (view.isEnabled) "enabled" else "disabled")
            is TextView -> println("  ${view.text}")
            is ViewGroup -> (0 until view.childCount).forEach { print(view.getChildAt(it)) }
        }
    }
}
