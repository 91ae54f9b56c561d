/*
 * Attaches a LoudnessEnhancer to each new video player's audio session and keeps it under the
 * player's id until the player is removed. The gain is held in one shared field, so set() retunes
 * every live effect and later players start at the same level. The map is guarded by its own lock.
 */
package com.calvino.remote

import android.media.audiofx.LoudnessEnhancer
import android.util.Log
import com.brentvatne.react.RNVPlugin

/**
 * Loudness boost for the video player.
 *
 * One LoudnessEnhancer per player lifts the signal.
 *
 * 0 leaves the audio exactly as it was.
 */
object VideoBoost : RNVPlugin {

    private const val TAG = "WFBoost"

    private val enhancers = HashMap<String, LoudnessEnhancer>()

    @Volatile
    private var gainMb = 0  // millibels; 1000 is +10 dB, 2000 is the most we allow

    override fun onInstanceCreated(id: String, player: Any) {
        try {
            // Reflection finds the session id on any player class; if the method is missing, the
            // exception is logged and no effect is attached.
            val getter = player.javaClass.getMethod("getAudioSessionId")
            val sessionId = getter.invoke(player) as Int
            if (sessionId <= 0) return  // no audio session

            val effect = LoudnessEnhancer(sessionId)
            // Tuned and added under the lock, so a set() meanwhile also reaches this effect.
            synchronized(enhancers) {
                effect.setTargetGain(gainMb)
                // At 0 the effect stays disabled, so the sound passes through unchanged.
                effect.setEnabled(gainMb > 0)
                enhancers[id] = effect
            }
        } catch (e: Exception) {
            // Boost failures are only logged.
            Log.w(TAG, "Couldn't attach volume boost", e)
        }
    }

    override fun onInstanceRemoved(id: String, player: Any) {
        // Removed under the lock, then released outside it.
        val effect = synchronized(enhancers) { enhancers.remove(id) }
        effect?.let {
            try { it.release() } catch (_: Exception) { }
        }
    }

    /** Sets the boost in millibels, clamped to 0..2000. */
    fun set(mb: Int) {
        // For example, 2500 becomes 2000 and -300 becomes 0.
        gainMb = mb.coerceIn(0, 2000)
        synchronized(enhancers) {
            enhancers.values.forEach {
                try {
                    it.setTargetGain(gainMb)
                    it.setEnabled(gainMb > 0)
                } catch (e: Exception) {
                    Log.w(TAG, "Couldn't change volume boost", e)
                }
            }
        }
    }
}
