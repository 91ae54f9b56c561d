/*
 * Puts many single-method callback interfaces into one class. Each instance holds a kind code and
 * two untyped slots, target and payload, and each interface method casts those slots to the types
 * it expects and forwards to them. Where one interface method serves several uses, it switches on
 * kind, and methods that ignore kind assume the instance was built for them. The typed
 * constructors fix kind to 9, 7 or 26 so that initialize and dispatchCallback later take the
 * matching branch. Kind, target and payload are not checked against each other, so a mismatch
 * shows up as a ClassCastException when the callback runs, not at construction.
 */
package app.camera;

import core.SessionConfigBuilder;

import android.animation.Animator;
import android.graphics.Point;
import android.os.Bundle;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.Surface;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.runtime.ReactHostImpl;
import com.swmansion.reanimated.ReanimatedModule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Shared callback implementation; {@code kind} selects what each callback method does
 * with {@code target} and {@code payload}.
 */
public final class DispatchAdapter implements
        concurrent.FutureResolver,
        core.ImageAvailableListener,
        trackselection.TrackInfoFactory,
        listeners.StatusListener,
        FrameInfoListener,
        futures.AsyncTransform,
        core.OptionMatcher,
        cancellation.CancelListener,
        callbacks.BooleanCallback,
        com.facebook.react.uimanager.c0_2,
        util.ListenerEvent,
        util.IterationFinishedEvent,
        session.ControllerTask {

    /**
     * Branch selector for the switching methods. The values handled here are 0, 1, 2, 4, 7, 9, 12,
     * 17, 19 to 26 and 27, and any other value falls to the default branch of each switch.
     */
    public final int kind;
    /**
     * Receiver or subject of the callback. Its concrete type depends on kind and on which
     * interface method is invoked.
     */
    public final Object target;
    /**
     * Second argument for the callback. Like target, it is cast without any checks.
     */
    public final Object payload;

    /**
     * Constructor for callers that pick kind themselves. SafeImageWrapper passes kind 1 with
     * itself as target, so onImageAvailable takes its first branch.
     */
    public DispatchAdapter(Object target, int kind, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    /**
     * Binds an effects processor and a renderer config under kind 9, the initialize branch that
     * hands renderer setup to that processor.
     */
    public DispatchAdapter(effects.EffectsProcessor listener, RendererConfig task) {
        kind = 9;
        Map map = Collections.EMPTY_MAP;
        target = listener;
        payload = task;
    }

    /**
     * Binds a surface processor and a renderer config under kind 7, the initialize branch that
     * hands renderer setup to that processor.
     */
    public DispatchAdapter(processing.SurfaceProcessor source, RendererConfig task) {
        kind = 7;
        Map map = Collections.EMPTY_MAP;
        target = source;
        payload = task;
    }

    /**
     * Kind 26 makes dispatchCallback call onRenderedFirstFrame with caller as the event time and
     * data as the second argument.
     */
    public DispatchAdapter(analytics.EventTime caller, Object data, long timestamp) {
        kind = 26;
        target = caller;
        payload = data;
    }

    /**
     * Logs the asynchronous result on the host in target, then completes the task in payload with
     * the boxed flag, so whoever waits on it receives true or false.
     */
    @Override
    public void onMetroRunningChanged(boolean running) {
        ReactHostImpl host = (ReactHostImpl) target;
        host.j("isMetroRunning()", "Async result = " + running);
        Boolean result = running;
        promises.TaskCompletion completion = (promises.TaskCompletion) payload;
        completion.setResult(result);
    }

    /**
     * Reads quality and rotation from the first capture config, then starts a take-picture task on
     * the pipeline's surface processor. Only configs.get(0) is read, so an empty list throws
     * IndexOutOfBoundsException before any work starts.
     */
    @Override
    public listenable.FutureResult apply(Object input) {
        Void ignored = (Void) input;
        capture.PictureTaker taker = (capture.PictureTaker) target;
        ArrayList configs = (ArrayList) payload;
        core.OptionsBundle options = ((core.CaptureConfig) configs.get(0)).options;
        core.ConfigOption option = core.CaptureConfig.OPTION_QUALITY;
        int defaultValue = 100;

        Integer value;
        // An option missing from the bundle makes retrieve throw IllegalArgumentException, which
        // turns into the default. For example, a config with no quality set yields 100.
        try {
            value = (Integer) options.retrieve(option);
        } catch (IllegalArgumentException e) {
            value = defaultValue;
        }

        int quality = value;
        // Reads the bundle of the first config again for the rotation lookup, with 0 as the
        // fallback.
        options = ((core.CaptureConfig) configs.get(0)).options;
        option = core.CaptureConfig.OPTION_ROTATION;
        defaultValue = 0;

        try {
            value = (Integer) options.retrieve(option);
        } catch (IllegalArgumentException e) {
            value = defaultValue;
        }

        int rotation = value;
        com.facebook.react.devsupport.v_2 pipeline = ((capture.CaptureSession) taker.host.session).pipeline;
        // A null pipeline means the session is not ready. The error goes into an already-failed
        // future instead of being thrown, so callers handle it through the future chain.
        if (pipeline != null) {
            processing.SurfaceProcessor processor = (processing.SurfaceProcessor) pipeline.b;
            return futures.FutureUtils.wrap(completers.FutureFactory.create(
                    new processing.TakePictureTask(processor, quality, rotation)));
        } else {
            return new futures.ImmediateFuture(1, new Exception("Failed to take picture: pipeline is not ready."));
        }
    }

    /**
     * Picks the renderer input format for each frame. YUV is chosen only when the listener's
     * camera has a transform and the frame also carries a camera transform; otherwise DEFAULT is
     * used. The two checks guard the renderer's initialized flag and the calling thread before any
     * state changes.
     */
    @Override
    public void onPreviewFrame(FrameInfo frame) {
        processing.SurfaceProcessor processor = (processing.SurfaceProcessor) target;
        gl.InputFormat format = gl.InputFormat.DEFAULT;
        if (((SurfaceListener) payload).camera.hasTransform() && frame.hasCameraTransform) {
            format = gl.InputFormat.YUV;
        }

        processing.GlRenderer renderer = processor.renderer;
        gl.GlChecks.checkState((AtomicBoolean) renderer.initialized, true);
        gl.GlChecks.checkGlThread((Thread) renderer.glThread);
        // The current surface is bound again only when the format changes, which applies the new
        // format. Frames that keep the same format cost nothing beyond the checks.
        if ((gl.InputFormat) renderer.inputFormat != format) {
            renderer.inputFormat = format;
            renderer.useSurface(renderer.currentSurface);
        }
    }

    /**
     * Delivers one event to a listener. Kinds 17 and 19 to 26 call the matching AnalyticsListener
     * method, with target as the event time and payload as the event data. Any other kind treats
     * callback as a player listener and reports a media item transition. Each branch returns at
     * once, so a listener gets exactly one call per dispatch.
     */
    @Override
    public void dispatchCallback(Object callback) {
        switch (this.kind) {
            case 17:
                ((analytics.AnalyticsListener) callback).onPlaybackParametersChanged(
                        (analytics.EventTime) this.target, (media.PlaybackParameters) payload);
                return;
            case 19:
                ((analytics.AnalyticsListener) callback).onAudioAttributesChanged(
                        (analytics.EventTime) this.target, (media.AudioAttributes) payload);
                return;
            case 20:
                ((analytics.AnalyticsListener) callback).onMediaMetadataChanged(
                        (analytics.EventTime) this.target, (media.MediaMetadata) payload);
                return;
            case 21:
                ((analytics.AnalyticsListener) callback).onTracksChanged(
                        (analytics.EventTime) this.target, (media.Tracks) payload);
                return;
            case 22:
                ((analytics.AnalyticsListener) callback).onPlayerError(
                        (analytics.EventTime) this.target, (media.PlaybackException) payload);
                return;
            case 23:
                ((analytics.AnalyticsListener) callback).onDecoderEnabled(
                        (analytics.EventTime) this.target, (player.DecoderCounters) payload);
                return;
            case 24:
                ((analytics.AnalyticsListener) callback).onSinkError(
                        (analytics.EventTime) this.target, (Exception) payload);
                return;
            case 25:
                {
                    analytics.AnalyticsListener listener = (analytics.AnalyticsListener) callback;
                    analytics.EventTime eventTime = (analytics.EventTime) this.target;
                    media.VideoSize videoSize = (media.VideoSize) payload;
                    listener.onVideoSizeChanged(eventTime, videoSize);
                    int width = videoSize.width;
                    return;
                }
            case 26:
                ((analytics.AnalyticsListener) callback).onRenderedFirstFrame(
                        (analytics.EventTime) this.target, payload);
                return;
            default:
                {
                    media.PlayerListener listener = (media.PlayerListener) callback;
                    // Unboxing the Integer reason throws NullPointerException if payload is null.
                    int reason = (Integer) payload;
                    listener.onMediaItemTransition((media.MediaItem) this.target, reason);
                    return;
                }
        }
    }

    /**
     * Builds one track-info entry for each format in the group. Kind 4 builds video entries and
     * first works out a pixel cap from the viewport. Any other kind builds text entries that carry
     * the language string held in payload.
     */
    @Override
    public collect.FrozenList createTracks(int groupIndex, media.TrackGroup group, int[] formatSupport) {
        switch (this.kind) {
            case 4:
                {
                    // Payload is an int array indexed by group. This group's entry is passed to
                    // every video entry as mixedSupport.
                    int mixedSupport = ((int[]) payload)[groupIndex];
                    trackselection.Parameters parameters = (trackselection.Parameters) target;
                    int viewportWidth = parameters.viewportWidth;
                    int viewportHeight;
                    int maxPixels;
                    // Integer.MAX_VALUE in either viewport dimension means there is no viewport
                    // limit. maxPixels then stays MAX_VALUE and every format counts as within
                    // size.
                    if (viewportWidth != Integer.MAX_VALUE
                            && (viewportHeight = parameters.viewportHeight) != Integer.MAX_VALUE) {
                        maxPixels = Integer.MAX_VALUE;
                        for (int i = 0; i < group.length; i++) {
                            media.Format format = group.formats[i];
                            int width = format.width;
                            // Formats whose width or height is not positive, including the -1 used
                            // for unknown, play no part in the cap.
                            if (width > 0) {
                                int height = format.height;
                                if (height > 0) {
                                    int targetHeight;
                                    int targetWidth;
                                    // Swap the viewport when the orientation may change and differs from the format's.
                                    if (parameters.viewportOrientationMayChange
                                            && (width > height) != (viewportWidth > viewportHeight)) {
                                        targetHeight = viewportWidth;
                                        targetWidth = viewportHeight;
                                    } else {
                                        targetWidth = viewportWidth;
                                        targetHeight = viewportHeight;
                                    }

                                    // Cross-multiplying compares aspect ratios without dividing.
                                    // When the format is at least as wide as the target, the
                                    // fitted size keeps the full target width and scales the
                                    // height with a ceiling division. Example: 1920x1080 against
                                    // 1280x720 gives 1382400 on both sides, so maxSize becomes
                                    // (1280, ceil(1382400/1920)) = (1280, 720).
                                    int scaledWidth = width * targetHeight;
                                    int scaledHeight = height * targetWidth;
                                    Point maxSize;
                                    if (scaledWidth >= scaledHeight) {
                                        maxSize = new Point(targetWidth, util.MathUtil.ceilDivide(scaledHeight, width));
                                    } else {
                                        maxSize = new Point(util.MathUtil.ceilDivide(scaledWidth, height), targetHeight);
                                    }

                                    int formatWidth = format.width;
                                    int pixelCount = formatWidth * height;
                                    // A format qualifies when each side is at least 98% of the
                                    // fitted size, truncated to int. The smallest qualifying pixel
                                    // count becomes the cap. Example: a fitted size of 1280x720
                                    // gives thresholds of 1254 and 705, so a 1280x720 format
                                    // qualifies with 921600 pixels.
                                    if (formatWidth >= (int) (maxSize.x * 0.98F)
                                            && height >= (int) (maxSize.y * 0.98F)
                                            && pixelCount < maxPixels) {
                                        maxPixels = pixelCount;
                                    }
                                }
                            }
                        }
                    } else {
                        maxPixels = Integer.MAX_VALUE;
                    }

                    collect.FrozenListBuilder builder = collect.FrozenLists.builder();
                    for (int i = 0; i < group.length; i++) {
                        media.Format format = group.formats[i];
                        int width = format.width;
                        int height;
                        int pixelCount;
                        // -1 marks an unknown dimension. Such formats get a pixelCount of -1 and
                        // are within size only when no cap was found.
                        if (width != -1 && (height = format.height) != -1) {
                            pixelCount = width * height;
                        } else {
                            pixelCount = -1;
                        }
                        // When a cap exists, a format is within size only if its pixel count is
                        // known and no larger than the cap. For example, a cap of 921600 admits
                        // 1280x720 and rejects 1920x1080 at 2073600.
                        boolean withinMaxSize = maxPixels == Integer.MAX_VALUE
                                || pixelCount != -1 && pixelCount <= maxPixels;
                        int support = formatSupport[i];
                        builder.add(new trackselection.VideoTrackInfo(groupIndex, group, i, parameters, support,
                                mixedSupport, withinMaxSize));
                    }

                    return builder.build();
                }
            default:
                {
                    collect.FrozenListBuilder builder = collect.FrozenLists.builder();

                    // Text entries need no size filtering. Each one takes target as its parameters
                    // and payload as the language string.
                    for (int i = 0; i < group.length; i++) {
                        int support = formatSupport[i];
                        trackselection.Parameters parameters = (trackselection.Parameters) target;
                        String language = (String) payload;
                        builder.add(new trackselection.TextTrackInfo(groupIndex, group, i, parameters, support, language));
                    }

                    return builder.build();
                }
        }
    }

    /**
     * Passes the listener the batch of events in value, together with the player from payload.
     * Each flag is paired with the event time the collector recorded for it. requireNonNull throws
     * NullPointerException if a flagged event has no recorded time, so those times must be stored
     * before the flags are dispatched.
     */
    @Override
    public void sendLoadResult(Object callback, media.FlagSet value) {
        analytics.AnalyticsListener listener = (analytics.AnalyticsListener) callback;
        SparseArray eventTimes = ((analytics.AnalyticsCollector) target).eventTimes;
        com.facebook.react.devsupport.F_2 events = new com.facebook.react.devsupport.F_2();
        events.a = value;
        SparseBooleanArray flags = value.flags;
        int size = flags.size();
        SparseArray array = new SparseArray<>(size);

        // value.get(i) gives the i-th flag present, and the pairs are appended in that order into
        // an array presized to the flag count.
        for (int i = 0; i < flags.size(); ++i) {
            int flag = value.get(i);
            analytics.EventTime eventTime = (analytics.EventTime) eventTimes.get(flag);
            Objects.requireNonNull(eventTime);
            array.append(flag, eventTime);
        }

        events.b = array;
        listener.onEvents((player.Player) payload, events);
    }

    /**
     * Forwards an availability notice to the listener in payload, passing the wrapper in target
     * instead of the raw reader, so the listener acquires images through that wrapper. Kind 1
     * carries a SafeImageWrapper; any other kind carries an ImageReaderAdapter.
     */
    @Override
    public void onImageAvailable(core.ImageReaderProxy reader) {
        switch (this.kind) {
            case 1:
                {
                    SafeImageWrapper wrapper = (SafeImageWrapper) target;
                    ((core.ImageAvailableListener) payload).onImageAvailable(wrapper);
                    return;
                }
            default:
                {
                    images.ImageReaderAdapter adapter = (images.ImageReaderAdapter) target;
                    ((core.ImageAvailableListener) payload).onImageAvailable(adapter);
                    return;
                }
        }
    }

    @Override
    public void h(com.facebook.react.uimanager.s_2 nodes) {
        ReanimatedModule.a((ReanimatedModule) target, (ArrayList) payload, nodes);
    }

    /**
     * Sends a parameters update to one controller callback, tagged with the host token and the
     * caller's sequence number. Kind 27 serializes track selection parameters with toBundle. Any
     * other kind builds a bundle of speed and pitch by hand. A RemoteException from the callback
     * propagates to the caller.
     */
    @Override
    public void replyToClient(session.ControllerCallback callback, int sequence) throws RemoteException {
        switch (this.kind) {
            case 27:
                callback.sendTrackSelectionParameters(((session.SessionHost) target).token, sequence,
                        ((media.TrackSelectionParameters) payload).toBundle());
                return;
            default:
                {
                    session.SessionHost host = (session.SessionHost) target;
                    media.PlaybackParameters parameters = (media.PlaybackParameters) payload;
                    Bundle bundle = new Bundle();
                    bundle.putFloat(media.PlaybackParameters.FIELD_SPEED, parameters.speed);
                    bundle.putFloat(media.PlaybackParameters.FIELD_PITCH, parameters.pitch);
                    callback.sendPlaybackParameters(host.token, sequence, bundle);
                    return;
                }
        }
    }

    /**
     * Calls end() on the animator in target, which jumps it to its final values and fires its end
     * callbacks instead of leaving it running. The cancellation is logged, together with the
     * operation from payload, only when the logging check passes.
     */
    @Override
    public void cancelAnimation() {
        androidx.fragment.app.Z_2 operation = (androidx.fragment.app.Z_2) payload;
        ((Animator) target).end();
        if (androidx.fragment.app.N_2.I(2)) {
            Log.v("FragmentManager", "Animator from operation " + operation + " has been canceled.");
        }
    }

    /**
     * Copies one matched option into the copier's mutable options and keeps the priority it had in
     * the source config, so later conflicts between options resolve the same way.
     */
    @Override
    public void onOptionMatched(core.ConfigOption option) {
        core.MutableOptions options = ((capture.OptionsCopier) target).options;
        core.Config config = (interop.CaptureOptions) payload;
        options.insertOption(option, config.getPriority(option), config.retrieve(option));
    }

    /**
     * Starts asynchronous work that will later complete callback, and returns a text label that
     * describes the work. Kind decides which job starts; nothing in any branch completes callback
     * synchronously.
     */
    @Override
    public Object initialize(concurrent.ResultCallback callback) {
        switch (this.kind) {
            case 0:
                {
                    CameraRuntime runtime = (CameraRuntime) target;
                    // The start time is taken here, before the task is queued, and handed to the
                    // task.
                    long elapsedRealtime = SystemClock.elapsedRealtime();
                    ReactContext context = (ReactContext) payload;
                    Executor executor = runtime.executor;
                    executor.execute(new InitTask(runtime, context, executor, 1, callback, elapsedRealtime));
                    return "CameraX initInternal";
                }
            case 2:
                {
                    SurfaceListener listener = (SurfaceListener) target;
                    ((AtomicReference) payload).set(callback);
                    return "SurfaceRequest-surface-recreation(" + listener.hashCode() + ")";
                }
            case 7:
                {
                    processing.SurfaceProcessor processor = (processing.SurfaceProcessor) target;
                    Map map = Collections.EMPTY_MAP;
                    RendererConfig config = (RendererConfig) payload;
                    // The setup task carries the callback, so the future completes when the
                    // processor runs that task, not when initialize returns.
                    processor.executeSafely(new core.DeferredTask(processor, config, callback),
                            new react.host.tasks.MarkerRunnable(4));
                    return "Init GlRenderer";
                }
            case 9:
                {
                    effects.EffectsProcessor processor = (effects.EffectsProcessor) target;
                    Map map = Collections.EMPTY_MAP;
                    RendererConfig config = (RendererConfig) payload;
                    // Same deferred setup as kind 7, handed to the effects processor instead.
                    processor.runSafely(new core.DeferredTask(processor, config, callback),
                            new react.host.tasks.MarkerRunnable(4));
                    return "Init GlRenderer";
                }
            case 12:
                {
                    video.VideoUseCase useCase = (video.VideoUseCase) target;
                    // Tags the capture builder with the callback's hash code under the
                    // stream-update key. The same hash appears in the returned label.
                    Integer tag = callback.hashCode();
                    SessionConfigBuilder builder = (SessionConfigBuilder) this.payload;
                    ((core.MutableTagBundle) builder.captureBuilder.tagBundle).tags
                            .put("androidx.camera.video.VideoCapture.streamUpdate", tag);
                    // The shared cancelled flag links the cancellation listener with the update
                    // callback that is registered on the builder next.
                    AtomicBoolean cancelled = new AtomicBoolean(false);
                    video.StreamUpdateCallback updateCallback = new video.StreamUpdateCallback(cancelled, callback, builder);
                    callback.addCancellationListener(new core.DeferredTask(cancelled, builder, updateCallback, 12),
                            executors.CameraExecutors.direct());
                    builder.captureBuilder.addCaptureCallback(updateCallback);
                    // %x prints the hash in hexadecimal; for example, 255 prints as 0xff.
                    return String.format("%s[0x%x]", "androidx.camera.video.VideoCapture.streamUpdate",
                            Integer.valueOf(callback.hashCode()));
                }
            default:
                {
                    // Hands the surface in payload to the holder's current surface request. The
                    // forwarder passes the request's result on to callback, using the direct
                    // executor.
                    preview.TextureViewHolder holder = (preview.TextureViewHolder) target;
                    logging.Logger.debug("TextureViewImpl", "Surface set on Preview.");
                    SurfaceListener request = holder.surfaceRequest;
                    exec.DirectExecutor executor = executors.CameraExecutors.direct();
                    processing.ResultForwarder forwarder = new processing.ResultForwarder(4, callback);
                    Surface surface = (Surface) payload;
                    request.provideSurface(surface, executor, forwarder);
                    return "provideSurface[request=" + holder.surfaceRequest + " surface=" + surface + "]";
                }
        }
    }
}
