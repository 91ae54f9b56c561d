/*
 * Ignores the finished task's outcome and calls host.o with the next attempt number; for example,
 * an instance built with attempt 2 calls host.o(3).
 */
package react.host.tasks;

import com.facebook.react.runtime.ReactHostImpl;

import taskqueue.Continuation;
import taskqueue.Task;

public final class ReactHostRetry implements Continuation {
   public final ReactHostImpl host;
   public final int attempt;

   public ReactHostRetry(ReactHostImpl host, int attempt) {
      this.host = host;
      this.attempt = attempt;
   }

   @Override
   public final Object then(Task task) {
      int nextAttempt = this.attempt + 1;
      return this.host.o(nextAttempt);
   }
}
