/*
 * Stand-in for React Native's ReactHost. The JS engine is native code and is not run; the host
 * builds the ReactApplicationContext and creates every native module of the packages, as React
 * Native does, and gives the activity a root view for the surface.
 */
package com.facebook.react;

import android.app.Activity;
import android.content.Context;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

public class ReactHost {
  private final ReactNativeHost nativeHost;
  private final Context context;
  private ReactApplicationContext reactContext;

  public ReactHost(Context context, ReactNativeHost nativeHost) {
    this.context = context;
    this.nativeHost = nativeHost;
  }

  public synchronized ReactApplicationContext getCurrentReactContext() {
    if (reactContext == null) {
      reactContext = new ReactApplicationContext(context);
      for (ReactPackage reactPackage : nativeHost.getPackages()) {
        for (NativeModule module : reactPackage.createNativeModules(reactContext)) {
          reactContext.registerNativeModule(module);
        }
      }
    }
    return reactContext;
  }

  public ReactRootView createSurface(Activity activity, String moduleName) {
    getCurrentReactContext();
    return new ReactRootView(activity);
  }

  public void onHostResume(Activity activity) {
    getCurrentReactContext().onHostResume(activity);
  }
}
