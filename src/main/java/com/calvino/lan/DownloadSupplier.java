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
    public final Object path;
    public final Object text;

    public DownloadSupplier(ReactContextBaseJavaModule owner, Object path, Object text, int selector) {
        this.selector = selector;
        this.owner = owner;
        this.path = path;
        this.text = text;
    }

    @Override
    public final Object invoke() {
        switch (this.selector) {
            case 0:
                return LanModule.writeLocalText((LanModule) this.owner, (String) this.path, (String) this.text);
            default:
                return null;
        }
    }
}
