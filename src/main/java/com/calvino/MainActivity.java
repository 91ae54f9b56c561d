/*
 * Hosts the React Native component named calvino and sends input to
 * RemoteControlModule.Companion: focus changes through a FocusChangeListener on the decor view,
 * mouse hover moves, keys and leave hints. Escape and gamepad B become back presses, and back
 * moves the task behind instead of finishing it.
 */
package com.calvino;

import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;
import com.facebook.react.ReactRootView;

import com.facebook.react.defaults.DefaultReactActivityDelegate;
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint;

import android.os.Bundle;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.calvino.remote.RemoteControlModule;

import com.swmansion.gesturehandler.react.RNGestureHandlerEnabledRootView;

public final class MainActivity extends ReactActivity {

  public String getMainComponentName() {
    return "calvino";
  }

  @Override
  public ReactActivityDelegate createReactActivityDelegate() {
    return new DefaultReactActivityDelegate(
        this,
        getMainComponentName(),
        DefaultNewArchitectureEntryPoint.fabricEnabled) {
          @Override
          public ReactRootView createRootView() {
            // Builds an RNGestureHandlerEnabledRootView and then always throws
            // UnsupportedOperationException, so this delegate never returns a root view.
            new RNGestureHandlerEnabledRootView(MainActivity.this);
            throw new UnsupportedOperationException("Your application is configured to use RNGestureHandlerEnabledRootView which is no longer supported. You can see how to migrate to <GestureHandlerRootView /> here: https://docs.swmansion.com/react-native-gesture-handler/docs/guides/migrating-off-rnghenabledroot");
          }
        };
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    setTheme(AppResources.style.AppTheme);
    // setTheme comes first so the theme is in place before views are created. Passing null instead
    // of savedInstanceState makes the superclass start without restoring saved state.
    super.onCreate(null);
    getWindow().getDecorView().getViewTreeObserver()
        .addOnGlobalFocusChangeListener(new FocusChangeListener());
  }

  public static void handleGlobalFocusChange(View oldFocus, View newFocus) {
    notifyFocusChange(oldFocus, newFocus);
  }

  private static void notifyFocusChange(View oldFocus, View newFocus) {
    RemoteControlModule.Companion.handleFocusChange(oldFocus, newFocus);
  }

  @Override
  public void invokeDefaultOnBackPressed() {
    // Sending the task back keeps the activity alive instead of finishing it.
    moveTaskToBack(true);
  }

  @Override
  public void onUserLeaveHint() {
    super.onUserLeaveHint();
    RemoteControlModule.Companion.onUserLeave(this);
  }

  @Override
  public boolean dispatchGenericMotionEvent(MotionEvent ev) {
    if (ev.isFromSource(InputDevice.SOURCE_MOUSE)
        && ev.getActionMasked() == MotionEvent.ACTION_HOVER_MOVE) {
      RemoteControlModule.Companion.handleMouseMove(this, ev);
    }
    // Hover moves still reach the superclass; the module only observes them.
    return super.dispatchGenericMotionEvent(ev);
  }

  @Override
  public boolean dispatchKeyEvent(KeyEvent event) {
    if (event.getKeyCode() == KeyEvent.KEYCODE_ESCAPE
        || event.getKeyCode() == KeyEvent.KEYCODE_BUTTON_B) {
      // Both the down and up events are consumed, but only an up that was not canceled triggers
      // back, so one press gives exactly one back.
      if (event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled()) {
        onBackPressed();
      }
      return true;
    }
    // Keys the module reports as handled stop here; the rest go to normal dispatch.
    if (RemoteControlModule.Companion.handleKey(this, event)) {
      return true;
    }
    return super.dispatchKeyEvent(event);
  }
}
