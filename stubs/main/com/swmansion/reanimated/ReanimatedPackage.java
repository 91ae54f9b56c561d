/* Stand-in for react-native-reanimated's package: its modules are native code and are not run here. */
package com.swmansion.reanimated;

import reactcore.BaseReactPackage;

public class ReanimatedPackage extends BaseReactPackage {
}
