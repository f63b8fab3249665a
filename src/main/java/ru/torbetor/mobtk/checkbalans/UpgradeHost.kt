package ru.torbetor.mobtk.checkbalans

import androidx.core.widget.ContentLoadingProgressBar
import java.io.File

/** A screen with an upgrade button (balance check, payment): what [UpgradeCoroutine] uses of it. */
interface UpgradeHost {
    val progressBar: ContentLoadingProgressBar
    /**
     * Nullable: a screen holds no file until one is set.
     */
    var apkFile: File?
    val storageDirName: String
    fun showState(state: String, codeError: String)
}
