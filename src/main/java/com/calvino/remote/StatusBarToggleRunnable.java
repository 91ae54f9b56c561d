/*
 * Applies a boolean display setting to an activity. Selector 0 switches immersive mode through
 * RemoteControlModule.
 */
package com.calvino.remote;

import android.app.Activity;

public final class StatusBarToggleRunnable implements Runnable {
    public final int selector;
    public final Activity activity;
    public final boolean on;

    public StatusBarToggleRunnable(Activity activity, boolean on, int selector) {
        this.selector = selector;
        this.activity = activity;
        this.on = on;
    }

    @Override
    public final void run() {
        switch (this.selector) {
            case 0:
                RemoteControlModule.setImmersiveMode(this.activity, this.on);
                return;
        }
    }
}
