/*
 * LAN and local files for JS ("WFLan"): finds computers that share files (SMB) on the Wi-Fi
 * network, lists their shares and folders, writes and deletes there, lists the device's volumes
 * and media files, and starts the MediaServer that streams both to the player. Every React method
 * hands one of the suppliers of this package to a MediaTask on the module's own executor; the
 * suppliers' bodies are the companion's statics, and SMB work goes through SmbPool.retry.
 */
package com.calvino.lan

import android.content.Context
import android.net.wifi.WifiManager
import android.os.Environment
import android.os.storage.StorageManager
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.WritableArray
import com.hierynomus.msdtyp.AccessMask
import com.hierynomus.msfscc.FileAttributes
import com.hierynomus.msfscc.fileinformation.FileIdBothDirectoryInformation
import com.hierynomus.mssmb2.SMB2CreateDisposition
import com.hierynomus.mssmb2.SMB2ShareAccess
import com.rapid7.client.dcerpc.mssrvs.ServerService
import com.rapid7.client.dcerpc.mssrvs.dto.NetShareInfo1
import com.rapid7.client.dcerpc.transport.SMBTransportFactories
import java.io.File
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Socket
import java.net.URLEncoder
import java.util.EnumSet
import java.util.concurrent.Executors
import media.bridge.MediaTask

class LanModule(private val ctx: ReactApplicationContext) : ReactContextBaseJavaModule(ctx) {

    private val executor = Executors.newCachedThreadPool()

    private val server = MediaServer()

    override fun getName() = TAG

    private fun task(promise: Promise, job: Function0<*>) {
        executor.execute(MediaTask(promise, job, 1))
    }

    @ReactMethod
    fun discover(promise: Promise) = task(promise, ModuleSupplier(this, 0))

    @ReactMethod
    fun volumes(promise: Promise) = task(promise, ModuleSupplier(this, 1))

    @ReactMethod
    fun localMedia(promise: Promise) = task(promise, ModuleSupplier(this, 2))

    @ReactMethod
    fun startServer(promise: Promise) = task(promise, ModuleSupplier(this, 3))

    @ReactMethod
    fun shares(host: String, promise: Promise) = task(promise, TextSupplier(host, 1))

    @ReactMethod
    fun list(host: String, share: String, path: String, promise: Promise) =
        task(promise, ArgsSupplier(host, this, share, path))

    /** The share itself is never deleted: a path inside it is needed. */
    @ReactMethod
    fun remove(host: String, share: String, path: String, promise: Promise) = task(
        promise,
        if (smbPath(path).isEmpty()) ResultSupplier(1, IOException("Choose a file or folder to delete."))
        else PathSupplier(host, share, path, 1)
    )

    @ReactMethod
    fun write(host: String, share: String, path: String, text: String, promise: Promise) =
        task(promise, ArgsSupplier(host, share, path, text, 1))

    @ReactMethod
    fun writeLocalText(path: String, text: String, promise: Promise) =
        task(promise, DownloadSupplier(this, path, text, 0))

    companion object {
        const val TAG = "WFLan"

        /** Media files by extension, with the type they are served as. */
        val MEDIA_TYPES = mapOf(
            "mp4" to "video/mp4", "m4v" to "video/mp4", "mkv" to "video/x-matroska",
            "webm" to "video/webm", "avi" to "video/x-msvideo", "mov" to "video/quicktime",
            "ts" to "video/mp2t", "3gp" to "video/3gpp",
            "mp3" to "audio/mpeg", "m4a" to "audio/mp4", "aac" to "audio/aac", "flac" to "audio/flac",
            "ogg" to "audio/ogg", "opus" to "audio/opus", "wav" to "audio/wav",
            "jpg" to "image/jpeg", "jpeg" to "image/jpeg", "png" to "image/png",
            "gif" to "image/gif", "webp" to "image/webp", "heic" to "image/heic"
        )

        // "a/b/c.txt" as SMB wants it: "a\b\c.txt"; the share's root is "".
        private fun smbPath(path: String) = path.trim('/', '\\').replace('/', '\\')

        private fun enc(s: String) = URLEncoder.encode(s, "UTF-8").replace("+", "%20")

        /** Runs a supplier and settles the promise: a thrown or returned Exception rejects. */
        @JvmStatic
        fun resolveTask(promise: Promise, payload: Function0<*>) {
            try {
                when (val result = payload.invoke()) {
                    is Exception -> promise.reject("E_LAN", result.message ?: "That didn't work.")
                    else -> promise.resolve(result)
                }
            } catch (e: Exception) {
                promise.reject("E_LAN", e.message ?: "That didn't work.")
            }
        }

        /** The host's shares over the srvsvc pipe. */
        @JvmStatic
        fun fetchShares(host: String): List<NetShareInfo1> =
            ServerService(SMBTransportFactories.SRVSVC.getTransport(SmbPool.session(host))).shares1

        /** Disk shares only (not IPC$ or printers), with name and comment. */
        @JvmStatic
        fun buildShareList(host: String): WritableArray {
            val out = Arguments.createArray()
            @Suppress("UNCHECKED_CAST")
            for (share in SmbPool.retry(host, TextSupplier(host, 0)) as List<NetShareInfo1>) {
                if (share.type and 0xFF != 0) continue
                out.pushMap(Arguments.createMap().apply {
                    putString("name", share.netName)
                    putString("comment", share.remark ?: "")
                })
            }
            return out
        }

        @JvmStatic
        fun listSmbDirectory(host: String, share: String, path: String): List<FileIdBothDirectoryInformation> =
            SmbPool.share(host, share).list(smbPath(path)).filter { it.fileName != "." && it.fileName != ".." }

        /** Folder entries; files carry the media server's URL for them. */
        @JvmStatic
        fun listDirectoryTask(host: String, module: LanModule, share: String, path: String): WritableArray {
            val out = Arguments.createArray()
            @Suppress("UNCHECKED_CAST")
            val entries = SmbPool.retry(host, PathSupplier(host, share, path, 0)) as List<FileIdBothDirectoryInformation>
            val base = startServer(module) + "/smb/" + enc(host) + "/" + enc(share) + "/" +
                smbPath(path).split('\\').filter { it.isNotEmpty() }.joinToString("") { enc(it) + "/" }
            for (e in entries) {
                val dir = e.fileAttributes and FileAttributes.FILE_ATTRIBUTE_DIRECTORY.value != 0L
                out.pushMap(Arguments.createMap().apply {
                    putString("name", e.fileName)
                    putBoolean("dir", dir)
                    putDouble("size", e.endOfFile.toDouble())
                    putDouble("time", e.lastWriteTime.toEpochMillis().toDouble())
                    if (!dir) putString("url", base + enc(e.fileName))
                })
            }
            return out
        }

        @JvmStatic
        fun removeSmbPath(host: String, share: String, path: String): Any? =
            SmbPool.retry(host, PathSupplier(host, share, path, 2))

        /** Deletes a file, or a folder with what it holds. */
        @JvmStatic
        fun deleteSmbPath(host: String, share: String, path: String): Boolean {
            val disk = SmbPool.share(host, share)
            val p = smbPath(path)
            if (disk.folderExists(p)) disk.rmdir(p, true) else disk.rm(p)
            return true
        }

        @JvmStatic
        fun writeSmbFileTask(host: String, share: String, path: String, text: String): Any? =
            SmbPool.retry(host, ArgsSupplier(host, share, path, text, 0))

        /** Writes the text to that path, replacing what was there. */
        @JvmStatic
        fun writeSmbFile(host: String, share: String, path: String, text: String): Boolean {
            SmbPool.share(host, share).openFile(
                smbPath(path),
                EnumSet.of(AccessMask.GENERIC_WRITE),
                EnumSet.of(FileAttributes.FILE_ATTRIBUTE_NORMAL),
                SMB2ShareAccess.ALL,
                SMB2CreateDisposition.FILE_OVERWRITE_IF,
                null
            ).use { file -> file.outputStream.use { it.write(text.toByteArray()) } }
            return true
        }

        /** A short TCP connect: true when something listens on the port. */
        @JvmStatic
        fun probeSmbPort(port: Int, address: String): Boolean = try {
            Socket().use { it.connect(InetSocketAddress(address, port), 500) }
            true
        } catch (_: IOException) {
            false
        }

        /** Every address of the device's Wi-Fi /24, probed in parallel; the ones that answer. */
        @JvmStatic
        fun discoverHosts(module: LanModule): WritableArray {
            val wifi = module.ctx.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
            // The address is an int with the first byte lowest.
            @Suppress("DEPRECATION")
            val ip = wifi.connectionInfo.ipAddress
            if (ip == 0) throw IOException("Connect to Wi-Fi to find computers on your network.")
            val prefix = "${ip and 0xFF}.${ip shr 8 and 0xFF}.${ip shr 16 and 0xFF}."
            val pool = Executors.newFixedThreadPool(64)
            try {
                val probes = (1..254).map { "$prefix$it" }.map { it to pool.submit(LanCallable(it, 445)) }
                val out = Arguments.createArray()
                for ((address, probe) in probes) {
                    if (probe.get() != true) continue
                    out.pushMap(Arguments.createMap().apply {
                        putString("address", address)
                        putString("name", InetAddress.getByName(address).hostName)
                    })
                }
                return out
            } finally {
                pool.shutdownNow()
            }
        }

        private fun storageVolumes(module: LanModule) =
            (module.ctx.getSystemService(Context.STORAGE_SERVICE) as StorageManager).storageVolumes

        @JvmStatic
        fun listVolumes(module: LanModule): WritableArray {
            val out = Arguments.createArray()
            for (v in storageVolumes(module)) {
                out.pushMap(Arguments.createMap().apply {
                    putString("name", v.getDescription(module.ctx))
                    putString("path", v.directory?.path ?: "")
                    putBoolean("primary", v.isPrimary)
                    putBoolean("removable", v.isRemovable)
                })
            }
            return out
        }

        /** Video, audio and image files on the mounted volumes, by extension. */
        @JvmStatic
        fun collectLocalMedia(module: LanModule): WritableArray {
            val out = Arguments.createArray()
            for (v in storageVolumes(module)) {
                if (v.state != Environment.MEDIA_MOUNTED) continue
                val root = v.directory ?: continue
                for (f in root.walkTopDown()) {
                    val mime = MEDIA_TYPES[f.extension.lowercase()] ?: continue
                    if (!f.isFile) continue
                    out.pushMap(Arguments.createMap().apply {
                        putString("name", f.name)
                        putString("path", f.path)
                        putDouble("size", f.length().toDouble())
                        putDouble("time", f.lastModified().toDouble())
                        putString("mime", mime)
                    })
                }
            }
            return out
        }

        /** Starts the module's media server once; its base URL. */
        @JvmStatic
        fun startServer(module: LanModule): String = module.server.start()

        /** Writes text to a local file, making its folders. */
        @JvmStatic
        fun writeLocalText(module: LanModule, path: String, text: String): Boolean {
            val file = File(path)
            file.parentFile?.mkdirs()
            file.writeText(text)
            return true
        }
    }
}
