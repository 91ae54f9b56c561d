/*
 * Runs LanModule.probeSmbPort with the stored port and address on whatever thread invokes call(),
 * returning its result unchanged.
 */
package com.calvino.lan;

import java.util.concurrent.Callable;

public final class LanCallable implements Callable {
    public final int port;
    public final String address;

    public LanCallable(String address, int port) {
        this.port = port;
        this.address = address;
    }

    @Override
    public final Object call() {
        return LanModule.probeSmbPort(this.port, this.address);
    }
}
