/* Stand-in for react-native-video's package: its modules are native code and are not run here. */
package com.brentvatne.react;

import reactcore.BaseReactPackage;

public class ReactVideoPackage extends BaseReactPackage {
}
