/*
 * Applies a boolean display setting to an activity. Selector 0 switches immersive mode through
 * RemoteControlModule.
 */
package com.calvino.remote;

import android.app.Activity;

public final class StatusBarToggleRunnable implements Runnable {
    public final int selector;
    public final Activity activity;
    public final boolean flag;

    public StatusBarToggleRunnable(Activity activity, boolean z, int i) {
        this.selector = i;
        this.activity = activity;
        this.flag = z;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.selector) {
            case 0:
                RemoteControlModule.setImmersiveMode(this.activity, this.flag);
                return;
        }
    }
}
