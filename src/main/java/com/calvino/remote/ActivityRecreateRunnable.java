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

    public ActivityRecreateRunnable(Activity activity, int i) {
        this.selector = i;
        this.activity = activity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        Activity activity = this.activity;
        switch (this.selector) {
            case 0:
                RemoteControlModule.focusWebViewOn(activity);
                return;
            default:
                if (!activity.isFinishing()) {
                    ActivityCompat.recreate(activity);
                }
                return;
        }
    }
}
