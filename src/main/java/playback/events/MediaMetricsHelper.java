/*
 * Creates a j1.v_2 pairing playerName with a media metrics log session id. It falls back to
 * LogSessionId.LOG_SESSION_ID_NONE when the media_metrics system service is missing.
 */
package playback.events;

import android.content.Context;
import android.media.metrics.LogSessionId;
import android.media.metrics.MediaMetricsManager;

import playback.events.D_2;

public abstract class MediaMetricsHelper
{

    public static j1.v_2 createSession(Context context, D_2 player, boolean register, String playerName)
    {
        MediaMetricsManager metricsManager = (MediaMetricsManager)context.getSystemService("media_metrics");
        j1.t_2 metricsListener;
        if (metricsManager == null)
        {
            metricsListener = null;
        } else
        {
            metricsListener = new j1.t_2(context, metricsManager.createPlaybackSession());
        }
        if (metricsListener == null)
        {
            b1.b_2.F("ExoPlayerImpl", "MediaMetricsService unavailable.");
            return new j1.v_2(LogSessionId.LOG_SESSION_ID_NONE, playerName);
        }
        // Only when register is true is the new metrics listener handed to the player's analytics
        // (player.s.f); the session id is returned either way.
        if (register)
        {
            j1.o_2 analytics = player.s;
            analytics.f.a(metricsListener);
        }
        return new j1.v_2(metricsListener.c.getSessionId(), playerName);
    }
}
