/* Stand-in for React Native's DefaultNewArchitectureEntryPoint settings. */
package com.facebook.react.defaults;

/**
 * Unlike React Native's class, there is no load() here to set these fields.
 */
public final class DefaultNewArchitectureEntryPoint {
  private DefaultNewArchitectureEntryPoint() {
  }

  public enum ReleaseLevel { STABLE, CANARY, EXPERIMENTAL }

  public static ReleaseLevel releaseLevel = ReleaseLevel.STABLE;

  public static boolean fabricEnabled = false;
}
