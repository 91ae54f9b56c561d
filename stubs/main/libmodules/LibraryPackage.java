/* Stand-in for the packages of bundled React Native libraries, picked by number; none adds a module here. */
package libmodules;

import com.facebook.react.BaseReactPackage;

public class LibraryPackage extends BaseReactPackage {
  public LibraryPackage(int which) {
  }
}
