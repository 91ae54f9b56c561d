/* Stand-in for React Native's stable feature flag defaults. */
package com.facebook.react.internal.featureflags;

public class ReactNativeFeatureFlagsOverrides_RNOSS_Stable_Android {
}
