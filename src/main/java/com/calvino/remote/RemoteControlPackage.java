/*
 * Gives React Native two native modules at once, a RemoteControlModule and a DownloadsModule, both
 * newly built on the same context. The view manager list is empty.
 */
package com.calvino.remote;

import com.facebook.react.ReactPackage;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.uimanager.ViewManager;

import java.util.List;

/**
 * React Native package that registers {@link RemoteControlModule} and
 * {@link DownloadsModule}.
 */
public final class RemoteControlPackage implements ReactPackage {
  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    Intrinsics.checkNotNullParameter(reactContext, "reactContext");
    // Both modules go into one array, so they are registered together and in this order.
    return CollectionsKt.<NativeModule>listOf(new ReactContextBaseJavaModule[]{
        new RemoteControlModule(reactContext),
        new DownloadsModule(reactContext)
    });
  }

  @Override
  public List<ViewManager<?, ?>> createViewManagers(ReactApplicationContext reactContext) {
    Intrinsics.checkNotNullParameter(reactContext, "reactContext");
    return CollectionsKt.emptyList();
  }
}
