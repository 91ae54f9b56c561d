/*
 * Exposes a persisted current-profile id (the "current" key in the wf_profiles preferences,
 * defaulting to "default") to React Native JS, along with random-salt and PBKDF2 hashing helpers.
 * switchTo writes a new id and then relaunches the app, so the new id is read on the next start.
 * The companion functions read that same id so native code can pick the CookieManager and
 * WebStorage of a separate WebView profile named wf-<id>. They fall back to the global instances
 * for "default", when MULTI_PROFILE is not reported, or when profile lookup fails.
 */
package com.calvino.profile

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.webkit.CookieManager
import android.webkit.WebStorage
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import androidx.webkit.Profile
import androidx.webkit.ProfileStore
import androidx.webkit.WebViewFeature

/**
 * 多身份 Profile 原生模块（JS 侧名 WfProfile）：记录当前身份，切换身份后重新拉起应用；
 * WebView 支持 MULTI_PROFILE 时，非默认身份使用各自独立的 WebView 数据（Cookie / WebStorage）。
 */
class ProfileModule(private val ctx: ReactApplicationContext) : ReactContextBaseJavaModule(ctx) {

    override fun getName() = "WfProfile"

    /**
     * These values are computed once per JS runtime, so a profile switch only shows up here after
     * the restart that switchTo schedules.
     */
    override fun getConstants(): Map<String, Any> = mapOf(
        "current" to current(ctx),
        "separateWebData" to separateWebData(),
    )

    @ReactMethod
    fun switchTo(id: String) {
        // commit() writes synchronously, which matters because the process is killed 150 ms later
        // and an asynchronous apply() might not reach disk.
        ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit().putString("current", id).commit()
        val pm = ctx.packageManager
        // Without a launch intent the id is still saved, but the app is not restarted.
        val intent = pm.getLaunchIntentForPackage(ctx.packageName) ?: return
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
        // 延迟一拍后重新拉起主 Activity、清掉整个 task 并结束进程
        Handler(Looper.getMainLooper()).postDelayed({
            ctx.startActivity(intent)
            // finishAffinity runs only if an Activity is attached; exitProcess then ends the
            // process so every static read of the profile starts fresh.
            currentActivity?.finishAffinity()
            kotlin.system.exitProcess(0)
        }, 150)
    }

    // 删除某个非默认、非当前身份的整块 WebView Profile 数据；不满足条件或失败时 resolve(false)。
    @ReactMethod
    fun deleteWebProfile(id: String, promise: Promise) {
        // Deleting "default" or the profile in use is refused, as is any deletion when per-profile
        // data is not supported.
        if (id == "default" || id == current(ctx) || !separateWebData()) { promise.resolve(false); return }
        // The profile store is accessed on the main thread.
        Handler(Looper.getMainLooper()).post {
            try {
                val store = ProfileStore.getInstance()
                val name = webProfileName(id)
                // The promise resolves with whatever boolean deleteProfile returns, using the same
                // wf-<id> name that webProfile creates.
                promise.resolve(store.deleteProfile(name))
            } catch (_: Throwable) {
                promise.resolve(false)
            }
        }
    }

    @ReactMethod
    fun newSalt(promise: Promise) {
        // The 16 random bytes become 32 lowercase hex characters, e.g. bytes 0x0a 0xff give
        // "0aff".
        val b = ByteArray(16).also { java.security.SecureRandom().nextBytes(it) }
        promise.resolve(b.joinToString("") { "%02x".format(it) })
    }

    // PBKDF2-SHA256 哈希（120000 次迭代、256 位），在后台线程计算，结果为十六进制字符串。
    @ReactMethod
    fun hash(password: String, salt: String, promise: Promise) {
        Thread {
            try {
                // The salt string's UTF-8 bytes are used as-is rather than decoded from hex, so
                // the salt "0aff" is the four bytes of those characters.
                val spec = javax.crypto.spec.PBEKeySpec(password.toCharArray(), salt.toByteArray(Charsets.UTF_8), 120_000, 256)
                val f = javax.crypto.SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
                val bytes = f.generateSecret(spec).encoded
                // The 256-bit key is returned as 64 hex characters; rejection carries the code
                // E_HASH.
                promise.resolve(bytes.joinToString("") { "%02x".format(it) })
            } catch (e: Throwable) { promise.reject("E_HASH", e.message ?: "hash failed") }
        }.start()
    }

    companion object {
        private const val PREFS = "wf_profiles"

        fun current(c: Context): String =
            c.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("current", "default") ?: "default"

        /** WebView 支持 MULTI_PROFILE 时才为各身份分开网站数据；检测出错按不支持处理。 */
        fun separateWebData(): Boolean = try {
            WebViewFeature.isFeatureSupported(WebViewFeature.MULTI_PROFILE)
        } catch (_: Throwable) { false }

        /**
         * For example, "work" maps to "wf-work", while "default" maps to "Default".
         */
        fun webProfileName(id: String): String = when (id) {
            "default" -> "Default"; else -> "wf-$id"
        }

        // 当前身份的独立 WebView Profile；默认身份、不支持或出错时为 null
        private fun webProfile(context: Context): Profile? {
            val id = current(context)
            // Both conditions must hold; otherwise callers get null and use the global managers.
            if (id != "default" && separateWebData()) {
                return try {
                    ProfileStore.getInstance().getOrCreateProfile(webProfileName(id))
                } catch (_: Throwable) {
                    null
                }
            }
            return null
        }

        /**
         * Returns the profile's CookieManager when one exists and is non-null, and otherwise falls
         * back to the process-wide instance.
         */
        fun cookieManager(c: Context): CookieManager {
            val profile = webProfile(c)
            if (profile != null) {
                val cookieManager = profile.cookieManager
                if (cookieManager != null) return cookieManager
            }
            return CookieManager.getInstance()
        }

        /**
         * Follows the same lookup and fallback as cookieManager, but for WebStorage.
         */
        fun webStorage(c: Context): WebStorage {
            val profile = webProfile(c)
            if (profile != null) {
                val webStorage = profile.webStorage
                if (webStorage != null) return webStorage
            }
            return WebStorage.getInstance()
        }
    }
}
