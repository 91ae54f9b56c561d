/*
 * Holds up to four arguments for a deferred LanModule call that runs when invoke() is called. The
 * constructor used decides both the selector and what extra holds.
 */
package com.calvino.lan;

import kotlin.jvm.functions.Function0;

public final class ArgsSupplier implements Function0 {
    public final int selector;
    public final String first;
    public final String second;
    public final String third;
    public final Object extra;

    /**
     * Always selects the directory-listing task, so extra holds the LanModule. The call order is
     * first, module, second, third, which differs from the parameter order here.
     */
    public ArgsSupplier(String str, LanModule lanModule, String str2, String str3) {
        this.selector = 2;
        this.first = str;
        this.extra = lanModule;
        this.second = str2;
        this.third = str3;
    }

    /**
     * Pairs with selector 0 or 1 in invoke(), where extra is cast back to String and passed as the
     * fourth argument of an SMB file write.
     */
    public ArgsSupplier(String str, String str2, String str3, String str4, int i) {
        this.selector = i;
        this.first = str;
        this.second = str2;
        this.third = str3;
        this.extra = str4;
    }

    @Override
    public final Object invoke() {
        switch (this.selector) {
            case 0:
                return LanModule.writeSmbFile(this.first, this.second, this.third, (String) this.extra);
            case 1:
                return LanModule.writeSmbFileTask(this.first, this.second, this.third, (String) this.extra);
            default:
                return LanModule.listDirectoryTask(this.first, (LanModule) this.extra, this.second, this.third);
        }
    }
}
