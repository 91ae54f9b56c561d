/*
 * Holds up to four arguments for a deferred LanModule call that runs when invoke() is called. The
 * constructor used decides both the selector and what extra holds.
 */
package com.calvino.lan;

import kotlin.jvm.functions.Function0;

public final class ArgsSupplier implements Function0 {
    public final int selector;
    public final String host;
    public final String share;
    public final String path;
    public final Object extra;

    /**
     * Always selects the directory-listing task, so extra holds the LanModule.
     */
    public ArgsSupplier(String host, LanModule module, String share, String path) {
        this.selector = 2;
        this.host = host;
        this.extra = module;
        this.share = share;
        this.path = path;
    }

    /**
     * Pairs with selector 0 or 1 in invoke(), where extra is cast back to String and passed as the
     * fourth argument of an SMB file write.
     */
    public ArgsSupplier(String host, String share, String path, String text, int selector) {
        this.selector = selector;
        this.host = host;
        this.share = share;
        this.path = path;
        this.extra = text;
    }

    @Override
    public final Object invoke() {
        switch (this.selector) {
            case 0:
                return LanModule.writeSmbFile(this.host, this.share, this.path, (String) this.extra);
            case 1:
                return LanModule.writeSmbFileTask(this.host, this.share, this.path, (String) this.extra);
            default:
                return LanModule.listDirectoryTask(this.host, (LanModule) this.extra, this.share, this.path);
        }
    }
}
