/*
 * Wraps a task as a Runnable. Selector 0 applies system bar settings to an activity.
 */
package com.calvino.remote;

import android.app.Activity;

public final class RemoteControlRunnable implements Runnable {
    public final int selector;
    public final Object first;
    public final Object second;
    public final boolean flag;

    public RemoteControlRunnable(int i, Object obj, Object obj2, boolean z) {
        this.selector = i;
        this.first = obj;
        this.second = obj2;
        this.flag = z;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.selector) {
            case 0:
                RemoteControlModule.applySystemBars((String) this.first, (Activity) this.second, this.flag);
                return;
        }
    }
}
