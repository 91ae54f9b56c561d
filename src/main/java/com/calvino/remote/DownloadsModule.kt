/*
 * Exposes a React Native module that lists, opens and removes downloads and lets the user pick a
 * folder for them. Folder picking is split in two: chooseFolder launches the system picker and
 * parks its promise in picking, and the activity listener resolves it when the result comes back.
 * The chosen folder's URI and display name live in the private "wf_downloads" preferences, next to
 * the ask flag. Entries that DownloadDoneReceiver reports as moved are searched before the system
 * DownloadManager in open and remove, and are appended after its rows in list.
 */
package com.calvino.remote

import android.app.Activity
import android.app.DownloadManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.provider.DocumentsContract
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.BaseActivityEventListener
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

class DownloadsModule(private val ctx: ReactApplicationContext) : ReactContextBaseJavaModule(ctx) {

    /**
     * JavaScript reaches this module under this name.
     */
    override fun getName() = "WFDownloads"

    /**
     * A getter, so the system service is looked up on every use rather than held.
     */
    private val dm: DownloadManager
        get() = ctx.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager

    private val prefs: SharedPreferences
        get() = ctx.getSharedPreferences(DownloadDoneReceiver.PREFS, Context.MODE_PRIVATE)

    /** Name the picked folder in plain words. */
    private fun folderName(uri: Uri): String {
        // If the tree id cannot be read, doc is empty and splits into empty parts, which falls to
        // the third case.
        val doc = try { DocumentsContract.getTreeDocumentId(uri) } catch (_: Exception) { "" }
        val parts = doc.split(":", limit = 2)
        val volume = parts.getOrNull(0) ?: ""
        val path = parts.getOrNull(1) ?: ""
        // For example, "primary:" gives "Internal storage", "primary:Download/Web" gives
        // "Download/Web", "ABCD-1234:" gives "USB drive ABCD-1234", and "ABCD-1234:Music" gives
        // "Music (USB drive)".
        return when {
            volume == "primary" && path.isEmpty() -> "Internal storage"
            volume == "primary" -> path
            path.isEmpty() -> "USB drive $volume"
            else -> "$path (USB drive)"
        }
    }

    /**
     * Holds chooseFolder's promise until the picker returns; null means no pick is waiting.
     */
    private var picking: Promise? = null

    /** Catch the folder chosen in the picker and remember it. */
    private val listener = object : BaseActivityEventListener() {
        override fun onActivityResult(
            activity: Activity, requestCode: Int, resultCode: Int, intent: Intent?
        ) {
            // Ignores results for other request codes, and results that arrive when no pick is
            // waiting.
            if (requestCode != PICK_FOLDER || picking == null) return
            val promise = picking!!
            // Cleared before resolving, so a later result cannot settle the same promise a second
            // time.
            picking = null

            val uri = intent?.data
            if (resultCode != Activity.RESULT_OK || uri == null) {
                promise.resolve(null)   // they cancelled
                return
            }

            // Keep permission to write there across restarts.
            try {
                // If this throws, the error is dropped and the folder is still saved and returned.
                ctx.contentResolver.takePersistableUriPermission(
                    uri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                )
            } catch (_: Exception) {
            }

            val name = folderName(uri)
            // The URI string and the readable name are stored together; getOptions reads only
            // folderName, and resetFolder removes both keys.
            prefs.edit().putString("folder", uri.toString()).putString("folderName", name).apply()
            promise.resolve(name)
        }
    }

    init {
        // Registered once, when the module is built, so picker results reach the listener for the
        // module's whole life.
        ctx.addActivityEventListener(listener)
    }

    /** Where things stand: the folder name, or null for Downloads. */
    @ReactMethod
    fun getOptions(promise: Promise) {
        val activity: Activity? = currentActivity
        // canPick is false when no activity is in front or when no app can handle the folder-tree
        // intent.
        val canPick = activity != null && Intent(Intent.ACTION_OPEN_DOCUMENT_TREE)
            .resolveActivity(activity.packageManager) != null

        promise.resolve(Arguments.createMap().apply {
            putString("folder", prefs.getString("folderName", null))
            // The ask flag defaults to false until setAsk stores a value.
            putBoolean("ask", prefs.getBoolean("ask", false))
            putBoolean("canPick", canPick)
        })
    }

    /** Open the folder picker. Resolves with the folder's name, or null. */
    @ReactMethod
    fun chooseFolder(promise: Promise) {
        val activity = currentActivity
        // The picker must be started from an activity, so the call fails at once without one.
        if (activity == null) { promise.reject("E_NO_ACTIVITY", "Webfaring is not in front."); return }

        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT_TREE)
            .addFlags(
                Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION or
                    Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
            )

        // Checked before storing the promise, so a missing picker never leaves a promise waiting.
        if (intent.resolveActivity(activity.packageManager) == null) {
            promise.reject("E_NO_PICKER", "This device has no folder picker, so downloads go to the Downloads folder.")
            return
        }

        // The listener resolves this promise with the folder name, or with null on cancel.
        picking = promise
        // PICK_FOLDER is the request code the listener matches on.
        activity.startActivityForResult(intent, PICK_FOLDER)
    }

    @ReactMethod
    fun resetFolder() {
        prefs.edit().remove("folder").remove("folderName").apply()
    }

    @ReactMethod
    fun setAsk(on: Boolean) {
        prefs.edit().putBoolean("ask", on).apply()
    }

    /** Open a saved file with whatever else is on the device. */
    @ReactMethod
    fun open(id: Double, promise: Promise) {
        try {
            // Files moved to the chosen folder are looked up first.
            val moved = DownloadDoneReceiver.moved(ctx).firstOrNull { it.optLong("id") == id.toLong() }

            // A moved entry's stored URI wins; otherwise DownloadManager is asked, and null from
            // both means the file is gone.
            val uri: Uri? = moved?.let { Uri.parse(it.optString("uri")) }
                ?: dm.getUriForDownloadedFile(id.toLong())

            if (uri == null) {
                promise.reject("E_MISSING", "The file is no longer on this device.")
                return
            }

            val mime = moved?.optString("mime")?.takeIf { it.isNotBlank() }
                ?: dm.getMimeTypeForDownloadedFile(id.toLong())
                ?: "*/*"

            val intent = Intent(Intent.ACTION_VIEW).apply {
                setDataAndType(uri, mime)
                // NEW_TASK is needed because the activity is started from the application context,
                // not from an activity.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }

            ctx.startActivity(intent)
            promise.resolve(true)
        } catch (e: ActivityNotFoundException) {
            promise.reject("E_NO_APP", "No app on this device can open this file.")
        } catch (e: Exception) {
            promise.reject("E_OPEN", e.message, e)
        }
    }

    @ReactMethod
    fun list(promise: Promise) {
        try {
            val out = Arguments.createArray()

            // An empty query matches every download this app's DownloadManager knows about.
            dm.query(DownloadManager.Query()).use { cursor ->
                val iId = cursor.getColumnIndex(DownloadManager.COLUMN_ID)
                val iTitle = cursor.getColumnIndex(DownloadManager.COLUMN_TITLE)
                val iStatus = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)
                val iSoFar = cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR)
                val iTotal = cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES)
                val iMime = cursor.getColumnIndex(DownloadManager.COLUMN_MEDIA_TYPE)
                val iTime = cursor.getColumnIndex(DownloadManager.COLUMN_LAST_MODIFIED_TIMESTAMP)
                val iUri = cursor.getColumnIndex(DownloadManager.COLUMN_URI)

                // Each row becomes a map; numbers are sent as doubles because the bridge map has
                // no long type.
                while (cursor.moveToNext()) {
                    out.pushMap(Arguments.createMap().apply {
                        putDouble("id", cursor.getLong(iId).toDouble())
                        putString("title", cursor.getString(iTitle) ?: "Download")
                        putString(
                            "status",
                            when (cursor.getInt(iStatus)) {
                                DownloadManager.STATUS_SUCCESSFUL -> "done"
                                DownloadManager.STATUS_PAUSED -> "paused"
                                DownloadManager.STATUS_PENDING -> "pending"
                                DownloadManager.STATUS_FAILED -> "failed"
                                else -> "running"
                            }
                        )
                        putDouble("bytes", cursor.getLong(iSoFar).toDouble())
                        putDouble("total", cursor.getLong(iTotal).toDouble())
                        putString("mime", cursor.getString(iMime) ?: "")
                        putDouble("time", cursor.getLong(iTime).toDouble())
                        putString("source", cursor.getString(iUri) ?: "")
                    })
                }
            }

            // Files moved to the chosen folder.
            DownloadDoneReceiver.moved(ctx).forEach { e ->
                out.pushMap(Arguments.createMap().apply {
                    putDouble("id", e.optLong("id").toDouble())
                    putString("title", e.optString("title"))
                    putString("status", "done")
                    // Moved files are complete, so bytes and total both take the stored size; only
                    // these entries carry a "folder" key.
                    putDouble("bytes", e.optLong("size").toDouble())
                    putDouble("total", e.optLong("size").toDouble())
                    putString("mime", e.optString("mime"))
                    putDouble("time", e.optLong("time").toDouble())
                    putString("source", e.optString("source"))
                    putString("folder", e.optString("folder"))
                })
            }

            promise.resolve(out)
        } catch (e: Exception) {
            promise.reject("E_DOWNLOADS", e.message, e)
        }
    }

    @ReactMethod
    fun remove(id: Double, promise: Promise) {
        try {
            // A moved entry that DownloadDoneReceiver forgets counts as one removal, matching the
            // count that dm.remove returns.
            if (DownloadDoneReceiver.forget(ctx, id.toLong())) {
                promise.resolve(1)
                return
            }
            // DownloadManager.remove returns how many downloads it removed, which is 0 if the id
            // is unknown.
            promise.resolve(dm.remove(id.toLong()))
        } catch (e: Exception) {
            promise.reject("E_REMOVE", e.message, e)
        }
    }

    companion object {
        /**
         * Must be matched by requestCode in the listener; a different value there would leave
         * picks unresolved.
         */
        private const val PICK_FOLDER = 7341
    }
}
