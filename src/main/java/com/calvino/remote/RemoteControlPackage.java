/*
 * Gives React Native two native modules at once, a RemoteControlModule and a DownloadsModule, both
 * newly built on the same context. The view manager list is q_2.a.
 */
package com.calvino.remote;

import M3.A_2;

import N7.q_2;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.uimanager.ViewManager;

import java.util.List;

/**
 * React Native package that registers {@link RemoteControlModule} and
 * {@link DownloadsModule}.
 */
public final class RemoteControlPackage implements A_2 {
  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    a8.h_2.f(reactContext, "reactContext");
    // Both modules go into one array, so they are registered together and in this order.
    return N7.i.c(new ReactContextBaseJavaModule[]{
        new RemoteControlModule(reactContext),
        new DownloadsModule(reactContext)
    });
  }

  @Override
  public List<ViewManager<?, ?>> createViewManagers(ReactApplicationContext reactContext) {
    a8.h_2.f(reactContext, "reactContext");
    return q_2.a;
  }
}
