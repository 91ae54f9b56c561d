/*
 * Defers one of four LanModule static operations on a stored module until invoke() is called. The
 * selector fixed at construction decides which operation runs.
 */
package com.calvino.lan;

import kotlin.jvm.functions.Function0;

public final class ModuleSupplier implements Function0 {
    public final int selector;
    public final LanModule module;

    public ModuleSupplier(LanModule module, int selector) {
        this.selector = selector;
        this.module = module;
    }

    @Override
    public final Object invoke() {
        switch (this.selector) {
            case 0:
                return LanModule.discoverHosts(this.module);
            case 1:
                return LanModule.listVolumes(this.module);
            case 2:
                return LanModule.collectLocalMedia(this.module);
            // Every selector other than 0, 1 or 2, negatives included, starts the server.
            default:
                return LanModule.startServer(this.module);
        }
    }
}
