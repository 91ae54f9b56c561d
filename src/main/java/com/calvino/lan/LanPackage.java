/*
 * Exposes native code to React Native: createNativeModules hands back one LanModule bound to the
 * given context, and createViewManagers returns an empty list for any context.
 */
package com.calvino.lan;

import com.facebook.react.ReactPackage;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.List;

/**
 * React Native package that registers {@link LanModule}.
 */
public final class LanPackage implements ReactPackage {
  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    Intrinsics.checkNotNullParameter(reactContext, "reactContext");
    // A new LanModule is built on each call and tied to the context passed in, so nothing is
    // shared between calls.
    return CollectionsKt.listOf(new LanModule(reactContext));
  }

  @Override
  public List<ViewManager<?, ?>> createViewManagers(ReactApplicationContext reactContext) {
    Intrinsics.checkNotNullParameter(reactContext, "reactContext");
    return CollectionsKt.emptyList();
  }
}
