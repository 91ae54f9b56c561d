/*
 * Delegates the default back-press action to the host's stored delegate reactHost.t. It must be
 * called on the UI thread, where assertOnUiThread enforces this, and it does nothing when no
 * delegate is set.
 */
package react.host.tasks;

import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.runtime.ReactHostImpl;

public final class BackPressHandler implements DefaultHardwareBackBtnHandler {
   public final ReactHostImpl host;

   public BackPressHandler(ReactHostImpl host) {
      this.host = host;
   }

   @Override
   public final void invokeDefaultOnBackPressed() {
      ReactHostImpl reactHost = this.host;
      UiThreadUtil.assertOnUiThread();
      DefaultHardwareBackBtnHandler delegate = reactHost.t;
      if (delegate != null) {
         delegate.invokeDefaultOnBackPressed();
      }
   }
}
