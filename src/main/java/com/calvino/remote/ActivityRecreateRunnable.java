/*
 * Selector 0 focuses the web view on the activity. Any other selector recreates the activity,
 * unless it is already finishing. API 28 and later call recreate() directly. Older releases first
 * try a reflective relaunch through c_2: it registers lifecycle callbacks, posts work on c_2.g
 * before and after the relaunch, and falls back to a plain recreate() whenever that path cannot
 * run or throws.
 */
package com.calvino.remote;

import H.k_2;

import I6.t_2;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Handler;

import java.lang.reflect.Method;

import u0.c_2;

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
                    int i = Build.VERSION.SDK_INT;
                    if (i >= 28) {
                        // Reading the field makes sure c_2 is initialised.
                        Class<?> loadedClass = c_2.a;
                        activity.recreate();
                    } else {
                        Class<?> loadedClass = c_2.a;
                        // API 26 and 27 relaunch through the reflected method, so that path also
                        // needs method to be non-null. Other pre-28 levels need only c_2.e or
                        // c_2.d to be present.
                        boolean z = i == 26 || i == 27;
                        Method method = c_2.f;
                        boolean recreated = false;
                        if ((!z || method != null) && (c_2.e != null || c_2.d != null)) {
                            try {
                                // The token comes from c_2.c and the thread from c_2.b. If either
                                // is null, recreated stays false and the plain recreate below runs
                                // instead.
                                Object token = c_2.c.get(activity);
                                Object thread = token != null ? c_2.b.get(activity) : null;
                                if (token != null && thread != null) {
                                    Application application = activity.getApplication();
                                    u0.b_2 lifecycleCallbacks = new u0.b_2(activity);
                                    // The callbacks are registered and the t_2 task is posted with
                                    // the token before the relaunch starts, so both exist ahead of
                                    // anything the relaunch triggers.
                                    application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
                                    Handler handler = c_2.g;
                                    handler.post(new t_2(lifecycleCallbacks, 14, token));
                                    try {
                                        if (z) {
                                            method.invoke(thread, token, null, null, 0, Boolean.FALSE, null, null, Boolean.FALSE, Boolean.FALSE);
                                        } else {
                                            activity.recreate();
                                        }
                                    } finally {
                                        // Posting from finally hands the application and callbacks
                                        // to k_2 even if the relaunch call throws.
                                        handler.post(new k_2(application, 15, lifecycleCallbacks));
                                    }
                                    recreated = true;
                                }
                            } catch (Throwable unused) {
                            }
                        }
                        // Fall back to a plain recreate when the reflective relaunch was not possible.
                        if (!recreated) {
                            activity.recreate();
                        }
                    }
                }
                return;
        }
    }
}
