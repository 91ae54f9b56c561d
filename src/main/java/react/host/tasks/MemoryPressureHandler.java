/*
 * Reacts to memory-pressure callbacks by queuing a MemoryPressureTask with the weak listener
 * reference, the level and task kind 1 on the host's executor e. The work therefore runs off the
 * calling thread, and this handler never holds the listener strongly.
 */
package react.host.tasks;

import com.facebook.react.bridge.MemoryPressureListener;
import com.facebook.react.runtime.ReactHostImpl;

import java.lang.ref.WeakReference;

import memory.MemoryPressureTask;

public final class MemoryPressureHandler implements MemoryPressureListener {
   public final ReactHostImpl host;
   public final WeakReference listenerRef;

   public MemoryPressureHandler(ReactHostImpl host, WeakReference listenerRef) {
      this.host = host;
      this.listenerRef = listenerRef;
   }

   @Override
   public final void handleMemoryPressure(int level) {
      ReactHostImpl reactHost = this.host;
      MemoryPressureTask task = new MemoryPressureTask(this.listenerRef, level, 1);
      reactHost.e.execute(task);
   }
}
