/*
 * Posts one audio analytics event to the player's EventCollector when run, with the event id
 * picked by code. The first constructor keeps its long (a position or timing value) and the second
 * its Exception, and run hands that value on with the event.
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
    public final long value;
    public final Exception exception;

    /**
     * Always yields code 2, so run takes the default branch.
     */
    public PlaybackCommandTask(common.AudioEventDispatcher dispatcher, long value) {
        this.code = 2;
        this.owner = dispatcher;
        this.value = value;
        this.exception = null;
    }

    public PlaybackCommandTask(common.AudioEventDispatcher dispatcher, Exception exception, int code) {
        this.code = code;
        this.owner = dispatcher;
        this.value = 0;
        this.exception = exception;
    }

    @Override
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
                collector.sendEvent(eventTime, 1029, new analytics.ListenerEvent(eventTime, this.exception, 8));
                return;
            }
            case 1: {
                dispatcher.getClass();
                int sdkInt = util.Util.SDK_INT;
                EventCollector collector = dispatcher.listener.player.analytics;
                analytics.EventTime eventTime = collector.currentEventTime();
                collector.sendEvent(eventTime, 1014, new analytics.ListenerEvent(eventTime, this.exception, 9));
                return;
            }
            default: {
                dispatcher.getClass();
                int sdkInt = util.Util.SDK_INT;
                EventCollector collector = dispatcher.listener.player.analytics;
                analytics.EventTime eventTime = collector.currentEventTime();
                collector.sendEvent(eventTime, 1010, new analytics.ListenerEvent(eventTime, this.value, 1));
                return;
            }
        }
    }
}
