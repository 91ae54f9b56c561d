/* Stand-in for React Native's native feature flag store: keeps the overrides it is given. */
package com.facebook.react.internal.featureflags;

public final class ReactNativeFeatureFlagsCxxInterop {
  private ReactNativeFeatureFlagsCxxInterop() {
  }

  public static Object overrides;

  public static void override(Object provider) {
    overrides = provider;
  }
}
