/* Stand-in for React Native's mapping of merged native libraries, which SoLoader is given. */
package com.facebook.react.soloader;

public final class OpenSourceMergedSoMapping {
  public static final OpenSourceMergedSoMapping INSTANCE = new OpenSourceMergedSoMapping();

  private OpenSourceMergedSoMapping() {
  }
}
