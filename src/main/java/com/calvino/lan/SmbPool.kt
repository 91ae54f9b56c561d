package com.calvino.lan

import android.util.Log
import com.hierynomus.msdtyp.AccessMask
import com.hierynomus.msfscc.FileAttributes
import com.hierynomus.mssmb2.SMB2CreateDisposition
import com.hierynomus.mssmb2.SMB2ShareAccess
import com.hierynomus.mssmb2.SMBApiException
import com.hierynomus.smbj.SMBClient
import com.hierynomus.smbj.SmbConfig
import com.hierynomus.smbj.auth.AuthenticationContext
import com.hierynomus.smbj.connection.Connection
import com.hierynomus.smbj.session.SMB2GuestSigningRequiredException
import com.hierynomus.smbj.session.Session
import com.hierynomus.smbj.share.DiskShare
import com.hierynomus.smbj.share.File
import java.io.IOException
import java.net.ConnectException
import java.net.NoRouteToHostException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.EnumSet
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

/** Shared SMB client: reuses TCP connections + authenticated sessions + tree connects. */
object SmbPool {

  data class Creds(val user: String, val pass: String, val domain: String?)

  private val client: SMBClient by lazy {
    SMBClient(
      SmbConfig.builder()
        .withTimeout(15, TimeUnit.SECONDS)
        .withSoTimeout(60, TimeUnit.SECONDS)
        .withSigningRequired(false)
        .withReadBufferSize(1 shl 20)
        .build()
    )
  }

  // lowercased host -> IP address to connect to instead
  private val aliases = ConcurrentHashMap<String, String>()

  // host -> credentials
  private val creds = ConcurrentHashMap<String, Creds>()
  private val sessions = ConcurrentHashMap<String, Session>() // host -> session
  private val shares = ConcurrentHashMap<String, DiskShare>() // "host/name" -> share

  fun setCreds(host: String, user: String?, pass: String?, domain: String?) {
    if (user.isNullOrBlank()) creds.remove(host)
    else creds[host] = Creds(user, pass ?: "", domain?.ifBlank { null })
    close(host)
  }

  fun hasCreds(host: String): Boolean = creds.containsKey(host)

  fun alias(key: String, ip: String) {
    if (key.equals(ip, true)) aliases.remove(key.lowercase())
    else aliases[key.lowercase()] = ip
    close(key)
  }

  @Synchronized
  fun session(host: String): Session {
    sessions[host]?.let {
      if (it.connection.isConnected) return it
    }
    // Prefer an aliased IP over the host name.
    val target = aliases[host.lowercase()] ?: host
    val hp = hostPort(target)
    val conn =
      try {
        client.connect(hp.first, hp.second)
      } catch (e: Exception) {
        Log.w(LanModule.TAG, "SMB connect to $host failed", e)
        // Tell the user in plain words, not the raw socket exception.
        val refused = generateSequence<Throwable>(e) { it.cause }.any {
          it is ConnectException || it is SocketTimeoutException ||
            it is NoRouteToHostException || it is UnknownHostException
        }
        throw IOException(
          if (refused)
            "No answer from this computer. Check that it's switched on and on the same network. On a Windows PC, file sharing is often blocked when the network is set to Public, or by a security app such as Kaspersky or Norton: set this network to Private (Windows) or Trusted / Local (the security app)."
          else
            "This device answered, but it isn't sharing files in a way Webfaring can read. It may be a phone, printer or router rather than a computer, or an older device that only offers SMB1.",
          e
        )
      }
    // Stored credentials for this host, else guest first, then anonymous.
    val stored = creds[host]
    val attempts = stored?.let {
      listOf(AuthenticationContext(it.user, it.pass.toCharArray(), it.domain))
    } ?: listOf(AuthenticationContext.guest(), AuthenticationContext.anonymous())

    var last: Exception? = null
    var needsSigning = false
    for (ctx in attempts) {
      val unwrap = ctx.isGuest || ctx.isAnonymous
      val restore = if (unwrap) relaxSigning(conn) else null
      try {
        val s = conn.authenticate(ctx)
        sessions[host] = s
        return s
      } catch (e: Exception) {
        last = e
        // A missing signing key (NullPointerException / "SecretKey") or
        // SMB2GuestSigningRequired means the server demands signing,
        // which guest access can't provide.
        if (e is NullPointerException ||
          e is SMB2GuestSigningRequiredException ||
          e.message?.contains("SecretKey") == true)
          needsSigning = true
        Log.w(LanModule.TAG, "SMB login (${if (unwrap) "guest" else "account"}) failed on $host", e)
      } finally {
        restore?.invoke()
      }
    }
    try {
      conn.close()
    } catch (ignored: Exception) {
    }

    // Every login attempt failed: tell the user what they can do.
    throw IOException(
      if (stored == null) {
        if (needsSigning)
          "Windows on this computer blocks password-free sharing (Windows 11 requires signed connections, which guest access can't provide). Sign in with that computer's Windows account: its user name, or the email address for a Microsoft account, and its password."
        else
          "This computer needs a username and password."
      } else {
        "Wrong username or password."
      },
      last
    )
  }

  /** Clears the server's signing-required bit so guest/anonymous logins can proceed; returns a callback that restores it. */
  private fun relaxSigning(conn: Connection): (() -> Unit)? = try {
    val ctxField = conn.connectionContext.javaClass.getDeclaredField("server")
    ctxField.isAccessible = true
    val server = ctxField.get(conn.connectionContext)
    val modeField = server.javaClass.getDeclaredField("securityMode")
    modeField.isAccessible = true
    val mode = modeField.getInt(server)
    modeField.setInt(server, mode and 2.inv())
    val restore: () -> Unit = {
      try {
        modeField.setInt(server, mode)
      } catch (ignored: Exception) {
      }
    }
    restore
  } catch (e: Exception) {
    Log.w(LanModule.TAG, "Couldn't relax SMB signing for guest access", e)
    null
  }

  @Synchronized
  fun share(host: String, name: String): DiskShare {
    val key = "$host/$name"
    val existing = shares[key]
    if (existing != null && existing.isConnected) return existing
    val s = session(host).connectShare(name) as DiskShare
    shares[key] = s
    return s
  }

  /** Drops cached shares and the session's connection for [host] so the next call reconnects. */
  @Synchronized
  fun close(host: String) {
    for (k in shares.keys.filter { it.startsWith("$host/") }) {
      try {
        shares.remove(k)?.close()
      } catch (ignored: Exception) {
      }
    }
    try {
      sessions.remove(host)?.connection?.close()
    } catch (ignored: Exception) {
    }
  }

  fun <T> retry(host: String, block: () -> T): T =
    try {
      block()
    } catch (e: Exception) {
      // bad credentials and the server's own answers (no such file, access denied) fail fast
      if (e is SMBApiException || e is IOException && e.message?.contains("password") == true) throw e
      close(host)
      block() // one reconnect then give up
    }

  /** Opens a file for reading, retrying once on a fresh connection. */
  fun openRead(host: String, shareName: String, path: String): File =
    retry(host) {
      share(host, shareName)
        .openFile(
          path.replace('/', '\\'),
          EnumSet.of(AccessMask.GENERIC_READ),
          EnumSet.of(FileAttributes.FILE_ATTRIBUTE_NORMAL),
          SMB2ShareAccess.ALL,
          SMB2CreateDisposition.FILE_OPEN,
          null
        )
    }

  // host[:port], defaulting to SMB port 445
  private fun hostPort(s: String): Pair<String, Int> {
    val c = s.indexOf(':')
    val p = if (c > 0) s.substring(c + 1).toIntOrNull() else null
    return if (p != null) Pair(s.substring(0, c), p) else Pair(s, 445)
  }
}
