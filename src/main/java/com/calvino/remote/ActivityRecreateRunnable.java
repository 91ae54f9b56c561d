/*
 * Selector 0 focuses the web view on the activity. Any other selector recreates the activity
 * through ActivityCompat, unless it is already finishing.
 */
package com.calvino.remote;

import android.app.Activity;

import androidx.core.app.ActivityCompat;

public final class ActivityRecreateRunnable implements Runnable {
    public final int selector;
    public final Activity activity;

    public ActivityRecreateRunnable(Activity activity, int selector) {
        this.selector = selector;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (this.selector) {
            case 0:
                RemoteControlModule.focusWebViewOn(this.activity);
                return;
            default:
                if (!this.activity.isFinishing()) {
                    ActivityCompat.recreate(this.activity);
                }
                return;
        }
    }
}
