/*
 * Wraps one deferred action and up to four untyped arguments in a Runnable, so the action can be
 * handed to an executor or handler and run later. The integer type passed at construction decides
 * how run casts target and arg1 to arg3, and which action it then performs. The actions include
 * media-session connection handling, camera capture callbacks, dialogs, progress text, surface
 * release and plain forwarding calls. A wrong type or a wrong argument order is not caught at
 * construction; it only shows up as a ClassCastException when run reaches the matching case. The
 * fields are final, so running the same instance again repeats the action with the same arguments.
 */
package app.camera;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.modules.camera.ImageStoreManager;
import com.facebook.react.uimanager.ViewGroupManager;
import com.swmansion.reanimated.layoutReanimation.ReanimatedNativeHierarchyManager;
import com.calvino.remote.RemoteControlModule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import capture.CameraCallbackHolder;
import common.ControllerInfoHolder;
import common.RenderSurface;
import errors.ErrorInfo;
import futures.CompletionSource;
import futures.ResultValue;
import holders.RequestHolder;
import listeners.IListener;
import logging.Logger;
import media.BinderStub;
import media.ConnectedSessionManager;
import media.ConnectionDecision;
import media.ConnectionInfo;
import media.ControllerBinder;
import media.ControllerCallback;
import media.ControllerInfo;
import media.ControllerKey;
import media.LegacyControllerCallback;
import media.MediaControllerStub;
import media.MediaSessionImpl;
import media.MediaSessionParams;
import media.PendingSession;
import media.ResultSender;
import media.SessionExtras;
import media.SessionHolder;
import media.SessionInfo;
import media.SessionLocalInfo;
import media.SessionPolicy;
import media.SessionRequest;
import media.SessionState;
import metadata.MediaMetadataHolder;
import permissions.PermissionCancelListener;
import permissions.PermissionClickListener;
import playback.PlaybackExtras;
import redbox.RedBoxHandler;
import requests.RequestArgs;
import requests.RequestCallback;
import requests.RequestExecutor;
import state.DialogStateHolder;
import surface.SurfaceTextureRef;
import util.Log2;
import util.ThrowingConsumer;

/**
 * Runs one of several deferred actions; {@link #type} selects the action and
 * the remaining fields hold its arguments.
 */
public final class TaskRunnable implements Runnable {

    /**
     * The meaning of target and of each arg depends only on type. Each case casts them in its own
     * fixed order, so the caller must fill the slots in exactly that order. Any type outside 0 to
     * 17 goes to the default request branch instead of failing.
     */
    public final int type;
    public final Object target;
    public final Object arg1;
    public final Object arg2;
    public final Object arg3;

    /**
     * Stores the values as given, with no checks. A null or mismatched argument is only found when
     * run casts or uses it.
     */
    public TaskRunnable(int type, Object target, Object arg1, Object arg2, Object arg3) {
        this.type = type;
        this.target = target;
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.arg3 = arg3;
    }

    @Override
    public final void run() {
        // Each case casts the fields back to its own types, does one action and returns. No case
        // falls through to the next.
        switch (type) {
            case 0: {
                // Type 0 forwards session, executor and listener to the owner's connect, unchanged
                // and in that order.
                ConnectionManager owner = (ConnectionManager) this.target;
                SessionHandle session = (SessionHandle) this.arg1;
                ExecutorService executor = (ExecutorService) this.arg2;
                IListener listener = (IListener) this.arg3;
                owner.connect(session, executor, listener);
                return;
            }
            case 1: {
                Integer progress = (Integer) this.target;
                Integer total = (Integer) this.arg1;
                com.facebook.react.devsupport.v_2 holder = (com.facebook.react.devsupport.v_2) this.arg2;
                String status = (String) this.arg3;
                // The suffix stays empty when progress or total is null, or when total is zero or
                // negative. That check also keeps the division below from dividing by zero.
                String percent = "";
                if (progress != null && total != null && total.intValue() > 0) {
                    // The cast to float is applied to progress before the division, so the
                    // division is not integer division. For example, progress 37 and total 200
                    // give 37/200*100 = 18.5, formatted as " 18.5%" with one decimal. The default
                    // locale may use a different decimal separator.
                    percent = String.format(Locale.getDefault(), " %.1f%%", Arrays.copyOf(new Object[]{Float.valueOf((float) progress.intValue() / total.intValue() * 100)}, 1));
                }
                TextView textView = (TextView) holder.c;
                // Text is set only when the view exists. With a null status and the example above,
                // the label reads "Loading 18.5%…".
                if (textView != null) {
                    textView.setText((status == null ? "Loading" : status) + percent + "\u2026");
                }
                return;
            }
            case 2: {
                String message = (String) this.arg1;
                com.facebook.react.devsupport.Q_2[] stack = (com.facebook.react.devsupport.Q_2[]) this.arg2;
                ErrorInfo errorInfo = (ErrorInfo) this.arg3;
                com.facebook.react.devsupport.a_2 self = (com.facebook.react.devsupport.a_2) this.target;
                // The new values are stored before the dialog check. So even when a dialog is
                // already showing and the code returns early, the target still holds the latest
                // message, stack and error info.
                self.i = message;
                self.j = stack;
                self.k = errorInfo;
                // The handler is created once, tagged and cached in q. Later reports reuse it
                // instead of building another.
                if (self.q == null) {
                    RedBoxHandler redBoxHandler = new RedBoxHandler();
                    redBoxHandler.owner = self;
                    redBoxHandler.state = new DialogStateHolder();
                    redBoxHandler.setTag("RedBox");
                    self.q = redBoxHandler;
                }
                RedBoxHandler existing = self.q;
                if (existing != null) {
                    Dialog redBoxDialog = (com.facebook.react.devsupport.C_2) existing.dialog;
                    // When the handler's dialog is already showing, the case returns without
                    // calling show a second time.
                    if (redBoxDialog != null && redBoxDialog.isShowing()) {
                        return;
                    }
                }
                RedBoxHandler handler = self.q;
                if (handler != null) {
                    handler.show();
                    return;
                }
                return;
            }
            case 3: {
                ArrayList viewsToAdd = (ArrayList) this.target;
                View wrapperView = (View) this.arg1;
                ViewGroupManager viewGroupManager = (ViewGroupManager) this.arg2;
                ViewGroup parentView = (ViewGroup) this.arg3;
                // Type 3 forwards the four values to the static e unchanged.
                ReanimatedNativeHierarchyManager.e(viewsToAdd, wrapperView, viewGroupManager, parentView);
                return;
            }
            case 4: {
                String scriptUrl = (String) this.target;
                String scriptName = (String) this.arg1;
                RemoteControlModule module = (RemoteControlModule) this.arg2;
                Promise promise = (Promise) this.arg3;
                // Type 4 forwards URL, name, module and promise to loadDevScript unchanged. The
                // promise is passed on without being settled here.
                RemoteControlModule.loadDevScript(scriptUrl, scriptName, module, promise);
                return;
            }
            case 5: {
                TextureViewImpl textureViewImpl = (TextureViewImpl) this.target;
                Surface surface = (Surface) this.arg1;
                SurfaceTextureRef surfaceTexture = (SurfaceTextureRef) this.arg2;
                SurfaceRequest surfaceRequest = (SurfaceRequest) this.arg3;
                // getClass acts as a null check. A null textureViewImpl throws here, before the
                // log line and before any release happens.
                textureViewImpl.getClass();
                Logger.debug("TextureViewImpl", "Safe to release surface.");
                // The render surface is notified and cleared before the Surface itself is
                // released. Clearing the field means a later run of this task does not notify the
                // same object twice.
                RenderSurface renderSurface = textureViewImpl.renderSurface;
                if (renderSurface != null) {
                    renderSurface.onReleased();
                    textureViewImpl.renderSurface = null;
                }
                surface.release();
                // Each field is cleared only if it still holds the exact object captured in this
                // task. If a newer texture or request has replaced it since, the newer one is left
                // in place.
                if (textureViewImpl.surfaceTexture == surfaceTexture) {
                    textureViewImpl.surfaceTexture = null;
                }
                if (textureViewImpl.surfaceRequest == surfaceRequest) {
                    textureViewImpl.surfaceRequest = null;
                    return;
                }
                return;
            }
            case 6: {
                Callback onErrorCallback = (Callback) this.arg2;
                Callback onSuccessCallback = (Callback) this.arg3;
                // Type 6 forwards the string and both callbacks to the static a, in
                // error-then-success order.
                ImageStoreManager.a((ImageStoreManager) this.target, (String) this.arg1, onErrorCallback, onSuccessCallback);
                return;
            }
            case 7: {
                Activity activity = (Activity) this.target;
                String origin = (String) this.arg1;
                String resources = (String) this.arg2;
                // Type 7 builds the title from the two strings, as origin + " wants to use your "
                // + resources.
                AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                    .setTitle(origin + " wants to use your " + resources)
                    .setMessage("Your answer is remembered for this site. Change it from the padlock in the address bar.");
                Consumer decisionCallback = (Consumer) this.arg3;
                // Allow, Block and cancel are all wired to the same consumer. The codes 0 and 1
                // tell the two buttons apart, and cancel has its own listener.
                builder.setPositiveButton("Allow", new PermissionClickListener(0, decisionCallback))
                    .setNegativeButton("Block", new PermissionClickListener(1, decisionCallback))
                    .setOnCancelListener(new PermissionCancelListener(decisionCallback))
                    .show();
                return;
            }
            case 8: {
                RedBoxHandler handler = (RedBoxHandler) this.target;
                AtomicBoolean done = (AtomicBoolean) this.arg1;
                SessionRequest networkResponse = (SessionRequest) this.arg2;
                AtomicBoolean skipped = (AtomicBoolean) this.arg3;
                // Type 8 checks done and delivers while holding the owner's monitor. Another
                // thread that sets done under the same lock cannot slip in between the check and
                // the delivery. If done is already set, the response is not delivered and skipped
                // records that.
                synchronized (handler.owner) {
                    if (!done.get()) {
                        handler.deliver(networkResponse);
                    } else {
                        skipped.set(true);
                    }
                }
                return;
            }
            case 9: {
                MediaSessionImpl sessionImpl = (MediaSessionImpl) this.target;
                Bundle extras = (Bundle) this.arg2;
                MediaControllerStub controllerStub = (MediaControllerStub) this.arg3;
                // getClass null-checks the handler. Type 9 then wraps the command in TaskRunnable2
                // and hands it to the session's executor, so the command runs there rather than
                // inline.
                sessionImpl.handler.getClass();
                app.media.core.TaskRunnable2 runnable = new app.media.core.TaskRunnable2(sessionImpl, controllerStub, (String) this.arg1, extras);
                sessionImpl.executor.execute(runnable);
                return;
            }
            case 10: {
                ConnectionInfo controllerInfo = (ConnectionInfo) this.arg2;
                ControllerInfo controller = (ControllerInfo) this.arg3;
                MediaSessionImpl sessionImpl = (MediaSessionImpl) this.target;
                final PendingSession pendingSession = (PendingSession) this.arg1;
                // getClass throws here if the session is null, before the pending session is read.
                sessionImpl.getClass();
                try {
                    // The zero timeout means the pending session must already be complete. If it
                    // is not done yet, TimeoutException is thrown and the controller is removed.
                    MediaControllerStub controllerStub = (MediaControllerStub) pendingSession.get(0L, TimeUnit.MILLISECONDS);
                    // The notification update runs only when addSession returns true. The stub
                    // connects either way.
                    if (sessionImpl.addSession(controller)) {
                        ControllerInfo notifiedController = controllerInfo.controller;
                        controllerInfo.service.onUpdateNotificationInternal(notifiedController, false);
                    }
                    controllerStub.connect(controllerInfo);
                    return;
                } catch (CancellationException e) {
                    sessionImpl.service.removeSession(controller);
                    return;
                } catch (ExecutionException | InterruptedException | TimeoutException e) {
                    sessionImpl.service.removeSession(controller);
                    return;
                }
            }
            case 11: {
                ControllerKey controllerKey = (ControllerKey) this.arg2;
                // The decision is written to the reference before signal is called. A thread woken
                // by the signal therefore finds the value already set, not null.
                ConnectionDecision decision = ((SessionHolder) this.target).session.decideConnection(controllerKey);
                AtomicReference atomicReference = (AtomicReference) this.arg1;
                atomicReference.set(decision);
                final DialogStateHolder condition = (DialogStateHolder) this.arg3;
                condition.signal();
                return;
            }
            case 12: {
                ConnectedSessionManager stub = (ConnectedSessionManager) this.target;
                ControllerKey controller = (ControllerKey) this.arg1;
                SessionState session = (SessionState) this.arg2;
                ControllerCallback callback = (ControllerCallback) this.arg3;
                // connected becomes true only after onConnected returns without throwing. Every path
                // that leaves without connected set ends in onDisconnected, either in the catch block
                // or after the try.
                RedBoxHandler controllers = stub.controllers;
                boolean connected = false;
                try {
                    // The pending entry is removed first, so the controller leaves the pending set
                    // whether it is accepted or rejected.
                    stub.pendingControllers.remove(controller);
                    // For a released session, all the work below is skipped and the controller is
                    // disconnected.
                    if (!session.isReleased()) {
                        ControllerBinder binder = (ControllerBinder) controller.binder;
                        Log2.checkNotNull(binder);
                        IBinder iBinder = binder.remote.asBinder();
                        ConnectionDecision decision = session.decideConnection(controller);
                        // A rejected decision still goes ahead when the controller is trusted. It
                        // is then replaced by an accepting decision with the DEFAULT policy and
                        // metadata and null extras.
                        if (decision.accepted || controller.trusted) {
                            ConnectionDecision connectionDecision = decision;
                            if (!decision.accepted) {
                                SessionPolicy sessionPolicy = SessionPolicy.DEFAULT;
                                MediaMetadataHolder playerCommands = MediaMetadataHolder.DEFAULT;
                                connectionDecision = new ConnectionDecision(true, sessionPolicy, playerCommands, null, null);
                            }
                            // A repeated request is only logged. addController still runs with the
                            // new decision.
                            if (controllers.isConnected(controller)) {
                                Log2.warn("MediaSessionStub", "Controller " + controller + " has sent connection request multiple times");
                            }
                            controllers.addController(iBinder, controller, connectionDecision.sessionPolicy, connectionDecision.playerCommands);
                            ControllerInfoHolder controllerInfo = controllers.getControllerInfo(controller);
                            // If there is no info after adding, a warning is logged and the
                            // controller is disconnected below.
                            if (controllerInfo == null) {
                                Log2.warn("MediaSessionStub", "Ignoring connection request from unknown controller info");
                            } else {
                                SessionInfo player = session.player;
                                SessionLocalInfo playerInfo = stub.createPlayerInfo(player.snapshot());
                                PlaybackExtras playbackExtras = connectionDecision.allowedCommands;
                                // When the decision gives no allowed commands, the session's
                                // default commands are used. The token extras fall back to the
                                // default extras in the same way.
                                if (playbackExtras == null) {
                                    playbackExtras = session.defaultCommands;
                                }
                                PlaybackExtras allowedSessionCommands = playbackExtras;
                                SessionPolicy sessionPolicy = connectionDecision.sessionPolicy;
                                MediaMetadataHolder playerCommands = connectionDecision.playerCommands;
                                MediaMetadataHolder customLayout = player.getCustomLayout();
                                SessionExtras sessionExtras = session.token.sessionExtras;
                                sessionExtras.getClass();
                                Bundle defaultExtras = session.defaultExtras;
                                // The Bundle copy constructor copies the session extras' mappings
                                // into a new bundle. Changes made through the params do not alter
                                // the token's own bundle.
                                Bundle extrasCopy = new Bundle(sessionExtras.extras);
                                Bundle tokenExtras = connectionDecision.tokenExtras;
                                if (tokenExtras == null) {
                                    tokenExtras = defaultExtras;
                                }
                                MediaSessionParams params = new MediaSessionParams(1004001300, 4, stub, null, allowedSessionCommands, sessionPolicy, playerCommands, customLayout, extrasCopy, tokenExtras, playerInfo);
                                // The released state is checked again right before sending, after
                                // the params have been built.
                                if (!session.isReleased()) {
                                    try {
                                        int sequence = controllerInfo.nextSequence();
                                        // Legacy callbacks get an empty bundle that holds only a
                                        // binder wrapping the params. Other callbacks get the
                                        // params serialized for the controller's version.
                                        Bundle connectionResult = callback instanceof LegacyControllerCallback ? new Bundle() : params.toBundle(controller.controllerVersion);
                                        if (callback instanceof LegacyControllerCallback) {
                                            connectionResult.putBinder(MediaSessionParams.BINDER_KEY, new BinderStub(params));
                                        }
                                        callback.onConnected(sequence, connectionResult);
                                        connected = true;
                                    } catch (RemoteException e) {
                                    }
                                    // onPostConnect runs only after a successful send. It is
                                    // skipped for system controllers when skipSystemControllers is
                                    // set.
                                    if (connected && (!session.skipSystemControllers || !SessionState.isSystemController(controller))) {
                                        session.callback.onPostConnect(session.mediaSession, controller);
                                    }
                                    if (connected) {
                                        return;
                                    }
                                }
                            }
                        }
                    }
                } catch (Throwable th) {
                    // Disconnect the controller unless the connection was completed
                    if (!connected) {
                        // Any RemoteException from onDisconnected is ignored, so the original
                        // throwable is the one rethrown.
                        try {
                            callback.onDisconnected();
                        } catch (RemoteException e) {
                        }
                    }
                    throw th;
                }
                // Reached by every path that did not send a connection: released session,
                // rejection, missing info or a failed send.
                try {
                    callback.onDisconnected();
                } catch (RemoteException e) {
                }
                return;
            }
            case 13: {
                SessionState sessionState = (SessionState) this.target;
                ThrowingConsumer consumer = (ThrowingConsumer) this.arg2;
                ResultValue info = (ResultValue) this.arg3;
                CompletionSource completion = (CompletionSource) this.arg1;
                // The completion is always settled exactly once. A released session gives null and
                // the consumer is never called. Otherwise the result is null, or the throwable
                // from the consumer.
                if (sessionState.isReleased()) {
                    completion.set(null);
                    return;
                }
                try {
                    consumer.accept(info);
                    completion.set(null);
                    return;
                } catch (Throwable t) {
                    completion.setException(t);
                    return;
                }
            }
            case 14: {
                SessionState sessionState = (SessionState) this.target;
                // Type 14 sends the player, controller and list only while the session is not
                // released; otherwise it does nothing.
                if (!sessionState.isReleased()) {
                    SessionInfo player = sessionState.player;
                    ((ResultSender) this.arg1).send(player, (ControllerKey) this.arg2, (List) this.arg3);
                    return;
                }
                return;
            }
            // Types 15 to 17 pass the session, request and result or failure unchanged to the
            // wrapped capture callback. Only the method called differs: completed, progressed or
            // failed.
            case 15: {
                ((CameraCaptureSession.CaptureCallback) ((CameraCallbackHolder) this.target).callback)
                    .onCaptureCompleted(
                        (CameraCaptureSession) this.arg1,
                        (CaptureRequest) this.arg2,
                        (TotalCaptureResult) this.arg3);
                return;
            }
            case 16: {
                ((CameraCaptureSession.CaptureCallback) ((CameraCallbackHolder) this.target).callback)
                    .onCaptureProgressed(
                        (CameraCaptureSession) this.arg1,
                        (CaptureRequest) this.arg2,
                        (CaptureResult) this.arg3);
                return;
            }
            case 17: {
                ((CameraCaptureSession.CaptureCallback) ((CameraCallbackHolder) this.target).callback)
                    .onCaptureFailed(
                        (CameraCaptureSession) this.arg1,
                        (CaptureRequest) this.arg2,
                        (CaptureFailure) this.arg3);
                return;
            }
            // Every other type, including negative values, runs the executor with the holder's
            // requestId, args and callback.
            default: {
                ((RequestExecutor) this.arg1).execute(
                    ((RequestHolder) this.target).requestId,
                    (RequestArgs) this.arg2,
                    (RequestCallback) this.arg3);
                return;
            }
        }
    }

    /**
     * Sets type to 9 and puts the command, bundle and stub into the slots that case 9 reads: arg1,
     * arg2 and arg3.
     */
    public TaskRunnable(MediaSessionImpl mediaSessionImpl, ControllerInfo controllerInfo, String command, Bundle bundle, MediaControllerStub mediaControllerStub) {
        this.type = 9;
        this.target = mediaSessionImpl;
        this.arg1 = command;
        this.arg2 = bundle;
        this.arg3 = mediaControllerStub;
    }
}
