/*
 * Handles the DownloadManager completion broadcast once a storage-access tree URI has been saved
 * under the folder key. A background thread copies the finished download into a new document in
 * that folder, appends a JSON record to the moved list in the wf_downloads preferences, and then
 * removes the entry from DownloadManager. The moved list keeps only the newest 300 records. Every
 * read-modify-write of it is serialized on LOCK so concurrent receivers and forget don't overwrite
 * each other. forget deletes the copied document by its recorded uri and drops that record.
 */
package com.calvino.remote

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.provider.DocumentsContract
import org.json.JSONArray
import org.json.JSONObject

/**
 * 接住下载完成广播，若已选好文件夹（SAF 树 URI，存于 prefs），就把下载文件经 ContentResolver
 * **拷贝**进该文件夹，记下记录后从 DownloadManager 移除。未选文件夹（folder==null）时不动。
 */
class DownloadDoneReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != DownloadManager.ACTION_DOWNLOAD_COMPLETE) return
        // A missing extra yields -1, which the id < 0 check below rejects.
        val id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val treeStr = prefs.getString(KEY_FOLDER, null)
        if (treeStr == null || id < 0) return // 未选路径：不搬
        // goAsync keeps the broadcast alive while the thread works; the finally block guarantees
        // finish() is called even when the copy throws.
        val pendingResult = goAsync()
        Thread {
            try {
                val tree = Uri.parse(treeStr)
                val folderName = prefs.getString(KEY_FOLDER_NAME, "") ?: ""
                move(context, id, tree, folderName)
            } catch (_: Exception) {
                // 搬失败：文件仍留在 DownloadManager 原处
            } finally {
                pendingResult.finish()
            }
        }.start()
    }

    private fun move(context: Context, id: Long, tree: Uri, folderName: String) {
        val dm = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val cursor = dm.query(DownloadManager.Query().setFilterById(id))
        var title = "Download"
        var mime = "application/octet-stream"
        var size = 0L
        var source = ""
        cursor.use {
            // Returning inside use still closes the cursor; a missing row or an unfinished or
            // failed download leaves everything untouched.
            if (!it.moveToFirst()) return
            val status = it.getInt(it.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS))
            if (status != DownloadManager.STATUS_SUCCESSFUL) return
            title = it.getString(it.getColumnIndexOrThrow(DownloadManager.COLUMN_TITLE)) ?: title
            mime = it.getString(it.getColumnIndexOrThrow(DownloadManager.COLUMN_MEDIA_TYPE)) ?: mime
            size = it.getLong(it.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES))
            source = it.getString(it.getColumnIndexOrThrow(DownloadManager.COLUMN_URI)) ?: ""
        }
        // Without a local URI for the file there is nothing to copy, so DownloadManager keeps its
        // entry.
        val src = dm.getUriForDownloadedFile(id) ?: return

        // New documents are created directly under the root document of the chosen tree.
        val parent = DocumentsContract.buildDocumentUriUsingTree(tree, DocumentsContract.getTreeDocumentId(tree))
        val dest = DocumentsContract.createDocument(context.contentResolver, parent, mime, title) ?: return
        // ok is non-null only when both streams opened and the copy returned its byte count; a copy
        // that fails partway gives null too.
        val ok = try {
            context.contentResolver.openInputStream(src)?.use { input ->
                context.contentResolver.openOutputStream(dest)?.use { out -> input.copyTo(out, 65536) }
            }
        } catch (_: Exception) { null }
        if (ok != null) {
            // 记下这次落盘
            synchronized(LOCK) {
                val list = moved(context)
                list.add(JSONObject().apply {
                    put("id", id); put("title", title); put("mime", mime); put("size", size)
                    put("time", System.currentTimeMillis())
                    put("uri", dest.toString()); put("source", source); put("folder", folderName)
                })
                // For example, with 301 entries subList(1, 301) keeps the newest 300; toList
                // copies that view before saving.
                val tail = if (list.size > MAX_MOVED) list.subList(list.size - MAX_MOVED, list.size) else list
                save(context, tail.toList())
            }
            // Removal happens only after the record is saved, so a copied file is never left
            // untracked.
            dm.remove(id) // 已拷进用户文件夹 → 从 DownloadManager 移除
        } else {
            DocumentsContract.deleteDocument(context.contentResolver, dest) // 拷贝未完成：删掉半成品
        }
    }

    companion object {
        const val PREFS = "wf_downloads"
        private const val KEY_FOLDER = "folder"
        private const val KEY_FOLDER_NAME = "folderName"
        private const val KEY_MOVED = "moved"
        private const val MAX_MOVED = 300 // 最多保留的最近记录条数
        private val LOCK = Any()

        /** 读取「已搬迁下载」记录（含 DownloadManager id）。 */
        fun moved(context: Context): MutableList<JSONObject> {
            // A corrupt stored value yields an empty list, so the next save replaces it.
            val arr = try {
                JSONArray(context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                    .getString(KEY_MOVED, "[]"))
            } catch (_: Exception) { JSONArray() }
            // A fresh mutable list is returned, so callers' changes persist only through save.
            return MutableList(arr.length()) { arr.getJSONObject(it) }
        }

        private fun save(context: Context, list: List<JSONObject>) {
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString(KEY_MOVED, JSONArray(list).toString()).apply()
        }

        /** 删除下载记录：按 uri 删掉拷进用户文件夹的文件，并摘掉该 id 的记录。返回是否命中。 */
        fun forget(context: Context, id: Long): Boolean = synchronized(LOCK) {
            val list = moved(context)
            // optLong returns 0 for a record without an id, so only exact id matches are hit.
            val hit = list.firstOrNull { it.optLong("id") == id } ?: return false
            try {
                DocumentsContract.deleteDocument(context.contentResolver, Uri.parse(hit.optString("uri")))
            } catch (_: Exception) { /* 删除文件失败也照样摘记录 */ }
            list.remove(hit)
            // The write goes through apply(), so it is asynchronous, but it happens inside LOCK,
            // like the receiver's own write.
            save(context, list)
            true
        }
    }
}
