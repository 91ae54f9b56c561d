/*
 * Defers an SMB operation on a host, share and path. They are always passed in constructor order
 * (host, share, path), whatever order the fields are declared in.
 */
package com.calvino.lan;

import kotlin.jvm.functions.Function0;

public final class PathSupplier implements Function0 {
    public final int selector;
    public final String share;
    public final String path;
    public final String host;

    public PathSupplier(String host, String share, String path, int selector) {
        this.selector = selector;
        this.host = host;
        this.share = share;
        this.path = path;
    }

    @Override
    public final Object invoke() {
        switch (this.selector) {
            case 0:
                return LanModule.listSmbDirectory(this.host, this.share, this.path);
            case 1:
                return LanModule.removeSmbPath(this.host, this.share, this.path);
            case 2:
                return LanModule.deleteSmbPath(this.host, this.share, this.path);
            // Every selector beyond 0, 1 and 2 opens a file for reading through SmbPool instead of
            // LanModule.
            default:
                return SmbPool.INSTANCE.openRead(this.host, this.share, this.path);
        }
    }
}
