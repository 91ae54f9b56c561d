/*
 * Runs a method on a ready ReactInstance for the host. It logs the method name with "Execute"
 * through reactHost.j, then passes the stored InstanceTarget to instance.h when kind is 0 and to
 * instance.i for any other kind.
 */
package react.host.tasks;

import com.facebook.react.runtime.ReactHostImpl;
import com.facebook.react.runtime.ReactInstance;

public final class InstanceExecutor implements InstanceCallback {
   public final int kind;
   public final ReactHostImpl host;
   public final String name;
   public final InstanceTarget callback;

   public InstanceExecutor(ReactHostImpl host, String name, InstanceTarget callback, int kind) {
      this.kind = kind;
      this.host = host;
      this.name = name;
      this.callback = callback;
   }

   @Override
   public final void onInstance(ReactInstance instance) {
      InstanceTarget target = this.callback;
      String method = this.name;
      ReactHostImpl reactHost = this.host;
      switch (this.kind) {
         case 0:
            {
               reactHost.j(method, "Execute");
               instance.h(target);
               return;
            }
         default:
            {
               reactHost.j(method, "Execute");
               instance.i(target);
               return;
            }
      }
   }
}
