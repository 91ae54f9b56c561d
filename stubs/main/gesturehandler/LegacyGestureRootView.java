/* Stand-in for react-native-gesture-handler's legacy root view. */
package gesturehandler;

import android.content.Context;
import android.widget.FrameLayout;

public class LegacyGestureRootView extends FrameLayout {
  public LegacyGestureRootView(Context context) {
    super(context);
  }
}
