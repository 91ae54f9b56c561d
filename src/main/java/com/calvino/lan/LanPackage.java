/*
 * Exposes native code to React Native: createNativeModules hands back one LanModule bound to the
 * given context, and createViewManagers returns q_2.a for any context.
 */
package com.calvino.lan;

import M3.A_2;

import N7.q_2;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.List;

/**
 * React Native package that registers {@link LanModule}.
 */
public final class LanPackage implements A_2 {
  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    a8.h_2.f(reactContext, "reactContext");
    // A new LanModule is built on each call and tied to the context passed in, so nothing is
    // shared between calls.
    return N7.i.b(new LanModule(reactContext));
  }

  @Override
  public List<ViewManager<?, ?>> createViewManagers(ReactApplicationContext reactContext) {
    a8.h_2.f(reactContext, "reactContext");
    return q_2.a;
  }
}
