/*
 * Wraps a task as a Runnable. Selector 0 applies system bar settings to an activity.
 */
package com.calvino.remote;

import android.app.Activity;

public final class RemoteControlRunnable implements Runnable {
    public final int selector;
    public final Object color;
    public final Object activity;
    public final boolean light;

    public RemoteControlRunnable(int selector, Object color, Object activity, boolean light) {
        this.selector = selector;
        this.color = color;
        this.activity = activity;
        this.light = light;
    }

    @Override
    public final void run() {
        switch (this.selector) {
            case 0:
                RemoteControlModule.applySystemBars((String) this.color, (Activity) this.activity, this.light);
                return;
        }
    }
}
