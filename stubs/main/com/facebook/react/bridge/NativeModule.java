/* Stand-in for React Native's NativeModule: a module that JS reaches by its name. */
package com.facebook.react.bridge;

public interface NativeModule {
  String getName();

  /** Called when the React instance that made the module is torn down. */
  default void invalidate() {}
}
