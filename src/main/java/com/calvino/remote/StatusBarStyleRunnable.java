/*
 * Runs one window change on an activity, chosen by selector: print with a title, set the
 * orientation, release focus, or switch the status bar appearance. Selector 3 calls text.equals,
 * so a null text throws there; any text other than "dark" selects the non-light appearance.
 */
package com.calvino.remote;

import android.app.Activity;
import android.view.View;
import android.view.Window;

import androidx.core.view.WindowInsetsControllerCompat;

import kotlin.jvm.internal.Intrinsics;

public final class StatusBarStyleRunnable implements Runnable {
    public final int selector;
    public final Activity activity;
    public final String text;

    public StatusBarStyleRunnable(Activity activity, String text, int selector) {
        this.selector = selector;
        this.activity = activity;
        this.text = text;
    }

    @Override
    public final void run() {
        switch (this.selector) {
            case 0:
                RemoteControlModule.printPageWithTitle(this.activity, this.text);
                return;
            case 1:
                RemoteControlModule.setOrientationMode(this.activity, this.text);
                return;
            case 2:
                RemoteControlModule.releaseFocusTo(this.activity, this.text);
                return;
            case 3: {
                View decorView = this.activity.getWindow().getDecorView();
                Intrinsics.checkNotNullExpressionValue(decorView, "getDecorView(...)");
                Window window = this.activity.getWindow();
                // "dark" selects light status bar appearance.
                new WindowInsetsControllerCompat(window, decorView)
                        .setAppearanceLightStatusBars(this.text.equals("dark"));
                return;
            }
        }
    }
}
