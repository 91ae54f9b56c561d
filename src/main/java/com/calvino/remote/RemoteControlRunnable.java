/*
 * Wraps one of three tasks as a Runnable. Selector 0 applies system bar settings to an activity,
 * selector 1 rebuilds a camera session's u, and any other selector hands the callback and flag to
 * a v0_2. The three-argument constructor fixes selector 1 and stores the callback in second.
 */
package com.calvino.remote;

import A.n_2;

import android.app.Activity;

import t.h0_2;
import t.j0_2;
import t.v0_2;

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
            case 1:
                j0_2 cameraSession = (j0_2) this.first;
                boolean z = this.flag;
                l0.h_2 resultCallback = (l0.h_2) this.second;
                // The session's current u goes to a.y before any replacement is built. The flag is
                // stored in t_3 even when the session turns out to be inactive.
                cameraSession.a.y(cameraSession.u);
                cameraSession.t_3 = z;
                // When d is false the callback receives an error and u keeps its old value.
                // Otherwise a new h0_2 replaces it and is passed to a.p.
                if (!cameraSession.d) {
                    resultCallback.c(new n_2("Camera is not active."));
                    return;
                } else {
                    cameraSession.u = new h0_2(cameraSession, cameraSession.a.B(), resultCallback);
                    cameraSession.a.p(cameraSession.u);
                    return;
                }
            default:
                ((v0_2) this.first).a((l0.h_2) this.second, this.flag);
                return;
        }
    }

    public RemoteControlRunnable(j0_2 cameraSession, boolean z, l0.h_2 resultCallback) {
        this.selector = 1;
        this.first = cameraSession;
        this.flag = z;
        this.second = resultCallback;
    }
}
