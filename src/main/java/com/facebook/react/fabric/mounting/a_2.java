/*
 * A single Runnable carries an integer selector and two untyped operands, so one class can stand
 * for many small deferred actions. The constructors store the three values, and run() switches on
 * the selector, casts the operands to the types that branch expects and performs that one action.
 * Usually the first operand is the object acted on and the second is the argument, though some
 * branches swap these roles. Callers must pair each selector with the right operand types, because
 * a mismatch only shows up as a ClassCastException when run() executes. Any selector outside 0–28
 * falls to the default branch.
 */
package com.facebook.react.fabric.mounting;

import app.camera.PathStrings;
import camera.SurfaceListener;

import render.RenderSurface;

import listeners.SessionHolder;

import futures.CompletionSource;
import futures.ResultValue;

import tasks.TaskQueue;

import helpers.FutureUtils;
import helpers.Results;

import media.Period;
import media.Request;
import media.Timeline;

import dispatch.Dispatcher;
import app.dispatch.PostedAction;

import renderer.MediaRequest;
import renderer.MediaTask;
import renderer.PlaybackHost;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.os.ResultReceiver;
import android.view.View;
import android.view.ViewParent;

import androidx.core.view.D_2;
import androidx.core.view.e_2;

import common.Log2;
import common.Util;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.fabric.FabricUIManager;
import com.facebook.react.modules.blob.BlobCollector;
import com.facebook.react.modules.blob.BlobModule;
import com.facebook.react.modules.devloading.DevLoadingModule;
import com.imagepicker.b_2;
import com.swmansion.reanimated.ReanimatedModule;
import com.swmansion.reanimated.layoutReanimation.SharedTransitionManager;
import com.calvino.lan.MediaServer;
import com.calvino.remote.RemoteControlModule;

import preview.SurfaceRegistry;
import preview.TextureViewHolder;

import analytics.EventContext;
import analytics.EventDispatcher;
import analytics.EventPayload;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import loading.DataSourceStore;
import loading.LoadRequest;
import loading.ResourceHolder;

import loader.UriLoader;

import web.ProxyRequest;
import web.RequestWrapper;

import session.AdapterCallback;
import session.ControllerAdapter;
import session.ControllerCallback;
import session.ControllerInfo;
import session.ControllerKey;
import session.MediaControllerStub;
import session.MediaSessionImpl;
import session.SessionCallbackImpl;
import session.SessionImpl;
import session.SessionInfo;
import session.SessionResult;
import session.SessionState;
import session.SessionStubHost;

import player.ConnectionManager;
import player.EventHandler;
import player.MediaPeriodId;
import player.PeriodHolder;
import player.PlaybackException;
import player.PlayerImpl;
import player.PlayerMessage;
import player.UpdateMessage;

import compat.ComponentToken;
import compat.TokenStore;

import devsupport.RedBoxDialogManager;

import source.RequestArgs;

/**
 * Runs one of several small actions, selected by {@link #opcode}, on {@link #target} and
 * {@link #argument}.
 */
public final class a_2 implements Runnable {

    /**
     * Selector read once by run(): values 0 to 28 each pick one branch, and every other value
     * takes the default branch.
     */
    public final int opcode;
    /**
     * First operand, cast by each branch to the type it needs; for most branches it is the object
     * the action is applied to.
     */
    public final Object target;
    public final Object argument;

    /**
     * The parameter order here (target, opcode, argument) differs from the field order, so the
     * selector is the middle argument.
     */
    public a_2(Object target, int opcode, Object argument) {
        this.opcode = opcode;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        // Used only by selector 12. It starts true and is cleared when the update lands exactly
        // where the pending discontinuity already put playback, or when no discontinuity is
        // pending.
        boolean needsSeek = true;
        switch (opcode) {
            case 0:
                SurfaceMountingManager.b((SurfaceMountingManager) this.target, (View) argument);
                return;
            case 1:
                {
                    // Reports through the holder's callback c: on success it passes the response
                    // map built from the items and the holder's d and b; on a RuntimeException it
                    // passes an error map tagged "others" with the exception message.
                    List items = (List) argument;
                    b_2 holder = (b_2) target;
                    // getClass() throws NullPointerException on a null holder before any work
                    // starts.
                    holder.getClass();
                    try {
                        holder.c.invoke(Results.responseMap(items, holder.d, holder.b));
                    } catch (RuntimeException e) {
                        Object[] errorArgs = new Object[1];
                        Callback errorCallback = holder.c;
                        errorArgs[0] = Results.errorMap("others", e.getMessage());
                        errorCallback.invoke(errorArgs);
                    } finally {
                        // Clearing the callback in finally runs on both paths, so the same
                        // callback is not invoked by a later run.
                        holder.c = null;
                    }
                    return;
                }
            case 2:
                ReanimatedModule.b((ReanimatedModule) this.target, (FabricUIManager) argument);
                return;
            case 3:
                ReanimatedModule.c((ReanimatedModule) this.target, (ReactApplicationContext) argument);
                return;
            case 4:
                SharedTransitionManager.a((SharedTransitionManager) this.target, (ViewParent) argument);
                return;
            case 5:
                MediaServer.handleClient((MediaServer) this.target, (Socket) argument);
                return;
            case 6:
                // The operand roles are reversed here: target is the ServerSocket and argument is
                // the MediaServer.
                MediaServer.acceptConnections((ServerSocket) this.target, (MediaServer) argument);
                return;
            case 7:
                RemoteControlModule.enterPipMode((Promise) this.target, (Activity) argument);
                return;
            case 8:
                ((SurfaceRegistry) ((e_2) target).b).callbacks.dispatch((SurfaceListener) argument);
                return;
            case 9:
                {
                    TextureViewHolder holder = (TextureViewHolder) target;
                    SurfaceListener listener = holder.listener;
                    // The holder's listener is detached only when it is the very instance passed
                    // in argument, so a stale request cannot drop a newer listener.
                    if (listener != null && listener == (SurfaceListener) argument) {
                        holder.listener = null;
                        holder.listenerFuture = null;
                    }
                    RenderSurface surface = holder.surface;
                    // The surface is released whether or not the listener matched.
                    if (surface != null) {
                        surface.release();
                        holder.surface = null;
                    }
                    return;
                }
            case 10:
                {
                    Runnable task = (Runnable) argument;
                    TaskQueue queue = (TaskQueue) target;
                    queue.getClass();
                    try {
                        // scheduleNext() sits in finally, so the queue moves to its next task even
                        // when this task throws; without that the queue would stall.
                        task.run();
                    } finally {
                        queue.scheduleNext();
                    }
                    return;
                }
            case 11:
                BlobCollector.a((ReactApplicationContext) this.target, (BlobModule) argument);
                return;
            case 12:
                {
                    PlayerImpl player = (PlayerImpl) target;
                    UpdateMessage update = (UpdateMessage) argument;
                    // Subtracts this update's acknowledgements from the pending count; state is
                    // applied only when the count reaches zero. For example, pending 3 minus 2
                    // leaves 1 and only the discontinuity flag is recorded, and a later update
                    // acknowledging 1 brings it to 0 and applies the update.
                    int remaining = player.pendingOperationAcks -= update.operationAcks;
                    // The discontinuity reason is recorded even while acks remain, so the last
                    // reason seen before the count hits zero is the one passed on.
                    if (update.positionDiscontinuity) {
                        player.pendingDiscontinuityReason = update.discontinuityReason;
                        player.pendingDiscontinuity = true;
                    }
                    if (remaining == 0) {
                        Timeline newTimeline = ((MediaPeriodId) update.playbackInfo).timeline;
                        // When the timeline changes from non-empty to empty, the masking window
                        // and position are reset.
                        if (!player.playbackInfo.timeline.isEmpty() && newTimeline.isEmpty()) {
                            player.maskingWindowIndex = -1;
                            player.maskingPositionMs = 0L;
                        }
                        if (!newTimeline.isEmpty()) {
                            // Each source holder receives its own sub-timeline by index;
                            // checkState requires the two lists to have the same length, so the
                            // index loop stays in range.
                            List periodHolders = Arrays.asList(((ConnectionManager) newTimeline).timelines);
                            Log2.checkState(periodHolders.size() == player.mediaSourceHolders.size());
                            for (int i = 0; i < periodHolders.size(); i++) {
                                ((PeriodHolder) player.mediaSourceHolders.get(i)).timeline = (Timeline) periodHolders.get(i);
                            }
                        }
                        boolean hadPendingReset = player.pendingDiscontinuity;
                        long newPositionUs = -9223372036854775807L;
                        if (hadPendingReset) {
                            // Same period and a position equal to the recorded discontinuity
                            // position means playback is already there, so no seek is requested.
                            if (((MediaPeriodId) update.playbackInfo).periodArgs.equals(player.playbackInfo.periodArgs) && ((MediaPeriodId) update.playbackInfo).positionUs == player.playbackInfo.discontinuityPositionUs) {
                                needsSeek = false;
                            }
                            if (needsSeek) {
                                // For a non-ad period in a non-empty timeline, the period's
                                // offsetUs is added to the position. For example, a position of
                                // 5,000,000 with an offset of 1,000,000 gives 6,000,000. Otherwise
                                // the position is used unchanged.
                                if (!newTimeline.isEmpty() && !((MediaPeriodId) update.playbackInfo).periodArgs.isAd()) {
                                    MediaPeriodId mediaPeriodId = (MediaPeriodId) update.playbackInfo;
                                    RequestArgs args = mediaPeriodId.periodArgs;
                                    long eventPositionUs = mediaPeriodId.positionUs;
                                    Object periodUid = args.periodUid;
                                    Period period = player.period;
                                    newTimeline.getPeriod(periodUid, period);
                                    newPositionUs = eventPositionUs + period.offsetUs;
                                } else {
                                    newPositionUs = ((MediaPeriodId) update.playbackInfo).positionUs;
                                }
                            }
                        } else {
                            // With no pending discontinuity, the position stays at the sentinel
                            // one above Long.MIN_VALUE and no seek is requested.
                            newPositionUs = -9223372036854775807L;
                            needsSeek = false;
                        }
                        // Cleared before updatePlaybackInfo, so a later update does not see this
                        // discontinuity as still pending.
                        player.pendingDiscontinuity = false;
                        player.updatePlaybackInfo((MediaPeriodId) update.playbackInfo, 1, needsSeek, player.pendingDiscontinuityReason, newPositionUs, -1, false);
                    }
                    return;
                }
            case 13:
                {
                    PlayerMessage message = (PlayerMessage) argument;
                    ((EventHandler) this.target).getClass();
                    try {
                        if (false) {
                            throw (PlaybackException) null;
                        }
                        synchronized (message) {}
                        try {
                            // markAsProcessed runs in finally, so the message is marked processed
                            // even when its target throws.
                            message.target.handleMessage(message.type, message.payload);
                        } finally {
                            message.markAsProcessed(true);
                        }
                        return;
                    } catch (PlaybackException e) {
                        Log2.error("ExoPlayerImplInternal", "Unexpected error delivering message on external thread.", e);
                        throw new RuntimeException(e);
                    }
                }
            case 14:
                {
                    SessionHolder holder = (SessionHolder) target;
                    holder.getClass();
                    int sdkInt = Util.SDK_INT;
                    EventDispatcher dispatcher = holder.eventListener.player.analytics;
                    EventContext context = dispatcher.currentContext();
                    // Sends the string from argument inside a payload built against the
                    // dispatcher's current context, and the same context is also passed to send.
                    dispatcher.send(context, 1012, new EventPayload(context, (String) argument, 3));
                    return;
                }
            case 15:
                {
                    MediaRequest request = (MediaRequest) argument;
                    SessionHolder holder = ((PlaybackHost) ((D_2) target).b).sessionHolder;
                    Handler handler = holder.handler;
                    // Without a handler the request is dropped; otherwise it is posted as a
                    // MediaTask, not run on this thread.
                    if (handler != null) {
                        handler.post(new MediaTask(holder, request, 1));
                    }
                    return;
                }
            case 16:
                {
                    PostedAction action = (PostedAction) target;
                    Dispatcher dispatcher = action.owner;
                    // Acts only while the dispatcher still has references and the action has not
                    // been cancelled. The acquired result is stored on the action before the
                    // action joins the dispatcher's list.
                    if (dispatcher.referenceCount != 0 && !action.cancelled) {
                        Looper looper = dispatcher.looper;
                        // getClass() here fails fast with NullPointerException if the dispatcher
                        // has no looper.
                        looper.getClass();
                        Request request = (Request) argument;
                        action.callback = dispatcher.acquire(looper, action.key, request, false);
                        dispatcher.actions.add(action);
                    }
                    return;
                }
            case 17:
                DevLoadingModule.a((DevLoadingModule) this.target, (String) argument);
                return;
            case 18:
                {
                    e_2 holder = ((ResourceHolder) target).owner;
                    LoadRequest request = (LoadRequest) argument;
                    ((UriLoader) ((DataSourceStore) holder.b).manager.loaders.get(request.key)).stop(true);
                    return;
                }
            case 19:
                {
                    ProxyRequest proxy = ((RequestWrapper) target).request;
                    String url = proxy.getUrl();
                    // The proxy receives both the new string from argument and its own current URL.
                    proxy.handleUrl((String) argument, url);
                    return;
                }
            case 20:
                {
                    UriLoader loader = (UriLoader) target;
                    // The loading flag is reset before load() is called with the URI from argument.
                    loader.loading = false;
                    loader.load((Uri) argument);
                    return;
                }
            case 21:
                {
                    ControllerAdapter adapter = (ControllerAdapter) target;
                    // Once the adapter is released the callback is skipped, so callbacks never see
                    // a released adapter.
                    if (!adapter.released) {
                        ((AdapterCallback) argument).accept(adapter);
                    }
                    return;
                }
            case 22:
                {
                    SessionState state = (SessionState) target;
                    SessionImpl impl = state.impl;
                    SessionInfo info = (SessionInfo) argument;
                    // The info and its callback are stored, and the callback is registered, before
                    // the legacy stub publishes.
                    state.info = info;
                    SessionCallbackImpl callback = new SessionCallbackImpl(state, info);
                    info.addListener(callback);
                    state.callback = callback;
                    try {
                        if (false) {
                            throw (RemoteException) null;
                        }
                        // A RemoteException from publishing is only logged, so the session still
                        // goes active and its player info and commands are still set.
                        impl.legacyStub.publish(0, info);
                    } catch (RemoteException e) {
                        Log2.error("MediaSessionImpl", "Exception in using media1 API", e);
                    }
                    TokenStore tokens = impl.tokens;
                    // Marks the compat session active before the player info and available
                    // commands are derived from the new info.
                    tokens.compat.session.setActive(true);
                    Iterator iterator = tokens.listeners.iterator();
                    if (iterator.hasNext()) {
                        throw PathStrings.unexpectedElement(iterator);
                    }
                    state.playerInfo = info.buildPlayerInfo();
                    state.applyCommands(info.getAvailableCommands());
                    return;
                }
            case 23:
                {
                    ((SessionState) this.target).getClass();
                    ((Runnable) argument).run();
                    return;
                }
            case 24:
                {
                    // Completes the waiting CompletionSource with the session state's isActive()
                    // result.
                    Boolean result = ((SessionState) this.target).isActive();
                    ((CompletionSource) argument).set(result);
                    return;
                }
            case 25:
                {
                    Future future = (ResultValue) target;
                    SessionResult sessionResult;
                    // Always yields a SessionResult: the future's value on success, code 1 when
                    // the command was cancelled, and code -1 when it failed or the wait was
                    // interrupted.
                    fetch: {
                        Exception failure;
                        try {
                            sessionResult = (SessionResult) future.get();
                            Log2.checkNotNull(sessionResult, "SessionResult must not be null");
                            break fetch;
                        } catch (CancellationException e) {
                            Log2.warn("MediaSessionLegacyStub", "Custom command cancelled", e);
                            sessionResult = new SessionResult(1);
                            break fetch;
                        } catch (ExecutionException e) {
                            failure = e;
                        } catch (InterruptedException e) {
                            failure = e;
                        }
                        Log2.warn("MediaSessionLegacyStub", "Custom command failed", failure);
                        sessionResult = new SessionResult(-1);
                    }
                    Bundle resultExtras = sessionResult.extras;
                    ((ResultReceiver) argument).send(sessionResult.resultCode, resultExtras);
                    return;
                }
            case 26:
                {
                    SessionState state = (SessionState) target;
                    ControllerKey key = state.currentController();
                    Intent intent = (Intent) argument;
                    // With no current controller, a fallback key is built from the intent's
                    // component package, or from the fixed service name when the intent has no
                    // component.
                    if (key == null) {
                        ComponentName component = intent.getComponent();
                        String packageName = component != null ? component.getPackageName()
                                : "androidx.media3.session.MediaSessionService";
                        key = new ControllerKey(new ComponentToken(packageName, -1, -1), 1004001300, 6, false, null, Bundle.EMPTY);
                    }
                    // An intent the session does not handle is only logged and then ignored.
                    if (!state.handleMediaButtonIntent(key, intent)) {
                        Log2.info("MSessionService", "Ignored unrecognized media button intent.");
                    }
                    return;
                }
            case 27:
                {
                    HashMap controllers = ((MediaSessionImpl) target).controllerFutures;
                    ControllerInfo info = (ControllerInfo) argument;
                    // Removing the entry first drops it from the map whatever happens next.
                    // cancel(false) returns false when the future can no longer be cancelled,
                    // usually because it already completed, and only then is there a stub to
                    // release.
                    Future future = (ResultValue) controllers.remove(info);
                    if (future != null && !future.cancel(false)) {
                        MediaControllerStub stub;
                        release: {
                            Exception failure;
                            try {
                                stub = (MediaControllerStub) FutureUtils.getDone(future);
                                break release;
                            } catch (CancellationException e) {
                                failure = e;
                            } catch (ExecutionException e) {
                                failure = e;
                            }
                            // A future that ended in failure has no stub to release, so the
                            // failure is logged and the owner's controller is cleared before
                            // returning.
                            Log2.warn("MediaController", "MediaController future failed (so we couldn't release it)", failure);
                            info.owner.controller = null;
                            return;
                        }
                        stub.release();
                    }
                    // Reached when there was no entry, when the cancel succeeded, or after the
                    // stub was released; each of these paths clears the owner's controller.
                    info.owner.controller = null;
                    return;
                }
            case 28:
                {
                    SessionStubHost host = (SessionStubHost) target;
                    host.getClass();
                    // Maps the callback's binder to a registered controller and removes that
                    // controller; unknown binders are ignored.
                    IBinder binder = ((ControllerCallback) argument).asBinder();
                    RedBoxDialogManager manager = host.manager;
                    ControllerKey key = manager.getController(binder);
                    if (key != null) {
                        manager.removeController(key);
                    }
                    return;
                }
            default:
                ((SessionStubHost) this.target).manager.onDisconnected((ControllerKey) argument);
                return;
        }
    }

    /**
     * Fixes the selector at 23, so run() only executes the task held in argument; the controller
     * argument is not stored.
     */
    public a_2(SessionState state, ControllerKey controller, Runnable task) {
        this.opcode = 23;
        this.target = state;
        this.argument = task;
    }
}
