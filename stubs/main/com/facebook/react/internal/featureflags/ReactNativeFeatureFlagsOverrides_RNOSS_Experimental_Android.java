/* Stand-in for React Native's experimental feature flag defaults. */
package com.facebook.react.internal.featureflags;

public class ReactNativeFeatureFlagsOverrides_RNOSS_Experimental_Android {
}
