/*
 * Runs one window change on an activity, chosen by selector: print with a title, set the
 * orientation, release focus, switch the status bar appearance, or pass the text to
 * StatusBarModule.b. Selector 3 calls text.equals, so a null text throws there; any text other
 * than "dark" selects the non-light appearance.
 */
package com.calvino.remote;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;

import androidx.core.view.C0_2;
import androidx.core.view.D0_2;
import androidx.core.view.D_2;
import androidx.core.view.E0_2;
import androidx.core.view.F0_2;

import com.facebook.react.modules.statusbar.StatusBarModule;

public final class StatusBarStyleRunnable implements Runnable {
    public final int selector;
    public final Activity activity;
    public final String text;

    public StatusBarStyleRunnable(Activity activity, String str, int i) {
        this.selector = i;
        this.activity = activity;
        this.text = str;
    }

    @Override // java.lang.Runnable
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
                a8.h_2.e(decorView, "getDecorView(...)");
                Window window = this.activity.getWindow();
                // This controller wraps the decor view and is passed to whichever insets
                // controller variant the API level picks below.
                D_2 keyboardController = new D_2(decorView);
                int sdk = Build.VERSION.SDK_INT;
                // The insets controller variant depends on the API level; "dark" selects light status bar appearance.
                (sdk >= 35 ? new F0_2(window, keyboardController)
                        : sdk >= 30 ? new E0_2(window, keyboardController)
                        : sdk >= 26 ? new D0_2(window, keyboardController)
                        : new C0_2(window, keyboardController))
                        .e(this.text.equals("dark"));
                return;
            }
            // Selectors 4 and above, and negative values, all fall through to StatusBarModule.b.
            default:
                StatusBarModule.b(this.activity, this.text);
                return;
        }
    }
}
