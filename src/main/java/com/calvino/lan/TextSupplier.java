/*
 * Defers a single-string LanModule lookup: selector 0 fetches shares for the text, and any other
 * value builds a share list from it.
 */
package com.calvino.lan;

public final class TextSupplier implements Z7.a_2 {
    public final int selector;
    public final String text;

    public TextSupplier(String str, int i) {
        this.selector = i;
        this.text = str;
    }

    @Override // Z7.a_2
    public final Object a() {
        switch (this.selector) {
            case 0:
                return LanModule.fetchShares(this.text);
            default:
                return LanModule.buildShareList(this.text);
        }
    }
}
