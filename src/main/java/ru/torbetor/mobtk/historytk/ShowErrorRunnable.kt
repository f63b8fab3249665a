/*
 * Sets the activity title to the system error message and must run on the UI thread.
 */
package ru.torbetor.mobtk.historytk

import ru.torbetor.mobtk.R

class ShowErrorRunnable(
    private val activity: HistoryTKActivity) : Runnable {
    override fun run() {
        activity.binding.
            titleHistoryTk.text = activity.getString(R.string.error_system)
    }
}
