/*
 * Adapts many callback interfaces onto one class and forwards each call to the object held in
 * target. Where one interface serves several uses, kind, fixed at construction, picks the branch,
 * and that branch casts target to the type it expects. A caller must pair each kind with a
 * matching target, or the first call throws ClassCastException. Some branches pass work on to new
 * dispatchers or DispatchRunnable objects built with other kinds. For example, camera shutdown
 * creates a kind 5 dispatcher so that the repository's deinit completer is kept on the repository.
 */
package app.camera;

import android.content.ClipData;
import android.media.Image;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.SystemClock;
import android.util.Log;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.UIManager;
import com.facebook.react.bridge.UIManagerProvider;
import com.facebook.react.defaults.DefaultComponentsRegistry;
import com.facebook.react.fabric.ComponentFactory;
import com.facebook.react.fabric.FabricUIManagerProviderImpl;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;

public final class CallbackDispatcher implements futures.CompleterResolver, ImageConsumer, capture.ImageAvailableListener, tracks.TrackEntryFactory, extractor.SampleIndexMapper, UIManagerProvider, concurrent.AsyncFunction, functions.ValueConsumer, com.facebook.react.uimanager.g0_2, util.EventInvoker, tasks.SuccessListener, tasks.FailureListener, tasks.CompleteListener, util.Callback {
    /**
     * Chooses the branch in methods that switch on it; methods without a switch ignore it.
     */
    public final int kind;
    /**
     * The receiver that every method casts and forwards to; its expected type depends on the
     * method and on kind.
     */
    public final Object target;

    public CallbackDispatcher(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onFailure(Exception e) {
        // The failure is logged and then passed to the scan callback reached through target.
        Log.e("CodeScannerPipeline", "Failed to process Image!", e);
        ((scanner.ScanCallback) ((com.facebook.soloader.p_2) target).b).onError(e);
    }

    /**
     * Builds a ClipData from the committed content's description and URI, adds the link URI and
     * extras, and hands it to the edit view in target. Returns true only when that final call
     * yields null.
     */
    public boolean commitContent(compat.CompatHolder holder, int flags, Bundle bundle) {
        int sdkInt = Build.VERSION.SDK_INT;
        // Read permission on the content URI is requested before the content is passed on.
        if (sdkInt >= 25 && (flags & 1) != 0) {
            try {
                ((inputcontent.InputContent) holder.value).requestPermission();
            } catch (Exception e) {
                Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", e);
                // If the permission request throws, the content is never passed on and the commit
                // reports false.
                return false;
            }
            Parcelable parcelable = (Parcelable) ((inputcontent.InputContent) holder.value).unwrap();
            // The caller's bundle is copied, not written into; a null bundle is replaced by a
            // fresh one.
            bundle = bundle == null ? new Bundle() : new Bundle(bundle);
            bundle.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", parcelable);
        }
        inputcontent.InputContent inputContent = (inputcontent.InputContent) holder.value;
        ClipData clipData = new ClipData(inputContent.getDescription(), new ClipData.Item(inputContent.getContentUri()));
        androidx.core.view.c_2 builder;
        // From API 31 one builder type is used; older levels build the other type and set its
        // fields directly, with the same clip and the value 2.
        if (sdkInt >= 31) {
            builder = new compat.CompatHolder(clipData, 2);
        } else {
            androidx.core.view.d_2 legacyBuilder = new androidx.core.view.d_2();
            builder = legacyBuilder;
            legacyBuilder.b = clipData;
            legacyBuilder.c = 2;
        }
        builder.t(inputContent.getLinkUri());
        builder.o(bundle);
        return androidx.core.view.V_2.k((widget.ContentEditText) target, builder.l()) == null;
    }

    @Override
    public void accept(Object obj) {
        int kind = this.kind;
        subtitles.TimedCues timedCues = (subtitles.TimedCues) obj;
        // Kind 19 encodes the cues into a sample for the writer; every other kind only appends the
        // cues to a list builder.
        switch (kind) {
            case 19:
                subtitles.CueWriter writer = (subtitles.CueWriter) target;
                writer.getClass();
                subtitles.CueSample sample = new subtitles.CueSample(timedCues.startTimeUs, cueformat.CueEncoder.encode(timedCues.cues, timedCues.durationUs));
                // The sample is queued every time, even when it is not written now.
                writer.pendingSamples.add(sample);
                long seekTimeUs = writer.seekTimeUs;
                // When seekTimeUs holds that constant, every sample is written; otherwise only
                // samples starting at or after it are. For example, with a seek of 5000000 a cue
                // at 4000000 is queued but not written, and one at 5000000 is written.
                if (seekTimeUs == -9223372036854775807L || timedCues.startTimeUs >= seekTimeUs) {
                    writer.writeSample(sample);
                    return;
                }
                return;
            default:
                ((collections.ListBuilder) target).add(timedCues);
                return;
        }
    }

    @Override
    public Object transform(Object obj) {
        // Returns the item unchanged; calling getClass on target only makes a null target throw
        // NullPointerException here.
        playback.PlaybackItem item = (playback.PlaybackItem) obj;
        ((playback.PlaybackSource) target).getClass();
        return item;
    }

    @Override
    public void onSuccess(Object obj) {
        ((events.EventSink) target).deliver(obj);
    }

    @Override
    public void invoke(Object obj) {
        int kind = this.kind;
        player.PlayerListener listener = (player.PlayerListener) obj;
        // Kind 28 reports target as audio attributes; any other kind reports target as cues.
        switch (kind) {
            case 28:
                listener.onAudioAttributesChanged((player.AudioSettings) target);
                return;
            default:
                listener.onCues((text.CueSet) target);
                return;
        }
    }

    @Override
    public UIManager createUIManager(ReactApplicationContext reactApplicationContext) {
        checks.NullChecks.checkParameter(reactApplicationContext, "reactApplicationContext");
        ComponentFactory componentFactory = new ComponentFactory();
        DefaultComponentsRegistry.register(componentFactory);
        support.NativeHost host = (defaults.DefaultNativeHost) target;
        com.facebook.react.uimanager.K0_2 viewManagers = host.getLazyViewManagersEnabled()
                ? new com.facebook.react.uimanager.K0_2(new compat.CompatHolder(24, host))
                : new com.facebook.react.uimanager.K0_2(host.getReactInstanceManager().h(reactApplicationContext));
        return new FabricUIManagerProviderImpl(componentFactory, viewManagers).createUIManager(reactApplicationContext);
    }

    @Override
    public collections.FrozenList createEntries(int i, player.TrackGroupInfo group, int[] trackSupport) {
        // Makes one entry per track in the group, each paired with trackSupport at the same index,
        // so trackSupport must hold at least group.length values.
        collections.ListBuilder builder = collections.FrozenSequence.builder();
        for (int trackIndex = 0; trackIndex < group.length; trackIndex++) {
            int support = trackSupport[trackIndex];
            builder.add(new tracks.TrackEntry(i, group, trackIndex, (tracks.TrackParameters) target, support));
        }
        return builder.build();
    }

    @Override
    public long toSampleIndex(long timeUs) {
        extractor.StreamFormat format = (extractor.StreamFormat) target;
        // Converts microseconds to a sample index as rate times time over one million, clamped to
        // 0..sampleCount-1. For example, 44100 Hz at 500000 us gives 22050, and a negative time
        // gives 0.
        return util.Numbers.clamp((format.sampleRate * timeUs) / 1000000, 0L, format.sampleCount - 1);
    }

    @Override
    public void onImageAvailable(capture.ImageSource source) {
        // Kind 2 counts the image as pending under the processor's lock and then processes it
        // outside the lock; other kinds forward the latest image to an image writer.
        switch (this.kind) {
            case 2: {
                QueuedImageProcessor processor = (QueuedImageProcessor) target;
                synchronized (processor.lock) {
                    processor.pendingCount++;
                }
                processor.processImage(source);
                return;
            }
            default: {
                reprocessing.ImageWriterForwarder forwarder = (reprocessing.ImageWriterForwarder) target;
                Object lock = forwarder.lock;
                synchronized (lock) {
                    // A closed forwarder returns without acquiring an image; a null image or a
                    // missing inner Image also queues nothing.
                    if (!forwarder.closed) {
                        CameraImage cameraImage = source.acquireLatestImage();
                        if (cameraImage != null) {
                            Image image = cameraImage.getImage();
                            if (image != null) {
                                if (forwarder.overrideTimestamp) {
                                    long timestamp = forwarder.timestamp;
                                    // A stored timestamp of -1 leaves the image's own timestamp in
                                    // place.
                                    if (timestamp != -1L) {
                                        image.setTimestamp(timestamp);
                                    }
                                }
                                forwarder.imageWriter.queueInputImage(image);
                            }
                        }
                    }
                }
                return;
            }
        }
    }

    @Override
    public Object attachCompleter(futures.Completer completer) {
        // Each kind stores the completer on target or hands it on, then returns a label describing
        // the future.
        switch (this.kind) {
            case 0: {
                CameraRuntime runtime = (CameraRuntime) target;
                repository.CameraRepository cameraRepository = runtime.cameraRepository;
                Object lock = cameraRepository.lock;
                async.ListenableResult deinitFuture;
                synchronized (lock) {
                    // With no cameras, the existing deinit future is reused, or an already
                    // completed one when none exists.
                    if (((LinkedHashMap) cameraRepository.cameras).isEmpty()) {
                        deinitFuture = (futures.CompleterFuture) cameraRepository.deinitFuture;
                        if (deinitFuture == null) {
                            deinitFuture = concurrent.ImmediateFutures.COMPLETED;
                        }
                    } else {
                        deinitFuture = (futures.CompleterFuture) cameraRepository.deinitFuture;
                        if (deinitFuture == null) {
                            // A new deinit future is made only once; its kind 5 dispatcher keeps
                            // the completer on the repository, and later shutdowns reuse the
                            // stored future.
                            deinitFuture = adapters.FutureAdapter.getFuture(new CallbackDispatcher(5, cameraRepository));
                            cameraRepository.deinitFuture = deinitFuture;
                        }
                        ((HashSet) cameraRepository.releasingCameras).addAll(((LinkedHashMap) cameraRepository.cameras).values());
                        for (capture.CameraHandle camera : (Collection<capture.CameraHandle>) ((LinkedHashMap) cameraRepository.cameras).values()) {
                            camera.release().addListener(new DispatchRunnable(cameraRepository, 12, camera), executors.CameraExecutors.directExecutor());
                        }
                        ((LinkedHashMap) cameraRepository.cameras).clear();
                    }
                }
                // Runs outside the repository lock: a listener carrying the shutdown completer
                // runs on the runtime executor once the deinit future finishes.
                deinitFuture.addListener(new DispatchRunnable(runtime, 1, completer), runtime.executor);
                return "CameraX shutdownInternal";
            }
            case 5: {
                repository.CameraRepository cameraRepository = (repository.CameraRepository) target;
                synchronized (cameraRepository.lock) {
                    cameraRepository.deinitCompleter = completer;
                }
                return "CameraRepository-deinit";
            }
            case 6: {
                fetch.FetchTask task = (fetch.FetchTask) target;
                task.getClass();
                // The completer goes to a runnable on the background executor; the label adds the
                // uptime at the moment of attaching.
                executors.CameraExecutors.backgroundExecutor().execute(new DispatchRunnable(task, 16, completer));
                return task + " [fetch@" + SystemClock.uptimeMillis() + "]";
            }
            case 9: {
                surface.SettableResult result = (surface.SettableResult) target;
                result.completer = completer;
                return "SettableFuture hashCode: " + result.hashCode();
            }
            case 10:
                ((surface.SurfaceOutput) target).closeCompleter = completer;
                return "SurfaceOutputImpl close future complete";
            case 15: {
                audio.AudioInput input = (audio.AudioInput) target;
                // The release work is queued on the input's own executor along with the completer.
                input.executor.execute(new support.SupportRunnable(input, 14, completer));
                return "AudioSource-release";
            }
            default:
                ((preview.TextureViewPreview) target).nextFrameCompleter.set(completer);
                return "textureViewImpl_waitForNextFrame";
        }
    }

    @Override
    public void onComplete(tasks.Task it) {
        checks.NullChecks.checkParameter(it, "it");
        ((SizedImage) target).close();
    }

    @Override
    public String s(String eventName) {
        return ((UIManager) target).resolveCustomDirectEventName(eventName);
    }

    @Override
    public void consume(SizedImage image) {
        ((ImageConsumer) target).consume(image);
    }

    @Override
    public async.ListenableResult apply(Object obj) {
        // Kind 14 delegates to a future function; other kinds ignore the input and return the
        // preview implementation's next-frame future.
        switch (kind) {
            case 14:
                return (async.ListenableResult) ((mapping.FutureFunction) target).call(obj);
            default:
                Void ignored = (Void) obj;
                return ((preview.PreviewSession) target).implementation.waitForNextFrame();
        }
    }
}
