/* Stand-in for React Native's loader of the app's native library (appmodules): there is none to load here. */
package com.facebook.react.defaults;

import com.facebook.soloader.SoLoader;

public final class DefaultSoLoader {
  private DefaultSoLoader() {
  }

  public static void maybeLoadSoLibrary() {
    SoLoader.loadLibrary("appmodules");
  }
}
