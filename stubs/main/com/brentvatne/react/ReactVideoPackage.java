/* Stand-in for react-native-video's package: its modules are native code and are not run here. */
package com.brentvatne.react;

import com.facebook.react.BaseReactPackage;

public class ReactVideoPackage extends BaseReactPackage {
}
