/*
 * Runs LanModule.probeSmbPort with the stored option and path on whatever thread invokes call(),
 * returning its result unchanged.
 */
package com.calvino.lan;

import java.util.concurrent.Callable;

public final class LanCallable implements Callable {
    public final int option;
    public final String path;

    public LanCallable(String str, int i) {
        this.option = i;
        this.path = str;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() {
        String str = this.path;
        return LanModule.probeSmbPort(this.option, str);
    }
}
