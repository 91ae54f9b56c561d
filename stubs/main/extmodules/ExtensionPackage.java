/* Stand-in for the packages of bundled React Native libraries, picked by number; none adds a module here. */
package extmodules;

import com.facebook.react.BaseReactPackage;

public class ExtensionPackage extends BaseReactPackage {
  public ExtensionPackage(int which) {
  }
}
