/* Stand-in for React Native's canary feature flag defaults. */
package com.facebook.react.internal.featureflags;

public class ReactNativeFeatureFlagsOverrides_RNOSS_Canary_Android {
}
