/*
 * Static holder of one volatile field, so a write from one thread is visible to readers without
 * locking.
 */
package app.init;

import C.E0_2;

import U6.c_2;

import X5.p0_2;

public abstract class ModuleHolder {

    public static volatile c_2 instance;

    // Hands a callback to E0_2 when the class is loaded.
    static {
        E0_2.c.a(p0_2.a(), new ModuleCallback(0));
    }
}
