/*
 * Serves two unrelated roles chosen by which interface method is called. onInstance reads owner as
 * the host and target as the method name, then runs instance.g with the kind and a name before
 * invoking a React callback. apply reads owner as a processing node and target as an edge, and
 * wraps an incoming Surface as a ProcessingOutput linked to that edge. Here kind is the output
 * kind, and first and second are the two transforms.
 */
package react.host.tasks;

import app.camera.OutputTransform;

import capture.SurfaceClosedException;

import support.CameraExecutors;
import support.Preconditions;

import android.util.Size;
import android.view.Surface;

import com.facebook.react.bridge.Callback;
import com.facebook.react.runtime.ReactHostImpl;
import com.facebook.react.runtime.ReactInstance;

import concurrent.ResultValue;

import executor.DirectExecutor;

import futures.AsyncFunction;
import futures.FailedFuture;
import futures.Futures;

import processing.EdgeDisconnectRunnable;
import processing.ProcessingEdge;
import processing.ProcessingNode;
import processing.ProcessingOutput;

public final class SurfaceConsumer implements InstanceCallback, AsyncFunction {
   public final Object owner;
   public final Object target;
   public final int kind;
   public final Object first;
   public final Object second;

   public SurfaceConsumer(int kind, Object owner, Object target, Object first, Object second) {
      this.owner = owner;
      this.target = target;
      this.kind = kind;
      this.first = first;
      this.second = second;
   }

   @Override
   public void onInstance(ReactInstance instance) {
      ((ReactHostImpl) this.owner).j((String) this.target, "Execute");
      String name = (String) this.first;
      instance.g(this.kind, name);
      ((Callback) this.second).invoke();
   }

   @Override
   public ResultValue apply(Object input) {
      ProcessingEdge edge = (ProcessingEdge) this.target;
      Surface surface = (Surface) input;
      ProcessingNode node = (ProcessingNode) this.owner;
      try {
         // keeps the checked exception reachable for the catch below
         if (false) {
            throw (SurfaceClosedException) null;
         }
         // A closed edge becomes a failed future instead of an exception, so the chain calling
         // apply sees the failure as its result.
         edge.ensureOpen();
      } catch (SurfaceClosedException closedException) {
         return new FailedFuture(1, closedException);
      }
      Size size = node.outputSpec.size;
      OutputTransform firstTransform = (OutputTransform) this.first;
      OutputTransform secondTransform = (OutputTransform) this.second;
      int outputKind = this.kind;
      ProcessingOutput output = new ProcessingOutput(surface, outputKind, size, firstTransform, secondTransform);
      EdgeDisconnectRunnable disconnect = new EdgeDisconnectRunnable(edge, 1);
      DirectExecutor executor = CameraExecutors.direct();
      // When the output's close state completes, EdgeDisconnectRunnable(edge, 1) runs directly on
      // the completing thread.
      output.closeState.future.addListener(disconnect, executor);
      // An edge accepts one consumer, and a second link fails here after the first output has
      // already been built and given its close listener.
      Preconditions.checkState("Consumer can only be linked once.", edge.consumer == null);
      edge.consumer = output;
      return Futures.immediate(output);
   }
}
