/*
 * Selector 0 runs the stored MediaServer and returns its result. Any other selector returns the
 * stored value cast to Exception, without throwing it.
 */
package com.calvino.lan;

public final class ResultSupplier implements Z7.a_2 {
    public final int selector;
    public final Object value;

    public ResultSupplier(int i, Object obj) {
        this.selector = i;
        this.value = obj;
    }

    @Override // Z7.a_2
    public final Object a() {
        switch (this.selector) {
            case 0:
                return MediaServer.runServer((MediaServer) this.value);
            default:
                return (Exception) this.value;
        }
    }
}
