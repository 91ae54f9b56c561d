/* Stand-in for React Native's DefaultReactNativeHost: makes the one ReactHost of the app. */
package com.facebook.react.defaults;

import android.app.Application;
import android.content.Context;

import com.facebook.react.ReactHost;
import com.facebook.react.ReactNativeHost;

public abstract class DefaultReactNativeHost extends ReactNativeHost {
  private ReactHost reactHost;

  protected DefaultReactNativeHost(Application application) {
    super(application);
  }

  public boolean isNewArchEnabled() {
    return false;
  }

  public Boolean isHermesEnabled() {
    return false;
  }

  /**
   * Ignores jsRuntimeFactory and builds a ReactHost that runs no JS, then returns that same host
   * on every later call.
   */
  public synchronized ReactHost toReactHost$ReactAndroid_release(Context context, Object jsRuntimeFactory) {
    if (reactHost == null) {
      reactHost = new ReactHost(context, this);
    }
    return reactHost;
  }
}
