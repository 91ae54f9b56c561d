/* Stand-in for the packages of bundled React Native libraries, picked by number; none adds a module here. */
package vendormodules;

import com.facebook.react.BaseReactPackage;

public class VendorPackage extends BaseReactPackage {
  public VendorPackage(int which) {
  }
}
