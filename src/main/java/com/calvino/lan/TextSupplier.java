/*
 * Defers a single-host LanModule lookup: selector 0 fetches the host's shares, and any other
 * value builds a share list from them.
 */
package com.calvino.lan;

import kotlin.jvm.functions.Function0;

public final class TextSupplier implements Function0 {
    public final int selector;
    public final String host;

    public TextSupplier(String host, int selector) {
        this.selector = selector;
        this.host = host;
    }

    @Override
    public final Object invoke() {
        switch (this.selector) {
            case 0:
                return LanModule.fetchShares(this.host);
            default:
                return LanModule.buildShareList(this.host);
        }
    }
}
