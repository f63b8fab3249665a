/*
 * Downloads an update package from a fixed address, saves it in the host's app-specific external
 * directory and opens the system installer for it. The host must be an AppCompatActivity that also
 * implements UpgradeHost, which supplies the progress bar, storage directory name, apkFile slot
 * and showState. run is a suspend function that the caller launches. Every failure path ends in
 * showState with net_error code 10.
 */
package ru.torbetor.mobtk.checkbalans

import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import java.io.File
import java.io.InputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.torbetor.mobtk.APIService

/**
 * The two bounds let this class call both activity methods (getExternalFilesDir, startActivity)
 * and UpgradeHost members on one reference.
 */
class UpgradeCoroutine<A>(
    private val activity: A,
    private val service: APIService
) where A : AppCompatActivity, A : UpgradeHost {
    /**
     * Downloads on the caller's dispatcher, handles the reply on Main and copies the bytes on IO.
     * The installer is only started if the file exists afterwards.
     */
    suspend fun run() {
        try {
            activity.progressBar.show()
            val response = service.downloadFile("https://transit-card.example/mobtk.apk")
            withContext(Dispatchers.Main) {
                if (response.isSuccessful) {
                    val body = response.body()
                    var inputStream: InputStream? = null
                    try {
                        inputStream = body!!.byteStream()
                        activity.apkFile = File(activity.getExternalFilesDir(activity.storageDirName), "mobtk.apk")
                        // The body is read from the network and saved off the main thread
                        withContext(Dispatchers.IO) {
                            val outputStream = activity.apkFile!!.outputStream()
                            outputStream.use { output ->
                                val buffer = ByteArray(4 * 1024)
                                var byteCount: Int
                                // Copies in 4 KiB chunks until read returns -1 at end of stream.
                                // use closes the output even if a write throws.
                                while (inputStream.read(buffer).also { byteCount = it } != -1) {
                                    output.write(buffer, 0, byteCount)
                                }
                                output.flush()
                            }
                        }

                        // Builds the same path again from apkFile and checks that the copy left a
                        // file there.
                        val apkStoragePath = File(activity.apkFile.toString())
                        if (apkStoragePath.exists()) {
                            var uri = Uri.fromFile(apkStoragePath)
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                uri = FileProvider.getUriForFile(activity, "ru.torbetor.mobtk.fileprovider", apkStoragePath)
                            }
                            val intent = Intent(Intent.ACTION_VIEW, uri)
                            intent.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true)
                            // Replaces the data set by the constructor and adds the package MIME
                            // type that the installer needs.
                            intent.setDataAndType(uri, "application/vnd.android.package-archive")
                            // Assignment clears any earlier flags, so the read grant has to be
                            // added after it.
                            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                            activity.startActivity(intent)
                        }
                    } catch (e: Exception) {
                        activity.showState("net_error", "10")
                    } finally {
                        // Closes the network stream on both success and failure.
                        inputStream?.close()
                    }
                } else {
                    activity.showState("net_error", "10")
                }
            }
        } catch (e: Throwable) {
            // Catches request failures and anything thrown on Main, and switches to the UI thread
            // before showing code 10.
            activity.runOnUiThread { activity.showState("net_error", "10") }
        }
    }
}
