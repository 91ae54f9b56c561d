/*
 * Runs one small side effect picked by kind. Kind 0 logs the bridgeless loading-end marker, and
 * kind 1 resets the thread to Android's default priority 0 and logs the CHANGE_THREAD_PRIORITY
 * marker. Kind 2 only resets the priority, kind 3 calls ReanimatedModule.d(), kind 4 does nothing,
 * and any other kind writes one debug log line.
 */
package react.host.tasks;

import android.util.Log;

import com.facebook.react.bridge.ReactMarker;
import com.facebook.react.bridge.ReactMarkerConstants;
import com.facebook.react.runtime.ReactHostImpl;
import com.swmansion.reanimated.ReanimatedModule;

public final class MarkerRunnable implements Runnable {
   public final int kind;

   public MarkerRunnable(int kind) {
      this.kind = kind;
   }

   private final void doNothing() {
   }

   @Override
   public final void run() {
      switch (this.kind) {
         case 0:
            {
               ReactMarker.logMarker(ReactMarkerConstants.REACT_BRIDGELESS_LOADING_END, 1);
               return;
            }
         case 1:
            android.os.Process.setThreadPriority(0);
            ReactMarker.logMarker(ReactMarkerConstants.CHANGE_THREAD_PRIORITY, "js_default");
            return;
         case 2:
            android.os.Process.setThreadPriority(0);
            return;
         case 3:
            ReanimatedModule.d();
            return;
         case 4:
            break;
         default:
            {
               Log.d("Camera2CapturePipeline", "enableExternalFlashAeMode disabled");
               break;
            }
      }
   }
}
