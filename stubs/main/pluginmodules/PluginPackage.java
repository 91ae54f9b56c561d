/* Stand-in for the packages of bundled React Native libraries, picked by number; none adds a module here. */
package pluginmodules;

import com.facebook.react.BaseReactPackage;

public class PluginPackage extends BaseReactPackage {
  public PluginPackage(int which) {
  }
}
