/*
 * Defers an SMB operation that takes three strings. They are always passed in constructor order
 * (first, second, third), whatever order the fields are declared in.
 */
package com.calvino.lan;

import kotlin.jvm.functions.Function0;

public final class PathSupplier implements Function0 {
    public final int selector;
    public final String second;
    public final String third;
    public final String first;

    public PathSupplier(String str, String str2, String str3, int i) {
        this.selector = i;
        this.first = str;
        this.second = str2;
        this.third = str3;
    }

    @Override
    public final Object invoke() {
        switch (this.selector) {
            case 0:
                return LanModule.listSmbDirectory(this.first, this.second, this.third);
            case 1:
                return LanModule.removeSmbPath(this.first, this.second, this.third);
            case 2:
                return LanModule.deleteSmbPath(this.first, this.second, this.third);
            // Every selector beyond 0, 1 and 2 opens a file for reading through SmbPool instead of
            // LanModule.
            default:
                return SmbPool.INSTANCE.openRead(this.first, this.second, this.third);
        }
    }
}
