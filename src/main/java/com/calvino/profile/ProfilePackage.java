/*
 * Registers a single ProfileModule with React Native. createViewManagers returns the shared empty
 * list regardless of the context passed.
 */
package com.calvino.profile;

import com.facebook.react.ReactPackage;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.List;

/**
 * React Native package that registers {@link ProfileModule}.
 */
public final class ProfilePackage implements ReactPackage {
  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    Intrinsics.checkNotNullParameter(reactContext, "reactContext");
    // A new ProfileModule is created per call, bound to this particular context, so no module
    // instance outlives the context it was given.
    return CollectionsKt.listOf(new ProfileModule(reactContext));
  }

  @Override
  public List<ViewManager<?, ?>> createViewManagers(ReactApplicationContext reactContext) {
    Intrinsics.checkNotNullParameter(reactContext, "reactContext");
    return CollectionsKt.emptyList();
  }
}
