/*
 * Registers a single ProfileModule with React Native. createViewManagers returns the shared q_2.a
 * value regardless of the context passed.
 */
package com.calvino.profile;

import M3.A_2;

import N7.i;
import N7.q_2;

import a8.h_2;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.List;

/**
 * React Native package that registers {@link ProfileModule}.
 */
public final class ProfilePackage implements A_2 {
  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    h_2.f(reactContext, "reactContext");
    // A new ProfileModule is created per call, bound to this particular context, so no module
    // instance outlives the context it was given.
    return i.b(new ProfileModule(reactContext));
  }

  @Override
  public List<ViewManager<?, ?>> createViewManagers(ReactApplicationContext reactContext) {
    h_2.f(reactContext, "reactContext");
    return q_2.a;
  }
}
