/*
 * Forwards every window-wide focus change, old view and new, to
 * MainActivity.handleGlobalFocusChange.
 */
package com.calvino;

import android.view.View;
import android.view.ViewTreeObserver;

public final class FocusChangeListener implements ViewTreeObserver.OnGlobalFocusChangeListener {
    @Override
    public final void onGlobalFocusChanged(View oldFocus, View newFocus) {
        MainActivity.handleGlobalFocusChange(oldFocus, newFocus);
    }
}
