/*
 * Holds two captured objects whose types depend on kind, and invoke casts them and its argument to run
 * one of six callbacks. The camera-state and preview-stream bodies keep a boolean in the captured
 * m_2 so they dispatch a started or stopped event only when the state flips, and the camera-state
 * body also turns any reported error code into a typed camera error. The barcode body converts
 * scanned codes into a React event map and dispatches it through J7.b. The remaining bodies
 * forward to a video module, call a captured object with null, or evaluate a boolean test on a
 * C_2.
 */
package camera.events;

import A.f_2;
import A.g_2;
import A.u_2;

import M7.j;

import X5.J7;
import X5.X6_2;

import a8.m_2;

import android.graphics.Point;
import android.graphics.Rect;
import android.util.Log;

import com.brentvatne.exoplayer.ReactExoplayerView;
import com.brentvatne.react.VideoManagerModule;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.x_2;
import com.facebook.soloader.p_2;

import d7.E_2;
import d7.n_2;
import d7.r_2;

import h7.h_2;

import java.util.List;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import y7.B_2;
import y7.C_2;
import y7.H_2;
import y7.l_2;

// Callbacks with two captured values: camera state, scanned codes, preview stream state and others; kind selects the body.
public final class CameraCallback implements Function1 {
    public final int kind;
    /**
     * Type depends on kind, in branch order: a ReadableMap, an m_2 flag holder, a p_2, an m_2, a
     * p8.d_2 or an a8.n_2.
     */
    public final Object first;
    /**
     * Type depends on kind, in branch order: a VideoManagerModule, an r_2, a b7.a_2, an h_2, a
     * p8.c_2 or an H_2.
     */
    public final Object second;

    /**
     * Kind sits between the two captured values in the parameter list, so swapping arguments
     * changes which object each branch casts.
     */
    public CameraCallback(Object first, int kind, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public Object invoke(Object input) {
        switch (kind) {
            case 0:
                VideoManagerModule module = (VideoManagerModule) second;
                ReactExoplayerView player = (ReactExoplayerView) input;
                return VideoManagerModule.b((ReadableMap) first, module, player);
            case 1:
                f_2 state = (f_2) input;
                // Only state code 3 counts as running; every other code is treated as stopped,
                // whether or not an error is attached.
                boolean isRunning = state.a == 3;
                boolean hasError = state.b != null;
                Log.i("CameraSession", "Camera State: " + u_2.v(state.a) + " (has error: " + hasError + ")");
                m_2 wasRunningRef = (m_2) first;
                r_2 session = (r_2) second;
                h_2 view = session.b;
                // The flag persists across calls, so events fire on changes only: with the flag
                // false, a state with code 3 sends the started event and sets the flag true, and a
                // second such state sends nothing until a non-3 state arrives.
                boolean wasRunning = wasRunningRef.a;
                if (isRunning != wasRunning) {
                    if (isRunning) {
                        Log.i("CameraView", "invokeOnStarted()");
                        // The started and stopped branches differ only in the log line and the
                        // last A7.a_2 argument; both pass X6_2.e(view) and the view's id.
                        int viewId = X6_2.e(view);
                        J7.b(view, new A7.a_2(viewId, view.getId(), 23));
                    } else {
                        Log.i("CameraView", "invokeOnStopped()");
                        int viewId = X6_2.e(view);
                        J7.b(view, new A7.a_2(viewId, view.getId(), 24));
                    }
                    // Updated only when the running state changed, after its event has been
                    // dispatched.
                    wasRunningRef.a = isRunning;
                }
                // Error reporting does not depend on the running-state change: every state that
                // carries an error calls view.a, even if the same error was reported before.
                g_2 error = state.b;
                if (error != null) {
                    Throwable cause = error.b;
                    d7.m_2 cameraError;
                    // Codes 1 to 7 map to fixed domain, id and message triples with the original
                    // cause attached; code 3 and any unlisted code build an E_2 while the rest
                    // build an n_2, so a code of 9 becomes E_2(cause).
                    switch (error.a) {
                        case 1:
                            cameraError = new n_2("system", "max-cameras-in-use", "The maximum amount of Cameras available for simultaneous use has been reached!", cause);
                            break;
                        case 2:
                            cameraError = new n_2("device", "camera-already-in-use", "The given Camera Device is already in use!", cause);
                            break;
                        case 3:
                            cameraError = new E_2("session", "recoverable-error", "An unknown error occurred while creating the Camera Session, but the Camera can recover from it.", cause);
                            break;
                        case 4:
                            cameraError = new n_2("session", "invalid-output-configuration", "Failed to configure the Camera Session because the output/stream configurations are invalid!", cause);
                            break;
                        case 5:
                            cameraError = new n_2("system", "camera-is-restricted", "Camera functionality is not available because it has been restricted by the operating system, possibly due to a device policy.", cause);
                            break;
                        case 6:
                            cameraError = new n_2("device", "fatal-error", "An unknown fatal error occurred in the Camera HAL! Try restarting the phone.", cause);
                            break;
                        case 7:
                            cameraError = new n_2("system", "do-not-disturb-bug", "The Camera Device could not be opened because of a bug in Android 9 (API 28) when do-not-disturb mode is enabled! Either update your Android version, or disable do-not-disturb.", cause);
                            break;
                        default:
                            cameraError = new E_2(cause);
                            break;
                    }
                    view.a(cameraError);
                }
                // Returns j.a whatever was dispatched, so the result carries no information about
                // the state.
                return j.a;
            case 2:
                List<Y6.a_2> barcodes = (List) input;
                // An empty list skips everything, so no event with an empty codes array is ever
                // sent.
                Intrinsics.checkNotNull(barcodes);
                if (!barcodes.isEmpty()) {
                    h_2 cameraView = (h_2) ((p_2) first).b;
                    b7.a_2 frameInfo = (b7.a_2) second;
                    WritableArray codes = Arguments.createArray();
                    Intrinsics.checkNotNullExpressionValue(codes, "createArray(...)");

                    for (Y6.a_2 barcode : barcodes) {
                        WritableMap map = Arguments.createMap();
                        Intrinsics.checkNotNullExpressionValue(map, "createMap(...)");
                        W6.a_2 codeTypes = f7.d_2.b;
                        int format = barcode.a.getFormat();
                        // Formats above 4096 and zero are folded to -1, which the switch maps to
                        // UNKNOWN; in-range values that are not one of the listed powers of two,
                        // such as 3, also end up UNKNOWN.
                        if (format > 4096 || format == 0) {
                            format = -1;
                        }
                        codeTypes.getClass();
                        f7.d_2 type;
                        switch (format) {
                            case 1:
                                type = f7.d_2.CODE_128;
                                break;
                            case 2:
                                type = f7.d_2.CODE_39;
                                break;
                            case 4:
                                type = f7.d_2.CODE_93;
                                break;
                            case 8:
                                type = f7.d_2.CODABAR;
                                break;
                            case 16:
                                type = f7.d_2.DATA_MATRIX;
                                break;
                            case 32:
                                type = f7.d_2.EAN_13;
                                break;
                            case 64:
                                type = f7.d_2.EAN_8;
                                break;
                            case 128:
                                type = f7.d_2.ITF;
                                break;
                            case 256:
                                type = f7.d_2.QR;
                                break;
                            case 512:
                                type = f7.d_2.UPC_A;
                                break;
                            case 1024:
                                type = f7.d_2.UPC_E;
                                break;
                            case 2048:
                                type = f7.d_2.PDF_417;
                                break;
                            case 4096:
                                type = f7.d_2.AZTEC;
                                break;
                            default:
                                type = f7.d_2.UNKNOWN;
                                break;
                        }
                        // The string sent is the chosen constant's a field, not its enum name.
                        map.putString("type", type.a);
                        map.putString("value", barcode.a.h());
                        Rect rect = barcode.b;
                        if (rect != null) {
                            WritableMap frame = Arguments.createMap();
                            Intrinsics.checkNotNullExpressionValue(frame, "createMap(...)");
                            frame.putInt("x", rect.left);
                            frame.putInt("y", rect.top);
                            // Width and height come from the rect's edges, so left 10 and right
                            // 110 report width 100; frame is left out of the map entirely when the
                            // rect is null.
                            frame.putInt("width", rect.right - rect.left);
                            frame.putInt("height", rect.bottom - rect.top);
                            map.putMap("frame", frame);
                        }
                        // The corners array is added only when points exist, with one x/y map per
                        // point in array order.
                        Point[] points = barcode.c;
                        if (points != null) {
                            WritableArray cornerPoints = Arguments.createArray();
                            Intrinsics.checkNotNullExpressionValue(cornerPoints, "createArray(...)");
                            for (Point corner : points) {
                                WritableMap cornerPoint = Arguments.createMap();
                                Intrinsics.checkNotNullExpressionValue(cornerPoint, "createMap(...)");
                                cornerPoint.putInt("x", corner.x);
                                cornerPoint.putInt("y", corner.y);
                                cornerPoints.pushMap(cornerPoint);
                            }
                            map.putArray("corners", cornerPoints);
                        }
                        codes.pushMap(map);
                    }

                    WritableMap event = Arguments.createMap();
                    Intrinsics.checkNotNullExpressionValue(event, "createMap(...)");
                    event.putArray("codes", codes);
                    WritableMap frameSize = Arguments.createMap();
                    Intrinsics.checkNotNullExpressionValue(frameSize, "createMap(...)");
                    // The event's frame is the size taken from frameInfo c and d, not any single
                    // code's bounds.
                    frameSize.putInt("width", frameInfo.c);
                    frameSize.putInt("height", frameInfo.d);
                    event.putMap("frame", frameSize);
                    int viewId = X6_2.e(cameraView);
                    // All codes from one callback go out together in a single event.
                    J7.b(cameraView, new x_2(viewId, cameraView.getId(), event, 2));
                }
                return j.a;
            case 3:
                f0.j streamState = (f0.j) input;
                Log.i("CameraView", "PreviewView Stream State changed to " + streamState);
                // Only STREAMING counts as started; any other stream state counts as stopped.
                boolean isStreaming = streamState == f0.j.STREAMING;
                m_2 wasCalledRef = (m_2) first;
                boolean wasCalled = wasCalledRef.a;
                // Same change-only rule as the camera-state body: with the flag false, a STREAMING
                // update sends the preview-started event and sets the flag true, and repeats send
                // nothing.
                if (isStreaming != wasCalled) {
                    h_2 previewView = (h_2) second;
                    if (isStreaming) {
                        Intrinsics.checkNotNullParameter(previewView, "<this>");
                        Log.i("CameraView", "invokeOnPreviewStarted()");
                        int viewId = X6_2.e(previewView);
                        J7.b(previewView, new A7.a_2(viewId, previewView.getId(), 21));
                    } else {
                        Intrinsics.checkNotNullParameter(previewView, "<this>");
                        Log.i("CameraView", "invokeOnPreviewStopped()");
                        int viewId = X6_2.e(previewView);
                        J7.b(previewView, new A7.a_2(viewId, previewView.getId(), 22));
                    }
                    wasCalledRef.a = isStreaming;
                }
                return j.a;
            case 4:
                // The throwable is ignored; first.c receives null whatever failed, and j.a is
                // returned.
                Throwable exception = (Throwable) input;
                ((p8.c_2) second).getClass();
                ((p8.d_2) first).c(null);
                return j.a;
            default:
                C_2 other = (C_2) input;
                Intrinsics.checkNotNullParameter(other, "it");
                // Because && binds tighter than ||, this is true when other is not first.b and
                // N7.h_2.n on second.i_2 and other is false, or else when other's activity state
                // is INACTIVE; the B_2 cast in the last test is reached only when the first part
                // is false.
                return other != ((a8.n_2) first).b && !N7.h_2.n(((H_2) second).i_2, other) ||
                       ((B_2) other).R().getActivityState() == l_2.INACTIVE;
        }
    }
}
