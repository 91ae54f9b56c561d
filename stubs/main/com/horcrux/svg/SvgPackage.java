/* Stand-in for react-native-svg's package: its modules are native code and are not run here. */
package com.horcrux.svg;

import com.facebook.react.BaseReactPackage;

public class SvgPackage extends BaseReactPackage {
}
