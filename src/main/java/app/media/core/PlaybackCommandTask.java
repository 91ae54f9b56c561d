/*
 * Posts one audio analytics event to the player's EventCollector when run, with the event id
 * picked by code. Both constructors only fill code and owner. The long and the Exception arguments
 * are never stored, so run sees nothing but the code.
 */
package app.media.core;

import analytics.EventCollector;

/**
 * Sends an audio analytics event chosen by {@code code}.
 */
public final class PlaybackCommandTask implements Runnable {
    /**
     * Selects the event: 0 sends id 1029 and 1 sends 1014. Every other value, including the 2 set
     * by the first constructor, falls to the default and sends 1010.
     */
    public final int code;
    public final common.AudioEventDispatcher owner;

    /**
     * Always yields code 2, so run takes the default branch.
     */
    public PlaybackCommandTask(common.AudioEventDispatcher dispatcher, long value) {
        this.code = 2;
        this.owner = dispatcher;
    }

    public PlaybackCommandTask(common.AudioEventDispatcher dispatcher, Exception exception, int code) {
        this.code = code;
        this.owner = dispatcher;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.code;
        common.AudioEventDispatcher dispatcher = this.owner;
        switch (i) {
            case 0: {
                // getClass() on a null dispatcher throws NullPointerException before any event is
                // built.
                dispatcher.getClass();
                int sdkInt = util.Util.SDK_INT;
                EventCollector collector = dispatcher.listener.player.analytics;
                analytics.EventTime eventTime = collector.currentEventTime();
                collector.sendEvent(eventTime, 1029, new analytics.ListenerEvent(8));
                return;
            }
            case 1: {
                dispatcher.getClass();
                int sdkInt = util.Util.SDK_INT;
                EventCollector collector = dispatcher.listener.player.analytics;
                analytics.EventTime eventTime = collector.currentEventTime();
                collector.sendEvent(eventTime, 1014, new analytics.ListenerEvent(9));
                return;
            }
            default: {
                dispatcher.getClass();
                int sdkInt = util.Util.SDK_INT;
                EventCollector collector = dispatcher.listener.player.analytics;
                analytics.EventTime eventTime = collector.currentEventTime();
                collector.sendEvent(eventTime, 1010, new analytics.ListenerEvent(1));
                return;
            }
        }
    }
}
