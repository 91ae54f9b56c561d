/*
 * Carries out one of many deferred actions, choosing the branch by the integer kind given at
 * construction and casting the stored target to the type that branch expects. Instances are
 * immutable and meant to be handed to a handler or executor and run later; PostedAction posts one
 * with kind 0. Kind 0 is the only branch tied to the rest of this package: it fires a
 * PostedAction's callback once, then removes it from its dispatcher's pending set. Several camera
 * branches read and change controller, queue and session state under the owners' own locks.
 */
package app.dispatch;

import store.ClearableStore;

import core.ControllerInfoHolder;
import core.SessionResource;

import checks.Checks;

import android.hardware.camera2.CameraDevice;
import android.os.HandlerThread;

import androidx.camera.extensions.internal.sessionprocessor.x_2;
import androidx.core.view.e_2;
import androidx.media3.ui.DefaultTimeBar;

import availability.AvailabilityCallbackWrapper;

import com.facebook.react.modules.devloading.DevLoadingModule;
import com.swmansion.gesturehandler.react.RNGestureHandlerModule;

import enums.EnumOrdinals;

import gesture.CancellableGesture;
import gesture.DeferredGesture;
import gesture.Gesture;
import gesture.PostedGesture;
import gesture.ScheduledGesture;
import gesture.StoppableGesture;

import gesturebridge.GestureSource;

import java.util.Iterator;
import java.util.LinkedHashSet;

import logging.Logger;

import media.CommandQueueHolder;
import media.MediaControllerStub;
import media.SessionTask;

import org.bouncycastle.pqc.crypto.xmss.a_2;

import playback.PlaybackController;

import render.RenderView;
import render.Renderer;

import sync.Countdown;

import tasks.PendingTask;

import camera.CameraController;
import camera.CameraSessionHolder;
import camera.ProcessingSession;
import camera.ReopenTask;
import camera.RequestQueue;
import camera.SessionListener;

// Runs one of several posted actions on its target, chosen by kind.
public final class ActionRunnable implements Runnable {
   /**
    * Selects the branch in run; any value outside 0 to 28, including negatives, falls to the
    * default branch, which treats the target as a GestureSource.
    */
   public final int kind;
   /**
    * Must be the type the chosen branch casts to, otherwise run throws ClassCastException.
    */
   public final Object target;

   public ActionRunnable(int kind, Object target) {
      this.kind = kind;
      this.target = target;
   }

   @Override
   public final void run() {
      switch (this.kind) {
         case 0:
            PostedAction action = (PostedAction)this.target;
            // The cancelled flag makes the action fire at most once; a cancelled or already-run
            // action is skipped entirely, including its removal.
            if (!action.cancelled) {
               ActionCallback callback = action.callback;
               // A missing callback is tolerated, and the action is still removed and marked as
               // done.
               if (callback != null) {
                  callback.onFinished(action.key);
               }

               action.owner.pendingActions.remove(action);
               action.cancelled = true;
            }

            return;
         case 1:
            ((CompletionHandler)this.target).complete(null);
            return;
         case 2:
            DevLoadingModule.b((DevLoadingModule)this.target);
            return;
         case 3:
            ((e_2)this.target).L();
            return;
         case 4:
            ((MediaControllerStub)this.target).flush();
            return;
         case 5:
            CommandQueueHolder queueHolder = (CommandQueueHolder)this.target;
            // Calling getClass throws NullPointerException early if the holder is null, before the
            // queue is touched.
            queueHolder.getClass();
            queueHolder.queue.pending.clear();
            return;
         case 6:
            SessionTask.execute((SessionTask)this.target);
            return;
         case 7:
            ((ControllerInfoHolder)this.target).refresh();
            return;
         case 8:
            int timeBarConstant = DefaultTimeBar.S0;
            ((DefaultTimeBar)this.target).d(false);
            return;
         case 9:
            ((Renderer)this.target).refresh();
            return;
         case 10:
            ((RenderView)this.target).invalidate();
            return;
         case 11:
            ((PendingTask)this.target).execute();
            return;
         case 12:
            Countdown countdown = (Countdown)this.target;
            // The count, the cancelled flag and the failure are all read and written under this
            // lock; the inner lock on the same object is reentrant.
            synchronized(countdown.lock) {
               if (!countdown.cancelled) {
                  --countdown.remaining;
                  // For example, remaining 1 drops to 0 and the countdown completes, while
                  // remaining 0 drops to -1 and an IllegalStateException is recorded as the
                  // failure instead of completing.
                  if (countdown.remaining <= 0L) {
                     if (countdown.remaining < 0L) {
                        IllegalStateException error = new IllegalStateException();
                        synchronized(countdown.lock) {
                           countdown.failure = error;
                        }
                     } else {
                        countdown.complete();
                     }
                  }
               }

               return;
            }
         case 13:
            CameraController controller = (CameraController)this.target;
            // Both flags are cleared before the state is examined, so they are reset on every path
            // below.
            controller.configAndCloseActive = false;
            controller.configAndClosePending = false;
            String prefix = "OpenCameraConfigAndClose is done, state: ";
            String stateName = a_2.n(controller.state);
            controller.debugLog(prefix.concat(stateName), null);
            int stateIndex = EnumOrdinals.ordinal(controller.state);
            // Ordinals 1 and 4 finish closing, which requires that no sessions are still being
            // released; ordinal 6 checks the error code; any other state is only logged.
            if (stateIndex != 1 && stateIndex != 4) {
               if (stateIndex != 6) {
                  prefix = "OpenCameraConfigAndClose finished while in state: ";
                  stateName = a_2.n(controller.state);
                  controller.debugLog(prefix.concat(stateName), null);
               } else {
                  int errorCode = controller.errorCode;
                  // A zero error code means no error, so opening is tried again; a nonzero code is
                  // logged by name and reported.
                  if (errorCode != 0) {
                     controller.debugLog("OpenCameraConfigAndClose in error: ".concat(CameraController.errorName(errorCode)), null);
                     controller.errorReporter.report();
                  } else {
                     controller.tryOpen(false);
                  }
               }
            } else {
               Checks.checkState(null, controller.releasingSessions.isEmpty());
               controller.finishClose();
            }

            return;
         case 14:
            ((CameraDevice)this.target).close();
            return;
         case 15:
            ReopenTask reopenTask = (ReopenTask)this.target;
            // A cancelled reopen task does nothing.
            if (!reopenTask.cancelled) {
               boolean stateAllowed;
               // The camera must be in state 6 or 7 when a reopen runs, otherwise checkState
               // fails.
               if (reopenTask.owner.camera.state != 7 && reopenTask.owner.camera.state != 6) {
                  stateAllowed = false;
               } else {
                  stateAllowed = true;
               }

               Checks.checkState(null, stateAllowed);
               // A forced owner reopens through the forced path; both paths pass true.
               if (reopenTask.owner.isForced()) {
                  reopenTask.owner.camera.tryOpenForced(true);
               } else {
                  reopenTask.owner.camera.tryOpen(true);
               }
            }

            return;
         case 16:
            ((CameraSessionHolder)this.target).session.close();
            return;
         case 17:
            ((ClearableStore)this.target).clear();
            return;
         case 18:
            RequestQueue requestQueue = (RequestQueue)this.target;
            synchronized(requestQueue.lock) {
               // Everything here runs under the queue's lock; an empty batch returns without
               // calling submit.
               boolean isEmpty = requestQueue.pending.isEmpty();
               if (isEmpty) {
                  return;
               }

               try {
                  requestQueue.submit(requestQueue.pending);
                  return;
               } finally {
                  requestQueue.pending.clear();
               }
            }
         case 19:
            // A LinkedHashSet iterates in insertion order, so listeners are notified in the order
            // they were added.
            Iterator listenerIterator = ((LinkedHashSet)this.target).iterator();

            while(listenerIterator.hasNext()) {
               SessionListener listener = (SessionListener)listenerIterator.next();
               listener.getClass();
               listener.onEvent(listener);
            }

            return;
         case 20:
            ProcessingSession session = (ProcessingSession)this.target;
            Logger.debug("ProcessingCaptureSession", "== deInitSession (id=" + session.sessionId + ")");
            x_2 processor = session.sessionProcessor;
            Logger.info("SessionProcessorBase", "deInitSession: cameraId=" + processor.f);
            processor.b();
            // Every stored resource is released while the processor's lock is held, then the
            // collections are emptied so nothing is released twice.
            synchronized(processor.e) {
               Iterator resourceIterator = processor.d.iterator();

               while(resourceIterator.hasNext()) {
                  ((SessionResource)resourceIterator.next()).release();
               }

               processor.d.clear();
               processor.a.clear();
               processor.b.clear();
               processor.h = -1;
            }

            HandlerThread thread = processor.c;
            // quitSafely lets messages already due finish before the thread ends; nulling the
            // field makes a repeated deinit skip this step.
            if (thread != null) {
               thread.quitSafely();
               processor.c = null;
            }

            return;
         case 21:
            ((AvailabilityCallbackWrapper)this.target).callback.onCameraAccessPrioritiesChanged();
            return;
         case 22:
            ((PlaybackController)this.target).update();
            return;
         case 23:
            ((DeferredGesture)this.target).onDeferredRun();
            return;
         case 24:
            ((ScheduledGesture)this.target).onScheduledRun();
            return;
         case 25:
            ((CancellableGesture)this.target).stop(false);
            return;
         case 26:
            ((StoppableGesture)this.target).stop(false);
            return;
         case 27:
            ((PostedGesture)this.target).onPostedRun();
            return;
         case 28:
            RNGestureHandlerModule.a((RNGestureHandlerModule)this.target);
            return;
         default:
            Gesture activeGesture = ((GestureSource)this.target).activeGesture;
            // Only an active gesture in state 2 is stopped and reset; a missing gesture or any
            // other state is left alone.
            if (activeGesture != null && activeGesture.state == 2) {
               activeGesture.stop(false);
               activeGesture.reset();
            }
      }
   }
}
