/*
 * Registers a single PhotoModule with React Native, built fresh on each call from the supplied
 * context. The view manager list is always the shared q_2.a value, whatever context is given.
 */
package com.calvino.photo;

import M3.A_2;

import N7.i;
import N7.q_2;

import a8.h_2;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.List;

public final class PhotoPackage implements A_2 {
  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    h_2.f(reactContext, "reactContext");
    return i.b(new PhotoModule(reactContext));
  }

  @Override
  public List<ViewManager<?, ?>> createViewManagers(ReactApplicationContext reactContext) {
    h_2.f(reactContext, "reactContext");
    return q_2.a;
  }
}
