/*
 * Stand-in for React Native's ReactContext: the app context that native modules share, with the
 * current activity, activity results for modules, the modules by name and the events sent to JS.
 */
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReactContext extends ContextWrapper {
  private final List<ActivityEventListener> activityEventListeners = new CopyOnWriteArrayList<>();
  private final List<RCTDeviceEventEmitter> jsEventListeners = new CopyOnWriteArrayList<>();
  private final Map<String, NativeModule> nativeModules = new ConcurrentHashMap<>();
  private final RCTDeviceEventEmitter emitter = (eventName, data) -> {
    for (RCTDeviceEventEmitter listener : jsEventListeners) {
      listener.emit(eventName, data);
    }
  };
  private volatile Activity currentActivity;

  public ReactContext(Context base) {
    super(base);
  }

  public Activity getCurrentActivity() {
    return currentActivity;
  }

  public void onHostResume(Activity activity) {
    currentActivity = activity;
  }

  public void addActivityEventListener(ActivityEventListener listener) {
    activityEventListeners.add(listener);
  }

  public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    for (ActivityEventListener listener : activityEventListeners) {
      listener.onActivityResult(activity, requestCode, resultCode, data);
    }
  }

  /** Only the device event emitter is a JS module here. */
  public <T> T getJSModule(Class<T> jsInterface) {
    return jsInterface.cast(emitter);
  }

  /** What the JS side listens with. */
  public void addJSEventListener(RCTDeviceEventEmitter listener) {
    jsEventListeners.add(listener);
  }

  public void registerNativeModule(NativeModule module) {
    nativeModules.put(module.getName(), module);
  }

  public NativeModule getNativeModule(String moduleName) {
    return nativeModules.get(moduleName);
  }

  public Collection<NativeModule> getNativeModules() {
    return nativeModules.values();
  }
}
