/* Stand-in for react-native-reanimated's package: its modules are native code and are not run here. */
package com.swmansion.reanimated;

import com.facebook.react.BaseReactPackage;

public class ReanimatedPackage extends BaseReactPackage {
}
