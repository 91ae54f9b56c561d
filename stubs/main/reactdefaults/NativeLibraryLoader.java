/* Stand-in for React Native's loader of the app's native library: there is none to load here. */
package reactdefaults;

import com.facebook.soloader.SoLoader;

public final class NativeLibraryLoader {
  private NativeLibraryLoader() {
  }

  public static void loadIfNeeded() {
    SoLoader.loadLibrary("appmodules");
  }
}
