/*
 * Stand-in for SoLoader, which loads native libraries: no native library runs on this JVM, so
 * it keeps the mapping and the names that it is asked to load.
 */
package com.facebook.soloader;

import android.content.Context;

import java.io.IOException;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class SoLoader {
  private SoLoader() {
  }

  public static Object externalSoMapping;

  public static final Set<String> loaded = ConcurrentHashMap.newKeySet();

  public static void init(Context context, int flags) throws IOException {
  }

  public static boolean loadLibrary(String shortName) {
    return loaded.add(shortName);
  }
}
