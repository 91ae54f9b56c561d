/*
 * Packs one of many deferred actions into a single Runnable. kind picks a branch in run, and
 * target, payload and data are untyped slots that each branch casts to the types it expects. The
 * actions cover audio, DRM and source event dispatch, media session controller and notification
 * setup, dialog display, surface sync, camera focus, zoom and capture callbacks, and disk cache
 * writes. Branches share no state. A kind that does not match the supplied objects fails with
 * ClassCastException only when run executes, not at construction.
 */
package app.media.core;

import base.RequestMonitor;
import base.SwitchRunnable;

import futures.FutureFactory;

import android.graphics.Rect;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.params.MeteringRectangle;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.ArrayMap;
import android.util.Log;
import android.util.Rational;
import android.view.AttachedSurfaceControl;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.SurfaceView;

import com.facebook.react.bridge.Callback;
import com.facebook.react.modules.dialog.DialogModule;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import session.ConnectionStub;
import session.ConnectionTask;
import session.ControllerFuture;
import session.ControllerImpl;
import session.ControllerInfo;
import session.ControllerListener;
import session.ControllerStartTask;
import session.CustomCommandTask;
import session.MediaButtonHandler;
import session.NotificationHelper;
import session.PlayerCommands;
import session.PlayerTask;
import session.PlayerWrapper;
import session.SessionBinder;
import session.SessionCallback;
import session.SessionCommand;
import session.SessionCommands;
import session.SessionController;
import session.SessionHandle;
import session.SessionImpl;
import session.SessionResult;
import session.SessionService;
import session.SessionToken;

import camera.FocusMeteringControl;
import camera.FocusResultListener;
import camera.ZoomImpl;
import camera.ZoomStateImpl;

/**
 * Runs one of several deferred tasks, chosen by {@code kind}.
 */
public final class TaskRunnable implements Runnable {
    /**
     * Branch selector for run: 0 to 15 pick the matching case, and every other value runs the
     * default source event dispatch.
     */
    public final int kind;
    /**
     * The three slots hold different types for each kind and the constructor does not check them,
     * so the caller must match each slot to the casts of the chosen branch.
     */
    public final Object target;
    public final Object payload;
    public final Object data;

    public TaskRunnable(Object target, Object payload, Object data, int kind) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
        this.data = data;
    }

    /**
     * Fixes kind at 2, the custom session command branch. The helper argument is not kept; the
     * controller, action and arguments fill target, payload and data.
     */
    public TaskRunnable(NotificationHelper helper, SessionController controller, String customAction, Bundle args) {
        this.kind = 2;
        this.target = controller;
        this.payload = customAction;
        this.data = args;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                // Same event lookup as PlaybackCommandTask, but sends event 1009 with a
                // FormatChangedEvent wrapping the event time, the format from payload and the
                // evaluation from data.
                common.AudioEventDispatcher dispatcher = (common.AudioEventDispatcher) this.target;
                dispatcher.getClass();
                int sdkInt = util.Util.SDK_INT;
                analytics.EventCollector collector = dispatcher.listener.player.analytics;
                analytics.EventTime eventTime = collector.currentEventTime();
                collector.sendEvent(eventTime, 1009, new analytics.FormatChangedEvent(eventTime, (formats.Format) this.payload, (player.FormatEvaluation) this.data, 1));
                return;
            }
            case 1: {
                // Reports the exception in data to the listener in payload, tagged with the
                // dispatcher's index and periodId.
                drm.DrmEventDispatcher drmDispatcher = (drm.DrmEventDispatcher) this.target;
                ((drm.DrmEventListener) this.payload).onDrmSessionManagerError(drmDispatcher.index, drmDispatcher.periodId, (Exception) this.data);
                return;
            }
            case 2: {
                SessionController controller = (SessionController) this.target;
                controller.verifyThread();
                ControllerImpl impl = controller.impl;
                // Searches the available commands while connected and SessionCommands.EMPTY
                // otherwise. A match needs commandCode 0 and an equal customAction, and the first
                // one found ends the loop.
                Iterator it = (impl.isConnected() ? impl.availableCommands : SessionCommands.EMPTY).commands.iterate();
                String customAction = (String) this.payload;
                SessionCommand match = null;
                while (it.hasNext()) {
                    SessionCommand next = (SessionCommand) it.next();
                    if (next.commandCode == 0 && next.customAction.equals(customAction)) {
                        match = next;
                        break;
                    }
                }
                // Without a match the branch returns quietly, sending nothing and notifying no
                // callback.
                if (match != null) {
                    controller.verifyThread();
                    // Membership is checked again against the same connected-or-EMPTY set before
                    // building the command that carries the Bundle from data.
                    SessionCommands commands = impl.isConnected() ? impl.availableCommands : SessionCommands.EMPTY;
                    commands.getClass();
                    if (commands.commands.contains(match)) {
                        SessionCommand command = new SessionCommand(customAction, (Bundle) this.data);
                        Bundle bundle = Bundle.EMPTY;
                        controller.verifyThread();
                        concurrent.ResultFuture result;
                        if (impl.isConnected()) {
                            SessionBinder binder = null;
                            CustomCommandTask task = new CustomCommandTask(impl, command);
                            SessionCommands available = impl.availableCommands;
                            available.getClass();
                            // If the new command is not in the available set, a warning is logged
                            // and binder stays null, yet dispatchCommand is still called with it.
                            if (!available.commands.contains(command)) {
                                util.Diagnostics.warn("MCImplBase", "Controller isn't allowed to call custom session command:".concat(customAction));
                            } else {
                                binder = impl.binder;
                            }
                            result = impl.dispatchCommand(binder, task, false);
                        } else {
                            // A disconnected controller gets an already finished future holding
                            // SessionResult(-100), so the callback below still runs.
                            result = FutureFactory.immediate(new SessionResult(-100));
                        }
                        callbacks.CustomCommandCallback resultCallback = new callbacks.CustomCommandCallback(customAction, false);
                        concurrent.DirectExecutor directExecutor = concurrent.DirectExecutor.INSTANCE;
                        // Both the connected and disconnected paths end here, so
                        // CustomCommandCallback always gets the outcome for this action.
                        result.addListener(new concurrent.CallbackRunnable(result, 0, resultCallback), directExecutor);
                    }
                }
                return;
            }
            case 3: {
                SessionImpl sessionImpl = (SessionImpl) this.target;
                ((Runnable) this.payload).run();
                sessionImpl.legacyStub.controllers.remove((ControllerInfo) this.data);
                return;
            }
            case 4: {
                MediaButtonHandler handler = (MediaButtonHandler) this.target;
                // The key event from data goes straight to the session only when the session
                // handles media buttons for this controller. Otherwise a ConnectionTask with code
                // 1 is dispatched through the connection stub to the controller's remote user.
                if (handler.session.handlesMediaButtons((ControllerInfo) this.payload)) {
                    handler.session.dispatchMediaButton((KeyEvent) this.data, false);
                } else {
                    SessionImpl sessionImpl = handler.session;
                    ControllerInfo info = (ControllerInfo) this.payload;
                    // getClass() here and on stub acts as a null check before the dispatch.
                    info.remoteUser.getClass();
                    ConnectionStub stub = sessionImpl.connectionStub;
                    stub.getClass();
                    stub.dispatch(1, new ConnectionTask(stub, 1), info.remoteUser, true);
                }
                // Cleared on both paths, so the handler holds no pending event after this runs.
                handler.pendingEvent = null;
                return;
            }
            case 5: {
                SessionService service = (SessionService) this.target;
                NotificationHelper helper = (NotificationHelper) this.payload;
                HashMap controllers = helper.controllers;
                SessionHandle handle = (SessionHandle) this.data;
                boolean containsKey = controllers.containsKey(handle);
                SessionImpl sessionImpl = handle.session;
                // Only the first call for a handle builds a controller; later calls skip straight
                // to setting the notification listener.
                if (!containsKey) {
                    SessionService helperService = helper.service;
                    ControllerListener listener = new ControllerListener(helperService, handle);
                    Bundle hints = new Bundle();
                    // The hints carry this flag set to true and are copied into connectionHints
                    // for the new controller.
                    hints.putBoolean("androidx.media3.session.MediaNotificationManager", true);
                    SessionToken token = sessionImpl.token;
                    helperService.getClass();
                    token.getClass();
                    Bundle emptyBundle = Bundle.EMPTY;
                    int sdkInt = util.Util.SDK_INT;
                    if (Looper.myLooper() == null) {
                        Looper.getMainLooper();
                    }
                    Bundle connectionHints = new Bundle(hints);
                    Looper mainLooper = Looper.getMainLooper();
                    mainLooper.getClass();
                    ControllerFuture future = new ControllerFuture(mainLooper);
                    token.impl.getClass();
                    // The controller is bound to the main looper and reports through future, which
                    // ControllerStartTask receives along with the controller.
                    SessionController controller = new SessionController(helperService, token, connectionHints, listener, mainLooper, future);
                    // postOrRun starts the controller via a main-looper handler. The future is put
                    // into controllers right after, before its listener is attached on
                    // helper.mainExecutor, so a second call for the same handle already finds it.
                    util.Util.postOrRun(new Handler(mainLooper), new ControllerStartTask(future, controller, 0));
                    controllers.put(handle, future);
                    future.addListener(new SwitchRunnable(10, helper, future, listener, handle), helper.mainExecutor);
                }
                // Runs whether or not a controller was created, replacing any earlier
                // notificationListener on the session.
                sessionImpl.notificationListener = new androidx.core.view.e_2(21, service);
                return;
            }
            case 6: {
                SessionImpl sessionImpl = (SessionImpl) this.target;
                // A released session ignores the task; otherwise PlayerCommands.execute runs the
                // PlayerTask from data against the session's player wrapper.
                if (!sessionImpl.isReleased()) {
                    PlayerWrapper playerWrapper = sessionImpl.player;
                    SessionCallback sessionCallback = (SessionCallback) this.payload;
                    PlayerTask task = (PlayerTask) this.data;
                    sessionCallback.getClass();
                    PlayerCommands.execute(playerWrapper, task);
                }
                return;
            }
            case 7:
                // Hands the dialog manager, the arguments Bundle and the React Native Callback to
                // DialogModule unchanged.
                DialogModule.a((dialog.DialogManager) this.target, (Bundle) this.payload, (Callback) this.data);
                return;
            case 8: {
                surface.SurfaceSyncHelper syncHelper = (surface.SurfaceSyncHelper) this.target;
                AttachedSurfaceControl rootSurfaceControl = ((SurfaceView) this.payload).getRootSurfaceControl();
                // A null root surface control makes the branch do nothing, and the runnable in
                // data is not run either.
                if (rootSurfaceControl != null) {
                    // A new sync group is stored in syncHelper.syncGroup and must accept the root
                    // surface control, or checkState fails. The data runnable then runs, and only
                    // after it is a transaction from TransactionFactory handed to
                    // SurfaceApi.applyOnDraw.
                    util.Diagnostics.checkState((syncHelper.syncGroup = sync.SyncGroups.create()).add(rootSurfaceControl, new tasks.SwitchTask(4)));
                    ((Runnable) this.data).run();
                    analytics.SurfaceApi.applyOnDraw(rootSurfaceControl, TransactionFactory.create());
                }
                return;
            }
            case 9: {
                collections.CallbackRegistry registry = ((camera.CameraControlImpl) this.target).captureCallbacks;
                // The callback set and the executor map are both keyed by the capture callback
                // from data, so each registered callback is paired with the executor from payload.
                // Adding the same callback again keeps one set entry and replaces its executor.
                HashSet callbackSet = (HashSet) registry.callbacks;
                capture.CaptureCallback captureCallback = (capture.CaptureCallback) this.data;
                callbackSet.add(captureCallback);
                ((ArrayMap) registry.executors).put(captureCallback, (Executor) this.payload);
                return;
            }
            case 10: {
                camera.ScreenFlashTask flashTask = (camera.ScreenFlashTask) this.target;
                flashTask.getClass();
                logging.Logger.debug("Camera2CapturePipeline", "ScreenFlashTask#preCapture: invoking applyScreenFlashUi");
                long currentTimeMillis = System.currentTimeMillis();
                // The screen flash deadline is three seconds from now: a clock of 10,000 ms gives
                // 13,000 ms.
                long deadline = TimeUnit.SECONDS.toMillis(3L) + currentTimeMillis;
                // The listener is read from the AtomicReference when this runs, so the flash
                // receives whatever was stored there last.
                state.ScreenFlashListener flashListener = (state.ScreenFlashListener) ((AtomicReference) this.payload).get();
                flashTask.screenFlash.apply(deadline, flashListener);
                ((completer.Completer) this.data).set(null);
                return;
            }
            case 11: {
                FocusMeteringControl control = (FocusMeteringControl) this.target;
                completer.Completer resultCompleter = (completer.Completer) this.payload;
                base.FocusMeteringAction action = (base.FocusMeteringAction) this.data;
                // With the camera inactive, the completer fails with CanceledException and no
                // focus state is touched.
                if (!control.active) {
                    resultCompleter.setException(new base.CanceledException("Camera is not active."));
                    return;
                }
                Rect rect = ((ZoomImpl) control.cameraControl.zoomControl.zoomImpl).cropSensorRegion();
                Rational rational;
                // Points are mapped using the preview aspect ratio when one is set, and otherwise
                // the crop region's own ratio; a 4000 by 3000 crop gives 4000/3000, which is 4:3.
                if (control.previewAspectRatio != null) {
                    rational = control.previewAspectRatio;
                } else {
                    Rect cropRegion = ((ZoomImpl) control.cameraControl.zoomControl.zoomImpl).cropSensorRegion();
                    rational = new Rational(cropRegion.width(), cropRegion.height());
                }
                List afPoints = (List) action.afPoints;
                Integer maxAfRegions = (Integer) control.cameraControl.characteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AF);
                // AF, AE and AWB are each capped by the camera's maximum region count, with an
                // absent key read as 0. They pass 1, 2 and 4 respectively as the last argument.
                List afRectList = control.meteringRectangles(afPoints, maxAfRegions == null ? 0 : maxAfRegions.intValue(), rational, rect, 1);
                List aePoints = (List) action.aePoints;
                Integer maxAeRegions = (Integer) control.cameraControl.characteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AE);
                List aeRectList = control.meteringRectangles(aePoints, maxAeRegions == null ? 0 : maxAeRegions.intValue(), rational, rect, 2);
                List awbPoints = (List) action.awbPoints;
                Integer maxAwbRegions = (Integer) control.cameraControl.characteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AWB);
                List awbRectList = control.meteringRectangles(awbPoints, maxAwbRegions == null ? 0 : maxAwbRegions.intValue(), rational, rect, 4);
                // Fails only when all three lists are empty; one usable list is enough to go on.
                if (afRectList.isEmpty() && aeRectList.isEmpty() && awbRectList.isEmpty()) {
                    resultCompleter.setException(new IllegalArgumentException("None of the specified AF/AE/AWB MeteringPoints is supported on this camera."));
                    return;
                }
                control.cameraControl.removeResultListener(control.resultListener);
                // A focus request still pending is failed with CanceledException and cleared, so
                // only the newest request's completer remains.
                completer.Completer previous = control.focusCompleter;
                if (previous != null) {
                    previous.setException(new base.CanceledException("Cancelled by another startFocusAndMetering()"));
                    control.focusCompleter = null;
                }
                control.cameraControl.removeResultListener(null);
                // Pending auto-cancel and timeout tasks from the earlier request are cancelled
                // before new ones are scheduled, so at most one of each is held at a time.
                Future future = control.autoCancelHandle;
                if (future != null) {
                    future.cancel(true);
                    control.autoCancelHandle = null;
                }
                control.focusCompleter = resultCompleter;
                MeteringRectangle[] emptyRectangles = FocusMeteringControl.EMPTY_RECTANGLES;
                MeteringRectangle[] afRects = (MeteringRectangle[]) afRectList.toArray(emptyRectangles);
                MeteringRectangle[] aeRects = (MeteringRectangle[]) aeRectList.toArray(emptyRectangles);
                MeteringRectangle[] awbRects = (MeteringRectangle[]) awbRectList.toArray(emptyRectangles);
                FocusResultListener oldListener = control.resultListener;
                camera.CameraControlImpl cameraControl = control.cameraControl;
                cameraControl.removeResultListener(oldListener);
                Future autoCancel = control.autoCancelHandle;
                if (autoCancel != null) {
                    autoCancel.cancel(true);
                    control.autoCancelHandle = null;
                }
                Future timeout = control.timeoutHandle;
                if (timeout != null) {
                    timeout.cancel(true);
                    control.timeoutHandle = null;
                }
                control.afRects = afRects;
                control.aeRects = aeRects;
                control.awbRects = awbRects;
                long sessionUpdateId;
                // With AF rectangles, focus resets to in progress and triggerFocus runs after
                // updateSession. Without them, focus is marked completed but not succeeded, and no
                // trigger is sent.
                if (afRects.length > 0) {
                    control.focusing = true;
                    control.focusCompleted = false;
                    control.focusSucceeded = false;
                    sessionUpdateId = cameraControl.updateSession();
                    control.triggerFocus(true);
                } else {
                    control.focusing = false;
                    control.focusCompleted = true;
                    control.focusSucceeded = false;
                    sessionUpdateId = cameraControl.updateSession();
                }
                control.focusState = 0;
                // The new FocusResultListener gets the id returned by updateSession and whether
                // supportedAfMode(1) returned exactly 1.
                boolean autoFocusMode = cameraControl.supportedAfMode(1) == 1;
                cameraControl.addResultListener(control.resultListener = new FocusResultListener(control, autoFocusMode, sessionUpdateId));
                // sessionId is bumped, for example from 4 to 5, and both timeout tasks capture the
                // new value. The 5000 ms timeout is always scheduled.
                long sessionId = control.sessionId + 1L;
                control.sessionId = sessionId;
                camera.FocusTimeoutTask timeoutTask = new camera.FocusTimeoutTask(control, sessionId, 2);
                TimeUnit unit = TimeUnit.MILLISECONDS;
                executor.SequentialScheduler scheduler = control.scheduler;
                control.timeoutHandle = scheduler.schedule(timeoutTask, 5000L, unit);
                long autoCancelDuration = action.autoCancelDurationMs;
                // Auto-cancel is scheduled only for a positive duration; zero or negative leaves
                // autoCancelHandle null.
                if (autoCancelDuration > 0L) {
                    control.autoCancelHandle = scheduler.schedule(new camera.FocusTimeoutTask(control, sessionId, 3), autoCancelDuration, unit);
                }
                return;
            }
            case 12: {
                common.ZoomController zoomController = (common.ZoomController) this.target;
                completer.Completer zoomCompleter = (completer.Completer) this.payload;
                // Only requested.zoomRatio is used: when active it is applied together with
                // zoomCompleter, and then updateSession is called.
                state.ZoomState requested = (state.ZoomState) this.data;
                // When inactive, the zoom is reset to 1.0 and copied under the zoom state's lock.
                // The copy is posted outside the lock, and the request fails with
                // CanceledException.
                if (!zoomController.active) {
                    state.ZoomState current;
                    synchronized ((ZoomStateImpl) zoomController.zoomState) {
                        ((ZoomStateImpl) zoomController.zoomState).setZoom(1.0f);
                        current = state.ZoomState.copyOf((ZoomStateImpl) zoomController.zoomState);
                    }
                    zoomController.postZoomState(current);
                    zoomCompleter.setException(new base.CanceledException("Camera is not active."));
                    return;
                }
                ((ZoomImpl) zoomController.zoomImpl).setZoomRatio(requested.zoomRatio, zoomCompleter);
                ((camera.CameraControlImpl) zoomController.cameraControl).updateSession();
                return;
            }
            case 13: {
                resource.EncodedResource encoded = (resource.EncodedResource) this.data;
                cache.DiskCacheWriter writer = (cache.DiskCacheWriter) this.target;
                // Null checks on the captured writer and key fail with the names this$0 and $key
                // before any write.
                checks.Preconditions.checkParameterNotNull(writer, "this$0");
                cache.PendingWrites pendingWrites = writer.pendingWrites;
                keys.CacheKey key = (keys.CacheKey) this.payload;
                checks.Preconditions.checkParameterNotNull(key, "$key");
                // The finally block runs even when write throws, so the pending entry for key is
                // always released and encoded always closed. checkNotNull comes first, so a null
                // encoded fails there before release.
                try {
                    writer.write(key, encoded);
                } finally {
                    checks.Preconditions.checkNotNull(encoded);
                    pendingWrites.release(key, encoded);
                    encoded.close();
                }
                return;
            }
            // Forwards onSurfacePrepared to the wrapped callback, with the session from payload
            // and the surface from data.
            case 14:
                ((callback.StateCallbackAdapter) this.target).callback.onSurfacePrepared((CameraCaptureSession) this.payload, (Surface) this.data);
                return;
            case 15: {
                RequestMonitor monitor = (RequestMonitor) this.target;
                monitor.getClass();
                // Logs the finished listener and the monitor, then removes the future in data from
                // the monitor's listener list.
                Log.d("RequestMonitor", "RequestListener " + ((camera.RequestListener) this.payload) + " done " + monitor);
                ((List) monitor.listeners).remove((completer.CompleterFuture) this.data);
                return;
            }
            default: {
                // Any kind not matched above lands here and delivers the load event in data to the
                // listener in payload, with the dispatcher's index and periodId.
                dispatch.SourceEventDispatcher sourceDispatcher = (dispatch.SourceEventDispatcher) this.target;
                ((source.SourceEventListener) this.payload).onEvent(sourceDispatcher.index, (source.PeriodId) sourceDispatcher.periodId, (source.LoadEvent) this.data);
                return;
            }
        }
    }
}
