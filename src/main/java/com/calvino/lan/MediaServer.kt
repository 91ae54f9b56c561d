/*
 * A small HTTP/1.1 server on the loopback address that streams SMB files ("/smb/<host>/<share>/
 * <path>") and local files ("/file/<absolute path>") to the player, with byte ranges for seeking.
 * It starts once, on a free port; every connection is served on its own thread and closed after
 * one response.
 */
package com.calvino.lan

import android.util.Log
import java.io.Closeable
import java.io.OutputStream
import java.io.RandomAccessFile
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.net.URLDecoder
import com.hierynomus.smbj.share.File as SmbFile

class MediaServer {

    /** What a path serves: its length and type, read from any offset. */
    class Source(
        val length: Long,
        val type: String,
        val read: (ByteArray, Long) -> Int,
        private val release: () -> Unit
    ) : Closeable {
        override fun close() = release()
    }

    private val started = lazy(ResultSupplier(0, this))

    /** Starts the server on the first call; its base URL, "http://127.0.0.1:PORT". */
    fun start(): String = started.value as String

    companion object {

        @JvmStatic
        fun runServer(server: MediaServer): String {
            val socket = ServerSocket(0, 50, InetAddress.getLoopbackAddress())
            Thread { acceptConnections(socket, server) }.apply { isDaemon = true }.start()
            return "http://127.0.0.1:${socket.localPort}"
        }

        @JvmStatic
        fun acceptConnections(serverSocket: ServerSocket, server: MediaServer) {
            while (!serverSocket.isClosed) {
                val client = serverSocket.accept()
                Thread { handleClient(server, client) }.apply { isDaemon = true }.start()
            }
        }

        private fun typeOf(name: String) =
            LanModule.MEDIA_TYPES[name.substringAfterLast('.', "").lowercase()] ?: "application/octet-stream"

        /** The source that a request path names, or null. */
        @JvmStatic
        fun handlePath(server: MediaServer, path: String): Source? {
            val parts = path.split('/').map { URLDecoder.decode(it, "UTF-8") }
            // parts[0] is the empty text before the leading slash.
            when (parts.getOrNull(1)) {
                "smb" -> {
                    if (parts.size < 5) return null
                    val file = PathSupplier(parts[2], parts[3], parts.drop(4).joinToString("/"), 3).invoke() as SmbFile
                    return Source(
                        file.fileInformation.standardInformation.endOfFile, typeOf(parts.last()),
                        { buf, offset -> file.read(buf, offset) }, file::close
                    )
                }
                "file" -> {
                    val file = java.io.File("/" + parts.drop(2).joinToString("/"))
                    if (!file.isFile) return null
                    val raf = RandomAccessFile(file, "r")
                    return Source(file.length(), typeOf(file.name), { buf, offset ->
                        raf.seek(offset)
                        raf.read(buf)
                    }, raf::close)
                }
            }
            return null
        }

        private fun head(out: OutputStream, status: String, vararg headers: String) {
            out.write(("HTTP/1.1 $status\r\n" + headers.joinToString("") { "$it\r\n" } +
                "Connection: close\r\n\r\n").toByteArray(Charsets.ISO_8859_1))
        }

        /** Serves one GET or HEAD request, whole (200) or a byte range (206). */
        @JvmStatic
        fun handleClient(server: MediaServer, socket: Socket) {
            try {
                socket.use { s ->
                    val input = s.getInputStream().bufferedReader(Charsets.ISO_8859_1)
                    val request = (input.readLine() ?: return).split(' ')
                    var range: String? = null
                    while (true) {
                        val line = input.readLine() ?: break
                        if (line.isEmpty()) break
                        if (line.startsWith("range:", true)) range = line.substringAfter(':').trim()
                    }
                    val out = s.getOutputStream().buffered()
                    val method = request[0]
                    if (method != "GET" && method != "HEAD") {
                        head(out, "405 Method Not Allowed", "Content-Length: 0")
                        out.flush()
                        return
                    }
                    val source = try {
                        handlePath(server, request.getOrElse(1) { "/" }.substringBefore('?'))
                    } catch (e: Exception) {
                        Log.w(LanModule.TAG, "Couldn't open ${request.getOrNull(1)}", e)
                        null
                    }
                    if (source == null) {
                        head(out, "404 Not Found", "Content-Length: 0")
                        out.flush()
                        return
                    }
                    source.use { src ->
                        var start = 0L
                        var end = src.length - 1
                        // "bytes=a-b", "bytes=a-" or the last n bytes, "bytes=-n".
                        val m = range?.let { Regex("bytes=(\\d*)-(\\d*)").matchEntire(it) }
                            ?.takeIf { it.groupValues[1].isNotEmpty() || it.groupValues[2].isNotEmpty() }
                        if (m != null) {
                            val (a, b) = m.destructured
                            if (a.isEmpty()) start = maxOf(0L, src.length - b.toLong())
                            else {
                                start = a.toLong()
                                if (b.isNotEmpty()) end = minOf(end, b.toLong())
                            }
                            if (start > end) {
                                head(out, "416 Range Not Satisfiable", "Content-Range: bytes */${src.length}")
                                out.flush()
                                return
                            }
                        }
                        val common = arrayOf(
                            "Content-Type: ${src.type}", "Accept-Ranges: bytes",
                            "Content-Length: ${end - start + 1}"
                        )
                        if (m != null) head(out, "206 Partial Content", *common, "Content-Range: bytes $start-$end/${src.length}")
                        else head(out, "200 OK", *common)
                        if (method == "GET") {
                            val buf = ByteArray(1 shl 16)
                            var pos = start
                            while (pos <= end) {
                                val n = src.read(buf, pos)
                                if (n <= 0) break
                                val take = minOf(n.toLong(), end - pos + 1).toInt()
                                out.write(buf, 0, take)
                                pos += take
                            }
                        }
                        out.flush()
                    }
                }
            } catch (e: Exception) {
                // The player closed the connection or the file went away mid-stream.
                Log.w(LanModule.TAG, "Media request failed", e)
            }
        }
    }
}
