/*
 * Defers an action on a module until invoke() is called. Selector 0 writes local text through a
 * LanModule; no other selector does anything.
 */
package com.calvino.lan;

import kotlin.jvm.functions.Function0;

import com.facebook.react.bridge.ReactContextBaseJavaModule;

public final class DownloadSupplier implements Function0 {
    public final int selector;
    public final ReactContextBaseJavaModule owner;
    public final Object first;
    public final Object second;

    public DownloadSupplier(ReactContextBaseJavaModule reactContextBaseJavaModule, Object obj, Object obj2, int i) {
        this.selector = i;
        this.owner = reactContextBaseJavaModule;
        this.first = obj;
        this.second = obj2;
    }

    @Override
    public final Object invoke() {
        switch (this.selector) {
            case 0:
                return LanModule.writeLocalText((LanModule) this.owner, (String) this.first, (String) this.second);
            default:
                return null;
        }
    }
}
