/*
 * Acts as a multi-role callback: the constructor's `kind` and four untyped slots decide what each
 * method does, and every method casts the slots to the types its own path needs. onCancel stops a
 * view animation. apply either initialises a processing capture session from resolved surfaces and
 * opens the wrapped session, or starts opening a sync capture session. attachCompleter is the
 * second half of that opening: a kind-4 instance built inside apply reserves surfaces and asks the
 * device to create the session. resolveInstance checks a ReactInstance task, and perform forwards
 * a custom media command, so callers must fill the slots in the order each path expects.
 */
package react.host.tasks;

import app.camera.AnalysisUseCase;
import app.camera.ConnectionManager;
import app.camera.PathStrings;
import app.camera.PreviewUseCase;

import capture.DeferrableSurface;
import capture.OutputSurface;
import capture.OutputSurfaces;
import capture.PostviewOutput;
import capture.SessionConfig;
import capture.SessionConfigBuilder;
import capture.SurfaceClosedException;

import support.CameraExecutors;
import support.NullChecks;
import support.Preconditions;
import support.SurfaceUseCounts;

import adapter.FutureAdapter;

import android.hardware.camera2.CameraDevice;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.Log;
import android.util.Size;
import android.view.Surface;
import android.view.View;

import androidx.fragment.app.N_2;
import androidx.fragment.app.Z_2;

import callbacks.SessionRunnable;

import com.facebook.react.runtime.ReactHostImpl;
import com.facebook.react.runtime.ReactInstance;

import compat.CameraAccessExceptionCompat;
import compat.CameraDeviceCompat;
import compat.CameraDeviceCompatImpl;

import completer.CompleterResolver;
import completer.ResultCallback;

import concurrent.InlineExecutor;
import concurrent.ResultValue;

import executor.SerialExecutor;

import futures.AsyncFunction;
import futures.FailedFuture;
import futures.Futures;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

import logging.Logger;

import media.ControllerKey;
import media.ControllerTask;
import media.SessionCommand;
import media.SessionStub;

import params.SessionConfigurationCompat;

import processing.SurfaceReleaseRunnable;

import session.CaptureSessionRepository;
import session.ProcessingCaptureSession;
import session.SyncCaptureSession;

import sharing.SharingUseCase;

import signal.OnCancelListener;

import taskqueue.Task;

public final class SessionCallback implements OnCancelListener, ControllerTask, AsyncFunction, CompleterResolver {
   /**
    * Only apply branches on this value (3 versus anything else); the other methods ignore it and
    * read the slots directly.
    */
   public final int kind;
   /**
    * The four slots carry no fixed type; each method's casts define their meaning, and a mismatch
    * surfaces as a ClassCastException at the cast.
    */
   public final Object primary;
   public final Object secondary;
   public final Object tertiary;
   public final Object quaternary;

   public SessionCallback(int kind, Object primary, Object secondary, Object tertiary, Object quaternary) {
      this.kind = kind;
      this.primary = primary;
      this.secondary = secondary;
      this.tertiary = tertiary;
      this.quaternary = quaternary;
   }

   @Override
   public void onCancel() {
      androidx.fragment.app.i fragment = (androidx.fragment.app.i) this.secondary;
      androidx.fragment.app.e_2 animationInfo = (androidx.fragment.app.d_2) this.tertiary;
      Z_2 operation = (Z_2) this.quaternary;
      View view = (View) this.primary;
      view.clearAnimation();
      fragment.a.endViewTransition(view);
      animationInfo.d();
      if (N_2.I(2)) {
         Log.v("FragmentManager", "Animation from operation " + operation + " has been cancelled.");
      }
   }

   @Override
   public ResultValue apply(Object input) throws InterruptedException, ExecutionException {
      switch (this.kind) {
         case 3:
            {
               // The resolved surfaces line up by index with config.getSurfaces(), which is why
               // the index of a null here picks the matching DeferrableSurface further down.
               List surfaces = (List) input;
               ProcessingCaptureSession session = (ProcessingCaptureSession) this.primary;
               int sessionId = session.sessionId;
               Logger.debug("ProcessingCaptureSession", "-- getSurfaces done, start init (id=" + sessionId + ")");
               ResultValue result;
               // State 5 short-circuits to a failed future before any use count is touched.
               if (session.state == 5) {
                  IllegalStateException closedError = new IllegalStateException("SessionProcessorCaptureSession is closed.");
                  result = new FailedFuture(1, closedError);
               } else {
                  // A null entry means one requested surface could not be resolved; only the first
                  // such index is reported.
                  boolean hasClosedSurface = surfaces.contains(null);
                  SessionConfig config = (SessionConfig) this.secondary;
                  if (!hasClosedSurface) {
                     OutputSurface previewOutput = null;
                     OutputSurface captureOutput = null;
                     OutputSurface analysisOutput = null;
                     // Classification goes by containerClass: Preview or Sharing fills the preview
                     // output, ConnectionManager the capture output, AnalysisUseCase the analysis
                     // output, and other classes are skipped; if two surfaces share a role, the
                     // later one wins.
                     for (int index = 0; index < config.getSurfaces().size(); index++) {
                        DeferrableSurface deferrable = (DeferrableSurface) config.getSurfaces().get(index);
                        boolean isPreview = Objects.equals(deferrable.containerClass, PreviewUseCase.class);
                        int format = deferrable.format;
                        Size size = deferrable.size;
                        if (!isPreview && !Objects.equals(deferrable.containerClass, SharingUseCase.class)) {
                           if (Objects.equals(deferrable.containerClass, ConnectionManager.class)) {
                              Surface surface = (Surface) deferrable.getSurface().get();
                              captureOutput = new OutputSurface(surface, size, format);
                           } else if (Objects.equals(deferrable.containerClass, AnalysisUseCase.class)) {
                              Surface surface = (Surface) deferrable.getSurface().get();
                              analysisOutput = new OutputSurface(surface, size, format);
                           }
                        } else {
                           Surface surface = (Surface) deferrable.getSurface().get();
                           previewOutput = new OutputSurface(surface, size, format);
                        }
                     }
                     // The postview output is optional; without it OutputSurfaces receives a null
                     // fourth entry and no postview use count is taken.
                     PostviewOutput postview = config.outputConfig;
                     DeferrableSurface postviewSurface;
                     OutputSurface postviewOutput;
                     if (postview != null) {
                        postviewSurface = postview.surface;
                        Surface surface = (Surface) postviewSurface.getSurface().get();
                        postviewOutput = new OutputSurface(surface, postviewSurface.size, postviewSurface.format);
                     } else {
                        postviewSurface = null;
                        postviewOutput = null;
                     }
                     // The state becomes 2 before use counts are taken, so it stays 2 even if the
                     // increment below fails.
                     session.state = 2;
                     try {
                        // session.outputSurfaces and the postview surface are incremented
                        // together; if any is already closed, the SurfaceClosedException becomes a
                        // failed future and initSession is never reached.
                        ArrayList surfacesToUse = new ArrayList<>(session.outputSurfaces);
                        if (postviewSurface != null) {
                           surfacesToUse.add(postviewSurface);
                        }
                        SurfaceUseCounts.incrementAll(surfacesToUse);
                     } catch (SurfaceClosedException closedException) {
                        return new FailedFuture(1, closedException);
                     }
                     Logger.info("ProcessingCaptureSession", "== initSession (id=" + sessionId + ")");
                     SessionConfig processorConfig;
                     try {
                        // The processor's result is stored on the session as well as locally; if
                        // initSession throws, exactly the counts taken above are released before
                        // the error is rethrown, so a failed init leaves no extra uses.
                        processorConfig = session.processorConfig = session.processor.initSession(session.cameraInfo, new OutputSurfaces(previewOutput, captureOutput, analysisOutput, postviewOutput));
                     } catch (Throwable initError) {
                        Logger.error("ProcessingCaptureSession", "initSession failed", initError);
                        SurfaceUseCounts.decrementAll(session.outputSurfaces);
                        if (postviewSurface != null) {
                           postviewSurface.decrementUseCount();
                        }
                        throw initError;
                     }
                     // This assumes processorConfig has at least one surface, since get(0) throws
                     // on an empty list; when that surface terminates, SessionRunnable(session,
                     // 10, postviewSurface) runs on the direct executor.
                     Futures.nonCancelling(((DeferrableSurface) processorConfig.getSurfaces().get(0)).terminationFuture).addListener(new SessionRunnable(session, 10, postviewSurface), CameraExecutors.direct());
                     Iterator iterator = session.processorConfig.getSurfaces().iterator();
                     SerialExecutor executor;
                     // session.executor is read on each pass, so after the break `executor` still
                     // holds it for the result callback below. Every processor surface is added to
                     // the static activeSurfaces set and gets a SurfaceReleaseRunnable when it
                     // terminates.
                     while (true) {
                        boolean hasNext = iterator.hasNext();
                        executor = session.executor;
                        if (!hasNext) {
                           break;
                        }
                        DeferrableSurface deferrable = (DeferrableSurface) iterator.next();
                        ProcessingCaptureSession.activeSurfaces.add(deferrable);
                        Futures.nonCancelling(deferrable.terminationFuture).addListener(new SurfaceReleaseRunnable(deferrable, 1), executor);
                     }
                     // Rebuild the config with the processor's surfaces in place of the original outputs
                     SessionConfigBuilder builder = new SessionConfigBuilder();
                     // Copying config first keeps its template and settings. Both the builder's
                     // surfaces and the capture builder's surfaceSet are then cleared, so none of
                     // the original outputs survive. checkArgument throws when either validity
                     // flag is false after the processor config is merged.
                     builder.add(config);
                     builder.surfaces.clear();
                     ((HashSet) builder.captureBuilder.surfaceSet).clear();
                     builder.add(session.processorConfig);
                     Preconditions.checkArgument("Cannot transform the SessionConfig", builder.templateValid && builder.surfacesValid);
                     SessionConfig transformedConfig = builder.build();
                     CameraDevice device = (CameraDevice) this.tertiary;
                     SyncCaptureSession opener = (SyncCaptureSession) this.quaternary;
                     // The future from opening the wrapped session is returned as is; the callback
                     // built from e_2(28, session) runs on the session executor.
                     result = session.captureSession.open(transformedConfig, device, opener);
                     Futures.addCallback(result, new androidx.core.view.e_2(28, session), executor);
                     return result;
                  }
                  // Only reached when a null entry was found. For example, resolved list [s0,
                  // null] reports config surface 1 as closed.
                  DeferrableSurface closedSurface = (DeferrableSurface) config.getSurfaces().get(surfaces.indexOf(null));
                  SurfaceClosedException closedException = new SurfaceClosedException("Surface closed", closedSurface);
                  result = new FailedFuture(1, closedException);
               }
               return result;
            }
         default:
            {
               SyncCaptureSession session = (SyncCaptureSession) this.primary;
               CameraDevice device = (CameraDevice) this.secondary;
               SessionConfigurationCompat configuration = (SessionConfigurationCompat) this.tertiary;
               List deferrableSurfaces = (List) this.quaternary;
               List surfaces = (List) input;
               // With the closeOthersOnOpen quirk set, finishClose runs on every session that
               // repository.getSessions() returns before this one starts opening.
               if (session.quirks.closeOthersOnOpen) {
                  for (SyncCaptureSession other : (ArrayList<SyncCaptureSession>) session.repository.getSessions()) {
                     other.finishClose();
                  }
               }
               session.log("start openCaptureSession");
               Object lock;
               lock = session.lock;
               ResultValue result;
               // The disabled check and the registration share session.lock, so a disabled opener
               // always yields a CancellationException future and is never added to
               // creatingSessions, which is itself guarded by the repository's lock.
               synchronized (lock) {
                  if (session.openerDisabled) {
                     CancellationException cancelled = new CancellationException("Opener is disabled");
                     result = new FailedFuture(1, cancelled);
                  } else {
                     CaptureSessionRepository repository = session.repository;
                     synchronized (repository.lock) {
                        ((LinkedHashSet) repository.creatingSessions).add(session);
                     }
                     Handler handler = session.handler;
                     CameraDeviceCompat deviceCompat = new CameraDeviceCompat(device, handler);
                     // The kind-4 SessionCallback is the completer resolver: its attachCompleter
                     // reads the slots as session, deferrable surfaces, device compat and
                     // configuration, matching this argument order. openFuture is stored on the
                     // session before the H_2 callback is attached, and the caller only receives a
                     // nonCancelling wrapper of it.
                     Futures.addCallback(session.openFuture = FutureAdapter.getFuture(new SessionCallback(4, session, deferrableSurfaces, deviceCompat, configuration)), new androidx.fragment.app.H_2(28, session),
                           CameraExecutors.direct());
                     result = Futures.nonCancelling(session.openFuture);
                  }
               }
               return result;
            }
      }
   }

   /**
    * The task's instance is returned only when the task neither faulted nor was cancelled and gave
    * a non-null result. In those three failure cases host.l is returned instead, which may itself
    * be null, after a message naming method, stage and reason is passed to host.k with the tag.
    * When a different current instance exists, the mismatch is reported but the task's instance is
    * still returned.
    */
   public ReactInstance resolveInstance(Task task, String message) {
      ReactHostImpl host = (ReactHostImpl) this.primary;
      ReactInstance instance = (ReactInstance) task.getResult();
      ReactInstance current = host.l;
      String stage = "Stage: ".concat(message);
      String method = (String) this.secondary;
      // For example, secondary "reload" and tertiary "user" give "reload reason: user".
      String reason = method + " reason: " + (String) this.tertiary;
      boolean faulted = task.isFaulted();
      String tag = (String) this.quaternary;
      if (faulted) {
         Exception error = task.getError();
         // A faulted task must carry an error; the fault text is "Fault reason: " plus whatever
         // PathStrings.appendMessage adds for it.
         NullChecks.checkNotNull(error);
         String faultReason = PathStrings.appendMessage(error, new StringBuilder("Fault reason: "));
         host.k(null, tag,
               PathStrings.appendParts(new StringBuilder().append(method).append(": ReactInstance task faulted. ").append(stage)
               .append(". ").append(faultReason), ". ", reason));
         return current;
      }
      if (task.isCancelled()) {
         host.k(null, tag, method + ": ReactInstance task cancelled. " + stage + ". " + reason);
         return current;
      }
      if (instance == null) {
         host.k(null, tag, method + ": ReactInstance task returned null. " + stage + ". " + reason);
         return current;
      }
      if (current != null && instance != current) {
         host.k(null, tag, method + ": Detected two different ReactInstances. Returning old. " + stage + ". " + reason);
      }
      return instance;
   }

   @Override
   public void perform(ControllerKey controller) {
      SessionStub stub = (SessionStub) this.primary;
      Bundle extras = (Bundle) this.tertiary;
      if (extras == null) {
         extras = Bundle.EMPTY;
      }
      ResultValue future = stub.sessionImpl.onCustomCommand(controller, (SessionCommand) this.secondary, extras);
      ResultReceiver receiver = (ResultReceiver) this.quaternary;
      if (receiver != null) {
         future.addListener(new com.facebook.react.fabric.mounting.a_2(future, 25, receiver), InlineExecutor.INSTANCE);
      }
   }

   @Override
   public Object attachCompleter(ResultCallback completer) throws SurfaceClosedException, CameraAccessExceptionCompat {
      SyncCaptureSession session = (SyncCaptureSession) this.primary;
      List surfaces = (List) this.secondary;
      CameraDeviceCompat deviceCompat = (CameraDeviceCompat) this.tertiary;
      SessionConfigurationCompat configuration = (SessionConfigurationCompat) this.quaternary;
      String label;
      synchronized (session.lock) {
         synchronized (session.lock) {
            synchronized (session.lock) {
               List heldSurfaces = session.heldSurfaces;
               if (heldSurfaces != null) {
                  SurfaceUseCounts.decrementAll(heldSurfaces);
                  session.heldSurfaces = null;
               }
            }
            SurfaceUseCounts.incrementAll(surfaces);
            session.heldSurfaces = surfaces;
         }
         Preconditions.checkState("The openCaptureSessionCompleter can only set once!", session.openCompleter == null);
         session.openCompleter = completer;
         ((CameraDeviceCompatImpl) deviceCompat.impl).createCaptureSession(configuration);
         label = "openCaptureSession[session=" + session + "]";
      }
      return label;
   }
}
