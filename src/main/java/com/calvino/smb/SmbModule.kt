/*
 * SMB sign-in for JS ("WFSmb"): the account and the address to use for a host, and dropping its
 * connection. Everything is kept by SmbPool, which LanModule's SMB work goes through.
 */
package com.calvino.smb

import com.calvino.lan.SmbPool
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

class SmbModule(ctx: ReactApplicationContext) : ReactContextBaseJavaModule(ctx) {

    override fun getName() = "WFSmb"

    /** A blank user forgets the host's account. */
    @ReactMethod
    fun setCredentials(host: String, user: String?, pass: String?, domain: String?) =
        SmbPool.setCreds(host, user, pass, domain)

    @ReactMethod
    fun hasCredentials(host: String, promise: Promise) = promise.resolve(SmbPool.hasCreds(host))

    /** Connect to [ip] whenever [host] is asked for; the host's own name drops the alias. */
    @ReactMethod
    fun alias(host: String, ip: String) = SmbPool.alias(host, ip)

    @ReactMethod
    fun disconnect(host: String) = SmbPool.close(host)
}
