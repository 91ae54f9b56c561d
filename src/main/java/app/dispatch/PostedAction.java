/*
 * Marks one pending action of an ActionDispatcher; post hands it to the owner's handler as a
 * kind-0 ActionRunnable, which fires the callback once and then removes it from the owner's
 * pending set.
 */
package app.dispatch;

import android.os.Handler;

import threading.Handlers;

public final class PostedAction implements Postable {
   public ActionCallback callback;
   public boolean cancelled;
   public final ActionDispatcher owner;
   public final ActionKey key;

   public PostedAction(ActionDispatcher owner, ActionKey key) {
      this.owner = owner;
      this.key = key;
   }

   @Override
   public final void post() {
      Handler handler = this.owner.handler;
      handler.getClass();
      Handlers.post(handler, new ActionRunnable(0, this));
   }
}
