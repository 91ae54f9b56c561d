/*
 * Builds ReactHost work on demand. Kind 0 returns the task chain that loads a ReactInstance, and
 * any other kind returns a new HostReactContext for the host. handleException passes queue-thread
 * exceptions to host.h. The host's executors e and f decide where each continuation of the chain
 * runs.
 */
package react.host.tasks;

import app.camera.DispatchAdapter;

import completion.TaskSource;

import devtools.DevSupportBridge;

import support.NullChecks;

import com.facebook.react.bridge.ReactMarker;
import com.facebook.react.bridge.ReactMarkerConstants;
import com.facebook.react.bridge.queue.QueueThreadExceptionHandler;
import com.facebook.react.runtime.ReactHostImpl;

import java.util.concurrent.ExecutorService;

import taskfactory.TaskCompanion;

import taskqueue.ContinuationWrapper;
import taskqueue.Task;
import taskqueue.TaskExecutors;

public final class ReactInstanceLoader implements QueueThreadExceptionHandler {
   public final int kind;
   public final ReactHostImpl host;

   public ReactInstanceLoader(ReactHostImpl host, int kind) {
      this.kind = kind;
      this.host = host;
   }

   public Object getOrCreate() {
      // Kind 0 returns a task; other kinds return a context object, so callers must know which
      // kind they built.
      ReactHostImpl reactHost = this.host;
      switch (this.kind) {
         case 0:
            {
               reactHost.j("getOrCreateReactInstanceTask()", "Start");
               ReactMarker.logMarker(ReactMarkerConstants.REACT_BRIDGELESS_LOADING_START, 1);
               reactHost.i("getJSBundleLoader()");
               boolean useDevSupport = reactHost.j;
               ExecutorService executor = reactHost.e;
               Task loaderTask;
               // The dev-server path is taken only when both reactHost.j and reactHost.i are true.
               // The DispatchAdapter completes the TaskSource with checkServer's answer, and
               // HostContinuation kind 3 then turns that answer into the loader task on executor
               // e.
               if (useDevSupport && reactHost.i) {
                  reactHost.i("isMetroRunning()");
                  TaskSource source = new TaskSource(14);
                  DevSupportBridge devSupport = reactHost.d;
                  NullChecks.checkNotNull(devSupport);
                  devSupport.checkServer(new DispatchAdapter(reactHost, 6, source));
                  HostContinuation continuation = new HostContinuation(reactHost, 3);
                  Task serverTask = (Task) source.task;
                  loaderTask = serverTask.continueWithTask(new ContinuationWrapper(continuation, 1), executor);
               } else {
                  try {
                     // Without dev support the loader task starts completed with reactHost.b.b; if
                     // reading it throws, the task starts faulted, so the continuations below run
                     // in either case.
                     loaderTask = Task.forResult(reactHost.b.b);
                  } catch (Exception exception) {
                     TaskCompanion companion = Task.Companion;
                     loaderTask = TaskCompanion.forError(exception);
                  }
               }
               Task instanceTask = loaderTask.continueWith(new HostContinuation(reactHost, 1), executor);
               // This kind-2 continuation on executor f is a side branch; its result is not part
               // of the returned chain.
               instanceTask.continueWith(new HostContinuation(reactHost, 2), reactHost.f);
               ResultContinuation resultContinuation = new ResultContinuation(0);
               TaskCompanion companion = Task.Companion;
               // The caller gets instanceTask mapped through ResultContinuation(0) on the
               // immediate executor, so that step runs on whichever thread completes instanceTask.
               return instanceTask.continueWith(resultContinuation, TaskExecutors.immediate);
            }
         default:
            {
               reactHost.j("getOrCreateReactContext()", "Creating BridgelessReactContext");
               return new HostReactContext(reactHost.a, reactHost);
            }
      }
   }

   @Override
   public void handleException(Exception exception) {
      this.host.h(exception);
   }
}
