/*
 * Defers a single-string LanModule lookup: selector 0 fetches shares for the text, and any other
 * value builds a share list from it.
 */
package com.calvino.lan;

import kotlin.jvm.functions.Function0;

public final class TextSupplier implements Function0 {
    public final int selector;
    public final String text;

    public TextSupplier(String str, int i) {
        this.selector = i;
        this.text = str;
    }

    @Override
    public final Object invoke() {
        switch (this.selector) {
            case 0:
                return LanModule.fetchShares(this.text);
            default:
                return LanModule.buildShareList(this.text);
        }
    }
}
