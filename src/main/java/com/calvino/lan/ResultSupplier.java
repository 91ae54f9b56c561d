/*
 * Selector 0 runs the stored MediaServer and returns its result. Any other selector returns the
 * stored value cast to Exception, without throwing it.
 */
package com.calvino.lan;

import kotlin.jvm.functions.Function0;

public final class ResultSupplier implements Function0 {
    public final int selector;
    public final Object value;

    public ResultSupplier(int selector, Object value) {
        this.selector = selector;
        this.value = value;
    }

    @Override
    public final Object invoke() {
        switch (this.selector) {
            case 0:
                return MediaServer.runServer((MediaServer) this.value);
            default:
                return (Exception) this.value;
        }
    }
}
